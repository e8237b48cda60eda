import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// The main class.
public class ScrambleMIDlet extends MIDlet implements Runnable {
    
    // Screens.
    private MainMenuList menuScreen;
    private InstructionsForm instructionsScreen;
    private JumpToList jumpScreen;
    private AboutForm aboutScreen;
    private ScrambleCanvas gameScreen;
    
    // Set once the deferred part of the initialization has run.
    private boolean initialized = false;
    
    // The high score.
    private boolean hasBestScore = false;
    private long bestScore;
    
    // Called when the MIDlet starts.
    public final void startApp() {
        // getCurrent() is null only before anything has been shown; after a pause the platform
        // keeps the last screen, so a non-null value means resuming.
        final Displayable current = Display.getDisplay(this).getCurrent();
        if (current == null) {
            // The MIDlet is starting for the first time, so show the splash screen.
            Display.getDisplay(this).setCurrent(new SplashCanvas(this));
        } else {
            // gameScreen stays null until initialize() has run, so a pause during loading never
            // matches here.
            if (current == gameScreen) {
                // Resume the game loop.
                gameScreen.start();
            }

            // The game is continuing after a pause, so show the same screen as before pausing.
            Display.getDisplay(this).setCurrent(current);
        }
    }
    
    // Called when the MIDlet is paused.
    public final void pauseApp() {
        final Displayable current = Display.getDisplay(this).getCurrent();
        if (current == gameScreen) {
            // Stop the game loop while paused.
            gameScreen.stop();
        }
    }
    
    // Called to close the MIDlet.
    public final void destroyApp(final boolean unconditional) {
        if (gameScreen != null) {
            // Same as in pauseApp().
            gameScreen.stop();
        }
    }
    
    // Called to kill the MIDlet.
    private void exitApp() {
        destroyApp(false);
        notifyDestroyed();
    }
    
    // Called to finish initializing the application.
    public final void run() {
        initialize();
    }
    
    /**
     * Both the loader thread (run) and the splash screen (showMenu) call this. Being synchronized
     * makes showMenu wait for a loading already under way, and the flag makes the work happen
     * once.
     */
    private synchronized void initialize() {
        if (!initialized) {
            // Load the stored best score.
            loadBestScore();

            // Create the sound player early so the sounds are loaded.
            SoundPlayer.getInstance();
            
            menuScreen = new MainMenuList(this);
            
            gameScreen = new ScrambleCanvas(this);
            
            // Set last and under the lock, so any caller that sees it true also sees the menu and
            // game screens created.
            initialized = true;
        }
    }
    
    // Called by the splash screen once it is displayed, to continue loading in a separate thread.
    final void startLoading() {
        // Indirectly calls back with run().
        new Thread(this).start();
    }
    
    // Called by the splash screen.
    final void showMenu() {
        // Make sure the initialization is complete before showing the menu.
        initialize();
        Display.getDisplay(this).setCurrent(menuScreen);
    }
    
    // Callback from the user interface.
    final void resumeGame() {
        Display.getDisplay(this).setCurrent(gameScreen);
        gameScreen.start();
    }
    
    // Callback from the user interface.
    final void startNewGame() {
        gameScreen.startLevel(1);
        Display.getDisplay(this).setCurrent(gameScreen);
        gameScreen.start();
    }
    
    // Starts the given level.
    final void startLevel(final int level) {
        gameScreen.startLevel(level);
        Display.getDisplay(this).setCurrent(gameScreen);
        gameScreen.start();
    }
    
    // Callback from the main menu.
    final void showJumpList() {
        if (jumpScreen == null) {
            jumpScreen = new JumpToList(this);
        }
        Display.getDisplay(this).setCurrent(jumpScreen);
    }
    
    // Callback from the high score screen.
    final void returnToMenu() {
        Display.getDisplay(this).setCurrent(menuScreen);
    }
    
    // Called by the game over screen.
    final void restoreMenu() {
        Display.getDisplay(this).setCurrent(menuScreen);
    }
    
    // Callback from the user interface.
    final void pauseToMenu () {
        // This will stop the game loop.
        gameScreen.stop();
        
        // Needs to display "continue", because the game is still running.
        menuScreen.setContinueVisible(true);
        Display.getDisplay(this).setCurrent(menuScreen);
    }
    
    // Called when the game is over.
    final void showGameOver(final long score) {
        gameScreen.stop();
        
        // The game is over, so there is nothing to continue.
        menuScreen.setContinueVisible(false);
        
        // Built anew for each game over; its constructor submits the score and plays the matching
        // sound, so it must be created once per finished game.
        Display.getDisplay(this).setCurrent(new GameOverCanvas(this, score));
    }
    
