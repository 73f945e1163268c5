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

    // Points the pointer at x, y (screen coordinates).
    public void showAt(int x, int y) {
        this.setPosition(x, y);
    }

    public void moveTo(int x, int y) {
        this.showAt(x, y);
    }

    public void showHint(int x, int y) {
        this.showAt(x, y);
    }

    // Points at a row of a list, or at a column (a tab or a button along the top), at x, y.
    public void notifyRow(int x, int y) {
        this.showAt(x, y);
    }

    public void notifyColumn(int x, int y) {
        this.showAt(x, y);
    }

    // Takes the pointer off the screen until a tutorial step shows it again.
    public void reset() {
        this.active = false;
        this.visible = false;
    }
}
