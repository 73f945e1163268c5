package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

public class Unit2 extends Entity {

    private static Unit2 instance;
    private long decelStep;
    public long cooldownEnd;
    public long startTick;
    private long lastEventTime;
    public long deadline;
    public int frameCount;
    public long lastHitTime;
    public long ageTicks;
    public BattleUnit controller;
    public boolean blocked;
    public boolean locked;
    public byte kind2;
    public short spawnY;
    public short minX;
    public short offsetY;

    public short moveCost;

    public byte charges;
    private int elapsed;
    public int limit;

    public byte flags;
    public byte stance;
    public byte facing2;
    public byte iconSet;
    public int castMode;

    public int count;

    public Tile2 defaultPage;
    public Item[] attackBoxes;

    private int activeIndex;

    public Vector children2 = new Vector();
    public Vector effects = new Vector();
    public Vector attachments = new Vector();
    public Vector listeners = new Vector();
    public Vector pending = new Vector();
    private Vector events = new Vector();
    public Item[] slots = new Item[0x13];
    public Item[] secondLayers = new Item[0x13];
    public Item[] buffs = new Item[3];

    public byte defaultGroup;

    public byte level;

    public byte alertLevel;
    public byte activeIndex2 = -0x1;
    public int damage;

    public int currentHealth;
    public int maxMana;

    public int currentMana;
    public int jumpTarget;

    public int scoreBonus;

    public byte fadeLevel;

    public byte fatigue = -0x1;

    public int pathLength;
    public int stackDelta;

    public int frame;
    private int cursorIndex;

    public Board target;
    public Board board;
    public Unit2 parent;

    public String title;
    public String label;

    public byte tier;

    public boolean fastMode;

    public static Unit2 getInstance() {
        // Created lazily on first call and reused afterwards.
        if (instance == null) {
            instance = new Unit2();
        }
        return instance;
    }


    private void handleTarget(Tile2 tile) {
        // The active unit is always drawn, with no visibility test.
        if (this.isActive()) {
            Renderer.getRenderer().draw(this.kind2, tile.id, this.isActive());
            return;
        }
        // only draw when the unit's box overlaps the camera view
        if (Log.intersects(this.getLeft(), this.getTop(), this.getRight(), this.height, AppController.getInstance().cameraX, AppController.getInstance().count2, AppController.getInstance().frameY, AppController.getInstance().frameLeft)) {
            Renderer.getRenderer().draw(this.kind2, tile.id, this.isActive());
        }
    }

    public void reset(String name) {
        Game.getInstance().busy = false;
        if (this.isActive()) {
            Game.activeName = name;
        }
        this.mode = 0x5;
        this.defaultGroup = (byte) 0x0;
        this.cursorIndex = 0x0;
        this.target = null;
        this.clearPending();
        this.activeIndex2 = -0x1;
    }

