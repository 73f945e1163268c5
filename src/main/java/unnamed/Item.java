package unnamed;

import java.util.Comparator;
import java.util.Vector;

/**
 * One item the player holds or a window shows: its template id, count, expiry, upgrade level and
 * where it lies (container and slot in the player's containers, PlayerState). The item's shared
 * data is its template (getTemplate()).
 * Names used for one thing: id (template id), quantity (count), upgradeLevel (level),
 * container (the container the item came from), slot (its index there), isLocked (bound to the
 * player, cannot be traded or dropped).
 */
public class Item {
    public short id;
    public int quantity;
    // expiry time in ms, -1 for none
    public long expireTime = -1L;
    public byte upgradeLevel;
    public byte quality;
    public int slot = -1;
    public boolean isLocked;
    public boolean equipped;
    // the container the item came from (PlayerState.getContainer) and the owner of an equipment set
    public int container;
    public int ownerId;
    // the text written on a type-99 item, and the option list "id,value,level;..." of the item
    public String text;
    public String attributes;
    // item used only as a view (a preview), not one of the player's items
    public boolean preview;
    public String name;
    public ItemOption[] options = new ItemOption[0];
    // as a shop offer: the list price, the price now (0: the template's) and the units left (0: sold out)
    public int basePrice;
    public int salePrice;
    public int discount;

    // Orders items by template level, highest first.
    public static final Comparator ORDER = new Comparator() {
        public int compare(Object a, Object b) {
            return ((Item)b).getTemplate().level - ((Item)a).getTemplate().level;
        }
    };

    public Item() {
    }

    // An item of template id, count 1.
    public Item(int id) {
        this.id = (short)id;
        this.quantity = 1;
    }

    // An item of template id, count 1, bound to the player when locked (as a prize shows it).
    public Item(int id, boolean locked) {
        this(id);
        this.isLocked = locked;
    }

    public Item(int id, boolean locked, int quantity) {
        this(id, locked);
        this.quantity = quantity;
    }

    // A preview item of the template that carries this name.
    public Item(String name) {
        this.name = name;
        this.preview = true;
        ItemTemplate[] all = AppController.getInstance().itemTemplates;
        for (int i = 0; i < all.length; ++i) {
            if (all[i] != null && all[i].name.equals(name)) {
                this.id = all[i].id;
                break;
            }
        }
    }

    public Item(ItemTemplate template) {
        this(template.id);
    }

    public ItemTemplate getTemplate() {
        return ItemTemplate.get(this.id);
    }

    public String getName() {
        return this.name != null ? this.name : this.getTemplate().name;
    }

    /** The plain item record: id, count, expiry, level, quality, slot, bound flag, attributes. */
    public void read(Packet p) {
        try {
            this.id = p.reader.readShort();
            this.quantity = p.reader.readInt();
            this.expireTime = p.reader.readLong();
            this.upgradeLevel = p.reader.readByte();
            this.quality = p.reader.readByte();
            this.slot = p.reader.readByte();
            this.isLocked = p.reader.readBoolean();
            this.setAttributes(p.reader.readUTF());
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /** A shop offer: the item record, then list price, price now and units left, as ints. */
    public void readOffer(Packet p) {
        this.read(p);
        try {
            this.basePrice = p.reader.readInt();
            this.salePrice = p.reader.readInt();
            this.discount = p.reader.readInt();
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    // The price of the offer now.
    public int getStock() {
        return this.salePrice > 0 ? this.salePrice : this.getTemplate().price;
    }

    // Sets the option list and the options parsed from it.
    public void setAttributes(String attributes) {
        this.attributes = attributes == null || attributes.length() == 0 ? null : attributes;
        this.options = ItemOption.parseAll(this.attributes);
    }

    public Item copy() {
        Item c = new Item();
        c.id = this.id;
        c.quantity = this.quantity;
        c.expireTime = this.expireTime;
        c.upgradeLevel = this.upgradeLevel;
        c.quality = this.quality;
        c.slot = this.slot;
        c.isLocked = this.isLocked;
        c.equipped = this.equipped;
        c.container = this.container;
        c.ownerId = this.ownerId;
        c.text = this.text;
        c.name = this.name;
        c.preview = this.preview;
        c.setAttributes(this.attributes);
        return c;
    }

    public void setLevel(int level) {
        this.upgradeLevel = (byte)level;
    }

    public ItemOption[] getOptions() {
        return this.options;
    }

    public boolean isStackable() {
        return this.getTemplate().stackable;
    }

    public boolean isExpired() {
        return this.expireTime > 0 && this.expireTime < Log.currentTimeMillis();
    }

    // The time left (expireTime counts down in ms): whole days, or h:mm:ss under a day.
    public String remainingTimeText() {
        if (this.expireTime <= 0) {
            return Strings.expiredText;
        }
        long days = this.expireTime / 86400000L;
        return days > 0 ? Log.format(Strings.daysFormat, "" + days) : Log.formatTime((int)(this.expireTime / 1000L));
    }

    // How long the item lasts once bought, in days (at least one).
    public String expiryText() {
        return Log.format(Strings.daysFormat, "" + Math.max(1L, Log.ceilDiv((int)(this.expireTime / 1000L), 86400)));
    }

    // Two records are the same item when they hold the same template at the same place.
    public boolean equals(Object o) {
        if (!(o instanceof Item)) {
            return false;
        }
        Item other = (Item)o;
        return other.id == this.id && other.slot == this.slot && other.container == this.container;
    }

    public int hashCode() {
        return this.id * 31 + this.slot;
    }

    // The options of a list joined into one option list string.
    public static String joinOptions(Vector options) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < options.size(); ++i) {
            if (i > 0) {
                sb.append(';');
            }
            sb.append(options.elementAt(i).toString());
        }
        return sb.toString();
    }

    public static ItemOption[] toOptionArray(Vector options) {
        ItemOption[] a = new ItemOption[options.size()];
        options.copyInto(a);
        return a;
    }
}
