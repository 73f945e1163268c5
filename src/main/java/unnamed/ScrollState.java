package unnamed;

import java.util.Vector;

/**
 * A row or column of cells that slides into place (PageMenu's carousel and icon column). Each
 * cell starts distance away from its place along the axis (1: down, 2: to the left) and the cells
 * set off delay ticks one after the other; each step a cell covers 1/speed of what is left.
 * moving stays true until every cell stands at its place.
 */
public class ScrollState {
    public Vector cells = new Vector();
    public boolean moving = true;
    public int speed = 5;
    private int axis;
    private int delay;
    private int ticks;
    private int[] restX;
    private int[] restY;

    /**
     * count cells of cellSize: on axis 1 they stand in a row from x, y, on axis 2 in a column.
     */
    public ScrollState(int x, int y, int distance, int axis, byte delay, int count, int cellSize) {
        this.axis = axis;
        this.delay = delay;
        this.restX = new int[count];
        this.restY = new int[count];
        for (int i = 0; i < count; ++i) {
            // a cell is a plain placed thing with a position and a size
            Placeable cell = new Placeable() {};
            this.restX[i] = axis == 1 ? x + i * cellSize : x;
            this.restY[i] = axis == 1 ? y : y + i * cellSize;
            cell.setScreenSize(cellSize, cellSize);
            if (axis == 1) {
                cell.setDimensions(this.restX[i], this.restY[i] + distance);
            }
            else {
                cell.setDimensions(this.restX[i] - distance, this.restY[i]);
            }
            this.cells.addElement(cell);
        }
    }

    /** Moves the cells that have set off one step toward their places. */
    public void step() {
        ++this.ticks;
        boolean any = false;
        for (int i = 0; i < this.cells.size(); ++i) {
            if (this.ticks <= i * this.delay) {
                any = true;
                continue;
            }
            Placeable cell = (Placeable) this.cells.elementAt(i);
            int dx = this.restX[i] - cell.x;
            int dy = this.restY[i] - cell.y;
            if (dx != 0 || dy != 0) {
                // at least one unit a step, so a cell always arrives
                int sx = dx / Math.max(1, this.speed);
                int sy = dy / Math.max(1, this.speed);
                cell.setDimensions(cell.x + (sx != 0 ? sx : Integer.signum(dx)), cell.y + (sy != 0 ? sy : Integer.signum(dy)));
                any = true;
            }
        }
        this.moving = any;
    }
}
