import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: starts X_Glider in MicroEmulator without a window, the way org.microemu.app.Headless
 * does, presses keys through the game's canvas and reads the canvas' fields. The record store
 * manager of the first start is handed to every later start, so a restart keeps the saved records.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static RecordStoreManager records;

    final Object midlet;
    final Object canvas;

    private Phone(Object midlet, Object canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /** Starts the MIDlet with empty record stores. */
    static Phone fresh() throws Exception {
        records = null;
        return start();
    }

    /** Starts the MIDlet again, keeping the record stores of the last start. */
    static Phone start() throws Exception {
        return start(false);
    }

    /** Starts the MIDlet again with the JAD property cheat=YES when asked. */
    static Phone start(boolean cheat) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (MIDletBridge.getCurrentMIDlet() != null) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        }
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "X_Glider"));
        if (cheat) {
            File jad = File.createTempFile("cheat", ".jad");
            jad.deleteOnExit();
            FileWriter writer = new FileWriter(jad);
            writer.write("cheat: YES\n");
            writer.close();
            params.addAll(Arrays.asList("--propertiesjad", jad.getPath()));
        }
        emulator.initParams(params, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        if (records != null) {
            emulator.setRecordStoreManager(records);
        }
        records = emulator.getRecordStoreManager();
        Object before = MIDletBridge.getCurrentMIDlet();
        emulator.initMIDlet(true);
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet() == before) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(20);
        }
        Object midlet = MIDletBridge.getCurrentMIDlet();
        return new Phone(midlet, get(midlet, "canvas"));
    }

    static Object get(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    Object get(String name) throws Exception {
        return get(canvas, name);
    }

    int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    int[] ints(String name) throws Exception {
        return (int[]) get(name);
    }

    void set(String name, Object value) throws Exception {
        Field field = canvas.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(canvas, value);
    }

    int screen() throws Exception {
        return num("screenState");
    }

    int phase() throws Exception {
        return num("phase");
    }

    /** Waits until the screen (and, when given, the phase) is reached. */
    Phone waitFor(int screen) throws Exception {
        return waitFor(screen, -1);
    }

    Phone waitFor(int screen, int phase) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (screen() != screen || (phase >= 0 && phase() != phase)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected screen " + screen + " phase " + phase + " but stayed on "
                        + screen() + " phase " + phase());
            }
            Thread.sleep(10);
        }
        return this;
    }

    /** Presses keys as the phone does, through the display's event queue to the canvas, one at a time. */
    Phone press(int... keyCodes) throws Exception {
        for (int keyCode : keyCodes) {
            long end = System.currentTimeMillis() + 5000;
            while ((Boolean) get("dirty") || (Boolean) get("transitioning")) {
                if (System.currentTimeMillis() > end) {
                    break;
                }
                Thread.sleep(5);
            }
            MIDletBridge.getMIDletAccess((MIDlet) midlet).getDisplayAccess().keyPressed(keyCode);
            end = System.currentTimeMillis() + 5000;
            while ((Boolean) get("dirty") && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            Thread.sleep(150);
        }
        return this;
    }

    /** Posts one key without waiting for the game to settle, for keys pressed while flying. */
    void tap(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess((MIDlet) midlet).getDisplayAccess().keyPressed(keyCode);
        long end = System.currentTimeMillis() + 1000;
        while (!(Boolean) get("dirty") && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        while ((Boolean) get("dirty") && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
    }

    /** Lets the game run for a number of frames. */
    Phone frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            int frame = num("animFrame");
            long end = System.currentTimeMillis() + 2000;
            while (num("animFrame") == frame && System.currentTimeMillis() < end) {
                Thread.sleep(2);
            }
        }
        return this;
    }

    /** The values of the newest record of one of the game's record stores, or null when it has none. */
    int[] saved(String store) throws Exception {
        Class<?> type = canvas.getClass().getClassLoader().loadClass("javax.microedition.rms.RecordStore");
        Object rs = type.getMethod("openRecordStore", String.class, boolean.class).invoke(null, store, true);
        try {
            if ((Integer) type.getMethod("getNumRecords").invoke(rs) == 0) {
                return null;
            }
            int id = (Integer) type.getMethod("getNextRecordID").invoke(rs) - 1;
            String[] text = new String((byte[]) type.getMethod("getRecord", int.class).invoke(rs, id)).split("/");
            int[] values = new int[text.length];
            for (int i = 0; i < text.length; i++) {
                values[i] = Integer.parseInt(text[i]);
            }
            return values;
        } finally {
            type.getMethod("closeRecordStore").invoke(rs);
        }
    }

    /** Writes a record into one of the game's record stores, as the game writes them. */
    void save(String store, int... values) throws Exception {
        StringBuffer text = new StringBuffer();
        for (int value : values) {
            text.append(value).append('/');
        }
        Class<?> type = canvas.getClass().getClassLoader().loadClass("javax.microedition.rms.RecordStore");
        Object rs = type.getMethod("openRecordStore", String.class, boolean.class).invoke(null, store, true);
        byte[] bytes = text.toString().getBytes();
        type.getMethod("addRecord", byte[].class, int.class, int.class).invoke(rs, bytes, 0, bytes.length);
        type.getMethod("closeRecordStore").invoke(rs);
    }
}
