/*
 * Drives the whole MIDlet as a player would, through list choices, commands and key presses sent
 * to the emulator's display, and checks each screen that appears. Each test starts its own MIDlet,
 * in most tests already at the main menu, and the shared teardown destroys it. The canvases'
 * private fields are read, and in gameOver also written, through Emulator's reflection helpers.
 * The sleeps give the game loop time to move between reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

// One test a job, played as a player plays it: through the menus, the screens and the keys.
public class ScrambleTest {

    /**
     * Set by each test so that stopGame can destroy whichever MIDlet that test started.
     */
    private ScrambleMIDlet midlet;

    @After
    public void stopGame() {
        midlet.destroyApp(true);
    }

    @Test
    public void startShowsSplashThenMenu() throws Exception {
        midlet = Emulator.start();
        // Both waits must succeed in turn: the splash screen shows first, then gives way to the
        // menu without any key being pressed.
        assertTrue(Emulator.await(midlet, SplashCanvas.class) instanceof SplashCanvas);
        assertTrue(Emulator.await(midlet, MainMenuList.class) instanceof MainMenuList);
    }

    @Test
    public void newGameFliesBurnsFuelAndShoots() throws Exception {
        midlet = Emulator.startToMenu();
        Emulator.choose(midlet, 0);
        final Canvas game = (Canvas) Emulator.await(midlet, ScrambleCanvas.class);
        assertEquals(1, Emulator.number(game, "stage"));
        final int fuel = Emulator.number(game, "fuel");

        // Holds RIGHT for half a second; the ship is expected to be past x 16 and to have used
        // fuel.
        Emulator.display(midlet).keyPressed(game.getKeyCode(Canvas.RIGHT));
        Thread.sleep(500);
        Emulator.display(midlet).keyReleased(game.getKeyCode(Canvas.RIGHT));
        assertTrue(Emulator.number(game, "shipX") > 16);
        assertTrue(Emulator.number(game, "fuel") < fuel);

        // A 200 ms press of FIRE should make the first shot sprite visible.
        Emulator.display(midlet).keyPressed(game.getKeyCode(Canvas.FIRE));
        Thread.sleep(200);
        Emulator.display(midlet).keyReleased(game.getKeyCode(Canvas.FIRE));
        assertTrue(((Sprite[]) Emulator.get(game, "shots"))[0].isVisible());
    }

    @Test
    public void softKeyPausesAndContinueResumes() throws Exception {
        midlet = Emulator.startToMenu();
        Emulator.choose(midlet, 0);
        final Canvas game = (Canvas) Emulator.await(midlet, ScrambleCanvas.class);
        // Lets the game run long enough to scroll the map before it is paused.
        Thread.sleep(300);
        Emulator.display(midlet).keyPressed(-6);
        // Pausing shows the main menu with Continue as its first item.
        final List menu = (List) Emulator.await(midlet, MainMenuList.class);
        assertEquals("Continue", menu.getString(0));
        Thread.sleep(200);
        // A negative translateX shows that the map has scrolled; the same value 200 ms later shows
        // that the loop stood still while paused.
        final int paused = Emulator.number(game, "translateX");
        assertTrue(paused < 0);
        Thread.sleep(200);
        assertEquals(paused, Emulator.number(game, "translateX"));

        Emulator.choose(midlet, 0);
        // Continue brings back the same canvas, and the scroll goes on from where it paused.
        assertSame(game, Emulator.await(midlet, ScrambleCanvas.class));
        Thread.sleep(300);
        assertTrue(Emulator.number(game, "translateX") < paused);
    }

    @Test
    public void jumpListStartsTheOfferedLevels() throws Exception {
        midlet = Emulator.startToMenu();
        Emulator.choose(midlet, 1);
        final List jump = (List) Emulator.await(midlet, JumpToList.class);
        // Offers one item more than half the number of levels: with 10 levels the list has 6
        // items.
        assertEquals(1 + LevelList.levels.length / 2, jump.size());
        Emulator.choose(midlet, 0);
        // Item 0 starts no level, so the jump list stays on screen.
        assertSame(jump, Emulator.current(midlet));

        Emulator.choose(midlet, 2);
        final Canvas game = (Canvas) Emulator.await(midlet, ScrambleCanvas.class);
        assertEquals(2, Emulator.number(game, "stage"));

        Emulator.display(midlet).keyPressed(-6);
        Emulator.await(midlet, MainMenuList.class);
        // With Continue now shown, item 2 of the menu opens the jump list, and the same list
        // object is shown again.
        Emulator.choose(midlet, 2);
        assertSame(jump, Emulator.await(midlet, JumpToList.class));
        Emulator.command(midlet, "backCommand");
        assertTrue(Emulator.await(midlet, MainMenuList.class) instanceof MainMenuList);
    }

    @Test
    public void highScoreShowsTheBestScore() throws Exception {
        midlet = Emulator.startToMenu();
        Emulator.choose(midlet, 2);
        // Before any game has ended, the form reads none yet.
        assertEquals("none yet", bestScoreText());
        Emulator.command(midlet, "backCommand");

        gameOver(1234);
        // Key 5 leaves the game over screen for the menu, where item 2 is the high score again, so
        // Continue is not shown there.
        Emulator.display(midlet).keyPressed(Canvas.KEY_NUM5);
        Emulator.await(midlet, MainMenuList.class);
        Emulator.choose(midlet, 2);
        assertEquals("1234", bestScoreText());
    }

    @Test
    public void gameOverStoresOnlyAHigherScore() throws Exception {
        midlet = Emulator.startToMenu();
        final GameOverCanvas first = gameOver(500);
        // 500 is the first stored score, so it counts as a new best.
        assertEquals(true, Emulator.get(first, "newBest"));
        Emulator.display(midlet).keyPressed(Canvas.KEY_NUM5);
        assertTrue(Emulator.await(midlet, MainMenuList.class) instanceof MainMenuList);

        final GameOverCanvas second = gameOver(400);
        // 400 is lower, so the canvas keeps 500 as the best and flags no new best.
        assertEquals(false, Emulator.get(second, "newBest"));
        assertEquals(500L, Emulator.get(second, "bestScore"));

        final RecordStore store = RecordStore.openRecordStore("BESTSCORE", false);
        // The best score is record 1 of the BESTSCORE store, written as an 8-byte long.
        assertEquals(500L, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readLong());
        store.closeRecordStore();
    }

    @Test
    public void instructionsAndAboutReturnToMenu() throws Exception {
        midlet = Emulator.startToMenu();
        Emulator.choose(midlet, 3);
        assertTrue(Emulator.await(midlet, InstructionsForm.class) instanceof InstructionsForm);
        Emulator.command(midlet, "backCommand");
        assertTrue(Emulator.await(midlet, MainMenuList.class) instanceof MainMenuList);

        Emulator.choose(midlet, 4);
        final AboutForm about = (AboutForm) Emulator.await(midlet, AboutForm.class);
        assertTrue(((StringItem) about.get(0)).getText().startsWith("Thank you for using Scramble v1.0.0,"));
        Emulator.command(midlet, "backCommand");
        assertTrue(Emulator.await(midlet, MainMenuList.class) instanceof MainMenuList);
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        midlet = Emulator.startToMenu();
        // Exit leaves the emulator with a current MIDlet other than this one.
        Emulator.command(midlet, "exitCommand");
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    private String bestScoreText() throws Exception {
        final HighScoreForm form = (HighScoreForm) Emulator.await(midlet, HighScoreForm.class);
        return ((StringItem) form.get(0)).getText();
    }

    // Plays a new game to its end: the last life crashes into the ground with the given score.
    private GameOverCanvas gameOver(final int score) throws Exception {
        Emulator.choose(midlet, 0);
        final Canvas game = (Canvas) Emulator.await(midlet, ScrambleCanvas.class);
        // One life left, the score set, and the ship placed 8 pixels above the map's bottom edge,
        // so the crash ends the game with that score.
        Emulator.set(game, "lives", Integer.valueOf(1));
        Emulator.set(game, "score", Integer.valueOf(score));
        Emulator.set(game, "shipY", Integer.valueOf(LevelList.levels[0].rows * ScrambleCanvas.TILE_SIZE - 8));
        return (GameOverCanvas) Emulator.await(midlet, GameOverCanvas.class);
    }
}
