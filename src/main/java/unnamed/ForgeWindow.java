package unnamed;

/**
 * The forge window: the item in the main slot, the materials in the slots under it.
 */
public class ForgeWindow extends MainSlotWindow {
    public ForgeWindow(Display display) {
        super(display, Strings.forgeTitle);
    }
}
