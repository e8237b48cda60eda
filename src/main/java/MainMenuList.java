/*
 * Main menu with five fixed entries. A "Continue" entry is inserted at the top while a game is
 * paused. The MIDlet calls setContinueVisible(true) when pausing into the menu and false when the
 * game ends. commandAction maps the selected row to a fixed action number 0 to 5, so the same
 * switch works whether Continue is present or not.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class MainMenuList extends List implements CommandListener {
    
    private ScrambleMIDlet midlet;
    private Command exitCommand;
    /**
     * True exactly when the list holds six rows and row 0 is Continue. Every insert and delete of
     * row 0 goes through setContinueVisible to keep this in step.
     */
    private boolean continueShown = false;
    
    MainMenuList(final ScrambleMIDlet midlet) {
        super("Scramble", List.IMPLICIT);
        this.midlet = midlet;
        
        append("New game", null);
        append("Jump to..", null);
        append("High score", null);
        append("Instructions", null);
        append("About", null);
        
        exitCommand = new Command("Exit", Command.EXIT, 1);        
        addCommand(exitCommand);
        setCommandListener(this);
    }
    
    /**
     * Repeating the current state does nothing. This prevents a duplicate Continue row, or
     * deleting "New game" when no Continue row is present.
     */
    final void setContinueVisible(final boolean visible) {
        if (visible && !continueShown) {
            continueShown = true;
            insert(0, "Continue", null);
        } else if (!visible && continueShown) {
            continueShown = false;
            delete(0);
        }
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == List.SELECT_COMMAND) {
            // A command may come even if no item is selected (!), so don't run anything in that case.
            final int choice = getSelectedIndex();
            if (choice != -1) {
                // If continue is not shown, shift all menu handling by one.
                final int index = continueShown ? choice : choice + 1;
                switch (index) {
                    case 0:
                        midlet.resumeGame();
                        break;
                    case 1:
                        midlet.startNewGame();
                        break;
                    case 2:
                        midlet.showJumpList();
                        break;
                    case 3:
                        midlet.showHighScore();
                        break;
                    case 4:
                        midlet.showInstructions();
                        break;
                    case 5:
                        midlet.showAbout();
                        break;
                }
                return;
            }
        } else if (command == exitCommand) {
            // exitGame stops the game loop and notifies the platform that the MIDlet is destroyed.
            midlet.exitGame();
        }
    }
    
}
