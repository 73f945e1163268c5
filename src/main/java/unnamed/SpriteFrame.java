package unnamed;

/**
 * How one kind of missile flies and looks (AppController.missileTypes, picked by a unit's attack): its
 * guidance type, speed, tint, the trail sprites behind it and the head sprites at its tip.
 */
public class SpriteFrame {
    // guidance: 0 straight, 1 and 2 through a waypoint above or below, 3 mirrored head, 4 random of
    // 0..2, 6 tinted, 7 drops from above the target
    public int type;
    public int speed;
    // the tint 1..5 of type 6; it also delays the first trail sprite
    public int colorIndex;
    // one row of animation frames per trail sprite
    public short[][] trailFrames;
    // distance between two trail sprites
    public int trailSpacing;
    // spinning sprites turn on their own instead of facing the target
    public boolean spinTrail;
    public short[] headFrames;
    public boolean spinHead;
}
