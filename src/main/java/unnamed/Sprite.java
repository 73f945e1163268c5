package unnamed;

import java.awt.image.BufferedImage;

/**
 * An image. There is no art, so every image id gives a blank placeholder of the asked size.
 */
public class Sprite {
    public BufferedImage image;
    public int width;
    public int height;
    public long lastUsed = System.currentTimeMillis();

    public Sprite(int width, int height) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = this.image.createGraphics();
        g.setColor(new java.awt.Color(255, 255, 255, 48));
        g.fillRect(0, 0, width, height);
        g.dispose();
    }

    public void dispose() {
        this.image = null;
    }

    // The placeholder for an image id, cached until unused for ten seconds.
    public static Sprite load(int id, int width, int height) {
        for (int i = 0; i < GameLoop.cachedTextures.size(); ++i) {
            Sprite s = (Sprite)GameLoop.cachedTextures.elementAt(i);
            if (s.id == id && s.image != null) {
                s.lastUsed = System.currentTimeMillis();
                return s;
            }
        }
        Sprite s = new Sprite(width, height);
        s.id = id;
        GameLoop.cachedTextures.addElement(s);
        return s;
    }

    public int id = -1;

    // A clear image of width x height to draw into (new FrameGraphics(sprite)). It is not cached: its
    // owner hands it to Config.register when it is replaced.
    public static Sprite create(int width, int height) {
        Sprite s = new Sprite(Math.max(1, width), Math.max(1, height));
        s.image = new BufferedImage(s.width, s.height, BufferedImage.TYPE_INT_ARGB);
        return s;
    }
}
