/*
 * A Sprite with a hit counter and two stored flags: tick() lowers the counter and reports when it
 * reaches zero or below. The loop and active flags only record what callers set, for them to read
 * back.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TimedSprite extends Sprite {

	private int timer = 0;
	private boolean loop = false;
	private boolean active = true;
	
	public TimedSprite(Image image, int tileWidth, int tileHeight) {
		super(image, tileWidth, tileHeight); 
	}

	public final void setTimer(int hits) {
		timer = hits;
	}
	
	public final void setLoop(boolean loop) {
		this.loop = loop;
	}
	
	/**
	 * A timer of 1 returns true on the first call.
	 */
	public final boolean tick() {
		timer -= 1;
		return timer <= 0;
	}
	
	public final void setActive(boolean active) {
		this.active = active;
	}
	
	public final boolean isInactive() {
		return !active;
	}
	
	public final boolean isOneShot() {
		return !loop;
	}

	
}
