package unnamed;

/**
 * One animation of an effect: which animation, where relative to the effect's anchor, and on
 * which frame of the effect it starts.
 */
public class BlockFrame {
    public short animationId;
    public short offsetX;
    public short offsetY;
    public short startFrame;
}
