package unnamed;

/**
 * The socket window: the item in the main slot, the materials in the slots under it.
 */
public class SocketWindow extends MainSlotWindow {
    public SocketWindow(Display display) {
        super(display, Strings.socketTitle);
    }
}
