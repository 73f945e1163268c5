package unnamed;

/**
 * Where the player stood when it last came to a stop (PlayerUnit.onTargetReached).
 */
public class Tracker {
    public static int x;
    public static int y;

    public static void update(int px, int py) {
        x = px;
        y = py;
    }
}
