package unnamed;

/**
 * Boxes drawn over the UI; current is the hint box on screen, if any.
 */
public class BoxRenderer {
    public static Overlay current;

    /** A hint box at x, y over a field that must be filled; the field takes the keys. keep leaves the box up. */
    public static void showHint(TextInputField field, String title, String text, int x, int y, boolean keep) {
        current = new Overlay(title.length() == 0 ? text : title + ": " + text, x, y, keep ? Integer.MAX_VALUE : 60);
        field.focus();
    }

    /** The same box drawn from an image cut into corners of cw x ch; the placeholder art fills it. */
    public static void drawBox(FrameGraphics g, int style, int frame, int x, int y, int w, int h, int cw, int ch) {
        drawBox(g, style, frame, x, y, w, h);
    }

    /** A filled box at x, y of w x h; each style (a negative id) has its own shade. */
    public static void drawBox(FrameGraphics g, int style, int frame, int x, int y, int w, int h) {
        int shade = 0x20 + (Math.abs(style) & 15) * 8;
        g.setColor(0xE0000000 | (shade / 2 << 16) | (shade * 3 / 4 << 8) | shade);
        g.fillRect(x, y, w, h);
    }

    /**
     * Part sx, sy, sw x sh of image s put into the box x, y, w x h with the composite mode. The box
     * is in frame pixels, as the image's own size is.
     */
    public static void drawBox(FrameGraphics g, Sprite s, int sx, int sy, int sw, int sh, int x, int y, int w, int h, FrameGraphics.Composite mode) {
        int scale = AppController.getInstance().drawScale;
        FrameGraphics.Composite before = g.composite;
        g.composite = mode;
        g.drawRegion(s, sx, sy, sw, sh, 0, x / scale, y / scale, w, h, 20);
        g.composite = before;
    }
}
