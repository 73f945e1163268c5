package unnamed;

/**
 * The inscribe window: the item in the main slot, the materials in the slots under it.
 */
public class InscribeWindow extends MainSlotWindow {
    public InscribeWindow(Display display) {
        super(display, Strings.inscribeTitle);
    }
}
