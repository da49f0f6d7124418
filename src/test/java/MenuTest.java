/*
 * Covers the screens before play: logo and title, the language choice, the main menu rows,
 * options, help, about, best score and the exit prompt. pastTitle and toMenu are shared by every
 * other test class. toMenu starts with empty record stores, picks the first language on screen 101
 * and stops at the main menu, screen 2. Tests that need behaviour across a restart save or change
 * records, then call Phone.start, which keeps the stores, and check the restored fields.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Title, language, main menu, options, help, best score, about and quit. */
public class MenuTest {

    static Phone pastTitle(Phone phone) throws Exception {
        phone.waitFor(1);
        // Waits for the title animation flag before sending the FIRE that leaves the title.
        while (!(Boolean) phone.get("animating")) {
            Thread.sleep(10);
        }
        return phone.press(Phone.FIRE);
    }

    /** First launch up to the main menu, English chosen. */
    static Phone toMenu() throws Exception {
        // A fresh start has no options record, so the language screen 101 appears, and FIRE takes
        // the first entry.
        Phone phone = pastTitle(Phone.fresh()).waitFor(101);
        return phone.press(Phone.FIRE).waitFor(2);
    }

    @Test
    public void logoLeadsToTitleWithMusic() throws Exception {
        Phone phone = Phone.fresh().press(Phone.FIRE);
        // FIRE on the logo leaves it on screen 0; the title follows on its own.
        assertEquals(0, phone.screen());
        phone.waitFor(1).frames(2);
        // musicPlaying is read as a static field of the canvas class.
        assertTrue((Boolean) Phone.get(phone.canvas.getClass(), "musicPlaying"));
    }

    @Test
    public void languageIsChosenSavedAndSkippedNextTime() throws Exception {
        Phone phone = pastTitle(Phone.fresh()).waitFor(101);
        // LEFT_SOFT leaves the language screen as it is.
        phone.press(Phone.LEFT_SOFT);
        assertEquals(101, phone.screen());
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE).waitFor(2).frames(2);
        // The third entry stores 2 in option slot 3 and selects text table tables[2][4].
        assertArrayEquals(new int[] {10, 10, 11, 2, 1}, phone.saved("XHOPTION"));
        byte[][][] tables = (byte[][][]) phone.get("textTables");
        assertSame(tables[2][4], phone.get("textTable"));

        // After a restart the saved language skips screen 101.
        phone = pastTitle(Phone.start()).waitFor(2);
        assertEquals(2, phone.num("languageIndex"));
    }

    @Test
    public void mainMenuRowsOpenTheirScreens() throws Exception {
        Phone phone = toMenu();
        // The cursor wraps: UP from row 0 goes to row 5, and DOWN goes back to 0.
        phone.press(Phone.UP);
        assertEquals(5, phone.num("menuCursor"));
        phone.press(Phone.DOWN);
        assertEquals(0, phone.num("menuCursor"));
        // Rows 0 to 4 open these screens, and RIGHT_SOFT returns with the cursor still on the same
        // row.
        int[] screens = {3, 60, 75, 80, 90};
        for (int row = 0; row < screens.length; row++) {
            phone.press(Phone.FIRE).waitFor(screens[row]);
            phone.press(Phone.RIGHT_SOFT).waitFor(2);
            assertEquals(row, phone.num("menuCursor"));
            phone.press(Phone.DOWN);
        }
    }

    @Test
    public void optionsAreSavedAndHoldAfterRestart() throws Exception {
        Phone phone = toMenu().press(Phone.DOWN, Phone.DOWN, Phone.FIRE).waitFor(75);
        // FIRE changes nothing on the options screen.
        phone.press(Phone.FIRE);
        assertEquals(75, phone.screen());
        // Turns sound off, sets the frame delay to 0, and moves the language with LEFT, which
        // wraps from 0 to 5.
        phone.press(Phone.RIGHT).press(Phone.DOWN, Phone.RIGHT).press(Phone.DOWN, Phone.LEFT);
        assertFalse((Boolean) phone.get("soundOn"));
        assertEquals(0, phone.num("frameDelayMs"));
        assertEquals(5, phone.num("languageIndex"));
        phone.press(Phone.RIGHT_SOFT).waitFor(2);
        // Leaving stores sound off as 11 in slot 0 and the language 5 in slot 3.
        assertArrayEquals(new int[] {11, 10, 10, 5, 1}, phone.saved("XHOPTION"));

        phone = pastTitle(Phone.start()).waitFor(2);
        assertFalse((Boolean) phone.get("soundOn"));
        assertEquals(0, phone.num("frameDelayMs"));
        assertEquals(5, phone.num("languageIndex"));
    }

    @Test
    public void helpItemsAndPages() throws Exception {
        Phone phone = toMenu().press(Phone.DOWN, Phone.FIRE).waitFor(60);
        // Help row 2 opens phase 3, and five RIGHT presses end on page 4, so paging stops at the
        // last page.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE).waitFor(60, 3);
        for (int page = 1; page <= 5; page++) {
            phone.press(Phone.RIGHT);
        }
        assertEquals(4, phone.num("dialogState"));
        phone.press(Phone.RIGHT_SOFT).waitFor(60, 0);
        phone.press(Phone.UP, Phone.UP, Phone.FIRE).waitFor(60, 1).frames(2);
        phone.press(Phone.RIGHT_SOFT).waitFor(60, 0);
        phone.press(Phone.RIGHT_SOFT).waitFor(2);
    }

    @Test
    public void aboutPagesStopAtTheLast() throws Exception {
        Phone phone = toMenu().press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE).waitFor(90);
        // Seven RIGHT presses stop at page 6, and LEFT steps back to 5.
        for (int page = 1; page <= 7; page++) {
            phone.press(Phone.RIGHT).frames(1);
        }
        assertEquals(6, phone.num("menuCursor"));
        phone.press(Phone.LEFT);
        assertEquals(5, phone.num("menuCursor"));
        phone.press(Phone.RIGHT_SOFT).waitFor(2);
    }

    @Test
    public void bestScoreShowsTheSavedBest() throws Exception {
        Phone phone = toMenu();
        // A zeroed 29-slot record except slot 27, which the best score screen shows.
        int[] slots = new int[29];
        slots[27] = 1234;
        phone.save("XHANG", slots);
        phone = pastTitle(Phone.start()).waitFor(2).press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE).waitFor(80);
        assertEquals(1234, phone.num("overallBest"));
        // FIRE does not leave the best score screen.
        phone.press(Phone.FIRE).frames(2);
        assertEquals(80, phone.screen());
        phone.press(Phone.RIGHT_SOFT).waitFor(2);
    }

    @Test
    public void exitPromptQuitsOrReturns() throws Exception {
        // UP wraps to row 5, which opens the exit prompt.
        Phone phone = toMenu().press(Phone.UP, Phone.FIRE);
        assertTrue((Boolean) phone.get("exitPromptOpen"));
        phone.press(Phone.DOWN);
        assertTrue((Boolean) phone.get("exitPromptOpen"));
        // DOWN keeps the prompt open, and RIGHT_SOFT closes it without quitting.
        phone.press(Phone.RIGHT_SOFT).waitFor(2);
        assertFalse((Boolean) phone.get("exitPromptOpen"));
        phone.press(Phone.UP, Phone.FIRE, Phone.FIRE);
        // The second FIRE confirms; the loop waits up to five seconds for the emulator to drop
        // this MIDlet.
        for (int wait = 0; wait < 100 && MIDletBridge.getCurrentMIDlet() == phone.midlet; wait++) {
            Thread.sleep(50);
        }
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
