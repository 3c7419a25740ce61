import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** The phone as a test holds it: MicroEmulator's headless phone running MIDletEntry, its keys and its memory. */
class Phone {
    /**
     * These are the character codes of the keypad digits, which the display's key events take.
     */
    static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5', SHOOT = '7';

    /** A new phone (empty record store) that starts the MIDlet. */
    static void start() {
        Headless.main(new String[] {"MIDletEntry"});
    }

    /** Starts the MIDlet again on the same phone, with the record store it left. */
    static void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }

    /** The menu of a new phone. */
    static void menu() {
        start();
        // This uses leave, not tap, because a key pressed while the intro is still being drawn is
        // forgotten.
        leave("DrawIntro", FIRE);
        awaitIn("DrawMenu");
    }

    /** QUIT from the menu, and the MIDlet's end. */
    static void quit() {
        // The highlight stops at QUIT, so four DOWNs reach it from any item.
        for (int i = 0; i < 4; i++) tap(DOWN);
        tap(FIRE);
        // The MIDlet has ended once no thread has a MyGame or MIDletEntry frame.
        await("the MIDlet to end", () -> midletThread() == null);
    }

    static MIDlet midlet() {
        return MIDletBridge.getMIDletAccess().midlet;
    }

    static Object screen() {
        return Display.getDisplay(midlet()).getCurrent();
    }

    static void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    static void release(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    /** Presses a key and lets it go as a thumb does, a tenth of a second later. */
    static void tap(int key) {
        press(key);
        sleep(120);
        release(key);
        sleep(60);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The thread that runs the MIDlet's own code, or null when none does. */
    static Thread midletThread() {
        // This is a snapshot of all threads. The first thread holding a frame of either class is
        // returned.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement f : e.getValue())
                if (f.getClassName().equals("MyGame") || f.getClassName().equals("MIDletEntry"))
                    return e.getKey();
        return null;
    }

    /** MyGame's loops, each a screen that the MIDlet thread stays in. */
    static final List<String> LOOPS = Arrays.asList("DrawIntro", "DrawMenu", "Option", "Credit", "LaunchGame",
            "StartGame", "FinishLevel", "Game_Pause", "DrawOutro");

    /** The innermost of MyGame's loops that the MIDlet thread is in, or null. */
    static String waitingIn() {
        Thread t = midletThread();
        if (t == null) return null;
        // Frames come innermost first, so the first loop name found is the innermost loop.
        for (StackTraceElement f : t.getStackTrace())
            if (f.getClassName().equals("MyGame") && LOOPS.contains(f.getMethodName())) return f.getMethodName();
        return null;
    }

    interface Condition { boolean holds() throws Exception; }

    static void await(String what, Condition c) {
        // Waits up to 30 seconds, checking every 10 ms.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!c.holds()) {
                // fail throws an AssertionError, which is not an Exception. It passes the catch
                // below and fails the test unchanged; only exceptions from the condition are
                // wrapped.
                if (System.currentTimeMillis() > end)
                    fail("timed out waiting for " + what + "; MIDlet thread in " + waitingIn());
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void awaitIn(final String method) {
        await("MyGame." + method, () -> method.equals(waitingIn()));
    }

    /** Waits for a screen that waits for a key, and taps the key until it is left: a key pressed while the
     *  screen is still being drawn is forgotten when its loop begins, as on the phone. */
    static void leave(String method, int key) {
        awaitIn(method);
        await("MyGame." + method + " to be left", () -> {
            tap(key);
            // Allows up to 50 checks of 20 ms, one second, for the screen to be left before the
            // key is tapped again.
            for (int i = 0; i < 50 && method.equals(waitingIn()); i++) sleep(20);
            return !method.equals(waitingIn());
        });
    }

    /** A field of an object of the MIDlet's classes, read by name up its class chain. */
    static Object get(Object o, String name) {
        try {
            return field(o, name).get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int getInt(Object o, String name) {
        return ((Number) get(o, name)).intValue();
    }

    static boolean is(Object o, String name) {
        return (Boolean) get(o, name);
    }

    private static Field field(Object o, String name) throws NoSuchFieldException {
        // Walks up the class chain to Object, so fields declared in a superclass are found.
        // setAccessible opens private fields.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        throw new NoSuchFieldException(name);
    }

    /** The colour of a pixel of what the game has drawn. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((Image) get(screen(), "offscreenBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha, so callers compare 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    static void awaitPixel(int x, int y, int rgb) {
        await(Integer.toHexString(rgb) + " at " + x + "," + y, () -> pixel(x, y) == rgb);
    }

    /** The record of "saved_data": music, sound effect, continue level, best score, saved score. */
    static Object[] saved() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("saved_data", false);
        // getRecord hands back the record's bytes, so they stay readable after the store is
        // closed.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        // The values are read in the order save writes them: two booleans, then three ints, 14
        // bytes in all.
        return new Object[] {in.readBoolean(), in.readBoolean(), in.readInt(), in.readInt(), in.readInt()};
    }

    /** Writes the record as the game does when it saves. */
    static void save(boolean music, boolean effect, int level, int best, int score) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(music);
        out.writeBoolean(effect);
        out.writeInt(level);
        out.writeInt(best);
        out.writeInt(score);
        RecordStore rs = RecordStore.openRecordStore("saved_data", true);
        // setRecord replaces record 1 and throws if it does not exist. The game must already have
        // run once on this phone to create it.
        rs.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();
    }

    /** Ends whatever the MIDlet thread is still doing, so that the next test has the machine. */
    @SuppressWarnings("deprecation")
    static void off() {
        Thread t = midletThread();
        // Thread.stop ends the MIDlet thread wherever it is, even inside one of its loops.
        if (t != null) t.stop();
    }
}
