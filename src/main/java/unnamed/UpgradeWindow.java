/*
 * Runs the upgrade tab of an item window. The player puts an item in slot 0 and materials in a
 * 16-cell bag, and the window shows a preview one level higher in slot 1, a success rate and a
 * cost, then sends packet 107. initPanels rebuilds those totals from upgradeSlots and bagSlots on
 * each update while tab 0 is shown. attemptUpgrade checks canUpgrade, successRate and requiredCost
 * before it sends, and answer installs the returned item and clears slot 2 and the bag. addToBag
 * takes bag items out of inventory, releaseItems puts slot 0, slot 2 and the bag back by slot
 * index, and an automatic mode in onUpdate refills the bag and upgrades until a target level.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Tab 0 holds the upgrade view. On the other tabs the window shows ItemWindow's grid of cells,
 * which syncCells rebuilds from inventory on each update.
 */
public class UpgradeWindow extends ItemWindow {

    /**
     * Set to 1 through 4 by events 1001 through 1004, recording whether slot 0, slot 1, slot 2 or
     * a bag cell opened the current item menu.
     */
    public int selectionMode;
    private boolean busy;
    /**
     * Drawn centred on slot 0 after everything else, stepped once per update and set to null once
     * it reports finished.
     */
    public EffectAnimation overlay;
    public OptionList optionList;
    /**
     * Category 21 items found by syncCells; the upgrade lesson removes them from the front as it
     * points the arrow at each one in turn.
     */
    private Vector specialItems;
    /**
     * True while automatic upgrading runs. handleAutoRequest(false) sets it, and onUpdate clears
     * it when the target is reached, the upgrade is refused or neither materials nor item 277 are
     * left.
     */
    public boolean upgrading;
    /**
     * Earliest System.currentTimeMillis value for the next automatic attempt, set 100 ms after
     * each request is sent.
     */
    private long nextUpgradeTime;
    /**
     * Upgrade level at which automatic mode stops: the itemList selection plus one when it was
     * started.
     */
    private int requiredLevel;
    /**
     * Index 0 is the item to upgrade, 1 the preview copy that initPanels builds, 2 an optional
     * extra item that is sent with the request and adds 3 to the shown rate.
     */
    public Item upgradeSlots[] = new Item[3];

    /**
     * Materials for the upgrade. Their values add up to totalValue; empty cells are null and are
     * skipped both when the packet is written and when items are returned.
     */
    public Item bagSlots[] = new Item[16];
    /**
     * Indices 0 to 2 are the single-cell slots and index 3 is the 4 by 4 bag grid; getChildren
     * turns them into components with event ids 1001 to 1004.
     */
    private GridPanel widgets[] = new GridPanel[4];
    /**
     * Sum of itemValues over the bag items, recomputed from zero by each initPanels call.
     */
    private long totalValue = 0L;
    /**
     * Cost-table entry for the preview level; it is the divisor of both the success rate and the
     * automatic bag fill.
     */
    private long totalCost = 0L;
    /**
     * Percent of totalCost covered by the bag, e.g. totalValue 450 against totalCost 1500 gives
     * 30; it can exceed 100.
     */
    private long successRate = 0L;
    /**
     * Amount taken from the cost tables and compared with PlayerUnit's deadline field when
     * checking and displaying the cost.
     */
    private int requiredCost = 0;
    private boolean canUpgrade = false;
    /**
     * Countdown set to 50 by a refused attempt or by answer, decremented once per update; paint
     * blinks status text while it is above 0.
     */
    public int animTicks = 0;
    /**
     * Outcome byte from answer; paint shows hint lines for 1 and warning lines for 2 and 3.
     */
    public int animStage = 0;
    private Button upgradeButton;
    private Button cancelButton;
    /**
     * Its selection is the highest material rank that the 2002 fill accepts; automatic mode aims
     * for that selection plus one.
     */
    public OptionList itemList;
    // the item in the upgrade slot (slot 0), or an empty record while the slot is empty; the item
    // popup's upgrade lesson compares its id with getSelectedId()
    public Item selected = new Item();

