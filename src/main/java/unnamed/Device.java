package unnamed;

/**
 * The device the client runs on. A desktop has no vibration, so tap feedback is only counted.
 */
public class Device {
    public static Device current = new Device();
    public int taps;

    public static Device getInstance() {
        return current;
    }

    public Platform.Kind getPlatform() {
        return GameContext.app.getType() == ApplicationHost.ApplicationType.iOS ? Platform.Kind.iOS
            : GameContext.app.getType() == ApplicationHost.ApplicationType.Android ? Platform.Kind.Android : Platform.Kind.Desktop;
    }

    public void playTapFeedback() {
        ++this.taps;
    }
}
