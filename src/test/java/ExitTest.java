/*
 * Checks that the high score and the sound and vibrate settings outlive both ways of leaving the
 * game on a file-backed record store, and that an unreadable record gives way to defaults.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 8 (Exit): the record outlives Exit and a new start, kept on disk in a temporary home. */
public class ExitTest {

    /**
     * JUnit makes this folder before the BeforeClass method runs and deletes it after the class,
     * so the first start finds no saved record.
     */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    @BeforeClass
    public static void temporaryHome() {
        System.setProperty("user.home", home.getRoot().getPath());
    }

    @Test
    public void exitWritesRecordThatNextStartReadsBack() throws Exception {
        GameCanvas canvas = Host.startToMenu("file");
        assertEquals(0, canvas.highScore);
        canvas.highScore = 340;
        canvas.vibrateOn = false;
        // Unchecking box 0 and pressing OK turns sound off, with vibrate already cleared on the
        // field.
        Host.choose("Settings");
        ((ChoiceGroup) Host.waitFor(SettingsForm.class).get(0)).setSelectedIndex(0, false);
        Host.command("OK");
        Host.waitFor(MenuList.class);
        Host.choose("Exit game");

        canvas = Host.startToMenu("file");
        assertEquals(340, canvas.highScore);
        assertFalse(canvas.soundOn);
        assertFalse(canvas.vibrateOn);
        Host.choose("Settings");
        assertFalse(((ChoiceGroup) Host.waitFor(SettingsForm.class).get(0)).isSelected(0));
        Host.command("OK");
        Host.waitFor(MenuList.class);
        canvas.soundOn = true;
        canvas.highScore = 410;
        // The Exit command is a second way out; the third start shows that it writes the record
        // too.
        Host.command("Exit");

        canvas = Host.startToMenu("file");
        assertEquals(410, canvas.highScore);
        assertTrue(canvas.soundOn);
    }

    @Test
    public void unreadableRecordSendsGameToTitleWithDefaults() throws Exception {
        Host.startToMenu("file");
        // Record 1 must exist here: openRecordStore with false creates no store, and setRecord
        // replaces only an existing record.
        RecordStore store = RecordStore.openRecordStore("FruitPunch", false);
        store.setRecord(1, "x".getBytes(), 0, 1);
        store.closeRecordStore();

        Host.start("file");
        GameCanvas canvas = Host.waitFor(GameCanvas.class);
        assertEquals(10, canvas.gameState);
        Host.waitFor(MenuList.class);
        assertEquals(0, canvas.highScore);
        assertTrue(canvas.soundOn);
        assertTrue(canvas.vibrateOn);
    }
}
