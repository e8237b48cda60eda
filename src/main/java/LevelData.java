/**
 * One level as ScrambleCanvas.loadLevel reads it: the map and where the ship starts, in pixels, with
 * how much fuel.
 */
public final class LevelData {

	final int cols;
	final int rows;
	final int shipX;
	final int shipY;
	final int fuel;
	// layout[row][column]; the cell codes are listed above ScrambleCanvas.buildLevel.
	final byte[][] layout;

	LevelData(int shipX, int shipY, int fuel, byte[][] layout) {
		this.shipX = shipX;
		this.shipY = shipY;
		this.fuel = fuel;
		this.layout = layout;
		rows = layout.length;
		cols = layout[0].length;
	}

}
