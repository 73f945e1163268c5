package unnamed;

/**
 * One image of an animation frame: which image, its transform (mirroring) and its offset from
 * the anchor.
 */
public class AnimationFrame {
    public int imageId;
    public int transform;
    public short offsetX;
    public short offsetY;
    // a map character's frame (Creature, Template.animations) names its image spriteId and its
    // flip code
    public int spriteId;
    public int code;
}
