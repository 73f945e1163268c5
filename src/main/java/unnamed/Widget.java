package unnamed;

/**
 * A widget of a window: a control such as a button or check box, or a popup layer. Its position
 * is relative to its window; listener is the window that its actions go to.
 */
public abstract class Widget extends BaseWidget {
    // The layer under the pressed pointer, if any.
    public static AbstractLayer focused;
    public Display listener;
    public boolean selected;
    // a widget that shows a number (a weapon group's bar): the number, and whether the window
    // adds its pending total to it
    public int value;
    public boolean showTotal;

    public void setPosition(int x, int y) {
        this.setDimensions(x, y);
    }

    public void setSize(int width, int height) {
        this.setScreenSize(width, height);
    }

    public void setLocation(int x, int y) {
        this.setPosition(x, y);
    }

    // Centres the widget on cx, cy, kept inside the window.
    public void centerAt(int cx, int cy) {
        this.setPosition(Math.max(0, cx - this.width / 2), Math.max(0, cy - this.height / 2));
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isFocused(int index) {
        return focused == this;
    }

    // Makes x, y the draw origin again: the origin that a popup saved (its own corner) before it
    // drew its scrolled content, so its buttons are drawn at their places on it.
    public void setOrigin(FrameGraphics g, int x, int y) {
        this.translateBy(g, x, y);
    }

    /** A framed panel: fill, border and a lighter top band. */
    public void drawPanel(FrameGraphics g, int x, int y, int w, int h, int kind, int shade, int border, int top, int bottom) {
        g.setColor(0xE0000000 | (shade << 16) | (shade << 8) | shade);
        g.fillRect(x, y, w, h);
        g.setColor(0xFF6080A0);
        g.fillRect(x, y, w, border > 0 ? 1 : 0);
        g.fillRect(x, y + h - bottom, w, bottom);
        g.fillRect(x, y, top, h);
        g.fillRect(x + w - 1, y, 1, h);
    }

    public void drawBackground(FrameGraphics g, int x, int y, int w, int h, int kind, int shade, int edge) {
        this.fillArea(g, x, y, w, h, kind, shade, edge);
    }

    /** A plain filled panel; the last three values pick its shade, as in Display.fillArea. */
    public void fillArea(FrameGraphics g, int x, int y, int w, int h, int kind, int shade, int edge) {
        g.setColor((kind == 80 || kind == -11 ? 0xFF000000 : 0xE0000000) | ((shade & 0xFF) << 16) | ((shade & 0xFF) << 8) | (edge & 0xFF));
        g.fillRect(x, y, w, h);
    }

    @Override
    public void release() {
        this.parent.children.removeElement(this);
    }
}
