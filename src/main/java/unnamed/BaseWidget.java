package unnamed;

/**
 * Базовый виджет, положение которого задаётся относительно родителя.
 */
public abstract class BaseWidget extends AbstractLayer {
    private int offsetX; //сохранённое смещение X
    private int offsetY; //сохранённое смещение Y
    private int clipX; //сохранённая область отсечения: X
    private int clipY; //сохранённая область отсечения: Y
    private int clipWidth; //сохранённая ширина
    private int clipHeight; //сохранённая высота

    public Display parent
            ; //родитель
    public boolean visible;
    public boolean highlighted;
    public boolean enabled;

    public LayoutPanel layout;


    @Override
    public void renderTo(FrameGraphics g, Scroller s) {
        try {
            // Saves origin, clip and size so drawFrame can restore them. Calls must be paired.
            offsetX = (g).originX;
            offsetY = (g).originY;
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipWidth = (g).width;
            clipHeight = (g).height;
            int sw = s.width;
            int sh = s.height;
            // The scroller is never larger than the current clip.
            if (sw > clipWidth)
                sw = clipWidth;
            if (sh > clipHeight)
                sh = clipHeight;
            s.drawScrolled(g, getWidth(), getHeight(), sw, sh);
        } catch (Exception ex) {
        }
    }

    @Override
    public void drawFrame(FrameGraphics g) {
        // Restores the state that renderTo saved.
        translateBy(g, offsetX, offsetY);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        translateBy(g, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        return (parent).x + x;
    }

    @Override
    public int getHeight() {
        return (parent).y + y;
    }

    @Override
    public void release() {
    }

    // Draws the widget at its place in its parent.
    public void paint(FrameGraphics g) {
        paintNested(g);
    }


    // An icon in a 30 by 30 cell at x, y, framed lighter when selected.
    public static void drawIcon(FrameGraphics g, int x, int y, int iconId, boolean selected) {
        g.setColor(selected ? 0xFF5080C0 : 0xFF203040);
        g.fillRect(x, y, 30, 30);
        Graphics.drawImage(g, iconId, 0, x + 15, y + 15, 3);
    }

    public void setHighlighted(boolean value) {
        highlighted = value;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }
}
