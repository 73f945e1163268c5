package unnamed;

/**
 * A backdrop scene without the drifting lights, for screens shown between game states. Its
 * statics say which state to go back to and whether the lists must be built again.
 */
public class Flags extends Screen {
    public static boolean refreshNeeded;
    public static int current;
    public static int initial;
    // the player asked to leave the start (PageMenu's exit), and the character list was shown
    public static boolean closeRequested;
    public static boolean menuShown;
}
