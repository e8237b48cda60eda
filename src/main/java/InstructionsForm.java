/*
 * Shows fixed play instructions as one unlabelled text item with a Back command. The MIDlet builds
 * this form once on first request and reuses it afterwards. Any command returns to the main menu
 * through showMenuAgain().
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

final class InstructionsForm extends Form implements CommandListener {
    
    private final ScrambleMIDlet midlet;
    
    private final Command backCommand;
    
    InstructionsForm(final ScrambleMIDlet midlet) {
        super("Instructions");
        this.midlet = midlet;
        
        append(new StringItem(null, "Pick up all the men.\n\n"
                + "Land the plane.\n\n"
                + "Avoid the ground and trees these cannot be destroyed.\n\n"
                + "Balloons give fuel and score.\n\n"
                + "Blow up the castles (but they require a lot of shooting).\n\n"
                + "Watch out for the sky mines - they are weak so can be shot easily."));
        
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }
    
    /**
     * Back is the only command added, so the command is not checked.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        midlet.showMenuAgain();
    }
    
}
