package unnamed;

/**
 * Something the player can buy for its item: the offer's id (sent when buying it), its icon,
 * the item it gives and its price.
 */
public class Badge {
    public short id;
    public int iconId;
    public Item item;
    public int price;

    public Badge(short id, int iconId, Item item, int price) {
        this.id = id;
        this.iconId = iconId;
        this.item = item;
        this.price = price;
    }

    // As a market listing (RecruitScreen): the listing's own id (sent to buy or withdraw it), the
    // seller's name and when it ends (seconds, on the clock Log.currentTimeMillis counts).
    public long itemId;
    public String name = "";
    public long endTime;
}
