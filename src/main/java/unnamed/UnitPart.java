package unnamed;

/**
 * One drawn part of a unit (body, hair, weapon, ...): its frames, its sort keys (entries, one
 * per facing), its tint and clip behaviour.
 */
public class UnitPart {
    public static final int CLIP_HIGH = 1;
    public static final int CLIP_LOW = 2;
    public static final int CLIPPED = 4;
    public static final int ALT_FRAME = 8;

    public RankEntry[] entries = new RankEntry[0];
    public FramePart[] frames = new FramePart[0];
    public int tint;
    public int typeCode;
    public int flags;

    public boolean clipsHigh() {
        return (this.flags & CLIP_HIGH) != 0;
    }

    public boolean clipsLow() {
        return (this.flags & CLIP_LOW) != 0;
    }

    public boolean isClipped() {
        return (this.flags & CLIPPED) != 0;
    }

    public boolean usesAltFrame() {
        return (this.flags & ALT_FRAME) != 0;
    }
}
