package unnamed;
import java.util.Vector;

public class Unit2 extends Entity {

    private static Unit2 instance;
    private static int[] levelOffsets = {-10, -10, -10, -10, -10, -8, -5, -5, -3, -2, -2, -1, -1, -1, -1, -1};
    public static int activeCount = 0;

    private int comboCount;
    public boolean inCombat;
    private int comboTimer;
    public boolean isMoving;
    public String label;
    public boolean isVisible;
    public byte fadeLevel;
    public int damage;
    public byte headId;
    private long lastAttackTime;
    public int hp;
    public byte bodyId;
    private long lastHitTime;
    public int maxHp;
    public byte legId;
    private int regenTimer;
    public int mp;
    public byte weaponId;
    public int experience;
    public int maxMp;
    public byte wingId;
    public short minX;
    public byte hairId;
    public short maxX;
    public byte auraId;
    public int gold;
    public short power;
    public short minY;
    public boolean isDead;
    public short maxY;
    public boolean isSitting;
    public short targetX;
    public boolean isFlying;
    public short targetY;
    public boolean isTrading;
    public Item[] bagItems;
    public boolean isInParty;
    public Item[] storageItems;
    private int stepIndex;
    public boolean isPk;
    public int speed;
    public boolean isHidden;
    private int moveDx;
    public boolean isStunned;
    private int moveDy;
    public boolean isFrozen;
    private LinkedUnit linkedUnit;
    public int strength;
    public Unit2 target;
    public int agility;
    private byte stepDirection;
    public int intelligence;
    public Pet pet;
    public int vitality;
    public Mount mount;
    private long lastMoveTime;
    public int potentialPoints;
    public Tile2 defaultPage;
    public int skillPoints;
    public TextLabel nameLabel;
    public int rank;
    public int honor;
    public boolean dirty;
    public AttackMove currentMove;
    public AttackMove nextMove;
    public int classId;
    public int genderId;
    private short hitFlag;
    public int partyId;
    public BattleUnit battleUnit;
    private short hitTimer;
    public int mapId;
    public long lastStepTime;
    public Clan clan;
    public long deadline;
    private int frameIndex;
    public long cooldownEnd;
    public long buffEndTime;
    public int poolIndex;
    public SkillSlot primarySkill;
    public byte facing2;
    public SkillSlot secondarySkill;
    public byte kind2;
    public SkillSlot activeSkill;
    public byte stance;
    public int jumpTarget;
    public int jumpHeight;
    public int jumpSpeed;
    public byte priorityLevel;
    private Sprite bodySprite;
    public long charId;
    private Sprite effectSprite;
    public String clanName;
    private Sprite shadowSprite;
    public byte animState;
    public boolean hasCall;
    public int fatigue;
    public byte prevDir;
    public byte prevAction;
    private int lastTarget;
    private int lastSkill;
    public Item[] slots;
    public Item[] secondLayers;
    public Item[] buffs;
    public Item[] argSlots;
    public Item[] fieldSlots;
    public Tile2[] tileSlots;
    public int activeIndex;
    public int targetId;
    public int lastBranch;
    public int lastRow;
    public int lastCol;
    public int lastSlot;
    public int spawnTick;
    public int lastIndex;
    public boolean needsWide;
    public TextLabel titleLabel;
    public Vector effects;
    public Vector buffEffects;
    public Vector damageTexts;
    public Vector chatLines;
    public Vector followers;
    public Frame2[] frames;
    public Vector pendingEvents;
    private int count;
    private long lastCheck;
    private long lastSyncTime;
    public int lastEventFrame;
    public int walkDelaySlow;
    public int walkDelayNormal;
    public int walkDelayFast;
    public int runDelaySlow;
    public int runDelayNormal;
    public int runDelayFast;
    public int idleDelay;
    private int eventIndex;
    private Vector events;
    public byte priority;

    public Unit2() {
        this.fatigue = -1;
        this.prevDir = -1;
        this.prevAction = -1;
        this.lastTarget = -1;
        this.lastSkill = -1;
        // These lengths bound the slot indexes the read methods accept.
        this.slots = new Item[19];
        this.secondLayers = new Item[19];
        this.buffs = new Item[3];
        this.argSlots = new Item[6];
        this.fieldSlots = new Item[4];
        this.tileSlots = new Tile2[4];
        this.activeIndex = -1;
        this.targetId = -1;
        this.lastBranch = -1;
        this.lastRow = -1;
        this.lastCol = -1;
        this.lastSlot = -1;
        this.spawnTick = -1;
        this.lastIndex = -1;
        this.needsWide = false;
        this.titleLabel = new TextLabel(83, labelFont, labelColor, -1);
        this.effects = new Vector();
        this.buffEffects = new Vector();
        this.damageTexts = new Vector();
        this.chatLines = new Vector();
        this.followers = new Vector();
        this.frames = new Frame2[0];
        this.pendingEvents = new Vector();
        this.count = 0;
        this.lastCheck = 0L;
        this.lastSyncTime = 0L;
        this.lastEventFrame = -1;
        this.walkDelaySlow = 3;
        this.walkDelayNormal = 2;
        this.walkDelayFast = 1;
        this.runDelaySlow = 3;
        this.runDelayNormal = 2;
        this.runDelayFast = 1;
        this.idleDelay = 10;
        this.eventIndex = 0;
        this.events = new Vector();
        this.setSize(30, 48);
        this.priority = 3;
    }

