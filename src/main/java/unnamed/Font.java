package unnamed;

/**
 * A text face at the size of one style, measured in frame pixels.
 */
public class Font {
    public static final Font DEFAULT = new Font("Default", java.awt.Font.PLAIN, 12);
    public java.awt.Font awt;
    public int height;
    private String name;

    public Font(String name, int awtStyle, int size) {
        this.name = name;
        this.awt = new java.awt.Font(java.awt.Font.SANS_SERIF, awtStyle, size);
        this.height = size;
    }

    public String name() {
        return this.name;
    }

    // The face at the current draw scale, since frame pixels are logical units times drawScale.
    public java.awt.Font scaled() {
        return this.awt.deriveFont(this.awt.getSize2D() * AppController.getInstance().drawScale);
    }

    // The width of text in logical units.
    public static int stringWidth(Font font, String text) {
        return text == null ? 0 : FrameGraphics.measure(0, font, text).width / AppController.getInstance().drawScale;
    }

    /** Text at x, y (its top), align 0 left, 1 right, 2 centre, with a dark edge when edgeColor is set. */
    public static void drawOutlined(Font font, Graphics g, String text, int x, int y, int align, int color, int edgeColor) {
        ((FrameGraphics)g).drawString(0, font, text, x, y, align, color, edgeColor != 0 ? 1.0F : 0.0F);
    }
}
