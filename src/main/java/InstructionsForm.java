/*
 * Shows the game's rules and key controls as one fixed block of text, with a Back command that
 * returns to the main menu. Nothing on the form changes after construction, so the MIDlet keeps a
 * single instance and reuses it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InstructionsForm extends Form implements CommandListener {
    
    private final DiamondMIDlet midlet;
    private final Command backCommand;
    
    InstructionsForm(DiamondMIDlet midlet) {
        super("Instructions");
        this.midlet = midlet;
       
        // The whole text is appended as one string item. The \n characters give the line breaks,
        // and a blank line separates the control keys from the swap rules.
        append("The objective of the game is to match same kind of fruits" +
                " together in three or more consecutive units by swapping the" +
                " fruits allowed (see below) as much as possible within time interval." +
                " You can earn 10 points for each correct fruit match." + "\n"
                + "Take care of the time. The time will be used up faster as you" +
                " gain more points." + "\n"
                + "Keypad control: " + "\n"
                + "Keypad 2 or up key- pointer move up." + "\n"
                + "Keypad 8 or down key- pointer move down." + "\n"
                + "Keypad 4 or left key- pointer move left." + "\n"
                + "Keypad 6 or right key - pointer move right." + "\n"
                + "Keypad 5 - drag or swap the fruit. Press 5 to drag the fruit object." +
                " Press 5 again to interchange the position of the previous" +
                " fruit you dragged if it is allowed." + "\n" + "\n"
                + "Swapping is not allowed for the following situation :" +
                " 1.  2 fruits you dragged is not in consecutive units." +
                " 2.  The swap could not create 3 or more identical matches."
                );
       backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
        
    }
    
    /**
     * Back is the only command, so every command returns to the menu; the form keeps no state that
     * would need resetting.
     */
    public void commandAction(Command command, Displayable displayable) {
        midlet.showMenu();
    }
    
}
