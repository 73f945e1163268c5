package unnamed;

/**
 * The awaken window: the items to awaken in one row (slots) and the items it has set up in a
 * second row (items); both go back to the player when the window is left.
 */
public class AwakenWindow extends SlotWindow {
    public Item[] slots = this.addRow(new Item[8]);
    public Item[] items = this.addRow(new Item[8]);

    public AwakenWindow(Display display) {
        super(display, Strings.awakenTitle);
    }
}
