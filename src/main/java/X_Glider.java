/*
 * Starts the game by putting a GliderCanvas, built with this MIDlet, on the device display at
 * first launch. Pausing does nothing, and destroying only signals completion.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// 主程序入口
public class X_Glider extends MIDlet {

    Display display;
     GliderCanvas canvas  = new GliderCanvas(this);
    private static boolean initialized = true;

    final public void startApp() {
        // 仅在首次启动时设置显示画布，恢复运行时不再重复设置
        if (initialized) {
            initialized = false;
            display = Display.getDisplay(this);
            display.setCurrent(canvas);
        }
    }

    final public void pauseApp() {
    }

    final public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
