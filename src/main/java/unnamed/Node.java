package unnamed;

/**
 * A place that can be bought or taken, as the server lists it: its kind, price and the level the
 * player needs for it.
 */
public class Node {
    public int type;
    public long price;
    public int requiredLevel;
}
