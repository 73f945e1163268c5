/*
 * Lets the player add or raise one option on a main item by spending matching items held in a
 * sixteen-cell reserve, and keeps a live preview of the result. On tab 0 the player puts a main
 * item in the first slot and uses the add button to move inventory items of the listed effect into
 * the reserve. Each onUpdate then rebuilds a preview copy in the second slot and a selectionInfo
 * array from the summed enchant values, and paint draws both. The enchant button sends the main
 * item's location and the reserve items' slots in a packet, and answer installs the item read
 * back. releaseItems and initPanels write held items back to the player's bags at their stored
 * container and slot, so those fields must stay valid while items sit here.
 */
package unnamed;

import java.util.Vector;

public class MainContainer extends ItemWindow
{
    /**
     * Index 0 is the main slot, 1 the preview slot and 2 the 128-wide, 4 by 4 grid that shows
     * reserve; getChildren gives them event ids 1001 to 1003.
     */
    private GridPanel[] grids;
    /**
     * Records which grid last opened an item menu: 1 main, 2 preview, 3 reserve.
     */
    public int actionMode;
    private Button buyButton;
    private Button sellButton;
    private Button closeButton;
    private Vector items;
    public OptionList itemList;
    public EffectAnimation overlay;
    /**
     * Extra option slots on top of the item's own maximum. Its value is read back from the -69
     * answer, and the upgrade cost table is indexed by it.
     */
    public int level;
    public Item[] mainSlots = new Item[2];
    public Item[] reserve = new Item[16];
    /**
     * Set to 100 when an enchant is refused and lowered by one in each onUpdate; paint uses its
     * remainder to blink text.
     */
    public int cooldown = 0;
    /**
     * Result of computeEnchant. Index 0 indexes effectTypes, 1 and 2 are compared as levels, and 3 is
     * the required value compared against pendingPower.
     */
    private int[] selectionInfo;
    /**
     * Sum of getEnchantValue over the reserve items that share the first item's id, rebuilt on
     * every onUpdate.
     */
    private int pendingPower = 0;

    public MainContainer(final Display display, final int n) {
        super(display, new String[] { Strings.menuTitles[5], Strings.mainItemLabel });
        this.level = n;
        (this.grids = new GridPanel[3])[0] = new GridPanel((byte)1, 162, this.getContentTop() + 20, 30, 30, 30, 1, 1);
        this.grids[1] = new GridPanel((byte)1, 242, this.getContentTop() + 20, 30, 30, 30, 1, 1);
        this.grids[2] = new GridPanel((byte)1, 14, this.getContentTop() + 20, 128, 128, 32, 4, 4);
        this.buyButton = this.createButton(this.width - 136, this.height - 33, Strings.upgradeLabel, this, 1000, -8);
        this.addWidget(this.buyButton, 0);
        this.sellButton = this.createButton(this.width - 70, this.height - 33, Strings.enchantLabel, this, 0, -8);
        this.addWidget(this.sellButton, 0);
        (this.closeButton = this.createButton(89, this.height - 33, Strings.addLabel, this, 2002, -8)).setSize(this.closeButton.width + 1, this.closeButton.height);
        this.addWidget(this.closeButton, 0);
        // Effects of type 32 are offered in the selection list
        this.items = new Vector();
        int i = 0;
        while (i < AppController.getInstance().effectTypes.length) {
            if (AppController.getInstance().effectTypes[i] != null && AppController.getInstance().effectTypes[i].category == 32) {
                this.items.add(AppController.getInstance().effectTypes[i]);
            }
            ++i;
        }
        // The names are filled in the same order as items, so the list's selected index can be
        // used directly as an index into items.
        final String[] array = new String[this.items.size()];
        for (int j = 0; j < this.items.size(); ++j) {
            array[j] = ((EffectType)this.items.get(j)).name;
        }
        final Message subPanel = new Message(2000, array);
        (this.itemList = this.addOptionList(14, this.height - 32, 70, subPanel.entries.length, subPanel, this, 1)).setSelected(0);
        this.addWidget(this.itemList, 0);
    }

    /**
     * Clears the highlight on all three grids first, so at most one grid shows a pending cell
     * after the call.
     */
    private void selectItem(final Scroller scroller, final int index) {
        int i = 0;
        while (i < this.grids.length) {
            this.grids[i].pendingIndex = -1;
            ++i;
        }
        scroller.pendingIndex = index;
    }

