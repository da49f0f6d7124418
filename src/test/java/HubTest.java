/*
 * Tests the hub's challenge row, upgrade shop and records row, reaching the hub through
 * ChapterTest.continueGame or continueFast. continueGame starts with the cheat, so a challenge can
 * be won with the '0' key. continueFast starts without the cheat and with the options record that
 * removes the frame delay, so an unplayed challenge is lost quickly. Each test checks canvas
 * fields and, where it matters, the XHANG record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Challenges, the upgrade shop and the chapter records in the hub. */
public class HubTest {

    /** Continues the saved game with speed 3 (no frame delay), so a flight runs quickly. */
    static Phone continueFast(int[] slots) throws Exception {
        Phone phone = MenuTest.toMenu();
        phone.save("XHANG", slots);
        phone.save("XHOPTION", 10, 10, 10, 0, 1);
        // This start has no cheat property, unlike ChapterTest.continueGame.
        phone = SavedGameTest.toGameMenu(MenuTest.pastTitle(Phone.start()).waitFor(2));
        return phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE).waitFor(40);
    }

    static Phone toChallenge(Phone phone) throws Exception {
        // Hub row 2 opens screen 27; FIRE moves it from phase 0 to 1, and the last FIRE starts the
        // challenge.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE).waitFor(27, 0);
        return phone.press(Phone.FIRE).waitFor(27, 1).press(Phone.FIRE);
    }

    @Test
    public void challengeWonRaisesProgress() throws Exception {
        Phone phone = toChallenge(ChapterTest.continueGame(ChapterTest.slots(300, 0))).waitFor(27, 2);
        // Five cheat presses finish the challenge as passed.
        phone.press('0', '0', '0', '0', '0').waitFor(27, 3);
        assertEquals(1, phone.num("challengePassed"));
        phone.press(Phone.FIRE).waitFor(40);
        assertEquals(1, phone.num("challengesDone"));
        // Slot 26 of XHANG counts the finished challenges.
        assertEquals(1, phone.saved("XHANG")[26]);
    }

    @Test
    public void challengeLostKeepsProgress() throws Exception {
        Phone phone = toChallenge(continueFast(ChapterTest.slots(300, 0))).waitFor(27, 3);
        assertEquals(0, phone.num("challengePassed"));
        phone.press(Phone.FIRE).waitFor(40);
        assertEquals(0, phone.num("challengesDone"));
        assertEquals(0, phone.saved("XHANG")[26]);
    }

    @Test
    public void lockedOrFinishedChallengesShowTheirPanel() throws Exception {
        // With count 1 and no chapter cleared, the row only raises dialog 1 on the hub.
        Phone phone = ChapterTest.continueGame(ChapterTest.slots(300, 1));
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(1, phone.num("dialogState"));
        assertEquals(40, phone.screen());

        // With count 4 and all four chapters cleared, the row raises dialog 2 instead.
        phone = ChapterTest.continueGame(ChapterTest.slots(300, 4, 1, 2, 3, 4));
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(2, phone.num("dialogState"));
        assertEquals(40, phone.screen());
    }

    @Test
    public void shopSellsUpgradesThatChangeTheFlight() throws Exception {
        Phone phone = ChapterTest.continueGame(ChapterTest.slots(210, 1));
        // Hub row 1 is the shop at phase 2, and RIGHT selects the second upgrade.
        phone.press(Phone.DOWN, Phone.FIRE).waitFor(40, 2);
        phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals(6, phone.num("dialogState"));
        phone.press(Phone.FIRE);
        assertEquals(0, phone.num("dialogState"));
        // The purchase takes 100 of the 210 and raises the second level from 0 to 1.
        assertEquals(110, phone.num("money"));
        assertArrayEquals(new int[] {0, 1, 0, 6}, phone.ints("upgradeLevels"));

        phone.press(Phone.FIRE, Phone.FIRE);
        // A second purchase goes through dialogs 10 and 9 and changes neither money nor levels.
        assertEquals(10, phone.num("dialogState"));
        phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(9, phone.num("dialogState"));
        phone.press(Phone.FIRE);
        assertEquals(110, phone.num("money"));
        assertArrayEquals(new int[] {0, 1, 0, 6}, phone.ints("upgradeLevels"));

        phone.press(Phone.RIGHT_SOFT).waitFor(40, 0);
        ChapterTest.takeOff(ChapterTest.startChapter(phone, 0), 16).waitFor(21, 0);
        // The next flight starts with the energy cap for level 1.
        assertEquals(phone.ints("energyCaps")[1], phone.num("energy"));
    }

    @Test
    public void recordsShowEachChapterBest() throws Exception {
        int[] slots = ChapterTest.slots(300, 1, 1);
        // Slot 5 follows slot 4, where the first chapter's best is saved.
        slots[5] = 4321;
        Phone phone = ChapterTest.continueGame(slots);
        for (int row = 0; row < 4; row++) {
            phone.press(Phone.DOWN);
        }
        // Hub row 4 at phase 5 opens the records dialog.
        phone.press(Phone.FIRE).waitFor(40, 5).press(Phone.FIRE);
        assertEquals(1, phone.num("dialogState"));
        phone.press(Phone.UP);
        assertEquals(0, phone.num("hubCursor"));
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(2, phone.num("dialogState"));
        assertEquals(1, phone.num("menuCursor"));
        // Three RIGHT_SOFT presses lead back to hub phase 0.
        phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT).waitFor(40, 0);
    }
}
