package unnamed;

/**
 * Boxes drawn over the UI; current is the hint box on screen, if any.
 */
public class BoxRenderer {
    public static Overlay current;
}
