/*
 * Shows a fixed About screen: the constructor adds the title, version and credit lines as text
 * items and one Back command, and any command sent to the form returns to the main menu through
 * the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class AboutForm extends Form implements CommandListener {
    
    private final DiamondMIDlet midlet;
    private final Command backCommand;
    
    AboutForm(DiamondMIDlet midlet) {
        super("About");
        this.midlet = midlet;
        
        append("Orchard Games\n");
        append("Fruit Punch\n");
        append("v. 1.00\n\n");
        
        append("Program by Orchard Games\n");
        append("(c) Orchard Games 2003.\n");
        append("All rights reserved.");
        
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
        
    }
    
    /**
     * Back is the only command added, so the handler does not check which command fired.
     */
    public void commandAction(Command command, Displayable displayable) {
        midlet.showMenu();
    }
    
}
