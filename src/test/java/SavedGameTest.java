/*
 * Tests the story game list (screen 4) and the hub's back key. toGameMenu walks from the main menu
 * to screen 4, and the tests write XHANG records directly. They check the confirm dialog shown
 * before a new game replaces a save, the notice shown when there is no save, and that leaving the
 * hub writes back the same 29 values that continue loaded.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** New game, continue and leaving the hub. */
public class SavedGameTest {

    /** Main menu → Play → story game: the new game / continue list (screen 4). */
    static Phone toGameMenu(Phone phone) throws Exception {
        return phone.press(Phone.FIRE).waitFor(3).press(Phone.FIRE).waitFor(4);
    }

    static Phone newGame() throws Exception {
        // With no saved record, FIRE on row 0 starts the game without a dialog.
        return toGameMenu(MenuTest.toMenu()).press(Phone.FIRE).waitFor(40);
    }

    @Test
    public void newGameOpensTheHubWithFreshProgress() throws Exception {
        Phone phone = newGame();
        assertEquals(300, phone.num("money"));
        assertArrayEquals(new int[] {0, 0, 0, 6}, phone.ints("upgradeLevels"));
        assertArrayEquals(new int[6], phone.ints("chapterClearFlags"));
        assertEquals(0, phone.num("challengesDone"));
        assertEquals(0, phone.num("dialogState"));
    }

    @Test
    public void newGameOverASavedGameAsksFirst() throws Exception {
        Phone phone = toGameMenu(MenuTest.toMenu());
        // Saved after reaching screen 4, yet the new game row still finds it and asks first.
        phone.save("XHANG", 1, 2, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 777, 0, 0, 0, 1, 0, 1);
        phone.press(Phone.FIRE);
        assertEquals(1, phone.num("dialogState"));
        // RIGHT_SOFT cancels, and money still shows the loaded 777.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, phone.num("dialogState"));
        assertEquals(777, phone.num("money"));
        // Confirming resets money to 300 and the upgrades to 0, 0, 0, 6.
        phone.press(Phone.FIRE).press(Phone.FIRE).waitFor(40);
        assertEquals(300, phone.num("money"));
        assertArrayEquals(new int[] {0, 0, 0, 6}, phone.ints("upgradeLevels"));
    }

    @Test
    public void continueWithoutASavedGameShowsTheNotice() throws Exception {
        Phone phone = toGameMenu(MenuTest.toMenu()).press(Phone.DOWN, Phone.FIRE);
        // Continue with no record shows notice 3, and FIRE closes it while staying on screen 4.
        assertEquals(3, phone.num("dialogState"));
        phone.press(Phone.FIRE);
        assertEquals(0, phone.num("dialogState"));
        assertEquals(4, phone.screen());
    }

    @Test
    public void hubBackSavesAndContinueRestoresAfterRestart() throws Exception {
        Phone phone = MenuTest.toMenu();
        int[] saved = {1, 2, 0, 6, 150, 0, 0, 0, 0, 0, 1547, 4124, 4542, 6327, 7135, 572, 1, 0, 0, 0, 0, 0, 777, 0, 0,
            0, 1, 0, 1};
        phone.save("XHANG", saved);
        // The restart keeps the stores, and continue asks with dialog 2 before loading.
        phone = toGameMenu(MenuTest.pastTitle(Phone.start()).waitFor(2)).press(Phone.DOWN, Phone.FIRE);
        assertEquals(2, phone.num("dialogState"));
        phone.press(Phone.FIRE).waitFor(40);
        assertEquals(777, phone.num("money"));
        assertArrayEquals(new int[] {1, 2, 0, 6}, phone.ints("upgradeLevels"));
        assertEquals(1, phone.num("challengesDone"));
        assertEquals(1, phone.ints("chapterClearFlags")[0]);

        for (int row = 0; row < 6; row++) {
            phone.press(Phone.DOWN);
        }
        assertEquals(4, phone.num("hubCursor"));
        phone.press(Phone.RIGHT_SOFT).waitFor(2);
        // Leaving the hub saves the game, and the stored values match the loaded ones slot for
        // slot.
        assertArrayEquals(saved, phone.saved("XHANG"));
    }
}
