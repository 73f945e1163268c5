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
    // what the offer is sold for, in the first currency that is above 0: A coins, B silver,
    // C card tokens, D gold, E gems (ItemPurchaseScreen checks the matching balance)
    public int currencyA;
    public int currencyB;
    public int currencyC;
    public int currencyD;
    public int currencyE;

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
            String attributes = p.reader.readUTF();
            // a letter (type 99) carries the text written on it where other items carry options
            if (this.getTemplate().type == 99) {
                this.text = attributes;
            } else {
                this.setAttributes(attributes);
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * A shop offer: the item record, then list price, price now and units left, as ints, then
     * which of the five moneys (A to E) it is paid with: its price in each, 0 for the others.
     */
    public void readOffer(Packet p) {
        this.read(p);
        try {
            this.basePrice = p.reader.readInt();
            this.salePrice = p.reader.readInt();
            this.discount = p.reader.readInt();
            this.currencyA = p.reader.readInt();
            this.currencyB = p.reader.readInt();
            this.currencyC = p.reader.readInt();
            this.currencyD = p.reader.readInt();
            this.currencyE = p.reader.readInt();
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

    // An item the player may hand in or use now: one that has not run out.
    public boolean isAvailable() {
        return !this.isExpired();
    }

    // The time left (expireTime counts down in ms): whole days, or h:mm:ss under a day.
    public String remainingTimeText() {
        if (this.expireTime <= 0) {
            return Strings.expiredText;
        }
        long days = this.expireTime / 86400000L;
        return days > 0 ? Log.format(Strings.daysFormat, "" + days) : Log.formatSeconds((int)(this.expireTime / 1000L));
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

    // --- what the item popup (ItemMenu) asks of an item

    // Template types 0 to 9 are the worn kinds (each has its pair of stats, ItemMenu.buildStatLine).
    public static final int WORN_TYPES = 10;
    // the effects (options) that give an item charges, in the order the popup names them
    public static final int[] CHARGE_KINDS = { 353, 565, 563, 567 };
    // the player said yes to the question this item asks before it is used or worn
    public boolean confirmed;
    // the bonus a shop offer gives with the item (ItemPurchaseScreen, ItemGridView)
    public int bonus;

    public boolean isEquippable() {
        return this.getTemplate().type >= 0 && this.getTemplate().type < WORN_TYPES;
    }

    // An item that is not worn is used.
    public boolean isUsable() {
        return !this.isEquippable();
    }

    public boolean isRankLimited() {
        return this.getTemplate().rank > 0;
    }

    // Types 11 to 13 carry effects and an upgrade level but no "+n" in their name.
    public boolean isSpecial() {
        return this.getTemplate().type >= 11 && this.getTemplate().type <= 13;
    }

    // Items whose compact record goes to the buff slots (PlayerState container 4).
    public boolean isTabFourItem() {
        return this.getTemplate().slotType == 4;
    }

    public boolean isInUse() {
        return this.equipped;
    }

    // An item of the same template is still active in the buff slots.
    public boolean isCoolingDown() {
        Item[] buffs = PlayerState.get().getContainer(4);
        for (int i = 0; i < buffs.length; ++i) {
            if (buffs[i] != null && buffs[i] != this && buffs[i].id == this.id) {
                return true;
            }
        }
        return false;
    }

    // A timed item starts its clock once used or worn, so the player is asked first.
    public boolean needsConfirmation() {
        return this.expireTime > 0;
    }

    // The upgrade slots the popup draws: 8, and from level 17 one more per level.
    public int getSlotCount() {
        return !this.isEquippable() && this.upgradeLevel <= 0 ? 0 : this.upgradeLevel >= 17 ? this.upgradeLevel - 8 : 8;
    }

    // The option that gives the item charges: its value is the charge count, its level 1 a bonus
    // charge and 2 a double one.
    private ItemOption chargeOption() {
        for (int i = 0; i < this.options.length; ++i) {
            for (int k = 0; k < CHARGE_KINDS.length; ++k) {
                if (this.options[i].getId() == CHARGE_KINDS[k]) {
                    return this.options[i];
                }
            }
        }
        return null;
    }

    public int chargeCount() {
        ItemOption o = this.chargeOption();
        return o == null ? 0 : o.getValue();
    }

    public boolean hasBonusCharge() {
        ItemOption o = this.chargeOption();
        return o != null && o.getLevel() == 1;
    }

    public boolean hasDoubleBonusCharge() {
        ItemOption o = this.chargeOption();
        return o != null && o.getLevel() >= 2;
    }

    private boolean isChargeKind(int k) {
        ItemOption o = this.chargeOption();
        return o != null && o.getId() == CHARGE_KINDS[k];
    }

    public boolean isFirstBonusKind() {
        return this.isChargeKind(0);
    }

    public boolean isSecondBonusKind() {
        return this.isChargeKind(1);
    }

    public boolean isThirdBonusKind() {
        return this.isChargeKind(2);
    }

    public boolean isFourthBonusKind() {
        return this.isChargeKind(3);
    }

    // The price in the premium currency: a shop offer's price now, 0 for none.
    public int premiumPrice() {
        return this.salePrice;
    }

    public long premiumPriceValue() {
        return this.salePrice;
    }

    // The list price, else the template's.
    public int basePrice() {
        return this.basePrice > 0 ? this.basePrice : this.getTemplate().price;
    }

    // quality is the item's grade, 1 to 5.
    public String gradeName() {
        return this.quality >= 1 && this.quality <= Strings.gradeNames.length ? Strings.gradeNames[this.quality - 1] : "";
    }

    // The templates the item is drawn from: its own (a written item shows its picture, spriteIds[4]).
    public ItemTemplate[] getFurniture() {
        return new ItemTemplate[] { this.getTemplate() };
    }

    // The item's effects are its options.
    public ItemOption[] effects() {
        return this.options;
    }

    // How many items of this one's category lie in container location: that many of its stat
    // effects are active.
    public int countMatches(int location, Game game) {
        int n = 0;
        Item[] items = PlayerState.get().getContainer(location);
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null && items[i].getTemplate().category == this.getTemplate().category) {
                ++n;
            }
        }
        return n;
    }

    // --- which items the windows take (the place buttons of the item popup)

    private boolean wornOrStacked() {
        return this.isEquippable() || this.isStackable();
    }

    public boolean fitsUpgradeWindow() {
        return this.wornOrStacked();
    }

    // two worn items and the material: the charm (template 25), or above +10 a crystal (157, 158)
    public boolean fitsFusionWindow() {
        return this.isEquippable() || this.id == 25 || this.id == 157 || this.id == 158;
    }

    public boolean fitsFormationScreen() {
        return this.isEquippable() || this.id == 658;
    }

    // the weapon slot takes type 13, the backpack item 160
    public boolean fitsInventoryPanel() {
        return this.getTemplate().type == 13 || this.id == 160;
    }

    public boolean fitsMainContainer() {
        return this.wornOrStacked();
    }

    public boolean fitsSocketWindow() {
        return this.wornOrStacked();
    }

    public boolean fitsRefineWindow() {
        return this.wornOrStacked();
    }

    public boolean fitsInscribeWindow() {
        return this.wornOrStacked();
    }

    public boolean fitsForgeWindow() {
        return this.wornOrStacked();
    }

    public boolean fitsEngraveWindow() {
        return this.wornOrStacked();
    }

    // the army slots take items of their kind, 1 to 4
    public boolean fitsArmySlotOne() {
        return this.getTemplate().kind == 1;
    }

    public boolean fitsArmySlotTwo() {
        return this.getTemplate().kind == 2;
    }

    public boolean fitsArmySlotThree() {
        return this.getTemplate().kind == 3;
    }

    public boolean fitsArmySlotFour() {
        return this.getTemplate().kind == 4;
    }

    public boolean fitsItemGridScreen() {
        return !this.isEquippable();
    }

    public boolean fitsTrainingPanel() {
        return !this.isEquippable();
    }

    // --- what a unit (PlayerUnit) reads of the items it wears and carries

    // the nearest distance of the item's ranged action (the template holds the farthest)
    public int rangeMin;
    // the item's tier (the unit picks its item of its own tier)
    public byte tier;
    // where a drop of the item lies on the map: its layer and row
    public int layer;
    public int row;

    public int getCount() {
        return this.quantity;
    }

    // --- what the item windows read of an item's make-up

    // the parts the item carries (its effects), rebuilt from its options by updateAttachments
    public ItemPart[] parts;

    public ItemPart[] getParts() {
        if (this.parts == null) {
            this.updateAttachments();
        }
        return this.parts;
    }

    /** Rebuilds the parts from the options; true when the item carries parts at all (worn items). */
    public boolean updateAttachments() {
        this.parts = new ItemPart[this.options.length];
        for (int i = 0; i < this.options.length; ++i) {
            this.parts[i] = new ItemPart(this.options[i]);
        }
        return this.isEquippable();
    }

    // A weapon's two load groups (the weapon panel's two bars), one per option, in option order;
    // a group the record lacks is empty.
    public ItemGroup[] getGroups() {
        ItemGroup[] groups = new ItemGroup[Math.max(2, this.options.length)];
        for (int i = 0; i < groups.length; ++i) {
            groups[i] = new ItemGroup(i < this.options.length ? this.options[i] : null);
        }
        return groups;
    }

    // What the item adds to a weapon group when it is loaded: one unit per item in the stack.
    public int getWeight() {
        return this.quantity;
    }

    // The icon the item is shown with.
    public int getImage() {
        return this.getTemplate().iconId;
    }

    // a prize that the event calendar marks as one more of its kind to win (the mark over its cell)
    public boolean marked = true;

    // --- what the army and crafting windows ask of an item

    // An item that may still go into a window: one that has not run out.
    public boolean isAlive() {
        return !this.isExpired();
    }

    // A unit for the battle line-up: a living item with a worth in AppController.thresholds
    // (indexed as itemValues), so that a group of units sums to a level.
    public boolean fitsBattleScreen() {
        int i = this.id > 11 ? this.id - 993 : this.id;
        return this.isAlive() && i >= 0 && i < AppController.getInstance().thresholds.length;
    }

    public boolean isEnchantable() {
        return this.fitsMainContainer();
    }

    public boolean isStorable() {
        return this.fitsUpgradeWindow();
    }

    // An upgrade material: an item that is not worn and has a worth in AppController.itemValues
    // (ids up to 11 index it directly, the later materials from 993 on).
    public boolean isMaterial() {
        int i = this.id > 11 ? this.id - 993 : this.id;
        return !this.isEquippable() && i >= 0 && i < AppController.getInstance().itemValues.length;
    }

    // The worn types by the upgrade cost table that prices them: 0 the weapon, 1 to 5 the armour
    // pieces, 6 to 9 the accessories.
    public boolean isWeapon() {
        return this.isEquippable() && this.getTemplate().type == 0;
    }

    public boolean isArmor() {
        return this.isEquippable() && this.getTemplate().type >= 1 && this.getTemplate().type <= 5;
    }

    public boolean isAccessory() {
        return this.isEquippable() && this.getTemplate().type >= 6;
    }

    // the highest upgrade level (the cost tables end there)
    public static final int MAX_UPGRADE = 100;

    public boolean isUpgradeable() {
        return (this.isWeapon() || this.isArmor() || this.isAccessory()) && this.upgradeLevel < MAX_UPGRADE;
    }

    // How many enchant options the item takes: one per grade (quality 1 to 5).
    public int getMaxOptions() {
        return Math.max(0, (int)this.quality);
    }

    // The highest level an enchant option reaches: the last level the enchant cost table prices.
    public int getMaxLevel() {
        return AppController.getInstance().enchantCosts.length - 1;
    }

    // The enchant power of a stone stack: one per stone.
    public int getEnchantValue() {
        return this.quantity;
    }

    // The charge option stands last and new options go before it.
    public boolean hasTrailingOption() {
        ItemOption o = this.chargeOption();
        return o != null && this.options.length > 0 && this.options[this.options.length - 1] == o;
    }

    /** Puts the item's enchant options (all but its charge option) into v; returns the one of id. */
    public ItemOption findOption(Vector v, int id) {
        ItemOption found = null;
        ItemOption charge = this.chargeOption();
        for (int i = 0; i < this.options.length; ++i) {
            if (this.options[i] != charge) {
                v.addElement(this.options[i]);
            }
            if (this.options[i].getId() == id) {
                found = this.options[i];
            }
        }
        return found;
    }

    /**
     * What power buys on the option of effect id: { id, its level now, the level reached, the power
     * that level costs }. Each level costs AppController.enchantCosts[level], up to getMaxLevel().
     */
    public int[] computeEnchant(int power, int id) {
        int[] costs = AppController.getInstance().enchantCosts;
        ItemOption o = this.findOption(new Vector(), id);
        int now = o == null ? 0 : o.getLevel();
        int level = now;
        int need = 0;
        while (level < this.getMaxLevel() && need + costs[level + 1] <= power) {
            need += costs[level + 1];
            ++level;
        }
        return new int[] { id, now, level, need };
    }

    // The item's name line as the popups show it.
    public Label getLabel() {
        return new Label(this.getName(), -1, -16777216);
    }
}
