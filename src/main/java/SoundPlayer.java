import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final class SoundPlayer implements PlayerListener {
    
    // The singleton instance is used from ScrambleMIDlet and GameOverCanvas.
    private static SoundPlayer instance;
    
    // Loads the shot sound when the instance is created.
    private SoundPlayer() {
        createPlayer("/shot.wav", "audio/x-wav");
    }
    
    /**
     * Created lazily; the first call comes from ScrambleMIDlet.initialize() during loading, so the
     * later sound calls do not pay this cost.
     */
    static final SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        
        return instance;
    }
    
    final void playGameOver() {
        // Each call creates and prefetches a new player, closed when it ends. If the resource or
        // format cannot be loaded, createPlayer() returns null and nothing plays.
        playInBackground(createPlayer("/gameover.mid", "audio/midi"));
    }
    
    final void playHighScore() {
        playInBackground(createPlayer("/highscore.mid", "audio/midi"));
    }
    
    // Runs Player.start() in a thread spawned for that specific purpose, so the call
    // does not block the user interface.
    private void playInBackground(final Player player) {
        if (player != null) {
            player.addPlayerListener(this);
            new Thread(new Runnable() {
                public final void run() {
                    try {
                        // Stop and rewind so the sound always plays from the beginning.
                        player.stop();
                        
                        player.setMediaTime(0);
                        player.start();
                    } catch (final MediaException e) {
                        // It is possible for the player to be in wrong state anyway, so
                        // we have to hope for the best.
                    }
                }
                
            }).start();
        }
    }    
    
    // Releases a finished sound's player, since each one is played only once.
    public final void playerUpdate(final Player player, final String event, final Object data) {
        if (PlayerListener.END_OF_MEDIA.equals(event)) {
            player.close();
        }
    }
    
    private Player createPlayer(final String name, final String contentType) {
        Player player = null;
        try {
            // getResourceAsStream() returns null for a missing resource.
            final InputStream input = getClass().getResourceAsStream(name);
            player = Manager.createPlayer(input, contentType);
            player.prefetch();
        } catch (final IOException e) {
        } catch (final MediaException e) {
        } catch (final IllegalArgumentException e) {
            // Thrown for a missing resource (a null stream), and by the emulator when no audio line
            // plays the format.
        }
        return player;
    }
    
}
