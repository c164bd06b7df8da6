import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class PauseMenu extends List implements CommandListener{    
    
    private final DiamondMIDlet midlet;
    private final GameCanvas gameCanvas;
    private final Command selectCommand;
    
    /**
     * Labels are matched by text in commandAction, so changing one here changes both the display
     * and the dispatch.
     */
    private static final String[] items = {
        "Resume game", "Settings", "Back to title"
    };
    
    PauseMenu(DiamondMIDlet midlet, GameCanvas canvas) {
        super("Paused", List.IMPLICIT);
        
        this.midlet = midlet;
        this.gameCanvas = canvas;
        
        // The array is filled to the menu list
        for (int i = 0; i < items.length; i++) {
            append(items[i], null);
        }
        // A select command is added
        selectCommand = new Command("Select", Command.OK, 1);
        addCommand(selectCommand);
        // The centre key on an entry sends the list's select command; this makes it selectCommand.
        setSelectCommand(selectCommand);
        
        setCommandListener(this);
    }
    
    public void commandAction(Command command, Displayable displayable) {
        
        // The name of the selected item
        String selectedItem = getString(getSelectedIndex());
        
        // The item was selected
        if (command == selectCommand) {
            // Resuming is done on the canvas before it is shown, so the timer state is correct
            // when it appears.
            if (selectedItem.equals(items[0])) {
                // The game is continued
                gameCanvas.resumeGame();
                this.midlet.showGame();
            } else if (selectedItem.equals(items[1])) {
                // The settings are opened
                midlet.showSettings();
            } else if (selectedItem.equals(items[2])) {
                // Back to the title
                gameCanvas.backToTitle();
                this.midlet.showGame();
            }
        }
    }
    
    
}
