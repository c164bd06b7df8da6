import java.util.TimerTask;

class UpdateTask extends TimerTask {
    private GameCanvas gameCanvas;
    /**
     * Constructor of UpdateTask
     *
     * @param canvas The GameCanvas of DiamondMIDlet
     */
    UpdateTask(GameCanvas canvas) {
        super();
        this.gameCanvas = canvas;
    }
    
    /** Does the specific workload of the timer task */
    public void run() {
        // Calls the update method of GameCanvas if should update the game
        // state

        if (!gameCanvas.inMenu) {
            gameCanvas.advanceTimeBar();
        }
    }
}
