package unnamed;

/**
 * Screen edges that the game must not draw under; a desktop window has none.
 */
public class SafeAreaInsets {
    public float horizontal;
    public float vertical;
}
