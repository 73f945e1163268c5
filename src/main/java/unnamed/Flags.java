package unnamed;

/**
 * A backdrop scene without the drifting lights, for screens shown between game states. Its
 * statics say which state to go back to and whether the lists must be built again.
 */
public class Flags extends Screen {
    public static boolean refreshNeeded;
    public static int current;
    public static int initial;
}
