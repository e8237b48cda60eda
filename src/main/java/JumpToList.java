/*
 * Lets the player start directly on one of the first half of the levels. Row 0 is an explanatory
 * header, so each later row index equals its 1-based level number. Back returns to the menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class JumpToList extends List implements CommandListener {
    
    private ScrambleMIDlet midlet;
    private Command backCommand;
    
    JumpToList(final ScrambleMIDlet midlet) {
        super("Jump to level", List.IMPLICIT);
        this.midlet = midlet;
        // Integer division rounds down: 7 levels give 3 choices, and a single level gives 0,
        // leaving only the header row.
        final int numAvailableLevels = LevelList.levels.length / 2;
        append("You can jump to any of the first " + numAvailableLevels + " out of " + LevelList.levels.length + " levels", null);
        for (int i = 0; i < numAvailableLevels; i++) {
            append("Level " + (i + 1), null);
        }
        
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == List.SELECT_COMMAND) {
            // Item 0 does nothing.
            final int index = getSelectedIndex();
            // Row 0 is the header, so selecting it does nothing.
            if (index != 0) {
                // Row 1 starts level 1, matching startLevel's 1-based numbering used by
                // startNewGame.
                midlet.startLevel(index);
            }
        } else if (command == backCommand) {
            midlet.showMenuAgain();
        }
    }
    
}
