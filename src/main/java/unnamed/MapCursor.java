package unnamed;

/**
 * The cursor of a map panel: a point inside the panel that a press puts under the pointer and a
 * drag moves. Its left, top is the point, relative to the panel; reset puts it back home.
 */
public class MapCursor extends Scroller {
    public MapPanel panel;
    private int homeX;
    private int homeY;
    // where the cursor stood when the pointer went down
    private int anchorX;
    private int anchorY;

    public MapCursor(byte orientation, int x, int y, int width, int height, int cellSize, int cellCount, MapPanel panel) {
        super(orientation, x, y, width, height, cellSize, cellCount);
        this.panel = panel;
        this.homeX = x;
        this.homeY = y;
    }

    public void moveTo(int x, int y) {
        // the cursor stays inside the panel
        this.left = this.x = (short)Math.max(0, Math.min(x, this.panel.width));
        this.top = this.y = (short)Math.max(0, Math.min(y, this.panel.height));
    }

    @Override
    public void selectAt(int x, int y) {
        this.moveTo(x, y);
        this.anchorX = this.left;
        this.anchorY = this.top;
        this.pendingIndex = -1;
        this.hoverIndex = 0;
    }

    @Override
    public void updatePositionFromDelta(int dx, int dy) {
        this.moveTo(this.anchorX + dx, this.anchorY + dy);
    }

    // A release always picks the one cell: the point where the cursor now stands.
    @Override
    public void updateSelection(int x, int y) {
        this.pendingIndex = 0;
    }

    @Override
    public void reset() {
        this.moveTo(this.homeX, this.homeY);
        this.pendingIndex = -1;
        this.hoverIndex = -1;
    }
}
