package unnamed;

import java.util.Vector;

/**
 * The points the player was sent to since it last stopped (shown by the debug overlay); a cleared
 * target starts it over.
 */
public class MoveTrail {
    public static Vector points = new Vector();

    public static void add(int x, int y) {
        points.addElement(new int[] { x, y });
    }

    public static void reset() {
        points.removeAllElements();
    }
}
