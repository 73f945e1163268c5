package unnamed;
import java.util.Vector;

public class Unit2 extends Entity {
    private static int[] offsetTable = {-10, -10, -10, -10, -10, -8, -5, -5, -3, -2, -2, -1, -1, -1, -1, -1};
    public byte fatigue;
    public short level;
    public Element element;
    private short index;
    public int flags;
    public byte mode = -1;
    public Vector items = new Vector<>();

    /**
     * Looks for a position in growing rings of {@code step} spacing around {@code from}
     * (orthogonal neighbours first, then diagonals) and moves {@code from} to the first hit.
     * With {@code commit} set, {@code from} is then placed just above the unit found at its position.
     */
    public Component searchPath(Component from, int step, boolean commit) {
        int i = 1;
        // Rings run from distance 1 to 499 steps. With step 4, ring 3 tests offsets of 12 in x and
        // y.
        while (i < 500) {
            try {
                // Orthogonal positions are tested before diagonals, so at equal ring distance a
                // straight move always wins.
                if (isBlocked(from.x + i * step, from.y)) {
                    from.moveTo(from.x + i * step, from.y);
                } else if (isBlocked(from.x - i * step, from.y)) {
                    from.moveTo(from.x - i * step, from.y);
                } else if (isBlocked(from.x, from.y + i * step)) {
                    from.moveTo(from.x, from.y + i * step);
                } else if (isBlocked(from.x, from.y - i * step)) {
                    from.moveTo(from.x, from.y - i * step);
                } else if (isBlocked(from.x + i * step, from.y - i * step)) {
                    from.moveTo(from.x + i * step, from.y - i * step);
                } else if (isBlocked(from.x + i * step, from.y + i * step)) {
                    from.moveTo(from.x + i * step, from.y + i * step);
                } else if (isBlocked(from.x - i * step, from.y - i * step)) {
                    from.moveTo(from.x - i * step, from.y - i * step);
                } else if (isBlocked(from.x - i * step, from.y + i * step)) {
                    from.moveTo(from.x - i * step, from.y + i * step);
                } else {
                    // Only a ring with no hit widens the search. Each call moves from at most
                    // once.
                    i++;
                    continue;
                }
            } catch (Exception e) {
                // Even when a probe or move throws, the commit snap still runs before null is
                // returned.
                if (commit) {
                    Component t = findVisibleUnit(from.x, from.y);
                    if (t != null) {
                        from.moveTo(t.x, t.y - 1);
                    }
                }
                return null;
            } catch (Throwable e) {
                if (commit) {
                    Component t = findVisibleUnit(from.x, from.y);
                    if (t != null) {
                        from.moveTo(t.x, t.y - 1);
                    }
                }
                throw e;
            }
            if (commit) {
                Component t = findVisibleUnit(from.x, from.y);
                if (t != null) {
                    from.moveTo(t.x, t.y - 1);
                }
            }
            return from;
        }
        // Nothing was found in any ring, yet with commit set from still snaps to a unit under it
        // and null is returned.
        if (!commit) {
            return null;
        }
        Component t = findVisibleUnit(from.x, from.y);
        if (t == null) {
            return null;
        }
        from.moveTo(t.x, t.y - 1);
        return null;
    }

}
