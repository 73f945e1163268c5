package unnamed;

/**
 * A scrolling list of equal cells as the event calendar names it: a Scroller (orientation, place,
 * size, cell size and count).
 */
public class GridLayout extends Scroller {
    public GridLayout(byte orientation, int x, int y, int width, int height, int cellSize, int cellCount) {
        super(orientation, x, y, width, height, cellSize, cellCount);
    }
}
