package unnamed;

/**
 * The quiver: slots that hold arrow items (item 310) taken from the bag.
 */
public class QuiverContainer extends SlotWindow {
    public Item[] quiverSlots = this.addRow(new Item[8]);

    public QuiverContainer(Display display) {
        super(display, Strings.quiverTitle);
    }
}
