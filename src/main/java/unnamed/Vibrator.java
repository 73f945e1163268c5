package unnamed;

/**
 * Shakes the device, for a hard landing of the player.
 */
public class Vibrator {
    private static Vibrator instance = new Vibrator();

    public static Vibrator get() {
        return instance;
    }

    public void vibrate() {
        Feedback.getInstance().play();
    }
}
