package unnamed;

/**
 * Draws a bar from a region of an image stretched to w x h frame pixels.
 */
public class BarRenderer {
    // The desktop keyboard is the editor: the field only takes the focus.
    public static void openEditor(AbstractTextField field, String content, String defaultText, int maxLength, int inputType, boolean password) {
        field.focus();
    }

    // Image id stretched to w x h at x, y (top-left).
    public static void drawBar(FrameGraphics g, int id, int frame, int x, int y, int w, int h) {
        Sprite s = Sprite.load(id, Math.max(1, w), Math.max(1, h));
        g.drawRegion(s, 0, 0, s.width, s.height, 0, x, y, w, h, 20);
    }

    public static void draw(FrameGraphics g, Sprite s, int sx, int sy, int sw, int sh, int transform, int x, int y, int w, int h, int anchor) {
        g.drawRegion(s, sx, sy, sw, sh, transform, x, y, w, h, anchor);
    }

    /** A portrait image at x, y with the anchor given (20 top-left, 3 centre). */
    public static void drawPortrait(FrameGraphics g, Sprite image, int frame, int x, int y, int anchor) {
        draw(g, image, 0, 0, image.width, image.height, 0, x, y, image.width, image.height, anchor);
    }

    // The image helpers (Graphics) under the names the event calendar uses: an item frame of w by h,
    // an icon with its anchor (size is the icon's box), and an image at an opacity (percent).
    public static void drawFrame(FrameGraphics g, int id, int frame, int x, int y, int w, int h) {
        drawBar(g, id, frame, x, y, w, h);
    }

    public static void drawSprite(FrameGraphics g, int id, int frame, int x, int y, int size, byte anchor) {
        Graphics.drawImage(g, id, frame, x, y, anchor);
    }

    public static void drawOverlay(FrameGraphics g, int id, int frame, int x, int y, int alpha) {
        Graphics.drawImage(g, id, frame, x, y, alpha, 20);
    }
}