    // Callback from the user interface.
    final void showHighScore() {
        // Built anew each time so it shows the current best score. The instructions and about
        // screens never change, so they are created once and cached.
        Display.getDisplay(this).setCurrent(new HighScoreForm(this));
    }
    
    // Callback from the user interface.
    final void showInstructions() {
        if (instructionsScreen == null) {
            instructionsScreen = new InstructionsForm(this);
        }        
        Display.getDisplay(this).setCurrent(instructionsScreen);
    }
    
    // Callback from the user interface.
    final void showAbout() {
        if (aboutScreen == null) {
            aboutScreen = new AboutForm(this);
        }
        Display.getDisplay(this).setCurrent(aboutScreen);
    }
    
    // Callback from the user interface.
    final void exitGame() {
        exitApp();
    }
    
    final void showMenuAgain() {
        Display.getDisplay(this).setCurrent(menuScreen);
    }
    
    /**
     * Returns null when the resource cannot be read; callers must check for that.
     */
    static final Image loadImage(final String name) {
        Image image = null;
        try {
            image = Image.createImage(name);
        } catch (IOException e) {
        }
        return image;
    }
    
    // Returns the best high score or -1 if no high score is set.
    final long getBestScore() {
        // -1 marks "no score yet"; HighScoreForm relies on this value.
        if (hasBestScore) {
            return bestScore;
        }
        return -1;
    }
    
    // Called when a new score has been set. If it's higher than the previous high score, save it.
    final boolean submitScore(final long score) {
        // The previous high score needs to be smaller to qualify as a new high score.
        if (hasBestScore && score <= bestScore) {
            return false;
        }
        
        // The in-memory best changes even if saving fails, because saveBestScore() ignores its
        // errors.
        hasBestScore = true;
        bestScore = score;
        saveBestScore();
        return true;
    }
    
    /**
     * The store "BESTSCORE" holds a single record, id 1, with the 8-byte value written by
     * writeLong(). A missing store on first run, or a short record, ends in a caught exception and
     * leaves no best score.
     */
    private void loadBestScore() {
        // Cleared first so that any failure below leaves the flag false.
        hasBestScore = false;
        final String STORENAME = "BESTSCORE";
        RecordStore record = null;
        ByteArrayInputStream bInput = null;
        DataInputStream dInput = null;
        try {
            record = RecordStore.openRecordStore(STORENAME, false);
            final byte[] b = record.getRecord(1);
            bInput = new ByteArrayInputStream(b);
            dInput = new DataInputStream(bInput);
            bestScore = dInput.readLong();
            // Reached only after readLong() has succeeded.
            hasBestScore = true;
        } catch (final IOException e) {
        } catch (final RecordStoreException e) {
        } finally {
            if (dInput != null) {
                try {
                    dInput.close();
                } catch (final IOException e) {
                }
            }
            if (bInput != null) {
                try {
                    bInput.close();
                } catch (final IOException e) {
                }
            }
            // Each open must be matched by a close, or the store stays open on the device.
            if (record != null) {
                try {
                    record.closeRecordStore();
                } catch (final RecordStoreException e) {
                    
                }
            }
        }
    }
    
    private void saveBestScore() {
        final String STORENAME = "BESTSCORE";
        RecordStore record = null;
        ByteArrayOutputStream bOutput = null;
        DataOutputStream dOutput = null;
        try {
            // true creates the store on the first save.
            record = RecordStore.openRecordStore(STORENAME, true);
            bOutput = new ByteArrayOutputStream();
            dOutput = new DataOutputStream(bOutput);
            dOutput.writeLong(bestScore);
            final byte[] b = bOutput.toByteArray();
            // In a new store the first added record gets id 1, which both setRecord() below and
            // loadBestScore() rely on.
            if (record.getNumRecords() == 0) {
                record.addRecord(b, 0, b.length);
            } else {
                record.setRecord(1, b, 0, b.length);
            }
        } catch (final IOException e) {
        } catch (final RecordStoreException e) {
        } finally {
            if (dOutput != null) {
                try {
                    dOutput.close();
                } catch (final IOException e) {
                }
            }
            if (bOutput != null) {
                try {
                    bOutput.close();
                } catch (final IOException e) {
                }
            }
            if (record != null) {
                try {
                    record.closeRecordStore();
                } catch (final RecordStoreException e) {
                }
            }
        }
    }
}