    /**
     * Lays out slots 0 and 1 side by side, slot 2 below them and the bag grid at the left, then
     * adds the upgrade button (event 0), a button labelled with cancelText that raises 2002 and
     * fills the bag, and the automatic button (2907).
     */
    public UpgradeWindow(Display display) {
        super(display, new String[]{Strings.tabNames[1], Strings.slotNameA});

        this.widgets[0] = new GridPanel((byte) 1, 162, getContentTop() + 20, 30, 30, 30, 1, 1);
        this.widgets[1] = new GridPanel((byte) 1, 242, getContentTop() + 20, 30, 30, 30, 1, 1);
        this.widgets[2] = new GridPanel((byte) 1, 202, getContentTop() + 65, 30, 30, 30, 1, 1);
        this.widgets[3] = new GridPanel((byte) 1, 14, getContentTop() + 20, 128, 128, 32, 4, 4);
        this.upgradeButton = createButton(this.width - 70, this.height - 33, Strings.tabNames[1], this, 0, -8);
        addWidget(upgradeButton, 0);
        this.cancelButton = createButton(109, this.height - 33, Strings.cancelText, this, 2002, -8);
        addWidget(cancelButton, 0);
        Message m = new Message(2000, Strings.bagListTitle);
        int size = m.entries.length;
        // On screens 240 pixels tall or less the list shows three fewer entries.
        if (AppController.getInstance().height <= 240) {
            size = size - 3;
        }
        this.itemList = addOptionList(14, this.height - 32, 90, size, m, this, 1);
        // The initial selection is restored from setting 7.
        this.itemList.setSelected(Settings.getInstance().getInt(7));
        addWidget(this.itemList, 0);
        // automatic upgrading (2907) runs up to one level above the list's pick
        this.optionList = this.itemList;
        addWidget(createButton(178, this.height - 33, Strings.autoLabel, this, 2907, -8), 0);
    }

    /**
     * Clears the highlight of all four widgets before marking cell i of s, so at most one cell
     * across the slots and bag is highlighted.
     */
    private void markSlot(Scroller s, int i) {
        for (int i2 = 0; i2 < this.widgets.length; i2++) {
            this.widgets[i2].pendingIndex = -1;
        }
        s.pendingIndex = i;
    }

    /**
     * Recomputes totalValue, the slot 1 preview, requiredCost, totalCost, successRate and
     * canUpgrade from the current slots and bag. onUpdate, automatic mode and the lesson call it
     * before reading these fields.
     */
    private void initPanels() {
        this.canUpgrade = true;
        this.requiredCost = 0;
        this.successRate = 0L;
        this.totalCost = 0L;
        this.totalValue = 0L;

        for (int i = 0; i < this.bagSlots.length; i++) {
            Item item = this.bagSlots[i];
            if (item != null) {
                // Ids above 11 index itemValues at id minus 993; lower ids index it directly.
                if (item != null && item.id > 11) {
                    this.totalValue += AppController.getInstance().itemValues[item.id - 993];
                } else {
                    this.totalValue += AppController.getInstance().itemValues[item.id];
                }
            }
        }
        if (this.upgradeSlots[0] != null) {
            // Slot 1 is rebuilt as a fresh preview copy on each call, so it follows changes to
            // slot 0.
            this.upgradeSlots[1] = this.upgradeSlots[0].copy();
            this.upgradeSlots[1].preview = true;
            int level = this.upgradeSlots[1].upgradeLevel + 1;
            Item preview = this.upgradeSlots[1];
            // At the top level the preview stays at MAX_UPGRADE, so the cost tables are read at
            // that level again.
            if (level > Item.MAX_UPGRADE) {
                level = Item.MAX_UPGRADE;
            }
            preview.setLevel(level);
            // The cost tables are indexed by the preview level. An item that is neither weapon,
            // armor nor accessory leaves both costs at 0, so successRate stays 0 and
            // attemptUpgrade reports noUpgradeText.
            if (this.upgradeSlots[0].isWeapon() && this.upgradeSlots[1].upgradeLevel <= Item.MAX_UPGRADE) {
                this.requiredCost = AppController.getInstance().weaponRequiredCosts[this.upgradeSlots[1].upgradeLevel];
                this.totalCost = AppController.getInstance().weaponTotalCosts[this.upgradeSlots[1].upgradeLevel];
            } else if (this.upgradeSlots[0].isArmor() && this.upgradeSlots[1].upgradeLevel <= Item.MAX_UPGRADE) {
                this.requiredCost = AppController.getInstance().armorRequiredCosts[this.upgradeSlots[1].upgradeLevel];
                this.totalCost = AppController.getInstance().armorTotalCosts[this.upgradeSlots[1].upgradeLevel];
            } else if (this.upgradeSlots[0].isAccessory() && this.upgradeSlots[1].upgradeLevel <= Item.MAX_UPGRADE) {
                this.requiredCost = AppController.getInstance().accessoryRequiredCosts[this.upgradeSlots[1].upgradeLevel];
                this.totalCost = AppController.getInstance().accessoryTotalCosts[this.upgradeSlots[1].upgradeLevel];
            }
            // The upgrade is allowed only while PlayerUnit's startTick plus deadline is at least
            // requiredCost.
            if (PlayerUnit.getInstance().startTick + PlayerUnit.getInstance().deadline < this.requiredCost) {
                this.canUpgrade = false;
            }
            // Guarding on a positive cost avoids dividing by zero; successRate then keeps the 0
            // set above.
            if (this.totalCost > 0) {
                this.successRate = (this.totalValue * 100) / this.totalCost;
            }
            // A non-upgradeable item gets no preview, and canUpgrade turns false whatever the cost
            // check found.
            if (!this.upgradeSlots[0].isUpgradeable()) {
                this.upgradeSlots[1] = null;
                this.canUpgrade = false;
            }
        } else {
            // With slot 0 empty, canUpgrade stays true, so attemptUpgrade reaches its empty-slot
            // message.
            this.upgradeSlots[1] = null;
        }
    }

