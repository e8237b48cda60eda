/*
 * Shows the best score in one labelled item, read only when the form is built. The MIDlet creates
 * a fresh form each time the screen is opened, so the value stays current. Back returns through
 * returnToMenu().
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

final class HighScoreForm extends Form implements CommandListener {
    
    private final ScrambleMIDlet midlet;
    
    private final Command backCommand;
    
    HighScoreForm(final ScrambleMIDlet midlet) {
        super("High score");
        this.midlet = midlet;
        
        final long score = midlet.getBestScore();
        // -1 is getBestScore's marker for no stored score.
        final String scoreString = score == -1 ? "none yet" : Long.toString(score);
        append(new StringItem("Best score", scoreString));
        
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        midlet.returnToMenu();
    }
    
}
