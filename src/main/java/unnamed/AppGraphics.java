package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * The frame image that the game draws into, with its size and the time between frames.
 */
public class AppGraphics {
    public BufferedImage frame;
    private float deltaTime;
    private long lastFrame = System.nanoTime();
    private Color clearColor = Color.BLACK;
    public int depth;

    public AppGraphics(int width, int height) {
        this.frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public int getWidth() {
        return this.frame.getWidth();
    }

    public int getHeight() {
        return this.frame.getHeight();
    }

    public float getDeltaTime() {
        return this.deltaTime;
    }

    // Called by the host once before each update.
    public void nextFrame() {
        long now = System.nanoTime();
        this.deltaTime = (now - this.lastFrame) / 1.0E9F;
        this.lastFrame = now;
    }

    public void clearColor(float r, float g, float b, float a) {
        this.clearColor = new Color(r, g, b, a);
    }

    public void clear(int mask) {
        java.awt.Graphics2D g = this.frame.createGraphics();
        g.setColor(this.clearColor);
        g.fillRect(0, 0, this.frame.getWidth(), this.frame.getHeight());
        g.dispose();
    }

    // Java2D always blends with the alpha channel, so there is nothing to switch on.
    public void enableBlend(int capability) {
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }
}