    /**
     * The item goes into the first empty bag slot. Its inventory entry is cleared, and
     * returnItemsToBag later restores it by its slot. With the bag full it stays in inventory.
     */
    private void addToBag(Item item) {
        try {
            int i = 0;
            while (true) {
                if (i >= this.bagSlots.length) {
                    break;
                } else if (this.bagSlots[i] == null) {
                    this.bagSlots[i] = item;
                    PlayerUnit.getInstance().inventory[item.slot] = null;
                    break;
                } else {
                    i++;
                }
            }
        } catch (Exception ex) {
            Log.logException(ex);
        }
    }

    /**
     * Checks run in order: a refused upgrade only starts the blinking countdown, then an empty
     * slot 0 and a rate below 1 show red messages. With askConfirm, a rate over 120 or a cost
     * above the player's deadline asks first; confirming raises 2001, which calls back here with
     * false and skips these two checks.
     */
    private void attemptUpgrade(boolean askConfirm) {
        try {
            if (!this.canUpgrade) {
                this.animTicks = 50;
            } else if (this.upgradeSlots[0] == null) {
                AppController.getInstance().scene.showMessage(Strings.emptySlotText, -65536);
            } else if (this.successRate < 1) {
                AppController.getInstance().scene.showMessage(Strings.noUpgradeText, -65536);
            } else {
                if (askConfirm) {
                    if (this.successRate > 120L) {
                        AppController.getInstance().scene.showConfirm(Strings.tooExpensiveText, 2001, this);
                        return;
                    } else if (this.requiredCost > PlayerUnit.getInstance().deadline) {
                        AppController.getInstance().scene.showConfirm(Strings.notEnoughCoinsText, 2001, this);
                        return;
                    }
                }
                // Request 107 carries the item's container (int) and slot (short), slot 2's slot
                // or -1 (short), the bag count (int) and then one short for each filled bag cell.
                Packet packet = new Packet((byte) 107);
                packet.writeInt(this.upgradeSlots[0].container);
                packet.writeShort(this.upgradeSlots[0].slot);
                if (this.upgradeSlots[2] != null) {
                    packet.writeShort(this.upgradeSlots[2].slot);
                } else {
                    packet.writeShort(-1);
                }
                // The count is taken in a separate pass because it must be written before the
                // slots it counts.
                int count = 0;
                for (int i = 0; i < this.bagSlots.length; i++) {
                    if (this.bagSlots[i] != null) {
                        count++;
                    }
                }
                packet.writeInt(count);
                for (int i2 = 0; i2 < this.bagSlots.length; i2++) {
                    if (this.bagSlots[i2] != null) {
                        packet.writeShort(this.bagSlots[i2].slot);
                    }
                }
                packet.send();
            }
        } catch (Exception ex) {
            Log.logException(ex);
        }
    }

    /**
     * With confirm set, only a confirmation dialog opens; its 2908 answer calls back with false,
     * which sets the target level and the flag that onUpdate's automatic loop polls.
     */
    private void handleAutoRequest(boolean confirm) {
        try {
            if (this.upgradeSlots[0] == null) {
                AppController.getInstance().scene.showMessage(Strings.emptySlotText, -65536);
            } else if (confirm) {
                AppController.getInstance().scene.showConfirm("Xác nhận tự cường hóa trang bị này, sẽ tự mở rương và ghép đá, hãy chuẩn bị thật nhiều rương đá,đá,bạc khóa\nChức năng này tùy server sẽ mượt hay tệ, chủ yếu là do server code lỏ, còn code auto rất mượt.", 2908, this);
            } else {
                this.requiredLevel = this.optionList.model.selected + 1;
                this.upgrading = true;
            }
        } catch (Exception ex) {
            Log.logException(ex);
        }
    }

