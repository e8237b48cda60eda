import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends Canvas implements Runnable {
    
    private final ScrambleMIDlet midlet;
    private Image splashImage;
    /**
     * finish() can be reached from both the timer thread and a key press. The flag, read under the
     * lock, lets only the first call show the menu.
     */
    private volatile boolean finished = false;
    
    SplashCanvas(final ScrambleMIDlet midlet) {
        this.midlet = midlet;     
        setFullScreenMode(true);
        splashImage = ScrambleMIDlet.loadImage("/splash.png");
        
        // If the user doesn't press a key, go away automatically after a
        // couple of seconds.
        new Thread(this).start();
    }
    
    public final void run() {
        synchronized (this) {
            try {
                // Nothing in this class calls notify(), so this always waits the full 3000 ms
                // unless interrupted.
                wait(3000);
            } catch (final InterruptedException e) {
            }
        }
        finish();
    }
    
    public final void paint(final Graphics graphics) {
        final int width = getWidth();
        final int height = getHeight();
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, width, height);
        
        graphics.setColor(0);
        graphics.drawRect(1, 1, width - 2, height - 2);
        
        // paint() can run many times. Clearing the image makes startLoading() run only on the
        // first paint that draws it.
        if (splashImage != null) {
            // Draw once and release the image.
            graphics.drawImage(splashImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            splashImage = null;
            
            // Now that the splash screen is displayed, we can continue doing the rest of the loading.
            midlet.startLoading();
        }
    }
    
    public final void keyPressed(final int key) {
        finish();
    }
    
    private synchronized void finish() {
        if (!finished) {
            finished = true;
            // showMenu() waits until loading finishes, so this call can block.
            midlet.showMenu();
        }
    }
    
}
