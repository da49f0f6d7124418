/*
 * Drives the bonus round and free flight end to end through Phone, pressing keys and reading
 * canvas fields and the XHANG record. The bonus tests go from the hub through screen 25, where
 * ChapterTest.takeOff answers the steps, to screen 26. There collectCoins flies the glider by
 * polling glider and obstacle fields on each pass and tapping UP or DOWN to move verticalSpeed
 * toward a target. The free flight tests reach screen 93 with toFreeFlight and check that the best
 * distance lands in freeFlightBest and in saved slots 25 and 27, while slots 0 to 3 keep the story
 * values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The bonus round and free flight. */
public class BonusAndFreeFlightTest {

    /** Steers the glider of the bonus round (screen 26, phase 0) onto the coins until the coin lanes start. */
    static void collectCoins(Phone phone) throws Exception {
        // Polls until the phase changes; each pass reads fresh arrays, so nothing carries over
        // between passes.
        while (phone.screen() == 26 && phone.phase() == 0) {
            int[] x = phone.ints("obstacleX");
            int[] y = phone.ints("obstacleY");
            int[] kind = phone.ints("accum");
            int player = phone.num("gliderX") + 13;
            int height = phone.num("gliderY");
            // Clamped to at least 1 so the frame estimate below never divides by zero when
            // scrolling stops.
            int step = Math.max(1, phone.num("scrollSpeed"));
            int best = -1;
            for (int i = 0; i < 5; i++) {
                // Frames until the entry reaches the glider's front; for example x 100, player 53
                // and step 6 give (100 + 13 - 53) / 6 = 10.
                int frames = (x[i] + 13 - player) / step;
                // A kind 1 entry counts only if it is still ahead and its height gap can be closed
                // at up to 5 per frame; among those the leftmost wins.
                if (kind[i] == 1 && frames > 0 && Math.abs(y[i] - 8 - height) <= frames * 5
                        && (best < 0 || x[i] < x[best])) {
                    best = i;
                }
            }
            // Target speed is half the gap, truncated to an even number and clamped to -8..4: a
            // gap of 22 gives 22/2/2*2 = 10, clamped to 4, and a gap of -38 gives -18, clamped to
            // -8; with no target it is 0.
            int wanted = best < 0 ? 0 : Math.max(-8, Math.min(4, (y[best] - 8 - height) / 2 / 2 * 2));
            for (int i = 0; i < 5; i++) {
                // Keep out of the way of an item that takes a coin away.
                if (kind[i] == 2 && x[i] + 13 > player && x[i] < player + 40 && Math.abs(y[i] - 8 - height) < 16) {
                    // Picks -8 when the kind 2 entry is lower or the glider is already past 140,
                    // otherwise 4.
                    wanted = y[i] - 8 > height || height > 140 ? -8 : 4;
                }
            }
            int speed = phone.num("verticalSpeed");
            // One tap per pass moves the speed a step toward the target; when it already matches,
            // the loop only sleeps briefly.
            if (speed < wanted) {
                phone.tap(Phone.DOWN);
            } else if (speed > wanted) {
                phone.tap(Phone.UP);
            } else {
                Thread.sleep(5);
            }
        }
    }

    @Test
    public void bonusRoundPaysTheCoins() throws Exception {
        Phone phone = ChapterTest.continueGame(ChapterTest.slots(300, 0));
        // Hub row 3 opens the bonus prompt at screen 40 phase 4, and the next FIRE leads to screen
        // 25.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE).waitFor(40, 4).press(Phone.FIRE).waitFor(25, 0);
        phone.press(Phone.FIRE);
        ChapterTest.takeOff(phone, 25).waitFor(26, 0);
        // Eight RIGHT taps must bring scrollSpeed up to the first entry of maxScrollSpeeds, so the
        // round is flown at top speed.
        int top = phone.ints("maxScrollSpeeds")[0];
        for (int i = 0; i < 8; i++) {
            phone.tap(Phone.RIGHT);
        }
        assertEquals(top, phone.num("scrollSpeed"));
        collectCoins(phone);
        phone.waitFor(26, 2);
        int coins = phone.num("coins");
        // The coin total is multiplied only when multiplierState is 2.
        int factor = phone.num("multiplierState") == 2 ? phone.num("bonusMultiplier") : 1;
        phone.press(Phone.FIRE).waitFor(40);
        // Slot 22 of XHANG holds the money, which started at 300.
        assertEquals(300 + coins * factor, phone.saved("XHANG")[22]);
    }

