/*
 * Lets the player switch sound on or off, then returns to wherever the settings were opened from.
 * The check box starts from the canvas's soundOn flag at construction, and the flag is written
 * back only when OK is pressed. When the canvas's gameState is 60, the game is resumed and shown;
 * otherwise the main menu is shown.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class SettingsForm extends Form implements CommandListener {
    
    private final DiamondMIDlet midlet;
    private final GameCanvas gameCanvas;
    private ChoiceGroup soundChoice;
    
    public SettingsForm (DiamondMIDlet midlet, GameCanvas canvas) {
        // The constructor of the super class
        super("Settings");
        gameCanvas = canvas;
        // The parent midlet
        this.midlet = midlet;
        
        // A MULTIPLE choice group with one entry acts as a single check box, and index 0 is the
        // Sound entry.
        soundChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        
        soundChoice.append("Sound", null);
        soundChoice.setSelectedIndex(0, gameCanvas.soundOn);
        append(soundChoice);
        
        // Commands
        this.addCommand(new Command("OK", Command.CANCEL, 1));
        
        // The command listener
        this.setCommandListener(this);
    }
    
    public void commandAction(Command command, Displayable displayable) {
        // Commands are told apart by label, so OK is recognised here even though its type is
        // CANCEL.
        if (command.getLabel().equals("OK")) {
            // The flag is written only on OK.
            gameCanvas.soundOn = soundChoice.isSelected(0);
            // In game
            if (gameCanvas.gameState == 60) {
                System.out.println("1");
                gameCanvas.resumeGame();
                this.midlet.showGame();
                // In main menu
            }else{
                System.out.println("2");
                midlet.showMenu();
            }
        }
        if (command.getLabel().equals("Back")) {
            // In game
            if (gameCanvas.gameState == 60) {
                System.out.println("1");
                gameCanvas.resumeGame();
                this.midlet.showGame();
                // In main menu
            }else{
                System.out.println("2");
                midlet.showMenu();
            }
        }
    }
    
}
