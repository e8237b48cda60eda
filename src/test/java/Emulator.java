import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet on MicroEmulator's headless device, as the README's headless start
 * does (RMS in memory), and acts for the player through the emulator's display.
 */
final class Emulator {

    static ScrambleMIDlet start() {
        Headless.main(new String[] {"--appclassloader", "system", "ScrambleMIDlet", "--propertiesjad", "Scramble.jad"});
        return (ScrambleMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    // Starts the MIDlet and skips the splash screen with a key, as a player may.
    static ScrambleMIDlet startToMenu() throws Exception {
        final ScrambleMIDlet midlet = start();
        display(midlet).keyPressed(Canvas.KEY_NUM5);
        await(midlet, MainMenuList.class);
        return midlet;
    }

    static DisplayAccess display(final MIDlet midlet) {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current(final MIDlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    // Waits up to 10 s for a screen of the given type and returns what is shown then.
    static Displayable await(final MIDlet midlet, final Class type) throws InterruptedException {
        for (int i = 0; i < 200 && !type.isInstance(current(midlet)); i++) {
            Thread.sleep(50);
        }
        return current(midlet);
    }

    // Waits up to 10 s for a whole-number field to reach the value and returns its last value.
    static int await(final Object object, final String name, final int value) throws Exception {
        for (int i = 0; i < 200 && number(object, name) != value; i++) {
            Thread.sleep(50);
        }
        return number(object, name);
    }

    // Picks an item of the list on screen, once one is.
    static void choose(final MIDlet midlet, final int index) throws InterruptedException {
        final List list = (List) await(midlet, List.class);
        list.setSelectedIndex(index, true);
        display(midlet).commandAction(List.SELECT_COMMAND, list);
    }

    // Gives the screen on show the command that it holds in the named field.
    static void command(final MIDlet midlet, final String name) throws Exception {
        final Displayable screen = current(midlet);
        display(midlet).commandAction((Command) get(screen, name), screen);
    }

    static Object get(final Object object, final String name) throws Exception {
        return field(object, name).get(object);
    }

    static int number(final Object object, final String name) throws Exception {
        return ((Number) get(object, name)).intValue();
    }

    static void set(final Object object, final String name, final Object value) throws Exception {
        field(object, name).set(object, value);
    }

    private static Field field(final Object object, final String name) throws NoSuchFieldException {
        for (Class type = object.getClass();; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (final NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
