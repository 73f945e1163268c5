package unnamed;

/**
 * An item window with one equipped slot; placing an item there sends the one it replaces back.
 * Remove is offered while pickMode is 1, the window's picking mode.
 */
public class InventoryScreen extends SlotWindow {
    public Item[] equipped = this.addRow(new Item[1]);
    public int pickMode;

    public InventoryScreen(Display display) {
        super(display, Strings.equipTitle);
        this.pickMode = this.mode;
    }
}
