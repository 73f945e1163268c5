package unnamed;

import java.util.Vector;

/**
 * A unit whose advance() runs once per tick. It drives the unit and up to four companions (orb,
 * controller, secondaryItem and a clone held in parent) that are created on demand and discarded
 * as soon as their trigger is gone.
 */
public class Unit2 extends Entity {
    private int lastAction;
    public boolean lchatt3;
    private int lastActionPos;
    public boolean modeBitTwo;
    public String title;
    public boolean isClone;
    public byte alertLevel;
    public int glanceMode;
    public int modeBits;
    private long startTick;
    public byte fadeLevel;
    private int activeIndex;
    public byte kind;
    public byte iconSet;
    public short anchorX;
    public byte alternateShade;
    public short anchorY;
    public byte priority;
    public int labelOffset;
    public short speed;
    public short climbX;
    public short climbMaxY;
    public boolean lastWalkAborted;
    public boolean lastMoveAborted;
    public short endOffset;
    public boolean lastWalkDone;
    public Item[] attackBoxes;
    public boolean lastMoveDone;
    public boolean lastMoveArrived;
    public int stuckTicks;
    public boolean showInfoBar;
    private int stuckX;
    public boolean lastHit;
    private int stuckY;
    public boolean lchatt2;
    private Action savedTarget;
    public int expireTime;
    public Unit2 parent;
    public int cooldownTicks;
    public int cooldown2;
    public BasicBlock grid;
    public DelayedEffect delayedEffect;
    private long lastQueueFlush;
    public int elapsed;
    public int count;
    public AttackMove channel;
    public boolean flashing;
    public Board target;
    public Board board;
    public int currentHealth;
    public int currentMana;
    private short sampleX;
    public int maxHealth;
    private short sampleY;
    public int maxMana;
    public long lastHitTime;
    public FloatingText floatingText;
    public long lastEventTime;
    private int climbTicks;
    public long ageTicks;
    public long cooldownEnd;
    public int limit;
    public BattleUnit orb;
    public byte level;
    public BattleUnit controller;
    public byte faction;
    public BattleUnit secondaryItem;
    public int pauseTicks;
    public int jumpTarget;
    public int lastChargeValue;
    public byte charges;
    private Control currentOp;
    public long deadline;
    private Control lastMoveReason;
    public String description;
    private Control pendingLevelName;
    public byte animState;
    public boolean modeBitOne;
    public byte activeIndex2 = -1;
    public byte fatigue = -1;
    private int lastIndex = -1;
    private int lastLevel = -1;
    /**
     * Nineteen entries, and advance() reads index 10 for the orb or channel.
     */
    public Item[] slots = new Item[19];
    public Item[] secondLayers = new Item[19];
    public Item[] buffs = new Item[3];
    public Item[] fieldSlots = new Item[4];
    public int costume0 = -1;
    public int costume1 = -1;
    public int costume2 = -1;
    public int costume3 = -1;
    public int costume4 = -1;
    public int costume5 = -1;
    public int costume6 = -1;
    public int costume7 = -1;
    public boolean hasHazard = false;
    public Vector controls = new Vector<>();
    public Vector waypoints = new Vector<>();
    public Vector pendingLoot = new Vector<>();
    public Vector events = new Vector<>();
    public Frame2[] entries = new Frame2[0];
    public Vector listeners = new Vector<>();
    public int defaultSpeed = 3;
    public int defaultRange = 3;
    private int phase = 0;
    private Vector queue = new Vector<>();
    public byte poseState;

