/*
 * Shows the final score full screen after a game. The constructor submits the score once, and the
 * MIDlet's answer fixes whether a new best was set, which sound plays and what the third text line
 * says. paint draws the three lines centred, first in white at four one-pixel offsets to form an
 * outline, then in black on top. Any key returns to the menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class GameOverCanvas extends Canvas {
    
    private final ScrambleMIDlet midlet;
    /**
     * These fields are set only in the constructor, so repainting never changes the text.
     */
    private boolean newBest;
    private long score;
    private long bestScore;
    
    GameOverCanvas(final ScrambleMIDlet midlet, final long score) {
        this.midlet = midlet;
        this.score = score;
        setFullScreenMode(true);
        
        // submitScore accepts only when no best exists or the score is strictly higher. For
        // example, with a best of 500, a score of 500 is rejected and "Best score: 500" is shown.
        if (midlet.submitScore(score)) {
            newBest = true;
            bestScore = score;
            SoundPlayer.getInstance().playHighScore();
        } else {
            newBest = false;
            // Reaching here means a best score already exists, so getBestScore() returns it rather
            // than -1.
            bestScore = midlet.getBestScore();
            SoundPlayer.getInstance().playGameOver();
        }
    }

    public final void paint(final Graphics graphics) {
        final int width = getWidth();
        final int height = getHeight();
        graphics.setColor(125, 237, 250);
        graphics.fillRect(0, 0, width, height);
        
        final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        graphics.setFont(font);
        
        final int x = width / 2;
        final int y = height / 2;
        
        // Show white shadow.
        graphics.setColor(0xffffff);
        // Drawing the same text shifted up, down, left and right leaves a white rim around the
        // black text drawn last.
        drawScoreText(graphics, x, y - 1);
        drawScoreText(graphics, x, y + 1);
        drawScoreText(graphics, x - 1, y);
        drawScoreText(graphics, x + 1, y);
        
        graphics.setColor(0);
        drawScoreText(graphics, x, y);
    }
    
    private void drawScoreText(final Graphics graphics, final int x, final int y) {
        final int fontHeight = graphics.getFont().getHeight();
        
        // Start 1.5 lines "up" from the center and draw the text down.
        final int startY = y - 3 * fontHeight / 2;
        // Worked example: fontHeight 20 and y 160 give startY 130, with lines at 130, 150 and 170.
        // The 60-pixel block is then centred on 160. Integer division rounds, so fontHeight 15
        // gives an offset of 22.
        graphics.drawString("GAME OVER", x, startY, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("Score: " + score, x, startY + fontHeight, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(newBest ? "New best score!" : "Best score: " + bestScore, x,
                startY + 2 * fontHeight, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Every key, including game keys, leaves this screen.
     */
    public final void keyPressed(final int key) {
        midlet.restoreMenu();
    }
    
}
