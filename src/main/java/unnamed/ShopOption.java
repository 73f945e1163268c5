package unnamed;

/**
 * One row of the shop's bundle tab: a title, the items sold together, and whether the bundle can
 * be bought now.
 */
public class ShopOption {
    public String title;
    public Item[] items;
    public boolean active;

    public ShopOption(String title, Item[] items, boolean active) {
        this.title = title;
        this.items = items;
        this.active = active;
    }
}
