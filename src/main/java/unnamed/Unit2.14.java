package unnamed;
import java.util.Vector;

public class Unit2 extends Entity {
	public boolean blocked;
	public byte level;
	public byte priority;
	public byte facing2;
	public short height;
	public short endOffset;
	public int poolIndex = -1;
	public int jumpTarget;
	public Vector listeners = new Vector();
	public int xOffset;
	public String label;
	public byte fadeLevel;
	public byte defaultGroup;
	public byte kind2;
	public BasicBlock grid;
	public BattleUnit controller;
	public StatusEffect blocker;
	public int cooldownTicks;
	public int cooldown2;
	public byte activeIndex2 = -1;
	public byte iconSet;
	public byte animState;
	public boolean flagged2;
	public byte fatigue = -1;
	public short minX;
	public short spawnY;
	public Item[] attackBoxes;
	public Item[] hurtBoxes;
	public Item[] slots = new Item[19];
	public Item[] secondLayers = new Item[19];
	public Item[] buffs = new Item[3];
	public Frame2[] entries = new Frame2[0];
	public Vector queue = new Vector();
	public int castMode;
	public byte alertLevel;
	public byte charges;
	public int elapsed;
	public Board target;
	public int currentHealth;
	public int currentMana;
	public int maxMana;
	public ChatBubble body;
	public Board board;
	public short moveCost;
	public long ageTicks;
	private int cachedValue;
	private Control hookB;
	public byte subState;

	/**
	 * Reads one unit record in the exact wire order, so adding or moving a read shifts every later
	 * field. The arrays are rebuilt first so a reused unit keeps no items from an earlier record.
	 */
	public void readFrom(Packet packet) {
		listeners.clear();
		attackBoxes = null;
		hurtBoxes = null;
		slots = new Item[19];
		secondLayers = new Item[19];
		buffs = new Item[3];
		mode = packet.readByte();
		label = packet.reader.readString();
		fadeLevel = packet.readByte();
		facing2 = packet.readByte();
		kind2 = packet.readByte();
		alertLevel = packet.readByte();
		level = packet.readByte();
		// Integer division truncates toward zero: 250 becomes 2 and -150 becomes -1.
		spawnY = (short)(packet.readShort() / 100);
		currentHealth = packet.readInt();
		jumpTarget = packet.readInt();
		currentMana = packet.readInt();
		maxMana = packet.readInt();
		ageTicks = packet.readLong();
		baseMoveCost = moveCost = packet.readShort();
		// This one short seeds endOffset, listener and cachedValue together.
		short offset = packet.readShort();
		endOffset = offset;
		listener = offset;
		cachedValue = offset;
		charges = packet.readByte();
		Unit2.readItems(packet, this.slots);
		// This check uses the mode just read. It runs after the slots are filled and before the
		// controls are added.
		if (super.mode == 4) {
			finishLayout();
		}
		byte b = packet.readByte();
		// A negative count byte reads no controls.
		for (int i = 0; i < b; ++i) {
			addControl(new Control(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this));
		}
		readEntries(packet);
		// The wire value is shifted up by one, so -1 becomes 0 and 0 becomes 1. A wire value of
		// 127 wraps to -128.
		activeIndex2 = (byte)(packet.readByte() + 1);
		iconSet = packet.readByte();
		castMode = packet.readByte();
		finishLoad();
	}

	public void applyTarget(Tile2 tile, Entity entity) {
		// Any exception is logged and swallowed, so a failure partway can leave fields
		// half-updated.
		try {
			if (!(isActive())) {
				if (target != null) {
					queue.indexOf(target, 0);
					target = null;
				}
			}
			if (!(needsBarrier(true))) {
				if (tile != null) {
					tile.pending = false;
					if (tile.accepts(this)) {
						updateTarget();
						updateRelation(entity);
						// A status tile stores a blocker and returns before grid, mode or cooldown
						// change. It returns with no blocker when entity is null.
						if (tile.hasStatus() && blocker == null) {
							if (entity == null) {
								return;
							}
							blocker = new StatusEffect(tile, entity);
							if (tile.opcode == 36) {
								handleTarget(tile);
							}
							return;
						}
						grid = new BasicBlock(tile, state, this, entity);
						if (isActive() && hookB == null) {
							switch (tile.opcode) {
							case 28:
							case 5:
							case 10:
							case 23:
							case 29: {
								Game.resetBubble();
								body = new ChatBubble(tile.getEffect().id);
								break;
							}
							}
						}
						if (tile.opcode == 28) {
							cooldown2 = 100;
						}
						mode = 3;
						refreshState();
						tile.apply();
						fatigue = -1;
						// Opcode 36 reaches handleTarget only through the status branch above.
						if (tile.opcode != 36) {
							handleTarget(tile);
						}
						if (!(isActive())) {
							if (!(isActive())) {
								Log.trace(getLeft(), getTop(), getRight(), listener, AppController.getInstance().index, AppController.getInstance().count2, AppController.getInstance().frameY, AppController.getInstance().frameLeft);
							}
						}
					}
				} else if (isActive()) {
					AppController.getInstance().scene.showMessage(Strings.noTargetMessage, -2560);
				}
			}
		} catch (Exception exception) {
			Log.error(exception);
		}
	}

	public void readEntries(Packet packet) {
		byte count = packet.readByte();
		int first = 1;
		// The count must be 0 or more; a negative count leaves no room for the default slot at
		// index 0 and throws.
		Frame2[] frame2Array = new Frame2[count + first];
		// slot 0 is a fixed default entry, the rest come from the packet
		frame2Array[0] = new Frame2();
		frame2Array[0].name = Strings.defaultEntryName;
		for (int i = first; i < count + first; ++i) {
			frame2Array[i] = new Frame2();
			String entryName = packet.reader.readString();
			frame2Array[i].name = entryName;
			frame2Array[i].kind = packet.readInt();
			frame2Array[i].hasLayer = packet.readBoolean();
			if (frame2Array[i].hasLayer) {
				readLayer(packet, frame2Array[i]);
			}
			frame2Array[i].init();
			// The extra int is on the wire only for names starting with a space, and it is read
			// after init.
			if (entryName.startsWith(" ")) {
				frame2Array[i].extra = packet.readInt();
			}
		}
		this.entries = frame2Array;
	}

	public Unit2(int health) {
		setSize(30, 48);
		this.health = health;
	}

	public static class IndexSet {
		public int total;
		public int start;
		public int step;
		public int limit;
		public Option2[] options;
		public int[] values;

		public IndexSet(int... values) {
			start = -30;
			step = 20;
			limit = 60;
			options = new Option2[0];
			this.values = values;
			options = new Option2[values.length];
		}
	}
}
