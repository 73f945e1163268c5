package unnamed;

/**
 * The clock, the default font and the loading bar images.
 */
public class Environment {
    public static Sprite progressFill;
    public static Sprite progressFrame;

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static Font getFont() {
        return FrameGraphics.fontFor(0);
    }
}
