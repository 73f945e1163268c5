package unnamed;

/**
 * Draws a bar from a region of an image stretched to w x h frame pixels.
 */
public class BarRenderer {
    // The desktop keyboard is the editor: the field only takes the focus.
    public static void openEditor(Cell field, String content, String defaultText, int maxLength, int inputType, boolean password) {
        field.focus();
    }

    public static void draw(Graphics2 g, Sprite s, int sx, int sy, int sw, int sh, int transform, int x, int y, int w, int h, int anchor) {
        g.drawRegion(s, sx, sy, sw, sh, transform, x, y, w, h, anchor);
    }
}
