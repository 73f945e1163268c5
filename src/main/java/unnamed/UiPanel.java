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

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    // Takes the pointer off the screen until a tutorial step shows it again.
    public void reset() {
        this.active = false;
        this.visible = false;
    }
}
