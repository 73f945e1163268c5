package unnamed;

/**
 * The map session the player is in; a timed session (an event map) ends at endTime.
 */
public class Session {
    private static Session instance;
    public long endTime;

    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public boolean isTimed() {
        return this.endTime > 0L;
    }
}
