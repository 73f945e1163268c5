package unnamed;

/**
 * The host's draw batch. Java2D draws at once, so the batch only tracks its bound texture, mode
 * and how many batches were flushed.
 */
public class Painter {
    public enum Mode { Fill, Line }

    public Object texture;
    public Mode mode = Mode.Fill;
    public boolean drawing;
    public int flushes;

    public void bind(Object texture) {
        this.texture = texture;
    }

    public void begin() {
        this.drawing = true;
    }

    public void setup() {
        this.mode = Mode.Fill;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void clear() {
        this.drawing = false;
    }

    public void draw() {
        this.drawing = false;
    }

    public void flush() {
        ++this.flushes;
    }

    public void dispose() {
        this.texture = null;
    }

    public static void drawImageTransformed(FrameGraphics g, int id, int frame, int x, int y, int transform) {
        Graphics.drawPart(g, id, transform, x, y, 20);
    }

    public static int widthOf(Sprite sprite) {
        return sprite.width;
    }

    public static int heightOf(Sprite sprite) {
        return sprite.height;
    }

    // The list windows draw their sprites through here.
    public static void drawSprite(FrameGraphics g, int id, int frame, int x, int y, int anchor) {
        Graphics.drawSprite(g, id, frame, x, y, anchor);
    }
}
