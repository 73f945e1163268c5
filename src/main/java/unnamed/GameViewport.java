package unnamed;

/**
 * The part of the window the game draws into, in window pixels.
 */
public class GameViewport {
    public int width;
    public int height;
    public boolean centered;

    public GameViewport(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setup(boolean centered, int width, int height) {
        this.centered = centered;
        this.width = width;
        this.height = height;
    }

    // Follows the host window when its size changed.
    public void update() {
        this.update(GameContext.display.getWidth(), GameContext.display.getHeight(), this.centered);
    }

    public void update(int width, int height, boolean centered) {
        this.width = width;
        this.height = height;
        this.centered = centered;
    }
}