    @Override
    public void paint(FrameGraphics graphics) {
        try {
            // A window with no tab beyond index 0 draws a plain panel titled bagLabel instead of
            // ItemWindow's tabbed frame.
            if (getLastIndex() <= 0) {
                drawPanel(graphics, this.x, this.y, this.width, this.height, Strings.bagLabel, (byte) 2, closable);
            } else {
                super.paint(graphics);
            }
            if (getSelectedIndex() == 0) {
                TextStyle.drawRight(TextStyle.modeNormal, graphics, Strings.title, 14, getContentTop() + 9, 0, -10831436, -16777216);
                Placeable.drawSlot(graphics, this.widgets[0].x, this.widgets[0].y, this.upgradeSlots[0], this.widgets[0].pendingIndex >= 0, Strings.slotNameA);
                Placeable.drawSlot(graphics, this.widgets[1].x, this.widgets[1].y, this.upgradeSlots[1], this.widgets[1].pendingIndex >= 0, Strings.slotNameB);
                Placeable.drawSlot(graphics, this.widgets[2].x, this.widgets[2].y, this.upgradeSlots[2], this.widgets[2].pendingIndex >= 0, Strings.slotNameC);
                // tickCount / 3 % 3 moves the icon between x 208 and 210 as tickCount changes.
                Graphics.drawImage(graphics, 95, 0, 210 - ((AppController.getInstance().tickCount / 3) % 3), getContentTop() + 25, 20);
                if (this.upgradeSlots[0] != null) {
                    TextStyle.drawRight(TextStyle.modeNormal, graphics, "(+" + (int) this.upgradeSlots[0].upgradeLevel + ")", 169, getContentTop() + 60, 33, -1, -16777216);
                    if (this.upgradeSlots[1] != null) {
                        TextStyle.drawRight(TextStyle.modeNormal, graphics, "(+" + (int) this.upgradeSlots[1].upgradeLevel + ")", 249, getContentTop() + 60, 33, -1, -16777216);
                    }
                    if (this.canUpgrade) {
                        if (this.animTicks > 0) {
                            // The result message shows during ticks 8 to 13 of every 14, so it
                            // blinks while animTicks counts down from 50.
                            if (this.animTicks % 14 > 7) {
                                if (this.animStage == 1) {
                                    TextStyle.drawAndMeasure(TextStyle.modeNormal, graphics, Strings.hintLine1, 149, getContentTop() + 108, 0, -2560, -16777216);
                                    TextStyle.drawAndMeasure(TextStyle.modeNormal, graphics, Strings.hintLine2, 149, getContentTop() + 124, 0, -2560, -16777216);
                                } else if (this.animStage == 2) {
                                    TextStyle.drawAndMeasure(TextStyle.modeNormal, graphics, Strings.warnLine1, 149, getContentTop() + 108, 0, -1, -16777216);
                                    TextStyle.drawAndMeasure(TextStyle.modeNormal, graphics, Strings.warnLine2, 149, getContentTop() + 124, 0, -1, -16777216);
                                } else if (this.animStage == 3) {
                                    TextStyle.drawAndMeasure(TextStyle.modeNormal, graphics, Strings.warnLine1, 149, getContentTop() + 108, 0, -1, -16777216);
                                    TextStyle.drawAndMeasure(TextStyle.modeNormal, graphics, Strings.warnLine3, 149, getContentTop() + 124, 0, -1, -16777216);
                                }
                            }
                        } else if (!this.upgradeSlots[0].isUpgradeable()) {
                            TextStyle.drawAndMeasure(TextStyle.modeNormal, graphics, Strings.needItemText, 149, getContentTop() + 108, 0, -2560, -16777216);
                        } else {
                            // The shown rate adds 3 when slot 2 is filled and is capped at 100.
                            // Above preview level 10, a full 100 shows as 99, or as 100 with slot
                            // 2, e.g. 98 plus 3 gives 100 at level 11, but 100 without slot 2 at
                            // level 12 shows 99.
                            long displaySuccessRate = this.successRate;
                            int maxSuccessRate = 99;
                            if (this.upgradeSlots[2] != null) {
                                displaySuccessRate += 3;
                                maxSuccessRate = 100;
                            }
                            if (displaySuccessRate > 100) {
                                displaySuccessRate = 100;
                            }
                            if (this.upgradeSlots[1].upgradeLevel <= 10 || displaySuccessRate < 100) {
                                TextStyle.drawRight(TextStyle.modeNormal, graphics, Strings.totalText + " " + displaySuccessRate + " %", 149, getContentTop() + 108, 0, -30976, -16777216);
                            } else {
                                TextStyle.drawRight(TextStyle.modeNormal, graphics, Strings.totalText + " " + maxSuccessRate + " %", 149, getContentTop() + 108, 0, -30976, -16777216);
                            }
                            // When the deadline covers requiredCost, the cost line shows 0.
                            // Otherwise it shows the shortfall, e.g. 5000 required against 3000
                            // shows 2000, and the last line shows what the player has.
                            if (this.requiredCost <= PlayerUnit.getInstance().deadline) {
                                TextStyle.drawRight(TextStyle.modeNormal, graphics, Strings.costText + " " + 0, 149, getContentTop() + 124, 0, -30976, -16777216);
                                TextStyle.drawRight(TextStyle.modeNormal, graphics, Strings.requiredText + " " + Log.formatNumber(this.requiredCost), 149, getContentTop() + 140, 0, -30976, -16777216);
                            } else {
                                TextStyle.drawRight(TextStyle.modeNormal, graphics, Strings.costText + " " + Log.formatAmountShort(this.requiredCost - PlayerUnit.getInstance().deadline), 149, getContentTop() + 124, 0, -30976, -16777216);
                                TextStyle.drawRight(TextStyle.modeNormal, graphics, Strings.requiredText + " " + Log.formatAmountShort(PlayerUnit.getInstance().deadline), 149, getContentTop() + 140, 0, -30976, -16777216);
                            }
                        }
                    } else if (this.animTicks == 0 || this.animTicks % 10 > 5) {
                        if (this.upgradeSlots[0].isUpgradeable()) {
                            TextStyle.drawRight(TextStyle.modeNormal, graphics, Strings.requiredPrefix + this.requiredCost + Strings.requiredSuffix, 149, getContentTop() + 108, 0, -65536, -16777216);
                        } else {
                            TextStyle.drawAndMeasure(TextStyle.modeNormal, graphics, Strings.needItemText, 149, getContentTop() + 108, 0, -2560, -16777216);
                        }
                    }
                }
                // renderTo sets up drawing in the bag grid's coordinates, so the cells below are
                // placed from 0,0 in steps of cellSize.
                renderTo(graphics, this.widgets[3]);
                for (int i = 0; i < this.widgets[3].cellCount; i++) {
                    for (int i2 = 0; i2 < this.widgets[3].columns; i2++) {
                        Placeable.drawSlot(graphics, i2 * this.widgets[3].cellSize, i * this.widgets[3].cellSize, this.bagSlots[(this.widgets[3].columns * i) + i2], (this.widgets[3].cellCount * i) + i2 == this.widgets[3].pendingIndex, "");
                    }
                }
                drawFrame(graphics);
                // The overlay is drawn after the frame so it lies over slot 0.
                if (this.overlay != null) {
                    this.overlay.drawAt(graphics, this.widgets[0].x + (this.widgets[0].cellSize / 2), this.widgets[0].y + (this.widgets[0].cellSize / 2));
                }
            }
        } catch (Exception ex) {
            Log.logException(ex);
        }
    }

