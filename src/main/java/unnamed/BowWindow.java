/*
 * Shows a weapon slot and a backpack grid on the first tab, lets the player move matching
 * inventory items into the backpack, and sends the weapon with the filled backpack slots as a
 * packet of type 106. Clicks on the two grids arrive as events 1001 and 1002, because getChildren
 * adds them only while tab 0 is selected. onEvent then records which grid and cell were picked and
 * opens an item menu. answer puts the returned item in the weapon slot and empties the backpack,
 * and releaseItems returns held items to their own slots.
 */
package unnamed;

import java.util.Vector;

/**
 * Панель со слотом оружия и рюкзаком.
 */
public class BowWindow extends ItemWindow {
    /**
     * Set by event 1001 or 1002 so the open item menu is tied to one grid.
     */
    public int selectionMode; //1 = weapon slot, 2 = backpack slot

    /**
     * Drawn centred on the weapon cell and stepped each update until isFinished, then set to null.
     */
    public EffectAnimation pointer;
    public Item[] weapons = new Item[2]; //оружие
    public Item[] backpack = new Item[6];
    /**
     * Index 0 is the weapon cell and index 1 the backpack, whose cells map onto backpack as
     * columns * row + column.
     */
    private GridPanel[] grids = new GridPanel[2]; //[Оружие] [Рюкзак]
    private Widget[] bars = new Widget[2];

    /**
     * Set to 50 by answer and lowered by one per onUpdate; while it is above zero, paint blinks
     * msgFlash.
     */
    public int cooldown = 0;

    private Button prevButton;
    private Button nextButton;

    public OptionList itemList;

    /**
     * Its value picks which of the weapon's groups the send checks and writes first.
     */
    private IntSetting cursorState;

    public BowWindow(Display d) {
        super(d, new String[] {Strings.tabs[2], Strings.title});
        grids[0] = new GridPanel((byte)1, 124, getContentTop() + 20, 30, 30, 30, 1, 1);
        grids[1] = new GridPanel((byte)1, 14, getContentTop() + 20, 64, 96, 32, 3, 2);
        prevButton = addButton(width - 70, height - 33, Strings.labelPrev, this, 0, -8);
        addWidget(prevButton, 0);
        nextButton = addButton(139, height - 33, Strings.labelNext, this, 2002, -8);
        addWidget(nextButton, 0);
        Message textArray = new Message(2000, Strings.emptyHint);
        (itemList = addOptionList(14, height - 32, 120, textArray.entries.length, textArray, this, 1)).setSelected(0);
        addWidget(itemList, 0);
        cursorState = new IntSetting(0);
        // Both bars are built on the one cursorState instance, so they share its value.
        bars[0] = createWidget(89, getContentTop() + 77, "", this, cursorState);
        bars[1] = createWidget(89, getContentTop() + 97, "", this, cursorState);
        addWidget(bars[0], 0);
        addWidget(bars[1], 0);
    }

    /**
     * Clears the pending index on every grid first, so that only w shows a picked cell afterwards.
     */
    private void selectItem(Scroller w, int i) {
        for (int j = 0; j < grids.length; j++)
            grids[j].pendingIndex = -1;
        w.pendingIndex = i;
    }

