package unnamed;

/**
 * Paces the step sound while a unit walks: one step every few moves.
 */
public class Footsteps {
    private static int moves;

    public static void update() {
        if (++moves >= 6) {
            moves = 0;
            EffectBank.stepEffect().play(0.5F);
        }
    }
}
