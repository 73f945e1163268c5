package unnamed;

/**
 * The tutorial's progress as the server sends it: the stage, the step within it and what the
 * step asks for. Stages 0 to 12 point the hint at the controls to use; a player who is past the
 * tutorial (or never had one) is at FINISHED, where no hint is shown.
 */
public class Tutorial {
    public static final int FINISHED = 13;
    private static Tutorial instance;
    public int stage = FINISHED;
    public int step;
    private UnitAttack need;

    public static Tutorial state() {
        if (instance == null) {
            instance = new Tutorial();
        }
        return instance;
    }

    /** Moves to a stage and step; a step with no item to pick gives itemId -1. */
    public void set(int stage, int step, int itemId, int amount) {
        this.stage = stage;
        this.step = step;
        this.need = itemId < 0 ? null : new UnitAttack(itemId, amount);
    }

    // What the current step asks the player to pick, or null.
    public UnitAttack requirement() {
        return this.need;
    }
}
