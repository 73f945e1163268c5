package unnamed;

/**
 * A grid of equal square cells, rows by columns, that scrolls along its orientation (1 down,
 * 0 across). A tap picks a cell: pendingIndex = row * columns + column, -1 for none.
 */
public class GridPanel extends Scroller {
    public int rows;
    public int columns;

    public GridPanel(byte orientation, int x, int y, int w, int h, int cellSize, int rows, int columns) {
        super(orientation, x, y, w, h, cellSize, orientation == 1 ? rows : columns);
        this.rows = rows;
        this.columns = columns;
    }

    // The cell under x, y (relative to the grid), -1 outside the cells.
    public int cellAt(int x, int y) {
        if (this.cellSize <= 0 || x < 0 || y < 0) {
            return -1;
        }
        int col = (x + (this.orientation == 0 ? this.offset : 0)) / this.cellSize;
        int row = (y + (this.orientation == 1 ? this.offset : 0)) / this.cellSize;
        return col < this.columns && row < this.rows ? row * this.columns + col : -1;
    }

    @Override
    public void selectAt(int x, int y) {
        super.selectAt(x, y);
        this.hoverIndex = this.cellAt(x, y);
    }

    @Override
    public void updateSelection(int x, int y) {
        this.clampPosition();
        // Picked only when the grid has not scrolled since the press and the pointer is still on
        // the pressed cell.
        int cell = this.cellAt(x, y);
        if (this.lastPosition == this.position && cell >= 0 && cell == this.hoverIndex) {
            this.pendingIndex = cell;
            Feedback.getInstance().play();
        }
    }
}
