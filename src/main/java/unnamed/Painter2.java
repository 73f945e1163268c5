package unnamed;

/**
 * Base of things placed on screen: a position (left/top, also read as x/y), a size, a draw order
 * and an optional hint text.
 */
public abstract class Painter2 {
    public int left;
    public int top;
    public short width;
    public short height;
    public int x;
    public int y;
    public int margin;
    public int order;
    public String hint;

    public void setDimensions(int x, int y) {
        this.left = this.x = x;
        this.top = this.y = y;
    }

    public void setScreenSize(int width, int height) {
        this.width = (short)width;
        this.height = (short)height;
    }

    /** Makes x, y the absolute origin of later drawing. */
    public void translateBy(Graphics2 g, int x, int y) {
        g.translate(-g.originX, -g.originY);
        g.translate(x, y);
    }

    public void paint(Graphics2 g, int x, int y) {
        this.translateBy(g, x, y);
    }

    // Drops cached measurements, for instance after the draw scale changed.
    public static void resetAll() {
        TextStyle.entryCache.clear();
        TextStyle.resetStates();
    }
}
