/*
 * Plays one game started from the menu: each test writes a board into the static grid, seeds the
 * static random, picks cells with the keypad and checks score and board once busy clears. Fields
 * are read and written through Host, and grid returns copied rows so a snapshot does not follow
 * later moves.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2 (New game) and 3 (Play), on one game started from the menu. */
public class PlayTest {

    private static GameCanvas canvas;

    @BeforeClass
    public static void newGame() throws Exception {
        Host.startToMenu("memory");
        Host.choose("New game");
        canvas = Host.waitFor(GameCanvas.class);
        // The new game passes states 30, 50 and 60 in that order before any cell is picked.
        Host.waitFor(() -> canvas.gameState == 30);
        Host.waitFor(() -> canvas.gameState == 50);
        Host.waitFor(() -> canvas.gameState == 60);
    }

    @Test
    public void newGameFillsBoardWithNoRunAndStartsTimeBar() throws Exception {
        int[][] grid = grid();
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                assertTrue(grid[r][c] >= 0 && grid[r][c] < 7);
                // The c < 6 and r < 6 tests keep the third cell of each check on the board.
                assertFalse("run at " + r + "," + c, c < 6 && grid[r][c] == grid[r][c + 1] && grid[r][c] == grid[r][c + 2]);
                assertFalse("run at " + r + "," + c, r < 6 && grid[r][c] == grid[r + 1][c] && grid[r][c] == grid[r + 2][c]);
            }
        }
        assertNotNull(Host.field(canvas, "tickTimer"));
        // A bar below 92, the full width, shows the timer has stepped it.
        Host.waitFor(() -> (Integer) Host.field(canvas, "timeBarX") < 92);
    }

    @Test
    public void keysPickNeighboursAndRunInRowClears() throws Exception {
        board("02461350", "13502461", "24613502", "35024613", "46135024", "50246135", "61350246", "00401350");
        int score = score();
        seed(1);
        // Swapping the 4 at (7,2) and the 0 at (7,3) makes 0 0 0 in columns 0 to 2; three gems at
        // 10 points give the 30.
        pick(7, 2);
        pick(7, 3);
        Host.waitFor(() -> !(Boolean) Host.field(canvas, "busy"));
        assertEquals(score + 30, score());
        int[][] grid = grid();
        // The gems above the run dropped one row, and row 0 was refilled.
        assertArrayEquals(new int[] {6, 1, 3, 4, 1, 3, 5, 0, 0}, grid[7]);
        assertArrayEquals(new int[] {0, 2, 4, 0, 2, 4, 6, 1, 0}, grid[1]);
    }

    @Test
    public void runInColumnClearsAndGemsAboveDrop() throws Exception {
        board("02461350", "13502461", "24613502", "35023613", "46135024", "50243135", "61350246", "02461350");
        int score = score();
        seed(1);
        pick(4, 4);
        // -2 moves the cursor down to (5,4) and -5 picks it, so the 5 and the 3 swap and column 4
        // holds 3 in rows 2 to 4; the 1 and 2 from rows 0 and 1 fall three rows and row 5 keeps
        // its 5.
        canvas.keyPressed(-2);
        canvas.keyPressed(-5);
        Host.waitFor(() -> !(Boolean) Host.field(canvas, "busy"));
        assertEquals(score + 30, score());
        int[][] grid = grid();
        assertEquals(1, grid[3][4]);
        assertEquals(2, grid[4][4]);
        assertEquals(5, grid[5][4]);
    }

    @Test
    public void refillRunClearsInTurnAndLeavesPlayersCells() throws Exception {
        // A run at the top left of column 0 and the player's run in column 5 clear together; the
        // refill of column 0 is seeded to make a new run there, which clears in turn.
        board("02461350", "03502461", "04613502", "35024613", "46135024", "50246125", "61350246", "02461250");
        int score = score();
        Random random = (Random) Host.field(null, "random");
        long seed = 0;
        int first;
        // Tries seeds from 1 upward until the first three draws of randomInt(7) are equal;
        // resetting to that seed lets the refill draw them again.
        do {
            random.setSeed(++seed);
            first = GameCanvas.randomInt(7);
        } while (GameCanvas.randomInt(7) != first || GameCanvas.randomInt(7) != first);
        random.setSeed(seed);
        // Swapping the 1 at (5,5) and the 2 at (5,6) makes 2 2 2 in rows 5 to 7 of column 5.
        pick(5, 5);
        pick(5, 6);
        // The refill's run counts once, however often the host paints it while it is shown.
        Host.waitFor(() -> (Boolean) Host.field(canvas, "showingMatch") && score() >= score + 90);
        int shown = score();
        canvas.repaint();
        canvas.serviceRepaints();
        assertEquals(shown, score());
        Host.waitFor(() -> !(Boolean) Host.field(canvas, "busy"));
        // Column 5 fell three rows, bringing row 2's 5 to (5,5); column 6 had no run, so its
        // swapped-in 1 stays.
        assertEquals(5, grid()[5][5]);
        assertEquals(1, grid()[5][6]);
    }

    @Test
    public void refusedPicksLeaveBoardAsItWas() throws Exception {
        board("02461350", "13502461", "24613502", "35024613", "46135024", "50246135", "61350246", "02461350");
        int[][] before = grid();
        pick(0, 0);
        // (0,0) and (0,2) are not neighbours, so the second pick is refused at once.
        pick(0, 2);
        assertTrue((Boolean) Host.field(canvas, "invalidSwap"));
        Host.waitFor(() -> !(Boolean) Host.field(canvas, "invalidSwap"));
        pick(3, 3);
        // Swapping row 3's 2 and 4 makes no run, so the swap is undone.
        pick(3, 4);
        Host.waitFor(() -> (Boolean) Host.field(canvas, "noMatch"));
        Host.waitFor(() -> !(Boolean) Host.field(canvas, "busy"));
        assertArrayEquals(before, grid());
    }

    /** Moves the cursor with 2/4/6/8 to the cell and presses 5 on it. */
    private static void pick(int row, int col) throws Exception {
        while ((Integer) Host.field(canvas, "cursorRow") < row) canvas.keyPressed(56);
        while ((Integer) Host.field(canvas, "cursorRow") > row) canvas.keyPressed(50);
        while ((Integer) Host.field(canvas, "cursorCol") < col) canvas.keyPressed(54);
        while ((Integer) Host.field(canvas, "cursorCol") > col) canvas.keyPressed(52);
        canvas.keyPressed(53);
    }

    private static void board(String... rows) throws Exception {
        int[][] grid = (int[][]) Host.field(null, "grid");
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                grid[r][c] = rows[r].charAt(c) - '0';
            }
        }
    }

    private static int[][] grid() throws Exception {
        int[][] grid = (int[][]) Host.field(null, "grid");
        int[][] copy = new int[8][];
        for (int r = 0; r < 8; r++) {
            copy[r] = (int[]) grid[r].clone();
        }
        return copy;
    }

    private static int score() throws Exception {
        return (Integer) Host.field(canvas, "score");
    }

    private static void seed(long seed) throws Exception {
        ((Random) Host.field(null, "random")).setSeed(seed);
    }
}