    @Override
    public void onEvent(Event e, int ti, int tx) {
        Scroller component;
        // Event 0 on the last tab first puts every slotted and bagged item back into the player's
        // arrays.
        if (getSelectedIndex() == getLastIndex() && e.id == 0) {
            releaseItems();
        }
        super.onEvent(e, ti, tx);
        if (getSelectedIndex() == 0) {
            switch (e.id) {
                case 0:
                    attemptUpgrade(true);
                    return;
                // Events 1001 to 1004 come from the components that getChildren creates for the
                // four widgets; each marks the pressed cell and opens an item menu for what it
                // holds.
                case 1001:
                    this.selectionMode = 1;
                    markSlot(e.source, e.source.pendingIndex);
                    Item item = this.upgradeSlots[0];
                    // With slot 0 empty, the window switches to tab 2 and asks the player to pick
                    // an item there.
                    if (item == null) {
                        selectItem(2);
                        AppController.getInstance().scene.showMessage(Strings.selectItemText, -1);
                        return;
                    }
                    this.popup = Placeable.openItemMenu(e, this, item);
                    return;
                case 1002:
                    this.selectionMode = 2;
                    markSlot(e.source, e.source.pendingIndex);
                    this.popup = Placeable.openItemMenu(e, this, this.upgradeSlots[1]);
                    return;
                case 1003:
                    this.selectionMode = 3;
                    markSlot(e.source, e.source.pendingIndex);
                    Item extra = this.upgradeSlots[2];
                    // An empty extra slot shows a text popup 124 pixels to the left of the slot
                    // instead of an item menu.
                    if (extra == null) {
                        String str = Strings.emptyText;
                        component = e.source;
                        this.popup = Placeable.textPopup(str, this, component.x - 124, component.y, 100);
                        return;
                    }
                    this.popup = Placeable.openItemMenu(e, this, extra);
                    return;
                case 1004:
                    this.selectionMode = 4;
                    markSlot(e.source, e.source.pendingIndex);
                    this.popup = Placeable.openItemMenu(e, this, this.bagSlots[e.source.pendingIndex]);
                    return;
                case 2001:
                    attemptUpgrade(false);
                    return;
                // Takes materials whose template rank is at most the list selection, in inventory
                // order, stopping after 16. Cells already used in the bag lower the room left, and
                // addToBag leaves any surplus in inventory.
                case 2002:
                    int max = this.itemList.model.selected;
                    int count = 0;
                    for (int i = 0; i < PlayerUnit.getInstance().inventory.length && count < 16; i++) {
                        if (PlayerUnit.getInstance().inventory[i] != null && PlayerUnit.getInstance().inventory[i].isMaterial() && PlayerUnit.getInstance().inventory[i].getTemplate().rank <= max) {
                            addToBag(PlayerUnit.getInstance().inventory[i]);
                            count++;
                        }
                    }
                    // onUpdate runs right away so the totals include the new bag.
                    onUpdate();
                    return;
                case 2907:
                    handleAutoRequest(true);
                    return;
                case 2908:
                    handleAutoRequest(false);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Items go back by their own slot index: slot 0 to the array takeItems returns for its kind,
     * slot 2 and the bag to inventory. Slot 1 is only a copy, so it is not returned.
     */
    @Override
    public void releaseItems() {
        super.releaseItems();
        int i;
        this.busy = false;
        if (this.upgradeSlots[0] != null) {
            Item[] items = PlayerUnit.getInstance().takeItems(this.upgradeSlots[0].container);
            items[this.upgradeSlots[0].slot] = this.upgradeSlots[0];
            this.upgradeSlots[0] = null;
        }
        if (this.upgradeSlots[2] != null) {
            Item[] inventory = PlayerUnit.getInstance().inventory;
            Item[] itemArr = this.upgradeSlots;
            inventory[itemArr[2].slot] = itemArr[2];
            this.upgradeSlots[2] = null;
        }
        for (i = 0; i < this.bagSlots.length; i++) {
            if (this.bagSlots[i] != null) {
                PlayerUnit.getInstance().inventory[this.bagSlots[i].slot] = this.bagSlots[i];
                this.bagSlots[i] = null;
            }
        }
    }

    @Override
    public void onUpdate() {
        int i;
        int i3;
        try {
            // Refreshed on every update, so the lesson's id comparison follows slot 0 even when
            // nothing else changes.
            this.selected = this.upgradeSlots[0] != null ? this.upgradeSlots[0] : new Item();
            // The automatic step runs only once the 100 ms wait after the last request has passed.
            if (this.upgrading
                    && System.currentTimeMillis() - this.nextUpgradeTime >= 0) {
                // Stops once slot 0 is empty or its level has reached requiredLevel.
                if (this.upgradeSlots[0] == null
                        || this.upgradeSlots[0].upgradeLevel >= this.requiredLevel) {
                    this.upgrading = false;
                    return;
                } else {
                    // Refreshes canUpgrade and totalCost for the current item before they are
                    // read.
                    initPanels();
                    if (!this.canUpgrade) {
                        this.upgrading = false;
                        return;
                    } else {
                        ArrayList arrayList = new ArrayList();
                        for (int j = 0; j < PlayerUnit.getInstance().inventory.length; j++) {
                            if (PlayerUnit.getInstance().inventory[j] != null
                                    && PlayerUnit.getInstance().inventory[j].isMaterial()) {
                                arrayList.add(PlayerUnit.getInstance().inventory[j]);
                            }
                        }
                        // With no materials at all, item 277 is used and nextUpgradeTime is left
                        // as it was, so the next update tries again.
                        if (arrayList.size() == 0) {
                            Item item = PlayerUnit.getInstance().findInventoryItem(277);
                            if (item == null) {
                                this.upgrading = false;
                                return;
                            } else {
                                Game.useItem(item);
                            }
                        } else {
                            // This sort only reorders arrayList. The empty check above is its only
                            // other use, and the bag is built from inventory scanned by id
                            // below.
                            Collections.sort(arrayList, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    return ((Item) o1).id - ((Item) o2).id;
                                }
                            });
                            ArrayList ids = new ArrayList();
                            System.out
                                    .println("=================");
                            ArrayList keep = new ArrayList();
                            ArrayList buildBag = new ArrayList();
                            int oids[] = new int[AppController
                                    .getInstance().itemValues.length];
                            int minId = -1;
                            int maxId = -1;
                            // Collect the material ids whose value is a usable share of the total cost
                            for (int j = 0; j < AppController
                                    .getInstance().itemValues.length; j++) {
                                oids[j] = -1;
                                // cost is the percent of totalCost that one unit of id j is worth.
                                // Because it is a long, the 6.5 bound means at least 7, e.g. value
                                // 80 against cost 1000 gives 8 and qualifies. Ids 0 to 5 qualify
                                // above 100 as well.
                                long cost = (AppController
                                        .getInstance().itemValues[j] * 100L)
                                        / UpgradeWindow.this.totalCost;
                                if ((cost >= 6.5 && cost <= 100L)
                                        || (cost > 100L && j <= 5)) {
                                    ids.add(j);
                                    for (int i2 = 0; i2 < PlayerUnit
                                            .getInstance().inventory.length; i2++) {
                                        if (PlayerUnit.getInstance().inventory[i2] == null
                                                || PlayerUnit.getInstance().inventory[i2].id != j) {
                                            continue;
                                        }
                                        keep.add(PlayerUnit
                                                .getInstance().inventory[i2]);
                                    }
                                    System.out.println(j);
                                    // Despite its name, maxId keeps the first, and so lowest,
                                    // qualifying id; the fill below starts there.
                                    if (maxId == -1) {
                                        maxId = j;
                                    }
                                    oids[j] = (int) cost;
                                    if (minId == -1 && cost >= 6.5) {
                                        minId = j;
                                    }
                                }
                            }
                            GameFlags
                                    .getInstance().flags[7] = 0;
                            GameFlags.getInstance().flags[15] = (byte) (minId - 2);
                            long count = 0;
                            i = 0;
                            // Fill the bag with materials until the success rate reaches 100% or the bag is full
                            // With no qualifying id maxId stays -1; the scan then starts at 0 and
                            // finds none, so item 277 is used or automatic upgrading stops.
                            fill:
                            for (i3 = Math.max(maxId, 0); i3 <= 11; i3++) {
                                if ((oids[i3] >= 6.5 && oids[i3] <= 100)
                                        || (oids[i3] > 100 && i3 <= 5)) {
                                    List list = new ArrayList();
                                    for (int i2 = 0; i2 < PlayerUnit
                                            .getInstance().inventory.length; i2++) {
                                        if (PlayerUnit.getInstance().inventory[i2] != null
                                                && PlayerUnit.getInstance().inventory[i2].id == i3) {
                                            list.add(PlayerUnit
                                                    .getInstance().inventory[i2]);
                                        }
                                    }
                                    while (list.size() > 0) {
                                        Item item = (Item) list.remove(0);
                                        if (item != null) {
                                            buildBag.add(item);
                                            // Example: with totalCost 1000 and items worth 300
                                            // each, count reaches 1200 after the fourth item,
                                            // which is 120 percent, and the fill stops.
                                            count += AppController
                                                    .getInstance().itemValues[item.id];
                                            i++;
                                            // Enough: no later id adds to the bag.
                                            if ((((count * 100L) / UpgradeWindow.this.totalCost) >= 100L || i >= 16)) {
                                                break fill;
                                            }
                                        }
                                    }
                                }
                            }
                            // When the qualifying materials cannot reach 100 percent, item 277 is
                            // used instead and no request is sent on this update.
                            if (buildBag.size() == 0
                                    || ((count * 100L) / UpgradeWindow.this.totalCost) < 100L) {
                                Item item3 = PlayerUnit.getInstance().findInventoryItem(277);
                                if (item3 == null) {
                                    this.upgrading = false;
                                    return;
                                } else {
                                    Game.useItem(item3);
                                    return;
                                }
                            } else {
                                if (buildBag.size() > 0) {
                                    // The bag becomes a new array holding the chosen items, which
                                    // are not removed from inventory. initPanels then computes the
                                    // rate for that bag, the request is sent without confirmation,
                                    // and the next attempt waits 100 ms.
                                    buildBag.toArray(bagSlots = new Item[16]);
                                    initPanels();
                                    attemptUpgrade(false);
                                    nextUpgradeTime = System
                                            .currentTimeMillis() + 100L;
                                }
                            }
                        }
                    }
                }
            }
            // Tutorial: point the arrow at the next control to use
            if (Tutorial.state().stage == 9
                    && Tutorial.state().step == 10) {
                if (this.upgradeSlots[0] == null) {
                    int index = -1;
                    PlayerUnit unit = PlayerUnit.getInstance();
                    // Uses the last equipment slot that holds a category 1 item, the same search
                    // as getSelectedId.
                    for (int j = PlayerUnit.getInstance().slots.length - 1; j >= 0; j--) {
                        Item item = unit.slots[j];
                        if (item != null
                                && item.getTemplate().category == 1) {
                            index = j;
                            break;
                        }
                    }
                    Item c = index != -1 ? unit.slots[index] : null;
                    // While that item is missing or still at level 0, the arrow points at the tab
                    // or slot controls; after that it leads to the bag tab and then to an
                    // unupgraded cell.
                    if (c == null || c.upgradeLevel <= 0) {
                        if (getSelectedIndex() != 1) {
                            AppController.getInstance().tutorialArrow
                                    .setPosition(this.x + 170,
                                            this.y + 20 - 5);
                        } else if (this.popup == null) {
                            AppController
                                    .getInstance().tutorialArrow.setPosition(this.x
                                            + 270,
                                            this.y + 40 + 10);
                        }
                    } else if (getSelectedIndex() != getLastIndex()) {
                        AppController.getInstance().tutorialArrow.setPosition(this.x
                                + 245, this.y + 10 + 5);
                    } else {
                        int position[] = null;
                        for (int i4 = 0; i4 <= this.cells.length - 1; i4++) {
                            if (this.cells[i4] != null
                                    && this.cells[i4].getTemplate().category == 1
                                    && this.cells[i4].upgradeLevel == 0) {
                                // Cells are laid out 9 per row at 32 pixels, e.g. cell 20 is
                                // column 2, row 2, giving 64, 64.
                                position = new int[]{(i4 % 9 * 32) + 0,
                                    (i4 / 9 * 32) + 0};
                                break;
                            }
                        }
                        // no unupgraded category 1 item in the bag: nothing to point at
                        if (this.popup == null && position != null) {
                            AppController
                                    .getInstance().tutorialArrow.setPosition(
                                            this.x + position[0] + 20,
                                            this.y + 0 + 30 + position[1]
                                            + 10 + 5);
                        }
                    }
                } else {
                    // Once no category 21 items remain or the rate reaches 100, the arrow leads
                    // back to tab 0 and then to the upgrade button.
                    if (this.specialItems.size() == 0 || this.successRate >= 100) {
                        if (getSelectedIndex() != 0) {
                            AppController.getInstance().tutorialArrow.setPosition(this.x
                                    + 85, this.y + 10 + 5);
                        } else {
                            AppController.getInstance().tutorialArrow.setPosition(this.x
                                    + 255, this.y + this.height
                                    - 10 - 5);
                        }
                    } else if (getSelectedIndex() != getLastIndex()) {
                        AppController.getInstance().tutorialArrow.setPosition(this.x
                                + 245, this.y + 10 + 5);
                    } else if (this.popup == null) {
                        int position[] = null;
                        if (this.specialItems.size() != 0) {
                            // The first special item is located in cells and removed from
                            // specialItems, so on later updates the arrow moves to the next one.
                            Item m = (Item) this.specialItems.elementAt(0);
                            for (int i5 = 0; i5 < this.cells.length; i5++) {
                                if (m.equals(this.cells[i5])) {
                                    position = new int[]{(i5 % 9) * 32,
                                        (i5 / 9) * 32};
                                    this.specialItems.removeElementAt(0);
                                    break;
                                }
                            }
                        }
                        // The rate is recomputed from the current bag before choosing between the
                        // cell, the tab and the finished position.
                        initPanels();
                        if (position == null && this.successRate < 100) {
                            AppController.getInstance().tutorialArrow.setPosition(this.x
                                    + 85, this.y + 20 - 10);
                            AppController.getInstance().tutorialArrow.visible = true;
                        } else if (this.successRate < 100) {
                            AppController.getInstance().tutorialArrow.setPosition(this.x
                                    + 0 + position[0] + 15,
                                    this.y + 25 + position[1] + 10 + 5);
                        } else {
                            AppController.getInstance().tutorialArrow.setPosition(this.x
                                    + 85, this.y + 10);
                        }
                    }
                }
                AppController.getInstance().tutorialArrow.visible = true;
            }
            super.onUpdate();
            // On the upgrade tab, totals are recomputed and the widgets animated every update. On
            // the other tabs, cells are rebuilt from inventory.
            if (getSelectedIndex() != 0) {
                syncCells();
            } else {
                initPanels();
                for (i = 0; i < this.widgets.length; i++) {
                    this.widgets[i].animate();
                }
            }
            // The overlay is advanced here and dropped once finished, so paint stops drawing it.
            if (this.overlay != null) {
                this.overlay.stepFrame();
                if (this.overlay.isFinished()) {
                    this.overlay = null;
                }
            }
            if (this.animTicks > 0) {
                this.animTicks--;
            }
        } catch (Exception ex) {
            Log.logException(ex);
        }
    }

    /**
     * The id of the item that the upgrade lesson upgrades: the worn category 1 item of the last
     * equipment slot that holds one (the one onUpdate points the arrow at), -1 for none.
     */
    public int getSelectedId() {
        Item[] worn = PlayerUnit.getInstance().slots;
        for (int j = worn.length - 1; j >= 0; j--) {
            if (worn[j] != null && worn[j].getTemplate().category == 1) {
                return worn[j].id;
            }
        }
        return -1;
    }


    @Override
    public void selectItem(int index) {
        super.selectItem(index);
        if (this.upgradeSlots != null && this.upgradeSlots[0] != null && !this.upgradeSlots[0].isUpgradeable()) {
            Item[] items = PlayerUnit.getInstance().takeItems(this.upgradeSlots[0].container);
            Item[] itemArr = this.upgradeSlots;
            items[itemArr[0].slot] = itemArr[0];
            this.upgradeSlots[0] = null;
        }
    }

    @Override
    public Vector getChildren() {
        Vector comps = super.getChildren();
        if (getSelectedIndex() != 0) {
            return comps;
        }
        for (int i = 0; i < this.widgets.length; i++) {
            comps.addElement(this.widgets[i].createComponent(i + 1001, this));
        }
        return comps;
    }

    @Override
    public void syncCells() {
        this.specialItems = new Vector();
        this.cells = new Item[PlayerUnit.getInstance().inventory.length];
        int k = 0;
        for (int i = 0; i < PlayerUnit.getInstance().inventory.length; i++) {
            Item item = PlayerUnit.getInstance().inventory[i];
            if (item != null && item.isStorable()) {
                this.cells[k++] = item;
            }
            if (item != null && item.getTemplate().category == 21) {
                this.specialItems.add(item);
            }
        }
    }

    /**
     * The outcome (107): 1 the item rose a level, 2 it failed. The item stays in slot 0 for the
     * next try; the materials and a clover are spent.
     */
    @Override
    public void answer(Packet p) {
        // Setting animTicks to 50 starts paint's blinking of the outcome message chosen by
        // animStage.
        this.animStage = p.readByte();
        this.animTicks = 50;
        Item item = new Item();
        item.read(p);
        // The container is taken from the item being replaced, so releaseItems and selectItem
        // return the new item to the same array.
        item.container = this.upgradeSlots[0].container;
        this.upgradeSlots[0] = item;
        // The entry in the player's array is cleared because the item now lives in slot 0 until it
        // is released.
        PlayerUnit.getInstance().takeItems(item.container)[item.slot] = null;
        this.upgradeSlots[2] = null;
        this.bagSlots = new Item[16];
    }
}
