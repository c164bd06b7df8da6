import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Starts the game in MicroEmulator's headless host and acts on its screens as the phone does. */
class Host {

    static void start(final String rms) throws Exception {
        // Kept so the wait below skips a MIDlet left from an earlier start in the same JVM.
        final Object before = MIDletBridge.getCurrentMIDlet();
        Thread host = new Thread() {
            public void run() {
                // The system class loader makes GameCanvas and the screens the same classes the
                // tests cast to and read fields of.
                Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "DiamondMIDlet"});
            }
        };
        // Daemon, so a host left running never keeps the JVM alive after the tests.
        host.setDaemon(true);
        host.start();
        // Needs a new MIDlet that already shows a screen; current() alone could still show the
        // previous start's screen.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != before && current() != null);
    }

    /** Starts the game and waits for its menu; the canvas is the first screen shown. */
    static GameCanvas startToMenu(String rms) throws Exception {
        start(rms);
        GameCanvas canvas = waitFor(GameCanvas.class);
        waitFor(MenuList.class);
        return canvas;
    }

    /** The screen shown, from the MIDlet's own display: Display.getDisplay could race startApp. */
    static Displayable current() {
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        DisplayAccess display = midlet == null ? null : midlet.getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Every wait gives up after 30 s with an AssertionError naming the screen shown, checking
        // every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; showing " + current());
            Thread.sleep(20);
        }
    }

    static <T> T waitFor(final Class<T> screen) throws Exception {
        waitFor(() -> screen.isInstance(current()));
        return screen.cast(current());
    }

    /** Fires the command with this label on the screen shown, as its soft key does. */
    static void command(String label) {
        Displayable screen = current();
        // The host's UI lists the commands, since a Displayable has no getter for them.
        for (Object ui : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            // The command goes straight to the screen, so the screen must be its own
            // CommandListener, and it runs on the test thread.
            if (command.getLabel().equals(label)) {
                ((CommandListener) screen).commandAction(command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** Highlights the entry with this text in the list shown and selects it. */
    static void choose(String entry) {
        highlight(entry);
        command("Select");
    }

    /** Highlights the entry and presses the centre key on it. */
    static void press(String entry) {
        highlight(entry);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-5);
    }

    private static void highlight(String entry) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            // Every match is selected in turn, so with duplicate texts the last wins. No match
            // leaves the selection as it was.
            if (list.getString(i).equals(entry)) list.setSelectedIndex(i, true);
        }
    }

    /** Reads one of the canvas's private fields; static ones with a null owner. */
    static Object field(Object owner, String name) throws Exception {
        return declared(name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        declared(name).set(owner, value);
    }

    private static Field declared(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        // Only fields declared in GameCanvas itself are found, not inherited ones.
        field.setAccessible(true);
        return field;
    }
}
