/*
 * Checks the game's rules on a running emulator by reading and setting ScrambleCanvas's private
 * fields through Emulator's reflection helpers. Before each test the MIDlet is started to its menu
 * and its gameScreen canvas is taken, and after each test the MIDlet is destroyed. A test loads a
 * level with startLevel and puts the ship or the map's scroll where a rule applies. It then runs
 * the game loop with runUntil until a field such as lives, stage or fuel reaches the value the
 * rule should give.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The rules that the jobs rest on: the menu, the sprites' timer, level loading and the collisions.
public class RulesTest {

    /**
     * Tile size in pixels: cell (column, row) spans column * TILE to (column + 1) * TILE across.
     */
    private static final int TILE = ScrambleCanvas.TILE_SIZE;

    private ScrambleMIDlet midlet;
    private ScrambleCanvas game;

    @Before
    public void startMidlet() throws Exception {
        midlet = Emulator.startToMenu();
        game = (ScrambleCanvas) Emulator.get(midlet, "gameScreen");
    }

    @After
    public void stopGame() {
        midlet.destroyApp(true);
    }

    @Test
    public void menuShiftsItsItemsWhileContinueIsShown() throws Exception {
        final MainMenuList menu = (MainMenuList) Emulator.current(midlet);
        // Shown twice to check that a repeated call adds only one item, so the menu grows from 5
        // items to 6.
        menu.setContinueVisible(true);
        menu.setContinueVisible(true);
        assertEquals(6, menu.size());
        // With Continue at the top every item moves down one, so About, which is item 4 without
        // it, is item 5 here.
        Emulator.choose(midlet, 5);
        assertTrue(Emulator.await(midlet, AboutForm.class) instanceof AboutForm);

        menu.setContinueVisible(false);
        assertEquals("New game", menu.getString(0));
        assertEquals(5, menu.size());
    }

    @Test
    public void timedSpriteCountsHitsDownAndLoops() {
        final TimedSprite castle = new TimedSprite(Image.createImage(TILE, TILE), TILE, TILE);
        // A timer of 10 makes the first nine ticks return false and the tenth return true; a
        // one-shot sprite keeps returning true after that, as the eleventh tick shows.
        castle.setTimer(10);
        for (int hit = 1; hit < 10; hit++) {
            assertFalse(castle.tick());
        }
        assertTrue(castle.tick());
        assertTrue(castle.tick());
        assertTrue(castle.isOneShot());
        castle.setLoop(true);
        assertFalse(castle.isOneShot());
    }

    @Test
    public void levelLoadSortsCellsIntoLayersAndSprites() throws Exception {
        // Loading the last level first means level 1 must replace its layers and counters, so
        // anything left over would show up in the checks below.
        game.startLevel(LevelList.levels.length);
        game.startLevel(1);
        final LevelData level = LevelList.levels[0];
        int people = 0;
        int enemies = 0;
        int padEnd = 0;
        for (int row = 0; row < level.rows; row++) {
            for (int column = 0; column < level.cols; column++) {
                final int cell = level.layout[row][column];
                people += cell == 19 ? 1 : 0;
                enemies += cell == 17 || cell == 18 || cell == 20 ? 1 : 0;
                // Ends as the right edge, in pixels, of the last pad cell in row-major order; a
                // pad ending at column 40 gives 41 * TILE, which the canvas must hold in complete.
                padEnd = cell == 15 ? (column + 1) * TILE : padEnd;
                // Codes 17 and above become sprites, so they are expected as empty cells in every
                // layer; 16 goes only to the fuel layer, 15 only to the landing layer and every
                // other code to the ground layer.
                final boolean sprite = cell >= 17;
                assertEquals(cell == 16 ? cell : 0, layer("fuelLayer").getCell(column, row));
                assertEquals(cell == 15 ? cell : 0, layer("landingLayer").getCell(column, row));
                assertEquals(cell == 15 || cell == 16 || sprite ? 0 : cell, layer("groundLayer").getCell(column, row));
            }
        }
        assertEquals(people, Emulator.number(game, "people_no"));
        assertEquals(enemies, Emulator.number(game, "enemies_no"));
        assertEquals(padEnd, Emulator.number(game, "complete"));
    }

    @Test
    public void groundFuelPadAndPeopleLeftCostALife() throws Exception {
        game.startLevel(1);
        // Puts the ship 8 pixels above the bottom edge of the map, which the test expects to cost
        // a life.
        Emulator.set(game, "shipY", Integer.valueOf(LevelList.levels[0].rows * TILE - 8));
        assertEquals(2, runUntil("lives", 2));

        // Without fuel the ship falls fast enough to reach the ground within the wait.
        game.startLevel(1);
        Emulator.set(game, "fuel", Integer.valueOf(0));
        Emulator.set(game, "shipY", Integer.valueOf(200));
        assertEquals(2, runUntil("lives", 2));

        game.startLevel(1);
        // Scrolls the map so that screen x 0 lies at complete, the pad's right edge, as though the
        // ship had flown past the pad.
        Emulator.set(game, "translateX", Integer.valueOf(-Emulator.number(game, "complete")));
        assertEquals(2, runUntil("lives", 2));

        game.startLevel(1);
        // Over the pad while the people have still not been rescued.
        over(1, 15);
        assertEquals(2, runUntil("lives", 2));
    }

    @Test
    public void landingWithEveryoneRescuedMovesOn() throws Exception {
        game.startLevel(1);
        // Both are read straight after loading because the expected score is built from them.
        final int fuel = Emulator.number(game, "fuel");
        final int people = Emulator.number(game, "people_no");
        rescueAll();
        over(1, 15);
        assertEquals(2, runUntil("stage", 2));
        assertEquals(3, Emulator.number(game, "lives"));
        // 500 per person, plus 1000, plus 10 per unit of fuel: 3 people and 200 fuel would give
        // 1500 + 1000 + 2000 = 4500.
        assertEquals(500 * people + 1000 + fuel * 10, Emulator.number(game, "score"));

        // After the last level play wraps to the first.
        game.startLevel(LevelList.levels.length);
        rescueAll();
        over(LevelList.levels.length, 15);
        assertEquals(1, runUntil("stage", 1));
    }

    @Test
    public void fuelTakenOnWhileFallingEndsTheFastFall() throws Exception {
        game.startLevel(1);
        // With no fuel the ship falls; over a fuel cell it must take on fuel, and once fuel
        // reaches 2 the fall step dropDelta is expected back at 1.
        Emulator.set(game, "fuel", Integer.valueOf(0));
        over(1, 16);
        assertEquals(2, runUntil("fuel", 2));
        assertEquals(1, Emulator.number(game, "dropDelta"));
    }

    private TiledLayer layer(final String name) throws Exception {
        return (TiledLayer) Emulator.get(game, name);
    }

    // Brings every person to the ship and runs the game until all are picked up.
    private void rescueAll() throws Exception {
        // Only the first people_no entries of the people array belong to the loaded level.
        final int count = Emulator.number(game, "people_no");
        final Sprite[] people = (Sprite[]) Emulator.get(game, "people");
        for (int i = 0; i < count; i++) {
            // Each person is placed on the ship's own position and shown, so the running loop
            // should count it as picked up.
            people[i].setPosition(Emulator.number(game, "shipX"), Emulator.number(game, "shipY"));
            people[i].setVisible(true);
        }
        assertEquals(count, runUntil("saved", count));
    }

    // Scrolls the map so that the level's first cell of the code lies under the ship's top half.
    private void over(final int stage, final int cell) throws Exception {
        // Stages count from 1 and the levels array from 0.
        final byte[][] layout = LevelList.levels[stage - 1].layout;
        for (int row = 0; row < layout.length; row++) {
            for (int column = 0; column < layout[row].length; column++) {
                if (layout[row][column] == cell) {
                    // Puts the cell's left edge at the ship's x: with shipX 16 and column 30 the
                    // map shifts by 16 - 30 * TILE.
                    Emulator.set(game, "translateX", Integer.valueOf(Emulator.number(game, "shipX") - column * TILE));
                    Emulator.set(game, "shipY", Integer.valueOf(row * TILE - TILE / 2));
                    // Stops at the first match in row-major order; if the code is not in the
                    // level, the ship and the map stay as they were.
                    return;
                }
            }
        }
    }

    // Runs the game loop until the field reaches the value, then stops it and waits for its thread.
    private int runUntil(final String name, final int value) throws Exception {
        game.start();
        // Taken after start() and joined after stop(), so the loop has ended before the next
        // startLevel call or assertion reads the fields.
        final Thread loop = (Thread) Emulator.get(game, "gameThread");
        // Returns the last value seen even on timeout, so a rule that fails shows up as an
        // assertEquals mismatch and does not hang the test.
        final int reached = Emulator.await(game, name, value);
        game.stop();
        loop.join();
        return reached;
    }
}
