package unnamed;

/**
 * What every item of one kind shares: its name, description, type and the requirements to use it.
 * The server sends the table (AppController.itemTemplates, indexed by the template id); an item
 * points at its template by its id.
 */
public class ItemTemplate {
    public short id;
    public String name = "";
    public String description = "";
    // the item's type: which slot it fits and what the windows accept
    public byte type;
    public byte kind;
    public byte category;
    // required player level and rank
    public short level;
    public byte rank;
    // required class (0: any class) and gender (2: both)
    public byte classId;
    public byte gender = 2;
    public boolean stackable;
    // the bag slot a compact item record goes to
    public byte slotType;
    public boolean restricted;
    public short iconId;
    public int price;
    // what wearing the item adds to the wearer's look (RuleTable actions), the farthest reach of its
    // ranged action, the companion it brings (>0 a unit code, <0 an effect), whether a drop blocks
    public short primaryAction;
    public short secondaryAction;
    public short rangeMax;
    public int value;
    public boolean solid;
    // the sprites the item is drawn with; a written item (type 99) shows spriteIds[4] as its picture
    public int[] spriteIds;

    public ItemTemplate(int id) {
        this.id = (short)id;
    }

    // One template record: fields in the order below.
    public static ItemTemplate read(Packet p) {
        ItemTemplate t = new ItemTemplate(0);
        try {
            t.id = p.reader.readShort();
            t.name = p.reader.readUTF();
            t.description = p.reader.readUTF();
            t.type = p.reader.readByte();
            t.kind = p.reader.readByte();
            t.category = p.reader.readByte();
            t.level = p.reader.readShort();
            t.rank = p.reader.readByte();
            t.classId = p.reader.readByte();
            t.gender = p.reader.readByte();
            t.stackable = p.reader.readBoolean();
            t.slotType = p.reader.readByte();
            t.restricted = p.reader.readBoolean();
            t.iconId = p.reader.readShort();
            t.price = p.reader.readInt();
        } catch (Exception e) {
            Log.logException(e);
        }
        return t;
    }

    // The template of an id, or a nameless one until the server has sent the table.
    public static ItemTemplate get(int id) {
        ItemTemplate[] all = AppController.getInstance().itemTemplates;
        if (id >= 0 && id < all.length && all[id] != null) {
            return all[id];
        }
        return new ItemTemplate(id);
    }

    // Stores a template at its id, growing the table as needed.
    public static void put(ItemTemplate t) {
        AppController app = AppController.getInstance();
        if (t.id >= app.itemTemplates.length) {
            ItemTemplate[] grown = new ItemTemplate[t.id + 1];
            System.arraycopy(app.itemTemplates, 0, grown, 0, app.itemTemplates.length);
            app.itemTemplates = grown;
        }
        if (t.id >= 0) {
            app.itemTemplates[t.id] = t;
        }
    }

    /**
     * The item tables the server sends once: the templates, the effect kinds (id, name, category,
     * template) and the price tables of the crafting windows.
     */
    public static void readTables(Packet p) {
        AppController app = AppController.getInstance();
        for (int n = p.readShort(), i = 0; i < n; ++i) {
            put(read(p));
        }
        app.effectTypes = new EffectType[0];
        for (int n = p.readShort(), i = 0; i < n; ++i) {
            EffectType e = new EffectType(p.readShort());
            e.name = p.readString();
            e.category = p.readByte();
            e.template = p.readShort();
            // the table has an entry at every id up to the highest, nameless where none is sent
            for (int k = app.effectTypes.length; k <= e.id; ++k) {
                app.effectTypes = java.util.Arrays.copyOf(app.effectTypes, k + 1);
                app.effectTypes[k] = new EffectType(k);
            }
            app.effectTypes[e.id] = e;
        }
        app.itemValues = readInts(p);
        app.weaponRequiredCosts = readInts(p);
        app.weaponTotalCosts = readInts(p);
        app.armorRequiredCosts = readInts(p);
        app.armorTotalCosts = readInts(p);
        app.accessoryRequiredCosts = readInts(p);
        app.accessoryTotalCosts = readInts(p);
        app.enchantCosts = readInts(p);
    }

    private static int[] readInts(Packet p) {
        int[] a = new int[p.readShort()];
        for (int i = 0; i < a.length; ++i) {
            a[i] = p.readInt();
        }
        return a;
    }
}
