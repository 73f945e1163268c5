package unnamed;

/**
 * The refine window: the item in the main slot, the materials in the slots under it.
 */
public class RefineWindow extends MainSlotWindow {
    public RefineWindow(Display display) {
        super(display, Strings.refineTitle);
    }
}
