package unnamed;

/**
 * Draws images by id. There is no art: an id gives a blank placeholder of one fixed size.
 */
public class Graphics {
    public static final int SIZE = 16;

    public static void drawImage(Graphics2 g, int id, int frame, int x, int y, int anchor) {
        Sprite s = Sprite.load(id, SIZE, SIZE);
        g.drawRegion(s, 0, 0, s.width, s.height, 0, x, y, anchor);
    }

    public static void drawIcon(Graphics2 g, int id, int frame, int x, int y, int anchor) {
        drawImage(g, id, frame, x, y, anchor);
    }
}
