/*
 * Tests the time bar and pausing on one canvas that waits at the menu between tests; newGame
 * starts a round and waits for its tick timer, and drop measures how far the bar falls over real
 * time. advanceTimeBar and UpdateTask are also called directly to step the bar once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 4 (Time bar and game over) and 5 (Pause); each test starts and ends at the menu. */
public class RoundTest {

    private static GameCanvas canvas;

    @BeforeClass
    public static void startToMenu() throws Exception {
        canvas = Host.startToMenu("memory");
    }

    @Test
    public void barRunningOutEndsRoundAndKeepsHighScore() throws Exception {
        newGame();
        Host.set(canvas, "score", 120);
        // At 6 pixels the bar is near its floor, so the round ends by itself: state 80 with no
        // timer, the score kept as high score, then state 10 on the canvas and the menu.
        Host.set(canvas, "timeBarX", 6);
        Host.waitFor(() -> canvas.gameState == 80);
        assertNull(Host.field(canvas, "tickTimer"));
        Host.waitFor(() -> canvas.highScore == 120);
        Host.waitFor(() -> canvas.gameState == 10);
        assertEquals(canvas, Host.current());
        Host.waitFor(MenuList.class);
    }

    @Test
    public void barRunsDownFasterAsScoreGrowsAndRunsGiveTimeBackUpToFull() throws Exception {
        // Each pair is a score and the pixels one step takes off the bar at that score.
        int[][] paces = {{0, 1}, {200, 2}, {400, 3}, {700, 4}};
        for (int[] pace : paces) {
            Host.set(canvas, "score", pace[0]);
            Host.set(canvas, "timeBarX", 50);
            canvas.advanceTimeBar();
            assertEquals(50 - pace[1], Host.field(canvas, "timeBarX"));
        }
        // Near the floor the bar steps by one pixel only.
        Host.set(canvas, "score", 700);
        Host.set(canvas, "timeBarX", 8);
        // At score 700 a step is normally 4, but from 8 the bar only goes to 7.
        canvas.advanceTimeBar();
        assertEquals(7, Host.field(canvas, "timeBarX"));
        // Combo points of runs give time back: 8 pixels for 21-59, 15 for 60-89, 20 past that,
        // never past the full bar at 92.
        int[][] refunds = {{30, 50, 57}, {70, 50, 64}, {100, 50, 69}, {100, 80, 92}};
        Host.set(canvas, "score", 0);
        for (int[] refund : refunds) {
            Host.set(canvas, "comboPoints", refund[0]);
            Host.set(canvas, "timeBarX", refund[1]);
            // With score 0 each case is the start plus the refund less the 1-pixel step, as 50 + 8
            // - 1 = 57, capped at 92, and the combo points are used up.
            canvas.advanceTimeBar();
            assertEquals(refund[2], Host.field(canvas, "timeBarX"));
            assertEquals(0, Host.field(canvas, "comboPoints"));
        }
    }

    @Test
    public void pauseStopsBarUntilResumeAndBackToTitleEndsRound() throws Exception {
        newGame();
        int firstPace = drop(6500);
        // -6 and -7 both open the pause menu, as this pause and the next one show.
        canvas.keyPressed(-6);
        Host.waitFor(PauseMenu.class);
        int x = (Integer) Host.field(canvas, "timeBarX");
        // While paused a direct tick leaves the bar where it was; after Resume the same tick moves
        // it.
        new UpdateTask(canvas).run();
        assertEquals(x, Host.field(canvas, "timeBarX"));
        Host.press("Resume game");
        assertEquals(canvas, Host.waitFor(GameCanvas.class));
        new UpdateTask(canvas).run();
        assertTrue((Integer) Host.field(canvas, "timeBarX") < x);

        canvas.keyPressed(-7);
        Host.waitFor(PauseMenu.class);
        Host.choose("Settings");
        Host.waitFor(SettingsForm.class);
        Host.command("OK");
        Host.waitFor(GameCanvas.class);
        assertEquals(60, canvas.gameState);

        canvas.keyPressed(-6);
        Host.waitFor(PauseMenu.class);
        Host.choose("Back to title");
        Host.waitFor(() -> canvas.gameState == 10 && Host.current() == canvas);
        Host.waitFor(MenuList.class);
        // The first round's timer is gone: the second round's bar runs at the first one's pace.
        newGame();
        // One extra pixel is allowed over the first round's drop.
        assertTrue(drop(6500) <= firstPace + 1);
        canvas.keyPressed(-6);
        Host.waitFor(PauseMenu.class);
        Host.choose("Back to title");
        Host.waitFor(MenuList.class);
    }

    private static void newGame() throws Exception {
        Host.choose("New game");
        canvas = Host.waitFor(GameCanvas.class);
        Host.waitFor(() -> canvas.gameState == 60 && Host.field(canvas, "tickTimer") != null);
    }

    /** How far the bar runs down in this time. */
    private static int drop(long millis) throws Exception {
        int x = (Integer) Host.field(canvas, "timeBarX");
        Thread.sleep(millis);
        return x - (Integer) Host.field(canvas, "timeBarX");
    }
}
