package unnamed;

/**
 * The alternate render path that setting 18 above 1 selects: frames are drawn into an image of
 * their own.
 */
public class FrameBuffer {
    public java.awt.image.BufferedImage image;

    public FrameBuffer(int width, int height) {
        this.image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
    }

    public void dispose() {
        this.image = null;
    }
}
