package unnamed;

/**
 * A skill a unit is performing (PlayerUnit.grid): the skill, the unit's state when it started, the unit
 * and its target; each tick draws the next frame until the skill's time is over.
 */
public class BasicBlock {
    public Skill tile;
    public byte state;
    public PlayerUnit unit;
    public Entity target;
    public int frame;
    // ticks the skill plays
    public int length;

    public BasicBlock(Skill tile, byte state, PlayerUnit unit, Entity target) {
        this.tile = tile;
        this.state = state;
        this.unit = unit;
        this.target = target;
        this.length = Math.max(1, tile.cooldown / 25);
    }

    // Next frame; when the skill has played out, the unit leaves it and goes back to idle.
    public void updateDrawing() {
        if (++this.frame >= this.length) {
            this.unit.grid = null;
            this.unit.updateTarget();
        }
    }
}
