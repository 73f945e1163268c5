package unnamed;

/**
 * The tutorial pointer: a hand image at x, y, with a spotlight around it up to a tutorial level.
 */
public class UiPanel {
    public static Sprite icon;
    public boolean active;
    public boolean visible;
    public int x;
    public int y;
    public int level;
}
