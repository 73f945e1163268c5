package unnamed;

/**
 * One frame of a drawn part: the tile image, its draw flags and its offset from the unit's feet.
 */
public class FramePart {
    public short tileId;
    public short flags;
    public short offsetX;
    public short offsetY;
}
