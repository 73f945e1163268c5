package unnamed;

import java.util.Vector;

/**
 * The ground of the current map: ledges (Ground) that units stand on, and its size.
 */
public class GameMap {
    public Vector grounds = new Vector();
    public int width;
    public int height;

    /** The ledge under x, y: the highest one spanning x whose top is at or below y. */
    public Ground findAt(int x, int y) {
        Ground best = null;
        for (int i = 0; i < this.grounds.size(); ++i) {
            Ground g = (Ground)this.grounds.elementAt(i);
            if (x >= g.x && x < g.x + g.width && g.y >= y && (best == null || g.y < best.y)) {
                best = g;
            }
        }
        return best;
    }

    // Outside the map nothing can stand.
    public boolean isBlocked(int x, int y) {
        return x < 0 || y < 0 || this.width > 0 && x >= this.width || this.height > 0 && y >= this.height;
    }
}
