package unnamed;

/**
 * The player's own input to the world: flag is set when a tap sent the player walking, and taken
 * (consume) by the auto walk, which then leaves the walk alone.
 */
public class PlayerInput {
    public boolean flag;

    public boolean consume() {
        boolean f = this.flag;
        this.flag = false;
        return f;
    }
}
