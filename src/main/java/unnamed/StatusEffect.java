package unnamed;

/**
 * A status skill's hold on a unit (PlayerUnit.blocker): it counts its stage up each tick and may play
 * an animation over the unit.
 */
public class StatusEffect {
    public Skill tile;
    public Entity source;
    public int stage;
    public AnimatedSprite animation;

    public StatusEffect(Skill tile, Entity source) {
        this.tile = tile;
        this.source = source;
    }
}
