package unnamed;
import java.util.Vector;

public class Unit2 extends Entity {
    public byte job;
    public int autoWalkState;
    public int experience;
    public short strength;
    public short agility;
    public short height;
    public short vitality;
    public Item[] attackBoxes;
    public Item[] hurtBoxes;
    public boolean online;
    public boolean useAllSlots;
    public Overlay overlay;
    public Session session;
    public int teamId;
    public Companion companion;
    public int attack;
    public Effect effect;
    public int defense;
    public MoveTarget moveTarget;
    public MoveTarget lastMoveTarget;
    public int hp;
    public int mp;
    private short moveFlag;
    public int maxHp;
    public Guild guild;
    public int maxMp;
    public Mount mount;
    private int frameCounter;
    public Sprite hairSprite;
    public byte direction;
    public Sprite bodySprite;
    public byte pose;
    public Sprite weaponSprite;
    public byte element;
    public int nameWidth;
    public int titleColor;
    private Control currentOp;
    public String name;
    public int targetId = -1;
    public byte selectedSlot = -1;
    public Item[] slots = new Item[19];
    public Item[] secondLayers = new Item[19];
    public Item[] buffs = new Item[3];
    public Item[] equipment = new Item[6];
    public Vector controls = new Vector<>();
    public Vector messages = new Vector<>();
    public Vector pendingSteps = new Vector<>();
    public Vector drops = new Vector<>();
    public Vector effects = new Vector<>();
    public Quest[] quests = new Quest[0];
    public Vector skills = new Vector<>();
    private int walkRetries = 0;
    private long lastActionTime = 0L;
    private long lastSyncTime = 0L;
    public int speed = 2;
    private Vector stepHistory = new Vector<>();

