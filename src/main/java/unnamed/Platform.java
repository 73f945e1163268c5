package unnamed;

/**
 * The kinds of device the client runs on.
 */
public class Platform {
    public enum Kind { Desktop, Android, iOS }
}
