package unnamed;

/**
 * A slot window with one main slot for the item the feature works on and a row of slots under it
 * for what it uses up. The item popup puts a worn (equippable) item in the main slot and any
 * other item in the first free slot.
 */
public abstract class MainSlotWindow extends SlotWindow {
    public Item[] mainSlots = this.addRow(new Item[1]);
    public Item[] slots = this.addRow(new Item[8]);

    public MainSlotWindow(Display display, String title) {
        super(display, title);
    }
}
