package unnamed;

/**
 * The slide-in of a row of count labels (tabs): each label starts offset pixels down and rises
 * by step pixels a tick, label i starting delay ticks after label i - 1. With an offset of 0
 * nothing moves and the bar is hidden. reset() starts it again, update() advances it.
 */
public class ScrollBar {
    public boolean hidden;
    public int x;
    public int y;
    public int offset;
    public int step;
    public byte delay;
    public int count;
    private int ticks;

    public ScrollBar(int x, int y, int offset, int step, byte delay, int count) {
        this.x = x;
        this.y = y;
        this.offset = offset;
        this.step = Math.max(1, step);
        this.delay = delay;
        this.count = count;
        this.hidden = offset == 0;
    }

    // How far label index is still below its place.
    public int positionOf(int index) {
        if (this.hidden) {
            return 0;
        }
        int moved = (this.ticks - index * this.delay) * this.step;
        return moved <= 0 ? this.offset : Math.max(0, this.offset - moved);
    }

    public void reset() {
        this.ticks = 0;
    }

    public void update() {
        // stops once the last label is in place
        if (this.positionOf(this.count - 1) > 0) {
            ++this.ticks;
        }
    }
}