    @Override
    public void paint(FrameGraphics g)
    {
        // When getLastIndex is zero or less, a plain titled frame is drawn instead of super.paint.
        if (this.getLastIndex() <= 0) {
            this.drawFrame(g, this.x, this.y, this.width, this.height, Strings.frameTitle, (byte)2, this.closable);
        }
        else {
            super.paint(g);
        }
        if (this.getSelectedIndex() == 0) {
            TextStyle.drawRight(TextStyle.modeNormal, g, Strings.headerText, 14, this.getContentTop() + 9, 0, -10831436, -16777216);
            final GridPanel gridPanel = this.grids[0];
            Placeable.drawSlot(g, gridPanel.x, gridPanel.y, this.mainSlots[0], gridPanel.pendingIndex >= 0, Strings.mainItemLabel);
            final GridPanel resultGrid = this.grids[1];
            // The preview uses grids[1].x but grids[2].y; both grids start at the same height.
            Placeable.drawSlot(g, resultGrid.x, this.grids[2].y, this.mainSlots[1], resultGrid.pendingIndex >= 0, Strings.resultItemLabel);
            // The third argument steps through 210, 209 and 208, changing every three frames; for
            // example frameCount 7 gives 7 / 3 = 2, 2 % 3 = 2, so 208.
            Graphics.drawImage(g, 95, 0, 210 - AppController.getInstance().frameCount / 3 % 3, this.getContentTop() + 25, 20);
            if (this.level > 0) {
                TextStyle.drawRight(TextStyle.modeNormal, g, "- " + Log.format(Strings.bonusSlotsFormat, this.level + ""), 150, this.getContentTop() + 60, 0, -2560, -16777216);
            }
            if (this.mainSlots[0] != null) {
                // The cap shown is the item's own maximum plus level; for example 2 plus level 1
                // shows 3.
                TextStyle.drawRight(TextStyle.modeNormal, g, "- " + Log.format(Strings.maxOptionsFormat, this.mainSlots[0].getMaxOptions() + this.level + ""), 150, this.getContentTop() + 74, 0, -1, -16777216);
            }
            if (this.selectionInfo != null) {
                // While cooldown runs, the text is hidden whenever cooldown % 12 is 0, 1 or 2,
                // which makes it blink.
                if (this.cooldown == 0 || this.cooldown % 12 > 2) {
                    final int b = this.mainSlots[0].getMaxLevel();
                    if (this.selectionInfo[1] >= b) {
                        TextStyle.drawRight(TextStyle.modeNormal, g, "- " + Strings.enchantLabel + " " + AppController.getInstance().effectTypes[this.selectionInfo[0]].name + " " + Strings.maxLevelText, 150, this.getContentTop() + 102, 0, -2560, -16777216);
                    }
                    else {
                        // Equal current and reached levels mean the reserve cannot raise the
                        // option, so the next level and its cost from enchantCosts are shown in
                        // red; current level 4 shows level 5 and enchantCosts[5].
                        if (this.selectionInfo[1] == this.selectionInfo[2]) {
                            TextStyle.drawRight(TextStyle.modeNormal, g, "- " + Strings.enchantLabel + " " + AppController.getInstance().effectTypes[this.selectionInfo[0]].name + " " + Strings.levelText + " " + (this.selectionInfo[1] + 1), 150, this.getContentTop() + 102, 0, -65536, -16777216);
                            TextStyle.drawRight(TextStyle.modeNormal, g, "- " + Strings.requiredPrefix + " " + AppController.getInstance().enchantCosts[this.selectionInfo[1] + 1] + " " + Strings.requiredSuffix, 150, this.getContentTop() + 116, 0, -65536, -16777216);
                        }
                        else {
                            TextStyle.drawRight(TextStyle.modeNormal, g, "- " + Strings.enchantLabel + " " + AppController.getInstance().effectTypes[this.selectionInfo[0]].name + " " + Strings.levelText + " " + this.selectionInfo[2], 150, this.getContentTop() + 88, 0, -1, -16777216);
                            TextStyle.drawRight(TextStyle.modeNormal, g, "- " + Strings.currentLevelText + this.selectionInfo[1], 150, this.getContentTop() + 102, 0, -1, -16777216);
                            TextStyle.drawRight(TextStyle.modeNormal, g, "- " + Strings.requiredPrefix + " " + this.selectionInfo[3] + " " + Strings.requiredSuffix, 150, this.getContentTop() + 116, 0, -1, -16777216);
                            // Warns when the reserve holds more power than the target level
                            // requires.
                            if (this.pendingPower > this.selectionInfo[3]) {
                                TextStyle.drawRight(TextStyle.modeNormal, g, "- " + Strings.excessWarning, 150, this.getContentTop() + 130, 0, -2560, -16777216);
                            }
                        }
                        // Adds a warning once the reached level is 18 or higher.
                        if (this.selectionInfo[2] >= 18) {
                            TextStyle.drawRight(TextStyle.modeNormal, g, "- " + Strings.highLevelWarning, 150, this.getContentTop() + 144, 0, -2560, -16777216);
                        }
                    }
                }
            }
            else if (this.cooldown > 0 && this.cooldown % 14 > 2) {
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.selectItemsHint, 150, this.getContentTop() + 130, 0, -2560, -16777216);
            }
            // Reserve cells are drawn at j * cellSize and i * cellSize, relative to the grid that
            // renderTo set up.
            this.renderTo(g, this.grids[2]);
            // The counter d walks cells in row order, so it equals the reserve index j + i *
            // columns; row 1, column 2 is reserve[6] and d 6.
            int d = 0;
            for (int i = 0; i < this.grids[2].rows; ++i) {
                for (int j = 0; j < this.grids[2].columns; ++j) {
                    // Even and odd columns take different cell styles.
                    if (j % 2 == 0) {
                        Placeable.drawSlot(g, j * this.grids[2].cellSize, i * this.grids[2].cellSize, this.reserve[j + i * this.grids[2].columns], d == this.grids[2].pendingIndex, Strings.cellStyles[2]);
                    }
                    else {
                        Placeable.drawSlot(g, j * this.grids[2].cellSize, i * this.grids[2].cellSize, this.reserve[j + i * this.grids[2].columns], d == this.grids[2].pendingIndex, Strings.cellStyles[3]);
                    }
                    ++d;
                }
            }
            this.drawFrame(g);
            if (this.overlay != null) {
                // The overlay animation is centred on the main slot's cell.
                this.overlay.drawAt(g, this.grids[0].x + this.grids[0].cellSize / 2, this.grids[0].y + this.grids[0].cellSize / 2);
            }
        }
    }

    @Override
    public void onEvent(final Event event, final int n, final int n2) {
        // On the last tab, an event with id 0 first returns the held items through releaseItems,
        // before the superclass sees the event.
        if (this.getSelectedIndex() == this.getLastIndex() && event.id == 0) {
            this.releaseItems();
        }
        super.onEvent(event, n, n2);
        if (this.getSelectedIndex() == 0) {
            switch (event.id) {
                case 1000: {
                    // Upgrades stop at level 3. This also keeps the cost lookup below inside its
                    // three entries: level 0 costs 500, level 1 costs 1000 and level 2 costs 1500.
                    if (this.level >= 3) {
                        AppController.getInstance().scene.showMessage(Strings.upgradeLimitMessage, -65536);
                        break;
                    }
                    if (PlayerUnit.getInstance().computeLevel() >= 40) {
                        // The confirm dialog reports back with id 2001, which sends the upgrade
                        // request.
                        AppController.getInstance().scene.showConfirm(Log.format(Strings.upgradeConfirmFormat, Log.formatNumber(new int[] { 500, 1000, 1500 }[this.level])), 2001, this);
                        break;
                    }
                    AppController.getInstance().scene.showMessage(Strings.levelTooLowMessage, -1);
                    break;
                }
                case 2001: {
                    try {
                        // The -69 answer sets level in answer; if sending throws, the event
                        // returns silently.
                        Packet.create((byte)(-69)).send();
                    }
                    catch (Exception ex) {
                        return;
                    }
                    break;
                }
                case 2002: {
                    // Returns the current reserve to inventory first, then refills it with every
                    // item of the selected effect's template. Items beyond 16 stay in inventory.
                    this.initPanels();
                    // The effect chosen in the list is matched against inventory items by id.
                    final short id = ((EffectType)this.items.get(this.itemList.model.selected)).id;
                    int i = 0;
                    while (i < PlayerUnit.getInstance().inventory.length) {
                        if (PlayerUnit.getInstance().inventory[i] != null && PlayerUnit.getInstance().inventory[i].id == id) {
                            final Item item = PlayerUnit.getInstance().inventory[i];
                            try {
                                for (int j = 0; j < this.reserve.length; ++j) {
                                    if (this.reserve[j] == null) {
                                        this.reserve[j] = item;
                                        // This assumes slotIndex is the item's own index in
                                        // inventory, the same index initPanels uses to put it
                                        // back.
                                        PlayerUnit.getInstance().inventory[item.slot] = null;
                                        break;
                                    }
                                }
                            }
                            catch (Exception ex2) {
                                Log.logException(ex2);
                            }
                        }
                        ++i;
                    }
                    break;
                }
                // These three ids come from getChildren, one per grid, and each opens an item menu
                // for that grid's content.
                case 1001: {
                    this.actionMode = 1;
                    this.selectItem(event.source, event.source.pendingIndex);
                    this.popup = Placeable.openItemMenu(event, this, this.mainSlots[0]);
                    // If the main slot is empty, the window switches to tab 2 and asks for an
                    // item, although the menu was already opened on null.
                    if (this.mainSlots[0] == null) {
                        this.setCurrentTab(2);
                        AppController.getInstance().scene.showMessage(Strings.noItemMessage, -1);
                        break;
                    }
                    break;
                }
                case 1002: {
                    this.actionMode = 2;
                    this.selectItem(event.source, event.source.pendingIndex);
                    this.popup = Placeable.openItemMenu(event, this, this.mainSlots[1]);
                    break;
                }
                case 1003: {
                    this.actionMode = 3;
                    this.selectItem(event.source, event.source.pendingIndex);
                    this.popup = Placeable.openItemMenu(event, this, this.reserve[event.source.pendingIndex]);
                    break;
                }
                case 0: {
                    try {
                        int b = 0;
                        for (int k = 0; k < this.reserve.length; ++k) {
                            if (this.reserve[k] != null) {
                                ++b;
                            }
                        }
                        final Item mainItem = this.mainSlots[0];
                        // A main item and at least one reserve item are needed; otherwise only the
                        // missing-items message is shown.
                        if (mainItem != null && b != 0) {
                            if (this.selectionInfo != null) {
                                final int maxLevel = mainItem.getMaxLevel();
                                // If the preview shows the option at its maximum or not rising,
                                // nothing is sent. cooldown 100 makes paint blink the info.
                                if (this.selectionInfo[1] >= maxLevel || this.selectionInfo[1] == this.selectionInfo[2]) {
                                    this.cooldown = 100;
                                    return;
                                }
                            }
                            // Layout: main item's container byte, its slot short, a count byte,
                            // then the slot short of each filled reserve cell in cell order. For
                            // example, a main item at container 1, slot 5 with cells 0 and 3
                            // filled sends 1, 5, 2, then those two slots.
                            final Packet message = new Packet((byte)(-46));
                            message.writeByte(this.mainSlots[0].container);
                            message.writeShort(this.mainSlots[0].slot);
                            int count = 0;
                            for (int l = 0; l < this.reserve.length; ++l) {
                                if (this.reserve[l] != null) {
                                    ++count;
                                }
                            }
                            message.writeByte(count);
                            for (int cell = 0; cell < this.reserve.length; ++cell) {
                                if (this.reserve[cell] != null) {
                                    message.writeShort(this.reserve[cell].slot);
                                }
                            }
                            message.send();
                            break;
                        }
                        AppController.getInstance().scene.showMessage(Strings.missingItemsMessage, -65536);
                        return;
                    }
                    catch (Exception ex3) {
                        Log.logException(ex3);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void releaseItems() {
        // The main item goes back into the bag named by its container at its slot, and the reserve
        // is then emptied by initPanels.
        super.releaseItems();
        if (this.mainSlots[0] != null) {
            PlayerUnit.getInstance().getBag(this.mainSlots[0].container)[this.mainSlots[0].slot] = this.mainSlots[0];
            this.mainSlots[0] = null;
        }
        this.initPanels();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // The preview is rebuilt from scratch on each tick while tab 0 shows; other tabs only
        // refresh cells.
        if (this.getSelectedIndex() == 0) {
            this.mainSlots[1] = null;
            this.selectionInfo = null;
            this.pendingPower = 0;
            if (this.mainSlots[0] != null) {
                int n = -1;
                boolean b = true;
                // The first filled cell fixes the id n. Later items with that id add to
                // pendingPower, and a different id clears b and stops the scan. For example, ids
                // A, A, B sum the two A items and give no preview.
                for (int i = 0; i < this.reserve.length; ++i) {
                    if (this.reserve[i] != null) {
                        if (n == -1) {
                            n = this.reserve[i].id;
                            this.pendingPower += this.reserve[i].getEnchantValue();
                        }
                        else if (n == this.reserve[i].id) {
                            this.pendingPower += this.reserve[i].getEnchantValue();
                        }
                        else {
                            // A different kind ends the scan
                            b = false;
                            break;
                        }
                    }
                }
                // The preview works on a copy, so the main item itself is never changed here.
                this.mainSlots[1] = this.mainSlots[0].copy();
                final Vector vector = new Vector();
                // If the copy already has an option of kind n, it is extended; a maxed option
                // blocks the preview.
                final ItemOption option = this.mainSlots[1].findOption(vector, n);
                if (option != null) {
                    if (option.isMaxed(this.mainSlots[1])) {
                        b = false;
                    }
                }
                else if (vector.size() < this.level + this.mainSlots[1].getMaxOptions()) {
                    final Vector optionList = new Vector();
                    final ItemOption[] options = this.mainSlots[1].getOptions();
                    for (int j = 0; j < options.length; ++j) {
                        optionList.add(options[j]);
                    }
                    // A trailing option stays last: options [X, T] become [X, new, T].
                    if (this.mainSlots[1].hasTrailingOption()) {
                        optionList.insertElementAt(ItemOption.create(n), optionList.size() - 1);
                    }
                    else {
                        optionList.add(ItemOption.create(n));
                    }
                    this.mainSlots[1].options = Item.toOptionArray(optionList);
                }
                else {
                    b = false;
                }
                // With an empty reserve, n stays -1 and pendingPower stays 0, so selectionInfo is
                // null and the copy is dropped below.
                if (this.pendingPower > 0) {
                    this.selectionInfo = this.mainSlots[1].computeEnchant(this.pendingPower, n);
                }
                else {
                    this.selectionInfo = null;
                }
                // The preview slot is cleared when blocked or when no level would be gained, but
                // selectionInfo is kept so paint still shows the info.
                if (!b || this.selectionInfo == null || this.selectionInfo[1] == this.selectionInfo[2]) {
                    this.mainSlots[1] = null;
                }
            }
            for (int k = 0; k < this.grids.length; ++k) {
                this.grids[k].animate();
            }
        }
        else {
            this.syncCells();
        }
        if (this.overlay != null) {
            this.overlay.stepFrame();
            if (this.overlay.isFinished()) {
                this.overlay = null;
            }
        }
        if (this.cooldown > 0) {
            --this.cooldown;
        }
    }

    @Override
    public Vector getChildren() {
        final Vector children = super.getChildren();
        if (this.getSelectedIndex() == 0) {
            for (int i = 0; i < this.grids.length; ++i) {
                // Ids 1001, 1002 and 1003 follow the grid index and match the menu cases in
                // onEvent.
                children.addElement(this.grids[i].createEvent(i + 1001, this));
            }
        }
        return children;
    }

    /**
     * Returns every reserve item to inventory at its slotIndex and empties the reserve.
     */
    public void initPanels() {
        for (int i = 0; i < this.reserve.length; ++i) {
            if (this.reserve[i] != null) {
                PlayerUnit.getInstance().inventory[this.reserve[i].slot] = this.reserve[i];
                this.reserve[i] = null;
            }
        }
    }

    @Override
    public void syncCells() {
        // Enchantable items are packed to the front. Trailing entries stay null because the array
        // keeps the full inventory length.
        this.cells = new Item[PlayerUnit.getInstance().inventory.length];
        int n = 0;
        for (int i = 0; i < PlayerUnit.getInstance().inventory.length; ++i) {
            if (PlayerUnit.getInstance().inventory[i] != null && PlayerUnit.getInstance().inventory[i].isEnchantable()) {
                this.cells[n] = PlayerUnit.getInstance().inventory[i];
                ++n;
            }
        }
    }

    // The answers: -69 the bonus option slots now, -46 the enchanted item (it stays in the main
    // slot; the stones are spent, the ones left over are back in the bag).
    @Override
    public void answer(Packet p) {
        if (p.command == -69) {
            this.level = p.readByte();
            return;
        }
        // Every answer other than -69 is read as the enchanted item.
        final Item item = new Item();
        item.read(p);
        // The container comes from the current main item, so mainSlots[0] must be non-null when
        // this answer arrives.
        item.container = this.mainSlots[0].container;
        this.mainSlots[0] = item;
        // The bag entry at the new item's slot is cleared, so the item is held only in the main
        // slot.
        PlayerState.get().getContainer(item.container)[item.slot] = null;
        // The reserve cells are only cleared, without the write-back to inventory that initPanels
        // does.
        for (int i = 0; i < this.reserve.length; ++i) {
            this.reserve[i] = null;
        }
    }
}
