/*
 * Runs a side-scrolling flying game: loadLevel turns a LevelData byte map into three tiled layers
 * (ground, fuel, landing pad) plus pools of enemy, person, shot and explosion sprites, all painted
 * by one LayerManager. A background thread in run() repeats a frame about every 50 ms: read keys
 * and spend fuel, scroll the map, move sprites, resolve collisions, paint, then apply gravity.
 * startLevel (or loadLevel) must run before start(), because run() uses ship, lm and the layers at
 * once. Losing a life or landing calls loadLevel again, which rebuilds every sprite and layer from
 * scratch.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class ScrambleCanvas extends GameCanvas implements Runnable {

	private static final Random rand = new Random();

	/**
	 * Replaced by the level's size in loadLevel; rows * TILE_SIZE is the playfield height in
	 * pixels.
	 */
	private int rows = 4;
	private int cols = 100;
	private ScrambleMIDlet midlet;

	private int shipX;
	private int shipY;

	/**
	 * The layers are placed at this offset; translateX drops by 2 each frame, and translateY stays
	 * near the range reverseBy to 0.
	 */
	private int translateX;
	private int translateY;
	private int bgTranslateX;
	private int bgTranslateY;

	private int maxY;
	private int minY;

	static final int TILE_SIZE = 32; 

	private Image explodeImg = null;
	private Image enemyImg = null;
	private Image shipImg = null;
	private Image tileImg = null;
	private Image shotImg = null;
	private Image goodiesImg = null;

	/**
	 * Fixed pools reused by visibility: a free entry is one that is not visible, and when none is
	 * free the new explosion or shot is dropped.
	 */
	private Sprite[] explodeSprites = new Sprite[40];
	private TimedSprite ship = null;
	private Sprite crashSprite = null;
	private TimedSprite[] shots = new TimedSprite[20];
	/**
	 * Frames of life left for the shot in the same slot of shots.
	 */
	private byte[] shotTimers = new byte[20];
	private TimedSprite[] enemies = new TimedSprite[40];
	/**
	 * Parallel to enemies; true once an enemy is destroyed or has left the screen, so it is never
	 * shown again. Only the first enemies_no entries belong to the current level.
	 */
	private boolean[] deadEnemies = new boolean[40];
	private int enemies_no = 0;
	private TimedSprite[] people = new TimedSprite[40];
	/**
	 * Set both when a person is picked up and when one scrolls off unrescued.
	 */
	private boolean[] savedPeople = new boolean[40];
	private int people_no = 0;

	private TiledLayer groundLayer = null;
	private TiledLayer bgLayer = null;
	private TiledLayer fuelLayer = null;
	private TiledLayer landingLayer = null;
	private LayerManager lm = null;

	private int score = 0;
	private int fuel = 0;
	private int stage = 1;
	private int lives = 0;
	private int saved = 0;

	/**
	 * Right edge in pixels of the rightmost landing-pad column; scrolling further than this costs
	 * a life.
	 */
	private int complete = 0;
	private StringBuffer scratch = new StringBuffer(20);

	/**
	 * Lowest translateY allowed for scrolling up, the negative of how much taller the map is than
	 * the screen.
	 */
	private int reverseBy = 0;
	/**
	 * Volatile so that clearing it in stop() is seen by the loop in the game thread.
	 */
	private volatile Thread gameThread = null;
	/**
	 * Frames since gravity last moved the ship; pressing up or down resets it.
	 */
	private int idle = 0;

	/**
	 * Gravity moves the ship down by dropDelta each time idle exceeds dropRate: normally 1 px
	 * every 5 frames, and 4 px every frame when fuel is gone.
	 */
	private int dropRate = 4;
	private int dropDelta = 1;

	private long thentime = 0;
	/**
	 * Together with thentime, detects a second fire press within a second for bombs.
	 */
	private boolean fireReleased = false;

	/**
	 * Passing true to GameCanvas suppresses key events for game-action keys, so movement is polled
	 * with getKeyStates and keyPressed sees only other keys. A failed image load is only printed
	 * and leaves that image and the ones after it null.
	 */
	public ScrambleCanvas(ScrambleMIDlet m) {
		super(true);
		setFullScreenMode(true);
		midlet = m;
		try {
			explodeImg = Image.createImage("/explode.png");
			enemyImg = Image.createImage("/enemy1.png");
			shipImg = Image.createImage("/ship.png");
			tileImg = Image.createImage("/titles1.png");
			shotImg = Image.createImage("/shot.png");
			goodiesImg = Image.createImage("/goodies.png");
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// On a 320 px screen minY is 64 and maxY is 320 - 64 - 32 = 224, and the ship is kept
		// between them by scrolling.
		minY = scaleByPercent(20,getHeight());
		maxY = getHeight() - minY - TILE_SIZE;
	}

	/**
	 * Each call starts a new thread; an older thread sees gameThread no longer equals itself and
	 * ends after its current frame.
	 */
	public final synchronized void start() {
		gameThread = new Thread(this);
		gameThread.start();
	}

	public final synchronized void stop() {
		gameThread = null;
	}

	/**
	 * A null message makes loadLevel skip the banner.
	 */
	public final void startLevel(int level) {
		lives = 3;
		score = 0;
		stage = level;
		loadLevel(level,null);
	}


	/**
	 * The outer index is the map row (y) and the inner one is the column (x); setCell takes the
	 * column first. Each cell is cleared on all three layers and then goes to exactly one place: 16
	 * fuel, 15 landing pad, 19 a person, 17, 18 and 20 enemies, anything else ground. At most 40
	 * enemies and 40 people fit in a level.
	 */
	private void buildLevel(byte[][] bytes) {
		for (int row = 0; row < bytes.length; row++) {
			// Every row is read with the length of row 0, so the map must be rectangular.
			for (int column = 0; column < bytes[0].length; column++) {
				fuelLayer.setCell(column, row, 0);
				landingLayer.setCell(column, row, 0);
				groundLayer.setCell(column, row, 0);
				byte cell = bytes[row][column];
				if (cell == 16) {
					fuelLayer.setCell(column, row, cell);
				} else if (cell == 15) {
					// A pad in column 49 gives 32 * 50 = 1600.
					complete = Math.max(complete, TILE_SIZE * (column + 1));
					landingLayer.setCell(column, row, cell);
				} else if (cell == 19) {
					int x = column * TILE_SIZE;
					int y = row * TILE_SIZE;
					people[people_no] = new TimedSprite(goodiesImg,TILE_SIZE,TILE_SIZE);
					people[people_no].setTimer(1);
					people[people_no].setLoop(false);
					// Two images, each held for four frames, then the sequence repeats.
					people[people_no].setFrameSequence(new int[] {0,0,0,0,1,1,1,1});
					people[people_no].setVisible(false);
					people[people_no].setPosition(x,y);
					savedPeople[people_no] = false;
					people_no += 1;
				} else if (cell == 17 || cell == 18 || cell == 20) {
					int x = column * TILE_SIZE;
					int y = row * TILE_SIZE;
					// Cell 20 takes 10 hits and cell 17 takes one; both use a fixed frame of the
					// tile image and do not loop, so they drift with the ground. Cell 18 animates
					// from the enemy image and moves faster.
					if (cell == 20) {
						enemies[enemies_no] = new TimedSprite(tileImg,TILE_SIZE,TILE_SIZE);
						enemies[enemies_no].setTimer(10);
						enemies[enemies_no].setLoop(false);
						enemies[enemies_no].setFrame(19);
					} else if (cell == 17) {
						enemies[enemies_no] = new TimedSprite(tileImg,TILE_SIZE,TILE_SIZE);
						enemies[enemies_no].setTimer(1);
						enemies[enemies_no].setLoop(false);
						enemies[enemies_no].setFrame(16);
					} else {
						enemies[enemies_no] = new TimedSprite(enemyImg,TILE_SIZE,TILE_SIZE);
						enemies[enemies_no].setTimer(1);
						enemies[enemies_no].setLoop(true);
					}
					// Hidden until run() scrolls its map x into view.
					enemies[enemies_no].setVisible(false);
					enemies[enemies_no].setPosition(x,y);
					deadEnemies[enemies_no] = false;
					enemies_no += 1;
				} else {
					groundLayer.setCell(column, row, cell);
				}
			}
		}
	}

	/**
	 * Uses the first free slot; with all 20 shots in flight the press does nothing. Active shots
	 * fly right from the ship's nose.
	 */
	private void fireShot(int x, int y) {
		for (int i = 0; i < shots.length; i++) {
			if (!shots[i].isVisible()) {
				shots[i].setVisible(true);
				shots[i].setPosition(x + TILE_SIZE, y + 12);
				shots[i].setActive(true);
				shotTimers[i] = 20;
				return;
			}
		}
	}

	/**
	 * Same as fireShot, but an inactive shot falls instead.
	 */
	private void dropBomb(int x, int y) {
		for (int i = 0; i < shots.length; i++) {
			if (!shots[i].isVisible()) {
				shots[i].setVisible(true);
				shots[i].setPosition(x + TILE_SIZE, y + 12);
				shots[i].setActive(false);
				shotTimers[i] = 20;
				return;
			}
		}
	}

	/**
	 * A shot lives 20 moves of 5 px, about 100 px: its timer goes from 20 down to 0, moving each
	 * frame, and it is hidden at -1. Hitting ground also hides it, and bombs are hidden once below
	 * the map.
	 */
	private void updateShots() {
		for (int i = 0; i < shots.length; i++) {
			if (shots[i].isVisible()) {
				shotTimers[i] -= 1;
				if (shotTimers[i] < 0) {
					shots[i].setVisible(false);
				} else {
					if (shots[i].collidesWith(groundLayer, true)) {
						shots[i].setVisible(false);
					} else {
						if (shots[i].isInactive()) {
							shots[i].setPosition(shots[i].getX(), shots[i].getY() + 5);
							if (shots[i].getY() >= rows * TILE_SIZE) {
								shots[i].setVisible(false);
							}
						} else {
							shots[i].setPosition(shots[i].getX() + 5, shots[i].getY());
						}
					}
				}
			}
		}
	}

	private void spawnExplosion(int x, int y) {
		for (int i = 0; i < explodeSprites.length; i++) {
			if (!explodeSprites[i].isVisible()) {
				explodeSprites[i].setPosition(x, y);
				explodeSprites[i].setVisible(true);
				break;
			}
		}
	}

	/**
	 * An explosion shows once through frames 0 to 2 and is then reset for reuse.
	 */
	private void updateExplosions() {
		for (int i = 0; i < explodeSprites.length; i++) {
			if (explodeSprites[i].isVisible()) {
				explodeSprites[i].nextFrame();
				if (explodeSprites[i].getFrame() > 2) {
					explodeSprites[i].setVisible(false);
					explodeSprites[i].setFrame(0);
				}
			}
		}
	}

	/**
	 * Any negative key code stops the game thread and returns to the menu.
	 */
	public final void keyPressed(int key) {
		if (key < 0) {
			stop();
			midlet.pauseToMenu();
		}
	}

	public final void run() {

		int i = 0, k = 0;
		int offset = 0;
		int viewleft = 0;

		// One Graphics is reused; its translation is set at the start of each frame and undone at
		// the end.
		Graphics g = getGraphics();
		Thread current = Thread.currentThread();

		// stop() clears gameThread, which ends the loop after the current frame.
		while (current == gameThread) {
			
			g.setColor(128, 128, 128);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			offset = translateToCenter(g);

			// A crashed ship is hidden, which also stops key handling and scrolling until the
			// level reloads.
			if (ship.isVisible()) {

				k = getKeyStates();

				if (fuel > 0) {	
					// Fuel taken on after running dry ends the fast fall.
					dropRate = 4;
					dropDelta = 1;
					// Left and right cost 1 fuel each, up costs 3, down is free.
					if ((k & LEFT_PRESSED) != 0) {
						shipX -= 3;
						fuel -= 1;
					}
					if ((k & RIGHT_PRESSED) != 0) {
						fuel -= 1;
						shipX += 3;
					}
					if ((k & UP_PRESSED) != 0) {
						shipY -= 3;
						idle = 0;
						fuel -= 3;
					}
					if ((k & DOWN_PRESSED) != 0) {
						shipY += 3;
						idle = 0;
					}
					// Holding fire fires a shot every frame. Tapping, releasing and tapping again
					// within 1000 ms of the last held frame adds a bomb.
					if ((k & FIRE_PRESSED) != 0) {
						fireShot(shipX,shipY);
						long nowtime = System.currentTimeMillis();
						// a second press within a second also drops a bomb
						if (nowtime - thentime < 1000 && fireReleased) {
							dropBomb(shipX,shipY);
						}
						fireReleased = false;
						thentime = nowtime;
					} else {
						fireReleased = true;
					}
				} else {
					// With no fuel the controls are ignored and the ship falls 4 px a frame.
					dropRate = 0;
					dropDelta = 4;
				}

				if (shipY > maxY) {
					scrollUp();
				}
				if (shipY < minY) {
					scrollDown();
				}

				translateX -= 2;
				bgTranslateX -= 1;

				// Costs can overshoot, e.g. fuel 2 with up pressed gives -1, clamped to 0.
				if (fuel < 0) {
					fuel = 0;
				}
			}

			// -viewleft is the screen width plus the distance scrolled, so a hidden sprite appears
			// once its map x reaches the right edge. With width 240 and translateX -100, a sprite
			// at map x 320 appears. From then on it moves in screen coordinates, no longer tied to
			// translateX.
			viewleft = translateX - getWidth();

			for (i = 0; i < enemies_no; i++) {
				if (enemies[i] == null) continue;
				if (enemies[i].isVisible()) {
					// Non-looping enemies move 2 px, the scroll speed, so they stay fixed relative
					// to the ground; looping ones move 3 px.
					if (enemies[i].isOneShot())  {
						enemies[i].setPosition(enemies[i].getX() - 2, enemies[i].getY());
					} else {
						enemies[i].nextFrame();
						enemies[i].setPosition(enemies[i].getX() - 3, enemies[i].getY());
					}
					if (enemies[i].getX() < -TILE_SIZE) {
						enemies[i].setVisible(false);
						deadEnemies[i] = true;
					}
				} else if (deadEnemies[i] == false) {
					if  (-viewleft > enemies[i].getX()) {
						enemies[i].setVisible(true);
						if (enemies[i].getX() < getWidth()) {
							enemies[i].setPosition(enemies[i].getX(),enemies[i].getY());
						} else {
							enemies[i].setPosition(getWidth(),enemies[i].getY());
						}
					}
				}
			}

			for (i = 0; i < people_no; i++) {
				if (people[i] == null) continue;
				if (people[i].isVisible()) {
					people[i].nextFrame();
					people[i].setPosition(people[i].getX() - 2, people[i].getY());
					if (people[i].getX() < -TILE_SIZE) {
						people[i].setVisible(false);
						// An unrescued person who scrolls off is marked but not counted in saved,
						// so landing still fails.
						savedPeople[i] = true;
					}
				} else if (savedPeople[i] == false) {
					if  (-viewleft > people[i].getX()) {
						people[i].setVisible(true);
						if (people[i].getX() < getWidth()) {
							people[i].setPosition(people[i].getX(),people[i].getY());
						} else {
							people[i].setPosition(getWidth(),people[i].getY());
						}
					}
				}
			}

			ship.setPosition(shipX, shipY);
			ship.nextFrame();

			updateShots();

			g.setColor(125, 237, 250);
			// Sky is filled only over the map's height.
			g.fillRect(0, 0, getWidth(), TILE_SIZE * rows);

			groundLayer.setPosition(translateX, translateY);
			fuelLayer.setPosition(translateX, translateY);
			landingLayer.setPosition(translateX, translateY);

			if (bgLayer != null) {
				bgLayer.setPosition(bgTranslateX, bgTranslateY);
			}

			// Only one of crash, landing or refuelling applies per frame, in that order. Landing
			// with 3 people and 1 saved shows "2 left to rescue!"; a full rescue with 40 fuel
			// scores 1000 + 400.
			if (ship.collidesWith(groundLayer, true) || findCollidingEnemy(ship) != null) {
				ship.setVisible(false);
				crashSprite.setPosition(ship.getX(), ship.getY());
				crashSprite.setVisible(true);

			} else if (ship.collidesWith(landingLayer, true)) {
				if (saved != people_no) {
					loseLife((people_no - saved) + " left to rescue!");
				} else {
					score += 1000 + (fuel * 10);
					nextLevel();
				}
			} else if (ship.collidesWith(fuelLayer, true)) {
				score += 1;
				fuel += 1;
			}

			for (i = 0; i < people_no; i++) {
				if (people[i].isVisible() && people[i].collidesWith(ship, true)) {
					score += 500;
					people[i].setVisible(false);
					savedPeople[i] = true;
					saved++;
				}
			}

			updateExplosions();

			for (i = 0; i < shots.length; i++) {
				TimedSprite enemy = findCollidingEnemy(shots[i]);
				if (shots[i].isVisible() && enemy != null) {
					shots[i].setVisible(false);
					// Each hit lowers the enemy's timer, so a cell-20 enemy needs 10 hits and the
					// others one.
					if (enemy.tick()) {
						destroyEnemy(enemy);
						spawnExplosion(enemy.getX(),enemy.getY());
						score += 100;
					}
				}
			}

			// LayerManager draws the first appended layer on top, so explosions and the ship cover
			// the ground, and the landing layer is at the bottom.
			lm.paint(g, 0, 0);

			g.setColor(0);
			// Gives, for example, "S: 00120 F:045 L:3".
			scratch=new StringBuffer(20);
			scratch.append("S: ");
			appendPadded(score,scratch,5);
			scratch.append(" F:");
			appendPadded(fuel,scratch,3);
			scratch.append(" L:");
			scratch.append(lives);
			g.drawString(scratch.toString(), 0, 0, Graphics.LEFT | Graphics.TOP);

			flushGraphics();

			idle += 1;
			if (idle > dropRate) {
				shipY += dropDelta;
				idle = 0;
			}

			// The crash sprite's frames 0 to 2 play before the life is lost.
			if (crashSprite.isVisible()) {
				crashSprite.nextFrame();
				if (crashSprite.getFrame() > 2) {
					String die_message = "Oh dear...";
					if (fuel <= 0) {
						die_message = "Run out of fuel";
					}
					loseLife(die_message);
				}
			}
			
			if (Math.abs(translateX) > complete) {
				loseLife("Missed Landing Pad");
			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException ie) {
			}
			// Undoes the centring so the next frame's translateToCenter starts from the origin.
			restoreTranslation(g, offset);		
		}
	}

	/**
	 * Centres a map shorter than the screen: 4 rows is 128 px, and on a 320 px screen the offset
	 * is 160 - 64 = 96.
	 */
	private int translateToCenter(Graphics g) {
		int offset = 0;
		if ((rows * TILE_SIZE) < getHeight()) {
			offset = getHeight() / 2 - ((rows * TILE_SIZE) / 2);
			g.translate(0,offset); 
		}
		return offset;
	}

	private void restoreTranslation(Graphics g, int offset) {
		g.translate(0, -offset);
	}

	/**
	 * Score is kept; with lives left the same stage reloads behind a 2 second banner naming the
	 * cause.
	 */
	private void loseLife(String cause) {
		lives -= 1;
		if (lives <= 0) {
			SoundPlayer.getInstance().playGameOver();
			midlet.showGameOver(score);
		} else {
			loadLevel(stage, cause);
		}
	}

	private void destroyEnemy(Sprite enemy) {
		enemy.setVisible(false);
		// Uses equals, Sprite's identity comparison, to find the slot to mark dead.
		for (int i = 0; i < enemies_no; i++) {
			if (enemies[i] != null && enemies[i].equals(enemy)) {
				deadEnemies[i] = true;
			}
		}
	}

	/**
	 * Returns the first visible enemy that overlaps at pixel level, or null.
	 */
	private TimedSprite findCollidingEnemy(Sprite projectile) {
		for (int i = 0; i < enemies_no; i++) {
			if (enemies[i] != null && enemies[i].isVisible()) {
				if (projectile.collidesWith(enemies[i], true)) {
					return enemies[i];
				}
			}
		}
		return null;
	}

	private void hideAll() {
		for (int i = 0; i < enemies_no; i++) {
			if (enemies[i] != null) {
				enemies[i].setVisible(false);
			}
		}
		for (int i = 0; i < explodeSprites.length; i++) {
			if (explodeSprites[i] != null) {
				explodeSprites[i].setVisible(false);
			}
		}
	}

	/**
	 * After the last level play wraps to level 1, keeping score and lives.
	 */
	private void nextLevel() {
		stage += 1;
		if (stage > LevelList.levels.length) {
			stage = 1;
		}
		loadLevel(stage, "Level " + stage);
	}

	/**
	 * Moves the map, sprites and ship down 3 px together while the map is scrolled up, pushing the
	 * ship back toward the band.
	 */
	private void scrollDown() {
		if (translateY < 0) {
			shipY += 3;
			for (int i = 0; i < enemies_no; i++) {
				if (enemies[i] == null) continue;
				enemies[i].setPosition(enemies[i].getX(),enemies[i].getY() + 3);
			}
			for (int i = 0; i < people_no; i++) {
				if (people[i] == null) continue;
				people[i].setPosition(people[i].getX(),people[i].getY() + 3);
			}
			translateY += 3;
			bgTranslateY += 3;
		}
	}

	private void scrollUp() {
		// With 10 rows (320 px) on a 240 px screen, reverseBy is -80; a map shorter than the
		// screen gives a positive value, so it never scrolls up.
		if (translateY >= reverseBy) {
			shipY -= 3;
			for (int i = 0; i < enemies_no; i++) {
				if (enemies[i] == null) continue;
				enemies[i].setPosition(enemies[i].getX(),enemies[i].getY() - 3);
			}
			for (int i = 0; i < people_no; i++) {
				if (people[i] == null) continue;
				people[i].setPosition(people[i].getX(),people[i].getY() - 3);
			}
			translateY -= 3;
			bgTranslateY -= 3;
		}
	}

	/**
	 * With a message, the last frame and a banner are shown for 2 seconds on the calling thread
	 * before the level is rebuilt. That path needs lm from an earlier load, so the first load
	 * passes null.
	 */
	private void loadLevel(int level, String message) {
		if (message != null) {
			Graphics g = getGraphics();
			int offset = translateToCenter(g);
			lm.paint(g, 0, 0);

			flushGraphics();
			int mwidth = g.getFont().stringWidth(message) + 10;
			int height = g.getFont().getHeight() + 10;
			g.setColor(0,182,36);
			g.fillRect(3, 3, mwidth, height);
			g.setColor(0);
			g.drawRect(3, 3, mwidth, height);
			g.drawString(message,8,8,Graphics.LEFT | Graphics.TOP);
			flushGraphics();
			try { 
				Thread.sleep(2000L); 
			} catch (InterruptedException ie) {
			}
			restoreTranslation(g, offset);
		}
		if (ship != null) {
			ship.setVisible(false);
		}
		if (crashSprite != null) {
			crashSprite.setVisible(false);
			crashSprite.setFrame(0);
		}
		hideAll();
		// Levels are numbered from 1.
		LevelData ld = LevelList.levels[level - 1];

		cols = ld.cols;
		rows = ld.rows;
		shipX = ld.shipX;
		shipY = ld.shipY;
		fuel = ld.fuel;
		lm = new LayerManager();
		groundLayer = new TiledLayer(cols, rows, tileImg,TILE_SIZE, TILE_SIZE);
		fuelLayer = new TiledLayer(cols, rows, tileImg, TILE_SIZE, TILE_SIZE);
		landingLayer = new TiledLayer(cols, rows, tileImg, TILE_SIZE, TILE_SIZE);
		groundLayer.setVisible(true);
		fuelLayer.setVisible(true);
		landingLayer.setVisible(true);
		for (int i = 0; i < explodeSprites.length; i++) {
			explodeSprites[i] = new Sprite(explodeImg,TILE_SIZE,TILE_SIZE);
			explodeSprites[i].setVisible(false);
			lm.append(explodeSprites[i]);
		}
		ship = new TimedSprite(shipImg,TILE_SIZE,TILE_SIZE);
		ship.setTimer(1);
		ship.setLoop(true);
		ship.setPosition(shipX, shipY);
		ship.setVisible(true);
		lm.append(ship);
		crashSprite = new Sprite(explodeImg,TILE_SIZE,TILE_SIZE);			
		crashSprite.setVisible(false);
		lm.append(crashSprite);
		for (int i = 0; i < shots.length; i++) {
			shots[i] = new TimedSprite(shotImg,2,2);
			shots[i].setVisible(false);
			shotTimers[i] = 0;
			lm.append(shots[i]);
		}
		// Cleared before buildLevel, which fills the arrays from index 0.
		enemies_no = 0;
		people_no = 0;
		complete = 0;
		buildLevel(ld.layout);
		// Append order sets draw order: ground above enemies and people, which are above fuel and
		// landing tiles.
		lm.append(groundLayer);
		for (int i = 0; i < enemies_no; i++) {
			if (enemies[i] != null) lm.append(enemies[i]);
		}
		for (int i = 0; i < people_no; i++) {
			if (people[i] != null) lm.append(people[i]);
		}
		lm.append(fuelLayer);
		lm.append(landingLayer);
		reverseBy = -((rows * TILE_SIZE) - getHeight());
		translateX = 0;
		translateY = 0;
		dropRate = 4;
		dropDelta = 1;
		saved = 0;
		bgTranslateX = translateX;
		bgTranslateY = translateY;
		groundLayer.setPosition(translateX, translateY);
		fuelLayer.setPosition(translateX, translateY);
		landingLayer.setPosition(translateX, translateY);
		if (bgLayer != null) {
			bgLayer.setPosition(bgTranslateX, bgTranslateY);
		}
		ship.setVisible(true);			
	}

	/**
	 * Integer math: 20% of 320 is 320 * 2000 / 10000 = 64.
	 */
	public static final int scaleByPercent(int percent, int number) {
		return number * (percent * 100) / 10000;
	}
	
	/**
	 * Left-pads with zeros to the given width: 45 with width 3 gives "045"; longer numbers are
	 * appended unchanged.
	 */
	public static final void appendPadded(int number, StringBuffer buf, int zeros) {
		String numberStr = Integer.toString(number);
		int nz = zeros - numberStr.length();
		for (int i = 0; i < nz; i++) {
			buf.append("0");
		}
		buf.append(numberStr);
	}
	
}