    // Reads full item records and places each one at its own slot index.
    public static void readItemArray(final Packet h, final Item[] array) {
        // Clearing first means any slot not named in the packet ends up null, not left over from
        // the last read.
        for (int i = 0; i < array.length; ++i) {
            array[i] = null;
        }
        // The count is read as a short, while the compact and plain forms read it as a byte.
        for (int count = h.readShort(), j = 0; j < count; ++j) {
            final Item a = new Item();
            a.read(h);
            try {
                // A slot outside the array throws here. The error is logged and only that item is
                // dropped; the record has already been read, so the loop stays in step with the
                // packet.
                array[a.slot] = a;
            } catch (Exception ex) {
                Log.logException(ex);
            }
        }
    }

    // Orders cells by rank ascending, then tier descending, then score descending.
    private static void sortByRank(final Vector vector, final int index) {
        try {
            int next;
            // A swap sort: position i ends up holding the smallest remaining cell under the three
            // keys. Any exception, such as a null cell or a short entries array, ends the sort and
            // leaves the vector only partly ordered.
            for (int i = 0; i < vector.size() - 1; i = next) {
                Cell2 current = (Cell2) vector.elementAt(i);
                int j;
                next = j = i + 1;
                for (; j < vector.size(); j++) {
                    final Cell2 other = (Cell2) vector.elementAt(j);
                    final RankEntry entry = current.entries[index];
                    final byte entryRank = entry.rank;
                    final RankEntry otherEntry = other.entries[index];
                    final byte otherRank = otherEntry.rank;
                    // A higher rank at i is swapped out. A lower rank keeps current in place.
                    if (entryRank > otherRank) {
                        vector.setElementAt(other, i);
                        vector.setElementAt(current, j);
                    } else {
                        if (entryRank != otherRank) {
                            continue;
                        }
                        final byte tier = entry.tier;
                        final byte otherTier = otherEntry.tier;
                        if (tier < otherTier) {
                            vector.setElementAt(other, i);
                            vector.setElementAt(current, j);
                        } else {
                            if (tier != otherTier || entry.score >= otherEntry.score) {
                                continue;
                            }
                            vector.setElementAt(other, i);
                            vector.setElementAt(current, j);
                        }
                    }
                    // Only reached after a swap, so current always names the cell now at position
                    // i.
                    current = other;
                }
            }
        } catch (Exception ex) {}
    }

    // Compact form: the slot comes from the item's template.
    public static void readItemsCompact(final Packet h, final Item[] array) {
        for (int i = 0; i < array.length; ++i) {
            array[i] = null;
        }
        // A negative byte count reads no items.
        for (int count = h.readByte(), j = 0; j < count; ++j) {
            final Item a = new Item();
            // Fields must be read in exactly this order to match the packet layout.
            a.id = h.readShort();
            a.quantity = h.readInt();
            a.expireTime = h.readLong();
            a.upgradeLevel = h.readByte();
            a.quality = h.readByte();
            // The slot is taken from the template instead of the packet, so no slot byte sits
            // between quality and the lock flag here.
            a.slot = a.getTemplate().slotType;
            a.isLocked = h.stream.readBoolean();
            // Items with a slot outside the array are still fully read, keeping the stream
            // aligned, but they are not stored.
            if (a.slot >= 0 && a.slot < array.length) {
                array[a.slot] = a;
            }
        }
    }

    private void applyDefault(final Vector vector, final int n, final int n2) {
        // Passes 0 as the last argument to applyRule.
        this.applyRule(vector, n, n2, 0);
    }

    // Plain form: the slot is read from the packet.
    public static void readItemsPlain(final Packet h, final Item[] array) {
        for (int i = 0; i < array.length; ++i) {
            array[i] = null;
        }
        for (int count = h.readByte(), j = 0; j < count; ++j) {
            final Item a = new Item();
            a.id = h.readShort();
            a.quantity = h.readInt();
            a.expireTime = h.readLong();
            a.upgradeLevel = h.readByte();
            a.quality = h.readByte();
            // Unlike the compact form, a slot byte is read here, before the lock flag.
            a.slot = h.readByte();
            a.isLocked = h.stream.readBoolean();
            if (a.slot >= 0 && a.slot < array.length) {
                array[a.slot] = a;
            }
        }
    }

