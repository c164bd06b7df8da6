/*
 * Shows the canvas's high score as one text line, with a Back command that returns to the main
 * menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HighScoresForm extends Form implements CommandListener {
    
    private final DiamondMIDlet midlet;
    private final GameCanvas gameCanvas;
    private final Command backCommand;
    
    HighScoresForm(DiamondMIDlet midlet, GameCanvas canvas) {
        // The super class's constructor is called
        super("High scores");
        this.midlet = midlet;
     this.gameCanvas = canvas;
        // The score is read only once, here, so the form shows the value as of construction.
        // gameCanvas must be assigned on the line above before this read.
        append("Top score: " + gameCanvas.highScore);
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
        
    }
    
    public void commandAction(Command command, Displayable displayable) {
        midlet.showMenu();
    }
    
}
