package unnamed;

/**
 * When the player last did something; the auto walk and idle actions wait on it.
 */
public class IdleTimer {
    private static long lastAction = Log.currentTimeMillis();

    public static void reset() {
        lastAction = Log.currentTimeMillis();
    }

    public static long idleMillis() {
        return Log.currentTimeMillis() - lastAction;
    }
}
