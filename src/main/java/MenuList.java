/*
 * Builds the title menu as an implicit list of six entries and routes the chosen entry to the
 * MIDlet or the game canvas. New game prepares play on the canvas before the canvas is shown. The
 * information screens open through the MIDlet's show methods. Both the Exit game entry and the
 * Exit command end through saveAndExit on the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

    public class MenuList extends List implements CommandListener {
    
    private final DiamondMIDlet midlet;
    private final GameCanvas gameCanvas;
    private final Command selectCommand, exitCommand;
    
    private static final String[] items = {
        "New game", "Settings", "High scores", "Instructions", "About", "Exit game"
    };    
    
    MenuList(DiamondMIDlet midlet, GameCanvas canvas) {
        super("Menu", List.IMPLICIT);
        this.midlet = midlet;
        this.gameCanvas = canvas;
        // The array is filled to the menu list
        for (int i=0; i<items.length; i++) {
            append(items[i], null);
        }
        // A select & exit command is added
        selectCommand = new Command("Select", Command.OK, 1);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        addCommand(selectCommand);
        // The centre key on an entry sends the list's select command; this makes it selectCommand.
        setSelectCommand(selectCommand);
        addCommand(exitCommand);
        setCommandListener(this);
        
    }
    
    public void commandAction(Command command, Displayable displayable) {
        // The name of the selected item
        String selectedItem = getString(getSelectedIndex());
        
        // The item was selected
        if (command == selectCommand) {
            // Entries are matched by their text against the same items array that filled the list,
            // so each label stays tied to its branch. For example, index 2 yields "High scores"
            // and opens the high-score form.
            if (selectedItem.equals(items[0])) {
                gameCanvas.startPlay();
                this.midlet.showGame();
            } else if (selectedItem.equals(items[1])) {
                midlet.showSettings();
            } else if (selectedItem.equals(items[2])) {
                midlet.showHighScores();
            } else if (selectedItem.equals(items[3])) {
                midlet.showInstructions();
            } else if (selectedItem.equals(items[4])) {
                midlet.showAbout();
            } else if (selectedItem.equals(items[5])) {
                System.out.println("menu exit game");
                
                gameCanvas.saveAndExit();
            }
            
            // The game was exited
        } else if (command == exitCommand) {
            // The Exit command does the same as the Exit game entry, whichever entry is
            // highlighted.
            System.out.println("Selected R");
            gameCanvas.saveAndExit();
        }
    }
    
}
