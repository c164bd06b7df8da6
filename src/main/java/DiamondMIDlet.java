/*
 * Owns every screen of the game and switches the display between them. The constructor builds the
 * game canvas first, because the menu, settings, high-score and pause screens all take it, and
 * then keeps one instance of each screen. The show methods only call setCurrent on the matching
 * screen. The platform calls startApp, pauseApp and destroyApp, while the screens call the show
 * methods and exitApp from their command handlers.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

//////////////////////////////////////////////////
public class DiamondMIDlet extends MIDlet {
    
  // The j2me device's resources
  private GameCanvas gameCanvas;
  private MenuList menu;
  private SettingsForm settings;
  private HighScoresForm highScores;
  private InstructionsForm instructions;
  private AboutForm about;
  private PauseMenu pause;
  
  public DiamondMIDlet() {
    gameCanvas = new GameCanvas(this);
    menu = new MenuList(this, gameCanvas);
    settings = new SettingsForm(this, gameCanvas);
    highScores = new HighScoresForm(this, gameCanvas);
    instructions = new InstructionsForm(this);
    about = new AboutForm(this);
    pause = new PauseMenu(this, gameCanvas);    
  }
  
  /**
   * startApp runs on first launch and again after every resume from pause, and each time it shows
   * the canvas and starts a new game.
   */
  protected void startApp() throws MIDletStateChangeException {
    if (gameCanvas!=null) {
      Display.getDisplay(this).setCurrent(gameCanvas);
      gameCanvas.startNewGame();
    }
  }
  
  protected void pauseApp() {
    if (gameCanvas!=null) {
      gameCanvas.markIntroDone();
    }
  }

  
  protected void destroyApp(boolean unconditional) {
    if (gameCanvas!=null) {
      gameCanvas.markIntroDone();
    }
  }

  // Exits the game
  void exitApp() {
    // Cleanup runs before notifyDestroyed because the platform does not call destroyApp itself
    // once the MIDlet reports that it is destroyed.
    destroyApp(false);
    notifyDestroyed();
  }
  
    public void showMenu() {
     if (menu != null) {
         Display.getDisplay(this).setCurrent(menu);
     }
  }
    
public void showSettings() {
        if (settings != null) {
            Display.getDisplay(this).setCurrent(settings);
        }
    }    
    
public void showHighScores() {
        // A fresh form is built on each call because HighScoresForm reads the high score only in
        // its constructor, so the instance made at startup would show an outdated value.
        highScores = new HighScoresForm(this, gameCanvas);
        if (highScores != null) {
            Display.getDisplay(this).setCurrent(highScores);
        }
    }    
    
public void showInstructions() {
      if (instructions != null) {
            Display.getDisplay(this).setCurrent(instructions);
        }
    }    
    
public void showAbout() {
      if (about != null) {
            Display.getDisplay(this).setCurrent(about);
        }
    }    
    
public void showPause() {
      if (pause != null) {
            Display.getDisplay(this).setCurrent(pause);
        }
    } 
    
 public void showGame() {
      if (gameCanvas != null) {
          Display.getDisplay(this).setCurrent(gameCanvas);
      }
    }    
    
}
// End of DiamondMIDlet class
///////////////////////////////////////////////////////////
