package unnamed;

/**
 * A hit area that covers a whole window (owner): taps on the window outside its controls land
 * here instead of falling through to the windows under it.
 */
public class ScreenLayer extends Scroller {
    public Display owner;

    public ScreenLayer(byte orientation, int x, int y, int width, int height, int cellSize, int cellCount) {
        super(orientation, x, y, width, height, cellSize, cellCount);
    }
}