    public boolean tryAutoWalk() {
        Game.getInstance().focusedObject = null;
        Game.getInstance().focusActive = false;
        // Cleared before handleInput so only a result set during this call is seen.
        inputResult = 0;
        // A dead player never starts an auto walk; its state is reset and false is returned.
        if (getPlayer().isDead()) {
            getPlayer();
            resetPlayerState();
            return false;
        }
        if (overlay == null && !isBusy(false) && autoWalkState != 1 && session == null) {
            getPlayer().handleInput();
            // A nonzero result means input was handled, and it is consumed so the next call starts
            // clean.
            if (inputResult != 0) {
                inputResult = 0;
                return true;
            }
            if (hasCurrentOp()) {
                state = 2;
                Game.getInstance().camera.follow = true;
                // Targets the spot one unit-height below the current position.
                moveTarget = new MoveTarget(x, (short) (y + height), height, height);
                return true;
            }
            MapObject object = objectAtPosition();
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
        // Every delta is measured against the balance before it is overwritten, so the assignment
        // at the end must stay last.
        if (amount - getPlayer().coins > 0L) {
            String message = Text.received + " " + Util.formatNumber(amount - getPlayer().coins) + " " + Text.currencyNames[3];
            if (logEnabled()) {
                ChatLog.add(7, Text.systemTitle, message);
            }
            if (showNotice) {
                Screen.getInstance().notifier.show(message, -1);
            }
            if (showFloatingText) {
                FloatingText.spawn("+" + (amount - getPlayer().coins), getPlayer(), getPlayer().labelOffset, 8);
            }
        } else if (amount - getPlayer().coins < 0L) {
            // The loss is negated for the text, while the floating text keeps the minus sign of
            // the raw delta.
            String message = Text.lost + " " + Util.formatNumber(-(amount - getPlayer().coins)) + " " + Text.currencyNames[3];
            if (logEnabled()) {
                ChatLog.add(7, Text.systemTitle, message);
            }
            if (showNotice) {
                Screen.getInstance().notifier.show(message, -1);
            }
            if (showFloatingText) {
                FloatingText.spawn("" + (amount - getPlayer().coins), getPlayer(), getPlayer().labelOffset, 8);
            }
        }
        // An unchanged amount shows nothing but is still stored.
        getPlayer().coins = amount;
    }

    public void updateAutoWalk() {
        try {
            if (!isBusyMoving() && !isLocked()) {
                byte currentState = this.state;
                if (currentState != 7 && currentState != 4 && currentState != 5 && overlay == null && session == null
                        && !hasCurrentOp() && isLocalPlayer() && !Game.getInstance().paused
                        && !MenuManager.getInstance().showing && !Game.getInstance().inputBox.open) {
                    MapObject object = objectAtPosition();
                    if (object != null) {
                        // Re-issue the walk after a few ticks, or at once when close enough
                        if (++walkRetries > 10 || Util.abs(y - object.y) < 40) {
                            walkRetries = 0;
                            // Aims one pixel above the object's y.
                            walkTo(x, object.y - 1);
                        }
                        // Returning here skips the reset below so the retry count carries over to
                        // the next tick.
                        return;
                    }
                    // With nothing underfoot the auto walk state drops back to 0.
                    autoWalkState = 0;
                }
            }
            walkRetries = 0;
        } catch (Exception e) {}
    }

    public MapObject objectAtPosition() {
        return objectAt(x, y);
    }

    public void drawOverhead(Graphics g, int left, int top) {
        try {
            int nameTop = drawName(g, left, top, 2);
            // The title is drawn above the name by its measured height, and the badges go at the
            // top that drawTitle returns.
            drawBadges(g, left, drawTitle(g, left, nameTop - measureTitle(g, left, nameTop)));
        } catch (Exception e) {
            // A drawing failure is logged so the rest of the frame still renders.
            Util.logError(e);
        }
    }

    public void refreshHud() {
        if (isLocalPlayer()) {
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
            default:
                // Any element outside 1..5 maps to 0.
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
                // Any element outside 1..5 maps to 0.
                return 0;
        }
    }

    public void setGems(long amount, boolean showNotice, boolean showFloatingText) {
        // Same flow as setCoins, applied to gems with currency name 0 and floating text style 9.
        if (amount - getPlayer().gems > 0L) {
            String message = Text.received + " " + Util.formatNumber(amount - getPlayer().gems) + " " + Text.currencyNames[0];
            if (logEnabled()) {
                ChatLog.add(7, Text.systemTitle, message);
            }
            if (showNotice) {
                Screen.getInstance().notifier.show(message, -1);
            }
            if (showFloatingText) {
                FloatingText.spawn("+" + (amount - getPlayer().gems), getPlayer(), getPlayer().labelOffset, 9);
            }
        } else if (amount - getPlayer().gems < 0L) {
            String message = Text.lost + " " + Util.formatNumber(-(amount - getPlayer().gems)) + " " + Text.currencyNames[0];
            if (logEnabled()) {
                ChatLog.add(7, Text.systemTitle, message);
            }
            if (showNotice) {
                Screen.getInstance().notifier.show(message, -1);
            }
            if (showFloatingText) {
                FloatingText.spawn("" + (amount - getPlayer().gems), getPlayer(), getPlayer().labelOffset, 9);
            }
        }
        getPlayer().gems = amount;
    }

    public void revive() {
        // Leaves the dead state before the animation is reset, then adds the revive effect at the
        // unit's centre.
        state = 0;
        resetAnimation();
        effects.addElement(new Effect(142, getCenterX(), getCenterY(), 4));
    }

    // Cell position of an item in a grid of 9 columns with 32 pixel cells
    public int[] itemCellPosition(int id) {
        for (int i = 0; i < getPlayer().attackBoxes.length; i++) {
            Item item = attackBoxes[i];
            if (item != null && item.id == id) {
                // Index 11 lands in column 2 and row 1, giving {64, 32}. The result is null when
                // no stack has the id.
                return new int[]{i % 9 * 32, i / 9 * 32};
            }
        }
        return null;
    }

    public boolean isBusyMoving() {
        // Queued steps, an active target or a playing cutscene all count as moving.
        return pendingSteps.size() != 0 || moveTarget != null || Cutscene.isPlaying();
    }

    public void clearFocusedMenu() {
        Game.getInstance().focusedMenu = null;
        Game.getInstance().focusActive = false;
        updateMenu();
    }

    public Vector slotCommands() {
        return buildCommands(slots, useAllSlots);
    }

    public void clearPath() {
        // Both the history and the queue are cleared together so no stale steps replay.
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
        for (int i = 0; i < attackBoxes.length; i++) {
            Item item = attackBoxes[i];
            if (item != null && item.id == id) {
                return item;
            }
        }
        return null;
    }

    public Item findSlotItem(int id) {
        for (int i = 0; i < slots.length; i++) {
            Item item = slots[i];
            if (item != null && item.id == id) {
                return item;
            }
        }
        return null;
    }

    public int countItem(int id) {
        int total = 0;
        // Sums the counts of every matching stack, not just the first one.
        for (int i = 0; i < attackBoxes.length; i++) {
            Item item = attackBoxes[i];
            if (item != null && item.id == id) {
                total += item.getCount();
            }
        }
        return total;
    }

    public boolean hasControl(int id) {
        for (int i = 0; i < controls.size(); i++) {
            // Every element of controls is cast to Control.
            if (((Control) controls.elementAt(i)).getTemplate().id == id) {
                return true;
            }
        }
        return false;
    }

    // Scales a value by the current share of health, never above the value itself
    public int scaleByHp(int value) {
        int fallback = 0;
        try {
            // A maxHp of zero throws ArithmeticException here, which is caught and yields 0. For
            // example, hp 50, maxHp 200 and value 80 give 20.
            int scaled = hp * value / maxHp;
            // When hp exceeds maxHp the scaled result is larger, so the original value is kept.
            if (scaled <= value) {
                value = scaled;
            }
        } catch (Exception e) {
            Util.logError(e);
            value = 0;
        }
        // A negative hp or value makes the result negative, and 0 is returned instead.
        return value >= 0 ? value : fallback;
    }

    // Counts the unlocked items with id 160; the arguments are not used
    public int countFreeItems(int unusedIndex, boolean unusedFlag) {
        int total = 0;
        for (int i = 0; i < attackBoxes.length; i++) {
            Item item = attackBoxes[i];
            if (item != null && item.id == 160 && !item.locked) {
                total += item.getCount();
            }
        }
        return total;
    }

    public int percentOf(int value, int percent) {
        // Integer division truncates, so 7 at 15 percent gives 105 / 100 = 1.
        return value * percent / 100;
    }

    public int drawName(Graphics g, int left, int top, int anchor) {
        isLocalPlayer();
        // The text sits 3 pixels above top, and that position is returned; anchor is not used.
        int textTop = top - 3;
        Font.drawOutlined(Font.DEFAULT, g, name, left, textTop, 2, -1, -16777216);
        return textTop;
    }

    public Item[] slotsForIndex(int i) {
        Item[] isList = null;

        switch (i) {
            case 0: {
                isList = attackBoxes;
                break;
            }
            case 1: {
                isList = hurtBoxes;
                break;
            }
            case 2: {
                isList = slots;
                break;
            }
            case 4: {
                isList = buffs;
                break;
            }
            case 3: {
                isList = secondLayers;
            }
        }

        // Index 3 picks the second layers, and any index outside 0..4 gives null.
        return isList;
    }
}