    /**
     * Fields are read strictly in wire order, so adding, removing or resizing any read shifts
     * every field after it.
     */
    public void readFrom(Packet packet) throws IOException {
        (this.listeners).clear();
        this.title = packet.stream.readUTF();
        this.health = packet.readInt();
        this.label = packet.stream.readUTF();
        this.facing2 = packet.readByte();
        this.fadeLevel = packet.readByte();
        this.tier = packet.readByte();
        this.kind2 = packet.readByte();
        this.alertLevel = packet.readByte();
        this.level = packet.readByte();
        this.pathLength = packet.readInt();
        // Wire value is scaled down by 100 with truncation, e.g. 2599 becomes 25.
        this.spawnY = (short) (packet.readShort() / 100);
        this.count = packet.readByte();
        this.currentHealth = packet.readInt();
        this.jumpTarget = packet.readInt();
        this.currentMana = packet.readInt();
        this.maxMana = packet.readInt();
        this.ageTicks = packet.readLong();
        this.startTick = packet.readLong();
        this.deadline = packet.readLong();
        this.lastHitTime = packet.readLong();
        this.cooldownEnd = packet.readLong();
        Game.getInstance().accountLevel = packet.readShort();
        Game.getInstance().accountRank = packet.readByte();
        Game.getInstance().accountFlags = packet.readUnsignedByte();
        this.damage = packet.readInt();
        Game.getInstance().accountPoints = packet.readInt();
        Game.getInstance().refreshAccount();
        short boxCount = packet.readShort();
        // Rejects a negative count before the allocation below, which would otherwise throw
        // NegativeArraySizeException.
        if (boxCount < 0) {
            throw new IOException("Invalid item count: " + boxCount);
        }
        this.attackBoxes = new Item[boxCount];
        Item[] buffArray = this.buffs;
        int i;
        // All buff slots are nulled first, so any slot not sent in this packet ends up empty.
        for (i = 0x0; i < buffArray.length; i++) {
            buffArray[i] = null;
        }
        i = packet.readByte();
        // Counts are signed; a negative count gives zero iterations and reads nothing.
        for (int j = 0x0; j < i; j++) {
            Item gear = new Item();
            gear.id = packet.readShort();
            gear.equipped = packet.readBoolean();
            gear.slot = packet.readByte();
            // Entries with a slot outside 0..2 are dropped, but their fields have already been
            // read, so the stream stays aligned.
            if (gear.slot < 0 || gear.slot >= buffArray.length) {
                continue;
            }
            buffArray[gear.slot] = gear;
        }
        readItemGroup(packet, this.slots);
        readItemGroup(packet, this.secondLayers);
        readItems(packet, this.attackBoxes);
        // A filled slot 10 sets activeIndex2 to 0x32 (50); otherwise it keeps its prior value.
        if (this.slots[0xa] != null) {
            this.activeIndex2 = 0x32;
        }
        i = packet.readByte();
        for (int j = 0x0; j < i; j++) {
            Control chainLink = new Control(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this);
            this.addControl(chainLink);
        }
        Game.getInstance().playerStats.clear();
        i = packet.readShort();
        for (int j = 0x0; j < i; j++) {
            PlayerStats stats = new PlayerStats();
            stats.readFrom(packet);
            Game.getInstance().playerStats.add(stats);
        }
        Game.getInstance().friends.clear();
        i = packet.readShort();
        for (int j = 0x0; j < i; j++) {
            FriendEntry friendData = new FriendEntry();
            friendData.name = packet.stream.readUTF();
            friendData.rank = packet.readByte();
            friendData.online = packet.readBoolean();
            Game.getInstance().friends.add(friendData);
        }
        Game.getInstance().refreshFriends();
        Game.getInstance().enemies.clear();
        i = packet.readShort();
        for (int j = 0x0; j < i; j++) {
            EnemyEntry enemyInfo = new EnemyEntry();
            enemyInfo.name = packet.stream.readUTF();
            enemyInfo.online = packet.readBoolean();
            Game.getInstance().enemies.add(enemyInfo);
        }
        this.readSlots(packet);
        this.readFlags(packet);
        // Stored one higher than sent, so -1 on the wire becomes 0.
        this.fatigue = (byte) (packet.readByte() + 0x1);
        this.iconSet = packet.readByte();
        this.castMode = packet.readByte();
        // These trailing fields may be absent. Any exception here is swallowed, so a partial read
        // keeps whatever was set before it, and the clearing below still runs.
        try {
            Game.getInstance().bonusValue = packet.readInt();
            Game.getInstance().bonusType = packet.readByte();
            Game.getInstance().bonusActive = packet.readBoolean();
            this.readCommands(packet);
        } catch (Exception eta) {
        }
        (this.attachments).clear();
        (this.children2).clear();
        this.clearPending();
        (this.effects).clear();
        this.refreshState();
        this.parent = null;
    }

    public void readLayer(Packet buf, Frame2 target) {

        try {
            int startX = buf.readInt();
            int startY = buf.readInt();
            int endX = buf.readInt();
            int endY = buf.readInt();
            byte len = buf.readByte();

            // A negative length throws here; the catch then leaves target.indexSet unchanged.
            int[] indices = new int[len];
            for (int i = 0; i < len; i++) {
                indices[i] = buf.readShort();
            }

            IndexSet idxstr = new IndexSet(indices);
            // The index set is attached before its bounds are assigned.
            target.indexSet = idxstr;
            idxstr.start = startX;
            idxstr.startY = startY;
            idxstr.endX = endX;
            idxstr.endY = endY;
        } catch (Exception ignored) {
        }
    }

    /**
     * Left edge: center minus half the width.
     */
    @Override
    public int getLeft() {
        return this.centerX - this.width / 0x2;
    }

    public void queueEvent(short x, short y, boolean flush) {
        try {
            if (!this.isActive()) {
                AppController.getInstance();
            }
            (this.events).addElement(new Board(x, y, this.spawnY));
            this.lastEventTime = System.currentTimeMillis();
            // Events are flushed once more than five are queued, or at once when flush is set.
            if ((this.events).size() > 0x5 || flush) {
                this.flushPending();
            }
        } catch (Exception eta) {
        }
    }

    public void readSlots(Packet buf) {
        this.defaultPage = AppController.getInstance().tileEntries[0x1].createTile();

        //type idx
        short wAttackType = buf.readShort();

        // A negative count is clamped to zero, giving an empty skill list.
        Tile2[] loaded = new Tile2[Math.max(0, (int) buf.readShort())];
        int loadedCount = 0;

        //load skills
        for (int i = 0x0; i < loaded.length; i++) {
            //dbIndex
            short idx = buf.readShort();

            // Out-of-range indices are skipped after being read, so the stream stays aligned and
            // the array is trimmed below.
            if (idx < 0 || idx >= AppController.getInstance().tileEntries.length) {
                continue;
            }
            Tile2 slot = AppController.getInstance().tileEntries[idx].createTile();
            loaded[loadedCount++] = slot;
            if (wAttackType == slot.kind) {
                // If several loaded tiles match the type, the last one wins; with no match, entry
                // 1's tile stays the default.
                this.defaultPage = slot;
            }
        }

        // The array is copied only when entries were skipped, e.g. 5 read with 1 skipped gives
        // length 4.
        Tile2[] slots = Game.getInstance().skillTiles = (loadedCount == loaded.length) ? loaded : Arrays.copyOf(loaded, loadedCount);

        Arrays.sort(slots, Tile2.COMPARATOR);
    }
}
