package unnamed;

/**
 * One part an item is made of: an effect it carries (one of its options). A part whose effect is
 * of category 14 is a spirit, which the item window shows as an item of its own.
 */
public class ItemPart {
    public ItemOption option;

    public ItemPart(ItemOption option) {
        this.option = option;
    }

    // The kind of effect: its name and category.
    public EffectType getDef() {
        return this.option.type();
    }
}
