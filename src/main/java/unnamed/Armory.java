package unnamed;

/**
 * The armory: one slot for the item it works on; placing an item replaces the one there.
 */
public class Armory extends SlotWindow {
    public Item[] slots = this.addRow(new Item[1]);

    public Armory(Display display) {
        super(display, Strings.armoryTitle);
    }
}
