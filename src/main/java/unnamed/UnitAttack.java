package unnamed;

/**
 * What a tutorial step asks the player to have picked: an item id and an amount.
 */
public class UnitAttack {
    public int itemId;
    public int amount;

    public UnitAttack(int itemId, int amount) {
        this.itemId = itemId;
        this.amount = amount;
    }
}