    @Test
    public void bonusRoundTimedOutPaysNothing() throws Exception {
        Phone phone = HubTest.continueFast(ChapterTest.slots(300, 0));
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE).waitFor(40, 4).press(Phone.FIRE).waitFor(25, 0);
        // Left unsteered, the round ends in phase 3 and pays nothing.
        phone.press(Phone.FIRE).waitFor(26, 3).press(Phone.FIRE).waitFor(40);
        assertEquals(300, phone.num("money"));
        assertEquals(300, phone.saved("XHANG")[22]);
    }

    /** Main menu → Play → free flight: the prompt (screen 93). */
    static Phone toFreeFlight(Phone phone) throws Exception {
        // The second row of screen 3 leads to the free flight prompt.
        return phone.press(Phone.FIRE).waitFor(3).press(Phone.DOWN, Phone.FIRE).waitFor(93);
    }

    @Test
    public void freeFlightRecordsItsBestAndKeepsTheStoryUpgrades() throws Exception {
        Phone phone = MenuTest.toMenu();
        phone.save("XHANG", ChapterTest.slots(300, 0));
        phone.save("XHOPTION", 10, 10, 10, 0, 1);
        phone = toFreeFlight(MenuTest.pastTitle(Phone.start()).waitFor(2));
        phone.press(Phone.FIRE);
        // FIRE on the prompt raises dialog 1, and RIGHT_SOFT dismisses it without leaving the
        // screen.
        assertEquals(1, phone.num("dialogState"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, phone.num("dialogState"));
        phone.press(Phone.FIRE, Phone.FIRE).waitFor(98, 0);
        // Free flight uses its own upgrade levels, not the zeroed story ones checked at the end.
        assertArrayEquals(new int[] {6, 3, 3, 6}, phone.ints("upgradeLevels"));
        phone.press(Phone.FIRE).waitFor(98, 3);
        int distance = phone.num("runScore");
        phone.press(Phone.FIRE).waitFor(93);
        assertEquals(distance, phone.num("freeFlightBest"));
        int[] saved = phone.saved("XHANG");
        assertEquals(distance, saved[25]);
        assertEquals(distance, saved[27]);
        assertArrayEquals(new int[] {0, 0, 0, 6}, java.util.Arrays.copyOfRange(saved, 0, 4));
    }

    @Test
    public void freeFlightFlownToTheLastCourseRecordsItsBest() throws Exception {
        MenuTest.toMenu();
        // Started with cheat=YES, so the '0' key can cut the run short.
        Phone phone = toFreeFlight(MenuTest.pastTitle(Phone.start(true)).waitFor(2));
        phone.press(Phone.FIRE, Phone.FIRE);
        ChapterTest.takeOff(phone, 96).waitFor(98, 0).press(Phone.FIRE).waitFor(98, 1);
        int distance = 0;
        // Keeps the last score read before the run leaves screen 98; phase 2 needs FIRE, and any
        // other phase takes the cheat key.
        while (phone.screen() == 98) {
            distance = phone.num("runScore");
            phone.press(phone.phase() == 2 ? Phone.FIRE : '0');
        }
        // After the last course the game returns to the main menu, screen 2.
        assertEquals(2, phone.screen());
        assertEquals(distance, phone.num("freeFlightBest"));
        assertEquals(distance, phone.saved("XHANG")[27]);
    }
}
