package unnamed;

/**
 * One kind of item effect, from the table the server sends (AppController.effectTypes): its id,
 * its name, and its category, which says how the item popup lists it (2 stats, 3 to 7 and 10,
 * 11, 15, 16 refine effects lit by the upgrade level, 8 effects of another effect, 14 spirits).
 */
public class EffectType {
    public short id;
    public String name = "";
    public byte category;
    // the item template that shows the effect as an item of its own (a spirit's item), from the table
    public short template;

    public EffectType(int id) {
        this.id = (short)id;
    }

    // The effect type of an id, or a nameless one until the server has sent the table.
    public static EffectType get(int id) {
        EffectType[] all = AppController.getInstance().effectTypes;
        return id >= 0 && id < all.length && all[id] != null ? all[id] : new EffectType(id);
    }
}
