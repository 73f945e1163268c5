package unnamed;

/**
 * The hit box of one control inside a scrolling list or grid (parent). Its owner moves it to the
 * control's place on screen every frame; while the parent list is still moving, it shows no
 * hover, so a drag of the list does not light the controls it passes over.
 */
public class GridHitbox extends Scroller {
    public Scroller parent;

    public GridHitbox(byte orientation, int x, int y, int width, int height, int cellSize, int cellCount, Scroller parent) {
        super(orientation, x, y, width, height, cellSize, cellCount);
        this.parent = parent;
    }

    @Override
    public void animate() {
        super.animate();
        if (this.parent != null && this.parent.offset != this.parent.target) {
            this.hoverIndex = -1;
        }
    }
}
