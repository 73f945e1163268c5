package unnamed;

/**
 * A hint box shown for a while; refresh counts it down and takes it off the screen when its
 * time is up.
 */
public class Overlay {
    public String text;
    public int x;
    public int y;
    public int ticks;

    public Overlay(String text, int x, int y, int ticks) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.ticks = ticks;
    }

    public void refresh() {
        if (--this.ticks <= 0 && BoxRenderer.current == this) {
            BoxRenderer.current = null;
        }
    }
}
