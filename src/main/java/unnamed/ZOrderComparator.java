package unnamed;

import java.util.Comparator;

/**
 * Draw order of world entities (Entity.comparator): lower layer first, then the one standing
 * higher on screen (smaller bottom), so nearer things cover farther ones.
 */
public class ZOrderComparator implements Comparator {
    public int compare(Object a, Object b) {
        Entity l = (Entity)a;
        Entity r = (Entity)b;
        if (l.getLayer() != r.getLayer()) {
            return l.getLayer() - r.getLayer();
        }
        return l.getBottom() - r.getBottom();
    }
}