    public void advance() {
        Board current = this.target;
        // A target owned by anyone other than the local player id is dropped before any movement
        // logic runs.
        if (current != null && current.owner != Game.getInstance().playerId) {
            this.target = null;
        }
        if (isActive() && !isDead()) {
            if (isMoving()) {
                short curX = x;
                // Stuck detection compares raw coordinates, so moving by even one unit resets the
                // counter.
                if (curX == stuckX && this.y == stuckY) {
                    // standing still while moving for too long: drop the current action
                    if (++stuckTicks >= 40) {
                        stuckTicks = 0;
                        savedTarget = Game.getInstance().currentAction;
                        Game.getInstance().currentAction = null;
                        stopAction();
                    }
                } else {
                    stuckX = curX;
                    stuckY = this.y;
                    stuckTicks = 0;
                }
            } else {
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
        // Any exception abandons the rest of this tick without a trace. The finally block still
        // refreshes the player state.
        try {
            // The queue is flushed only when it is non-empty and more than 1000 ms have passed
            // since lastQueueFlush.
            if (queue.size() > 0 && System.currentTimeMillis() - lastQueueFlush > 1000L) {
                flushQueue();
            }
            updateBuffs();
            // modeBits is read as two flags: 1 sets only the first, 2 only the second and 3 both.
            // Any other value, such as 0 or 4, clears both.
            int bits = modeBits;
            modeBitOne = bits == 1 || bits == 3;
            modeBitTwo = bits == 2 || bits == 3;
            // The sign of slot 10's stat value picks the companion. A positive value keeps an orb
            // of that code, a negative value keeps a channel of its absolute value, and zero
            // changes neither. An empty slot discards both.
            Item slot = slots[10];
            if (slot != null) {
                if (slot.getStats().value > 0) {
                    if (this.orb == null) {
                        (this.orb = new BattleUnit()).code = slots[10].getStats().value;
                        BattleUnit newOrb = this.orb;
                        newOrb.curValue = 1;
                        newOrb.placeAt(x, this.y);
                        BattleUnit orbData = this.orb;
                        orbData.speed = orbData.getData().baseSpeed;
                        BattleUnit orbPos = this.orb;
                        orbPos.state = poseState;
                        orbPos.x = (short) (x + (isFacingRight() ? 35 : -35));
                        this.orb.y = this.y;
                    }
                    this.orb.resetAnim();
                    this.orb.baseX = (short) getCenterX();
                    this.orb.baseY = (short) getCenterY();
                    // Kind 4 orbs are pinned in front of the owner every tick. Other kinds keep
                    // their own x and only follow the owner's centre as base.
                    if (this.orb.getData().kind == 4) {
                        this.orb.x = (short) (x + (isFacingRight() ? 35 : -35));
                        this.orb.state = poseState;
                    }
                    Command cmd = new Command(0);
                    AbsoluteLayout2D orbRef = this.orb;
                    cmd.setPosition(orbRef.x, orbRef.y);
                    cmd.unit = this.orb;
                    Game.getInstance().sendCommand(cmd);
                } else if (slots[10].getStats().value < 0) {
                    if (channel == null) {
                        // The channel is also built once, so -(-7) gives strength 7 until the slot
                        // is emptied.
                        channel = new AttackMove(-slots[10].getStats().value, x, this.y, -1);
                    }
                    channel.hitTarget(this);
                }
            } else {
                this.orb = null;
                channel = null;
            }
            labelOffset = this.height + 4;
            FloatingText text = this.floatingText;
            if (text != null && text.update(getCenterX(), this.y - this.height - 6)) {
                this.floatingText = null;
            }
            int tick = GameUtil.currentTick();
            // alternateShade drops to 0 once expireTime is earlier than the current tick.
            if (expireTime < tick) {
                alternateShade = 0;
            }
            byte state;
            // Order matters. Death is checked first and is skipped while mode is 4 or 5. A grid
            // then forces mode 3, and only otherwise does a target lift mode 0 or 2 to 2.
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
                // The threshold is truncated by the int cast. With heal percent 30 and maxHealth
                // 500 the limit is 150, so 149 health switches auto-heal off unless status flag 6
                // is set.
                if (Config2.getSettings().getHealPercent() > 0
                        && currentHealth < (int) (maxHealth * (Config2.getSettings().getHealPercent() / 100.0F))
                        && !hasStatusFlag(6)) {
                    Game.getInstance().setAutoHeal(false);
                }
                if (Config2.getSettings().getManaPercent() > 0
                        && currentMana < (int) (maxMana * (Config2.getSettings().getManaPercent() / 100.0F))
                        && !hasStatusFlag(7)) {
                    Game.getInstance().setAutoMana(false);
                }
                if (Config2.getSettings().isAutoBuffOn() && !hasStatusFlag(0)) {
                    Game.getInstance().setAutoBuff(false);
                }
            }
            // These per-tick flags are cleared before the controls are processed, so after the
            // loop they reflect only this tick's controls.
            lastHit = false;
            lchatt2 = false;
            lchatt3 = false;
            showInfoBar = false;
            lastMoveArrived = false;
            lastMoveDone = false;
            lastWalkDone = false;
            lastMoveAborted = false;
            lastWalkAborted = false;
            pendingLevelName = null;
            this.lastMoveReason = null;
            currentOp = null;
            pendingLoot.clear();
            glanceMode = 0;
            Control processedUpTo = null;
            Control processedUpToBranch = null;
            int debuffType = 0;
            // Each control's children are processed before the control itself. When several
            // controls share a type, the last one in the list wins.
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
                    pendingLevelName = fx;
                }
                if (type == 68) {
                    processedUpTo = fx;
                }
                if (type == 101) {
                    processedUpToBranch = fx;
                }
            }
            // A type 68 control is activated only when a type 101 control is also present.
            // Otherwise the link on its target is reset to -1.
            if (processedUpTo != null && processedUpToBranch != null) {
                processedUpTo.activate();
            } else if (processedUpTo != null) {
                processedUpTo.target.linkedId = -1;
            }
            // The controller aims 35 in front of the owner. Beyond 300 it is moved onto the owner.
            // Between 20 and 300 its speed grows by one every tick, and within 20 it falls back to
            // its base speed.
            if (debuffType > 0) {
                if (this.controller == null) {
                    BattleUnit newController = new BattleUnit();
                    this.controller = newController;
                    newController.code = (short) debuffType;
                    newController.curValue = 1;
                    newController.placeAt(x, this.y);
                    BattleUnit controllerData = this.controller;
                    controllerData.speed = controllerData.getData().baseSpeed;
                    AbsoluteLayout2D controllerPos = this.controller;
                    controllerPos.x = x;
                    controllerPos.y = this.y;
                }
                this.controller.targetX = (short) (x + (isFacingRight() ? 35 : -35));
                BattleUnit ctrl = this.controller;
                short ctrlTargetY = ctrl.targetY = this.y;
                ctrl.mode = 2;
                // too far away: jump to the owner, otherwise catch up or settle
                if (GameUtil.distance(ctrl.x, ctrl.y, ctrl.targetX, ctrlTargetY) > 300) {
                    BattleUnit jumping = this.controller;
                    jumping.speed++;
                    jumping.x = x;
                    jumping.y = this.y;
                } else {
                    BattleUnit following = this.controller;
                    if (GameUtil.distance(following.x, following.y, following.targetX, following.targetY) > 20) {
                        this.controller.speed++;
                    } else {
                        BattleUnit settled = this.controller;
                        settled.speed = settled.getData().baseSpeed;
                    }
                }
                BattleUnit moved = this.controller;
                short ctrlOldX = moved.x;
                short ctrlOldY = moved.y;
                moved.resetAnim();
                BattleUnit ctrlAfter = this.controller;
                short ctrlLastX = ctrlAfter.lastX = ctrlAfter.x;
                short ctrlLastY = ctrlAfter.lastY = ctrlAfter.y;
                // The owner's pose is copied only when resetAnim left the controller where it was.
                if (ctrlLastX == ctrlOldX && ctrlLastY == ctrlOldY) {
                    ctrlAfter.state = poseState;
                }
                Command cmd = new Command(0);
                AbsoluteLayout2D ctrlRef = this.controller;
                cmd.setPosition(ctrlRef.x, ctrlRef.y);
                cmd.unit = this.controller;
                Game.getInstance().sendCommand(cmd);
            } else {
                // Without a debuff the controller is dropped, so the next one starts fresh at the
                // owner's position.
                this.controller = null;
            }
            int hazardCode;
            if (hasHazard) {
                hazardCode = 295;
            } else {
                hazardCode = 0;
            }
            // The secondary item trails 35 behind the owner, is mirrored, and copies all eight
            // costume values every tick.
            if (hazardCode > 0) {
                if (this.secondaryItem == null) {
                    BattleUnit newItem = new BattleUnit();
                    this.secondaryItem = newItem;
                    newItem.code = (short) hazardCode;
                    newItem.curValue = 1;
                    newItem.placeAt(x, this.y);
                    BattleUnit itemData = this.secondaryItem;
                    itemData.speed = itemData.getData().baseSpeed;
                    BattleUnit itemPos = this.secondaryItem;
                    itemPos.x = x;
                    itemPos.y = this.y;
                    itemPos.mirrored = true;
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
                if (Stage.get().frameCount % 2 == 0) {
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
                if (GameUtil.distance(itemMove.x, itemMove.y, itemMove.targetX, itemMove.targetY) > 300) {
                    BattleUnit jumping = this.secondaryItem;
                    jumping.speed++;
                    jumping.x = x;
                    jumping.y = this.y;
                } else {
                    BattleUnit following = this.secondaryItem;
                    if (GameUtil.distance(following.x, following.y, following.targetX, following.targetY) > 20) {
                        this.secondaryItem.speed++;
                    } else {
                        BattleUnit settled = this.secondaryItem;
                        settled.speed = settled.getData().baseSpeed;
                    }
                }
                BattleUnit moved = this.secondaryItem;
                short itemOldX = moved.x;
                short itemOldY = moved.y;
                moved.resetAnim();
                BattleUnit itemAfter = this.secondaryItem;
                short itemLastX = itemAfter.lastX = itemAfter.x;
                short itemLastY = itemAfter.lastY = itemAfter.y;
                if (itemLastX == itemOldX && itemLastY == itemOldY) {
                    itemAfter.state = poseState;
                }
                Command cmd = new Command(0);
                AbsoluteLayout2D itemRef = this.secondaryItem;
                cmd.setPosition(itemRef.x, itemRef.y);
                cmd.secondaryUnit = this.secondaryItem;
                Game.getInstance().sendCommand(cmd);
            } else {
                this.secondaryItem = null;
            }
            // A type 99 control keeps a clone in parent, 40 ahead of the owner. Its health and
            // mana are reset to 1000000 every tick, and its controls are emptied.
            if (pendingLevelName != null) {
                Unit2 mirror = parent;
                int created = mirror == null ? 1 : 0;
                if (mirror == null) {
                    (parent = new Unit2())
                            .setLocation(x, this.y);
                    Unit2 newMirror = parent;
                    newMirror.speed = speed;
                    newMirror.x = (short) (x + (isFacingRight() ? -35 : 35));
                    Unit2 mirrorInit = parent;
                    mirrorInit.y = this.y;
                    mirrorInit.faction = faction;
                    mirrorInit.isClone = true;
                }
                parent.controls.clear();
                Unit2 mirrorStats = parent;
                mirrorStats.maxHealth = 1000000;
                mirrorStats.currentHealth = 1000000;
                mirrorStats.maxMana = 1000000;
                mirrorStats.currentMana = 1000000;
                // The clone walks only when it is over 40 away. The 300 and 20 rules then apply as
                // for the controller, except that close range restores the owner's speed.
                if (!mirrorStats.isDead()) {
                    Unit2 mirrorMove = parent;
                    if (mirrorMove.grid == null) {
                        if (GameUtil.distance(mirrorMove.x,
                                mirrorMove.y,
                                x,
                                this.y) > 40) {
                            Unit2 mirrorTarget = parent;
                            if (mirrorTarget.target == null) {
                                mirrorTarget.target = new Board(x,
                                        this.y, speed);
                            }
                            parent.target.x = (short) (x
                                    + (isFacingRight() ? 40 : -40));
                            Unit2 mirrorWalk = parent;
                            Board walkTarget = mirrorWalk.target;
                            walkTarget.destY = this.y;
                            mirrorWalk.mode = 2;
                            if (GameUtil.distance(mirrorWalk.x,
                                    mirrorWalk.y,
                                    walkTarget.x,
                                    walkTarget.y) > 300) {
                                Unit2 jumping = parent;
                                jumping.speed++;
                                jumping.x = x;
                                jumping.y = this.y;
                            } else {
                                Unit2 following = parent;
                                short followX = following.x;
                                short followY = following.y;
                                AbsoluteLayout2D followTarget = following.target;
                                if (GameUtil.distance(followX, followY,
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
                            Unit2 idleMirror = parent;
                            idleMirror.target = null;
                            idleMirror.waypoints.clear();
                            parent.mode = 0;
                        }
                    }
                } else if (created == 0) {
                    Unit2 deadMirror = parent;
                    if (deadMirror.currentHealth > 0) {
                        deadMirror.despawn();
                    }
                }
                // Its controls were just cleared, so the clone's own advance finds no type 99
                // control and spawns no clone of its own.
                parent.advance();
                parent.pendingLoot.clear();
                // The clone's loot list is rebuilt from this unit's slots each tick, not its own.
                parent.pendingLoot.addAll(collectItems(slots, false));
                if (!GameUtil.isOffline()) {
                    Game.getInstance().sendCommand(parent);
                }
            } else {
                parent = null;
            }
            // fadeLevel resets to -1 unless a control set lastMoveDone during this tick.
            if (!lastMoveDone) {
                fadeLevel = -1;
            }
            if (lchatt3) {
                this.target = null;
                clearPath();
            }
            updateStop(lchatt3);
            // The cooldown counts down by one per tick and stops at 0.
            int cooldown = cooldownTicks;
            if (cooldown > 0) {
                cooldownTicks = cooldown - 1;
            }
            pendingLoot.addAll(collectLoot());
            updateEffects();
            // On the loading screen the action is stopped. Otherwise an inactive unit with
            // waypoints follows its path, except in modes 2 and 7, where the switch below handles
            // it.
            if (Stage.get().currentScreen instanceof LoadingScreen) {
                stopAction();
            } else if (!isActive() && waypoints.size() > 0) {
                byte pathMode = this.mode;
                if (pathMode != 2 && pathMode != 7) {
                    followPath();
                }
            }
            byte currentMode = this.mode;
            if (currentMode != 0) {
                switch (currentMode) {
                    case 2:
                        if (!lchatt3) {
                            followPath();
                            break;
                        }
                        stopAction();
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
                            // While climbing, the anchor sits 50 below the unit and is clamped to
                            // climbMaxY. At y 100 and climbMaxY 120 it becomes 120, not 150.
                            // anchorX follows only while the unit is on the climb column.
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
                        if (isLocal()) {
                            Stage.get();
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
            // climbTicks restarts whenever the unit leaves mode 5.
            if (this.mode != 5) {
                climbTicks = 0;
            }
            Scheduler.tick();
            updateTimers();
            // a click on the spot the player still stands on becomes a move target after 5 seconds
            if (isActive() && GameUtil.now() - Game.getInstance().clickTime > 5000L && Game.getInstance().clickX != 0
                    && Game.getInstance().clickY != 0 && Game.getInstance().clickX
                    == x
                    && Game.getInstance().clickY == this.y) {
                this.target = new Board(Game.getInstance().clickX, Game.getInstance().clickY, speed);
                Game game = Game.getInstance();
                Game.getInstance().clickY = 0;
                game.clickX = 0;
            }
            DelayedEffect pending = delayedEffect;
            // The delayed effect is applied once, when it is due, and then cleared. For the active
            // unit its source also becomes the focus for 100 ticks.
            if (pending != null
                    && pending.isDue()) {
                DelayedEffect due = delayedEffect;
                applyEffect(due.effect,
                        due.source);
                if (isActive()) {
                    Game.getInstance().hitShown = true;
                    Game.getInstance().lastAttacker = delayedEffect.source;
                    Game.getInstance().focusEntity = delayedEffect.source;
                    Game.getInstance().focusTimer = 100;
                }
                delayedEffect = null;
            }
            // Snapping is skipped in free-move mode or while feature 12 is locked.
            if (!isValidPosition(x,
                    this.y) && !Game.getInstance().freeMove && !Features.isLocked(12)) {
                AbsoluteLayout2D snapped = new Board(x,
                        this.y, speed);
                snapTo(snapped, 1, false);
                x = snapped.x;
                this.y = snapped.y;
            }
        } catch (Exception e) {
            return;
        } finally {
            getPlayer().refreshState();
        }
    }
}
