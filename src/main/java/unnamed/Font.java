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

    // The face at the current draw scale, since frame pixels are logical units times columnCount.
    public java.awt.Font scaled() {
        return this.awt.deriveFont(this.awt.getSize2D() * AppController.getInstance().columnCount);
    }
}
