package unnamed;

/**
 * The pointer's state on the interface. reset() forgets the control under a press, so a popup
 * that just opened does not take the release of the tap that opened it.
 */
public class TouchState {
    private static TouchState instance;

    public static TouchState getInstance() {
        if (instance == null) {
            instance = new TouchState();
        }
        return instance;
    }

    public void reset() {
        Widget.focused = null;
    }
}
