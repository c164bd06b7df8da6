/*
 * Drives the settings, high score, instructions and about screens from one shared game started on
 * a memory record store, each test ending back at the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 6 (Settings) and 7 (High scores, Instructions, About), from the menu. */
public class MenuScreensTest {

    private static GameCanvas canvas;

    @BeforeClass
    public static void startToMenu() throws Exception {
        canvas = Host.startToMenu("memory");
    }

    @Test
    public void soundBoxTurnsSoundOffAndOnAndOkReturnsToMenu() throws Exception {
        // Sound starts on, so the first pass finds the box checked and clears it, and the second
        // finds it clear and checks it, leaving sound on for later tests.
        for (boolean on : new boolean[] {false, true}) {
            Host.choose("Settings");
            ChoiceGroup sound = (ChoiceGroup) Host.waitFor(SettingsForm.class).get(0);
            assertEquals(!on, sound.isSelected(0));
            sound.setSelectedIndex(0, on);
            Host.command("OK");
            Host.waitFor(MenuList.class);
            assertEquals(on, canvas.soundOn);
        }
    }

    @Test
    public void highScoresInstructionsAndAboutShowAndGoBack() throws Exception {
        assertEquals("Top score: 0", text("High scores", HighScoresForm.class));
        // The high score form shows the field's value at the time it is opened: 0 at first, then
        // 250.
        canvas.highScore = 250;
        assertEquals("Top score: 250", text("High scores", HighScoresForm.class));
        assertTrue(text("Instructions", InstructionsForm.class).contains("10 points"));
        assertFalse(text("About", AboutForm.class).isEmpty());
    }

    /** Opens the menu entry with the centre key, reads the form's first text and goes Back. */
    private static String text(String entry, Class<? extends Form> screen) throws Exception {
        // Press uses the centre key rather than the Select command that choose fires.
        Host.press(entry);
        String text = ((StringItem) Host.waitFor(screen).get(0)).getText();
        Host.command("Back");
        Host.waitFor(MenuList.class);
        return text;
    }
}
