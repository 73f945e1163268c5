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

    // Lays the game out again for the window after a layout option changed.
    public void updateLayout(boolean compact) {
        this.compactLayout = compact;
        Game.getInstance().resize(GameContext.display.getWidth(), GameContext.display.getHeight());
    }

    // Lays the game out again after a display option changed.
    public void updateDisplay(boolean fullView) {
        this.fullView = fullView;
        Game.getInstance().resize(GameContext.display.getWidth(), GameContext.display.getHeight());
    }

    public boolean compactLayout;
    public boolean fullView;

    public void playTapFeedback() {
        ++this.taps;
    }
}