    private void applyRule(final Vector vector, final int n, final int n2, final int n3) {
        try {
            AppController.getInstance().blocksG[RuleTable.computeIndex(n, this.facing2, this.kind2, this.fadeLevel, n2, n3)].applyBonus(vector);
        } catch (Exception ex) {}
    }

    /**
     * The index depends on facing2, kind2 and fadeLevel, so changing any of them changes which
     * block is used. Any exception, such as an index outside blocksG, is swallowed and nothing is
     * applied.
     */
    private void applyEffect(final Vector vector, final int n, final int n2, final int n3, final int n4) {
        try {
            // Integer division drops the last digit: n4 = 57 gives n5 = 5, and n4 = 9 gives n5 =
            // 0.
            final int n5 = n4 / 10;
            final short computeIndex = RuleTable.computeIndex(n, this.facing2, this.kind2, this.fadeLevel, n2, n3);
            // Branch order decides the result. Every n2 of 28 or more is caught here, so no later
            // branch sees it. For example, n2 = 19 with n4 = 65 gives n5 = 6 and applies 10, and
            // n2 = 18 with n4 = 61 falls to applyBonus.
            if (n2 >= 28 && n5 >= 2) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, 1000);
            } else if ((n2 == 26 || n2 == 27) && n5 >= 6) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, -900);
            } else if ((n2 == 24 || n2 == 25) && n5 >= 6) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, -500);
            } else if ((n2 == 22 || n2 == 23) && n5 >= 5) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, -1500);
            } else if ((n2 == 20 || n2 == 21) && n5 >= 5) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, 25);
            } else if (n2 == 19 && n5 == 6) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, 10);
            } else if (n2 == 19 && n5 == 5) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, 10);
            } else if (n2 == 19 && n5 >= 2) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, 150);
            } else if (n2 == 18 && n5 == 6) {
                AppController.getInstance().blocksG[computeIndex].applyBonus(vector);
            } else if (n2 == 18 && n5 == 5) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, 70);
            } else if (n2 == 18 && n5 >= 2) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, 25);
            } else if (n2 == 17 && n5 == 3) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, -10);
            } else if (n2 == 17 && n5 == 2) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, -10);
            } else if (n2 == 16 && n5 >= 2) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, 25);
            } else if (n2 == 15 && n5 >= 2) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, 25);
            } else if (n2 == 14 && n5 >= 2) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, 25);
            } else if (n2 == 13 && n5 >= 2) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, 25);
            } else if (n2 == 17 && n5 == 4) {
                AppController.getInstance().blocksG[computeIndex].apply(vector, -10);
            } else {
                AppController.getInstance().blocksG[computeIndex].applyBonus(vector);
            }
        } catch (Exception ex) {}
    }

    private void updateAnimation(final boolean b) {
        // The flag forces the mode-0 choice whatever the current mode is.
        if (this.mode == 0 || b) {
            if (this.findButton() != null) {
                this.animState = 2;
            } else {
                this.animState = 0;
            }
            this.refreshAnimation();
        } else if (this.mode == 2) {
            final Button button = this.findButton();
            AppController.getInstance();
            if (button != null) {
                if (this.state == 1) {
                    this.animState = 2;
                } else if (this.state == 0) {
                    this.animState = 4;
                } else {
                    this.animState = 3;
                }
            } else {
                this.animState = 1;
            }
            this.refreshAnimation();
        } else if (this.mode == 1) {
            this.animState = 5;
            this.refreshAnimation();
        } else if (this.mode == 4) {
            this.animState = 6;
            this.refreshAnimation();
        }
        this.notifyChanged();
    }

    private void flagGameReady() {
        if (this.isActive()) {
            Game.getInstance().needsRepaint = true;
        }
    }

    // Runs at most once every 400 ms while not jumping.
    private void pollInterval() {
        // lastCheck starts at 0, so the first call passes the time check. While jumping, lastCheck
        // is not updated, so the next call after landing runs at once.
        if (Log.currentTimeMillis() - this.lastCheck > 400L && !this.isJumping()) {
            // The timer resets even when the unit is not active, so the 400 ms interval keeps
            // running whether or not the scale is set.
            this.lastCheck = Log.currentTimeMillis();
            if (this.isActive()) {
                ViewManager.getView().setScale(0.7f);
            }
        }
    }
}
