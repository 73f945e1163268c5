package unnamed;

/**
 * One animation frame of a unit or an effect: the images drawn together (frames) and the layer it
 * is drawn on.
 */
public class Animation {
    public AnimationFrame[] frames = new AnimationFrame[0];
    public int layer;
}
