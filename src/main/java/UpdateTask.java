import java.util.TimerTask;

class UpdateTask extends TimerTask {
    private GameCanvas gameCanvas;
    /**
     * Constructor of UpdateTask
     *
     * @param gcanvas The GameCanvas of DiamondMIDlet
     */
    UpdateTask(GameCanvas gcanvas) {
        super();
        this.gameCanvas = gcanvas;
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
