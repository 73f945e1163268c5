package unnamed;

/**
 * Feedback for a pick in a list: a tap on the device.
 */
public class Feedback {
    private static Feedback instance = new Feedback();

    public static Feedback getInstance() {
        return instance;
    }

    public void play() {
        Device.getInstance().playTapFeedback();
    }
}
