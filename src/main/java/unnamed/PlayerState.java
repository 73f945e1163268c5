package unnamed;

/**
 * The player's item containers, by location: 0 the bag (inventory), 1 the deposit, 2 the worn
 * equipment, 3 the second equipment layer, 4 the buff slots. An item's container and slot name
 * its place here, so a window that took an item out puts it back with
 * getContainer(item.container)[item.slot] = item. The player record fills them (link).
 */
public class PlayerState {
    private static PlayerState instance;
    public Item[][] containers = new Item[5][0];
    // the bag, the same array as containers[0]
    public Item[] inventory = this.containers[0];
    // a picked item goes straight into the window without asking (RecruitScreen)
    public boolean autoSelect;
    // the player's account id (names the player's saved records) and coins, from the player record
    public int userId;
    public long coins;
    // the player's time on the clock that the server counts, in seconds (WelcomeScreen shows it)
    public int startTick;
    // the money that priced requests spend, from the player record (StatsScreen shows it)
    public long balance;

    public static PlayerState get() {
        if (instance == null) {
            instance = new PlayerState();
        }
        return instance;
    }

    /** Takes the player's containers in location order (the arrays themselves, not copies). */
    public void link(Item[][] byLocation) {
        for (int i = 0; i < byLocation.length && i < this.containers.length; ++i) {
            if (byLocation[i] != null) {
                this.containers[i] = byLocation[i];
                for (int j = 0; j < byLocation[i].length; ++j) {
                    if (byLocation[i][j] != null) {
                        byLocation[i][j].container = i;
                    }
                }
            }
        }
        this.inventory = this.containers[0];
    }

    // The container at a location; the bag for an unknown one.
    public Item[] getContainer(int location) {
        return location >= 0 && location < this.containers.length ? this.containers[location] : this.inventory;
    }

    // How many of a template the bag holds.
    public int countItem(int id) {
        int n = 0;
        for (int i = 0; i < this.inventory.length; ++i) {
            if (this.inventory[i] != null && this.inventory[i].id == id) {
                n += this.inventory[i].quantity;
            }
        }
        return n;
    }

    // --- the equipment sets window (two sets of 16 slots: containers 2 and 3)

    // the slots one set has, which a set's count is shown against
    public int totalCap = 16;

    // How many items a set wears: each filled slot counts one, or its stack size with stacks.
    public int sumItems(Item[] items, boolean stacks) {
        int n = 0;
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null) {
                n += stacks ? items[i].quantity : 1;
            }
        }
        return n;
    }

    // Draws "value/cap" (or the share in percent) at x, y; a full set blinks on frame 1.
    public void drawTotal(FrameGraphics g, int x, int y, int value, int frame, int cap, boolean percent) {
        String text = percent ? (cap > 0 ? value * 100 / cap : 0) + "%" : value + "/" + cap;
        int color = value >= cap && frame == 1 ? -2560 : -1;
        TextStyle.drawRight(TextStyle.modeNormal, g, text, x, y, 0, color, -16777216);
    }

    // Draws marker image kind (a frame of the window's marker sheet) at x, y.
    public void drawMarker(FrameGraphics g, int x, int y, int kind) {
        Graphics.drawImage(g, 95, kind, x, y, 20);
    }

    // The first free bag slot, -1 when the bag is full.
    public int freeSlot() {
        for (int i = 0; i < this.inventory.length; ++i) {
            if (this.inventory[i] == null) {
                return i;
            }
        }
        return -1;
    }

    // the player's membership level, as the server sends it; events need one above 0 to be joined
    public int membership;

    /**
     * The player's items after a change, in the player record's forms: the bag's size and its full
     * records, the deposit's the same way, the worn and the second set (compact), the buff slots
     * (id, in use, slot) and the gold that upgrades spend.
     */
    public void readItems(Packet p) {
        PlayerUnit u = PlayerUnit.getInstance();
        int size = p.readShort();
        if (u.inventory == null || u.inventory.length != size) {
            u.inventory = new Item[size];
        }
        PlayerUnit.readItemArray(p, u.inventory);
        PlayerUnit.readItemArray(p, u.deposit = new Item[p.readShort()]);
        PlayerUnit.readItemsCompact(p, u.slots);
        PlayerUnit.readItemsCompact(p, u.secondLayers);
        for (int i = 0; i < u.buffs.length; ++i) {
            u.buffs[i] = null;
        }
        for (int n = p.readByte(), i = 0; i < n; ++i) {
            Item buff = new Item(p.readShort());
            buff.equipped = p.readBoolean();
            buff.slot = p.readByte();
            if (buff.slot >= 0 && buff.slot < u.buffs.length) {
                u.buffs[buff.slot] = buff;
            }
        }
        // the gold that upgrades spend, which bets, trades and the market check as gold
        u.gold = (int) (u.deadline = p.readLong());
        this.link(new Item[][] { u.inventory, u.deposit, u.slots, u.secondLayers, u.buffs });
    }
}
