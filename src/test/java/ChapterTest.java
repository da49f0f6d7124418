/*
 * Flies story chapters through Phone and holds the helpers that the other test classes start from.
 * slots builds a 29-value XHANG record, and continueGame loads it with the cheat on and reaches
 * the hub at screen 40. startChapter picks a row and pays, takeOff answers the arrow steps, and
 * flyToResults cuts the run to its results with the '0' key. The tests check the chapter price,
 * the energy earned from the steps, the saved best, the clear flag and reward, and the reset after
 * the last chapter.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Flying a chapter: take-off steps, the run, results and rewards, and the ending. */
public class ChapterTest {

    /**
     * Indexed by enemyType: 1 to 4 map to UP, DOWN, LEFT and RIGHT, and 0 holds no arrow.
     */
    static final int[] ARROWS = {0, Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT};

    /** Starts at the main menu with the given saved game (29 slots) and fast frames, then continues it. */
    static Phone continueGame(int[] slots) throws Exception {
        // toMenu makes a fresh start first, so the record goes into empty stores before the
        // restart below reads it.
        Phone phone = MenuTest.toMenu();
        phone.save("XHANG", slots);
        phone = SavedGameTest.toGameMenu(MenuTest.pastTitle(Phone.start(true)).waitFor(2));
        // DOWN and FIRE pick continue on screen 4, and the second FIRE accepts the continue
        // dialog.
        return phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE).waitFor(40);
    }

    static int[] slots(int money, int bonus, int... cleared) {
        // Slot 22 is money, slot 26 the bonus count and slots 16 to 21 the clear flags; slots 10
        // to 15 hold the same values for every caller.
        int[] slots = {0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 1547, 4124, 4542, 6327, 7135, 572, 0, 0, 0, 0, 0, 0, money, 0, 0, 0,
            bonus, 0, 1};
        for (int chapter : cleared) {
            // Chapter numbers start at 1 here, so slots(900, 4, 1, 2, 3) sets slots 16, 17 and 18.
            slots[15 + chapter] = 1;
        }
        return slots;
    }

    /** Answers every step of the take-off steps (screen 16, 96 or 25) with the matching arrow. */
    static Phone takeOff(Phone phone, int screen) throws Exception {
        phone.waitFor(screen, 1);
        while (phone.screen() == screen && phone.phase() == 1) {
            int step = phone.num("bonusMode");
            // Taps only when the step is ready (condition above 10), is not yet answered and has
            // no drop time, so each step gets a single arrow.
            if (phone.num("condition") > 10 && !(Boolean) phone.get("stepAnswered")
                    && phone.ints("dropTimes")[step] == 0) {
                phone.tap(ARROWS[phone.ints("enemyType")[step]]);
            }
            Thread.sleep(5);
        }
        return phone;
    }

    /** Hub → chapter list → chapter (row) → prompt → pay → take-off steps (screen 16). */
    static Phone startChapter(Phone phone, int row) throws Exception {
        phone.press(Phone.FIRE).waitFor(40, 1);
        for (int i = 0; i < row; i++) {
            phone.press(Phone.DOWN);
        }
        // The first FIRE accepts the prompt and the second one pays.
        return phone.press(Phone.FIRE, Phone.FIRE);
    }

    /**
     * Flies the run (screen 21) with the cheat key that cuts the time, through every checkpoint, to the results. The
     * run ranks the score drawn in the frame before the time runs out, so the first taps go in before the run starts.
     */
    static Phone flyToResults(Phone phone) throws Exception {
        phone.waitFor(21, 0);
        for (int i = 0; i < 4; i++) {
            phone.tap('0');
        }
        phone.press(Phone.FIRE).waitFor(21, 1);
        // Phase 2 is a checkpoint that waits for FIRE, and the other phases below 3 take another
        // cheat tap.
        while (phone.phase() < 3) {
            if (phone.phase() == 2) {
                phone.press(Phone.FIRE);
            } else {
                phone.tap('0');
            }
        }
        // Twenty frames let the results settle before callers read them.
        return phone.frames(20);
    }

    @Test
    public void flyAChapterAndKeepItsResult() throws Exception {
        Phone phone = continueGame(slots(500, 1));
        phone.press(Phone.FIRE).waitFor(40, 1).press(Phone.DOWN, Phone.FIRE);
        assertEquals(5, phone.num("dialogState"));
        phone.press(Phone.FIRE).press(Phone.UP);
        // With money forced to 50 the payment fails with dialog 10 and leaves money unchanged; 500
        // is restored before the real payment.
        phone.set("money", 50);
        phone.press(Phone.FIRE, Phone.FIRE);
        assertEquals(10, phone.num("dialogState"));
        assertEquals(50, phone.num("money"));
        phone.press(Phone.FIRE);
        phone.set("money", 500);

        phone.press(Phone.FIRE, Phone.FIRE);
        // Entering the first chapter costs 100.
        assertEquals(400, phone.num("money"));
        flyToResults(takeOff(phone, 16));
        assertEquals(3, phone.phase());
        int best = phone.ints("bestByLevel")[0];
        assertTrue(best > 3000);
        assertEquals(1, phone.ints("chapterClearFlags")[0]);
        phone.press(Phone.FIRE).waitFor(40);
        int[] saved = phone.saved("XHANG");
        // The chapter best goes to slot 4 and the clear flag to slot 16, and the reward is added
        // to the 400 left after paying.
        assertEquals(best, saved[4]);
        assertEquals(1, saved[16]);
        assertEquals(400 + phone.ints("chapterRewards")[0], saved[22]);
    }

    @Test
    public void takeOffStepsGiveEnergyForMatchingArrows() throws Exception {
        Phone phone = startChapter(continueGame(slots(500, 1)), 0).waitFor(16, 1);
        phone.press(Phone.UP);
        assertEquals(0, phone.ints("dropTimes")[0]);
        // Waits until the first step is ready and its column has moved left of 176 - 45 - 20 =
        // 111.
        while (phone.num("condition") <= 10 || phone.ints("columnX")[0] >= 176 - 45 - 20) {
            Thread.sleep(5);
        }
        // type % 4 + 1 always differs from types 1 to 4; for example, 1 gives 2 and 4 gives 1.
        int wrong = phone.ints("enemyType")[0] % 4 + 1;
        phone.press(ARROWS[wrong]);
        takeOff(phone, 16).waitFor(21, 0);
        assertEquals(2, phone.ints("freeSlots")[0]);
        assertEquals(19, phone.num("stepMatches"));
        // One wrong step leaves 18 rewarded steps at 2 energy each on top of 1, giving 37.
        assertEquals(1 + 18 * 2, phone.num("energy"));
    }

    @Test
    public void winningTheLastChapterPlaysTheEndingAndResetsTheGame() throws Exception {
        // With chapters 1 to 3 cleared and bonus 4, row 3, the last chapter, is open.
        Phone phone = startChapter(continueGame(slots(900, 4, 1, 2, 3)), 3);
        flyToResults(takeOff(phone, 16));
        assertEquals(3, phone.phase());
        phone.press(Phone.FIRE).waitFor(92);
        // FIRE pages through the ending until the game returns to the main menu.
        while (phone.screen() == 92) {
            phone.press(Phone.FIRE);
        }
        assertEquals(2, phone.screen());
        int[] saved = phone.saved("XHANG");
        // After the ending the saved game is a fresh one, with story slots reset, no clear flags,
        // money 300 and count 0.
        assertArrayEquals(new int[] {0, 0, 0, 6}, java.util.Arrays.copyOfRange(saved, 0, 4));
        assertArrayEquals(new int[6], java.util.Arrays.copyOfRange(saved, 16, 22));
        assertEquals(300, saved[22]);
        assertEquals(0, saved[26]);
    }
}
