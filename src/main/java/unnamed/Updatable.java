package unnamed;

/**
 * Something the game wakes on resume and pauses on pause.
 */
public interface Updatable {
    public void tick();
    public void pause();
}