    @Override
    public void paint(FrameGraphics g) {
        // With a last tab index of 0 or less, a plain frame with noItems takes the place of the
        // tab view.
        if (getLastIndex() <= 0)
            drawFrame(g, x, y, width, height, Strings.noItems, (byte)2, closable);
        else
            super.paint(g);
        if (getSelectedIndex() == 0) {
            TextStyle.drawRight(TextStyle.modeNormal, g, Strings.titleInventory, 14, getContentTop() + 9, 0, -10831436, -16777216);
            // The backpack title shows only while a weapon is in the slot.
            if (weapons[0] != null)
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.titleBackpack, 89, getContentTop() + 65, 0, -10831436, -16777216);
            GridPanel x = grids[0];
            Placeable.drawSlot(g, x.x, x.y, weapons[0], (x.pendingIndex >= 0), Strings.weaponHint);
            // The arrow sways between x 90 and 92 as the frame counter runs.
            Graphics.drawImage(g, 95, 0, 92 - (AppController.getInstance()).tickCount / 3 % 3, getContentTop() + 25, 20);
            // The message shows for 11 of every 14 ticks: cooldown 31 gives 31 % 14 = 3 and shows,
            // while 30 gives 2 and hides.
            if (cooldown > 0 && cooldown % 14 > 2)
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.msgFlash, 89, getContentTop() + 125, 0, -2560, -16777216);
            // renderTo saves the current origin and clip and scrolls into the grid, so cells are
            // placed at j * cellSize, i * cellSize; the drawFrame call after the loop restores the
            // saved clip.
            renderTo(g, grids[1]);
            // k counts cells row by row, so it always equals columns * i + j, the backpack index,
            // and the cell matching pendingIndex is drawn as picked.
            int k = 0;
            for (int i = 0; i < (grids[1]).rows; i++) {
                for (int j = 0; j < (grids[1]).columns; j++) {
                    // Even columns use the first slot frame and odd columns the second, so columns
                    // 0 and 2 share a frame.
                    if (j % 2 == 0) {
                        Placeable.drawSlot(g, j * grids[1].cellSize, i * (grids[1]).cellSize, backpack[(grids[1]).columns * i + j], (k == (grids[1]).pendingIndex), Strings.slotFrames[0]);
                    } else {
                        Placeable.drawSlot(g, j * grids[1].cellSize, i * (grids[1]).cellSize, backpack[(grids[1]).columns * i + j], (k == (grids[1]).pendingIndex), Strings.slotFrames[1]);
                    }
                    k++;
                }
            }
            drawFrame(g);
            if (pointer != null) {
                GridPanel weaponGrid = grids[0];
                pointer.drawAt(g, weaponGrid.x + weaponGrid.cellSize / 2, weaponGrid.y + weaponGrid.cellSize / 2);
            }
        }

    }

    @Override
    public void onEvent(Event c, int i, int j) {
        // Event 2002 with list option 0 moves locked type-160 items, and any other option moves
        // unlocked ones.
        boolean locked = true;
        // On the last tab, event 0 first returns the held items to the player arrays before the
        // parent handles the event.
        if (getSelectedIndex() == getLastIndex() && c.id == 0)
            releaseItems();
        super.onEvent(c, i, j);
        if (getSelectedIndex() == 0) {
            switch (c.id) {
                case 1001:
                    selectionMode = 1;
                    // Marks the clicked cell in this grid and clears the pick in the other grid.
                    selectItem(c.source, c.source.pendingIndex);
                    popup = Placeable.openItemMenu(c, this, weapons[0]);
                    // An empty weapon slot still opens the menu, then calls selectItem(2) and
                    // shows msgNoWeapon.
                    if (weapons[0] == null) {
                        selectItem(2);
                        (AppController.getInstance()).scene.showMessage(Strings.msgNoWeapon, -1);
                    }
                    return;
                case 1002:
                    selectionMode = 2;
                    selectItem(c.source, c.source.pendingIndex);
                    // The backpack grid's pendingIndex indexes backpack directly, because its
                    // cells are counted row by row.
                    popup = Placeable.openItemMenu(c, this, backpack[c.source.pendingIndex]);
                    return;
                case 2002: //fill empty backpack slots with matching type-160 items
                    if (itemList.model.selected != 0)
                        locked = false;
                    for (int n = 0; n < PlayerState.get().inventory.length; n++) {
                        if (PlayerState.get().inventory[n] != null)
                            if (PlayerState.get().inventory[n].id == 160 && PlayerState.get().inventory[n].isLocked == locked) {
                                // Each match goes to the first empty slot and is removed from
                                // inventory, so it is never held twice. When the backpack is
                                // full, the rest stay where they are.
                                for (int k = 0; k < backpack.length; k++) {
                                    if (backpack[k] == null) {
                                        backpack[k] = PlayerState.get().inventory[n];
                                        PlayerState.get().inventory[n] = null;
                                        break;
                                    }
                                }
                            }
                    }
                    return;
                case 0: //send the weapon and the filled backpack slots
                    try {
                        // The count is written before the slot bytes and must match how many slot
                        // bytes follow.
                        int filled = 0;
                        int j1;
                        for (j1 = 0; j1 < backpack.length; j1++) {
                            if (backpack[j1] != null)
                                filled++;
                        }
                        // Nothing is sent without a weapon and at least one filled slot.
                        if (weapons[0] == null || filled == 0) {
                            (AppController.getInstance()).scene.showMessage(Strings.msgEmpty, -65536);
                            return;
                        }
                        // When costs[1] of the chosen group has reached getLimit(), the send stops
                        // with msgFull.
                        ItemGroup g = (weapons[0].getGroups())[cursorState.value];
                        if (g.costs[1] >= g.getLimit()) {
                            (AppController.getInstance()).scene.showMessage(Strings.msgFull, -2560);
                            return;
                        }
                        // Layout: group index, weapon container, weapon slot byte, count, then one
                        // slot byte per filled backpack slot in array order; with items in slots 1
                        // and 4 the count is 2, followed by those two slot bytes.
                        Packet p = new Packet((byte)106);
                        p.writeInt(cursorState.value);
                        p.writeInt(weapons[0].container);
                        p.writeByte(weapons[0].slot);
                        p.writeInt(filled);
                        for (j1 = 0; j1 < backpack.length; j1++) {
                            if (backpack[j1] != null)
                                p.writeByte(backpack[j1].slot);
                        }
                        p.send();
                        break;
                    } catch (Exception z) {
                        Log.logException(z);
                        break;
                    }
            }
        }
    }

    @Override
    public void releaseItems() {
        super.releaseItems();
        // Each item goes back to the array it came from, at its own slot: the weapon to its
        // storage by uid, backpack items to inventory.
        if (weapons[0] != null) {
            (PlayerState.get().getContainer((weapons[0]).container))[(weapons[0]).slot] = weapons[0];
            weapons[0] = null;
        }
        for (int i = 0; i < backpack.length; i++) {
            if (backpack[i] != null) {
                PlayerState.get().inventory[(backpack[i]).slot] = backpack[i];
                backpack[i] = null;
            }
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (getSelectedIndex() == 0) {
            // j sums the weight of every backpack item.
            int j = 0;
            int i;
            for (i = 0; i < backpack.length; i++) {
                if (backpack[i] != null)
                    j += (backpack[i]).getWeight();
            }
            if (weapons[0] != null) {
                ItemGroup[] g = (weapons[0]).getGroups();
                // With a weapon, each bar is disabled and shows group i's value at total weight j
                // if showTotal is set, or at 0 otherwise; getGroups must return at least as many
                // groups as there are bars.
                for (i = 0; i < bars.length; i++) {
                    ((bars[i]).enabled) = false;
                    if ((bars[i]).showTotal) {
                        bars[i].setValue(g[i].getValue(j));
                        continue;
                    }
                    bars[i].setValue(g[i].getValue(0));
                }
            } else {
                for (i = 0; i < bars.length; i++) {
                    ((bars[i]).enabled) = true;
                }
            }
            for (i = 0; i < grids.length; i++)
                grids[i].animate();
        } else {
            // On other tabs the cell list is rebuilt on each update.
            syncCells();
        }
        if (pointer != null) {
            pointer.stepFrame();
            if (pointer.isFinished())
                pointer = null;
        }
        if (cooldown > 0)
            cooldown--;
    }

    @Override
    public Vector getChildren() {
        Vector v = super.getChildren();
        if (getSelectedIndex() == 0) {
            for (int i = 0; i < grids.length; i++)
                v.addElement((grids[i]).createEvent(i + 1001, this));
            return v;
        }
        return v;
    }

    @Override
    public void syncCells() {
        // cells has the full inventory length, and available items are packed from index 0:
        // inventory [a, null, b unavailable, c] gives [a, c, null, null].
        cells = new Item[PlayerState.get().inventory.length];
        int o = 0;
        for (int i = 0; i < PlayerState.get().inventory.length; i++) {
            if (PlayerState.get().inventory[i] != null &&
                    PlayerState.get().inventory[i].isAvailable()) {
                cells[o] = PlayerState.get().inventory[i];
                o++;
            }
        }
    }

    // The loaded bow (106) takes the held one's place; the boxes in the backpack are spent.
    @Override
    public void answer(Packet p) {
        Item bow = new Item();
        bow.read(p);
        // weapons[0] must still be set when the reply arrives, because the new item takes its
        // container.
        bow.container = weapons[0].container;
        weapons[0] = bow;
        // Clearing that container slot leaves the item held only in weapons[0].
        PlayerState.get().getContainer(bow.container)[bow.slot] = null;
        for (int i = 0; i < backpack.length; i++)
            backpack[i] = null;
        // Starts the msgFlash blinking in paint for 50 updates.
        cooldown = 50;
    }
}
