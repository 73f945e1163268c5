package unnamed;

import java.util.Vector;

/**
 * A status effect on a unit (stun, root, shield, poison, ...): its type, the value it carries
 * (variant), when it ends and its level. Controls of one protective group are chained in grouped.
 */
public class Control {
    public short type;
    public int variant;
    public long endTime;
    public int level;
    // the unit it is on
    public PlayerUnit target;
    // units it links (type 1117 counts them)
    public Vector targets = new Vector();
    public Vector children = new Vector();
    public Vector grouped = new Vector();
    // the owner's state changed; the icon is drawn again with it
    public boolean dirty = true;

    public Control(short type, int variant, long endTime, int level, PlayerUnit target) {
        this.type = type;
        this.variant = variant;
        this.endTime = endTime;
        this.level = level;
        this.target = target;
    }

    public void apply(PlayerUnit unit) {
        this.target = unit;
        if (!this.targets.contains(unit)) {
            this.targets.addElement(unit);
        }
    }

    // An aura on a map unit (BattleUnit): BattleUnit.tick reads its type every tick.
    public Control(short type, int variant, long endTime, int level, BattleUnit owner) {
        this(type, variant, endTime, level, (PlayerUnit)null);
        this.targets.addElement(owner);
    }

    // The aura holds the map unit among the units it links.
    public void apply(BattleUnit unit) {
        if (!this.targets.contains(unit)) {
            this.targets.addElement(unit);
        }
    }

    /** Links the unit to the value the control carries. */
    public void activate() {
        this.target.linkedId = this.variant;
    }

    public void invalidate() {
        this.dirty = true;
    }

    // Shown over the unit while it runs: a time of 0 or less never ends.
    public boolean isVisible() {
        return this.endTime <= 0L || this.endTime > Log.currentTimeMillis();
    }

    public void draw(FrameGraphics g, int x, int y, PlayerUnit owner) {
        Graphics.drawImage(g, 900 + this.type, owner.isLocked() ? -360 : 0, x, y, 20);
        this.dirty = false;
    }
}
