package unnamed;

/**
 * Game features the server has switched off for the player, by number.
 */
public class Features {
    private static boolean[] locked = new boolean[64];

    public static void setLocked(int id, boolean value) {
        if (id >= 0 && id < locked.length) {
            locked[id] = value;
        }
    }

    public static boolean isLocked(int id) {
        return id >= 0 && id < locked.length && locked[id];
    }
}
