package unnamed;

/**
 * A layer's draw offset and scale.
 */
public class Transform {
    public int offsetX;
    public int offsetY;
    public float scale = 1.0F;
}
