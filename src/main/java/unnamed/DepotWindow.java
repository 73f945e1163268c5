package unnamed;

/**
 * An item window that keeps a set of the player's items aside in one grid (items) until the
 * player takes them back.
 */
public class DepotWindow extends SlotWindow {
    public Item[] items = this.addRow(new Item[16]);

    public DepotWindow(Display display) {
        super(display, Strings.depotTitle);
    }
}
