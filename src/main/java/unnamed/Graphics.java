package unnamed;

/**
 * Draws images by id. There is no art: an id gives a blank placeholder of one fixed size.
 */
public class Graphics {
    public static final int SIZE = 16;

    public static void drawImage(FrameGraphics g, int id, int frame, int x, int y, int anchor) {
        Sprite s = Sprite.load(id, SIZE, SIZE);
        g.drawRegion(s, 0, 0, s.width, s.height, 0, x, y, anchor);
    }

    // The same image under the name the item windows use.
    public static void drawSprite(FrameGraphics g, int id, int frame, int x, int y, int anchor) {
        drawImage(g, id, frame, x, y, anchor);
    }

    // A panel box of a style at x, y of w x h (BoxRenderer.drawBox).
    public static void drawPanel(FrameGraphics g, int style, int frame, int x, int y, int w, int h) {
        BoxRenderer.drawBox(g, style, frame, x, y, w, h);
    }

    /** Draws image id turned by angle degrees (clockwise) at x, y; returns the drawn width and height. */
    public static short[] drawRotated(FrameGraphics g, int id, int angle, int x, int y, int anchor) {
        return drawTurned(g, Sprite.load(id, SIZE, SIZE), angle, x, y, anchor);
    }

    /** drawRotated of the image mirrored left to right (a heading on the left half). */
    public static short[] drawRotatedFlipped(FrameGraphics g, int id, int angle, int x, int y, int anchor) {
        Sprite src = Sprite.load(id, SIZE, SIZE);
        Sprite mirrored = new Sprite(src.width, src.height);
        java.awt.Graphics2D t = mirrored.image.createGraphics();
        t.setComposite(java.awt.AlphaComposite.Src);
        t.drawImage(src.image, src.width, 0, 0, src.height, 0, 0, src.width, src.height, null);
        t.dispose();
        return drawTurned(g, mirrored, angle, x, y, anchor);
    }

    // src turned by angle degrees into an image just large enough to hold it, drawn at x, y.
    private static short[] drawTurned(FrameGraphics g, Sprite src, int angle, int x, int y, int anchor) {
        double r = Math.toRadians(angle);
        int w = (int)Math.round(Math.abs(src.width * Math.cos(r)) + Math.abs(src.height * Math.sin(r)));
        int h = (int)Math.round(Math.abs(src.width * Math.sin(r)) + Math.abs(src.height * Math.cos(r)));
        Sprite turned = new Sprite(Math.max(1, w), Math.max(1, h));
        java.awt.Graphics2D t = turned.image.createGraphics();
        t.setComposite(java.awt.AlphaComposite.Src);
        t.setColor(new java.awt.Color(0, 0, 0, 0));
        t.fillRect(0, 0, turned.width, turned.height);
        t.rotate(r, turned.width / 2.0, turned.height / 2.0);
        t.drawImage(src.image, (turned.width - src.width) / 2, (turned.height - src.height) / 2, null);
        t.dispose();
        g.drawRegion(turned, 0, 0, turned.width, turned.height, 0, x, y, anchor);
        return new short[] { (short)turned.width, (short)turned.height };
    }

    /**
     * One animation frame part: while g.rotationMode is set, transform is an angle in degrees;
     * otherwise a draw transform (2 mirrors). Returns the drawn width and height.
     */
    public static short[] drawPart(FrameGraphics g, int id, int transform, int x, int y, int anchor) {
        if (g.rotationMode) {
            return drawRotated(g, id, transform, x, y, anchor);
        }
        Sprite s = Sprite.load(id, SIZE, SIZE);
        g.drawRegion(s, 0, 0, s.width, s.height, transform, x, y, anchor);
        return new short[] { (short)s.width, (short)s.height };
    }

    /** drawImage at alpha percent of the current opacity (a fading drop). */
    public static void drawImage(FrameGraphics g, int id, int frame, int x, int y, int alpha, int anchor) {
        float opacity = g.opacity;
        g.opacity = opacity * alpha / 100.0F;
        drawImage(g, id, frame, x, y, anchor);
        g.opacity = opacity;
    }
}
