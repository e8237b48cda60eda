/*
 * Builds a static About screen. It shows one text item that joins the app version from the
 * MIDlet's descriptor with several microedition system properties of the device. Its single Back
 * command sends the user to the main menu through showMenuAgain().
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

final class AboutForm extends Form implements CommandListener {
    
    private final ScrambleMIDlet midlet;
    
    private final Command backCommand;
    
    AboutForm(final ScrambleMIDlet midlet) {
        super("About");
        this.midlet = midlet;
        
        // Any of these properties may be undefined on a device; concatenation then prints the word
        // "null" instead of failing.
        final String config = System.getProperty("microedition.configuration");
        final String profile = System.getProperty("microedition.profiles");
        final String platform = System.getProperty("microedition.platform");
        final String encoding = System.getProperty("microedition.encoding");
        final String locale = System.getProperty("microedition.locale");        
        // getAppProperty reads the descriptor attribute, so a missing MIDlet-Version shows as
        // "vnull".
        final String version = midlet.getAppProperty("MIDlet-Version");
        final String info = "Thank you for using Scramble v" + version
                + ", support can be obtained through the website www.support.example.\n\n"
                + "Current stats :"
                + "\n\nConfig : " + config
                + "\nProfile : " + profile
                + "\nPlatform : " + platform
                + "\nEncoding : " + encoding
                + "\nLocale : " + locale;
        
        append(new StringItem(null, info));
        
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }
    
    /**
     * Only Back is added, so the command is not checked and any command returns to the menu.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        midlet.showMenuAgain();
    }
    
}
