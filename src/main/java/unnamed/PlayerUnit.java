/*
 * Models one unit on the map: either the local player, which is the lazily created singleton that
 * getInstance returns and isActive compares against, or another unit built from a server record.
 * Because of that split, many branches run only for the local player, such as sounds, prompts, the
 * HUD and the camera. Records arrive through readFrom (the local player's full state) or read (a
 * shorter record); both replace the slot arrays, controls and overhead entries and then settle
 * position and animation. Each tick, advance rebuilds flags from the status controls, drives
 * companions and a clone, rebuilds the worn parts from equipment through the part tables, and then
 * dispatches on mode: walking the Board queue in followPath, making a skill, dropping, climbing or
 * landing. draw and drawOverlay then paint the sorted parts, the afterimages, and the labels and
 * icons stacked above the unit.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

// PlayerUnit 类：游戏中的单位实体，继承自 Entity。
// 负责单位按动作队列移动、跳跃与下落等逻辑。
public class PlayerUnit extends Entity {

    /**
     * The local player. getInstance creates it on first use, and isActive compares a unit against
     * it with equals, so many per-tick branches run only for this object.
     */
    private static PlayerUnit instance;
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
    // how many calendar trips the player has left (the event calendar refuses one at 0)
    public int travelCount;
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
    public boolean isHidden;
    private int moveDx;
    public boolean isStunned;
    private int moveDy;
    public boolean isFrozen;
    public int strength;
    public int agility;
    private byte stepDirection;
    public int intelligence;
    public int vitality;
    public Mount mount;
    private long lastMoveTime;
    public int potentialPoints;
    public Skill defaultSkill;
    public int skillPoints;
    public int rank;
    public int honor;
    public boolean dirty;
    public EffectAnimation currentMove;
    public EffectAnimation nextMove;
    public int classId;
    // a character card of the start (PageMenu): the look it was made with (0-8: the class, from 5
    // its second form), the look of its clothes (AppController.pages) and the text under its name
    public byte slot;
    public int skin;

    /**
     * The level as text: computeLevel turned into a string, so experience that covers two
     * thresholds shows "2".
     */
    public String getIcon() {
        return String.valueOf(this.computeLevel());
    }
    public int genderId;
    private short hitFlag;
    public int partyId;
    public BattleUnit battleUnit;
    private short hitTimer;
    public int mapId;
    public long lastStepTime;
    public long deadline;
    public long cooldownEnd;
    public long buffEndTime;
    public byte facing2;
    public byte kind2;
    public byte stance;
    public int fullHealth;
    public int jumpHeight;
    public int jumpSpeed;
    public byte priorityLevel;
    public long charId;
    private Sprite effectSprite;
    public String clanName;
    private Sprite shadowSprite;
    public byte prevDir;
    public byte prevAction;
    private int lastTarget;
    private int lastSkill;
    public Item[] argSlots;
    public Skill[] skillSlots;
    public int activeIndex;
    public int lastRow;
    public int lastCol;
    public int lastSlot;
    public int spawnTick;
    public int lastIndex = -1;
    public boolean needsWide;
    public Vector buffEffects;
    public Vector damageTexts;
    public Vector chatLines;
    public Vector followers;
    public UnitTitle[] frames;
    public Vector pendingEvents;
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
    public byte priority;

    /**
     * Field initializers run before this body, so the arrays and vectors made here replace the
     * ones the declarations made. Most "none" markers start at -1. The starting priority of 3
     * makes isLocked true and isFacingRight false until updateSpeedState or updateRelation change
     * it.
     */
    public PlayerUnit() {
        this.fatigue = -1;
        this.prevDir = -1;
        this.prevAction = -1;
        this.lastTarget = -1;
        this.lastSkill = -1;
        // Nineteen worn slots. buildParts reads slots 1, 2, 10, 12 and 14 to 18, drawStatusLabel
        // reads slot 12 and advance reads slot 10.
        this.slots = new Item[19];
        this.secondLayers = new Item[19];
        this.buffs = new Item[3];
        this.argSlots = new Item[6];
        this.fieldSlots = new Item[4];
        this.skillSlots = new Skill[4];
        this.activeIndex = -1;
        this.targetId = -1;
        this.lastBranch = -1;
        this.lastRow = -1;
        this.lastCol = -1;
        this.lastSlot = -1;
        this.spawnTick = -1;
        this.lastIndex = -1;
        this.needsWide = false;
        this.effects = new Vector();
        this.buffEffects = new Vector();
        this.damageTexts = new Vector();
        this.chatLines = new Vector();
        this.followers = new Vector();
        this.frames = new UnitTitle[0];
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
        // Every cell is cleared first, so a slot the packet leaves out ends up empty rather than
        // keeping an old item.
        for (int i = 0; i < array.length; ++i) {
            array[i] = null;
        }
        // The count is a signed short, so zero or a negative count reads no records.
        for (int count = h.readShort(), j = 0; j < count; ++j) {
            final Item a = new Item();
            a.read(h);
            // A slot outside the array throws ArrayIndexOutOfBoundsException, which is logged, and
            // only that record is dropped. Item.read has already consumed the record, so the next
            // one still starts in the right place. Two records with the same slot leave the later
            // one.
            try {
                array[a.slot] = a;
            } catch (Exception ex) {
                Log.logException(ex);
            }
        }
    }

    // Orders cells by rank ascending, then tier descending, then score descending.
    private static void sortByRank(final Vector vector, final int index) {
        // Works as a selection sort with swaps. For each position i, the element held there is
        // compared with every later one; whenever a later one should come first, the two trade
        // places and that later element becomes the one compared from then on. For ranks [3, 1,
        // 2], the first pass swaps 3 and 1 to give [1, 3, 2], and the second swaps 3 and 2 to give
        // [1, 2, 3]. index picks which RankEntry of each part is compared. Any exception stops the
        // sort with the order reached so far.
        try {
            int next;
            for (int i = 0; i < vector.size() - 1; i = next) {
                UnitPart current = (UnitPart) vector.elementAt(i);
                int j;
                next = j = i + 1;
                for (; j < vector.size(); j++) {
                    final UnitPart other = (UnitPart) vector.elementAt(j);
                    final RankEntry entry = current.entries[index];
                    final byte entryRank = entry.rank;
                    final RankEntry otherEntry = other.entries[index];
                    final byte otherRank = otherEntry.rank;
                    // A lower rank moves forward. Equal ranks go to the tier test, where the
                    // higher tier moves forward, and equal tiers go to the score test, where the
                    // higher score moves forward. Otherwise the pair stays and the loop continues
                    // without changing current.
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
        // Records here carry no slot. They hold id, quantity, expiry, upgrade level, quality and
        // the lock flag, in that order, and the count is a single byte.
        for (int count = h.readByte(), j = 0; j < count; ++j) {
            final Item a = new Item();
            a.id = h.readShort();
            a.quantity = h.readInt();
            a.expireTime = h.readLong();
            a.upgradeLevel = h.readByte();
            a.quality = h.readByte();
            // The slot comes from the template looked up by id, so id has to be set before this
            // line.
            a.slot = a.getTemplate().slotType;
            a.isLocked = h.readBoolean();
            // A template slot outside the array still has its record read, which keeps the stream
            // aligned, but the item is dropped.
            if (a.slot >= 0 && a.slot < array.length) {
                array[a.slot] = a;
            }
        }
    }

    private void applyDefault(final Vector vector, final int action, final int variant) {
        // The same as applyRule with a subVariant of 0.
        this.applyRule(vector, action, variant, 0);
    }

    // Plain form: the slot is read from the packet.
    public static void readItemsPlain(final Packet h, final Item[] array) {
        for (int i = 0; i < array.length; ++i) {
            array[i] = null;
        }
        // The same record as readItemsCompact with one extra byte, the slot, between quality and
        // the lock flag. Each reader must match what the sender wrote, or every later field in the
        // packet shifts.
        for (int count = h.readByte(), j = 0; j < count; ++j) {
            final Item a = new Item();
            a.id = h.readShort();
            a.quantity = h.readInt();
            a.expireTime = h.readLong();
            a.upgradeLevel = h.readByte();
            a.quality = h.readByte();
            a.slot = h.readByte();
            a.isLocked = h.readBoolean();
            if (a.slot >= 0 && a.slot < array.length) {
                array[a.slot] = a;
            }
        }
    }

    private void applyRule(final Vector vector, final int action, final int variant, final int subVariant) {
        try {
            // The part set is picked by an index built from the action, the unit's facing2, kind2
            // and fadeLevel, and the two variants. The same item can therefore add different parts
            // when any of these changes. An index outside partSets throws, the exception is
            // swallowed, and nothing is added.
            AppController.getInstance().partSets[RuleTable.computeIndex(action, this.facing2, this.kind2, this.fadeLevel, variant, subVariant)].applyBonus(vector);
        } catch (Exception ex) {}
    }

    /**
     * The index depends on facing2, kind2 and fadeLevel, so changing any of them changes which
     * block is used. Any exception, such as an index outside partSets, is swallowed and nothing is
     * applied.
     */
    private void applyEffect(final Vector vector, final int action, final int variant, final int subVariant, final int range) {
        try {
            // Integer division drops the last digit: range = 57 gives tens = 5, and range = 9 gives tens =
            // 0.
            final int tens = range / 10;
            final short computeIndex = RuleTable.computeIndex(action, this.facing2, this.kind2, this.fadeLevel, variant, subVariant);
            // Branch order decides the result. Every variant of 28 or more is caught here, so no later
            // branch sees it. For example, variant = 19 with range = 65 gives tens = 6 and applies 10, and
            // variant = 18 with range = 61 falls to applyBonus.
            if (variant >= 28 && tens >= 2) {
                AppController.getInstance().partSets[computeIndex].apply(vector, 1000);
            } else if ((variant == 26 || variant == 27) && tens >= 6) {
                AppController.getInstance().partSets[computeIndex].apply(vector, -900);
            } else if ((variant == 24 || variant == 25) && tens >= 6) {
                AppController.getInstance().partSets[computeIndex].apply(vector, -500);
            } else if ((variant == 22 || variant == 23) && tens >= 5) {
                AppController.getInstance().partSets[computeIndex].apply(vector, -1500);
            } else if ((variant == 20 || variant == 21) && tens >= 5) {
                AppController.getInstance().partSets[computeIndex].apply(vector, 25);
            } else if (variant == 19 && tens == 6) {
                AppController.getInstance().partSets[computeIndex].apply(vector, 10);
            } else if (variant == 19 && tens == 5) {
                AppController.getInstance().partSets[computeIndex].apply(vector, 10);
            } else if (variant == 19 && tens >= 2) {
                AppController.getInstance().partSets[computeIndex].apply(vector, 150);
            } else if (variant == 18 && tens == 6) {
                AppController.getInstance().partSets[computeIndex].applyBonus(vector);
            } else if (variant == 18 && tens == 5) {
                AppController.getInstance().partSets[computeIndex].apply(vector, 70);
            } else if (variant == 18 && tens >= 2) {
                AppController.getInstance().partSets[computeIndex].apply(vector, 25);
            } else if (variant == 17 && tens == 3) {
                AppController.getInstance().partSets[computeIndex].apply(vector, -10);
            } else if (variant == 17 && tens == 2) {
                AppController.getInstance().partSets[computeIndex].apply(vector, -10);
            } else if (variant == 16 && tens >= 2) {
                AppController.getInstance().partSets[computeIndex].apply(vector, 25);
            } else if (variant == 15 && tens >= 2) {
                AppController.getInstance().partSets[computeIndex].apply(vector, 25);
            } else if (variant == 14 && tens >= 2) {
                AppController.getInstance().partSets[computeIndex].apply(vector, 25);
            } else if (variant == 13 && tens >= 2) {
                AppController.getInstance().partSets[computeIndex].apply(vector, 25);
            } else if (variant == 17 && tens == 4) {
                AppController.getInstance().partSets[computeIndex].apply(vector, -10);
            } else {
                AppController.getInstance().partSets[computeIndex].applyBonus(vector);
            }
        } catch (Exception ex) {}
    }

    private void updateAnimation(final boolean force) {
        // Picks animState from the mode and the walk target. Mode 0 (or force) gives 2 with a
        // target and 0 without. Mode 2 gives 1 without a target; with one it gives 2 for state 1,
        // 4 for state 0 and 3 otherwise. Mode 1 gives 5 and mode 4 gives 6. Any other mode keeps
        // animState, but the listeners are still invalidated at the end.
        if (this.mode == 0 || force) {
            if (this.currentTarget() != null) {
                this.animState = 2;
            } else {
                this.animState = 0;
            }
            this.refreshAnimation();
        } else if (this.mode == 2) {
            final Board current = this.currentTarget();
            AppController.getInstance();
            if (current != null) {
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
        // Only the local player sets needsRepaint; other units leave it alone.
        if (this.isActive()) {
            Game.getInstance().needsRepaint = true;
        }
    }

    // Runs at most once every 400 ms while not jumping.
    private void pollInterval() {
        // lastCheck is updated for every unit, though only the local player hears the sound. A
        // unit that stays in the air past 400 ms plays nothing until it lands. Because lastCheck
        // is already old by then, it plays on the first call after landing.
        if (Log.currentTimeMillis() - this.lastCheck > 400L && !this.isJumping()) {
            this.lastCheck = Log.currentTimeMillis();
            if (this.isActive()) {
                EffectBank.stepEffect().play(0.7f);
            }
        }
    }

    /**
     * The point a mode 7 landing heads for. updateLocalAction copies targetX and targetY here each
     * tick before calling updatePhase.
     */
    public short landingX;
    public short landingY;
    public short endOffset;
    public int limit;
    /**
     * Ticks updateFall waits before dropping. moveTowardTarget sets 10 when its drop reaches home,
     * and drawOverlay raises its shift only when this is 0 in mode 4.
     */
    public int pauseTicks;
    public Board target;
    public Board board;
    public int cooldown;
    public int afterimageTicks;
    /**
     * Landing state: 0 is none, 1 is a landing about to start (startLanding is called next), and 2
     * is a fall toward landingX and landingY. isJumping treats any nonzero value as being in the
     * air.
     */
    public int blockState;
    public int cooldownTicks;
    public int elapsed;
    /**
     * moveTicks counts the ticks spent in moveTowardTarget, and movePhase is its phase: 0 glides
     * up and over, 1 drops home. resetTimers clears both.
     */
    private int moveTicks;
    private int movePhase;

    public int defaultPriority = 2;
    public int defaultPhase = 1;
    public boolean active;

    public byte frameId;
    public BattleUnit controller;
    public Item[] inventory;
    public Item[] deposit;

    /**
     * Three buff cells filled by slot in readFrom. updateBuffs empties those whose item has
     * expired.
     */
    public Item[] buffs = new Item[3];
    /**
     * Per-tick fall speed for the landing and glide code. Each fall tick adds it to y and then
     * raises it by 1.
     */
    private long accelStep;
    private long stepX;
    public short homeX;
    public short homeY;
    public ChatBubble body;

    private void spawnEffect() {
        // Plays the step sound every 850 ms while the unit still has a target or queued steps.
        // updatePhase calls this on each tick of a landing.
        if (Log.currentTimeMillis() - lastStepTime > 850L && !isFinished()) {
            lastStepTime = Log.currentTimeMillis();
            if (isActive()) {
                EffectBank.stepEffect()
                        .play(0.7F);
            }
        }
    }

    public static void queueFirstAction() {
        // Opens the mode choice only from the game screen itself and only outside stage type 10;
        // anywhere else nothing happens.
        if (Game.getInstance().currentScreen instanceof Game && Game.getInstance().getStage().type != 10) {
            Game.getInstance().setScreen(new ModeSelectScreen(Game.getInstance()));
        }
    }

    private void refreshState() {
        // The unit is first put back on its resting point. Any position change that was not also
        // stored in homeX and homeY (endFall, onLanding and setDimensions store it) is undone
        // here. advance ends each tick by calling this on the local player.
        x = homeX;
        y = homeY;

        if (isActive()) {
            Game.getInstance().focus = null;
        }

        Placeable selected = selectedComponent();
        // For the local player, a picked map thing becomes both the position and the resting
        // point. Other units have no selected component.
        if (selected != null) {
            x = homeX = selected.x;
            y = homeY = selected.y;
        } else if (isActive()) {
            // Only applies when nothing is picked. The second mode is requested when its option is
            // on, the stage is not type 10, and the local player has a cooldown end or a last hit
            // time set. Otherwise the first mode is requested when it is already pending, or when
            // it is enabled, unlocked and not yet shown; it is then marked pending with a delay of
            // 120.
            if (GameOptions.getInstance().isSecondModeEnabled() && Game.getInstance().getStage().type != 10 && (getInstance().cooldownEnd > 0L || getInstance().lastHitTime > 0L)) {
                ModeSelectScreen.requestSecondMode();
            } else if ((Game.getInstance().firstModePending ||
                    (GameOptions.getInstance().isFirstModeEnabled()
                            && GameOptions.getInstance().firstModeUnlocked
                            && !Game.getInstance().isFirstModeShown()))
            ) {
                Game.getInstance().firstModePending = true;
                Game.getInstance().firstModeDelay = 120;
                ModeSelectScreen.requestFirstMode();
            }
        }
    }

    private void advanceFrame() {
        // Moves the unit's frame clock one frame, and the row wraps: in a row of 4 frames, timer 3
        // becomes 4 and then 0. With nowhere left to walk, the row is forced to 0 first. An empty
        // row would throw on the last line.
        ++timer;
        if (isFinished()) {
            animState = 0;
        }

        if (timer >= AppController.getInstance().stateFrames[animState].length) {
            timer = 0;
        }

        frameId = AppController.getInstance().stateFrames[animState][timer];
    }

    private void moveTowardTarget() {
        // Counted on every call, in both phases. The glide stops after 10 of them.
        ++moveTicks;
        if (movePhase == 0) {
            // Glide toward a point 60 above the home position
            int newY = homeY - 60;
            long distanceX = Math.abs(homeX - x);
            long distanceY = Math.abs(newY - y);
            // Each glide tick covers a quarter of the remaining distance, at least 1 pixel. From x
            // 100 toward homeX 180 the steps are 20, 15, 11 and so on, so the approach slows as it
            // closes in.
            stepX = distanceX / 4L;
            accelStep = distanceY / 4L;
            if (stepX <= 0L) {
                stepX = 1L;
            }
            if (accelStep <= 0L) {
                accelStep = 1L;
            }

            if (x > homeX) {
                x = (short) (x - stepX);
            } else {
                if (x < homeX) {
                    x = (short) (x + stepX);
                }
            }

            if (y > newY) {
                y = (short) (y - accelStep);
            } else {
                if (y < newY) {
                    y = (short) (y + accelStep);
                }
            }

            // The glide ends on reaching the point or after more than 10 ticks, whichever comes
            // first. The drop then sets x to homeX directly, so it ends at home even if the glide
            // fell short. accelStep restarts at 0, so the drop moves 0 pixels on its first tick,
            // then 1, 2 and 3.
            if (x == homeX && y == newY || moveTicks > 10) {
                movePhase = 1;
                accelStep = 0L;
            }
        } else {
            // Fall with increasing speed until the home position is reached
            y = (short) (y + accelStep);
            ++accelStep;
            x = homeX;
            if (y > homeY) {
                y = homeY;
            }

            // Reaching home leaves a 10-tick pause, switches to mode 4 through finishLayout, and
            // adds sprite 206 at the unit's centre x.
            if (y == homeY) {
                pauseTicks = 10;
                finishLayout();
                Game.getInstance().effects.addElement(new AnimatedSprite(206, getCenterX(), y));
            }
        }
    }

    private void updatePhase() {
        // The landing driver for mode 7. State 1 turns into a fall toward the landing point, and
        // control goes straight back to walking (mode 2) when there is still a target or a queue.
        spawnEffect();
        if (blockState == 1) {
            startLanding(landingX, landingY);
            if (target != null || queue.size() > 0) {
                mode = 2;
            }

            animState = 2;
        } else if (blockState == 2) {
            y = (short) (y + accelStep);
            accelStep++;
            if (y > landingY) {
                y = landingY;
            }

            animState = 4;
            if (x == landingX && y == landingY) {
                Game.getInstance().attacks.add(new EffectAnimation(
                        131,
                        x,
                        y)
                );
                onLanding();
                blockState = 0;
                updateTarget();
                resetTimers();
            }
        }

        // Runs in both states, so the drawn position and box follow the unit every tick.
        refreshLayout();
    }

   public boolean rooted;
   public boolean disarmed;
   /**
    * applyControl adds each type 82 control's variant to this sum.
    */
   public int bonusAmount;
   /**
    * Stays -1 until a type 38 control first holds the unit. It then keeps the facing the unit had
    * at that moment, and later type 38 controls don't change it.
    */
   public byte lockedFacing = -1;
   public short originX;
   public short originY;
   public short destX;
   public short destY;
   public boolean poisoned;
   public boolean burning;
   public boolean snared;
   public Sprite[] extraFrames;
   public boolean shielded;
   public boolean reflecting;
   public boolean silenced;
   public boolean marked;
   public BasicBlock grid;
   public int stateTimer;
   public Board activePath;
   public Board currentPath;
   public int frameIndex;
   public int frameCount;
   public Animation animation;
   public int tickCount;
   public int idleTicks;
   private Control activeControl;
   public boolean hasEffect;
   public byte teamIndex = -1;
   public Sprite[] shadowFrames = new Sprite[19];
   public Sprite[] hitFrames = new Sprite[3];
   public Sprite[] attackFrames = new Sprite[6];
   public Sprite[] deathFrames = new Sprite[4];
   public int targetId = -1;
   // the value a type-68 control links this unit to (Control.activate); -1 none
   public int linkedId = -1;
   /**
    * Controls shown as icons over the unit. registerListener may chain a new control into an
    * existing listener's grouped list instead of adding it here, so this can hold fewer entries
    * than controls.
    */
   public Vector listeners = new Vector<>();
   public Vector effects = new Vector<>();
   public int moveSpeed = 2;
   public int attackSpeed = 1;

   private void advanceQueue() {
      Board next = currentPath;
      if (next != null) {
         // The queued path is moved to active and cleared before followPath(), so followPath() sees it
         // as active and it is never consumed twice.
         activePath = next;
         currentPath = null;
         followPath();
      } else {
         BasicBlock block = grid;
         if (block != null) {
            block.updateDrawing();
         } else {
            updateTarget();
         }
         advanceFrame();
      }
   }

   private void flushPending() {
      // The buffered steps are appended to the walk queue in the order they were buffered, and
      // mode 2 makes advance walk them through followPath. Clearing afterwards leaves the buffer
      // empty for the next batch.
      queue.addAll(events);
      mode = 2;
      events.clear();
   }

   private void finishLayout() {
      // Mode 4 is the drop that updateFall runs. The origin and the destination are both set to
      // where the unit is now.
      mode = 4;
      short x = destX = this.x;
      short y = destY = this.y;
      originX = x;
      originY = y;
      // By operator precedence this reads: an untimed session, or both cooldownEnd and lastHitTime
      // at or below 0. When it holds, the local player is sent to the mode choice.
      if (isActive() && (!Session.getInstance().isTimed() || getInstance().cooldownEnd <= 0L && getInstance().lastHitTime <= 0L)) {
         queueFirstAction();
      }
   }

   private boolean hasRootingControl() {
      // Looks at listeners, not controls, and stops at the first match. A control chained into
      // another listener's grouped list is not seen here.
      boolean found = false;
      for (int i = 0; i < listeners.size(); i++) {
         int type = ((Control) listeners.elementAt(i)).type;
         if (type == 12 || type == 38 || type == 106 || type == 35 || type == 36) {
            found = true;
            break;
         }
      }
      return found;
   }

   private void playControlEffect() {
      // Adds the parts for the held operation (a type 59 or type 100 control) to effects. Type 59
      // gives action 46. Type 100 gives 132, 129 or 146 for variants 1056, 1031 and 1094; for 1117
      // it gives 156 with exactly two targets and 152 otherwise. Any other variant adds nothing.
      // updateEffects calls this after copying the worn parts, so these parts come after them in
      // the list.
      if (hasActiveControl()) {
         Control control = this.activeControl;
         int type = control.type;
         if (type == 59) {
            applyDefault(effects, 46, 0);
            return;
         }
         if (type == 100) {
            int variant = control.variant;
            if (variant == 1056) {
               applyDefault(effects, 132, 0);
               return;
            }
            if (variant == 1031) {
               applyDefault(effects, 129, 0);
               return;
            }
            if (variant == 1094) {
               applyDefault(effects, 146, 0);
               return;
            }
            if (variant == 1117) {
               if (control.targets.size() == 2) {
                  applyDefault(effects, 156, 0);
                  return;
               }
               applyDefault(effects, 152, 0);
            }
         }
      }
   }

   // If the target is occupied, try the neighbouring cells on this unit's row or column first.
   private Board resolveBlockedTarget(Board target) {
      Placeable blocker = Game.getInstance().findBlocker(target, this);
      if (blocker != null) {
         // For example, a unit at (100, 200) that taps a taken cell at (150, 260) tries (150, 200)
         // and then (100, 260). Both keep the target's speed.
         Board sameRow = new Board(target.x, y, target.speed);
         if (Game.getInstance().findBlocker(sameRow, this) == null) {
            return sameRow;
         }
         Board sameColumn = new Board(x, target.y, target.speed);
         if (Game.getInstance().findBlocker(sameColumn, this) == null) {
            return sameColumn;
         }
         // If both neighbours are taken, searchPath starts from the blocker and the target takes
         // the position it ends with. When searchPath finds nothing, that is the blocker's own
         // position.
         searchPath(blocker, 1, false);
         target.setDimensions(blocker.x, blocker.y);
      }
      return target;
   }

   /**
    * control.apply runs first, and then the control's type sets the unit's flags. Types 12, 35,
    * 36, 71 and 106 root it. Type 38 roots and snares it and freezes the facing. Type 51 shields
    * it and 53 makes it reflect. Types 59 and 100 become the active operation. Types 31, 64, 68,
    * 69, 72 and 74 spawn an effect template into effects; 68 also disarms and silences, and 74
    * also marks. Type 101 silences, 82 adds to bonusAmount, and 8, 9 and 10 poison, burn and
    * freeze. Other types set nothing, and no flag is cleared here.
    */
   private void applyControl(Control control) {
      control.apply(this);
      int type = control.type;
      if (type != 12) {
         if (type == 31) {
            Effects.getInstance().templates[450].spawn(effects);
            hasEffect = true;
            return;
         }
         if (type == 38) {
            rooted = true;
            snared = true;
            if (lockedFacing == -1) {
               lockedFacing = facing;
            }
            return;
         }
         if (type == 51) {
            shielded = true;
            return;
         }
         if (type == 53) {
            reflecting = true;
            return;
         }
         if (type == 59) {
            this.activeControl = control;
            return;
         }
         if (type == 64) {
            Effects.getInstance().templates[383].spawn(effects);
            hasEffect = true;
            return;
         }
         if (type == 74) {
            Effects.getInstance().templates[447].spawn(effects);
            hasEffect = true;
            marked = true;
            return;
         }
         if (type == 82) {
            bonusAmount += control.variant;
            return;
         }
         if (type != 106 && type != 35 && type != 36) {
            if (type == 68) {
               Effects.getInstance().templates[451].spawn(effects);
               disarmed = true;
               hasEffect = true;
               silenced = true;
               return;
            }
            if (type == 69) {
               Effects.getInstance().templates[448].spawn(effects);
               hasEffect = true;
               return;
            }
            if (type != 71) {
               if (type == 72) {
                  Effects.getInstance().templates[449].spawn(effects);
                  hasEffect = true;
                  return;
               }
               if (type != 100) {
                  if (type != 101) {
                     switch (type) {
                        case 8:
                           poisoned = true;
                           return;
                        case 9:
                           burning = true;
                           return;
                        case 10:
                           // frozen also makes isStunned true, which locks movement in
                           // isMovementLocked.
                           frozen = true;
                           return;
                        default:
                           return;
                     }
                  }
                  silenced = true;
                  return;
               }
               this.activeControl = control;
               return;
            }
         }
      }
      // Reached only by types 12, 35, 36, 71 and 106; every other type returned above.
      rooted = true;
   }

   public static boolean isNotSpecialFrame() {
      // The currency and experience setters post their message to the game log only when none of
      // these four message and shop screens is showing.
      return !(Game.getInstance().currentScreen instanceof MessageListPage) && !(Game.getInstance().currentScreen instanceof MessagePanel) && !(Game.getInstance().currentScreen instanceof ItemPurchaseScreen)
            && !(Game.getInstance().currentScreen instanceof ShopScreen);
   }

   private boolean isMovementLocked(boolean includeType78) {
      // Movement is locked outright when the unit is stunned or frozen, or when the local player
      // is on auto play. Otherwise a listener of type 12, 36, 38 or 75 locks it, and type 78 does
      // so only when includeType78 is set. applyTarget passes true, so 78 blocks skills; tryMoveTo
      // and updateRelation pass false, so it blocks neither walking nor turning.
      if (!isStunned() && (!Game.getInstance().autoPlay || !isActive())) {
         for (int i = 0; i < listeners.size(); i++) {
            int type = ((Control) listeners.elementAt(i)).type;
            if (type == 12 || type == 36 || type == 38 || type == 75) {
               return true;
            }
            if (type == 78 && includeType78) {
               return true;
            }
         }
         return false;
      }
      return true;
   }

	public byte kind;
	public byte charges;
	public boolean flagged;
	/**
	 * Up to three snapshots of the unit, which draw paints behind it while drawChildren is set.
	 */
	public Vector afterimages = new Vector();
	public byte alertLevel;
	public Attachment attachment;
	/**
	 * Which overhead title drawStatusLabel shows: 0 is the name of the slot 12 item, a value above
	 * 0 is an index into entries, and -1 is none.
	 */
	public byte statusIndex = -1;
	/**
	 * Titles from readEntries: entry 0 is the fixed default, and the packet's entries follow it.
	 */
	public UnitTitle[] entries = new UnitTitle[0];
	public byte defaultGroup;
	public short baseValue;
	public long startTime;
	public long lastTime;
	public long endTime;
	public byte stage;
	public int selectedIndex = -1;
	public Vector extras = new Vector();
	public Vector attachments = new Vector();

	private Control currentOp;

	private short moveFlag;

	private int drawTargetLabel(FrameGraphics g, int x, int y) {
		// Returns the height used, which is 10 with an attachment and 0 without, and draws 10
		// above y. Types 3, 4 and 5 get a prefix; any other type shows the name alone.
		if (this.attachment != null) {
			String label = "";
			switch (this.attachment.type) {
			case 5:
				label = "TT-";
				break;
			case 4:
				label = "TP-";
				break;
			case 3:
				label = "TL-";
				break;
			}
			TextStyle.drawRight(TextStyle.modeNormal, g, label + this.attachment.name, x,
					(y - 10), 2, 0xFFFFF600, 0xFF000000);
			return 10;
		} else
			return 0;
	}

	public static Placeable findVisibleUnit(int x, int y) {
		try {
			// The lookup goes through the map, not the unit list. searchPath uses the result to
			// put a point 1 above what it finds.
			Placeable found = Game.getInstance().map.findAt(x, y);
			// A unit is returned only when its y differs from y by more than 1. Any exception
			// from the lookup yields null.
			if (found != null && Math.abs(y - found.y) > 1)
				return found;
		} catch (Exception e) {
		}
		return null;
	}

	private int drawStatusLabel(FrameGraphics gfx, int x, int y) {

		// Returns the top for the next overhead element. With statusIndex 0, the slot 12 item's
		// name is cleaned by two patterns and drawn in the style of computeRank. It returns y
		// minus 10 only for a rank above 0; a rank of 0 or below falls through to y plus 2.
		if (this.statusIndex == 0) {
			if (this.slots[12] != null) {
				String status = this.slots[12].getTemplate().name;
				status = status.replaceAll(Strings.nameStripPattern, "").trim();
				status = status.replaceAll(Strings.nameCleanupPattern, "").trim();

				// Ranks 1 to 3 share the style of rank 4. The default style covers 0, negative
				// ranks and any rank above 13.
				switch (computeRank()) {
				case 13: {
					TextStyle.drawStyled(TextStyle.modeUnderline, gfx, "+" + status + "+", x + 1, y - 9, 2,
							0xFF032C20, 2, 0);
					TextStyle.drawStyled(TextStyle.modeUnderline, gfx, "+" + status + "+", x, y - 10, 2,
							0xFF0BCAA1, 3, 0);
				}
					break;
				case 12: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, "*" + status + "*", x, y - 10, 2, 0xFFBD0221, 3,
							0);
				}
					break;
				case 11: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, ">>" + status + "<<", x, y - 10, 2, 0xFFDF02F0, 2,
							0);
				}
					break;
				case 10: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, "<<" + status + ">>", x, y - 10, 2, 0xFFF6FF00, 3,
							0);
				}
					break;
				case 9: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, status, x, y - 10, 2, 0xFF00FFA2, 3, 0);
				}
					break;
				case 8: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, status, x, y - 10, 2, 0xFF00A8FF, 3, 0);
				}
					break;
				case 7: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, status, x, y - 10, 2, 0xFFFF0000, 4, 0);
				}
					break;
				case 6: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, status, x, y - 10, 2, 0xFFE90375, 4, 0);
				}
					break;
				case 5: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, status, x, y - 10, 2, 0xFFFF6C00, 4, 0);
				}
					break;
				case 4: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, status, x, y - 10, 2, 0xFF028E7F, 5, 0);
				}
					break;
				case 3:
				case 2:
				case 1: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, status, x, y - 10, 2, 0xFF028E7F, 5, 0);
				}
					break;
				default: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, status, x, y - 10, 2, 0xFF9D02FF, 2, 0);
				}
				}
				if (computeRank() > 0) {
					return y - 10;
				}
			}
		} else if (this.statusIndex > 0 && this.statusIndex < this.entries.length) {
			UnitTitle entry = this.entries[this.statusIndex];
			if (entry.animated) {
				if (entry.animation != null) {
					x += entry.animation.offsetX;
					y += entry.animation.offsetY;
					// The frame follows the wall clock. With frameDuration 100 and 3 options, at
					// 12345 ms the index is 123 % 3, which is 0, so each frame shows for 100 ms.
					int index = (int) (System.currentTimeMillis() / entry.animation.frameDuration
							% entry.animation.options.length);
					Sprite option = entry.animation.options[index];
					if (option != null) {
						gfx.drawRegion(option, 0, 0, option.width, option.height, 0, x, y, scaleSize(option.width,
								this.entries[this.statusIndex].animation.scale), scaleSize(option.height, this.entries[this.statusIndex].animation.scale), 3);
					} else {
						// A frame not yet loaded is loaded from its image id and stored in
						// options. Nothing is drawn on this call; the next draw uses the stored
						// sprite.
						IndexSet set = this.entries[this.statusIndex].animation;
						Sprite sprite = Sprite.load(set.values[index], Graphics.SIZE, Graphics.SIZE);
						if (sprite != null) {
							this.entries[this.statusIndex].animation.options[index] = sprite;
							GameLoop.cachedTextures.remove(sprite);
						}
					}
					return y;
				}
			} else {
				// A positive colour draws spaced text with the colour negated and takes 12 pixels.
				// Zero or a negative colour is used as it is and takes 10.
				if (entry.color > 0) {
					TextStyle.drawSpacedText(TextStyle.modeUnderline, gfx, entry.text.trim(), x, y - 10,
							2, -this.entries[this.statusIndex].color, 3, 1, 1, 3);
					return y - 12;
				} else {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, entry.text.trim(), x, y - 10, 2,
							entry.color, 3, 0);
					return y - 10;
				}
			}
		}
		return y + 2;
	}

	// Rank of the item held in slot 12; 0 when the slot is empty.
	private int computeRank() {
		// For example, id 130 gives 7, id 535 gives 11, and id 124 gives 12 instead of the 1 the
		// subtraction would give. Id 100 gives -23, which drawStatusLabel draws in its default
		// style.
		return this.slots[12] != null
				? (this.slots[12].id == 535 ? 11
						: (this.slots[12].id == 124 ? 12
								: (this.slots[12].id == 345 ? 13 : this.slots[12].id - 123)))
				: 0;
	}

	private void startLanding(int newX, int newY) {
		// Sets the landing point and state 2, so the next updatePhase falls toward it. accelStep 0
		// makes the first fall tick move 0 pixels, and mode 7 routes advance to updateLocalAction.
		this.targetX = (short) newX;
		this.targetY = (short) newY;
		this.blockState = 2;
		this.accelStep = 0L;
		this.mode = 7;
	}

	private void updateAttachments() {
		// Removing currentAttack first keeps it out of the hit pass below. The loop runs
		// backwards, so removing a finished move doesn't skip the one after it.
		this.attachments.removeElement(this.currentAttack);

		for (int index = this.attachments.size() - 1; index >= 0; --index) {
			EffectAnimation move = (EffectAnimation) this.attachments.elementAt(index);
			move.hitTarget(this);
			if (move.isFinished()) {
				this.attachments.removeElement(move);
			}
		}

	}

	private int drawStatusIcons(FrameGraphics gfx, int x, int y) {
		// Only the first attachment of type 84 or 85 counts, because whichever comes first in the
		// list ends the search. An 84 listed before an 85 therefore shows the countdown and not
		// the effect label.
		int index = 0;

		EffectAnimation countdownMove = null;
		EffectAnimation effectMove = null;
		for (; index < this.attachments.size(); ++index) {
			EffectAnimation move = (EffectAnimation) this.attachments.elementAt(index);
			if (move.typeId == 84) {
				countdownMove = move;
				break;
			}

			if (move.typeId == 85) {
				effectMove = move;
				break;
			}
		}

		if (effectMove != null) {
			// The label rises with the move's frame. Above frame 14 it sits 5 pixels up, above 19
			// it sits 10 up, and above 24 it sits 15 up. Frames 14 and below show nothing.
			if (effectMove.frameIndex > 24) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.effectLabel, x, y - 15, 2, 0xFFFFFFFF, 0xFF97F8A0,
						0, 8);
			} else if (effectMove.frameIndex > 19) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.effectLabel, x, y - 10, 2, 0xFFFFFFFF, 0xFF97F8A0, 0,
						8);
			} else if (effectMove.frameIndex > 14) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.effectLabel, x, y - 5, 2, 0xFFFFFFFF, 0xFF97F8A0, 0,
						8);
			}
		} else if (countdownMove != null) {
			if (countdownMove.frameIndex > 24) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.countdownLabel + " " + getCountdown(), x, y - 15, 2,
						0xFFFFFFFF, 0xFF00FFFF, 0, 8);
			} else if (countdownMove.frameIndex > 19) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.countdownLabel + " " + getCountdown(), x, y - 10, 2,
						0xFFFFFFFF, 0xFF00FFFF, 0, 8);
			} else if (countdownMove.frameIndex > 14) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.countdownLabel + " " + getCountdown(), x, y - 5, 2,
						0xFFFFFFFF, 0xFF00FFFF, 0, 8);
			}
		} else {
			// Without either move, kind 0 shows the first that applies of flagged, alert level 1
			// and charges, and kinds 1 to 3 each show their own label. The return is y minus 13
			// whatever was drawn.
			if (this.kind == 0) {
				if (this.flagged) {
					TextStyle.drawStyled(TextStyle.modeItalic, gfx, Strings.flaggedLabel, x, y - 13, 2,
							0xFFFF33B9, 4, 1);
				} else if (this.alertLevel == 1) {
					TextStyle.drawStyled(TextStyle.modeItalic, gfx, Strings.alertLabel, x, y - 13, 2,
							0xFFFF33FF, 4, 1);
				} else if (this.charges > 0) {
					TextStyle.drawStyled(TextStyle.modeItalic, gfx, Strings.chargedLabel, x, y - 13, 2,
							0xFFFFFFFF, 4, 1);
				}
			} else if (this.kind == 1) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.firstKindLabel, x, y - 14, 2, 0xFFFFFFFF,
						0xFFFFF600, 0, 20);
			} else if (this.kind == 2) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.secondKindLabel, x, y - 14, 2, 0xFFFFFFFF,
						0xFFFFF600, 0, 20);
			} else if (this.kind == 3) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.thirdKindLabel, x, y - 5, 2, 0xFFFFFFFF,
						0xFFFFF600, 0, 20);
			}
		}

		return y - 13;
	}

	private void resetToDefault() {
		// Sends the unit back to its anchor by landing. State 1 makes the next updatePhase call
		// startLanding toward targetX and targetY.
		this.mode = 7;
		this.targetX = this.anchorX;
		this.targetY = this.anchorY;
		this.blockState = 1;
	}

	private void captureSnapshot() {
		if (AppController.getInstance().tickCount % 4 == 0) {
			// At most three snapshots are kept, and the oldest is dropped first. A snapshot is
			// taken only when tickCount is a multiple of 4.
			if (this.afterimages.size() >= 3) {
				this.afterimages.remove(0);
			}

			// The copy is a fresh unit placed at the anchor point with this unit's mode, state,
			// priority and frame. It holds the same part objects, added into its own effects list.
			PlayerUnit copy = new PlayerUnit();
			copy.setDimensions(this.anchorX, this.anchorY);
			copy.mode = this.mode;
			copy.state = this.state;
			copy.priority = this.priority;
			copy.defaultGroup = this.defaultGroup;
			copy.effects.addAll(this.effects);
			this.afterimages.add(copy);
		}

		// The countdown drops by 1 on every call, not only on snapshot ticks. The 100 that opcode
		// 28 sets in applyTarget lasts 100 calls and yields a snapshot whenever the app's
		// tickCount is a multiple of 4.
		if (this.afterimageTicks > 0) {
			--this.afterimageTicks;
		}

	}

	/**
	 * The position at the start of the latest followPath call.
	 */
	private int prevX;
	private int prevY;
	/**
	 * The position after the last followPath step; syncPosition also copies it.
	 */
	public short drawX;
	public short drawY;
	public boolean trailEnabled; // 每 20 帧生成一个 Trail
	private byte carriedSpeed; // 连续下行时累积的速度
	public AnimatedSprite effect;
	private int lastAnimFrame;
	public int pathLength;
	public byte animState; // 1: 悬空, 2: 上移, 3: 有支撑, 4: 下移
	public byte fatigue = -1;
	public Vector queue = new Vector<>(); // 动作队列
	public Vector pending = new Vector<>();

	// 每帧推进移动：朝当前目标动作移动，处理上升、下落与下行阶段；
	// 玩家未斜向移动且位置与 Tracker 不同时返回 true
	private boolean followPath() {
		try {
			// Records the position before this call's move.
			prevX = x;
			prevY = this.y;
			// 每行动1次，耐力变化
			Item equipment = this.slots[10];
			// Fatigue only counts while slot 10 holds an item, and it stops once it passes 50, so
			// it tops out at 51. applyTarget sets it back to -1 when a skill starts.
			if (equipment != null && this.fatigue <= 50) {
				this.fatigue++;
			}
			Board action = this.target;
			int dx;
			int dy;
			int movedDiagonally;
			if (action != null) {
				// Speed is compared with the step's target speed first. This can change state and
				// priority, and therefore which way the unit faces.
				updateSpeedState(action);
				Board current = this.target;
				byte speed = current.speed;
				// With a step speed set, dx and dy are that speed plus the queue length, so a unit
				// with a backlog walks faster: speed 3 with 2 queued steps moves 5 a tick. A speed
				// of 0 uses the step's own stepX and stepY.
				if (speed != 0) {
					dx = speed + queue.size();
					dy = this.target.speed + queue.size();
				} else {
					dx = current.stepX;
					dy = current.stepY;
				}
				Board step = this.target;
				int phase = step.phase;
				// Phase 0 or below is plain walking; a positive phase is a jump or fall, handled
				// further down.
				if (phase <= 0) {
					short selfX = x;
					short targetX = step.x;
					if (selfX != targetX && this.y != step.y) {
						// 两个方向都有偏移：按比例斜向移动
						int distX = Math.abs(selfX - targetX);
						int distY = Math.abs(this.y - this.target.y);
						if (distX < dx) {
							dx = distX;
						}
						if (distY < dy) {
							dy = distY;
						}
						// For example, with distX 100, distY 40 and dx 5, dy becomes 40 / (100 /
						// 5), which is 2. The unit moves 5 across for every 2 down and stays close
						// to the straight line.
						if (distX > distY) {
							dy = distY / (distX / dx);
						} else if (distY > distX) {
							dx = distX / (distY / dy);
						}
						Placeable goal = this.target;
						if (goal.x < x) {
							dx = -dx;
						}
						if (goal.y < this.y) {
							dy = -dy;
						}
						movedDiagonally = 1;
					} else {
						// Reached when the step shares this unit's column, its row, or both. A
						// step below moves straight down, one above moves straight up, one on the
						// same row moves sideways, and the same point means standing still.
						if (Log.distance(selfX, this.y, targetX, step.y) < 20) {
							short selfY = this.y;
							Placeable goal = this.target;
							short targetY = goal.y;
							if (selfY < targetY) {
								dx = 0;
							} else if (selfY <= targetY) {
								short fromX = x;
								short toX = goal.x;
								if (fromX < toX) {
									dy = 0;
								} else if (fromX > toX) {
									dx = -dx;
									dy = 0;
								} else {
									dy = 0;
									dx = 0;
								}
							} else {
								dy = -dy;
								dx = 0;
							}
						} else {
							short selfY = this.y;
							Placeable goal = this.target;
							short targetY = goal.y;
							if (selfY < targetY) {
								dx = 0;
							} else if (selfY <= targetY) {
								short fromX = x;
								short toX = goal.x;
								if (fromX < toX) {
									dy = 0;
								} else if (fromX > toX) {
									dx = -dx;
									dy = 0;
								} else {
									dy = 0;
									dx = 0;
								}
							} else {
								dy = -dy;
								dx = 0;
							}
						}
						// 不越过目标
						int distX = Math.abs(x - this.target.x);
						int distY = Math.abs(this.y - this.target.y);
						// For example, a unit 3 pixels short with dx 5 gets dx 3, so it lands
						// exactly on the step and the arrival test below matches.
						if (distX < Math.abs(dx)) {
							dx = dx <= 0 ? -distX : distX;
						}
						if (distY < Math.abs(dy)) {
							if (dy > 0) {
								dy = distY;
							} else {
								dy = -distY;
							}
						}
						movedDiagonally = 0;
					}
				} else {
					if (phase > 0) {
						// destY is reset to the step's y each tick. In quick mode an unforced jump
						// is dropped: phase 0 turns it into a plain walk from the next call.
						step.destY = step.y;
						if (Settings.getInstance().quickMode && !step.forced) {
							step.phase = 0;
						} else {
							int offsetX = step.x - x;
							int offsetY;
							if (step.isRising()) {
								// 上升阶段：逐帧减速，到达顶点后进入下一阶段
								int destY = step.destY;
								short currentY = this.y;
								// The shift binds after the subtraction, so velocity is four times
								// the gap, kept in sixteenths. With destY 100 and y 180 the
								// velocity is -320, the rise is -320 >> 4, which is -20, and a
								// remainder of 0 carries into the next tick.
								int velocity = step.velocity = destY - currentY << 2;
								int accumulated = step.remainder + velocity;
								offsetY = accumulated >> 4;
								step.remainder = accumulated & 0xf;
								// The rise is then capped at the step's speed while the unit is
								// farther from baseY than range, and at 10 within it. It is never
								// less than 1 pixel up. In the example above, -20 is cut to -10.
								int maxRise = -(Math.abs(step.baseY - currentY) > step.range ? step.speed : 10);
								if (offsetY < maxRise) {
									offsetY = maxRise;
								}
								if (offsetY >= 0) {
									offsetY = -1;
								}
								// At the peak, stopAtPeak ends the jump there. Otherwise the
								// counters reset, an 8-tick delay is set, and the step moves to
								// its next phase without moving on this tick.
								if (this.y + offsetY <= step.destY) {
									if (step.stopAtPeak) {
										step.phase = 0;
									} else {
										step.delay = 8;
										step.destY = step.y;
										step.remainder = 0;
										step.velocity = 0;
										step.phase++;
										offsetY = 0;
									}
								}
							} else if (step.isFalling()) {
								// 下落阶段：逐帧加速，落地时生成效果
								Placeable ground = objectAt(x, this.y);
								if (ground != null) {
									// The step's floor becomes one pixel above the ledge found
									// under the unit, the same line that objectBelow treats as
									// standing on it.
									step.y = (short) (ground.y - 1);
								}
								// Fall speed grows by one each tick: 1, 2, 3 and so on. The tick
								// that would pass the floor stops exactly on it, ends the phase
								// and adds landing sprite 131, with a vibration for the local
								// player.
								offsetY = step.velocity + 1;
								step.velocity = offsetY;
								short currentY = this.y;
								short groundY = step.y;
								if (currentY + offsetY >= groundY) {
									offsetY = groundY - currentY;
									step.phase = 0;
									Game.getInstance().effects
											.add(new AnimatedSprite(131, x, this.y));
									if (isActive()) {
										Vibrator.get().vibrate();
									}
								}
							} else if (step.isDescending()) {
								int delay = step.delay;
								if (delay > 0) {
									// While the delay runs, the offset is 4 minus the new delay.
									// From 8 the moves are -3, -2, -1, 0, 1, 2, 3, 4, a small hop
									// that ends 4 pixels lower. Once the delay reaches 0 the unit
									// drops straight to destY; a ledge there restarts the step,
									// and otherwise the phase ends.
									offsetY = 4 - (step.delay = delay - 1);
								} else {
									int destY = step.destY;
									short currentY = this.y;
									offsetY = destY - currentY;
									Placeable ground = objectAt(x, currentY + offsetY);
									if (ground != null) {
										step.y = (short) (ground.y - 1);
										step.restart(step.baseY, step.range);
									} else {
										step.phase = 0;
									}
								}
							} else {
								offsetY = 0;
							}
							// During a phase the unit closes the whole horizontal gap in one tick,
							// unless the map is blocked at the new spot, in which case x stays.
							// The vertical offset is applied either way.
							long nextX = x + offsetX;
							short currentY = this.y;
							int shiftX = Game.getInstance().map.isBlocked((int) nextX,
									currentY + offsetY) ? 0 : offsetX;
							short newX = (short) (x + shiftX);
							x = newX;
							// 横向限制在地图边界内
							if (newX <= 16) {
								x = 16;
							} else if (newX >= Game.getInstance().mapWidth - 16) {
								// For a map 800 wide, the upper limit is 784.
								x = (short) (Game.getInstance().mapWidth - 16);
							}
							this.y += offsetY;
						}
					}
					syncPosition();
					// Phase movement has already changed x/y, so the shared step below must
					// add nothing.
					dy = 0;
					movedDiagonally = 0;
					dx = 0;
				}
			} else {
				dy = 0;
				movedDiagonally = 0;
				dx = 0;
			}
			// drawX and drawY take the result, so drawing follows this tick's step.
			short newX = x += dx;
			short newY = this.y += dy;
			drawX = newX;
			drawY = newY;
			// The animation row follows the move: straight up is row 2, straight down is row 4,
			// and anything else is row 3 on the ground or row 1 in the air. Other units also turn
			// to face 1 going up and 0 going down; the local player keeps its facing.
			if (dy < 0 && dx == 0) {
				animState = 2;
				endFall();
				if (!isActive()) {
					facing = 1;
				}
			} else if (dy > 0 && dx == 0) {
				Footsteps.update();
				animState = 4;
				if (!isActive()) {
					facing = 0;
				}
				// A step down with no ledge under the feet adds sprite 131 and starts a fall.
				if (objectBelow() == null) {
					Game.getInstance().effects
							.add(new AnimatedSprite(131, x, this.y));
					beginFall();
				} else {
					// on the ground its step down is where it stands now
					endFall();
				}
			} else {
				Placeable below = objectBelow();
				Footsteps.update();
				if (below != null) {
					animState = 3;
					endFall();
				} else {
					animState = 1;
					beginFall();
				}
			}
			Placeable reached = this.target;
			// By operator precedence this is true either on reaching the step or when there is no
			// step and nothing queued. An idle unit therefore runs onTargetReached on every call.
			if (reached != null
					&& x == reached.x
					&& this.y == reached.y || reached == null && queue.size() == 0) {
				this.target = null;
				onTargetReached();
			}
			// 取出队列中的下一个动作
			if (this.target == null && queue.size() > 0) {
				Board next = (Board) queue.firstElement();
				this.target = next;
				// Steps straight down in the same column carry speed. carriedSpeed rises to the
				// step's speed if it is lower, and gains 1 more when Log.randomInt(3) is below 2.
				// A run of downward steps at speed 3 therefore goes 3 or 4, then 3 to 5. Any other
				// step resets it to 0.
				if (x == next.x && next.y > this.y) {
					byte carried = carriedSpeed;
					byte nextSpeed = next.speed;
					if (carried < nextSpeed) {
						carriedSpeed = nextSpeed;
					}
					if (Log.randomInt(3) < 2) {
						carriedSpeed++;
					}
					this.target.speed = carriedSpeed;
				} else {
					carriedSpeed = 0;
				}
				// The step leaves the queue once it is the target, and speed is compared with it
				// at once.
				queue.removeElement(this.target);
				updateSpeedState(this.target);
			}
			if (++tickCounter >= 20) {
				tickCounter = 0;
				if (trailEnabled) {
					particles.addElement(new Trail(this));
				}
			}
			// True when x or y differs from Tracker.
			if (movedDiagonally == 0 && isActive()
					&& (x != Tracker.x
					|| this.y != Tracker.y)) {
				return true;
			}
		} catch (Exception e) {
			// Any failure during the step is logged and reported as false.
			Log.logException(e);
		}
		return false;
	}

    /**
     * Fall speed for updateFall; it grows by 1 per tick and resets on landing.
     */
    private long decelStep;
    public long startTick;
    public long lastHitTime;
    /**
     * The experience that computeLevel counts against the level thresholds.
     */
    public long totalExperience;
    public boolean blocked;
    public boolean locked;
    /**
     * The record's short divided by 100 with integer division, so 250 gives 2. It is passed to the
     * steps that queueEvent and tryMoveTo build.
     */
    public short spawnY;
    public short offsetY;

    /**
     * How far tryStep moves the unit to the left on each call; read also copies it into
     * baseMoveCost.
     */
    public short moveCost;

    public byte flags;
    public byte iconSet;
    public int castMode;

    public int count;

    public byte level;

    public int currentHealth;
    public int maxMana;

    public int currentMana;

    public int scoreBonus;

    public int stackDelta;

    public int frame;
    private int cursorIndex;

    public PlayerUnit parent;

    public String title;

    public byte tier;

    public boolean fastMode;

    public static PlayerUnit getInstance() {
        // Created on the first call, with no locking. The returned object stays the local player,
        // since nothing else assigns instance.
        if (instance == null) {
            instance = new PlayerUnit();
        }
        return instance;
    }

    private void handleTarget(Skill skill) {
        // The local player's skill sound is always passed to SkillSound. Another unit's is passed
        // only when its box overlaps the camera view.
        if (this.isActive()) {
            SkillSound.getInstance().play(this.kind2, skill.id, this.isActive());
            return;
        }
        // only draw when the unit's box overlaps the camera view
        if (Log.intersects(this.getLeft(), this.getTop(), this.getRight(), this.getBottom(), AppController.getInstance().viewLeft, AppController.getInstance().viewTop, AppController.getInstance().viewRight, AppController.getInstance().viewBottom)) {
            SkillSound.getInstance().play(this.kind2, skill.id, this.isActive());
        }
    }

    public void reset(String name) {
        // Puts the unit into mode 5, which advance handles with climb. It clears the target and
        // every pending step and hides the overhead title. For the local player, the name is also
        // stored in Game.activeName.
        Game.getInstance().busy = false;
        if (this.isActive()) {
            Game.activeName = name;
        }
        this.mode = 0x5;
        this.defaultGroup = (byte) 0x0;
        this.cursorIndex = 0x0;
        this.target = null;
        this.clearPending();
        this.statusIndex = -0x1;
    }

    public void readFrom(Packet packet) throws IOException {
        (this.listeners).clear();
        // Only listeners were emptied just above. controls keeps its older entries, though
        // addControl below replaces any of the same type.
        this.title = packet.reader.readUTF();
        this.health = packet.readInt();
        this.label = packet.reader.readUTF();
        this.facing2 = packet.readByte();
        this.fadeLevel = packet.readByte();
        this.tier = packet.readByte();
        // the kind of character it was made as, which the player lists name as its race
        this.race = this.kind2 = packet.readByte();
        this.alertLevel = packet.readByte();
        this.level = packet.readByte();
        this.pathLength = packet.readInt();
        // Integer division, so a short of 350 gives 3.
        this.spawnY = (short) (packet.readShort() / 100);
        this.count = packet.readByte();
        this.currentHealth = packet.readInt();
        this.fullHealth = packet.readInt();
        this.currentMana = packet.readInt();
        this.maxMana = packet.readInt();
        this.totalExperience = packet.readLong();
        this.startTick = packet.readLong();
        this.deadline = packet.readLong();
        // the gold that the windows check (bets, recruits, trades) is the record's gold
        this.gold = (int) this.deadline;
        this.lastHitTime = packet.readLong();
        this.cooldownEnd = packet.readLong();
        Game.getInstance().accountLevel = packet.readShort();
        Game.getInstance().accountRank = packet.readByte();
        Game.getInstance().accountFlags = packet.readUnsignedByte();
        this.damage = packet.readInt();
        Game.getInstance().accountPoints = packet.readInt();
        Game.getInstance().refreshAccount();
        short boxCount = packet.readShort();
        // A negative count stops the read with an IOException. Fields read before it keep their
        // new values, and the rest keep the old ones.
        if (boxCount < 0) {
            throw new IOException("Invalid item count: " + boxCount);
        }
        // The bag is sized by the record, and readItemsPlain below drops any item whose slot is at
        // or past this size.
        this.inventory = new Item[boxCount];
        Item[] buffArray = this.buffs;
        int i;
        for (i = 0x0; i < buffArray.length; i++) {
            buffArray[i] = null;
        }
        // A byte count of buff records follows, each an id, the equipped flag and a slot. A slot
        // outside the three cells is skipped.
        i = packet.readByte();
        for (int j = 0x0; j < i; j++) {
            Item gear = new Item();
            gear.id = packet.readShort();
            gear.equipped = packet.readBoolean();
            gear.slot = packet.readByte();
            if (gear.slot < 0 || gear.slot >= buffArray.length) {
                continue;
            }
            buffArray[gear.slot] = gear;
        }
        // Compact records for the worn layers, then plain records for the bag, in this order.
        readItemsCompact(packet, this.slots);
        readItemsCompact(packet, this.secondLayers);
        readItemsPlain(packet, this.inventory);
        // the item windows read the player's containers by location, in slotsForIndex order
        PlayerState.get().link(new Item[][] { this.inventory, this.deposit, this.slots, this.secondLayers, this.buffs });
        // A filled slot 10 sets statusIndex to 0x32 (50); otherwise it keeps its prior value.
        if (this.slots[0xa] != null) {
            this.statusIndex = 0x32;
        }
        i = packet.readByte();
        for (int j = 0x0; j < i; j++) {
            // Each control record reads a short, an int, a long and an int. addControl replaces
            // any control of the same type and sets the unit's flags.
            this.addControl(new Control(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this));
        }
        // Stats, friends and enemies are emptied before refilling, so the lists hold only what
        // this record sends.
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
            friendData.name = packet.reader.readUTF();
            friendData.rank = packet.readByte();
            friendData.online = packet.readBoolean();
            Game.getInstance().friends.add(friendData);
        }
        Game.getInstance().refreshFriends();
        Game.getInstance().enemies.clear();
        i = packet.readShort();
        for (int j = 0x0; j < i; j++) {
            EnemyEntry enemyInfo = new EnemyEntry();
            enemyInfo.name = packet.reader.readUTF();
            enemyInfo.online = packet.readBoolean();
            Game.getInstance().enemies.add(enemyInfo);
        }
        this.readSlots(packet);
        this.readFlags(packet);
        // The record's byte plus one: -1 gives 0 and 0 gives 1.
        this.fatigue = (byte) (packet.readByte() + 0x1);
        this.iconSet = packet.readByte();
        this.castMode = packet.readByte();
        // The trailing fields sit inside a try. A record that ends early keeps what was read so
        // far, and the rest stays as it was.
        try {
            Game.getInstance().bonusValue = packet.readInt();
            Game.getInstance().bonusType = packet.readByte();
            Game.getInstance().bonusActive = packet.readBoolean();
            this.readCommands(packet);
        } catch (Exception eta) {
        }
        (this.attachments).clear();
        (this.afterimages).clear();
        // The visual leftovers (attachments, afterimages, pending steps and effects) are cleared.
        // refreshState then puts the unit on its resting point, and the clone is dropped until
        // advance makes it again.
        this.clearPending();
        (this.effects).clear();
        this.refreshState();
        this.parent = null;
    }

    public void readLayer(Packet buf, UnitTitle target) {

        // Reads the box as four ints, then a byte count of image ids. Any exception before the
        // IndexSet is stored leaves the entry's animation as it was.
        try {
            int startX = buf.readInt();
            int startY = buf.readInt();
            int endX = buf.readInt();
            int endY = buf.readInt();
            byte len = buf.readByte();

            int[] indices = new int[len];
            for (int i = 0; i < len; i++) {
                indices[i] = buf.readShort();
            }

            IndexSet indexSet = new IndexSet(indices);
            target.animation = indexSet;
            indexSet.start = startX;
            indexSet.startY = startY;
            indexSet.endX = endX;
            indexSet.endY = endY;
        } catch (Exception ignored) {
        }
    }

    /**
     * Left edge: center minus half the width.
     */
    @Override
    public int getLeft() {
        // For example, width 30 at x 100 gives 85.
        return this.x - this.width / 0x2;
    }

    public void queueEvent(short x, short y, boolean flush) {
        // Buffers one step at the record's speed and notes the time. The sixth buffered step, or
        // any step with flush set, moves the buffer into the walk queue. Exceptions are swallowed.
        try {
            if (!this.isActive()) {
                AppController.getInstance();
            }
            (this.events).addElement(new Board(x, y, this.spawnY));
            this.lastEventTime = System.currentTimeMillis();
            if ((this.events).size() > 0x5 || flush) {
                this.flushPending();
            }
        } catch (Exception eta) {
        }
    }

    public void readSlots(Packet buf) {
        // The default attack starts as a copy of skill type 1. Each listed skill whose kind
        // matches attackType replaces it, so the last match wins.
        this.defaultSkill = AppController.getInstance().skillTypes[0x1].copy();

        //type idx
        short attackType = buf.readShort();

        // A negative count reads nothing. Indices outside the skill table are skipped and the
        // array is trimmed, so 4 listed with one bad index gives 3 tiles. The tiles array that
        // Game keeps is sorted in place after it is stored.
        Skill[] loaded = new Skill[Math.max(0, buf.readShort())];
        int loadedCount = 0;

        //load skills
        for (int i = 0x0; i < loaded.length; i++) {
            //dbIndex
            short idx = buf.readShort();

            if (idx < 0 || idx >= AppController.getInstance().skillTypes.length) {
                continue;
            }
            Skill slot = AppController.getInstance().skillTypes[idx].copy();
            loaded[loadedCount++] = slot;
            if (attackType == slot.kind) {
                this.defaultSkill = slot;
            }
        }

        Skill[] slots = Game.getInstance().skillTiles = (loadedCount == loaded.length) ? loaded : Arrays.copyOf(loaded, loadedCount);

        Arrays.sort(slots, Skill.COMPARATOR);
    }

    public boolean active2 = false;
    public byte elemShort;
    public EffectAnimation channel;
    /**
     * A status skill in progress. draw shows nothing while its stage is 10 or less, and while it
     * is set a status skill takes the ordinary skill path in applyTarget.
     */
    public StatusEffect blocker;
    /**
     * Tint choices in draw, where flashing wins over frozen and frozen wins over the other two.
     * hasCall also swaps the frame for alternateShade.
     */
    public boolean flashing, frozen, hasFloatConst, hasCall, drawChildren;
    /**
     * The frame draw uses while hasCall is set. advance resets it to 0 once expireTime has passed.
     */
    public byte alternateShade;
    public int yOffset;
    /**
     * When set, the local player is drawn at 40 percent and other units are not drawn; drawOverlay
     * also skips other units' labels.
     */
    public boolean clipped;
    public int xOffset;

    @Override
    public void draw(FrameGraphics g) {
        try {

            // Nothing is drawn while a status skill is in its first 10 stages or while loading.
            if ((blocker == null || blocker.stage > 10) && !StringUtil.isLoading()) {
                if (mode != 3) {
                    Game.getInstance();
                }
                // With setting 10 on, other units on the game screen are hidden unless selected.
                // On stage type 10, only those with alert level 0 are hidden.
                if (!isActive() && (Game.getInstance().currentScreen instanceof Game) &&
                        Settings.getInstance().getBool(10) && (Game.getInstance().selected == null ||
                        !Game.getInstance().selected.equals(this)) &&
                        (Game.getInstance().stageType != 10 ||
                        alertLevel == 0)) {
                    return;
                }
                // This value is the frame index handed to drawFrames. It is normally defaultGroup,
                // alternateShade during a call, and 15 for the six draws after revive or a delayed
                // hit sets elapsed to 6.
                byte alpha = defaultGroup;
                if (hasCall) {
                    alpha = alternateShade;
                } else if (elapsed > 0) {
                    --elapsed;
                    alpha = 15;
                }
                int childCount = 0;
                // Afterimages are drawn first, behind the unit, at 80 percent. Each uses this
                // unit's parts and frame with the copy's own flags, and a copy at the unit's own
                // spot is skipped.
                if (drawChildren) {
                    for (int i = 0; i < afterimages.size(); i++) {
                        PlayerUnit child = (PlayerUnit) afterimages.get(i);
                        if (child.x != x || child.y != y) {
                            childCount++;
                            g.setAlphaPercent(80);
                            child.drawFrames(g, child.x, child.y, effects, defaultGroup, child.flags, isLocked());
                            g.alpha = 1.0F;
                        }
                    }
                    // Any child drawn away from this unit's position zeroes afterimageTicks, which
                    // suppresses the side copies below.
                    if (childCount > 0) {
                        afterimageTicks = 0;
                    }
                }
                if (flashing) {
                    g.setTint(-1090781674);
                } else if (frozen) {
                    g.setTint(-419606318);
                } else if (hasFloatConst || hasCall) {
                    g.setTint(-263996674);
                }
                // A status skill with no animation draws image 4336 instead of the unit for stages
                // 11 to 15, then draws the unit at frame 2. One with a finished animation hides
                // the unit.
                if (blocker != null) {
                    if (blocker.animation == null) {
                        if (blocker.stage <= 15) {
                            if (blocker.animation != null) {
                                blocker.animation.draw(g, x, y);
                                blocker.animation.advanceFrame();
                            }
                            Graphics.drawImage(g, 4336, isLocked() ? -360 : 0, x, y, 33);
                            return;
                        }
                        alpha = 2;
                    } else if (blocker.animation.isFinished()) {
                        return;
                    }
                }
                if (clipped) {
                    if (isActive()) {
                        g.setAlphaPercent(40);
                    } else {
                        return;
                    }
                }
                drawFrames(g, x, y, effects, alpha, flags, isLocked());
                // extra copies 40 to each side while afterimageTicks is set
                if (childCount == 0 && afterimageTicks > 0) {
                    // Priority 2 puts the first copy on the right. With afterimageTicks at 92, only that
                    // first copy is drawn.
                    if (priority == 2) {
                        if (afterimageTicks < 95) {
                            drawFrames(g, x + 40, y, effects, alpha, flags, isLocked());
                        }
                        if (afterimageTicks < 90) {
                            drawFrames(g, x - 40, y, effects, alpha, flags, isLocked());
                        }
                    } else {
                        if (afterimageTicks < 95) {
                            drawFrames(g, x - 40, y, effects, alpha, flags, isLocked());
                        }
                        if (afterimageTicks < 90) {
                            drawFrames(g, x + 40, y, effects, alpha, flags, isLocked());
                        }
                    }
                }
                // Alpha and tint are reset so later draws are not affected. A running status
                // animation is drawn over the body last.
                g.alpha = 1.0F;
                g.resetTint();
                if (blocker != null && blocker.animation != null) {
                    blocker.animation.draw(g, x, y);
                    blocker.animation.advanceFrame();
                }

            }
        } catch (Exception e) {
            // Any failure is logged, and the rest of this draw is skipped.
            Log.logException(e);
        }
    }

	public int index;
	public int offset;
	public short code;
	public Board home;
	public int total;
	public int amount;
	public boolean selected = false;
	/**
	 * Walk speed used by walkTo and by the steps that advance builds.
	 */
	public short speed = 2;

	/**
	 * Reads a count byte, then that many (id, value) byte pairs. Each id takes a copy of the first
	 * item in commands with that id and sets its level to the value; unknown ids are skipped. Any
	 * exception ends reading silently, keeping the entries added so far.
	 */
	public void readCommands(Packet packet) {
		try {
			pending.clear();
			byte count = packet.readByte();
			int cmd = 0;
			while (cmd < count) {
				byte id = packet.readByte();
				byte value = packet.readByte();
				int index = 0;
				while (index < AppController.getInstance().commands.size()) {
					Level entry = (Level) AppController.getInstance().commands.get(index);
					if (entry.id == id) {
						Level copy;
						copy = entry.copy();
						copy.setLevel(value);
						pending.add(copy);
						break;
					} else {
						index++;
					}
				}

				cmd++;
			}

			// After the commands are read, GameClient splits its items. Modes 0 and 1 also refresh
			// the description; any other mode only splits.
			if(GameClient.getInstance() != null)
			{
				GameClient.getInstance().splitItems();
				if(GameClient.getInstance().syncedMode == 0) {
					GameClient.getInstance().updateDescription();
					return ;
				}
				if(GameClient.getInstance().syncedMode == 1)
					GameClient.getInstance().updateDescription();
			}
		}
		catch (Exception exception) {

		}
	}

	public boolean tryMoveTo(int x, int y, byte newState) {
		// The priority is saved so the finally block can tell whether this call changed it.
		byte first = priority;
		try
		{
			// Near the screen edge with no menu open, a list item close to the unit takes the tap
			// as a tooltip instead of a move. On a screen 480 wide, that means x up to 15 or from
			// 465.
			if(!Game.getInstance().menuOpen && (x <= 15 || x >= Game.getInstance().screenWidth-15)) {
				for(int j = 0; j < Game.getInstance().listItems.size(); j++) {
					ListItem def;
					if((def = (ListItem)Game.getInstance().listItems.elementAt(j)) != null &&
							def.x-50 <= this.x && this.x <= def.x+5 && Log.measure(def.x, x) < 300) {

						Game.getInstance().showTooltip(x, y);
						return false;
					}
				}
			}
			Game.getInstance().selectedItem = null;
			Game.getInstance().busy = false;

			// While the first mode prompt is pending, a tap opens it and the unit doesn't move.
			if(getInstance().canAct()) {
				getInstance();
				queueFirstAction();
				return false;
			}
			// No move is made while a skill runs, while a control holds the unit (type 78 not
			// counted), at the start of a landing, during a status skill, or when dead.
			if(grid != null || isMovementLocked(false) || blockState == 1 || blocker != null || isDead()) {
				return false;
			}
			getInstance().updateTarget();
			// states 2 and 3 first only take over the priority
			if(newState == 3 || newState == 2) {
				// For example, with priority 3 and newState 2, the first call only sets priority 2
				// and returns true, and a second call with 2 walks.
				if(this.priority != newState) {
					this.priority = newState;
					return true;
				}
			}
			this.state = newState;
			moveMode = 2;
			Game.getInstance().input.flag = true;
			if(blockState == 0)
				AppController.getInstance();
			// The tapped point becomes the walk target, shifted by resolveBlockedTarget when
			// another unit stands on it.
			target = resolveBlockedTarget(new Board((short)x, (short)y, this.spawnY, this.spawnY));
			return true;

		}
		catch(Exception _ex)
		{
				return true;
		}
		finally
		{
			// notify listeners when the priority changed
			if(first != this.priority)
				for(int i=0; i < this.listeners.size(); i++) {
					((Control)this.listeners.elementAt(i)).invalidate();
				}
		}
	}

	public void clearTarget()
	{
		// Only the local player is stopped; for other units this does nothing.
		if(!isActive())
			return;
		target = null;
		clearPending();
		updateTarget();
		MoveTrail.reset();
	}

	@Override
	public int getRight() {
		// For example, x 100 and width 30 give 115.
		return x + width/2;
	}

	public boolean isFree(Chaser atk)
	{
		// Returns false at the first empty bag cell, or at the first item that shares the layer
		// and row of atk's item and has a solid template. It returns true only when every cell is
		// filled and none clashes. With atk null, only empty cells count, and an empty bag array
		// gives true.
		for(int i=0; i < this.inventory.length; i++) {
			Item b = this.inventory[i];
			if(b == null)
				return false;
			if(atk == null || atk.item.layer != b.layer || !b.getTemplate().solid || b.row != atk.item.row)
				continue;
			return false;
		}
		return true;
	}

    private int lastAction;
    public boolean walkStopped;
    private int lastActionPos;
    public boolean modeBitTwo;
    public boolean isClone;
    public int visibleControlCount;
    public int modeBits;
    public short anchorX;
    public short anchorY;
    public int labelOffset;
    public short climbX;
    public short climbMaxY;
    public boolean lastWalkAborted;
    public boolean lastMoveAborted;
    public boolean lastWalkDone;
    public boolean keepFade;
    public boolean lastMoveArrived;
    public int stuckTicks;
    public boolean showInfoBar;
    private int stuckX;
    public boolean lastHit;
    private int stuckY;
    public boolean moveLocked;
    private Board savedTarget;
    public int expireTime;
    /**
     * A hit waiting for its time. advance applies it once isDue is true and then clears it.
     */
    public DelayedEffect delayedEffect;
    private long lastQueueFlush;
    private short sampleX;
    public int maxHealth;
    private short sampleY;
    public FloatingText floatingText;
    public long lastEventTime;
    private int climbTicks;
    public BattleUnit orb;
    public byte faction;
    public BattleUnit secondaryItem;
    public int lastChargeValue;
    private Control lastMoveReason;
    public String description;
    private Control cloneControl;
    public boolean modeBitOne;
    private int lastLevel = -1;
    public Item[] slots = new Item[19];
    public Item[] fieldSlots = new Item[4];
    /**
     * Costume ids copied onto the hazard companion each tick; -1 means none.
     */
    public int costume0 = -1;
    public int costume1 = -1;
    public int costume2 = -1;
    public int costume3 = -1;
    public int costume4 = -1;
    public int costume5 = -1;
    public int costume6 = -1;
    public int costume7 = -1;
    public boolean hasHazard = false;
    /**
     * Every status control on the unit, one per type (see addControl). advance walks it each tick
     * to rebuild the flags.
     */
    public Vector controls = new Vector<>();
    /**
     * Steps of a path. updateStop and the idle clone clear it, and other units with entries here
     * walk them in advance.
     */
    public Vector waypoints = new Vector<>();
    public Vector wornParts = new Vector<>();
    /**
     * Steps buffered by queueEvent until flushPending moves them to the queue.
     */
    public Vector events = new Vector<>();
    public int defaultSpeed = 3;
    public int defaultRange = 3;
    private int phase = 0;
    public byte poseState;

    public void advance() {
        Board current = this.target;
        // A walk target owned by anyone other than this player is dropped.
        if (current != null && current.owner != Game.getInstance().playerId) {
            this.target = null;
        }
        if (isActive() && !isDead()) {
            if (isMoving()) {
                short curX = x;
                if (curX == stuckX && this.y == stuckY) {
                    // standing still while moving for too long: drop the current action
                    // the count stays at 40, where the restore below goes on from
                    if (++stuckTicks >= 40) {
                        savedTarget = Game.getInstance().currentAction;
                        Game.getInstance().currentAction = null;
                        clearTarget();
                    }
                } else {
                    stuckX = curX;
                    stuckY = this.y;
                    stuckTicks = 0;
                }
            } else {
                // For example, after 40 stuck ticks the next idle ticks count 41, 42 and 43. At 43
                // the counter resets and the saved action is put back, three ticks after the drop.
                int ticks = stuckTicks;
                // restore the dropped action a few ticks later
                if (ticks >= 40 && (stuckTicks = ticks + 1) > 42) {
                    stuckTicks = 0;
                    if (savedTarget != null) {
                        Game.getInstance().currentAction = savedTarget;
                    }
                }
            }
        }
        try {
            // A backlog is trimmed to its last two steps, at most once a second.
            if (queue.size() > 0 && System.currentTimeMillis() - lastQueueFlush > 1000L) {
                flushQueue();
            }
            updateBuffs();
            int bits = modeBits;
            // Bits of modeBits: 1 sets the first flag, 2 sets the second, and 3 sets both.
            modeBitOne = bits == 1 || bits == 3;
            modeBitTwo = bits == 2 || bits == 3;
            Item slot = slots[10];
            // The slot 10 item's template value picks a companion. A positive value makes an orb
            // unit of that code that follows 35 pixels to the front. A negative value makes a
            // channel effect of the negated code that hits the unit each tick. An empty slot
            // clears both, and a value of 0 makes neither and keeps any that already exists.
            if (slot != null) {
                if (slot.getTemplate().value > 0) {
                    if (this.orb == null) {
                        (this.orb = new BattleUnit()).code = (short) slots[10].getTemplate().value;
                        BattleUnit newOrb = this.orb;
                        newOrb.currentHealth = 1;
                        newOrb.setPosition(x, this.y);
                        BattleUnit orbData = this.orb;
                        orbData.speed = orbData.getData().baseSpeed;
                        BattleUnit orbPos = this.orb;
                        orbPos.state = poseState;
                        orbPos.x = (short) (x + (isFacingRight() ? 35 : -35));
                        this.orb.y = this.y;
                    }
                    this.orb.tick();
                    this.orb.baseX = (short) getCenterX();
                    this.orb.baseY = (short) getCenterY();
                    // Kind 4 orbs are pinned beside the owner on every tick, not only when they
                    // are created.
                    if (this.orb.getData().kind == 4) {
                        this.orb.x = (short) (x + (isFacingRight() ? 35 : -35));
                        this.orb.state = poseState;
                    }
                    // Each tick the orb's position is sent to the game as a command.
                    Command cmd = new Command(0);
                    Placeable orbRef = this.orb;
                    cmd.setPosition(orbRef.x, orbRef.y);
                    cmd.unit = this.orb;
                    Game.getInstance().sendCommand(cmd);
                } else if (slots[10].getTemplate().value < 0) {
                    if (channel == null) {
                        channel = new EffectAnimation(-slots[10].getTemplate().value, x, this.y, -1);
                    }
                    channel.hitTarget(this);
                }
            } else {
                this.orb = null;
                channel = null;
            }
            // The unit's height plus 4, so a height of 48 gives 52. The currency and experience
            // setters pass it to FloatingText.add.
            labelOffset = this.height + 4;
            FloatingText text = this.floatingText;
            if (text != null && text.update(getCenterX(), this.y - this.height - 6)) {
                this.floatingText = null;
            }
            int tick = GameUtil.currentTick();
            if (expireTime < tick) {
                alternateShade = 0;
            }
            byte state;
            // Health at 0 or below starts death unless the unit is already in mode 4 or mode 5.
            // Otherwise a running skill sets mode 3, and a walk target turns standing (mode 0) or
            // walking (mode 2) into walking.
            if (currentHealth <= 0 && (state = this.mode) != 4 && state != 5) {
                onDeath();
            } else if (grid != null) {
                this.mode = 3;
                followGrid();
            } else if (this.target != null) {
                byte walkState = this.mode;
                if (walkState == 0 || walkState == 2) {
                    this.mode = 2;
                }
            }
            if (isActive()) {
                // Game.setAutoHeal(false) runs once health falls below the option's percent of
                // max, unless status bit 6 is set. With max 1000 and 30 percent the threshold is
                // 300, so 299 triggers it. Mana uses bit 7, and auto buff uses bit 0.
                if (GameOptions.getInstance().getHealPercent() > 0
                        && currentHealth < (int) (maxHealth * (GameOptions.getInstance().getHealPercent() / 100.0F))
                        && !hasStatusFlag(6)) {
                    Game.getInstance().setAutoHeal(false);
                }
                if (GameOptions.getInstance().getManaPercent() > 0
                        && currentMana < (int) (maxMana * (GameOptions.getInstance().getManaPercent() / 100.0F))
                        && !hasStatusFlag(7)) {
                    Game.getInstance().setAutoMana(false);
                }
                if (GameOptions.getInstance().isAutoBuffOn() && !hasStatusFlag(0)) {
                    Game.getInstance().setAutoBuff(false);
                }
            }
            // The per-tick flags start cleared, and the control pass below sets them again from
            // the controls that are still visible.
            lastHit = false;
            moveLocked = false;
            walkStopped = false;
            showInfoBar = false;
            lastMoveArrived = false;
            keepFade = false;
            lastWalkDone = false;
            lastMoveAborted = false;
            lastWalkAborted = false;
            cloneControl = null;
            this.lastMoveReason = null;
            currentOp = null;
            wornParts.clear();
            visibleControlCount = 0;
            Control linkControl = null;
            Control linkEnabler = null;
            int debuffType = 0;
            // Child controls are processed before their parent. The last type 79 or 80 control in
            // the list decides the debuff companion: 79 at level 1 gives 282, 79 at any other
            // level gives 295, and 80 gives 221.
            for (int i = 0; i < controls.size(); i++) {
                Control fx = (Control) controls.elementAt(i);
                for (int k = 0; k < fx.children.size(); k++) {
                    processControl((Control) fx.children.get(k));
                }
                processControl(fx);
                int type = fx.type;
                if (type == 79) {
                    if (fx.level == 1) {
                        debuffType = 282;
                    } else {
                        debuffType = 295;
                    }
                }
                if (type == 80) {
                    debuffType = 221;
                }
                if (type == 92) {
                    this.lastMoveReason = fx;
                }
                if (type == 99) {
                    cloneControl = fx;
                }
                if (type == 68) {
                    linkControl = fx;
                }
                if (type == 101) {
                    linkEnabler = fx;
                }
            }
            // A type 68 link acts only together with a type 101 control. On its own, it unlinks
            // its target by setting linkedId to -1.
            if (linkControl != null && linkEnabler != null) {
                linkControl.activate();
            } else if (linkControl != null) {
                linkControl.target.linkedId = -1;
            }
            // The debuff companion is made once and then follows 35 pixels in front of the unit
            // each tick.
            if (debuffType > 0) {
                if (this.controller == null) {
                    BattleUnit newController = new BattleUnit();
                    this.controller = newController;
                    newController.code = (short) debuffType;
                    newController.currentHealth = 1;
                    newController.setPosition(x, this.y);
                    BattleUnit controllerData = this.controller;
                    controllerData.speed = controllerData.getData().baseSpeed;
                    Placeable controllerPos = this.controller;
                    controllerPos.x = x;
                    controllerPos.y = this.y;
                }
                this.controller.targetX = (short) (x + (isFacingRight() ? 35 : -35));
                BattleUnit ctrl = this.controller;
                short ctrlTargetY = ctrl.targetY = this.y;
                ctrl.mode = 2;
                // too far away: jump to the owner, otherwise catch up or settle
                if (Log.distance(ctrl.x, ctrl.y, ctrl.targetX, ctrlTargetY) > 300) {
                    // For example, at 350 pixels away it speeds up and is put on the owner, at 50
                    // it only speeds up, and within 20 its speed returns to base.
                    BattleUnit jumping = this.controller;
                    jumping.speed++;
                    jumping.x = x;
                    jumping.y = this.y;
                } else {
                    BattleUnit following = this.controller;
                    if (Log.distance(following.x, following.y, following.targetX, following.targetY) > 20) {
                        this.controller.speed++;
                    } else {
                        BattleUnit settled = this.controller;
                        settled.speed = settled.getData().baseSpeed;
                    }
                }
                BattleUnit moved = this.controller;
                short ctrlOldX = moved.x;
                short ctrlOldY = moved.y;
                moved.tick();
                BattleUnit ctrlAfter = this.controller;
                short ctrlLastX = ctrlAfter.lastX = ctrlAfter.x;
                short ctrlLastY = ctrlAfter.lastY = ctrlAfter.y;
                // The owner's pose is copied only when tick left the controller where it was.
                if (ctrlLastX == ctrlOldX && ctrlLastY == ctrlOldY) {
                    ctrlAfter.state = poseState;
                }
                // The controller's position is sent to the game each tick as a command, like the
                // orb's.
                Command cmd = new Command(0);
                Placeable ctrlRef = this.controller;
                cmd.setPosition(ctrlRef.x, ctrlRef.y);
                cmd.unit = this.controller;
                Game.getInstance().sendCommand(cmd);
            } else {
                this.controller = null;
            }
            int hazardCode;
            // The hazard companion follows 35 pixels behind, on the side opposite the orb, and
            // wears the unit's costumes.
            if (hasHazard) {
                hazardCode = 295;
            } else {
                hazardCode = 0;
            }
            if (hazardCode > 0) {
                if (this.secondaryItem == null) {
                    BattleUnit newItem = new BattleUnit();
                    this.secondaryItem = newItem;
                    newItem.code = (short) hazardCode;
                    newItem.currentHealth = 1;
                    newItem.setPosition(x, this.y);
                    BattleUnit itemData = this.secondaryItem;
                    itemData.speed = itemData.getData().baseSpeed;
                    BattleUnit itemPos = this.secondaryItem;
                    itemPos.x = x;
                    itemPos.y = this.y;
                    itemPos.refreshPending = true;
                }
                BattleUnit item = this.secondaryItem;
                item.costume0 = costume0;
                item.costume1 = costume1;
                item.costume2 = costume2;
                item.costume3 = this.costume3;
                item.costume4 = costume4;
                item.costume5 = costume5;
                item.costume6 = costume6;
                item.costume7 = this.costume7;
                item.targetX = (short) (x + (isFacingRight() ? -35 : 35));
                this.secondaryItem.targetY = this.y;
                // every other frame, mark the item idle when the owner has not moved
                if (Game.getInstance().frameCount % 2 == 0) {
                    short prevX = this.sampleX;
                    short curX = x;
                    if (prevX == curX && sampleY == this.y) {
                        this.secondaryItem.idle = 1;
                    } else {
                        this.sampleX = curX;
                        sampleY = this.y;
                        this.secondaryItem.idle = 0;
                    }
                }
                BattleUnit itemMove = this.secondaryItem;
                itemMove.mode = 2;
                // Uses the same distance rules as the debuff companion: past 300 it is put on the
                // owner, past 20 it speeds up, and otherwise it runs at base speed.
                if (Log.distance(itemMove.x, itemMove.y, itemMove.targetX, itemMove.targetY) > 300) {
                    BattleUnit jumping = this.secondaryItem;
                    jumping.speed++;
                    jumping.x = x;
                    jumping.y = this.y;
                } else {
                    BattleUnit following = this.secondaryItem;
                    if (Log.distance(following.x, following.y, following.targetX, following.targetY) > 20) {
                        this.secondaryItem.speed++;
                    } else {
                        BattleUnit settled = this.secondaryItem;
                        settled.speed = settled.getData().baseSpeed;
                    }
                }
                BattleUnit moved = this.secondaryItem;
                short itemOldX = moved.x;
                short itemOldY = moved.y;
                moved.tick();
                BattleUnit itemAfter = this.secondaryItem;
                short itemLastX = itemAfter.lastX = itemAfter.x;
                short itemLastY = itemAfter.lastY = itemAfter.y;
                if (itemLastX == itemOldX && itemLastY == itemOldY) {
                    itemAfter.state = poseState;
                }
                Command cmd = new Command(0);
                Placeable itemRef = this.secondaryItem;
                cmd.setPosition(itemRef.x, itemRef.y);
                // Sent as the command's secondary unit rather than its main unit.
                cmd.secondaryUnit = this.secondaryItem;
                Game.getInstance().sendCommand(cmd);
            } else {
                this.secondaryItem = null;
            }
            // The clone is made once per clone control. Every tick its health and mana are set to
            // 1000000 and its own controls are emptied.
            if (cloneControl != null) {
                PlayerUnit mirror = parent;
                int created = mirror == null ? 1 : 0;
                if (mirror == null) {
                    (parent = new PlayerUnit())
                            .setLocation(x, this.y);
                    PlayerUnit newMirror = parent;
                    newMirror.speed = speed;
                    newMirror.x = (short) (x + (isFacingRight() ? -35 : 35));
                    PlayerUnit mirrorInit = parent;
                    mirrorInit.y = this.y;
                    mirrorInit.faction = faction;
                    mirrorInit.isClone = true;
                }
                parent.controls.clear();
                PlayerUnit mirrorStats = parent;
                mirrorStats.maxHealth = 1000000;
                mirrorStats.currentHealth = 1000000;
                mirrorStats.maxMana = 1000000;
                mirrorStats.currentMana = 1000000;
                if (!mirrorStats.isDead()) {
                    PlayerUnit mirrorMove = parent;
                    if (mirrorMove.grid == null) {
                        // More than 40 pixels away, the clone walks to a point 40 ahead of the
                        // owner, with the same speed-up and jump rules as the companions. Close
                        // by, a mounted clone of an unmounted owner steps to a free side;
                        // otherwise the clone stands still.
                        if (Log.distance(mirrorMove.x,
                                mirrorMove.y,
                                x,
                                this.y) > 40) {
                            PlayerUnit mirrorTarget = parent;
                            if (mirrorTarget.target == null) {
                                mirrorTarget.target = new Board(x,
                                        this.y, speed);
                            }
                            parent.target.x = (short) (x
                                    + (isFacingRight() ? 40 : -40));
                            PlayerUnit mirrorWalk = parent;
                            Board walkTarget = mirrorWalk.target;
                            walkTarget.destY = this.y;
                            mirrorWalk.mode = 2;
                            if (Log.distance(mirrorWalk.x,
                                    mirrorWalk.y,
                                    walkTarget.x,
                                    walkTarget.y) > 300) {
                                PlayerUnit jumping = parent;
                                jumping.speed++;
                                jumping.x = x;
                                jumping.y = this.y;
                            } else {
                                PlayerUnit following = parent;
                                short followX = following.x;
                                short followY = following.y;
                                Placeable followTarget = following.target;
                                if (Log.distance(followX, followY,
                                        followTarget.x,
                                        followTarget.y) > 20) {
                                    parent.speed++;
                                } else {
                                    parent.speed = speed;
                                }
                            }
                        } else if (getMount() == null && parent.getMount() != null) {
                            short sideX = (short) (x
                                    + (isFacingRight() ? 40 : -40));
                            if (findUnitAt(sideX, this.y) == null) {
                                parent.walkTo(sideX, this.y, true);
                            } else {
                                short otherSideX = (short) (x
                                        + (isFacingRight() ? -40 : 40));
                                if (findUnitAt(otherSideX, this.y) == null) {
                                    parent.walkTo(otherSideX, this.y, true);
                                } else {
                                    parent.walkTo(x,
                                            this.y, true);
                                }
                            }
                        } else {
                            PlayerUnit idleMirror = parent;
                            idleMirror.target = null;
                            idleMirror.waypoints.clear();
                            parent.mode = 0;
                        }
                    }
                } else if (created == 0) {
                    // A clone that already existed and is flagged dead while its health is above 0
                    // is despawned.
                    PlayerUnit deadMirror = parent;
                    if (deadMirror.currentHealth > 0) {
                        deadMirror.despawn();
                    }
                }
                // The clone runs its own tick and wears the owner's worn parts, and when online it
                // is sent to the game.
                parent.advance();
                parent.wornParts.clear();
                parent.wornParts.addAll(buildParts(slots, false));
                if (!GameUtil.isOffline()) {
                    Game.getInstance().sendCommand(parent);
                }
            } else {
                parent = null;
            }
            // fadeLevel resets to -1 unless a control set keepFade during this tick.
            if (!keepFade) {
                fadeLevel = -1;
            }
            // A holding control ends the walk and the path, and updateStop returns a walking unit
            // to standing.
            if (walkStopped) {
                this.target = null;
                clearPath();
            }
            updateStop(walkStopped);
            int cooldown = cooldownTicks;
            if (cooldown > 0) {
                cooldownTicks = cooldown - 1;
            }
            // The worn parts are rebuilt after the control pass, so effects gets this tick's
            // equipment plus the held operation's parts.
            wornParts.addAll(slotParts());
            updateEffects();
            if (Game.getInstance().currentScreen instanceof LoadingScreen) {
                clearTarget();
            } else if (!isActive() && waypoints.size() > 0) {
                byte pathMode = this.mode;
                if (pathMode != 2 && pathMode != 7) {
                    followPath();
                }
            }
            byte currentMode = this.mode;
            // Mode dispatch: 2 walks, 3 plays a skill, 4 drops, 5 climbs, 6 only records the
            // anchor, 7 lands or glides, and 0 stands. The anchor follows the unit in most modes.
            if (currentMode != 0) {
                switch (currentMode) {
                    case 2:
                        if (!walkStopped) {
                            followPath();
                            break;
                        }
                        clearTarget();
                        break;
                    case 3:
                        refreshState();
                        updateIdle();
                        anchorX = x;
                        anchorY = this.y;
                        break;
                    case 4:
                        updateFall();
                        anchorX = x;
                        anchorY = this.y;
                        break;
                    case 5:
                        {
                            climb();
                            short ropeX = climbX;
                            short curX = x;
                            if (ropeX == curX) {
                                anchorX = curX;
                            }
                            // While climbing, the anchor sits 50 below the unit but no lower than
                            // climbMaxY. At y 200, a climbMaxY of 230 gives 230 and a climbMaxY of
                            // 300 gives 250.
                            short nextY = anchorY = (short) (this.y + 50);
                            short maxY = climbMaxY;
                            if (nextY > maxY) {
                                anchorY = maxY;
                            }
                            break;
                        }
                    case 6:
                        anchorX = x;
                        anchorY = this.y;
                        break;
                    case 7:
                        if (isActive()) {
                            Game.getInstance();
                        }
                        updateLocalAction();
                        break;
                    default:
                        break;
                }
            } else {
                refreshState();
                animState = 0;
                anchorX = x;
                anchorY = this.y;
            }
            // Leaving mode 5 resets the climb counter, so the next climb starts its tick limits
            // from 0.
            if (this.mode != 5) {
                climbTicks = 0;
            }
            Scheduler.tick();
            updateTimers();
            // a click on the spot the player still stands on becomes a move target after 5 seconds
            if (isActive() && Log.currentTimeMillis() - Game.getInstance().clickTime > 5000L && Game.getInstance().clickX != 0
                    && Game.getInstance().clickY != 0 && Game.getInstance().clickX
                    == x
                    && Game.getInstance().clickY == this.y) {
                this.target = new Board(Game.getInstance().clickX, Game.getInstance().clickY, speed);
                Game.getInstance().clickY = 0;
                Game.getInstance().clickX = 0;
            }
            DelayedEffect pending = delayedEffect;
            // A due delayed hit adds its parts to effects after updateEffects has rebuilt them, so
            // they show this tick. For the local player, the attacker becomes the focus for 100.
            if (pending != null
                    && pending.isDue()) {
                applyEffect(pending.effect,
                        pending.source);
                if (isActive()) {
                    Game.getInstance().hitShown = true;
                    Game.getInstance().lastAttacker = delayedEffect.source;
                    Game.getInstance().focusEntity = delayedEffect.source;
                    Game.getInstance().focusTimer = 100;
                }
                delayedEffect = null;
            }
            // When isBlocked is false at the unit's spot, free move is off and feature 12 is not
            // locked, searchPath moves a copy outward until isBlocked is true, and the unit takes
            // that position.
            if (!isBlocked(x,
                    this.y) && !Game.getInstance().freeMove && !Features.isLocked(12)) {
                Placeable snapped = new Board(x,
                        this.y, speed);
                searchPath(snapped, 1, false);
                x = snapped.x;
                this.y = snapped.y;
            }
        } catch (Exception e) {
            // Any failure ends the tick quietly; the finally block still runs refreshState on the
            // local player.
            return;
        } finally {
            getInstance().refreshState();
        }
    }

    public Skill[] tiles = new Skill[4];

    public int phaseThree = 3;
    public int phaseTwo = 2;
    public int phaseOne = 1;

    public boolean skipDraw;

    private Control hookC;

    @Override
    public void drawOverlay(FrameGraphics g) {

        try {

            // Labels are skipped when active is set, for clipped units other than the local
            // player, when overlays are hidden, or when skipDraw is set.
            if (!this.active) {
                if ((isActive()) || !this.clipped) {
                    if (!(Game.getInstance().hideOverlays)) {
                        if (!this.skipDraw) {
                            short dX = x;
                            int shift = 0;
                            // shift is -20 during a mode 4 drop whose pause has run out and -12
                            // otherwise, which puts the labels 8 pixels lower in the first case.
                            // For the local player the top is y - shift - 65, so y 300 in the
                            // usual case gives 247.
                            if (mode == 4 && pauseTicks == 0) {
                                shift = -20;
                            } else {
                                shift = -12;
                            }
                            int top;

                            if (isActive()) {
                                top = this.y - shift - 65;
                            } else {
                                // Inactive units get a 30x4 black frame with a 2-pixel fill of
                                // scaleByHp(28) inside it.
                                g.setColor(0xff000000);
                                g.fillRect(dX - 15, this.y - shift - 68, 30, 4);

                                // Bar colour: highlighted units are purple. Units at alert level 2
                                // or 3, or any unit when the local player is at level 3, are cyan
                                // if named in the ally list and dark purple if not. Everyone else
                                // is red.
                                if (Game.getInstance().isHighlighted(this)) {
                                    g.setColor(0xffcc00ff);
                                } else {
                                    if (alertLevel == 2) {
                                        if (((Game.getInstance().allies) != null) && ((Game.getInstance().allies.contains(label)))) {
                                            g.setColor(0xff00ffff);
                                        } else {
                                            g.setColor(0xff684975);
                                        }
                                    } else if ((alertLevel == 3) || ((getInstance().alertLevel) == 3)) {
                                        if (((Game.getInstance().allies) != null) && ((Game.getInstance().allies.contains(label)))) {
                                            g.setColor(0xff00ffff);
                                        } else {
                                            g.setColor(0xff684975);
                                        }
                                    } else {
                                        g.setColor(0xffff0000);
                                    }

                                }

                                // The fill is scaleByHp(28), so 50 health of 200 gives 7 pixels.
                                g.fillRect(dX - 14, this.y - shift - 67, scaleByHp(28), 2);

                                top = this.y - shift - 70;
                            }

                            top = drawName(g, dX, top, 2);

                            if (alertLevel == 2) {
                                // The added term cycles through six consecutive images, changing
                                // once for every three units of tickCount.
                                Graphics.drawImage(g, 722 + AppController.getInstance().tickCount / 3 % 6, 0, dX + 2 + cooldownTicks / 2, top, 6);
                            } else if (alertLevel == 3) {
                                Graphics.drawImage(g, 728 + AppController.getInstance().tickCount / 3 % 6, 0, dX + 2 + cooldownTicks / 2, top, 6);
                            }
                            // The target label takes 10 pixels when shown.
                            top -= drawTargetLabel(g, dX, top);
                            // An iconSet of 1 to 25 picks an image from this table by position and
                            // takes 9 pixels; 0 or anything above 25 draws none.
                            if ((iconSet > 0) && (iconSet <= 25)) {
                                int imgIdx = iconSet - 1;
                                int[] images = {661, 662, 663, 664, 665, 666, 667, 668, 669, 670, 1301, 1306, 1307, 1308, 1309, 40000, 40001, 40002, 40003, 40004, 40005, 40006, 40007, 40008, 40009};
                                int image = images[imgIdx];

                                top -= 9;
                                Graphics.drawImage(g, image, 0, dX, top, 3);

                            }
                            top = drawStatusLabel(g, dX, top);
                            top = drawStatusIcons(g, dX, top);
                            Vector displayed = new Vector();
                            for (int i = 0; i < this.listeners.size(); i++) {
                                Control l = (Control) this.listeners.elementAt(i);
                                if (l.isVisible()) {
                                    displayed.add(l);
                                }
                            }

                            if (displayed.size() > 0) {
                                // visible listener icons are centred in a row above the unit
                                int rowStart = -(displayed.size() - 1) * 17 / 2;

                                // For 3 icons rowStart is -17, so they are drawn at x - 24, x - 7
                                // and x + 10, 17 apart.
                                for (int i = 0; i < displayed.size(); i++) {
                                    ((Control) displayed.elementAt(i)).draw(g, x + rowStart - 7 + i * 17, top - 7, this);

                                }

                                top -= 16;
                            }
                            // The selection marker sits 4 below the top reached after the icons.
                            if ((Game.getInstance().selected != null) && (Game.getInstance().selected.equals(this))) {
                                Game.getInstance().selectionMarker.setPosition(x, top + 4);

                                Game.getInstance().selectionMarker.draw(g);
                            }
                            // A chat bubble from a skill is drawn last, on top of the labels.
                            if (this.body != null) {
                                this.body.draw(g);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }

        } catch (Exception e) {
            Log.logException(e);
        }
    }

    public int[] findBestSlotPosition() {
        // Candidates are bag items of template type 1 whose level is at most the unit's level and
        // whose kind matches kind2. Item.ORDER picks the first, and its bag index gives a cell in
        // a grid 9 wide with 32-pixel cells, so index 20 gives (64, 64).
        Vector temp = new Vector();
        for (int i = ((this.inventory.length) - 1); i >= 0; i--) {
            if (((this.inventory[i]) != null) && (((((this.inventory[i]).getTemplate().type) == 1) && (((this.inventory[i]).getTemplate().level) <= (computeLevel()))) && (this.inventory[i].getTemplate().kind == (this.kind2)))) {
                temp.add((this.inventory[i]));
            }
        }
        if ((temp.size()) == 0) {
            return null;
        }
        Collections.sort(temp, Item.ORDER);
        Item highestItem = (Item) temp.get(0);

        for (int i = ((this.inventory.length) - 1); i >= 0; i--) {
            if ((((this.inventory[i]) != null) && ((this.inventory[i]) == highestItem))) {
                return new int[]{i % 9 * 32, i / 9 * 32};
            }
        }
        return null;
    }

    @Override
    public int getTop() {

        // A selected unit's box reaches 5 pixels higher: y 300 with height 48 gives 252, or 247
        // when selected.
        if (isSelected()) {
            return (this.y - this.height - 5);
        }
        return this.y - this.height;
    }

    public Item findTierItem() {
        // Scans from the end, so the last bag item of template type 1 whose tier matches the local
        // player's tier wins. It compares with getInstance, not with this unit.
        int i = (this.inventory.length) - 1;
        while (i >= 0) {
            if (((this.inventory[i]) != null) && (((this.inventory[i]).getTemplate().type) == 1)) {
                if ((getInstance().tier) == ((this.inventory[i]).tier)) {
                    return this.inventory[i];
                }
            }
            i--;
        }
        return null;
    }

    @Override
    public int getBottom() {
        return this.y;
    }

    public boolean hasCastTarget() {
        if (isActive()) {
            return (Game.getInstance().castTarget != null);
        }
        return false;
    }

    @Override
    public int getLayer() {
        return 3;
    }

    @Override
    public String getName() {
        // For example, a label "Scout" at level 12 gives "Scout (Lv 12)".
        return this.label + " (Lv " + computeLevel() + ")";
    }

    public void registerListener(Control control) {
        // a listener whose type shares a group with an existing one is chained onto that one
        int[][] groups = new int[][]{
                {51, 52}, {53, 54},
                {55, 56, 76}, {57, 58},
                {59, 60}, {34, 61}, {62, 63},
                {64, 65}, {69, 70}, {68, 70},
                {72, 73}, {31, 73}, {74, 77},
                {100, 104, 105}};
        // A new control whose type is in a group joins the grouped list of the first listener
        // whose type is in the same group, and nothing is added to listeners; with no such
        // listener it is added on its own. Types 70 and 73 each sit in two groups: a 70 arriving
        // with only a 68 listed finds no 69 in its first group and joins the 68 through the
        // second. A second control of an already listed type also joins that listener.
        for (int g = 0; g < groups.length; g++) {

            for (int i = 0; i < groups[g].length; i++) {
                if (groups[g][i] == control.type) {
                    for (int j = 0; j < listeners.size(); j++) {
                        Control listener = (Control) listeners.get(j);
                        int checkType = -1;
                        for (int k = 0; k < groups[g].length; k++) {
                            if (groups[g][k] == listener.type) {
                                checkType = groups[g][k];
                                break;
                            }
                        }
                        if (checkType == -1) {
                            continue;
                        }
                        listener.grouped.add(control);
                        return;
                    }
                }
            }
        }
        listeners.add(control);
    }

    @Override
    public void revive() {
        // When Log.randomInt(5) returns 0, draw uses frame 15 for the next six draws.
        if ((Log.randomInt(5)) == 0) {
            this.elapsed = 6;
        }
    }

    @Override
    public void updateRelation(Entity l) {
        // A held unit doesn't turn. Otherwise, after facing the entity, its priority takes the
        // state value, which isLocked and isFacingRight read.
        if (!isMovementLocked(false)) {
            super.updateRelation(l);
            this.priority = this.state;
        }
    }

    public void advanceAnimation() {
        // Unless the unit is selected, the row follows what the target is doing: 2 while moving, 4
        // while attacking, 6 while casting. In the air the row is forced to 0. The frame found is
        // stored in both defaultGroup and flags, which draw uses as frame numbers.
        if (!this.isSelected()) {
            if ((this.target) != null) {
                if ((this.target.isMoving())) {
                    this.animState = 2;
                } else if ((this.target.isAttacking())) {
                    this.animState = 4;
                } else if ((this.target.isCasting())) {
                    this.animState = 6;
                }
            }
        }
        this.timer++;
        if (isJumping()) {
            this.animState = 0;
        }

        if ((this.timer) >= ((AppController.getInstance().stateFrames)[this.animState].length)) {
            this.timer = 0;
        }

        this.defaultGroup = this.flags = AppController.getInstance().stateFrames[this.animState][this.timer];
    }

    @Override
    public String getLabel() {
        // Health as current over max, for example "50/200"; getTitle does the same for mana.
        return this.currentHealth + "/" + this.fullHealth;
    }

    @Override
    public String getTitle() {
        return this.currentMana + "/" + this.maxMana;
    }

    public int clampByRatio(int amount) {
        int result = 0;
        try {
            // Scales amount by the mana share, capped at amount and never below 0, so 30 mana of
            // 120 with amount 40 gives 10. A max mana of 0 throws, the exception is logged, and
            // the result is 0.
            final int scaled = ((this.currentMana) * amount) / (this.maxMana);
            result = ((scaled) <= amount) ? scaled : amount;
        } catch (Exception ex) {
            Log.logException(ex);
        }
        return ((result) >= 0) ? result : 0;
    }

    @Override
    public boolean isLocked() {
        // Priority 3 is the locked, mirrored pose. updateSpeedState sets it when the unit is
        // faster than its step wants.
        return this.priority == 3;
    }

    public boolean tryStep() {
        // When the target step has power above 0, the tap only lowers its countdown by 5 and the
        // unit stays put. Otherwise the unit steps moveCost to the left in state 3, so moveCost 10
        // from x 200 goes to 190.
        IdleTimer.reset();
        if (hasActiveOwner()) {
            target.countdown -= 5;
            return false;
        }
        return this.tryMoveTo(x - moveCost, this.y, (byte) 3);
    }

    public byte job;
    public int autoWalkState;
    public boolean online;
    public boolean useAllSlots;
    public Overlay overlay;
    public Session session;
    public int teamId;
    public int attack;
    public int defense;
    public MoveTarget moveTarget;
    public MoveTarget lastMoveTarget;
    private int frameCounter;
    public Sprite hairSprite;
    public byte direction;
    public Sprite bodySprite;
    public byte pose;
    public Sprite weaponSprite;
    public byte element;
    public int nameWidth;
    public int titleColor;
    public String name;
    public byte selectedSlot = -1;
    public Item[] equipment = new Item[6];
    // the template id of the item the player picked last (a tutorial step compares it)
    public int selectedId;

    // The item in the selected equipment slot, or null.
    public Item selectedItem() {
        return this.selectedSlot >= 0 && this.selectedSlot < this.equipment.length ? this.equipment[this.selectedSlot] : null;
    }

    public Vector messages = new Vector<>();
    public Vector pendingSteps = new Vector<>();
    public Vector drops = new Vector<>();
    public Vector skills = new Vector<>();
    private int walkRetries = 0;
    private long lastActionTime = 0L;
    private Vector stepHistory = new Vector<>();

    public boolean tryAutoWalk() {
        // Clears the focus and the input result first. A dead player stops everything and returns
        // false. Otherwise, when free of overlays, locks and sessions, a consumed tap returns
        // true. A held operation, or something under the unit (objectAtPosition), sets a move
        // target one height below and makes the camera follow.
        Game.getInstance().focusedObject = null;
        Game.getInstance().focusActive = false;
        inputResult = 0;
        if (getInstance().isDead()) {
            getInstance();
            resetPlayerState();
            return false;
        }
        if (overlay == null && !isBusy(false) && autoWalkState != 1 && session == null) {
            getInstance().handleInput();
            if (inputResult != 0) {
                inputResult = 0;
                return true;
            }
            if (hasCurrentOp()) {
                state = 2;
                Game.getInstance().camera.follow = true;
                moveTarget = new MoveTarget(x, (short) (y + height), height, height);
                return true;
            }
            Placeable object = objectAtPosition();
            if (object != null) {
                state = 2;
                Game.getInstance().camera.follow = true;
                MoveTarget target = new MoveTarget(x, (short) (y + height), height, height);
                // Fall back to the object's own position when the spot below this unit cannot be reached
                moveTarget = !isReachable(target.x, target.y)
                        ? new MoveTarget(object.x, object.y, height) : target;
                return true;
            }
        }
        return false;
    }

    public void setCoins(long amount, boolean showNotice, boolean showFloatingText) {
        // The change is worked out from the local player's balance, whichever unit this is called
        // on. Going from 100 to 250 posts the received 150 and floats "+150"; a drop posts the
        // loss and floats the negative number. An equal amount posts nothing, and the new amount
        // is stored in every case.
        if (amount - getInstance().coins > 0L) {
            String message = Strings.received + " " + Log.formatNumber(amount - getInstance().coins) + " " + Strings.currencyNames[3];
            if (isNotSpecialFrame()) {
                GameState.post(7, Strings.systemTitle, message);
            }
            if (showNotice) {
                AppController.getInstance().scene.showMessage(message, -1);
            }
            if (showFloatingText) {
                FloatingText.add("+" + (amount - getInstance().coins), getInstance(), getInstance().labelOffset, 8);
            }
        } else if (amount - getInstance().coins < 0L) {
            String message = Strings.lost + " " + Log.formatNumber(-(amount - getInstance().coins)) + " " + Strings.currencyNames[3];
            if (isNotSpecialFrame()) {
                GameState.post(7, Strings.systemTitle, message);
            }
            if (showNotice) {
                AppController.getInstance().scene.showMessage(message, -1);
            }
            if (showFloatingText) {
                FloatingText.add("" + (amount - getInstance().coins), getInstance(), getInstance().labelOffset, 8);
            }
        }
        getInstance().coins = amount;
    }

    public void updateAutoWalk() {
        try {
            // Only runs while idle: not moving, not locked, not in states 4, 5 or 7, with no
            // overlay, session, held operation, pause, menu or input box, and only for the local
            // player.
            if (!isBusyMoving() && !isLocked()) {
                byte currentState = this.state;
                if (currentState != 7 && currentState != 4 && currentState != 5 && overlay == null && session == null
                        && !hasCurrentOp() && isActive() && !Game.getInstance().paused
                        && !MenuManager.getInstance().showing && !Game.getInstance().inputBox.open) {
                    Placeable object = objectAtPosition();
                    if (object != null) {
                        // Re-issue the walk after a few ticks, or at once when close enough
                        if (++walkRetries > 10 || Math.abs(y - object.y) < 40) {
                            walkRetries = 0;
                            walkTo(x, object.y - 1);
                        }
                        return;
                    }
                    // Nothing under the unit ends the auto walk.
                    autoWalkState = 0;
                }
            }
            // Leaving by any path other than the waiting return resets the retry count.
            walkRetries = 0;
        } catch (Exception e) {}
    }

    public Placeable objectAtPosition() {
        return objectAt(x, y);
    }

    public void drawOverhead(Graphics g, int left, int top) {
        // The name comes first, the title above it, and the badge icons above the title.
        try {
            int nameTop = drawName(g, left, top, 2);
            drawBadges(g, left, drawTitle(g, left, nameTop - measureTitle(g, left, nameTop)));
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    public void refreshHud() {
        if (isActive()) {
            Hud.refresh(true);
        }
    }

    // Elements form a cycle 1..5; this returns the one after the unit's element
    public int nextElement() {
        switch (element) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 1;
            // Any element outside 1 to 5, such as 0, gives 0.
            default:
                return 0;
        }
    }

    // Elements form a cycle 1..5; this returns the one before the unit's element
    public int previousElement() {
        switch (element) {
            case 1:
                return 5;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            default:
                return 0;
        }
    }

    public void setGems(long amount, boolean showNotice, boolean showFloatingText) {
        // The same as setCoins but for gems, using currency name 0 and floating text style 9
        // instead of 3 and 8.
        if (amount - getInstance().gems > 0L) {
            String message = Strings.received + " " + Log.formatNumber(amount - getInstance().gems) + " " + Strings.currencyNames[0];
            if (isNotSpecialFrame()) {
                GameState.post(7, Strings.systemTitle, message);
            }
            if (showNotice) {
                AppController.getInstance().scene.showMessage(message, -1);
            }
            if (showFloatingText) {
                FloatingText.add("+" + (amount - getInstance().gems), getInstance(), getInstance().labelOffset, 9);
            }
        } else if (amount - getInstance().gems < 0L) {
            String message = Strings.lost + " " + Log.formatNumber(-(amount - getInstance().gems)) + " " + Strings.currencyNames[0];
            if (isNotSpecialFrame()) {
                GameState.post(7, Strings.systemTitle, message);
            }
            if (showNotice) {
                AppController.getInstance().scene.showMessage(message, -1);
            }
            if (showFloatingText) {
                FloatingText.add("" + (amount - getInstance().gems), getInstance(), getInstance().labelOffset, 9);
            }
        }
        getInstance().gems = amount;
    }

    public void reviveWithEffect() {
        // Sets state 0, restarts the animation row, and adds sprite 142 at the unit's centre.
        state = 0;
        resetAnimation();
        effects.addElement(new AnimatedSprite(142, getCenterX(), getCenterY(), 4));
    }

    // Cell position of an item in a grid of 9 columns with 32 pixel cells
    public int[] itemCellPosition(int id) {
        // Uses the raw bag index, empty cells included, so index 10 gives (32, 32).
        // getItemPosition, by contrast, counts only filled cells.
        for (int i = 0; i < inventory.length; i++) {
            Item item = inventory[i];
            if (item != null && item.id == id) {
                return new int[]{i % 9 * 32, i / 9 * 32};
            }
        }
        return null;
    }

    public boolean isBusyMoving() {
        // True while steps are pending, a move target is set, or a cutscene plays.
        return pendingSteps.size() != 0 || moveTarget != null || Cutscene.isPlaying();
    }

    public void clearFocusedMenu() {
        Game.getInstance().focusedMenu = null;
        Game.getInstance().focusActive = false;
        refreshHud();
    }

    public Vector slotParts() {
        // useAllSlots is passed as buildParts' suppress flag, which leaves out slot 2's action and
        // the default action 0.
        return buildParts(slots, useAllSlots);
    }

    public void clearPath() {
        // Both the recorded step history and the pending steps are emptied.
        stepHistory.clear();
        pendingSteps.clear();
    }

    public boolean hasCurrentOp() {
        return currentOp != null;
    }

    public void updateNameWidth() {
        nameWidth = Font.stringWidth(Font.DEFAULT, name);
    }

    public Item findInventoryItem(int id) {
        // Returns the first match by bag index.
        for (int i = 0; i < inventory.length; i++) {
            Item item = inventory[i];
            if (item != null && item.id == id) {
                return item;
            }
        }
        return null;
    }

    // The player's container at a location (PlayerState), where a window puts an item back by its
    // slot; the names are the ones the army and crafting windows use.
    public Item[] getBag(int location) {
        return PlayerState.get().getContainer(location);
    }

    /**
     * Each of these names returns the same PlayerState container as getBag.
     */
    public Item[] getContainer(int location) {
        return PlayerState.get().getContainer(location);
    }

    public Item[] getSlotsFor(int location) {
        return PlayerState.get().getContainer(location);
    }

    public Item[] getItemsOfType(int location) {
        return PlayerState.get().getContainer(location);
    }

    public Item[] takeItems(int location) {
        return PlayerState.get().getContainer(location);
    }

    public Item findSlotItem(int id) {
        // Only the worn slots are searched, returning the first match by index.
        for (int i = 0; i < slots.length; i++) {
            Item item = slots[i];
            if (item != null && item.id == id) {
                return item;
            }
        }
        return null;
    }

    public int countItem(int id) {
        // Quantities are summed over every bag cell with the id, using getCount.
        int total = 0;
        for (int i = 0; i < inventory.length; i++) {
            Item item = inventory[i];
            if (item != null && item.id == id) {
                total += item.getCount();
            }
        }
        return total;
    }

    public boolean hasControl(int id) {
        // Looks at controls, so a control chained under another listener is still found.
        for (int i = 0; i < controls.size(); i++) {
            if (((Control) controls.elementAt(i)).type == id) {
                return true;
            }
        }
        return false;
    }

    // Scales a value by the current share of health, never above the value itself
    public int scaleByHp(int value) {
        int fallback = 0;
        try {
            // A max health (fullHealth, as getLabel shows it) of zero throws ArithmeticException
            // here, which is caught and yields 0. For example, health 50 of 200 and value 80 give 20.
            int scaled = currentHealth * value / fullHealth;
            // When health exceeds its max the scaled result is larger, so the original value is kept.
            if (scaled <= value) {
                value = scaled;
            }
        } catch (Exception e) {
            Log.logException(e);
            value = 0;
        }
        return value >= 0 ? value : fallback;
    }

    // Counts the unlocked items with id 160; the arguments are not used
    public int countFreeItems(int unusedIndex, boolean unusedFlag) {
        int total = 0;
        for (int i = 0; i < inventory.length; i++) {
            Item item = inventory[i];
            if (item != null && item.id == 160 && !item.isLocked) {
                total += item.getCount();
            }
        }
        return total;
    }

    public int percentOf(int value, int percent) {
        // Integer maths truncates, so 250 at 15 percent gives 37.
        return value * percent / 100;
    }

    public int drawName(Graphics g, int left, int top, int anchor) {
        // Draws the name 3 pixels above top and returns that line as the new top, so top 100 gives
        // 97.
        isActive();
        int textTop = top - 3;
        Font.drawOutlined(Font.DEFAULT, g, name, left, textTop, 2, -1, -16777216);
        return textTop;
    }

    // How many of an item template the player's bag holds.
    public int getItemCount(int templateId) {
        return PlayerState.get().countItem(templateId);
    }

    /**
     * Where the first bag item of a template shows in an item window's bag tab (which lists the
     * bag's items in order, 9 cells of 32 to a row): its cell's x, y in the grid; null for none.
     */
    public int[] getItemPosition(int templateId) {
        // For example, with 3 filled cells before the match it sits at (96, 0), and the tenth
        // filled cell, n 9, sits at (0, 32).
        Item[] bag = PlayerState.get().inventory;
        int n = 0;
        for (int i = 0; i < bag.length; ++i) {
            if (bag[i] != null) {
                if (bag[i].id == templateId) {
                    return new int[] { n % 9 * 32, n / 9 * 32 };
                }
                ++n;
            }
        }
        return null;
    }

    public Item[] slotsForIndex(int i) {
        // Location 0 is the bag, 1 the deposit, 2 the worn slots, 3 the second layers and 4 the
        // buffs; any other location gives null.
        Item[] container = null;

        switch (i) {
            case 0: {
                container = inventory;
                break;
            }
            case 1: {
                container = deposit;
                break;
            }
            case 2: {
                container = slots;
                break;
            }
            case 4: {
                container = buffs;
                break;
            }
            case 3: {
                container = secondLayers;
            }
        }

        return container;
    }

    public Vector items = new Vector<>();

    /**
     * Looks for a position in growing rings of {@code step} spacing around {@code from}
     * (orthogonal neighbours first, then diagonals) and moves {@code from} to the first hit.
     * With {@code commit} set, {@code from} is then placed just above the unit found at its position.
     */
    public Placeable searchPath(Placeable from, int step, boolean commit) {
        // Rings grow from 1 to 499 steps out, and each ring checks the four straight neighbours
        // before the four diagonals; with step 10, ring 3 looks 30 pixels away. On a hit, from is
        // moved and returned. After 499 empty rings, or on an exception, null is returned, and
        // with commit set from is still adjusted when findVisibleUnit finds something. A Throwable
        // that is not an Exception is thrown again after that adjustment.
        int i = 1;
        while (i < 500) {
            try {
                if (isBlocked(from.x + i * step, from.y)) {
                    from.setDimensions(from.x + i * step, from.y);
                } else if (isBlocked(from.x - i * step, from.y)) {
                    from.setDimensions(from.x - i * step, from.y);
                } else if (isBlocked(from.x, from.y + i * step)) {
                    from.setDimensions(from.x, from.y + i * step);
                } else if (isBlocked(from.x, from.y - i * step)) {
                    from.setDimensions(from.x, from.y - i * step);
                } else if (isBlocked(from.x + i * step, from.y - i * step)) {
                    from.setDimensions(from.x + i * step, from.y - i * step);
                } else if (isBlocked(from.x + i * step, from.y + i * step)) {
                    from.setDimensions(from.x + i * step, from.y + i * step);
                } else if (isBlocked(from.x - i * step, from.y - i * step)) {
                    from.setDimensions(from.x - i * step, from.y - i * step);
                } else if (isBlocked(from.x - i * step, from.y + i * step)) {
                    from.setDimensions(from.x - i * step, from.y + i * step);
                } else {
                    i++;
                    continue;
                }
            } catch (Exception e) {
                if (commit) {
                    Placeable t = findVisibleUnit(from.x, from.y);
                    if (t != null) {
                        from.setDimensions(t.x, t.y - 1);
                    }
                }
                return null;
            } catch (Throwable e) {
                if (commit) {
                    Placeable t = findVisibleUnit(from.x, from.y);
                    if (t != null) {
                        from.setDimensions(t.x, t.y - 1);
                    }
                }
                throw e;
            }
            if (commit) {
                Placeable t = findVisibleUnit(from.x, from.y);
                if (t != null) {
                    from.setDimensions(t.x, t.y - 1);
                }
            }
            return from;
        }
        if (!commit) {
            return null;
        }
        Placeable t = findVisibleUnit(from.x, from.y);
        if (t == null) {
            return null;
        }
        from.setDimensions(t.x, t.y - 1);
        return null;
    }

    private int savedSpeed;
    public int extraCount;
    private Control hookB;
    public boolean shieldHidden;
    public Item[] secondLayers = new Item[19];
    public int prevHp = -1;
    public int prevMp = -1;
    public int lastBranch = -1;
    public int poolIndex = -1;

    public boolean isActive() {
        // Compares with equals against the object getInstance returns.
        return getInstance().equals(this);
    }

    /**
     * Returns a new list of parts picked from the given slots, added in this order. First comes
     * the main action from slot 16 (combined with slot 14 when that has a secondary) or from slot
     * 14. Next a secondary from slot 16, 14 or 2, or the default. Then come slots 10, 18 and 17,
     * then a pool part or an off-hand or ranged part, and last the head. With hookB set, only
     * action 114 is added.
     */
    public Vector buildParts(Item[] items, boolean suppress) {
        Vector parts = new Vector<>();
        if (hookB != null) {
            applyDefault(parts, 114, 0);
            return parts;
        }
        // blocked leaves slot 16 out of the main and secondary choices, and shieldHidden stops
        // slot 14 from combining with it.
        Item weapon = items[16];
        if (weapon != null && weapon.getTemplate().primaryAction > 0 && !blocked) {
            if (!shieldHidden) {
                Item shield = items[14];
                if (shield != null && shield.getTemplate().secondaryAction > 0) {
                    short action = items[16].getTemplate().primaryAction;
                    Item other = items[14];
                    // A special slot 14 item picks sub-variant 10; any other picks 9.
                    applyRule(parts, action, 0, other != null && other.isSpecial() ? 10 : 9);
                } else {
                    applyDefault(parts, items[16].getTemplate().primaryAction, 0);
                }
            } else {
                applyDefault(parts, items[16].getTemplate().primaryAction, 0);
            }
        } else {
            Item shield = items[14];
            if (shield != null && shield.getTemplate().primaryAction > 0) {
                applyDefault(parts, items[14].getTemplate().primaryAction, 0);
            }
        }
        Item mainHand = items[16];
        if (mainHand != null && mainHand.getTemplate().secondaryAction > 0 && !blocked) {
            applyDefault(parts, items[16].getTemplate().secondaryAction, 0);
        } else {
            Item shield;
            // shieldHidden stops the slot 14 secondary from being used here and in the later
            // fallbacks.
            if (!shieldHidden && (shield = items[14]) != null && shield.getTemplate().secondaryAction > 0) {
                applyDefault(parts, items[14].getTemplate().secondaryAction, 0);
            } else {
                // With neither secondary, slot 2's secondary is used, or action 0 when slot 2 is
                // empty; suppress leaves both out.
                Item ring = items[2];
                if (ring != null) {
                    if (!suppress) {
                        applyDefault(parts, ring.getTemplate().secondaryAction, 0);
                    }
                } else if (!suppress) {
                    applyDefault(parts, 0, 0);
                }
            }
        }
        Item extra = items[10];
        if (extra != null && extra.getTemplate().secondaryAction > 0) {
            applyDefault(parts, items[10].getTemplate().secondaryAction, 0);
        }
        Item charm = items[18];
        if (charm != null && charm.getTemplate().secondaryAction > 0) {
            applyDefault(parts, items[18].getTemplate().secondaryAction, 0);
        }
        Item trinket = items[17];
        if (trinket != null && trinket.getTemplate().secondaryAction > 0) {
            applyDefault(parts, items[17].getTemplate().secondaryAction, 0);
        }
        // A pool entry with a secondary action replaces the whole off-hand choice.
        if (poolIndex >= 0 && AppController.getInstance().extraActions[poolIndex].secondaryAction > 0) {
            applyDefault(parts, AppController.getInstance().extraActions[poolIndex].secondaryAction, 0);
        } else {
            // An off-hand id from 908 to 911, in either layer, works with the ranged slot (1).
            // With that slot filled and castMode 4, the part comes from applyEffect, using the
            // ranged item's rangeMin as the variant and its template's rangeMax as the range;
            // otherwise the off-hand's own primary is used.
            Item offHand = items[15];
            int id;
            // ids 908..911 mark off-hand items that work together with the ranged slot
            if (offHand != null && (id = offHand.id) >= 908 && id <= 911) {
                Item ranged = items[1];
                if (ranged != null && castMode == 4) {
                    short action = ranged.getTemplate().secondaryAction;
                    Item source = items[1];
                    applyEffect(parts, action, source.rangeMin, 0, source.getTemplate().rangeMax);
                } else {
                    applyDefault(parts, offHand.getTemplate().primaryAction, 0);
                }
            } else {
                Item layered = secondLayers[15];
                int layeredId;
                if (layered != null && (layeredId = layered.id) >= 908 && layeredId <= 911) {
                    Item ranged = items[1];
                    if (ranged != null && castMode == 4) {
                        short action = ranged.getTemplate().secondaryAction;
                        Item source = items[1];
                        applyEffect(parts, action, source.rangeMin, 0, source.getTemplate().rangeMax);
                    } else {
                        applyDefault(parts, layered.getTemplate().primaryAction, 0);
                    }
                } else if (offHand != null && offHand.getTemplate().primaryAction > 0) {
                    Item ranged = items[1];
                    if (ranged != null && castMode == 4) {
                        short action = ranged.getTemplate().secondaryAction;
                        Item source = items[1];
                        applyEffect(parts, action, source.rangeMin, 0, source.getTemplate().rangeMax);
                    } else {
                        Item mainSlot = items[16];
                        if (mainSlot != null && mainSlot.getTemplate().secondaryAction > 0) {
                            // An off-hand with a primary action is added with variant 9.
                            applyDefault(parts, items[15].getTemplate().primaryAction, 9);
                        } else {
                            Item shield;
                            if (!shieldHidden && (shield = items[14]) != null && shield.getTemplate().secondaryAction > 0) {
                                applyDefault(parts, items[15].getTemplate().primaryAction, 9);
                            } else {
                                applyDefault(parts, items[15].getTemplate().primaryAction, 9);
                            }
                        }
                    }
                } else {
                    Item second = items[15];
                    int secondId;
                    if (second != null && (secondId = second.id) >= 908 && secondId <= 911) {
                        Item ranged = items[1];
                        if (ranged != null && castMode == 4) {
                            short action = ranged.getTemplate().secondaryAction;
                            Item source = items[1];
                            applyEffect(parts, action, source.rangeMin, 0, source.getTemplate().rangeMax);
                        } else {
                            applyDefault(parts, second.getTemplate().primaryAction, 0);
                        }
                    } else if (items[1] != null) {
                        // With no off-hand part, the ranged slot alone gives its part through
                        // applyEffect, with sub-variant 9 when slot 16 or a visible slot 14 has a
                        // secondary and 0 otherwise.
                        Item mainSlot = items[16];
                        if (mainSlot != null && mainSlot.getTemplate().secondaryAction > 0) {
                            short action = items[1].getTemplate().secondaryAction;
                            Item source = items[1];
                            applyEffect(parts, action, source.rangeMin, 9, source.getTemplate().rangeMax);
                        } else {
                            Item shield;
                            if (!shieldHidden && (shield = items[14]) != null && shield.getTemplate().secondaryAction > 0) {
                                short action = items[1].getTemplate().secondaryAction;
                                Item source = items[1];
                                applyEffect(parts, action, source.rangeMin, 9, source.getTemplate().rangeMax);
                            } else {
                                short action = items[1].getTemplate().secondaryAction;
                                Item source = items[1];
                                applyEffect(parts, action, source.rangeMin, 0, source.getTemplate().rangeMax);
                            }
                        }
                    }
                }
            }
        }
        // A second-layer head item with id 127 overrides the worn head. The worn head is left out
        // when slot 16 holds id 861 and blocked is off.
        Item layeredHead = secondLayers[12];
        if (layeredHead != null && layeredHead.id == 127) {
            applyDefault(parts, layeredHead.getTemplate().secondaryAction, 0);
        } else {
            Item head = items[12];
            if (head != null) {
                if (!blocked) {
                    Item mainSlot = items[16];
                    if (mainSlot != null && mainSlot.id == 861) {
                        return parts;
                    }
                }
                applyDefault(parts, head.getTemplate().secondaryAction, 0);
            }
        }
        return parts;
    }

    public void updateTarget() {
        // With a skill block, the unit goes to mode 3 and the skill's row starts; without one, it
        // stands and loses its walk target.
        if (grid != null) {
            mode = 3;
            finishPlacement();
        } else {
            mode = 0;
            target = null;
        }
    }

    public void setExperience(long amount, boolean showNotice, boolean showFloatingText) {
        // The same pattern as setCoins but for experience, using messageTitle and style 7. The new
        // amount also changes what computeLevel returns.
        if (amount - getInstance().totalExperience > 0L) {
            String message = Strings.gainText + " " + Log.formatNumber(amount - getInstance().totalExperience) + " " + Strings.unitNames[2];
            if (isNotSpecialFrame()) {
                GameState.post(7, Strings.messageTitle, message);
            }
            if (showNotice) {
                AppController.getInstance().scene.showMessage(message, -1);
            }
            if (showFloatingText) {
                FloatingText.add("+" + (amount - getInstance().totalExperience), getInstance(), getInstance().labelOffset, 7);
            }
        } else if (amount - getInstance().totalExperience < 0L) {
            String message = Strings.lossText + " " + Log.formatNumber(-(amount - getInstance().totalExperience)) + " " + Strings.unitNames[2];
            if (isNotSpecialFrame()) {
                GameState.post(7, Strings.messageTitle, message);
            }
            if (showNotice) {
                AppController.getInstance().scene.showMessage(message, -1);
            }
            if (showFloatingText) {
                FloatingText.add("" + (amount - getInstance().totalExperience), getInstance(), getInstance().labelOffset, 7);
            }
        }
        getInstance().totalExperience = amount;
    }

    public int computeLevel() {
        // counts how many consecutive thresholds the accumulated value covers
        long remaining = totalExperience;
        int lvl = 0;
        // For example, with thresholds 100, 200 and 300 and 350 experience, 100 leaves 250, 200
        // leaves 50, and 300 doesn't fit, so the level is 2. Covering every threshold gives the
        // table's length.
        while (lvl < AppController.getInstance().levelThresholds.length && remaining >= AppController.getInstance().levelThresholds[lvl]) {
            remaining -= AppController.getInstance().levelThresholds[lvl];
            lvl++;
        }
        return lvl;
    }

    public void drawFrames(FrameGraphics g, int x1, int y1, Vector keys, int nr, int p, boolean flip) {
        // The parts list is sorted in place by the rank entry of frame nr, so it stays sorted for
        // later calls.
        sortByRank(keys, nr);
        boolean noClip = false;
        int threshold = Integer.MIN_VALUE;
        // The clip height comes from the last part that marks high or low clipping: 34 for kind2 3
        // facing 1, and otherwise 35 for high or 22 for low. A part with type code 713 or 787
        // turns clipping off for every part.
        for (int b = 0; b < keys.size(); b++) {
            UnitPart e = (UnitPart) keys.elementAt(b);
            if (e.clipsHigh()) {
                threshold = kind2 == 3 && facing2 == 1 ? 34 : 35;
            }
            if (e.clipsLow()) {
                threshold = kind2 == 3 && facing2 == 1 ? 34 : 22;
            }
            int type = e.typeCode;
            if (type == 713 || type == 787) {
                noClip = true;
            }
        }
        if (noClip) {
            threshold = Integer.MIN_VALUE;
        }
        for (int b = 0; b < keys.size(); b++) {
            UnitPart e = (UnitPart) keys.elementAt(b);
            int f;
            // Parts that use the alternate frame draw frame p; the rest draw frame nr.
            if (e.usesAltFrame()) {
                f = p;
            } else {
                f = nr;
            }
            int savedX = g.translateX;
            int savedY = g.translateY;
            if (e.isClipped() && threshold != Integer.MIN_VALUE) {
                // Clips to a 100 by 200 box whose top is threshold above the part's offset. With
                // y1 300, offsetY -40 and threshold 35, the top is 225.
                g.setClip(x1 - 50, y1 + e.frames[f].offsetY - threshold, 100, 200);
            }
            int tint = e.tint;
            if (tint != 0) {
                g.pushTint(tint);
            }
            // Mirroring flips the x offset and the image flags; the y offset is the same both
            // ways.
            if (flip) {
                FramePart part = e.frames[f];
                short tile = part.tileId;
                short flags = GameUtil.mirroredFlags(part.flags);
                Graphics.drawImage(g, tile, flags, x1 - part.offsetX, y1 + part.offsetY, 33);
            } else {
                FramePart part = e.frames[f];
                short tile = part.tileId;
                short flags = GameUtil.plainFlags(part.flags);
                Graphics.drawImage(g, tile, flags, x1 + part.offsetX, y1 + part.offsetY, 33);
            }
            if (e.tint != 0) {
                g.popTint();
            }
            if (e.isClipped() && threshold != Integer.MIN_VALUE) {
                // restore the full-screen clip and the previous translation
                g.translate(-g.translateX, -g.translateY);
                g.translate(0, 0);
                g.setClip(0, 0, AppController.getInstance().screenWidth, AppController.getInstance().screenHeight);
                g.translate(savedX, savedY);
            }
        }
    }

    public void refresh() {
        // Puts the unit back in mode 5 under its own label, then returns the local player to
        // standing or to its skill.
        reset();
        getInstance().updateTarget();
    }

    public void updateSpeedState(Board c) {
        byte oldPriority = priority;
        short current = speed;
        short wanted = c.targetSpeed;
        // A unit slower than its step wants turns to state and priority 2, a faster one turns to
        // 3, and equal speeds change nothing. A priority change redraws the listeners' icons.
        if (current < wanted) {
            state = 2;
            priority = 2;
        } else if (current > wanted) {
            state = 3;
            priority = 3;
        }
        if (oldPriority != priority) {
            for (int j = 0; j < listeners.size(); j++) {
                ((Control) listeners.elementAt(j)).invalidate();
            }
        }
    }

    public boolean hasActiveOwner() {
        // A step with power above 0 makes tryStep spend the step's countdown instead of moving.
        Board owner = target;
        return owner != null && owner.power > 0;
    }

	private int cachedValue;
	public byte subState;

	public void read(Packet packet) {
		// The shorter record of a unit: bag and deposit become null, and the worn arrays are made
		// fresh. Its field order differs from readFrom: mode comes first, and fadeLevel is read
		// before facing2.
		listeners.clear();
		inventory = null;
		deposit = null;
		slots = new Item[19];
		secondLayers = new Item[19];
		buffs = new Item[3];
		mode = packet.readByte();
		label = packet.readString();
		fadeLevel = packet.readByte();
		facing2 = packet.readByte();
		race = kind2 = packet.readByte();
		alertLevel = packet.readByte();
		level = packet.readByte();
		spawnY = (short)(packet.readShort() / 100);
		currentHealth = packet.readInt();
		fullHealth = packet.readInt();
		currentMana = packet.readInt();
		maxMana = packet.readInt();
		totalExperience = packet.readLong();
		baseMoveCost = moveCost = packet.readShort();
		// One short is stored as endOffset, listener and cachedValue alike.
		short offset = packet.readShort();
		endOffset = offset;
		listener = offset;
		cachedValue = offset;
		charges = packet.readByte();
		PlayerUnit.readItemsPlain(packet, this.slots);
		// A unit recorded in mode 4 is dropped where it stands, through finishLayout.
		if (super.mode == 4) {
			finishLayout();
		}
		byte b = packet.readByte();
		for (int i = 0; i < b; ++i) {
			addControl(new Control(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this));
		}
		readEntries(packet);
		// The packet's byte plus one. A byte of -1 shows the slot 12 name, and 0 shows the first
		// packet entry, since readEntries puts its default entry at 0.
		statusIndex = (byte)(packet.readByte() + 1);
		iconSet = packet.readByte();
		castMode = packet.readByte();
		// The name and animation are settled last, once the mode is known.
		finishLoad();
	}

	public void applyTarget(Skill skill, Entity entity) {
		// A unit other than the local player drops its current step first.
		try {
			if (!(isActive())) {
				if (target != null) {
					queue.removeElement(target);
					target = null;
				}
			}
			// With includeType78 set, a type 78 control also stops skills.
			if (!(isMovementLocked(true))) {
				if (skill != null) {
					skill.pending = false;
					if (skill.accepts(this)) {
						// The unit stops walking and faces the entity before the skill starts.
						updateTarget();
						updateRelation(entity);
						// A status skill stores a blocker and returns before grid, mode or cooldown
						// change. It returns with no blocker when entity is null.
						if (skill.hasStatus() && blocker == null) {
							if (entity == null) {
								return;
							}
							blocker = new StatusEffect(skill, entity);
							if (skill.opcode == 36) {
								handleTarget(skill);
							}
							return;
						}
						// The skill block drives mode 3; advance calls followGrid on it each tick.
						grid = new BasicBlock(skill, state, this, entity);
						if (isActive() && hookB == null) {
							// The local player's skills with opcodes 5, 10, 23, 28 and 29 show
							// their name in a chat bubble, unless hookB is set.
							switch (skill.opcode) {
							case 28:
							case 5:
							case 10:
							case 23:
							case 29: {
								Game.resetBubble();
								body = new ChatBubble(skill.name);
								break;
							}
							}
						}
						if (skill.opcode == 28) {
							// Opcode 28 runs afterimages for 100 ticks.
							afterimageTicks = 100;
						}
						mode = 3;
						refreshState();
						skill.apply();
						fatigue = -1;
						// Opcode 36 plays its sound only in the status branch above.
						if (skill.opcode != 36) {
							handleTarget(skill);
						}
						if (!(isActive())) {
							if (!(isActive())) {
								Log.intersects(getLeft(), getTop(), getRight(), listener, AppController.getInstance().index, AppController.getInstance().viewTop, AppController.getInstance().viewRight, AppController.getInstance().viewBottom);
							}
						}
					} else if (isActive()) {
						// too little mana, or used again before its cooldown ran out: refused
						AppController.getInstance().scene.showMessage(Strings.noTargetMessage, -2560);
					}
				} else if (isActive()) {
					AppController.getInstance().scene.showMessage(Strings.noTargetMessage, -2560);
				}
			}
		} catch (Exception exception) {
			Log.logException(exception);
		}
	}

	public void readEntries(Packet packet) {
		// The array holds count plus one entries, so a count of 2 gives 3: the default at 0 and
		// the packet's two at 1 and 2.
		byte count = packet.readByte();
		int first = 1;
		UnitTitle[] frame2Array = new UnitTitle[count + first];
		// slot 0 is a fixed default entry, the rest come from the packet
		frame2Array[0] = new UnitTitle();
		frame2Array[0].text = Strings.defaultEntryName;
		for (int i = first; i < count + first; ++i) {
			frame2Array[i] = new UnitTitle();
			String entryName = packet.readString();
			frame2Array[i].text = entryName;
			frame2Array[i].color = packet.readInt();
			frame2Array[i].animated = packet.readBoolean();
			if (frame2Array[i].animated) {
				readLayer(packet, frame2Array[i]);
			}
			frame2Array[i].init();
			// An entry whose text starts with a space carries one more int after its animation
			// data.
			if (entryName.startsWith(" ")) {
				frame2Array[i].extra = packet.readInt();
			}
		}
		this.entries = frame2Array;
	}

	public PlayerUnit(int health) {
		this();
		// The default constructor runs first, and then the health is set.
		this.health = health;
	}

	// A size at scale percent.
	private int scaleSize(int size, int scale) {
		return size * scale / 100;
	}

	public Mount getMount() {
		return this.mount;
	}

	// the player's money balances, as the server last sent them
	public long coins;
	public long gems;
	// set by handleInput when the auto walk's input was taken
	public int inputResult;
	// the bottom of the unit's view box on the server (read with endOffset)
	public short listener;
	// how the unit moves now: 0 stands, 2 walks to a tapped point
	public byte moveMode;
	// the step length the record sent, before slow-downs
	public short baseMoveCost;
	// ticks toward the next trail copy, and the trail copies left behind (Trail)
	private int tickCounter;
	public Vector particles = new Vector();
	// the attack move the unit is making; it is not hit by its own move
	public EffectAnimation currentAttack;
	// status bits of the player record (readFlags): bit 0 keeps auto buff, 6 auto heal, 7 auto mana
	public int statusFlags;
	// off the ground since the last step
	public boolean falling;

	// The point the unit walks to, which the animation picks look at.
	private Board currentTarget() {
		return this.target;
	}

	// Shows the frame of the animation row that animState now names, from its start when the row
	// is shorter than the frame count.
	private void refreshAnimation() {
		byte[][] rows = AppController.getInstance().stateFrames;
		// An animState outside the table, or an empty row, leaves frameId as it was.
		if (this.animState < 0 || this.animState >= rows.length || rows[this.animState].length == 0) {
			return;
		}
		if (this.timer >= rows[this.animState].length) {
			this.timer = 0;
		}
		this.frameId = rows[this.animState][this.timer];
	}

	// The status icons over the unit are drawn again with its new state.
	private void notifyChanged() {
		for (int i = 0; i < this.listeners.size(); i++) {
			((Control) this.listeners.elementAt(i)).invalidate();
		}
	}

	// In the air: a step in a jump phase, or the fall of a landing.
	public boolean isJumping() {
		return this.target != null && this.target.phase > 0 || this.blockState != 0;
	}

	// Nowhere left to walk.
	public boolean isFinished() {
		return this.target == null && this.queue.size() == 0;
	}

	// The map thing the player picked becomes its resting point.
	private Placeable selectedComponent() {
		return this.isActive() ? Game.getInstance().selectedItem : null;
	}

	// Landed: the landing point is the unit's resting point.
	private void onLanding() {
		this.homeX = this.anchorX = this.x;
		this.homeY = this.anchorY = this.y;
		this.falling = false;
	}

	private void resetTimers() {
		// Clears the landing and glide counters so the next mode 7 sequence starts from its first
		// tick.
		this.timer = 0;
		this.moveTicks = 0;
		this.movePhase = 0;
		this.pauseTicks = 0;
		this.accelStep = 0L;
	}

	// The drawn position follows the unit.
	private void refreshLayout() {
		this.syncPosition();
		this.flagGameReady();
	}

	public boolean hasActiveControl() {
		// An ended (invisible) operation adds no effect parts.
		return this.activeControl != null && this.activeControl.isVisible();
	}

	public boolean isStunned() {
		// frozen comes from a type 10 control.
		return this.isStunned || this.frozen;
	}

	public boolean isDead() {
		// Health at or below 0 counts as dead even without the flag.
		return this.isDead || this.currentHealth <= 0;
	}

	public boolean isMoving() {
		return this.target != null || this.queue.size() > 0;
	}

	// The ledge under x, y; a map without ledges is flat: the ground is where the unit stands.
	public Placeable objectAt(int x, int y) {
		GameMap map = Game.getInstance().map;
		if (map.grounds.size() == 0) {
			// On a flat map the ground is made 1 below y, which objectBelow counts as standing on
			// it.
			return new Ground(x, y + 1, 1);
		}
		return map.findAt(x, y);
	}

	// The ledge right under the unit's feet, or null in the air.
	public Placeable objectBelow() {
		Placeable ground = this.objectAt(this.x, this.y);
		// A ledge at 301 under a unit at 300 is 1 away and counts; one at 311 does not.
		return ground != null && ground.y - this.y <= 1 ? ground : null;
	}

	private void beginFall() {
		this.falling = true;
	}

	// On the ground again: where it stands is its resting point.
	private void endFall() {
		this.falling = false;
		this.homeX = this.x;
		this.homeY = this.y;
	}

	private void syncPosition() {
		this.drawX = this.x;
		this.drawY = this.y;
		this.left = this.getLeft();
		this.top = this.getTop();
	}

	// The walk is over: the unit stands, and the player's stop is noted.
	private void onTargetReached() {
		this.moveMode = 0;
		this.lastMoveArrived = true;
		if (this.queue.size() == 0 && this.mode == 2) {
			this.mode = 0;
		}
		this.endFall();
		if (this.isActive()) {
			Tracker.update(this.x, this.y);
			Game.getInstance().currentAction = null;
		}
	}

	// Ticks left on the countdown the unit's current step carries.
	public int getCountdown() {
		return this.target == null ? 0 : Math.max(0, this.target.countdown);
	}

	// Moves that were queued for the unit and not walked yet are dropped.
	public void clearPending() {
		this.events.clear();
		this.queue.clear();
		this.pendingEvents.clear();
		this.pendingSteps.clear();
	}

	/**
	 * A status control on the unit: it is kept for the per-tick work, shown among the unit's
	 * icons and sets the unit's flags. One of a type replaces the one before.
	 */
	public void addControl(Control control) {
		for (int i = this.controls.size() - 1; i >= 0; --i) {
			// Scanning from the end keeps removals from skipping entries, so every older control
			// of the type is removed.
			if (((Control) this.controls.elementAt(i)).type == control.type) {
				this.controls.removeElementAt(i);
			}
		}
		this.controls.addElement(control);
		this.registerListener(control);
		this.applyControl(control);
	}

	public void readFlags(Packet packet) {
		this.statusFlags = packet.readInt();
	}

	public boolean hasStatusFlag(int bit) {
		// For example, statusFlags 0x41 has bits 0 and 6 set.
		return (this.statusFlags & 1 << bit) != 0;
	}

	// A tap goes to the mode prompt while the player still has to pick a mode.
	public boolean canAct() {
		return this.isActive() && Game.getInstance().firstModePending && !Game.getInstance().isFirstModeShown();
	}

	// A unit far behind its queued steps skips all but the last two.
	private void flushQueue() {
		this.lastQueueFlush = System.currentTimeMillis();
		// With five queued steps, the first three are dropped.
		while (this.queue.size() > 2) {
			this.queue.removeElementAt(0);
		}
	}

	// Buffs whose time ran out are taken off.
	private void updateBuffs() {
		for (int i = 0; i < this.buffs.length; i++) {
			if (this.buffs[i] != null && this.buffs[i].isExpired()) {
				this.buffs[i] = null;
			}
		}
	}

	// Priority 3 is the mirrored (left facing) pose, as isLocked reads it.
	public boolean isFacingRight() {
		return !this.isLocked();
	}

	// Out of health: the unit stops and drops to the ground (mode 4); it stays down while its
	// health is 0 (isDead).
	private void onDeath() {
		this.target = null;
		this.clearPending();
		this.clearPath();
		this.mode = 4;
		if (this.isActive()) {
			Game.getInstance().currentAction = null;
		}
	}

	// The skill the unit is making plays on; it faces the skill's target.
	private void followGrid() {
		BasicBlock block = this.grid;
		if (block != null) {
			if (block.target != null && block.target != this) {
				this.updateRelation(block.target);
			}
			block.updateDrawing();
		}
	}

	/**
	 * One control's part in this tick's flags: a holding control stops the walk, the active
	 * operation is kept, shields show the info bar, a mark shows as hit and an effect keeps the
	 * unit's fade. Ended controls do nothing.
	 */
	private void processControl(Control control) {
		if (control == null || !control.isVisible()) {
			return;
		}
		// Counts every visible control, children included.
		++this.visibleControlCount;
		switch (control.type) {
		case 12:
		case 35:
		case 36:
		case 38:
		case 106:
			this.walkStopped = true;
			break;
		case 59:
		case 100:
			this.currentOp = control;
			break;
		case 51:
		case 53:
			this.showInfoBar = true;
			break;
		case 74:
			this.lastHit = true;
			break;
		case 31:
		case 64:
		case 69:
		case 72:
			this.keepFade = true;
			break;
		case 75:
			this.moveLocked = true;
			break;
		default:
			break;
		}
	}

	// A player unit standing on x, y, or null.
	public PlayerUnit findUnitAt(int x, int y) {
		Vector units = (Vector) Game.getInstance().nearbyPlayers.clone();
		units.addElement(getInstance());
		for (int i = 0; i < units.size(); i++) {
			PlayerUnit u = (PlayerUnit) units.elementAt(i);
			// The unit list is copied before the local player is added, so the game's own list is
			// left as it was. This unit itself is skipped.
			if (u != this && x >= u.getLeft() && x <= u.getRight() && y >= u.getTop() && y <= u.getBottom()) {
				return u;
			}
		}
		return null;
	}

	// Walks to x, y; running doubles the speed.
	public void walkTo(int x, int y, boolean run) {
		// Running doubles the unit's speed, so 2 becomes 4.
		this.target = new Board(x, y, run ? this.speed * 2 : this.speed);
		this.moveMode = 2;
		this.mode = 2;
	}

	public void walkTo(int x, int y) {
		this.walkTo(x, y, false);
	}

	// The unit leaves the map.
	public void despawn() {
		// Health 0 and the flag each make isDead true, and the unit leaves the nearby list.
		this.currentHealth = 0;
		this.isDead = true;
		this.target = null;
		this.clearPending();
		Game.getInstance().nearbyPlayers.removeElement(this);
	}

	// A control holds the unit: it stops walking.
	private void updateStop(boolean stop) {
		if (stop) {
			this.moveMode = 0;
			this.waypoints.clear();
			if (this.mode == 2) {
				this.mode = 0;
			}
		}
	}

	// The parts drawn this tick: the worn look (wornParts) and the active control's effect.
	private void updateEffects() {
		this.effects.clear();
		this.effects.addAll(this.wornParts);
		this.playControlEffect();
	}

	// Making a skill (mode 3): its animation plays; without a skill or a target the unit stands.
	private void updateIdle() {
		this.advanceAnimation();
		if (this.grid == null && this.target == null) {
			this.mode = 0;
		}
	}

	// Mode 4: the unit drops to the ledge under it, faster each tick, and then stands (a dead one
	// stays down); the pause after a landing counts down first.
	private void updateFall() {
		if (this.pauseTicks > 0) {
			--this.pauseTicks;
			return;
		}
		Placeable ground = this.objectAt(this.x, this.y);
		if (ground != null && this.y < ground.y - 1) {
			++this.decelStep;
			// decelStep grows 1, 2, 3, so y moves 1, then 3, then 6 in total, never past the ledge
			// line. It resets on landing.
			this.y = (short) Math.min(ground.y - 1, this.y + this.decelStep);
			return;
		}
		this.decelStep = 0L;
		this.endFall();
		if (!this.isDead()) {
			this.mode = 0;
		}
	}

	// Mode 5: the unit climbs its rope (climbX) up to the ledge above, two pixels a tick.
	private void climb() {
		++this.climbTicks;
		if (this.x != this.climbX) {
			// The unit first moves 1 pixel a tick across to the rope, and only then climbs 2 a
			// tick. The climb stops after 60 ticks, or after 10 once the unit stands on a ledge.
			this.x += this.x < this.climbX ? 1 : -1;
			return;
		}
		this.y -= 2;
		this.animState = 2;
		if (this.climbTicks > 60 || this.objectBelow() != null && this.climbTicks > 10) {
			this.endFall();
			this.mode = 0;
		}
	}

	// Mode 7: the unit is put somewhere: it lands at targetX, targetY, or glides home.
	private void updateLocalAction() {
		if (this.blockState != 0) {
			this.landingX = this.targetX;
			this.landingY = this.targetY;
			this.updatePhase();
		} else {
			this.moveTowardTarget();
		}
	}

	// The unit's clocks: pauses and cooldowns count down, afterimages are taken while afterimageTicks
	// runs, its attack moves hit and the step sound is paced.
	private void updateTimers() {
		if (this.cooldown > 0) {
			--this.cooldown;
		}
		if (this.afterimageTicks > 0) {
			this.captureSnapshot();
		}
		this.updateAttachments();
		this.pollInterval();
	}

	public boolean isSelected() {
		return this.selected;
	}

	// A dead player stands where it fell and walks nowhere.
	private void resetPlayerState() {
		this.target = null;
		this.moveTarget = null;
		this.autoWalkState = 0;
		this.clearPending();
		this.clearPath();
	}

	// A tap that sent the player walking is the auto walk's input.
	private void handleInput() {
		if (Game.getInstance().input.consume()) {
			this.inputResult = 1;
		}
	}

	// The unit can stand at x, y: on the map and not on another unit.
	public boolean isReachable(int x, int y) {
		return !Game.getInstance().map.isBlocked(x, y) && Game.getInstance().findBlocker(new Board(x, y, this.speed), this) == null;
	}

	// The height of the title line over the name (none without a title).
	private int measureTitle(Graphics g, int left, int top) {
		return this.title == null || this.title.length() == 0 ? 0 : 10;
	}

	// The title over the name; returns the top for the badges.
	private int drawTitle(Graphics g, int left, int top) {
		if (this.title != null && this.title.length() > 0) {
			Font.drawOutlined(Font.DEFAULT, g, this.title, left, top, 2, 0xFFFFF600, -16777216);
		}
		return top;
	}

	// The icons of the unit's visible controls in a row above.
	private void drawBadges(Graphics g, int left, int top) {
		Vector shown = new Vector();
		for (int i = 0; i < this.listeners.size(); i++) {
			Control c = (Control) this.listeners.elementAt(i);
			if (c.isVisible()) {
				shown.addElement(c);
			}
		}
		int start = left - (shown.size() - 1) * 17 / 2;
		for (int i = 0; i < shown.size(); i++) {
			((Control) shown.elementAt(i)).draw((FrameGraphics) g, start - 7 + i * 17, top - 7, this);
		}
	}

	private void resetAnimation() {
		// Restarts row 0 from its first frame.
		this.timer = 0;
		this.animState = 0;
		this.refreshAnimation();
	}

	// A skill starts: its animation row from the start, facing its target.
	private void finishPlacement() {
		if (this.grid != null && this.grid.target != null && this.grid.target != this) {
			this.updateRelation(this.grid.target);
		}
		this.timer = 0;
		this.animState = 6;
		this.refreshAnimation();
	}

	// A unit record was read: its name is its label and its animation follows its mode.
	private void finishLoad() {
		this.name = this.label;
		this.updateAnimation(false);
	}

	public void reset() {
		this.reset(this.label);
	}

	// A delayed hit lands: its parts show on the unit, which flashes and turns to the attacker.
	private void applyEffect(Vector parts, Entity source) {
		if (parts != null) {
			this.effects.addAll(parts);
		}
		this.elapsed = 6;
		if (source != null && source != this) {
			this.updateRelation(source);
		}
	}

	// Placing a unit makes the spot its resting point.
	@Override
	public void setDimensions(int x, int y) {
		super.setDimensions(x, y);
		this.homeX = this.anchorX = this.x;
		this.homeY = this.anchorY = this.y;
	}

	// the portrait (AppController.portraits) and race (AppController.races) that the player lists
	// show beside the name
	public int portraitIndex;
	public int race;

	// The level as the player lists print it.
	public String getLevelText() {
		return String.valueOf(this.computeLevel());
	}

	public boolean isBusy(boolean includeType78) {
		// includeType78 decides whether a type 78 control counts as busy.
		return this.isMovementLocked(includeType78);
	}

	/**
	 * The frame list of an animated title: values holds the image ids that readLayer reads, and
	 * options caches the sprite for each one. drawStatusLabel loads a missing sprite when its
	 * frame is first due.
	 */
	public static class IndexSet {
		public int total;
		public int start;
		public int step;
		public int limit;
		public Sprite[] options;
		public int[] values;

		// readLayer: the box it is shown in; drawStatusLabel: its offset, ms per frame, scale (percent)
		public int startY;
		public int endX;
		public int endY;
		public int offsetX;
		public int offsetY;
		public int frameDuration = 100;
		public int scale = 100;

		/**
		 * options is remade with one cell per value, so each frame index fits both arrays; start,
		 * step and limit get fixed defaults.
		 */
		public IndexSet(int... values) {
			start = -30;
			step = 20;
			limit = 60;
			options = new Sprite[0];
			this.values = values;
			options = new Sprite[values.length];
		}
	}
}
