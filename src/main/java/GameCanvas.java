/*
 * Runs a match-three gem game on a full-screen canvas: a background thread repeatedly calls tick,
 * which steps gameState through the splash, title, intro, play and game-over screens, and paint
 * draws whichever screen gameState names. A player swap is first tried on pendingGrid, and
 * processMatches marks matched cells in matchMask. Only when a match includes a swapped cell is
 * the swap written into grid. paint then turns matched cells into 50 in grid, dropGems pulls gems
 * down and refills the holes, and tick repeats the match pass for cascades. The score feeds both
 * the five-digit display and the time bar, whose shrinking ends the round. The high score and the
 * sound and vibration settings are kept as one slash-separated record in a SaveStore.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * keyPressed is called by the platform's event thread while tick runs on gameThread; the two share
 * the boards and flags, and keyPressed ignores input while gameState is not 60 or busy is set.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    private int animStep;
    /**
     * Left edge of the black time-bar rectangle. Every change in startTimer and advanceTimeBar
     * keeps timeBarX plus timeBarWidth at 92, so the black area grows leftward from x=92 as time
     * runs out.
     */
    private int timeBarX;
    /**
     * Cells of the swap being tried, set by keyPressed and reset to -1 by processMatches, so only
     * the first match pass after a swap can flag a swapped cell.
     */
    private int swapRow1, swapCol1, swapRow2, swapCol2;
    private int screenWidth, screenHeight;
    /**
     * Indexed by gem value, so it has gemTypes slots loaded from pic0 to pic6; a failed load
     * leaves that slot null.
     */
    private Image[] gemImages;
    private Image splashImage, groundImage, titleImage, readyImage, topBarImage, gameOverImage, waterImage, invalidImage, noMatchImage;
    /**
     * Ten 8x10 digit tiles cut by sliceDigits and indexed by digit value for drawScore.
     */
    private static Image[] digitImages;

    private static final Random random = new Random(System.currentTimeMillis());
    /**
     * Board as shown. Only the first gridRows by gridCols (8 by 8) cells are used; each holds a
     * gem index from 0 to gemTypes-1, or 50 for a cell emptied by a match and waiting for
     * dropGems.
     */
    private static final int[][] grid = new int[9][9];
    /**
     * Board as it would look after the swap or refill being tested; processMatches reads only this
     * copy, so grid keeps its old layout until a swap is accepted.
     */
    private static final int[][] pendingGrid = new int[9][9];
    // cells holding 50 are part of a match and get cleared
    private static final int[][] matchMask = new int[9][9];

    private boolean introDone;
    /**
     * The slide flags pick the direction paint animates. busy is true from an accepted swap until
     * tick has handled every match and cascade.
     */
    private boolean slideLeft, slideRight, slideUp, slideDown, busy;
    /**
     * matchExists is set by processMatches and cleared by tick; showingMatch tells paint to draw
     * the matched cells with water over them.
     */
    private boolean matchExists = false, showingMatch = false;
    /**
     * Each selectedIn flag records which of the six line checks in processMatches found a swapped
     * cell; any of them makes tick write the swap into grid.
     */
    private boolean matchFound, selectedInHMatch, selectedInRightMatch, selectedInLeftMatch, selectedInVMatch, selectedInVDownMatch, selectedInVUpMatch;
    private boolean redrawPending, hasSelection, invalidSwap, noMatch, gameOver;

    private int firstRow, firstCol, secondRow, secondCol;
    /**
     * drawX and drawY are the pixel origin of the next gem and are shared by tick's intro loop and
     * paint. In play, cell (r, c) is drawn at x = 4 + 21c, y = 36 + 21r.
     */
    private int gemTypes = 7, drawX = 4, drawY = 21, colIndex = 0, rowIndex = 0;
    /**
     * Cursor pixel origin, one pixel inside the gem origin of cursorCol and cursorRow: cell (2, 3)
     * has its cursor at x = 5 + 21*3 = 68, y = 5 + 21*2... with y = 37 + 21*2 = 79. selectPhase is
     * 0 before the first pick and 1 after it.
     */
    private int cursorX = 5, cursorY = 37, selectPhase = 0;
    /**
     * slideOffset steps 0, 3 ... 18 during the swap animation and is the pixel shift paint applies
     * to both gems.
     */
    private int score, timeBarWidth, slideOffset;
    private int[] selectedCols = new int[2];
    private int[] selectedRows = new int[2];
    private int cursorCol = 0, cursorRow = 0;

    private static int gridCols = 8, gridRows = 8;
    private Timer tickTimer = null;
    private DiamondMIDlet midlet;
    private Thread gameThread = null;
    /**
     * Gains 10 for each matched cell in addMatchScore and is spent and reset by advanceTimeBar
     * when it falls in one of the refund bands.
     */
    private int comboPoints = 0;
    private boolean comboFlag, greatFlag, superFlag;

    private static String saveString;

    public int highScore;
    public boolean inMenu = false;
    public boolean soundOn;
    public boolean vibrateOn;
    public SoundManager sound;
    private SaveStore store;
    /**
     * 0 is the splash, 10 the title, 11 the hand-off to the menu, 20 to 50 the intro, 60 play, 80
     * game over, and 90 waiting on the menu.
     */
    public int gameState = 0;

    /**
     * Settings are read before startNewGame starts the thread. If loadState fails, it calls
     * goToMenu, and the game opens at the title screen (state 10) instead of the splash.
     */
    GameCanvas(DiamondMIDlet midlet) {
        this.midlet = midlet;
        sound = new SoundManager();
        soundOn = true;
        vibrateOn = true;
        highScore = 0;

        store = new SaveStore("FruitPunch");
        // With no record yet, the defaults (high score 0, sound and vibration on) are written as
        // the first record.
        if (store.recordCount() == 0) {
            saveString = encodeState();
            store.addRecord(saveString);
        } else {
            saveString = store.readRecord();
            loadState(saveString);
        }

        // Each image load is caught on its own so one missing gem image leaves only that slot
        // null. The other images share one try block, so a failure stops the loads after it.
        gemImages = new Image[gemTypes];
        for (int i = 0; i < gemImages.length; i++) {
            try {
                gemImages[i] = Image.createImage("/pic" + i + ".png");
            } catch (IOException ignored) {}
        }
        try {
            splashImage = Image.createImage("/funmobile.png");
            groundImage = Image.createImage("/Groung.png");
            titleImage = Image.createImage("/title.png");
            readyImage = Image.createImage("/Ready.png");
            topBarImage = Image.createImage("/TopBar.png");
            gameOverImage = Image.createImage("/GameOver.png");
            waterImage = Image.createImage("/Water.png");
            invalidImage = Image.createImage("/Not.png");
            noMatchImage = Image.createImage("/Hey.png");
        } catch (IOException ignored) {}
        screenWidth = getWidth();
        screenHeight = getHeight();
        for (int i = 0; i < 2; i++) {
            selectedCols[i] = 0;
            selectedRows[i] = 0;
        }
        // Starts the game thread only after every field it reads has been set up.
        startNewGame();
    }

    /**
     * Returns a value from 0 to bound-1 by taking the remainder and flipping its sign. For bound
     * 7, a nextInt of -10 gives -10 % 7 = -3, which is returned as 3.
     */
    static int randomInt(int bound) {
        int value = random.nextInt() % bound;
        if (value < 0) value = -value;
        return value;
    }

    /**
     * Joins the settings with a slash after each one and pads with asterisks to 40 characters. For
     * a high score of 120 with sound on and vibration off, "120/true/false/" is 15 characters, so
     * 25 asterisks follow.
     */
    private String encodeState() {
        String code = "" + highScore + "/" + soundOn + "/" + vibrateOn + "/";
        for (int length = code.length(); length < 40; length++) {
            code += "*";
        }
        return code;
    }

    public void saveAndExit() {
        if (store != null) {
            // The high score and settings reach the store only here, so a change made during play
            // persists only when this method runs.
            store.setRecord(encodeState());
            store.close();
        }
        midlet.exitApp();
    }

    private void loadState(String state) {
        int index = 0;
        int length = state.length();
        String part = "";
        String[] parts = new String[50];
        for (int pos = 0; pos < length; pos++) {
            if (state.charAt(pos) != '/') {
                part += state.charAt(pos);
            } else {
                parts[index] = part;
                part = "";
                index++;
            }
        }
        try {
            highScore = Integer.parseInt(parts[0]);
            // Any text other than exactly "true" turns the setting off.
            if (parts[1].equals("true")) soundOn = true; else soundOn = false;
            if (parts[2].equals("true")) vibrateOn = true; else vibrateOn = false;
        } catch (Exception ex) {
            // A bad high-score number or a missing part ends up here; fields parsed before the
            // failure keep their new values.
            goToMenu();
        }
    }

    /**
     * Resets the play flags and score but not gameState, so the new thread resumes at whatever
     * state is current (0 on first launch).
     */
    public synchronized void startNewGame() {
        introDone = false;
        busy = false;
        gameOver = false;
        slideRight = false;
        slideLeft = false;
        slideUp = false;
        slideDown = false;
        selectedInHMatch = false;
        matchFound = false;
        selectedInRightMatch = false;
        selectedInLeftMatch = false;
        selectedInVMatch = false;
        selectedInVDownMatch = false;
        selectedInVUpMatch = false;
        redrawPending = false;
        comboFlag = false;
        greatFlag = false;
        superFlag = false;
        invalidSwap = false;
        score = 0;
        sliceDigits("/testint.png");
        // Replacing gameThread makes any earlier thread's run loop fail its check and exit once
        // its current tick returns.
        gameThread = new Thread(this);
        gameThread.start();
    }

    public synchronized void markIntroDone() {
        introDone = true;
    }

    /**
     * State 10 replays the title and then, through state 11, hands control back to the menu;
     * unlike backToTitle, this leaves gameOver as it was.
     */
    public void goToMenu() {
        inMenu = true;
        if (tickTimer != null) tickTimer.cancel();
        tickTimer = null;
        score = 0;
        cursorX = 5;
        cursorY = 37;
        for (int i = 0; i < 2; i++) {
            selectedCols[i] = 0;
            selectedRows[i] = 0;
        }
        cursorCol = 0;
        cursorRow = 0;
        gameState = 10;
    }

    public void backToTitle() {
        inMenu = true;
        if (tickTimer != null) tickTimer.cancel();
        tickTimer = null;
        score = 0;
        gameOver = false;
        cursorX = 5;
        cursorY = 37;
        for (int i = 0; i < 2; i++) {
            selectedCols[i] = 0;
            selectedRows[i] = 0;
        }
        cursorCol = 0;
        cursorRow = 0;
        gameState = 10;
    }

    /**
     * Goes straight to state 60 with the current grid, score and timer, without replaying the
     * intro.
     */
    public void resumeGame() {
        inMenu = false;
        gameState = 60;
    }

    /**
     * State 20 plays the full intro and builds a new grid. The timer is not touched here, so
     * startTimer starts a fresh one only if the last round already nulled it.
     */
    public void startPlay() {
        score = 0;
        gameOver = false;
        cursorX = 5;
        cursorY = 37;
        for (int i = 0; i < 2; i++) {
            selectedCols[i] = 0;
            selectedRows[i] = 0;
        }
        cursorCol = 0;
        cursorRow = 0;
        gameState = 20;
    }

    /**
     * Runs until gameThread points to another thread. Each pass runs one state step and then
     * flushes pending repaints, and most steps sleep inside tick.
     */
    public void run() {
        Thread me = Thread.currentThread();
        while (me == gameThread) {
            tick();
            serviceRepaints();
        }
    }

    /**
     * Expects a strip of ten 8x10 digits side by side. If loading fails, digitImages keeps the
     * ten-slot array of nulls created above.
     */
    private static void sliceDigits(String imagePath) {
        Image[] digits = new Image[10];
        digitImages = new Image[10];
        int digitWidth = 8;
        int digitHeight = 10;
        try {
            Image source = Image.createImage(imagePath);
            for (int i = 0; i < 10; i++) {
                digits[i] = Image.createImage(digitWidth, digitHeight);
                // Drawing the strip at -i*8 puts digit i at the tile's origin; for i = 3, strip
                // pixels 24 to 31 land on 0 to 7.
                digits[i].getGraphics().drawImage(source, -i * digitWidth, 0, Graphics.TOP | Graphics.LEFT);
            }
            digitImages = digits;
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Draws exactly five digits from x=132, with leading zeros. A score of 1234 gives 1234/10000 %
     * 10 = 0 and then 1, 2, 3, 4, shown as "01234". Digits above the fifth are not shown.
     */
    private void drawScore(Graphics g) {
        int place = 10000;
        int x = 132;
        for (int i = 0; i < 5; i++) {
            int digit = score / place % 10;
            g.drawImage(digitImages[digit], x, 14, Graphics.TOP | Graphics.LEFT);
            x += 8;
            place /= 10;
        }
    }

    private void drawGround(Graphics g) {
        g.drawImage(groundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void drawTopBar(Graphics g) {
        g.drawImage(topBarImage, 1, 1, Graphics.TOP | Graphics.LEFT);
    }

    private void clearBackground(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * The gem index in grid selects the image; a 50 here would index past gemImages, so callers
     * skip empty cells.
     */
    private void drawGem(Graphics g, int row, int col, int x, int y) {
        g.drawImage(gemImages[grid[row][col]], x, y, Graphics.TOP | Graphics.LEFT);
    }

    private void drawInvalid(Graphics g) {
        // The clip set here stays in force for the rest of the paint call.
        g.setClip(33, 58, 110, 69);
        g.drawImage(invalidImage, 33, 58, Graphics.TOP | Graphics.LEFT);
    }

    private void drawNoMatch(Graphics g) {
        g.setClip(33, 58, 110, 69);
        g.drawImage(noMatchImage, 33, 58, Graphics.TOP | Graphics.LEFT);
    }

    private void drawWater(Graphics g, int x, int y) {
        g.drawImage(waterImage, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Only the first call in a round schedules the ticker, because tickTimer is null then.
     * goToMenu and backToTitle cancel it and set it back to null. The bar starts full:
     * its left edge is at x=92 and its width is 0, and the width grows as the left edge moves
     * left.
     */
    private void startTimer() {
        if (tickTimer == null) {
            UpdateTask task = new UpdateTask(this);
            tickTimer = new Timer();
            // The first tick comes two seconds after scheduling and then every two seconds.
            tickTimer.schedule(task, 2000L, 2000L);
            timeBarX = 92;
            timeBarWidth = 0;
        }
    }

    /**
     * Acts only once the left edge is below 5. It plays the game-over cues, switches to state 80
     * and nulls the timer, so the next round's startTimer can schedule a new one.
     */
    private void endLevel() {
        if (timeBarX < 5) {
            tickTimer.cancel();
            if (soundOn && sound != null) sound.playGameOver();
            if (vibrateOn && sound != null) sound.vibrate();
            gameState = 80;
            tickTimer = null;
            return;
        }
    }

    /**
     * Each call moves the left edge left by 1 below 200 points, 2 up to 399, 3 up to 699 and 4
     * from 700. Within one step of the limit it moves by 1 only. Example: at score 250 and x=6 one
     * call gives x=5, where endLevel does nothing; the next gives x=4 and ends the round.
     */
    void advanceTimeBar() {
        if (score < 200) {
            timeBarX--;
            timeBarWidth++;
        } else if (score > 199 && score < 400) {
            if (timeBarX - 2 < 5) {
                timeBarX--;
                timeBarWidth++;
            } else {
                timeBarX -= 2;
                timeBarWidth += 2;
            }
        } else if (score > 399 && score < 700) {
            if (timeBarX - 3 < 5) {
                timeBarX--;
                timeBarWidth++;
            } else {
                timeBarX -= 3;
                timeBarWidth += 3;
            }
        } else if (score > 699) {
            if (timeBarX - 4 < 5) {
                timeBarX--;
                timeBarWidth++;
            } else {
                timeBarX -= 4;
                timeBarWidth += 4;
            }
        }
        // Refunds apply only while the bar still has room; at x of 5 or less, control goes to
        // endLevel instead.
        if (timeBarX > 5) {
            if (score < 700) {
                // comboPoints of 30, 40 or 50 is the combo band: it refunds 8 pixels below 700
                // points and 13 from 700, capped at the full bar (x=92, width 0). Values of 10 or
                // 20 are kept so later matches can add to them.
                if (comboPoints > 20 && comboPoints < 60) {
                    comboFlag = true;
                    if (timeBarX + 8 > 92) {
                        timeBarX = 92;
                        timeBarWidth = 0;
                    } else {
                        timeBarX += 8;
                        timeBarWidth -= 8;
                    }
                    comboPoints = 0;
                }
            } else if (score > 699 && comboPoints > 20 && comboPoints < 60) {
                comboFlag = true;
                if (timeBarX + 13 > 92) {
                    timeBarX = 92;
                    timeBarWidth = 0;
                } else {
                    timeBarX += 13;
                    timeBarWidth -= 13;
                }
                comboPoints = 0;
            }
            // comboPoints of 60, 70 or 80 refunds 15 pixels. 50 never gets here, because the combo
            // band above has already reset it to 0.
            if (comboPoints > 50 && comboPoints < 90) {
                greatFlag = true;
                if (timeBarX + 15 > 92) {
                    timeBarX = 92;
                    timeBarWidth = 0;
                } else {
                    timeBarX += 15;
                    timeBarWidth -= 15;
                }
                comboPoints = 0;
            }
            // comboPoints of 90 or more refunds 20 pixels. The flags set in these bands pick the
            // label paint shows and are cleared by tick after the match display.
            if (comboPoints > 80) {
                superFlag = true;
                if (timeBarX + 20 > 92) {
                    timeBarX = 92;
                    timeBarWidth = 0;
                } else {
                    timeBarX += 20;
                    timeBarWidth -= 20;
                }
                comboPoints = 0;
            }
        } else {
            endLevel();
        }
    }

    /**
     * Fills the used 8x8 area at random, then rerolls cells until no line of three remains, so
     * play starts with no ready-made match.
     */
    private void fillGrid() {
        for (int r = 0; r < gridRows; r++) {
            for (int c = 0; c < gridCols; c++) {
                grid[r][c] = randomInt(gemTypes);
            }
        }
        removeMatches();
    }

    /**
     * Writes the swap into grid; tick calls this only once a match includes a swapped cell.
     */
    public void swapCells(int r1, int c1, int r2, int c2) {
        int temp = grid[r1][c1];
        grid[r1][c1] = grid[r2][c2];
        grid[r2][c2] = temp;
    }

    /**
     * Rerolls until the value differs from the current one, so a cell that made a line of three
     * always changes type.
     */
    public void respawnGem(int row, int col) {
        int value;
        for (value = randomInt(gemTypes); value == grid[row][col]; value = randomInt(gemTypes)) {
        }
        grid[row][col] = value;
    }

    /**
     * Visits cells in row order and, for each one, keeps rerolling it while any line of three
     * through it exists. A later reroll can only form a line through the cell it changes, and that
     * line is checked there, so no line of three is left when the scan ends.
     */
    public void removeMatches() {
        int again = 0;
        for (int r = 0; r < gridRows; r++) {
            for (int c = 0; c < gridCols; c++) {
                // The first pass always runs because flag starts at 0; further passes run only
                // while the previous pass rerolled the cell.
                for (int flag = 0; flag == 0 | again != 0;) {
                    flag = 1;
                    again = 0;

                    // The six checks cover every horizontal and vertical line of three that
                    // contains (r, c): centred on it, starting at it, and ending at it.
                    if (c - 1 >= 0 && c + 1 < gridCols &&
                            grid[r][c] == grid[r][c + 1] && grid[r][c + 1] == grid[r][c - 1] && grid[r][c] == grid[r][c - 1]) {
                        respawnGem(r, c);
                        again = 1;
                    }
                    if (c + 2 < gridCols &&
                            grid[r][c] == grid[r][c + 1] && grid[r][c + 1] == grid[r][c + 2] && grid[r][c] == grid[r][c + 2]) {
                        respawnGem(r, c);
                        again = 1;
                    }
                    if (c - 2 >= 0 &&
                            grid[r][c] == grid[r][c - 1] && grid[r][c - 1] == grid[r][c - 2] && grid[r][c] == grid[r][c - 2]) {
                        respawnGem(r, c);
                        again = 1;
                    }
                    if (r - 1 >= 0 && r + 1 < gridRows &&
                            grid[r][c] == grid[r + 1][c] && grid[r + 1][c] == grid[r - 1][c] && grid[r][c] == grid[r - 1][c]) {
                        respawnGem(r, c);
                        again = 1;
                    }
                    if (r + 2 < gridRows &&
                            grid[r][c] == grid[r + 1][c] && grid[r + 1][c] == grid[r + 2][c] && grid[r][c] == grid[r + 2][c]) {
                        respawnGem(r, c);
                        again = 1;
                    }
                    if (r - 2 >= 0 &&
                            grid[r][c] == grid[r - 1][c] && grid[r - 1][c] == grid[r - 2][c] && grid[r][c] == grid[r - 2][c]) {
                        respawnGem(r, c);
                        again = 1;
                    }
                }
            }
        }
    }

    /**
     * 50 marks a cell as matched; gem indices stay below gemTypes, so a copied gem value never
     * equals 50.
     */
    public void markHorizontal(int row, int c1, int c2, int c3) {
        matchMask[row][c1] = 50;
        matchMask[row][c2] = 50;
        matchMask[row][c3] = 50;
    }

    public void markVertical(int col, int r1, int r2, int r3) {
        matchMask[r1][col] = 50;
        matchMask[r2][col] = 50;
        matchMask[r3][col] = 50;
    }

    /**
     * Counts the cells that processMatches marked with 50 in matchMask, 10 points each. The count
     * also feeds comboPoints, which is used for time refunds.
     */
    public void addMatchScore() {
        for (int r = 0; r < gridRows; r++) {
            for (int c = 0; c < gridCols; c++) {
                if (matchMask[r][c] == 50) {
                    score += 10;
                    comboPoints += 10;
                }
            }
        }
    }

    /**
     * Treats 50 in grid as a hole: it moves gems down into holes, refills the holes at the top at
     * random, and then runs processMatches on the result to find cascades.
     */
    public void dropGems() {
        for (int col = 0; col < gridCols; col++) {
            // Row 6 is the second-to-last row, since row 7 has nothing below it. Rows are handled
            // bottom-up so that gems lower down have already settled.
            for (int r = 6; r >= 0; r--) {
                // Each gem is carried down as long as the cell below is a hole. With holes at rows
                // 5 and 6, the gem in row 4 moves to 5 and then to 6, and row 3 then moves down to
                // 5.
                for (int shift = 0; shift < gridRows - r - 1; shift++) {
                    if (grid[r + shift][col] != 50 && grid[r + shift + 1][col] == 50) {
                        grid[r + shift + 1][col] = grid[r + shift][col];
                        grid[r + shift][col] = 50;
                    }
                }
            }
            // After the moves every hole is at the top of the column. New gems are not checked
            // against their neighbours, so any line they make is caught by the processMatches call
            // below.
            for (int r = 0; r < gridRows; r++) {
                if (grid[r][col] == 50) {
                    grid[r][col] = randomInt(gemTypes);
                }
            }
        }
        // matchMask restarts as a copy of the board, so only cells marked in this pass hold 50.
        for (int r = 0; r < gridRows; r++) {
            for (int c = 0; c < gridCols; c++) {
                pendingGrid[r][c] = grid[r][c];
                matchMask[r][c] = grid[r][c];
            }
        }
        processMatches();
    }

    /**
     * Marks in matchMask every cell of each line of three in pendingGrid and sets matchExists.
     * Each of the six checks tests its line from the current cell's side, so every line through a
     * swapped cell sets one of the selectedIn flags. Nothing is cleared here; tick clears the
     * flags after showing the match.
     */
    public void processMatches() {
        for (int r = 0; r < gridRows; r++) {
            for (int col = 0; col < gridCols; col++) {
                if (col - 1 >= 0 && col + 1 < gridCols &&
                        pendingGrid[r][col] == pendingGrid[r][col + 1] && pendingGrid[r][col + 1] == pendingGrid[r][col - 1] && pendingGrid[r][col] == pendingGrid[r][col - 1]) {
                    matchExists = true;
                    matchFound = true;
                    markHorizontal(r, col, col + 1, col - 1);
                    // The swap coordinates are reset to -1 at the end of this method, so a cascade
                    // from dropGems never sets these flags.
                    if ((col == swapCol1 && r == swapRow1) | (col == swapCol2 && r == swapRow2)) {
                        selectedInHMatch = true;
                    }
                }
                if (col + 2 < gridCols &&
                        pendingGrid[r][col] == pendingGrid[r][col + 1] && pendingGrid[r][col + 1] == pendingGrid[r][col + 2] && pendingGrid[r][col] == pendingGrid[r][col + 2]) {
                    matchExists = true;
                    matchFound = true;
                    markHorizontal(r, col, col + 1, col + 2);
                    if ((col == swapCol1 && r == swapRow1) | (col == swapCol2 && r == swapRow2)) {
                        selectedInRightMatch = true;
                    }
                }
                if (col - 2 >= 0 &&
                        pendingGrid[r][col] == pendingGrid[r][col - 1] && pendingGrid[r][col - 1] == pendingGrid[r][col - 2] && pendingGrid[r][col] == pendingGrid[r][col - 2]) {
                    matchExists = true;
                    matchFound = true;
                    markHorizontal(r, col, col - 1, col - 2);
                    if ((col == swapCol1 && r == swapRow1) | (col == swapCol2 && r == swapRow2)) {
                        selectedInLeftMatch = true;
                    }
                }
                if (r - 1 >= 0 && r + 1 < gridRows &&
                        pendingGrid[r][col] == pendingGrid[r + 1][col] && pendingGrid[r + 1][col] == pendingGrid[r - 1][col] && pendingGrid[r][col] == pendingGrid[r - 1][col]) {
                    matchExists = true;
                    matchFound = true;
                    markVertical(col, r, r + 1, r - 1);
                    if ((col == swapCol1 && r == swapRow1) | (col == swapCol2 && r == swapRow2)) {
                        selectedInVMatch = true;
                    }
                }
                if (r + 2 < gridRows &&
                        pendingGrid[r][col] == pendingGrid[r + 1][col] && pendingGrid[r + 1][col] == pendingGrid[r + 2][col] && pendingGrid[r][col] == pendingGrid[r + 2][col]) {
                    matchExists = true;
                    matchFound = true;
                    markVertical(col, r, r + 1, r + 2);
                    if ((col == swapCol1 && r == swapRow1) | (col == swapCol2 && r == swapRow2)) {
                        selectedInVDownMatch = true;
                    }
                }
                if (r - 2 >= 0 &&
                        pendingGrid[r][col] == pendingGrid[r - 1][col] && pendingGrid[r - 1][col] == pendingGrid[r - 2][col] && pendingGrid[r][col] == pendingGrid[r - 2][col]) {
                    matchExists = true;
                    matchFound = true;
                    markVertical(col, r, r - 1, r - 2);
                    if ((col == swapCol1 && r == swapRow1) | (col == swapCol2 && r == swapRow2)) {
                        selectedInVUpMatch = true;
                    }
                }
            }
        }
        // Reset to no cell, so that later cascade passes are not tied to the player's swap.
        swapRow1 = -1;
        swapCol1 = -1;
        swapRow2 = -1;
        swapCol2 = -1;
    }

    /**
     * Input is taken only while playing (state 60) and not while a swap animation runs. 5, 0 and -5
     * select a cell, 6/4/8/2 and the -1..-4 codes move the cursor by one 21-pixel cell, and
     * -6/-7 pause.
     */
    protected void keyPressed(int keyCode) {
        // Input is ignored outside play and during a swap, so the boards and selection cannot
        // change under tick's match loop.
        if (gameState != 60 || busy) return;
        switch (keyCode) {
            case -6:
            case -7: {
                inMenu = true;
                // Only sets inMenu and asks the midlet for the pause screen; gameState stays 60.
                midlet.showPause();
                break;
            }
            case KEY_NUM5:
            case KEY_NUM0:
            case -5: {
                if (soundOn && sound != null) sound.playHighTone();
                // The first press only records the cell; the second press completes the pair and
                // resets selectPhase for the next pick.
                if (selectPhase == 0) {
                    selectedCols[selectPhase] = cursorCol;
                    selectedRows[selectPhase] = cursorRow;
                    selectPhase = 1;
                    hasSelection = true;
                } else {
                    hasSelection = false;
                    selectedCols[selectPhase] = cursorCol;
                    selectedRows[selectPhase] = cursorRow;
                    selectPhase = 0;
                    // The direction is chosen before adjacency is checked. For cells (2,3) then
                    // (2,4), 3+1 == 4 sets slideRight. A diagonal or distant pick may set a flag
                    // too, but busy stays false, so paint never animates it and tick clears it.
                    if (selectedCols[0] + 1 == selectedCols[1]) {
                        slideRight = true;
                    } else if (selectedCols[0] - 1 == selectedCols[1]) {
                        slideLeft = true;
                    } else if (selectedRows[0] - 1 == selectedRows[1]) {
                        slideUp = true;
                    } else {
                        slideDown = true;
                    }
                    // The pair must differ by exactly one row or one column, not both; the same
                    // cell twice or a diagonal pick is shown as an invalid swap.
                    if ((selectedRows[1] == selectedRows[0] + 1 && selectedCols[1] == selectedCols[0]) |
                        (selectedRows[1] == selectedRows[0] - 1 && selectedCols[1] == selectedCols[0]) |
                        (selectedCols[1] == selectedCols[0] + 1 && selectedRows[1] == selectedRows[0]) |
                        (selectedCols[1] == selectedCols[0] - 1 && selectedRows[1] == selectedRows[0])) {
                        firstRow = selectedRows[0];
                        firstCol = selectedCols[0];
                        secondRow = selectedRows[1];
                        secondCol = selectedCols[1];
                        busy = true;
                        swapRow1 = firstRow;
                        swapCol1 = firstCol;
                        swapRow2 = secondRow;
                        swapCol2 = secondCol;
                        // pendingGrid becomes grid with the two selected cells exchanged, leaving
                        // grid unchanged until a match proves the swap valid.
                        int row = 0;
                        while (row < gridRows) {
                            for (int col = 0; col < gridCols; col++) {
                                if (row == swapRow1 && col == swapCol1) {
                                    pendingGrid[swapRow1][swapCol1] = grid[selectedRows[1]][selectedCols[1]];
                                } else if (row == swapRow2 && col == swapCol2) {
                                    pendingGrid[swapRow2][swapCol2] = grid[selectedRows[0]][selectedCols[0]];
                                } else {
                                    pendingGrid[row][col] = grid[row][col];
                                }
                            }
                            row++;
                        }
                        row = 0;
                        while (row < gridRows) {
                            for (int col = 0; col < gridCols; col++) {
                                matchMask[row][col] = grid[row][col];
                            }
                            row++;
                        }
                        // Runs while busy is already true, so tick's state-60 step picks up the
                        // result on its next pass.
                        processMatches();
                    } else {
                        invalidSwap = true;
                    }
                }
                break;
            }
            case KEY_NUM6:
            case -4: {
                // The cursor moves on a 21-pixel pitch, starting at x=5, y=37. The bounds come
                // from the grid size, and cursorX/cursorY move with cursorCol/cursorRow.
                if (cursorCol < gridCols - 1) {
                    cursorX += 21;
                    cursorCol++;
                    repaint();
                }
                break;
            }
            case KEY_NUM4:
            case -3: {
                // cursorX is 5 in column 0 and 26 or more elsewhere, so the test allows moving
                // left only from column 1 on.
                if (cursorX > 23) {
                    cursorX -= 21;
                    cursorCol--;
                    repaint();
                }
                break;
            }
            case KEY_NUM8:
            case -2: {
                if (cursorRow < gridRows - 1) {
                    cursorY += 21;
                    cursorRow++;
                    repaint();
                }
                break;
            }
            case KEY_NUM2:
            case -1: {
                // cursorY is 37 in row 0 and 58 or more elsewhere, so the test allows moving up
                // only from row 1 on.
                if (cursorY > 38) {
                    cursorY -= 21;
                    cursorRow--;
                    repaint();
                }
            }
        }
    }

    /**
     * Runs one step of the state machine on the game thread. Sleeps hold each screen, and an
     * exception ends only the current step, since run calls tick again.
     */
    private void tick() {
        try {
            switch (gameState) {
                case 0: {
                    repaint();
                    Thread.sleep(3000L);
                    gameState = 10;
                    break;
                }
                case 10: {
                    if (soundOn && sound != null) sound.playTitle();
                    repaint();
                    Thread.sleep(3000L);
                    gameState = 11;
                    break;
                }
                // paint has no branch for 11 or 90. After the menu is shown, state 90 has no case
                // here either, so nothing changes until a menu action such as startPlay or
                // resumeGame sets a new state.
                case 11: {
                    repaint();
                    Thread.sleep(3000L);
                    midlet.showMenu();
                    gameState = 90;
                    break;
                }
                // States 20, 30 and 40 show the ground, the ready image and a cleared ground in
                // turn, each repainted before its sleep; the grid is built between the ready image
                // and the ground.
                case 20: {
                    repaint();
                    Thread.sleep(1000L);
                    gameState = 30;
                    repaint();
                    if (soundOn && sound != null) sound.playBonus();
                    Thread.sleep(2000L);
                    fillGrid();
                    gameState = 40;
                    repaint();
                    Thread.sleep(600L);
                    gameState = 50;
                    drawX = 4;
                    drawY = 36;
                    animStep = 0;
                    // markIntroDone sets introDone inside the first pass, so the reveal runs once.
                    // Each repaint draws only the gem at rowIndex and colIndex, 70 ms apart, for
                    // 64 cells.
                    while (!introDone) {
                        for (rowIndex = 0; rowIndex < gridRows; rowIndex++) {
                            for (colIndex = 0; colIndex < gridCols; colIndex++) {
                                repaint();
                                Thread.sleep(70);
                                drawX += 21;
                            }
                            drawX = 4;
                            drawY += 21;
                        }
                        markIntroDone();
                    }
                    introDone = false;
                    gameState = 60;
                    inMenu = false;
                    break;
                }
                // startTimer does nothing after the first call of a round. A pending invalid swap
                // shows its message for one second before the flag is cleared.
                case 60: {
                    startTimer();
                    repaint();
                    if (invalidSwap) {
                        if (soundOn && sound != null) sound.playLowTone();
                        repaint();
                        Thread.sleep(1000L);
                    }
                    invalidSwap = false;
                    while (busy) {
                        // Seven frames at offsets 0 to 18, 70 ms apart, slide the two gems toward
                        // each other's cells.
                        for (int offset = 0; offset < 21; offset += 3) {
                            slideOffset = offset;
                            repaint();
                            Thread.sleep(70L);
                        }
                        // With no match, grid was never swapped, so once the message clears both
                        // gems are drawn back in their own cells.
                        if (!matchExists) {
                            noMatch = true;
                            if (soundOn && sound != null) sound.playLowTone();
                            repaint();
                            Thread.sleep(1000L);
                        }
                        noMatch = false;
                        // Repeats while the last match pass found something, covering the swap's
                        // match and each cascade from dropGems. It stops early if endLevel has
                        // nulled the timer.
                        while (matchExists && tickTimer != null) {
                            if (soundOn && sound != null) sound.playMatch();
                            repaint();
                            Thread.sleep(200L);
                            // True only on the first pass after a swap, because processMatches
                            // resets the swap cells to -1 and the flags are cleared below.
                            if (selectedInHMatch | selectedInRightMatch | selectedInLeftMatch | selectedInVMatch | selectedInVDownMatch | selectedInVUpMatch) {
                                swapCells(selectedRows[0], selectedCols[0], selectedRows[1], selectedCols[1]);
                                repaint();
                            }
                            // Shown only once the swap is in grid, as paint writes into grid then.
                            showingMatch = true;
                            addMatchScore();
                            repaint();
                            Thread.sleep(400L);
                            // Makes the next paint draw the board with the matched cells left
                            // empty before dropGems fills them.
                            redrawPending = true;
                            comboFlag = false;
                            greatFlag = false;
                            superFlag = false;
                            Thread.sleep(500L);
                            showingMatch = false;
                            matchExists = false;
                            matchFound = false;
                            selectedInHMatch = false;
                            selectedInRightMatch = false;
                            selectedInLeftMatch = false;
                            selectedInVMatch = false;
                            selectedInVDownMatch = false;
                            selectedInVUpMatch = false;
                            // dropGems fills the holes paint wrote into grid and runs
                            // processMatches again, which may set matchExists for another pass.
                            dropGems();
                        }
                        // Clearing both flags here ends the swap even when the loop stopped
                        // because the timer ran out, so keyPressed accepts input again.
                        matchExists = false;
                        busy = false;
                    }
                    slideLeft = false;
                    slideRight = false;
                    slideUp = false;
                    slideDown = false;
                    break;
                }
                // The high score is updated only in memory; saveAndExit writes it to the store.
                case 80: {
                    gameOver = true;
                    if (score > highScore) {
                        highScore = score;
                    }
                    repaint();
                    Thread.sleep(4000L);
                    gameState = 10;
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Paint mutates game state in state 60. When showing a match it writes 50 into grid for
     * matched cells.
     */
    public void paint(Graphics g) {
        // Draws the screen for the current gameState; states with no branch draw nothing.
        switch (gameState) {
            case 0: {
                clearBackground(g);
                g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            case 10: {
                clearBackground(g);
                g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            }
            // States 20 and 30 draw without clearing, so the ready image is laid over the ground
            // drawn in state 20.
            case 20: {
                g.drawImage(groundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 30: {
                g.drawImage(readyImage, screenWidth / 2, screenHeight / 2 - 25, Graphics.HCENTER | Graphics.TOP);
                break;
            }
            case 40: {
                clearBackground(g);
                drawGround(g);
                break;
            }
            case 50: {
                drawGem(g, rowIndex, colIndex, drawX, drawY);
                break;
            }
            // Normal play draws the ground, top bar, score and every gem, then the time bar,
            // cursor, selection, swap animation and messages on top.
            case 60: {
                drawGround(g);
                drawTopBar(g);
                drawScore(g);
                drawX = 4;
                drawY = 36;
                rowIndex = 0;
                while (rowIndex < gridRows) {
                    for (colIndex = 0; colIndex < gridCols; colIndex++) {
                        // Cells set to 50 by the match display are left empty until dropGems
                        // refills them.
                        if (grid[rowIndex][colIndex] != 50) {
                            g.drawImage(gemImages[grid[rowIndex][colIndex]], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        }
                        drawX += 21;
                    }
                    drawX = 4;
                    drawY += 21;
                    rowIndex++;
                }
                g.setColor(0, 0, 0);
                // Black covers x from timeBarX to 92 at y 9 to 29. At the start of a round the
                // width is 0, so nothing is drawn.
                g.fillRect(timeBarX, 9, timeBarWidth, 20);
                g.setColor(255, 255, 255);
                g.drawRect(cursorX, cursorY, 19, 19);
                if (hasSelection) {
                    // Uses the same formula as the cursor, so the selected cell keeps its frame
                    // while the cursor moves.
                    g.drawRect(selectedCols[0] * 21 + 5, selectedRows[0] * 21 + 37, 19, 19);
                }
                // The swap animation first repaints the two cells' background and then draws both
                // gems from grid, which still holds the pre-swap layout. Each gem is shifted by
                // slideOffset toward the other cell.
                if (busy) {
                    if (slideLeft) {
                        // The clip covers the two cells side by side, starting one cell left of
                        // the first pick.
                        g.setClip(firstCol * 21 - 21 + 4, firstRow * 21 + 36, 44, 23);
                        // Column parity chooses which of the two greens each cell gets, so
                        // horizontally adjacent cells always get different shades.
                        if (firstCol % 2 != 0) {
                            g.setColor(0, 77, 8);
                            g.fillRect(firstCol * 21 + 4, firstRow * 21 + 36, 21, 21);
                            g.setColor(0, 103, 22);
                            g.fillRect(firstCol * 21 - 21 + 4, firstRow * 21 + 36, 21, 21);
                        } else {
                            g.setColor(0, 103, 22);
                            g.fillRect(firstCol * 21 + 4, firstRow * 21 + 36, 21, 21);
                            g.setColor(0, 77, 8);
                            g.fillRect(firstCol * 21 - 21 + 4, firstRow * 21 + 36, 21, 21);
                        }
                        g.drawImage(gemImages[grid[firstRow][firstCol]], firstCol * 21 - slideOffset + 4, firstRow * 21 + 36, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(gemImages[grid[secondRow][secondCol]], secondCol * 21 + slideOffset + 4, secondRow * 21 + 36, Graphics.TOP | Graphics.LEFT);
                    } else if (slideRight) {
                        g.setClip(firstCol * 21 + 4, firstRow * 21 + 36, 44, 23);
                        if (firstCol % 2 != 0) {
                            g.setColor(0, 77, 8);
                            g.fillRect(firstCol * 21 + 4, firstRow * 21 + 36, 21, 21);
                            g.setColor(0, 103, 22);
                            g.fillRect(firstCol * 21 + 21 + 4, firstRow * 21 + 36, 21, 21);
                        } else {
                            g.setColor(0, 103, 22);
                            g.fillRect(firstCol * 21 + 4, firstRow * 21 + 36, 21, 21);
                            g.setColor(0, 77, 8);
                            g.fillRect(firstCol * 21 + 21 + 4, firstRow * 21 + 36, 21, 21);
                        }
                        g.drawImage(gemImages[grid[firstRow][firstCol]], firstCol * 21 + slideOffset + 4, firstRow * 21 + 36, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(gemImages[grid[secondRow][secondCol]], secondCol * 21 - slideOffset + 4, secondRow * 21 + 36, Graphics.TOP | Graphics.LEFT);
                    } else if (slideUp) {
                        // For vertical swaps both cells share a column, so a single 21x42 fill in
                        // one green covers them; the clip starts one row above the first pick for
                        // slideUp.
                        g.setClip(firstCol * 21 + 4, firstRow * 21 + 36 - 21, 23, 44);
                        if (firstCol % 2 != 0) {
                            g.setColor(0, 77, 8);
                            g.fillRect(firstCol * 21 + 4, firstRow * 21 + 36 - 21, 21, 42);
                        } else {
                            g.setColor(0, 103, 22);
                            g.fillRect(firstCol * 21 + 4, firstRow * 21 + 36 - 21, 21, 42);
                        }
                        g.drawImage(gemImages[grid[firstRow][firstCol]], firstCol * 21 + 4, firstRow * 21 + 36 - slideOffset, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(gemImages[grid[secondRow][secondCol]], secondCol * 21 + 4, secondRow * 21 + 36 + slideOffset, Graphics.TOP | Graphics.LEFT);
                    } else if (slideDown) {
                        g.setClip(firstCol * 21 + 4, firstRow * 21 + 36, 23, 44);
                        if (firstCol % 2 != 0) {
                            g.setColor(0, 77, 8);
                            g.fillRect(firstCol * 21 + 4, firstRow * 21 + 36, 21, 42);
                        } else {
                            g.setColor(0, 103, 22);
                            g.fillRect(firstCol * 21 + 4, firstRow * 21 + 36, 21, 42);
                        }
                        g.drawImage(gemImages[grid[firstRow][firstCol]], firstCol * 21 + 4, firstRow * 21 + 36 + slideOffset, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(gemImages[grid[secondRow][secondCol]], secondCol * 21 + 4, secondRow * 21 + 36 - slideOffset, Graphics.TOP | Graphics.LEFT);
                    }
                }
                if (noMatch) {
                    drawNoMatch(g);
                }
                if (invalidSwap) {
                    drawInvalid(g);
                }
                // Resets the clip so the full board is redrawn. Gems come from pendingGrid, so the
                // board shows the swapped layout even on cascade passes where grid already matches
                // it.
                if (showingMatch && matchFound) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    drawGround(g);
                    drawTopBar(g);
                    drawScore(g);
                    g.setColor(0, 0, 0);
                    g.fillRect(timeBarX, 9, timeBarWidth, 20);
                    drawX = 4;
                    drawY = 36;
                    rowIndex = 0;
                    while (rowIndex < gridRows) {
                        for (colIndex = 0; colIndex < gridCols; colIndex++) {
                            // Matched cells are drawn with water over the gem.
                            if (matchMask[rowIndex][colIndex] == 50) {
                                g.drawImage(gemImages[pendingGrid[rowIndex][colIndex]], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                                drawWater(g, colIndex * 21 + 4, rowIndex * 21 + 36);
                                grid[rowIndex][colIndex] = 50;
                            } else {
                                g.drawImage(gemImages[pendingGrid[rowIndex][colIndex]], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                            }
                            drawX += 21;
                        }
                        drawX = 4;
                        drawY += 21;
                        rowIndex++;
                    }
                    // Each label is drawn in black and then in white two pixels to the left to
                    // give a shadow. Only the first set flag, in the order combo, great, super, is
                    // shown.
                    if (comboFlag) {
                        g.setColor(0, 0, 0);
                        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                        g.drawString("Combo!", 40, 120, Graphics.TOP | Graphics.LEFT);
                        g.setColor(255, 255, 255);
                        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                        g.drawString("Combo!", 38, 120, Graphics.TOP | Graphics.LEFT);
                    } else if (greatFlag) {
                        g.setColor(0, 0, 0);
                        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                        g.drawString("Great!", 60, 130, Graphics.TOP | Graphics.LEFT);
                        g.setColor(255, 255, 255);
                        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                        g.drawString("Great!", 58, 130, Graphics.TOP | Graphics.LEFT);
                    } else if (superFlag) {
                        g.setColor(0, 0, 0);
                        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                        g.drawString("Super!", 40, 140, Graphics.TOP | Graphics.LEFT);
                        g.setColor(255, 255, 255);
                        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                        g.drawString("Super!", 38, 140, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // Draws the board from pendingGrid without the matched cells, then clears the
                // request so it is drawn only once.
                if (redrawPending) {
                    drawGround(g);
                    drawTopBar(g);
                    drawScore(g);
                    g.setColor(0, 0, 0);
                    g.fillRect(timeBarX, 9, timeBarWidth, 20);
                    drawX = 4;
                    drawY = 36;
                    rowIndex = 0;
                    while (rowIndex < gridRows) {
                        for (colIndex = 0; colIndex < gridCols; colIndex++) {
                            if (matchMask[rowIndex][colIndex] != 50) {
                                g.drawImage(gemImages[pendingGrid[rowIndex][colIndex]], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                            }
                            drawX += 21;
                        }
                        drawX = 4;
                        drawY += 21;
                        rowIndex++;
                    }
                    redrawPending = false;
                }
                break;
            }
            case 80: {
                // Drawn over whatever is already on screen, centred horizontally and 25 pixels
                // above the vertical middle.
                g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2 - 25, Graphics.HCENTER | Graphics.TOP);
                break;
            }
        }
    }
}
