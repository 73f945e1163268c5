package unnamed;

/**
 * Use All: the count dialog (QuantityDialog) set to the whole stack; confirming uses that many of
 * the item at once (request 112 with the slot and the count, Game.useItem).
 */
public class ItemTransferScreen extends QuantityDialog {
  public ItemTransferScreen(Display display, Item item) {
    super(display, item);
    this.command = (byte)112;
    this.setCount(item.quantity);
  }
}
