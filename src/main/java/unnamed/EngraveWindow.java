package unnamed;

/**
 * The engrave window: the item in the main slot, the materials in the slots under it.
 */
public class EngraveWindow extends MainSlotWindow {
    public EngraveWindow(Display display) {
        super(display, Strings.engraveTitle);
    }
}
