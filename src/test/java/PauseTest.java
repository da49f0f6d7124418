/*
 * Checks the pause screen (95) of a chapter run: it opens when the canvas is hidden, offers help
 * and options views, and its quit row saves the story game. flying continues a saved game, pays
 * for the first chapter and answers the take-off steps, so each test starts in run phase 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Pause, resume, help and options in a run, and quitting a run. */
public class PauseTest {

    /** A chapter run (screen 21) in flight. */
    static Phone flying() throws Exception {
        Phone phone = ChapterTest.startChapter(ChapterTest.continueGame(ChapterTest.slots(500, 1)), 0);
        return ChapterTest.takeOff(phone, 16).waitFor(21, 0).press(Phone.FIRE).waitFor(21, 1);
    }

    @Test
    public void hiddenRunPausesAndResumes() throws Exception {
        Phone phone = flying();
        DisplayAccess display = MIDletBridge.getMIDletAccess((MIDlet) phone.midlet).getDisplayAccess();
        // Showing another Displayable hides the canvas; once the canvas is back, the game is on
        // pause with returnState 21.
        display.setCurrent(new Form("call"));
        phone.frames(0);
        Thread.sleep(300);
        display.setCurrent((Displayable) phone.canvas);
        phone.waitFor(95);
        assertEquals(21, phone.num("returnState"));
        // RIGHT_SOFT does not resume the run; FIRE does.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(95, phone.screen());
        phone.press(Phone.FIRE).waitFor(21, 1);
    }

    @Test
    public void helpAndOptionsInsideThePause() throws Exception {
        Phone phone = flying().press(Phone.RIGHT_SOFT).waitFor(95);
        // Row 1 opens help as view 1; digits 5 and 9 leave topic 0, then 3 picks topic 3 and RIGHT
        // pages to 2.
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(1, phone.num("pauseView"));
        phone.press('5', '9');
        assertEquals(0, phone.num("pauseHelpTopic"));
        phone.press('3', Phone.RIGHT, Phone.RIGHT);
        assertEquals(3, phone.num("pauseHelpTopic"));
        assertEquals(2, phone.num("pauseHelpPage"));
        phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertEquals(0, phone.num("pauseView"));

        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(2, phone.num("pauseView"));
        // RIGHT in options turns sound off, which is stored at once as 11 in slot 0 and loads icon
        // 8.
        phone.press(Phone.RIGHT, Phone.RIGHT_SOFT);
        assertEquals(0, phone.num("pauseView"));
        assertEquals(11, phone.saved("XHOPTION")[0]);
        assertNotNull(((Object[]) phone.get("uiIcons"))[8]);
        phone.press(Phone.FIRE).waitFor(21, 1);
    }

    @Test
    public void quittingARunSavesTheStoryGame() throws Exception {
        Phone phone = flying().press(Phone.RIGHT_SOFT).waitFor(95);
        // UP wraps to the quit row, and money is 400 after paying 100 for the chapter.
        phone.press(Phone.UP, Phone.FIRE).waitFor(2);
        int[] saved = phone.saved("XHANG");
        assertEquals(400, saved[22]);
        assertArrayEquals(new int[] {0, 0, 0, 6}, java.util.Arrays.copyOfRange(saved, 0, 4));
        assertEquals(1, saved[28]);
    }
}
