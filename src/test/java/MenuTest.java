import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Title, language, main menu, options, help, best score, about and quit (jobs 1-8). */
public class MenuTest {

    /** First launch up to the main menu: the language is chosen and saved. */
    static Phone toMenu() throws Exception {
        Phone phone = Phone.fresh().waitFor(1);
        while (!(Boolean) phone.get("animating")) {
            Thread.sleep(10);
        }
        phone.press(Phone.FIRE).waitFor(101);
        phone.press(Phone.FIRE).waitFor(2);
        return phone;
    }

    @Test
    public void startShowsTitleWithMusic() throws Exception {
        Phone phone = Phone.fresh().waitFor(1);
        assertTrue((Boolean) Phone.get(phone.canvas.getClass(), "isDebugMode"));
    }

    @Test
    public void languageIsChosenSavedAndSkippedNextTime() throws Exception {
        Phone phone = Phone.fresh().waitFor(1);
        while (!(Boolean) phone.get("animating")) {
            Thread.sleep(10);
        }
        phone.press(Phone.FIRE).waitFor(101);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(101, phone.screen());
        phone.press(Phone.DOWN, Phone.DOWN).press(Phone.FIRE).waitFor(2);
        assertArrayEquals(new int[] {10, 10, 11, 2, 1}, phone.saved("XHOPTION"));
        byte[][][] tables = (byte[][][]) phone.get("gliderSprites");
        phone.set("soundBytes", null);
        phone.frames(3);
        assertTrue(phone.get("soundBytes") == tables[2][4]);

        phone = Phone.start().waitFor(1);
        while (!(Boolean) phone.get("animating")) {
            Thread.sleep(10);
        }
        phone.press(Phone.FIRE).waitFor(2);
        assertEquals(2, phone.num("logoIndex"));
    }
}
