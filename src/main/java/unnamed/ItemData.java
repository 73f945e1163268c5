package unnamed;

/**
 * One entry of the item shop's claim list: its id (what a claim request names), the item and a
 * caption, the group it is listed with, and whether the player may claim it now.
 */
public class ItemData {
    public short id;
    public String name;
    public short category;
    public Item item;
    public boolean claimable;
}
