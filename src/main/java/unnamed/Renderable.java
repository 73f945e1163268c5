package unnamed;

/**
 * Something that draws itself.
 */
public interface Renderable {
    public void paint(FrameGraphics g);
}
