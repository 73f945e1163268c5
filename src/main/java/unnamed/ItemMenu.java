/*
 * Builds and runs the popup menu for a single Item. showMenu chooses action buttons from the type
 * of the Display that opened the menu and fills entries with info lines. drawBody paints the name,
 * a column of upgrade slots and the visible lines. drawPart maps each pressed button's event id to
 * an action. Many actions either send a Packet keyed by the item's slot or template id, or move
 * the Item reference between one of the player's arrays and an array in the parent window, and a
 * matching restore method moves it back. Confirmation dialogs take this menu as their target and
 * answer through drawPart with codes in the 2000s, so a confirmed action runs after close has
 * already removed the menu.
 */
package unnamed;

import java.util.Vector;

/**
 * Menu of actions for one item. addOptions builds its buttons, and the move and restore methods
 * shift the item between the parent window's arrays and the player's item arrays. A move clears
 * the item's source slot only after placing it, so a move rejected with a message leaves the item
 * where it was.
 *
 * This shows an item's action buttons and its info lines. The set of buttons depends on which
 * display opened the menu.
 *
 * Popup menu for one item. Each entry's event id picks the action, and confirmation dialogs call
 * back into drawPart with their own codes.
 */
public class ItemMenu extends WidgetBatch {

    /**
     * Set by showMenu from its third argument, which both constructors fix at 1044 whatever they
     * are given.
     */
    private int cardIndex;

    /**
     * Action buttons in display order. Index 0 is always the close button (event id 100) in the
     * top corner, and indexes 1 and up sit along the bottom edge. getChildren indexes this array
     * in step with buttonLayout, so the two lengths must match.
     */
    Button[] buttons;
    /**
     * Widgets made by WidgetBatch.createWidgets from buttons once every button position is final.
     * getChildren asks each one for the hit event of the button at the same index.
     */
    private Scroller[] buttonLayout;
    /**
     * Scroller for the info lines in entries, given entries.size() + 1 rows when created. drawBody
     * reads its cellSize and isNear to place lines and to skip the ones out of view. showMenu
     * creates it last, so an exception earlier in showMenu leaves it null.
     */
    private Scroller focusButton;

    /**
     * The item the menu acts on. When it is null, showMenu returns at once and leaves buttons,
     * buttonLayout and focusButton unset.
     */
    Item item;

    /**
     * False until setupLayout runs. Once true, prepare enables every button after the first, and
     * getChildren exposes only the close button's hit region.
     */
    private boolean active;
    /**
     * The Assign button (event id 137) made by addOptions. It is kept so that showMenu can drop it
     * when the menu would hold more than six buttons. It stays null when addOptions is not called
     * or adds no Assign button.
     */
    private Button pendingEntry;
    /**
     * Optional second widget. close removes it from the parent together with this menu, and only
     * when it is non-null.
     */
    public OptionMenu pendingAction;

    /**
     * Info lines shown in the scroll area, each a Label with text, color and style. showMenu
     * appends them in display order, and drawBody draws entry i on row i.
     */
    Vector entries = new Vector();

    /**
     * Index of the upgrade slot drawn highlighted. The starting value -1 matches no slot, so
     * nothing is highlighted until prepare first advances it to 0.
     */
    private int highlightSlot = -1;

    /**
     * Badge given to the second constructor, or null. When it is set, showMenu adds a Select
     * button (id 134) and the badge's price line, drawBody draws its icon, and codes 134 and 2003
     * read its price and id.
     */
    private Badge attacker;

    /**
     * Opens the menu for a plain item at (x, y). The z argument is not passed on: showMenu
     * receives 1044 as cardIndex.
     */
    public ItemMenu(int x, int y, int z, Display canvas, Item entry) {
        this.showMenu(x, y, 1044, canvas, entry);
    }

    /**
     * Opens the menu for the item carried by a Badge. The width argument is not used, and a null
     * Badge makes the read of its item throw before showMenu runs.
     */
    public ItemMenu(int baseX, int baseY, int width, Display owner, Badge attacker)
    {
        // Must be assigned before showMenu, which reads this field when it adds the Select button
        // and chooses the price line.
        this.attacker = attacker;
        showMenu(baseX, baseY, 1044, owner, attacker.item);
    }

    // ===== addOptions: constructs the button list based on item type and context
    private void addOptions(Vector entries, Display canvas, ItemWindow screen) {
        // Class 0 passes for every player class; any other value must match the player's. An
        // item above the player's level or for another class gets no Use, Equip or Select button.
        // It can still get Discard, Split and Assign below.
        if (this.item.getTemplate().level <= PlayerUnit.getInstance().computeLevel() && (this.item.getTemplate().classId == 0 || this.item.getTemplate().classId == PlayerUnit.getInstance().classId)) {
            // Mode 0 of the item window offers the write, use and equip group, mode 1 offers only
            // Select (id 108), and any other mode adds nothing here. In every mode the Discard,
            // Split and Assign checks further down still run.
            if (screen.getMode() == 0) {
                // An item with no rank limit skips the rank test. A limited item needs the
                // player's rank at or above the template's rank, or it gets no Use or Equip
                // button.
                if (!this.item.isRankLimited()
                    || PlayerUnit.getInstance().rank >= this.item.getTemplate().rank) {
                    // Only usable items reach the Write Text, Use and use-all buttons. The Equip
                    // check below is separate, so an equippable item that is not usable can still
                    // get Equip.
                    if (this.item.isUsable()) {
                        // A type 99 item that has no text yet (null or empty), other than id 791,
                        // gets Write Text (id 131) instead of Use. drawPart opens the text popup
                        // for it. Once text is set, the item falls through to the Use branch.
                        if (this.item.getTemplate().type == 99
                            && (this.item.text == null || this.item.text.length() == 0)
                            && this.item.id != 791) {
                            entries.add(new Button(
                                this.x - 51,
                                y - 26,
                                0,
                                0,
                                Strings.labelWriteText,
                                canvas,
                                131,
                                15
                            ));
                        } else if (!this.item.isEquippable() || !(canvas instanceof ItemGridPanel)) {
                            // Use (id 104) is left out only for an equippable item shown in an
                            // ItemGridPanel. In any other display an equippable usable item gets
                            // both Use and, further down, Equip.
                            entries.add(new Button(
                                this.x - 51,
                                y - 26,
                                0,
                                0,
                                Strings.labelUse,
                                canvas,
                                104,
                                15
                            ));
                            // Use-all buttons need a stackable template that is not type 24 and a
                            // stack of at least two. For example, a stackable item with quantity 1
                            // gets none.
                            if (this.item.getTemplate().stackable
                                && this.item.getTemplate().type != 24
                                && this.item.quantity > 1) {
                                // The item id picks the use-all button. Id 435 gets the alternate
                                // label with id 169, which opens a two-choice popup in drawPart.
                                // Ids 763, 864 and 868 get none. Every other id gets Use All with
                                // id 149, which opens the ItemTransferScreen dialog.
                                switch (this.item.id) {
                                    case 435:
                                        entries.add(new Button(
                                            this.x - 51,
                                            y - 26,
                                            0,
                                            0,
                                            Strings.labelUseAllAlt,
                                            canvas,
                                            169,
                                            15
                                        ));
                                        break;
                                    case 763, 864, 868:
                                        break;
                                    default:
                                        entries.add(new Button(
                                            this.x - 51,
                                            y - 26,
                                            0,
                                            0,
                                            Strings.labelUseAll,
                                            canvas,
                                            149,
                                            15
                                        ));
                                }
                            }
                        }
                    }

                    // Equip (id 127) goes to any equippable item outside an ItemGridPanel.
                    // drawPart sends the request at once, or asks first while the item still needs
                    // confirmation.
                    if (this.item.isEquippable() && !(canvas instanceof ItemGridPanel)) {
                        entries.add(new Button(
                            this.x - 51,
                            y - 26,
                            0,
                            0,
                            Strings.labelEquip,
                            canvas,
                            127,
                            15
                        ));
                    }
                }
            } else if (screen.getMode() == 1) {
                // Select (id 108) makes drawPart send request 112 with the item's slot written as
                // an int.
                entries.add(new Button(this.x - 51, y - 26, 105, 0, Strings.labelSelect, canvas, 108, 15));
            }
        }

        // Discard (id 109) is offered for every unlocked item, whatever its level, class or the
        // window mode.
        if (!this.item.isLocked) {
            entries.add(new Button(this.x - 51, y - 26, 0, 0, Strings.labelDiscard, canvas, 109, 15));
        }

        // Split (id 102) needs a stack of two or more. drawPart opens a QuantityDialog on the
        // item's window context for it.
        if (this.item.quantity >= 2) {
            entries.add(new Button(this.x - 51, y - 26, 0, 0, Strings.labelSplit, canvas, 102, 15));
        }

        // Assign (id 137) makes drawPart store the item id as the shortcut. The item whose id
        // equals Game.getInstance().excludedItemId never gets it. The button is also kept in
        // pendingEntry so that showMenu can drop it when the menu gets crowded.
        if (this.item.isUsable() && this.item.id != Game.getInstance().excludedItemId) {
            entries.add(
                pendingEntry = new Button(
                    this.x - 51,
                    y - 26,
                    0,
                    0,
                    Strings.labelAssign,
                    canvas,
                    137,
                    15
                )
            );
        }
    }

    // ===== revertMove: returns the item from the parent window's item list to the player's bag
    private void revertMove() {
        // The parent must be an ItemGridScreen. Otherwise the cast throws, the catch only logs it,
        // and every array stays as it was.
        try {
            Item[] inventory = ((ItemGridScreen) this.parent).items;
            int i = 0;

            // Looks for the first grid entry equal to this item. That entry goes back into the
            // player's inventory at item.slot and the grid entry is cleared. If the item is not in
            // the grid, nothing changes.
            while (i < inventory.length) {
                if (inventory[i] == null || !inventory[i].equals(this.item)) {
                    i++;
                    continue;
                }

                // The item always goes back into PlayerState's inventory array, not into
                // getContainer(item.container), whatever container it came from.
                PlayerState.get().inventory[this.item.slot] = this.item;
                inventory[i] = null;
                break;
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    // ===== sendRemove: sends message 111 carrying the item's slot index
    private void sendRemove() {
        // Runs before the packet is built, so the option change happens even if building or
        // sending the packet throws.
        GameOptions.getInstance().setState(false);

        try {
            // Request 111 carries the item's slot through write(). It is reached from removeItem
            // when confirmations are off, and from the 2006 answer when they are on.
            Packet packet = new Packet((byte) 111);
            packet.write(this.item.slot);
            packet.send();
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    // ===== removeItem: sends the request directly, or first shows a confirmation dialog
    // when the confirmation setting is on
    private void removeItem() {
        // With confirmations off, the remove request goes out at once. With them on, a dialog
        // answers 2006 to send it or 2004, which drawPart leaves to its default branch, so the
        // item stays.
        if (!GameOptions.getInstance().isConfirmEnabled()) {
            this.sendRemove();
        } else {
            AppController.getInstance().scene.showMenu(
                Strings.confirmRemove,
                2006,
                2004,
                this
            );
        }
    }

    // ===== close: removes this menu and any pending sub-menu (pendingAction) from the parent widget
    private void close() {
        // Every drawPart command below 2000, and code 5000, calls this first, so the menu is
        // already gone from the parent when the move or packet runs.
        this.parent.removeChild(this);
        // The pending widget is removed only when it exists.
        if (this.pendingAction != null) {
            this.parent.removeChild(this.pendingAction);
        }
    }

    // ===== moveToBackpack: moves the item into the training panel's slots,
    // shows an error if an item with the same id is already there or the slot limit is reached
    private void moveToBackpack() {
        try {
            // The parent must be a TrainingPanel. selectTab(this.item) gives the player array the
            // item sits in, and that entry is cleared only after the item is placed.
            TrainingPanel panel = (TrainingPanel) this.parent;
            Item[] inventory = panel.selectTab(this.item);
            int slotIndex = 0;

            int itemCount;
            // One pass both counts occupied material slots and rejects a second item with the same
            // id. The count covers the whole array only when no duplicate ends the loop early.
            for (itemCount = 0; slotIndex < panel.materials.length; slotIndex++) {
                if (panel.materials[slotIndex] != null) {
                    itemCount++;
                    if (panel.materials[slotIndex].id == this.item.id) {
                        // A duplicate id shows the message and returns, so nothing is moved.
                        AppController.getInstance().scene.showMessage(
                            this.item.getTemplate().name + " " + Strings.msgAlreadyAdded,
                            -65536
                        );
                        return;
                    }
                }
            }

            // slotIndex is reused to look for any empty material slot. If there is none, the loop
            // runs out and the full message below is shown.
            slotIndex = 0;
            while (slotIndex < panel.materials.length) {
                if (panel.materials[slotIndex] != null) {
                    slotIndex++;
                    continue;
                }

                // An empty slot is not enough: the number of occupied slots must also be below
                // trainingItemLimit. For example, four slots with two occupied and a limit of 2
                // give the full message even though two slots are empty.
                if (itemCount < Game.getInstance().trainingItemLimit) {
                    // The scan starts again from 0, so the item lands in the first empty slot, the
                    // same one the outer loop stopped at.
                    for (
                        slotIndex = 0;
                        slotIndex < panel.materials.length;
                        slotIndex++
                    ) {
                        if (panel.materials[slotIndex] == null) {
                            panel.materials[slotIndex] = this.item;
                            break;
                        }
                    }

                    // The panel is refreshed for its current first selection once the material
                    // list has changed, and the source slot is cleared only after that.
                    panel.selectUnit(panel.selection[0]);
                    inventory[this.item.slot] = null;
                    return;
                }
                // Reached when the limit is met, and falls through to the full message.
                break;
            }

            AppController.getInstance().scene.showMessage(
                Strings.msgTrainingFull,
                -65536
            );
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    // ===== restoreToSlot: returns the item from the training panel's slots to its owner's items
    // and refreshes the selected unit
    private void restoreToSlot() {
        // Reverse of moveToBackpack, run by drawPart code 151. There is no try here, so a parent
        // that is not a TrainingPanel makes the cast throw to the caller.
        TrainingPanel panel = (TrainingPanel) this.parent;
        Item[] slots = panel.materials;

        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            // The item goes back to the array named by item.container at item.slot, while
            // moveToBackpack took it from the array that selectTab returned.
            PlayerState.get().getContainer(this.item.container)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }

        // The panel is refreshed for its selected unit even when the item was not found among the
        // materials.
        panel.selectUnit(panel.selectedUnit);
    }

    // ===== restoreFromEquipment: returns the item from the inventory window's equipped list
    // to its owner's items
    private void restoreFromEquipment() {
        // Reverse of drawPart code 153, run as code 154. The parent must be an InventoryWindow,
        // and no try surrounds the cast.
        Item[] slots = ((InventoryWindow) this.parent).equipped;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            // Only the first equal entry is written back and cleared. Any later equal entries
            // stay.
            PlayerState.get().getContainer(this.item.container)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== placeInBackpack: moves the item into the upgrade window: item 162 goes to slot 2,
    // equippable items to slot 0 and other items to the first empty bag slot,
    // restoring any previously placed item
    private void placeInBackpack() {
        try {
            // Three placements, by item. Id 162 replaces upgradeSlots[2]. An equippable item
            // replaces upgradeSlots[0]. Anything else takes the first empty bag slot or is refused
            // with a message.
            UpgradeWindow panel = (UpgradeWindow) this.parent;
            Item[] slots = panel.selectTab(this.item);
            if (this.item.id == 162) {
                // The earlier occupant of slot 2 goes back into the same selectTab array as the
                // new item, at its own slot.
                if (panel.upgradeSlots[2] != null) {
                    slots[panel.upgradeSlots[2].slot] = panel.upgradeSlots[2];
                }

                panel.upgradeSlots[2] = this.item;
            } else if (!this.item.isEquippable()) {
                // A bag placement clears the source right here and returns, so it never reaches
                // the shared clear at the end.
                for (int i = 0; i < panel.bagSlots.length; i++) {
                    if (panel.bagSlots[i] == null) {
                        panel.bagSlots[i] = this.item;
                        slots[this.item.slot] = null;
                        return;
                    }
                }

                // With no free bag slot the message shows and the method returns, so the item
                // stays in the player's array.
                AppController.getInstance().scene.showMessage(
                    Strings.msgUpgradeFull,
                    -65536
                );
                return;
            } else {
                if (panel.upgradeSlots[0] != null) {
                    // The earlier occupant of slot 0 goes back to its own container through
                    // getContainer. The id 162 path above writes into the selectTab array instead.
                    PlayerState.get().getContainer(panel.upgradeSlots[0].container)[panel.upgradeSlots[0].slot] = panel.upgradeSlots[0];
                }

                panel.upgradeSlots[0] = this.item;
            }

            // Source clear shared by the id 162 and equippable paths. It runs only after the
            // window slot holds the new item.
            slots[this.item.slot] = null;
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    // ===== restoreFromBank: returns the item from the upgrade window's upgrade slots to its owner's items,
    // or from its bag slots to the player's bag
    private void restoreFromBank() {
        // Reverse of placeInBackpack, run as drawPart code 113. An item found in upgradeSlots
        // returns to the container it names. One found in bagSlots returns to the player's
        // inventory.
        UpgradeWindow panel = (UpgradeWindow) this.parent;
        Item[] slots = panel.upgradeSlots;

        int i;
        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerState.get().getContainer(this.item.container)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }

        // This second scan always runs, even when the first scan already found and moved the item.
        slots = panel.bagSlots;

        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerState.get().inventory[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== restoreFromShop: returns the item from the inventory screen's equipped list to its owner's items
    private void restoreFromShop() {
        // Reverse of drawPart code 163, run as code 164. The InventoryScreen's equipped entry goes
        // back to the container the item names, at its slot.
        Item[] slots = ((InventoryScreen) this.parent).equipped;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerState.get().getContainer(this.item.container)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== restoreFromTrade: returns the item from the armory's slots to its owner's items
    private void restoreFromTrade() {
        // Reverse of drawPart code 147 for the Armory, run as code 148. The first equal entry in
        // the armory's slots returns to the item's own container.
        Item[] slots = ((Armory) this.parent).slots;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerState.get().getContainer(this.item.container)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== restoreFromStore: returns the item from the fusion window's items to its owner's items
    private void restoreFromStore() {
        // Reverse of drawPart code 116, run as code 117. All FusionWindow item slots are scanned,
        // so it works whichever of slots 0, 1 or 2 code 116 filled.
        Item[] slots = ((FusionWindow) this.parent).items;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }
            PlayerState.get().getContainer(this.item.container)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== restoreFromDeposit: returns the item from the formation screen's party list to its owner's items
    private void restoreFromDeposit() {
        // Reverse of drawPart code 165, run as code 166. Scanning the whole party array covers
        // both party[0] and party[2], which code 165 may fill.
        Item[] slots = ((FormationScreen) this.parent).party;

        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].equals(this.item)) {
                PlayerState.get().getContainer(this.item.container)[this.item.slot] = this.item;
                slots[i] = null;
                break;
            }
        }
    }

    // ===== swapWithBackpack: moves the item into the swap panel's slots,
    // replacing an item with the same id first, else taking the first empty slot
    private void swapWithBackpack() {
        try {
            // The parent must be an ItemPuzzleScreen. The catch at the end is empty, so any
            // exception in this method ends the action without a message or a log entry.
            ItemPuzzleScreen panel = (ItemPuzzleScreen) this.parent;
            Item[] slots = panel.selectTab(this.item);

            int i;
            // Replacing an item with the same id comes before using an empty slot. The earlier
            // item with that id goes back into the selectTab array at its own slot, and the new
            // one takes its place.
            for (i = 0; i < panel.slots.length; i++) {
                if (panel.slots[i] != null
                    && panel.slots[i].id == this.item.id) {
                    slots[panel.slots[i].slot] = panel.slots[i];
                    panel.slots[i] = this.item;
                    slots[this.item.slot] = null;
                    return;
                }
            }

            // Otherwise the first empty slot is used. If there is none, the message shows and
            // nothing moves.
            for (i = 0; i < panel.slots.length; i++) {
                if (panel.slots[i] == null) {
                    panel.slots[i] = this.item;
                    slots[this.item.slot] = null;
                    return;
                }
            }

            AppController.getInstance().scene.showMessage(
                Strings.msgSwapFull,
                -65536
            );
        } catch (Exception e) {}
    }

    // ===== restoreFromAltBank: returns the item from the swap panel's slots to its owner's items
    private void restoreFromAltBank() {
        // Reverse of swapWithBackpack, run as drawPart code 156. The first equal slot entry goes
        // back to the container the item names.
        Item[] slots = ((ItemPuzzleScreen) this.parent).slots;

        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].equals(this.item)) {
                PlayerState.get().getContainer(this.item.container)[this.item.slot] = this.item;
                slots[i] = null;
                break;
            }
        }
    }

    // === moveToWeaponSlot: moves type-13 items into the panel's weapon slot,
    // other items into the panel's first empty slot, showing an error if full
    private void moveToWeaponSlot() {
        try {
            // The parent must be a BowWindow. The player array that selectTab returns loses the
            // item only after the item is placed in the window.
            BowWindow panel = (BowWindow) this.parent;
            Item[] slots = panel.selectTab(this.item);
            // Type-13 items always take weapon slot 0 and send a previous occupant back to the
            // source at its slot. Other items never go there.
            if (this.item.getTemplate().type == 13) {
                if (panel.weapons[0] != null) {
                    slots[panel.weapons[0].slot] = panel.weapons[0];
                }

                panel.weapons[0] = this.item;
                slots[this.item.slot] = null;
                return;
            }

            // Items that are not type 13 take the first empty backpack entry of the window. When
            // every entry is full, the message below shows and the item stays where it was.
            for (int i = 0; i < panel.backpack.length; i++) {
                if (panel.backpack[i] == null) {
                    panel.backpack[i] = this.item;
                    slots[this.item.slot] = null;
                    return;
                }
            }

            AppController.getInstance().scene.showMessage(
                Strings.msgTradeFull,
                -65536
            );
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    // ===== restoreFromWeaponSlot: returns the item from the panel's weapon slot to its owner's items,
    // or from its other slots to the player's bag
    private void restoreFromWeaponSlot() {
        // Reverse of moveToWeaponSlot, run as drawPart code 119. There is no try, so a parent of
        // another type makes the cast throw to the caller.
        BowWindow panel = (BowWindow) this.parent;
        Item[] slots = panel.weapons;

        int i;
        // Items found in the weapon slot return to their owner's items, and items in the other
        // slots return to the player's bag.
        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerState.get().getContainer(this.item.container)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }

        slots = panel.backpack;

        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerState.get().inventory[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== moveToBackpackSlot: moves equippable items into the BackpackSlotPanel's main slot,
    // restoring any previous one to its owner, and other items into the first empty slot
    private void moveToBackpackSlot() {
        try {
            // The parent must be a SocketWindow. An equippable item replaces mainSlots[0] and
            // returns any earlier one to that item's own container. Any other item needs a free
            // entry in slots.
            SocketWindow panel = (SocketWindow) this.parent;
            Item[] slots = panel.selectTab(this.item);
            if (this.item.isEquippable()) {
                if (panel.mainSlots[0] != null) {
                    PlayerState.get().getContainer(panel.mainSlots[0].container)[panel.mainSlots[0].slot] = panel.mainSlots[0];
                }

                panel.mainSlots[0] = this.item;
            } else {
                int i;
                for (i = 0; i < panel.slots.length; i++) {
                    if (panel.slots[i] == null) {
                        panel.slots[i] = this.item;
                        break;
                    }
                }

                // The loop breaks with i below the length once it places the item, so i reaching
                // the length means every entry was full. The message then ends the action before
                // the source is cleared.
                if (i >= panel.slots.length) {
                    AppController.getInstance().scene.showMessage(
                        Strings.msgSlotsFull,
                        -65536
                    );
                    return;
                }
            }

            // Clears the selectTab entry for both placement paths, after the window holds the
            // item.
            slots[this.item.slot] = null;
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    // ===== restoreFromBackpackSlot: returns the item from the BackpackSlotPanel's main slot to its owner's items,
    // or from its other slots to the player's bag
    private void restoreFromBackpackSlot() {
        // Reverse for drawPart code 172. A mainSlots entry returns to its own container and a
        // slots entry returns to the player's inventory. Both scans always run.
        SocketWindow panel = (SocketWindow) this.parent;
        Item[] slots = panel.mainSlots;

        int i;
        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerState.get().getContainer(this.item.container)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }

        slots = panel.slots;

        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerState.get().inventory[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== moveToPrimarySlot: moves equippable items into the PrimaryPanel's main slot,
    // restoring any previous one to its owner, and other items into the first empty slot
    private void moveToPrimarySlot() {
        try {
            // Same placement rules as moveToBackpackSlot, on a RefineWindow, run as drawPart code
            // 143. An equippable item takes mainSlots[0], and any other item takes the first empty
            // entry in slots.
            RefineWindow panel = (RefineWindow) this.parent;
            Item[] slots = panel.selectTab(this.item);
            if (this.item.isEquippable()) {
                if (panel.mainSlots[0] != null) {
                    PlayerState.get().getContainer(panel.mainSlots[0].container)[panel.mainSlots[0].slot] = panel.mainSlots[0];
                }

                panel.mainSlots[0] = this.item;
            } else {
                int i;
                for (i = 0; i < panel.slots.length; i++) {
                    if (panel.slots[i] == null) {
                        panel.slots[i] = this.item;
                        break;
                    }
                }

                // For example, with three slots all filled the loop ends with i equal to 3, so the
                // message shows and the return keeps the item in the player's array.
                if (i >= panel.slots.length) {
                    AppController.getInstance().scene.showMessage(
                        Strings.msgSlotsFull,
                        -65536
                    );
                    return;
                }
            }

            // Reached only after a successful placement, so a refused item is never removed from
            // the player's array.
            slots[this.item.slot] = null;
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    // ===== restoreFromPrimarySlot: returns the item from the PrimaryPanel's main slot to its owner's items,
    // or from its other slots to the player's bag
    private void restoreFromPrimarySlot() {
        // Reverse for drawPart code 144 on the RefineWindow. The main slot goes back to the item's
        // container, other slots go back to the player's inventory, and both arrays are always
        // scanned.
        RefineWindow panel = (RefineWindow) this.parent;
        Item[] slots = panel.mainSlots;

        int i;
        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerState.get().getContainer(this.item.container)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }

        slots = panel.slots;

        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerState.get().inventory[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== moveToSecondarySlot: moves equippable items into the SecondaryPanel's main slot,
    // restoring any previous one to its owner, and other items into the first empty slot
    private void moveToSecondarySlot() {
        try {
            // Same placement rules again, on an InscribeWindow, run as drawPart code 157. An
            // earlier main-slot item returns through getContainer before the new item replaces it.
            InscribeWindow panel = (InscribeWindow) this.parent;
            Item[] slots = panel.selectTab(this.item);
            if (this.item.isEquippable()) {
                if (panel.mainSlots[0] != null) {
                    PlayerState.get().getContainer(panel.mainSlots[0].container)[panel.mainSlots[0].slot] = panel.mainSlots[0];
                }

                panel.mainSlots[0] = this.item;
            } else {
                int i;
                for (i = 0; i < panel.slots.length; i++) {
                    if (panel.slots[i] == null) {
                        panel.slots[i] = this.item;
                        break;
                    }
                }

                // An index equal to the length shows that no empty entry was found. The return
                // below skips the source clear.
                if (i >= panel.slots.length) {
                    AppController.getInstance().scene.showMessage(
                        Strings.msgSlotsFull,
                        -65536
                    );
                    return;
                }
            }

            // The source entry is cleared last, after the main slot or a side slot holds the item.
            slots[this.item.slot] = null;
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    // ===== restoreFromSecondarySlot: returns the item from the SecondaryPanel's main slot to its owner's items,
    // or from its other slots to the player's bag
    private void restoreFromSecondarySlot() {
        // Reverse for drawPart code 158 on the InscribeWindow. mainSlots entries go back to their
        // container and slots entries go back to the player's inventory.
        InscribeWindow panel = (InscribeWindow) this.parent;
        Item[] slots = panel.mainSlots;

        int i;
        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerState.get().getContainer(this.item.container)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }

        slots = panel.slots;

        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerState.get().inventory[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== moveToExtraSlot: moves equippable items into the ExtraPanel's main slot,
    // restoring any previous one to its owner, and other items into the first empty slot
    private void moveToExtraSlot() {
        try {
            // Same placement rules on a ForgeWindow, run as drawPart code 159. The selectTab array
            // is read before any placement, so it is the array the item sat in when the menu
            // opened.
            ForgeWindow panel = (ForgeWindow) this.parent;
            Item[] slots = panel.selectTab(this.item);
            if (this.item.isEquippable()) {
                if (panel.mainSlots[0] != null) {
                    PlayerState.get().getContainer(panel.mainSlots[0].container)[panel.mainSlots[0].slot] = panel.mainSlots[0];
                }

                panel.mainSlots[0] = this.item;
            } else {
                int i;
                for (i = 0; i < panel.slots.length; i++) {
                    if (panel.slots[i] == null) {
                        panel.slots[i] = this.item;
                        break;
                    }
                }

                // All entries taken: show the message and return with nothing moved.
                if (i >= panel.slots.length) {
                    AppController.getInstance().scene.showMessage(
                        Strings.msgSlotsFull,
                        -65536
                    );
                    return;
                }
            }

            // The shared source clear for both the main-slot path and the side-slot path.
            slots[this.item.slot] = null;
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    // ===== restoreFromExtraSlot: returns the item from the ExtraPanel's main slot to its owner's items,
    // or from its other slots to the player's bag
    private void restoreFromExtraSlot() {
        // Reverse for drawPart code 160 on the ForgeWindow. Both arrays are scanned even after the
        // first scan finds the item.
        ForgeWindow panel = (ForgeWindow) this.parent;
        Item[] slots = panel.mainSlots;

        int i;
        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerState.get().getContainer(this.item.container)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }

        slots = panel.slots;

        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerState.get().inventory[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== moveToReserveSlot: moves equippable items into the ReservePanel's main slot,
    // restoring any previous one to its owner, and other items into the first empty slot
    private void moveToReserveSlot() {
        try {
            // Same placement rules on an EngraveWindow, run as drawPart code 161.
            EngraveWindow panel = (EngraveWindow) this.parent;
            Item[] slots = panel.selectTab(this.item);
            if (this.item.isEquippable()) {
                if (panel.mainSlots[0] != null) {
                    PlayerState.get().getContainer(panel.mainSlots[0].container)[panel.mainSlots[0].slot] = panel.mainSlots[0];
                }

                panel.mainSlots[0] = this.item;
            } else {
                int i;
                for (i = 0; i < panel.slots.length; i++) {
                    if (panel.slots[i] == null) {
                        panel.slots[i] = this.item;
                        break;
                    }
                }

                // Every side slot is in use, so the item is refused with the message and left in
                // the player's array.
                if (i >= panel.slots.length) {
                    AppController.getInstance().scene.showMessage(
                        Strings.msgSlotsFull,
                        -65536
                    );
                    return;
                }
            }

            // The source entry is cleared only once the item is in the window.
            slots[this.item.slot] = null;
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    // ===== restoreFromReserveSlot: returns the item from the ReservePanel's main slot to its owner's items,
    // or from its other slots to the player's bag
    private void restoreFromReserveSlot() {
        // Reverse for drawPart code 162 on the EngraveWindow. The main slot returns the item to
        // its container, and the side slots return it to the player's inventory.
        EngraveWindow panel = (EngraveWindow) this.parent;
        Item[] slots = panel.mainSlots;

        int i;
        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerState.get().getContainer(this.item.container)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }

        slots = panel.slots;

        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerState.get().inventory[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    /**
     * Builds the two-stat heading used for category 2 effects. expertise (showMenu passes the
     * template type) picks two stat names, and skill (the item quality) picks one grade name used
     * for both. For example, expertise 2 with skill 3 gives statNames[7] and statNames[8], each
     * followed by gradeNames[2] in parentheses.
     */
    private static String buildStatLine(int expertise, int skill) {
        try {
            switch (expertise) {
                case 0:
                    return Strings.statNames[3] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[4] + " (" + Strings.gradeNames[skill - 1] + ")";
                // Case 1 uses the two dedicated pair strings and joins them with a space, not a
                // comma.
                case 1:
                    return Strings.pairFirstStat + " (" + Strings.gradeNames[skill - 1] + ") " +
                            Strings.pairSecondStat + " (" + Strings.gradeNames[skill - 1] + ")";
                case 2:
                    return Strings.statNames[7] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[8] + " (" + Strings.gradeNames[skill - 1] + ")";
                case 3:
                    return Strings.statNames[0] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[4] + " (" + Strings.gradeNames[skill - 1] + ")";
                case 4:
                    return Strings.statNames[0] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[3] + " (" + Strings.gradeNames[skill - 1] + ")";
                case 5:
                    return Strings.statNames[6] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[9] + " (" + Strings.gradeNames[skill - 1] + ")";
                case 6:
                    return Strings.statNames[5] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[9] + " (" + Strings.gradeNames[skill - 1] + ")";
                case 7:
                    return Strings.statNames[2] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[8] + " (" + Strings.gradeNames[skill - 1] + ")";
                case 8:
                    return Strings.statNames[2] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[7] + " (" + Strings.gradeNames[skill - 1] + ")";
                case 9:
                    return Strings.statNames[6] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[5] + " (" + Strings.gradeNames[skill - 1] + ")";
                // Any expertise outside 0 to 9 has no stat pair and gives an empty suffix.
                default:
                    return "";
            }
        } catch (Exception e) {
            Log.logException(e);
            return "";
        }
    }

    /**
     * Maps an upgrade level (drawPortrait passes item.upgradeLevel) to a text color by the first
     * threshold it meets, checked from the top. For example, 13 fails 14 but meets 12 and returns
     * -16551185. Zero or any negative value returns -1.
     */
    private static int rarityColor(int charges) {
        if (charges >= 28) return -3407668;
        if (charges >= 26) return -13816531;
        if (charges >= 24) return -16776961;  // blue
        if (charges >= 22) return -8388480;   // violet
        if (charges >= 20) return -25600;
        if (charges >= 19) return -13333639;
        if (charges >= 18) return -7995113;
        if (charges >= 17) return -720386;
        if (charges >= 16) return -2560;      // yellow
        if (charges >= 14) return -10618832;
        if (charges >= 12) return -16551185;  // light blue
        if (charges >= 10) return -65024;
        if (charges >= 8)  return -391263;
        if (charges >= 4)  return -1602278;
        if (charges > 0)   return -16609665;
        return -1;                             // white
    }

    private void storeInFirstFreeBagSlot() {
        try {
            // The parent must be a BattleScreen. The item takes the first null entry in units and
            // is cleared from PlayerState's inventory, not from a selectTab array. With no free
            // entry, the message shows and nothing moves.
            BattleScreen bp = (BattleScreen) this.parent;
            for (int i = 0; i < bp.units.length; i++) {
                if (bp.units[i] == null) {
                    bp.units[i] = item;
                    PlayerState.get().inventory[item.slot] = null;
                    return;
                }
            }
            AppController.getInstance().scene.showMessage(Strings.bagFull, -65536);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    private void removeFromBagSlot() {
        BattleScreen bp = (BattleScreen) this.parent;
        // An item that is the held unit is only released: the screen's selected index is set to
        // item.slot and heldUnit is cleared, while units and the inventory stay untouched.
        if (bp.heldUnit != null && item.equals(bp.heldUnit)) {
            bp.setSelectedIndex(item.slot);
            bp.heldUnit = null;
            return;
        }
        // Otherwise the first units entry equal to the item goes back into the inventory at
        // item.slot, and that entry is cleared.
        for (int i = 0; i < bp.units.length; i++) {
            if (bp.units[i] != null && bp.units[i].equals(item)) {
                PlayerState.get().inventory[item.slot] = item;
                bp.units[i] = null;
                return;
            }
        }
    }

    private void storeInFirstFreeChestSlot() {
        try {
            // The parent must be a TradeWindow. Only leftSlots is filled here, and drawPart code
            // 126 scans the same array to undo it.
            TradeWindow trade = (TradeWindow) this.parent;
            for (int i = 0; i < trade.leftSlots.length; i++) {
                if (trade.leftSlots[i] == null) {
                    trade.leftSlots[i] = item;
                    PlayerState.get().inventory[item.slot] = null;
                    return;
                }
            }
            AppController.getInstance().scene.showMessage(Strings.chestFull, -65536);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Reverse of storeInFirstFreeChestSlot. There is no try, so a parent of another type makes the
     * cast throw to the caller.
     */
    private void returnFromChestSlot() {
        TradeWindow trade = (TradeWindow) this.parent;
        for (int i = 0; i < trade.leftSlots.length; i++) {
            if (trade.leftSlots[i] != null && trade.leftSlots[i].equals(item)) {
                PlayerState.get().inventory[item.slot] = item;
                trade.leftSlots[i] = null;
                return;
            }
        }
    }

    // Equip: request 36 wears the bag item; the server answers with the player's items.
    private void sendDropPacket() {
        // Called directly by code 127 when no confirmation is needed, and by the 2002 answer after
        // one. The slot is written with write(), as in sendRemove.
        try {
            Packet p = new Packet((byte) 36);
            p.write(item.slot);
            p.send();
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    private void storeInFirstFreeDepotSlot() {
        try {
            // The parent must be a DepotWindow. The item takes the first empty depot entry and
            // leaves the player's inventory. Code 130 undoes it.
            DepotWindow depot = (DepotWindow) this.parent;
            for (int i = 0; i < depot.items.length; i++) {
                if (depot.items[i] == null) {
                    depot.items[i] = item;
                    PlayerState.get().inventory[item.slot] = null;
                    return;
                }
            }
            AppController.getInstance().scene.showMessage(Strings.noFreeSlot, -65536);
        } catch (Exception e) {
            Log.logException(e);
        }
    }


    private void equipToEquipmentSlot() {
        try {
            // The parent must be an ArmyScreen. arrows is the player array the item sits in,
            // cleared only after placement. The screen's type chooses between the shared-slot rule
            // for 68 to 71 and first-free placement.
            ArmyScreen eq = (ArmyScreen) this.parent;
            Item[] arrows = eq.selectTab(item);
            byte wtype = eq.type;
            // Types 68 to 71 share the single slot slots[0]. The previous occupant goes back to
            // chestFor(its type) at its own slot, overwriting that entry.
            if (wtype == 68 || wtype == 69 || wtype == 70 || wtype == 71) {
                if (eq.slots[0] != null) {
                    Item prev = eq.slots[0];
                    PlayerState.get().getContainer(eq.slots[0].container)[prev.slot] = prev;
                }
                eq.slots[0] = item;
            } else {
                // Types other than 68 to 71 take the first empty entry in slots. If all are taken,
                // the message shows and the return skips the source clear.
                boolean placed = false;
                for (int i = 0; i < eq.slots.length; i++) {
                    if (eq.slots[i] == null) { eq.slots[i] = item; placed = true; break; }
                }
                if (!placed) {
                    AppController.getInstance().scene.showMessage(Strings.noFreeSlot, -65536);
                    return;
                }
            }
            // One clear serves both paths, once the window holds the item.
            arrows[item.slot] = null;
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    private void unequipFromEquipmentSlot() {
        try {
            // The parent must be an AwakenWindow. The first equal entry in its items array returns
            // to the item's own container, run as drawPart code 139.
            AwakenWindow eq = (AwakenWindow) this.parent;
            for (int i = 0; i < eq.items.length; i++) {
                if (eq.items[i] != null && eq.items[i].equals(item)) {
                    PlayerState.get().getContainer(item.container)[item.slot] = item;
                    eq.items[i] = null;
                    return;
                }
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    private void storeInFirstFreeBackpackSlot() {
        try {
            // The parent must be a QuiverContainer. showMenu offers this Place button only for
            // item id 310. The item takes the first free quiver slot and leaves the inventory.
            QuiverContainer bp = (QuiverContainer) this.parent;
            for (int i = 0; i < bp.quiverSlots.length; i++) {
                if (bp.quiverSlots[i] == null) {
                    bp.quiverSlots[i] = item;
                    PlayerState.get().inventory[item.slot] = null;
                    return;
                }
            }
            AppController.getInstance().scene.showMessage(Strings.noFreeSlot, -65536);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    private void returnFromBackpackSlot() {
        try {
            // Reverse for code 142. The first equal quiver slot sends the item back to the
            // inventory at item.slot.
            QuiverContainer bp = (QuiverContainer) this.parent;
            for (int i = 0; i < bp.quiverSlots.length; i++) {
                if (bp.quiverSlots[i] != null && bp.quiverSlots[i].equals(item)) {
                    PlayerState.get().inventory[item.slot] = item;
                    bp.quiverSlots[i] = null;
                    return;
                }
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    private void returnFromDepotSlot() {
        try {
            // Reverse of storeInFirstFreeDepotSlot, run as code 130. The item goes back into the
            // player's inventory at its slot.
            DepotWindow depot = (DepotWindow) this.parent;
            for (int i = 0; i < depot.items.length; i++) {
                if (depot.items[i] != null && depot.items[i].equals(item)) {
                    PlayerState.get().inventory[item.slot] = item;
                    depot.items[i] = null;
                    return;
                }
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    private void unequipFromQuiverSlot() {
        try {
            // Reverse of equipToEquipmentSlot for code 136. The first equal ArmyScreen slot
            // returns the item to the container it names, whether it sat in slot 0 or in a later
            // slot.
            ArmyScreen eq = (ArmyScreen) this.parent;
            for (int i = 0; i < eq.slots.length; i++) {
                if (eq.slots[i] != null && eq.slots[i].equals(item)) {
                    PlayerState.get().getContainer(item.container)[item.slot] = item;
                    eq.slots[i] = null;
                    return;
                }
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    // -----------------------------------------------------------------------
    // Main container tab
    // -----------------------------------------------------------------------

    private void moveToMainContainer() {
        try {
            // The parent must be a MainContainer. src is the player array from selectTab, and it
            // is cleared last, only after a placement.
            MainContainer mc = (MainContainer) this.parent;
            Item[] src = mc.selectTab(item);
            // Stones (not worn) go to the first free reserve slot; a worn item always takes
            // mainSlots[0], displacing whatever was there.
            if (!item.isEquippable()) {
                // Reserve already holds an item of another group
                boolean groupMismatch = false;
                for (int i = 0; i < mc.reserve.length; i++) {
                    if (mc.reserve[i] != null && mc.reserve[i].getTemplate().category != item.getTemplate().category) { groupMismatch = true; break; }
                }
                // initPanels runs when any reserve entry has a template category different from
                // this item's. The search for an empty slot that follows then sees whatever
                // reserve holds after that call.
                if (groupMismatch) mc.initPanels();
                boolean placed = false;
                for (int i = 0; i < mc.reserve.length; i++) {
                    if (mc.reserve[i] == null) { mc.reserve[i] = item; placed = true; break; }
                }
                // With no empty reserve entry the message shows and the return keeps the item in
                // src.
                if (!placed) {
                    AppController.getInstance().scene.showMessage(Strings.bagFull, -65536);
                    return;
                }
            } else {
                // The earlier main-slot item returns to its own container at its own slot before
                // the new item replaces it.
                if (mc.mainSlots[0] != null) {
                    Item prev = mc.mainSlots[0];
                    PlayerState.get().getContainer(mc.mainSlots[0].container)[prev.slot] = prev;
                }
                mc.mainSlots[0] = item;
            }
            src[item.slot] = null;
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    private void returnFromMainContainerSlots() {
        // Reverse for drawPart code 146. There is no try, so a parent of another type makes the
        // cast throw to the caller.
        MainContainer mc = (MainContainer) this.parent;
        for (int i = 0; i < mc.mainSlots.length; i++) {
            if (mc.mainSlots[i] != null && mc.mainSlots[i].equals(item)) {
                PlayerState.get().getContainer(item.container)[item.slot] = item;
                mc.mainSlots[i] = null;
                break;
            }
        }
        // This loop runs even when the mainSlots loop found the item, so an item equal to entries in
        // both arrays is written back to both its chest and the deposit.
        for (int i = 0; i < mc.reserve.length; i++) {
            if (mc.reserve[i] != null && mc.reserve[i].equals(item)) {
                // A reserve entry goes back to the player's inventory, not to the container the
                // item names.
                PlayerState.get().inventory[item.slot] = item;
                mc.reserve[i] = null;
                return;
            }
        }
    }

    // -----------------------------------------------------------------------
    // Trunk tab
    // -----------------------------------------------------------------------

    private void storeInFirstFreeTrunkSlot() {
        try {
            // The parent must be an AwakenWindow. Code 138 puts the item in the first empty entry
            // of its slots array and removes it from the inventory.
            AwakenWindow trunk = (AwakenWindow) this.parent;
            for (int i = 0; i < trunk.slots.length; i++) {
                if (trunk.slots[i] == null) {
                    trunk.slots[i] = item;
                    PlayerState.get().inventory[item.slot] = null;
                    return;
                }
            }
            AppController.getInstance().scene.showMessage(Strings.noFreeSlot, -65536);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

   /**
    * Builds the whole menu for one item and parent: first the buttons, then size and layout, then
    * the info lines, then the scroller. Everything runs inside one try, so an exception partway
    * through is logged and the fields not yet set stay unset. focusButton is set last of all.
    */
   private void showMenu(int x, int y, int cardIndex, Display display, Item item) {
      if(item != null) {
         try {
            this.cardIndex = cardIndex;
            // The display becomes the parent, and the move and restore methods later cast it to
            // the window type that opened the menu.
            this.parent = display;
            this.item = item;
            this.setLocation(x, y);
            // Starting size of 250 by 142. The positions of the bottom-row buttons below are
            // computed from this size.
            this.setSize(250, 142);
            Vector options = new Vector();
            // The close button (id 100) is added first, so it is always buttons[0]. Its final
            // position is set after any resize.
            options.add(new Button(0, 3, 0, 0, "", display, 100, 52));
            if(display instanceof ItemWindow) {
               ItemWindow invWindow = (ItemWindow)display;
               // Item window options are added only when the window's selected index equals its
               // last index.
               if(invWindow.getSelectedIndex() == invWindow.getLastIndex()) {
                  this.addOptions(options, display, invWindow);
               }
            }

            // Not part of the else-if chain below, so a StorageScreen gets this Use (id 108) in
            // addition to anything the chain adds.
            if(display instanceof StorageScreen) {
               options.add(new Button(this.width - 51, this.height - 26, 105, 0, Strings.useText, display, 108, 15));
            }

            int i;
            // The chain tests the display's type in this order, and only the first match adds
            // buttons. Many windows follow one pattern: selected index 0 offers Remove, and
            // otherwise a slot state of 0 plus a fit check offers Place, each pair with its own
            // event ids.
            if(display instanceof ItemGridView) {
               ItemGridView gridView = (ItemGridView)display;
               // An ItemGridView at index 0 gives Select (id 101), which opens the purchase
               // dialog. At other indexes it gives Take (id 103) when the slot state is 0.
               if(gridView.getSelectedIndex() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 0, 0, Strings.selectText, display, 101, 15));
               } else if(gridView.getSlotState() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 0, 0, Strings.takeText, display, 103, 15));
               }
            } else if(display instanceof ShopScreen) {
               options.add(new Button(this.width - 51, this.height - 26, 0, 0, Strings.selectText, display, 101, 15));
            } else if(display instanceof GameClient) {
               GameClient client = (GameClient)display;
               // GameClient buttons need mode 0 and an active game. The Open or Unseal check and
               // the Use, Send or Gift check are separate, so one item can get a button from each.
               if(client.getMode() == 0 && client.game.isActive()) {
                  // Open (id 170) for id 788 or for attributes that contain ";333,0", only while
                  // container 0 is shown.
                  if(client.getShownContainer() == 0 && (item.id == 788 || item.attributes != null && item.attributes.contains(";333,0"))) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.openText, display, 170, 15));
                  } else if(client.getShownContainer() == 0 && (item.id == 789 || item.id == 812 || item.id == 855 || item.id == 880 || item.attributes != null && item.attributes.startsWith("340,789") || item.attributes != null && item.attributes.startsWith("340,812") || item.attributes != null && item.attributes.startsWith("340,855") || item.attributes != null && item.attributes.startsWith("340,880"))) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.unsealText, display, 170, 15));
                  }

                  // Special items in container 0 get Use (id 105, request 113). Otherwise,
                  // container 0 at player level above 17 gets Send (167) and Gift (168). Container
                  // 1 gets Use (128), and container 4 gets Use (5000) for items that pass
                  // isTabFourItem.
                  if(client.getShownContainer() == 0 && item.isSpecial()) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.useText, display, 105, 15));
                  } else if(client.getShownContainer() == 0 && PlayerUnit.getInstance().computeLevel() > 17) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.sendText, display, 167, 15));
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.giftText, display, 168, 15));
                  } else if(client.getShownContainer() == 1) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.useText, display, 128, 15));
                  } else if(client.getShownContainer() == 4 && item.isTabFourItem()) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.useText, display, 5000, 15));
                  }
               }
            } else if(display instanceof StorageWindow) {
               StorageWindow storageWindow = (StorageWindow)display;
               if(storageWindow.getSelectedIndex() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 107, 15));
               } else if(storageWindow.getSlotState() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.useText, display, 106, 15));
               }
            } else if(display instanceof TradeWindow) {
               TradeWindow trade = (TradeWindow)display;
               // Trade buttons appear only while ownStage is 0. Remove also needs selectedSide 1,
               // and Place needs an unlocked item.
               if(trade.ownStage == 0) {
                  if(trade.getSelectedIndex() == 0) {
                     if(trade.selectedSide == 1) {
                        options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 126, 15));
                     }
                  } else if(trade.getSlotState() == 0 && !item.isLocked) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 125, 15));
                  }
               }
            } else if(display instanceof BattleScreen) {
               BattleScreen battleScreen = (BattleScreen)display;
               if(battleScreen.getSelectedIndex() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 111, 15));
               } else if(battleScreen.getSlotState() == 0 && item.fitsBattleScreen()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 110, 15));
               }
            } else if(display instanceof UpgradeWindow) {
               UpgradeWindow upgradeWindow = (UpgradeWindow)display;
               if(upgradeWindow.getSelectedIndex() == 0) {
                  // UpgradeWindow shows Remove only in selection modes 1, 3 and 4. Place also
                  // needs the item to fit the window.
                  if(upgradeWindow.selectionMode == 1 || upgradeWindow.selectionMode == 3 || upgradeWindow.selectionMode == 4) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 113, 15));
                  }
               } else if(upgradeWindow.getSlotState() == 0 && item.fitsUpgradeWindow()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 112, 15));
               }
            } else if(display instanceof InventoryScreen) {
               InventoryScreen invScreen = (InventoryScreen)display;
               if(invScreen.getSelectedIndex() == 0) {
                  if(invScreen.pickMode == 1) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 164, 15));
                  }
               } else if(invScreen.getSlotState() == 0 && item.isEquippable()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 163, 15));
               }
            } else if(display instanceof Armory) {
               Armory armory = (Armory)display;
               if(armory.getSelectedIndex() == 0) {
                  if(armory.mode == 1) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 148, 15));
                  }
               } else if(armory.getSlotState() == 0 && item.isEquippable()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 147, 15));
               }
            } else if(display instanceof FusionWindow) {
               FusionWindow fusionWindow = (FusionWindow)display;
               if(fusionWindow.getSelectedIndex() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 117, 15));
               } else if(fusionWindow.getSlotState() == 0 && item.fitsFusionWindow()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 116, 15));
               }
            } else if(display instanceof FormationScreen) {
               FormationScreen formationScreen = (FormationScreen)display;
               if(formationScreen.getSelectedIndex() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 166, 15));
               } else if(formationScreen.getSlotState() == 0 && item.fitsFormationScreen()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 165, 15));
               }
            } else if(display instanceof BowWindow) {
               BowWindow bowWindow = (BowWindow)display;
               if(bowWindow.getSelectedIndex() == 0) {
                  if(bowWindow.selectionMode == 1 || bowWindow.selectionMode == 2) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 119, 15));
                  }
               } else if(bowWindow.getSlotState() == 0 && item.fitsInventoryPanel()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 118, 15));
               }
            } else if(display instanceof MainContainer) {
               MainContainer mainContainer = (MainContainer)display;
               if(mainContainer.getSelectedIndex() == 0) {
                  if(mainContainer.actionMode == 1 || mainContainer.actionMode == 3) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 146, 15));
                  }
               } else if(mainContainer.getSlotState() == 0 && item.fitsMainContainer()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 145, 15));
               }
            } else if(display instanceof SocketWindow) {
               SocketWindow socketWindow = (SocketWindow)display;
               if(socketWindow.getSelectedIndex() == 0) {
                  if(socketWindow.mode == 1 || socketWindow.mode == 2) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 172, 15));
                  }
               } else if(socketWindow.getSlotState() == 0 && item.fitsSocketWindow()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 171, 15));
               }
            } else if(display instanceof RefineWindow) {
               RefineWindow refineWindow = (RefineWindow)display;
               if(refineWindow.getSelectedIndex() == 0) {
                  if(refineWindow.mode == 1 || refineWindow.mode == 2) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 144, 15));
                  }
               } else if(refineWindow.getSlotState() == 0 && item.fitsRefineWindow()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 143, 15));
               }
            } else if(display instanceof InscribeWindow) {
               InscribeWindow inscribeWindow = (InscribeWindow)display;
               if(inscribeWindow.getSelectedIndex() == 0) {
                  if(inscribeWindow.mode == 1 || inscribeWindow.mode == 2) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 158, 15));
                  }
               } else if(inscribeWindow.getSlotState() == 0 && item.fitsInscribeWindow()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 157, 15));
               }
            } else if(display instanceof ForgeWindow) {
               ForgeWindow forgeWindow = (ForgeWindow)display;
               if(forgeWindow.getSelectedIndex() == 0) {
                  if(forgeWindow.mode == 1 || forgeWindow.mode == 2) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 160, 15));
                  }
               } else if(forgeWindow.getSlotState() == 0 && item.fitsForgeWindow()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 159, 15));
               }
            } else if(display instanceof EngraveWindow) {
               EngraveWindow engraveWindow = (EngraveWindow)display;
               if(engraveWindow.getSelectedIndex() == 0) {
                  if(engraveWindow.mode == 1 || engraveWindow.mode == 2) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 162, 15));
                  }
               } else if(engraveWindow.getSlotState() == 0 && item.fitsEngraveWindow()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 161, 15));
               }
            } else if(display instanceof RecruitScreen) {
               RecruitScreen recruitScreen = (RecruitScreen)display;
               if(recruitScreen.getSelectedIndex() == 0) {
                  // Modes 1 and 2 give a select button, plus a detail button when getTabIndex() is 1.
                  // Only mode 3 gives the remove button.
                  if(recruitScreen.selectionMode != 1 && recruitScreen.selectionMode != 2) {
                     if(recruitScreen.selectionMode == 3) {
                        options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 121, 15));
                     }
                  } else {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.selectText, display, 122, 15));
                     if(recruitScreen.getTabIndex() == 1) {
                        options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.detailText, display, 132, 15));
                     }
                  }
               } else if(recruitScreen.getSlotState() == 0 && !item.isLocked && item.expireTime == -1L) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 120, 15));
               }
            } else if(display instanceof MessageListPage) {
               MessageListPage messageListPage = (MessageListPage)display;
               // MessageListPage uses index 1 for Remove and its last index for Place, unlike the
               // index 0 pattern of the other windows.
               if(messageListPage.getSelectedIndex() == 1) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 124, 15));
               } else if(messageListPage.getSelectedIndex() == messageListPage.getLastIndex() && messageListPage.getSlotState() == 0 && !item.isLocked) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 123, 15));
               }
            } else if(display instanceof DepotWindow) {
               DepotWindow depot = (DepotWindow)display;
               if(depot.getSelectedIndex() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 130, 15));
               } else if(depot.getSlotState() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 129, 15));
               }
            } else if(display instanceof ItemPuzzleScreen) {
               ItemPuzzleScreen puzzleScreen = (ItemPuzzleScreen)display;
               if(puzzleScreen.getSelectedIndex() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 156, 15));
               } else if(puzzleScreen.getSlotState() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 155, 15));
               }
            } else if(display instanceof ArmyScreen) {
               ArmyScreen armyScreen = (ArmyScreen)display;
               if(armyScreen.getSelectedIndex() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 136, 15));
               } else if(armyScreen.type == 78 && armyScreen.getSlotState() == 0 && item.chargeCount() > 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 135, 15));
               } else if((armyScreen.type == 61 || armyScreen.type == 69) && armyScreen.getSlotState() == 0 && item.fitsArmySlotOne() || (armyScreen.type == 60 || armyScreen.type == 68) && armyScreen.getSlotState() == 0 && item.fitsArmySlotTwo() || (armyScreen.type == 62 || armyScreen.type == 71) && armyScreen.getSlotState() == 0 && item.fitsArmySlotThree() || (armyScreen.type == 63 || armyScreen.type == 70) && armyScreen.getSlotState() == 0 && item.fitsArmySlotFour()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 135, 15));
               }
            } else if(display instanceof QuiverContainer) {
               QuiverContainer quiver = (QuiverContainer)display;
               if(quiver.getSelectedIndex() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 142, 15));
               } else if(quiver.getSlotState() == 0 && item.id == 310) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 141, 15));
               }
            } else if(display instanceof ItemGridScreen) {
               ItemGridScreen gridScreen = (ItemGridScreen)display;
               if(gridScreen.getSelectedIndex() == 0) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 115, 15));
               } else if(gridScreen.getSlotState() == 0 && item.fitsItemGridScreen()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 114, 15));
               }
            } else if(display instanceof AwakenWindow) {
               AwakenWindow awakenWindow = (AwakenWindow)display;
               if(awakenWindow.getSelectedIndex() == 0) {
                  if(awakenWindow.mode == 1) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 139, 15));
                  }
               } else if(awakenWindow.getSlotState() == 0 && item.isEquippable()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 138, 15));
               }
            } else if(display instanceof TrainingPanel) {
               TrainingPanel trainingPanel = (TrainingPanel)display;
               if(trainingPanel.getSelectedIndex() == 0) {
                  if(trainingPanel.selectionMode == 0) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 151, 15));
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.moreText, display, 152, 15));
                  }
               } else if(trainingPanel.getSlotState() == 0 && item.fitsTrainingPanel()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 150, 15));
               }
            } else if(display instanceof InventoryWindow) {
               InventoryWindow inventoryWindow = (InventoryWindow)display;
               if(inventoryWindow.getSelectedIndex() == 0) {
                  if(inventoryWindow.selectionMode == 1) {
                     options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.removeText, display, 154, 15));
                  }
               } else if(inventoryWindow.getSlotState() == 0 && item.isEquippable()) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.placeText, display, 153, 15));
               }
            } else if(display instanceof Harbor) {
               Harbor harbor = (Harbor)display;
               // Harbor offers only a dock button, only in mode 5, and has no Remove/Place pair.
               if(harbor.mode == 5) {
                  options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.dockText, display, 140, 15));
               }
            }

            // Any Badge adds Select (134), whatever the display type.
            if(this.attacker != null) {
               options.add(new Button(this.width - 51, this.height - 26, 100, 0, Strings.selectText, display, 134, 15));
            }

            // More than six buttons drop Assign. Bottom buttons sit at x = width - 3 - i * 47, so
            // with width 250, i = 5 gives 12 and i = 6 would give -35, off the left edge. Nothing
            // is removed when Assign was never added.
            if(options.size() > 6 && this.pendingEntry != null) {
               options.remove(this.pendingEntry);
            }

            this.buttons = new Button[options.size()];

            // the first button stays in the top corner, the others line up from the right along the bottom
            for(i = 0; i < options.size(); i++) {
               this.buttons[i] = (Button)options.elementAt(i);
               // Buttons of 42 by 22 spaced 47 apart leave a 5 pixel gap between them. Button 1 is
               // the rightmost, at 250 - 3 - 47 = 200.
               if(i > 0) {
                  this.buttons[i].setSize(42, 22);
                  this.buttons[i].setLocation(this.width - 3 - i * 47, this.height - 26);
               }
            }

            // Shrinks to 220 by 120 for purchase screens, or when only the close button exists and
            // the item is neither special nor id 435. Bottom buttons keep the positions computed
            // for 250 by 142.
            if(display instanceof ItemPurchaseScreen || this.buttons.length <= 1 && !item.isSpecial() && item.id != 435) {
               this.setSize(220, 120);
            }

            // Placed after the resize, so the close button follows the final width: x is 233 at
            // width 250 and 203 at width 220.
            this.buttons[0].setLocation(this.width - 17, 3);
            // The widgets are created only now, once every button position is final.
            this.buttonLayout = WidgetBatch.createWidgets(this.buttons);
            // Special or upgraded items get an empty first line, so row 0 of the info area stays
            // blank.
            if(item.isSpecial() || item.upgradeLevel > 0) {
               this.entries.addElement(new Label("", -1, -16777216));
            }

            long expireTime = item.expireTime;
            // A negative expireTime adds no expiry line. An ItemGridView, cast here to ItemWindow,
            // shows the expiry text at index 0 and the remaining time at other indexes. Purchase,
            // shop, slot panel and item shop screens show the expiry text. Other displays show the
            // remaining time, with a Harbor filtered as noted below.
            if(expireTime >= 0L) {
               if(display instanceof ItemGridView) {
                  if(((ItemWindow)display).getSelectedIndex() == 0) {
                     this.entries.addElement(new Label(Strings.expiryPrefix + item.expiryText(), -2560, -16777216));
                  } else {
                     this.entries.addElement(new Label(Strings.expiryPrefix + item.remainingTimeText(), -2560, -16777216));
                  }
               } else if(!(display instanceof ItemPurchaseScreen) && !(display instanceof ShopScreen) && !(display instanceof SlotPanel) && !(display instanceof ItemShopScreen)) {
                  if(display instanceof Harbor) {
                     // only for more than 30 days
                     if(expireTime > 2592000000L) {
                        this.entries.addElement(new Label(Strings.expiryPrefix + item.remainingTimeText(), -2560, -16777216));
                     }
                  } else {
                     this.entries.addElement(new Label(Strings.expiryPrefix + item.remainingTimeText(), -2560, -16777216));
                  }
               } else {
                  this.entries.addElement(new Label(Strings.expiryPrefix + item.expiryText(), -2560, -16777216));
               }
            }

            // Class 0 or a negative class adds no line. A positive classId indexes masks directly,
            // and the line is added only when it differs from the player's class.
            if(item.getTemplate().classId > 0 && item.getTemplate().classId != PlayerUnit.getInstance().classId) {
               this.entries.addElement(new Label(Strings.classPrefix + AppController.getInstance().masks[item.getTemplate().classId].name, -65536, -16777216));
            }

            if(item.getTemplate().level > 0) {
               // Requirement lines use -65536 when the player falls short and -1 when the
               // requirement is met. The rank line further down follows the same rule.
               if(PlayerUnit.getInstance().computeLevel() < item.getTemplate().level) {
                  this.entries.addElement(new Label(Strings.levelPrefix + (int)item.getTemplate().level, -65536, -16777216));
               } else {
                  this.entries.addElement(new Label(Strings.levelPrefix + (int)item.getTemplate().level, -1, -16777216));
               }
            }

            // A bonus line appears only for ItemPurchaseScreen and ItemGridView parents. Both pick
            // the name the same way: from the screen's mode, 32 to 35, or else from template types
            // 0 to 9, and any other type gives an empty name.
            if(item.bonus > 0) {
               String levelName;
               if(display instanceof ItemPurchaseScreen) {
                  byte gemMode = ((ItemPurchaseScreen)display).mode;
                  if(gemMode == 32) {
                     levelName = Strings.bonusName32;
                  } else if(gemMode == 34) {
                     levelName = Strings.bonusName34;
                  } else if(gemMode == 33) {
                     levelName = Strings.bonusName33;
                  } else if(gemMode == 35) {
                     levelName = Strings.bonusName35;
                  } else {
                     switch(item.getTemplate().type) {
                        case 0:
                           levelName = Strings.typeBonusNames[0];
                           break;
                        case 1:
                           levelName = Strings.typeBonusNames[1];
                           break;
                        case 2:
                           levelName = Strings.typeBonusNames[2];
                           break;
                        case 3:
                           levelName = Strings.typeBonusNames[3];
                           break;
                        case 4:
                           levelName = Strings.typeBonusNames[4];
                           break;
                        case 5:
                           levelName = Strings.typeBonusNames[5];
                           break;
                        case 6:
                           levelName = Strings.typeBonusNames[6];
                           break;
                        case 7:
                           levelName = Strings.typeBonusNames[7];
                           break;
                        case 8:
                           levelName = Strings.typeBonusNames[8];
                           break;
                        case 9:
                           levelName = Strings.typeBonusNames[9];
                           break;
                        default:
                           levelName = "";
                     }
                  }

                  this.entries.addElement(new Label(Strings.bonusPrefix + levelName + ": " + Log.formatNumber(item.bonus), -16711681, -16777216));
               } else if(display instanceof ItemGridView) {
                  byte ingredMode = ((ItemGridView)display).cellType;
                  if(ingredMode == 32) {
                     levelName = Strings.bonusName32;
                  } else if(ingredMode == 34) {
                     levelName = Strings.bonusName34;
                  } else if(ingredMode == 33) {
                     levelName = Strings.bonusName33;
                  } else if(ingredMode == 35) {
                     levelName = Strings.bonusName35;
                  } else {
                     switch(item.getTemplate().type) {
                        case 0:
                           levelName = Strings.typeBonusNames[0];
                           break;
                        case 1:
                           levelName = Strings.typeBonusNames[1];
                           break;
                        case 2:
                           levelName = Strings.typeBonusNames[2];
                           break;
                        case 3:
                           levelName = Strings.typeBonusNames[3];
                           break;
                        case 4:
                           levelName = Strings.typeBonusNames[4];
                           break;
                        case 5:
                           levelName = Strings.typeBonusNames[5];
                           break;
                        case 6:
                           levelName = Strings.typeBonusNames[6];
                           break;
                        case 7:
                           levelName = Strings.typeBonusNames[7];
                           break;
                        case 8:
                           levelName = Strings.typeBonusNames[8];
                           break;
                        case 9:
                           levelName = Strings.typeBonusNames[9];
                           break;
                        default:
                           levelName = "";
                     }
                  }

                  this.entries.addElement(new Label(Strings.bonusPrefix + levelName + ": " + Log.formatNumber(item.bonus), -16711681, -16777216));
               }
            }

            if(item.getTemplate().rank > 0) {
               if(PlayerUnit.getInstance().rank < item.getTemplate().rank) {
                  this.entries.addElement(new Label(Strings.rankPrefix + item.getTemplate().rank, -65536, -16777216));
               } else {
                  this.entries.addElement(new Label(Strings.rankPrefix + item.getTemplate().rank, -1, -16777216));
               }
            }

            // A gender of 0 or 1 is shown only when it differs from the player's genderId. Values
            // of 2 and above show nothing.
            if(item.getTemplate().gender < 2 && item.getTemplate().gender != PlayerUnit.getInstance().genderId) {
               this.entries.addElement(new Label(Strings.genderPrefix + Strings.genderNames[item.getTemplate().gender], -65536, -16777216));
            }

            // Qualities 1 to 5 each get their own grade tag. Any other quality adds no grade line.
            byte grade = item.quality;
            if(grade != 1) {
               if(grade != 2) {
                  if(grade != 3) {
                     if(grade != 4) {
                        if(grade == 5) {
                           this.entries.addElement(new Label(Strings.gradePrefix + TextTags.gradeFiveTag() + item.gradeName(), -1, -16777216));
                        }
                     } else {
                        this.entries.addElement(new Label(Strings.gradePrefix + TextTags.gradeFourTag() + item.gradeName(), -1, -16777216));
                     }
                  } else {
                     this.entries.addElement(new Label(Strings.gradePrefix + TextTags.gradeThreeTag() + item.gradeName(), -1, -16777216));
                  }
               } else {
                  this.entries.addElement(new Label(Strings.gradePrefix + TextTags.gradeTwoTag() + item.gradeName(), -1, -16777216));
               }
            } else {
               this.entries.addElement(new Label(Strings.gradePrefix + TextTags.gradeOneTag() + item.gradeName(), -1, -16777216));
            }

            // Exactly one bound or unbound line is always added.
            if(item.isLocked) {
               this.entries.addElement(new Label(Strings.boundText, -1, -16777216));
            } else {
               this.entries.addElement(new Label(Strings.unboundText, -1, -16777216));
            }

            if(item.chargeCount() > 0) {
               int charges = item.chargeCount();
               String statusText = Log.format(Strings.chargeFormat, Log.formatNumber(charges));
               if(item.hasBonusCharge() || item.hasDoubleBonusCharge()) {
                  // The bonus comes from the template level in tens: level / 10 * 100 - 100. For
                  // example, level 45 gives 4 * 100 - 100 = 300, doubled to 600 with a double
                  // bonus charge. Levels 60 to 69 are raised from 500 to 600, and levels below 10
                  // give -100.
                  int durability = item.getTemplate().level / 10 * 100 - 100;
                  if(item.getTemplate().level / 10 == 6) {
                     durability = 600;
                  }

                  if(item.hasDoubleBonusCharge()) {
                     durability *= 2;
                  }

                  // Which of the four bonus kinds the item has picks the effect name that is
                  // appended. When none matches, the line keeps only the charge count.
                  if(item.isFirstBonusKind()) {
                     statusText = statusText + Log.format(Strings.bonusChargeFormat, Log.formatNumber(durability)) + AppController.getInstance().effectTypes[353].name;
                  } else if(item.isSecondBonusKind()) {
                     statusText = statusText + Log.format(Strings.bonusChargeFormat, Log.formatNumber(durability)) + AppController.getInstance().effectTypes[565].name;
                  } else if(item.isThirdBonusKind()) {
                     statusText = statusText + Log.format(Strings.bonusChargeFormat, Log.formatNumber(durability)) + AppController.getInstance().effectTypes[563].name;
                  } else if(item.isFourthBonusKind()) {
                     statusText = statusText + Log.format(Strings.bonusChargeFormat, Log.formatNumber(durability)) + AppController.getInstance().effectTypes[567].name;
                  }
               }

               this.entries.addElement(new Label(statusText + Strings.chargeSuffix, -4675551, -16777216));
            }

            if(item.getTemplate().restricted) {
               this.entries.addElement(new Label(Strings.restrictedText, -1, -16777216));
            }

            // The price comes from the Badge price when a Badge is set, then from the premium
            // price when it is positive, and otherwise from the base price.
            if(this.attacker != null) {
               this.entries.addElement(new Label(Strings.pricePrefix + Log.formatNumber(this.attacker.price), -2560, -16777216));
            } else if(item.premiumPrice() > 0) {
               this.entries.addElement(new Label(Strings.pricePrefix + Log.formatNumber(item.premiumPriceValue()), -1, -16777216));
            } else {
               this.entries.addElement(new Label(Strings.basePricePrefix + Log.formatNumber(item.basePrice()), -1, -16777216));
            }

            // Type 10 shows no description, and type 34 shows the set prefix and its name instead.
            // Lines wrap to width - 30, which is 220 or 190 depending on the size chosen above.
            if(item.getTemplate().description.length() > 0 && item.getTemplate().type != 10) {
               String[] descLines;
               if(item.getTemplate().type == 34) {
                  descLines = TextStyle.wrapToArray(TextStyle.modeNormal, Strings.setPrefix + " " + item.getTemplate().name, this.width - 30);
               } else {
                  descLines = TextStyle.wrapToArray(TextStyle.modeNormal, item.getTemplate().description, this.width - 30);
               }

               for(int lineIdx = 0; lineIdx < descLines.length; lineIdx++) {
                  this.entries.addElement(new Label(descLines[lineIdx], -1, -16777216));
               }
            }

            ItemOption[] effects = item.effects();
            if(effects != null) {
               // When the parent is a GameClient in mode 0, the count comes from countMatches for
               // the shown container. The first that many category 2 lines get their own color,
               // and the rest are dimmed. For any other parent the count stays 0.
               int remainingCrafts = 0;
               if(this.parent instanceof GameClient) {
                  GameClient gc = (GameClient)this.parent;
                  if(gc.getMode() == 0) {
                     remainingCrafts = item.countMatches(gc.getShownContainer(), gc.game);
                  }
               }

               boolean craftHeaderAdded = false;
               int spiritCount = 1;
               boolean sectionAdded = false;

               for(int effIdx = 0; effIdx < effects.length; effIdx++) {
                  // Refine-type categories share one section whose header is added once, before
                  // the first such line. Type 11 items use the special header instead of the
                  // refine header.
                  if(effects[effIdx].type().category >= 3 && effects[effIdx].type().category <= 7 || effects[effIdx].type().category == 10 || effects[effIdx].type().category == 11 || effects[effIdx].type().category == 15 || effects[effIdx].type().category == 16) {
                     if(!sectionAdded) {
                        if(item.getTemplate().type == 11) {
                           this.entries.addElement(new Label(Strings.specialEffectHeader, -1, -11184811));
                        } else {
                           this.entries.addElement(new Label(Strings.refineEffectHeader, -1, -11184811));
                        }

                        sectionAdded = true;
                     }

                     // an effect is lit once the item's refine level reaches the level its category needs
                     if(effects[effIdx].type().category == 15 && item.upgradeLevel >= 2 || effects[effIdx].type().category == 3 && item.upgradeLevel >= 4 || effects[effIdx].type().category == 4 && item.upgradeLevel >= 8 || effects[effIdx].type().category == 5 && item.upgradeLevel >= 12 || effects[effIdx].type().category == 6 && item.upgradeLevel >= 14 || effects[effIdx].type().category == 7 && item.upgradeLevel >= 16 || effects[effIdx].type().category == 10 && item.upgradeLevel >= 17 || effects[effIdx].type().category == 11 && item.upgradeLevel >= 18 || effects[effIdx].type().category == 16 && item.upgradeLevel >= 19) {
                        // Category 16 ids 374 to 394 need higher levels, in pairs: 374/381 at 20,
                        // 375/382 at 22, on up to 388/394 at 34. Ids in the range that are not
                        // listed (379, 380, 389, 390, 391) take the dim color. For example, level
                        // 21 with id 375 is below 22, so the line is dimmed.
                        if(effects[effIdx].type().category == 16 && effects[effIdx].type().id >= 374 && effects[effIdx].type().id <= 394) {
                           if(item.upgradeLevel >= 20 && (effects[effIdx].type().id == 374 || effects[effIdx].type().id == 381)) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                           } else if(item.upgradeLevel >= 22 && (effects[effIdx].type().id == 375 || effects[effIdx].type().id == 382)) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                           } else if(item.upgradeLevel >= 24 && (effects[effIdx].type().id == 376 || effects[effIdx].type().id == 383)) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                           } else if(item.upgradeLevel >= 26 && (effects[effIdx].type().id == 377 || effects[effIdx].type().id == 384)) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                           } else if(item.upgradeLevel >= 28 && (effects[effIdx].type().id == 378 || effects[effIdx].type().id == 385)) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                           } else if(item.upgradeLevel >= 30 && (effects[effIdx].type().id == 386 || effects[effIdx].type().id == 392)) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                           } else if(item.upgradeLevel >= 32 && (effects[effIdx].type().id == 387 || effects[effIdx].type().id == 393)) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                           } else if(item.upgradeLevel >= 34 && (effects[effIdx].type().id == 388 || effects[effIdx].type().id == 394)) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                           } else {
                              this.entries.addElement(new Label(effects[effIdx].text(), -7631732, -16777216));
                           }
                        } else {
                           this.entries.addElement(new Label(effects[effIdx].text(), -2560, -16777216));
                        }
                     } else {
                        this.entries.addElement(new Label(effects[effIdx].text(), -7631732, -16777216));
                     }
                  } else {
                     String line;
                     if(effects[effIdx].type().category == 2) {
                        if(!craftHeaderAdded) {
                           // The stat heading is added once, before the first category 2 line,
                           // from buildStatLine with the template type and the quality.
                           line = buildStatLine(item.getTemplate().type, item.quality);
                           this.entries.addElement(new Label(Strings.statHeader + line, -1, -11184811));
                           craftHeaderAdded = true;
                        }

                        // Each bright line uses up one counted match, so matches beyond the count
                        // are dimmed.
                        if(remainingCrafts > 0) {
                           this.entries.addElement(new Label(effects[effIdx].text(), -7812062, -16777216));
                           --remainingCrafts;
                        } else {
                           this.entries.addElement(new Label(effects[effIdx].text(), -7631732, -16777216));
                        }
                     } else if(effects[effIdx].type().category == 8) {
                        // Category 8 effects are prefixed with the name of the source effect and
                        // its level. sourceIndex() is used directly as an index into effectTypes.
                        this.entries.addElement(new Label("(" + AppController.getInstance().effectTypes[effects[effIdx].sourceIndex()].name + " " + Strings.levelWord + " " + effects[effIdx].sourceLevel() + ") " + effects[effIdx].text(), -7340813, -16777216));
                     } else if(effects[effIdx].type().category == 14) {
                        // Category 14 lines are numbered from 1 in the order they appear.
                        this.entries.addElement(new Label(spiritCount + ". " + effects[effIdx].text(), -16742145, -16777216));
                        ++spiritCount;
                     } else if(effects[effIdx].type().id >= 53 && effects[effIdx].type().id <= 62) {
                        this.entries.addElement(new Label(effects[effIdx].shortText(), -10831436, -16777216));
                     } else if(effects[effIdx].type().id != 128 && effects[effIdx].type().id != 305) {
                        if(effects[effIdx].type().id == 336) {
                           this.entries.addElement(new Label(effects[effIdx].shortText(), -623877, -16777216));
                        } else if(effects[effIdx].type().id == 337) {
                           // Id 337 reads the value of the effect just before it: (value + 1) *
                           // 5000000, so a previous value of 3 shows 20,000,000. It must not be
                           // the first effect, because index -1 would throw and the outer catch
                           // would end showMenu before the scroller is made.
                           this.entries.addElement(new Label(effects[effIdx].text() + Log.formatNumber((effects[effIdx - 1].value() + 1) * 5000000), -2560, -16777216));
                        } else if(effects[effIdx].typeId() == 105) {
                           // The mask name comes from maskTypes indexed by fields[1], followed by
                           // a fixed note line.
                           this.entries.addElement(new Label(Strings.maskPrefix + TextTags.maskTag() + AppController.getInstance().maskTypes[effects[effIdx].fields[1]].name, -1, -16777216));
                           this.entries.addElement(new Label(Strings.maskNote, -1, -16777216));
                        } else if(effects[effIdx].typeId() == 148) {
                           this.entries.addElement(new Label(effects[effIdx].text(), -3407617, -16777216));
                        } else if(effects[effIdx].typeId() == 159) {
                           this.entries.addElement(new Label(effects[effIdx].text(), -196483, -16777216));
                        } else if(effects[effIdx].typeId() == 163) {
                           this.entries.addElement(new Label(effects[effIdx].text(), -48128, -16777216));
                        } else if(effects[effIdx].typeId() != 164 && effects[effIdx].type().id != 340) {
                           if(effects[effIdx].typeId() == 165) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -16712186, -16777216));
                           } else if(effects[effIdx].typeId() == 361) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -13176412, -16777216));
                           } else if(effects[effIdx].typeId() == 379) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -18377, -16777216));
                           } else if(effects[effIdx].typeId() == 380) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -13313, -16777216));
                           } else if(effects[effIdx].typeId() == 389) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -13313, -16777216));
                           } else if(effects[effIdx].typeId() == 390) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -13313, -16777216));
                           } else if(effects[effIdx].typeId() == 391) {
                              this.entries.addElement(new Label(effects[effIdx].text(), -13313, -16777216));
                           } else {
                              this.entries.addElement(new Label(effects[effIdx].text(), -10831436, -16777216));
                           }
                        } else {
                           this.entries.addElement(new Label(effects[effIdx].text(), -4588032, -16777216));
                        }
                     } else {
                        this.entries.addElement(new Label(effects[effIdx].shortText(), -2560, -16777216));
                     }
                  }
               }
            }

            // Type 99 items with a written text get two blank spacer lines.
            if(item.getTemplate().type == 99 && item.text != null && item.text.length() > 0) {
               this.entries.addElement(new Label("", -10831436, -16777216));
               this.entries.addElement(new Label("", -10831436, -16777216));
            }

            // The scroller is sized from the final number of entries plus one row.
            this.focusButton = new Scroller((byte)1, 4, 4, this.width - 25, 105, 15, this.entries.size() + 1);
         } catch (Exception ex) {
            Log.logException(ex);
         }
      }

   }

    /**
     * Draws the item name at the given coordinates. Upgraded items show "name (+N)" unless the
     * type is 11, 12 or 13, with an offset shadow pass from level 19 and the level's rarity color.
     * An item at level 0 draws the plain name with -1.
     */
    public void drawPortrait(FrameGraphics g, int y, int fr) {
        if (item.upgradeLevel > 0) {
            String txt = item.getTemplate().name + " (+" + ((int) item.upgradeLevel) + ")";
            if (item.getTemplate().type == 11 || item.getTemplate().type == 12 || item.getTemplate().type == 13) {
                txt = item.getTemplate().name;
            }
            // The offset passes run before the main text, so the main text is drawn over them.
            // Level 20 and up use 0, and level 19 uses its own value.
            if (item.upgradeLevel >= 20) {
                TextStyle.drawStyled(TextStyle.modeItalic, g, txt, y + 1, fr + 1, 0, 0, 1, 0);
            }
            if (item.upgradeLevel == 19) {
                TextStyle.drawStyled(TextStyle.modeItalic, g, txt, y + 1, fr + 1, 0, -14915496, 1, 0);
            }
            // Levels 15 and up pass 2 as the style argument, levels 8 to 14 pass 3, and lower
            // levels use drawRight. For example, level 13 draws with 3 and rarityColor(13), which
            // is -16551185.
            if (item.upgradeLevel >= 18) {
                TextStyle.drawStyled(TextStyle.modeItalic, g, txt, y, fr, 0, rarityColor(item.upgradeLevel), 2, 0);
            } else if (item.upgradeLevel == 17) {
                TextStyle.drawStyled(TextStyle.modeItalic, g, txt, y, fr, 0, rarityColor(item.upgradeLevel), 2, 0);
            } else if (item.upgradeLevel >= 15) {
                TextStyle.drawStyled(TextStyle.modeItalic, g, txt, y, fr, 0, rarityColor(item.upgradeLevel), 2, 0);
            } else if (item.upgradeLevel >= 12) {
                TextStyle.drawStyled(TextStyle.modeItalic, g, txt, y, fr, 0, rarityColor(item.upgradeLevel), 3, 0);
            } else if (item.upgradeLevel >= 8) {
                TextStyle.drawStyled(TextStyle.modeItalic, g, txt, y, fr, 0, rarityColor(item.upgradeLevel), 3, 0);
            } else {
                TextStyle.drawRight(TextStyle.modeItalic, g, txt, y, fr, 0, rarityColor(item.upgradeLevel), 0);
            }
        } else {
            TextStyle.drawRight(TextStyle.modeItalic, g, item.getTemplate().name, y, fr, 0, -1, -16777216);
        }
    }

    /**
     * Returns the first button whose text equals one of the four active labels, or null if none
     * does. It needs buttons to be set, which showMenu does only for a non-null item.
     */
    public Button findActiveCard() {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].text.equals(Strings.activeLabel) || buttons[i].text.equals(Strings.activeLabelAlt) || buttons[i].text.equals(Strings.activeLabelExtra) || buttons[i].text.equals(Strings.activeLabelSpecial)) {
                return buttons[i];
            }
        }
        return null;
    }

    @Override
    public void drawBody(FrameGraphics g) {
        // The origin is saved so that translateBy can restore it after drawFrame, before the thumb
        // and buttons are drawn.
        int transX = g.originX;
        int transY = g.originY;
        drawBackground(g, 0, 0, this.width, height, -11, 55, 56);
        renderTo(g, this.focusButton);
        // The Badge icon sits at width - 58, to the left of the close button at width - 17.
        if (this.attacker != null) {
            BaseWidget.drawIcon(g, this.width - 58, 3, this.attacker.iconId, false);
        }
        drawPortrait(g, 5, 7);
        int row;
        // The slot column appears only for equippable or upgraded items. It has eight slots up to
        // level 16, and level - 8 slots from 17 on, so 17 gives 9 and 20 gives 12. Slots are 20
        // apart starting at 15, so slot 3 is at 75.
        if (this.item.isEquippable() || this.item.upgradeLevel > 0) {
            if (this.item.upgradeLevel >= 17) {
                row = this.item.upgradeLevel - 8;
            } else {
                row = 8;
            }
            // One slot per two upgrade levels; an odd level shows a half-filled slot
            for (int t = 0; t < row; t++) {
                int y = (t * 20) + 15;
                // Empty frame image 420 is drawn for every slot first, and any fill is drawn on
                // top of it.
                Graphics.drawImage(g, 420, 0, y, 22, 3);
                // From level 18, the highlighted slot uses image 827 and the others use one of 545
                // to 549, chosen by (gameHeight / 3) % 5. From level 19 a glow is pushed around
                // the draw and popped after it. Both depend on the same level test, so level 18
                // draws with no glow.
                if (this.item.upgradeLevel >= 18) {
                    if (t == this.highlightSlot) {
                        Graphics.drawImage(g, 827, 0, y, 22, 3);
                    } else {
                        if (this.item.upgradeLevel == 19) {
                            g.pushGlow(10.0f);
                        }
                        if (this.item.upgradeLevel >= 20 && this.item.upgradeLevel <= 21) {
                            g.pushGlow(50.0f);
                        }
                        if (this.item.upgradeLevel >= 22 && this.item.upgradeLevel <= 23) {
                            g.pushGlow(300.0f);
                        }
                        if (this.item.upgradeLevel >= 24 && this.item.upgradeLevel <= 25) {
                            g.pushGlow(600.0f);
                        }
                        if (this.item.upgradeLevel >= 26 && this.item.upgradeLevel <= 27) {
                            g.pushGlow(900.0f);
                        }
                        if (this.item.upgradeLevel >= 28) {
                            g.pushGlow(1300.0f);
                        }
                        Graphics.drawImage(g, (Game.getInstance().gameHeight / 3) % 5 + 545, 0, y, 22, 3);
                        if (this.item.upgradeLevel >= 19) {
                            g.popGlow();
                        }
                    }
                } else if (this.item.upgradeLevel >= 17) {
                    // Level 17 uses 827 for the highlighted slot and one of 822 to 826, chosen by
                    // (gameHeight / 5) % 5, for the rest.
                    if (t == this.highlightSlot) {
                        Graphics.drawImage(g, 827, 0, y, 22, 3);
                    } else {
                        Graphics.drawImage(g, (Game.getInstance().gameHeight / 5) % 5 + 822, 0, y, 22, 3);
                    }
                } else if (this.item.upgradeLevel > 0) {
                    // Below 17, slot t is full when t is below level / 2, and an odd level adds a
                    // half slot at t equal to level / 2. For example, level 9 fills slots 0 to 3,
                    // half fills slot 4, and leaves slots 5 to 7 as empty frames.
                    if (this.item.upgradeLevel >= 2 && this.item.upgradeLevel / 2 > t) {
                        // Image pairs by level: 430/431 from 16, 428/429 from 14, 424/425 from 12,
                        // tinted 426/427 from 8, 422/423 from 4, and 47/48 below that. Only from
                        // level 8 does the highlighted slot drop its alpha to 30, and alpha and
                        // tint are reset after each draw.
                        if (this.item.upgradeLevel >= 16) {
                            if (t == this.highlightSlot) {
                                g.setAlpha(30);
                            }
                            Graphics.drawImage(g, 430, 0, y, 22, 3);
                            g.resetAlpha();
                        } else if (this.item.upgradeLevel >= 14) {
                            if (t == this.highlightSlot) {
                                g.setAlpha(30);
                            }
                            Graphics.drawImage(g, 428, 0, y, 22, 3);
                            g.resetAlpha();
                        } else if (this.item.upgradeLevel >= 12) {
                            if (t == this.highlightSlot) {
                                g.setAlpha(30);
                            }
                            Graphics.drawImage(g, 424, 0, y, 22, 3);
                            g.resetAlpha();
                        } else if (this.item.upgradeLevel >= 8) {
                            // Levels 10 and 11 use tint -184786, and levels 8 and 9 use -93738.
                            if (this.item.upgradeLevel >= 10) {
                                g.setTint(-184786);
                            } else {
                                g.setTint(-93738);
                            }
                            if (t == this.highlightSlot) {
                                g.setAlpha(30);
                            }
                            Graphics.drawImage(g, 426, 0, y, 22, 3);
                            g.resetAlpha();
                            g.resetTint();
                        } else if (this.item.upgradeLevel >= 4) {
                            Graphics.drawImage(g, 422, 0, y, 22, 3);
                        } else {
                            Graphics.drawImage(g, 47, 0, y, 22, 3);
                        }
                    }
                    if (this.item.upgradeLevel % 2 > 0 && this.item.upgradeLevel / 2 == t) {
                        if (this.item.upgradeLevel >= 16) {
                            if (t == this.highlightSlot) {
                                g.setAlpha(30);
                            }
                            Graphics.drawImage(g, 431, 0, y, 22, 3);
                            g.resetAlpha();
                        } else if (this.item.upgradeLevel >= 14) {
                            if (t == this.highlightSlot) {
                                g.setAlpha(30);
                            }
                            Graphics.drawImage(g, 429, 0, y, 22, 3);
                            g.resetAlpha();
                        } else if (this.item.upgradeLevel >= 12) {
                            if (t == this.highlightSlot) {
                                g.setAlpha(30);
                            }
                            Graphics.drawImage(g, 425, 0, y, 22, 3);
                            g.resetAlpha();
                        } else if (this.item.upgradeLevel >= 8) {
                            if (this.item.upgradeLevel >= 10) {
                                g.setTint(-184786);
                            } else {
                                g.setTint(-93738);
                            }
                            if (t == this.highlightSlot) {
                                g.setAlpha(30);
                            }
                            Graphics.drawImage(g, 427, 0, y, 22, 3);
                            g.resetAlpha();
                            g.resetTint();
                        } else if (this.item.upgradeLevel >= 4) {
                            Graphics.drawImage(g, 423, 0, y, 22, 3);
                        } else {
                            Graphics.drawImage(g, 48, 0, y, 22, 3);
                        }
                    }
                }
            }
        }
        int y2;
        int y3;
        int y4;
        for (int i = 0; i < this.entries.size(); i++) {
            if (this.focusButton.isNear(i)) {
                Label temp = (Label) this.entries.elementAt(i);
                // Three colors are drawn twice: first one pixel lower in a companion color, then
                // in the line's own color on top. -18377 uses its own value for both passes.
                if (temp.color == -13176412) {
                    TextStyle.drawStyled(TextStyle.modeNormal, g, temp.text, 5, this.focusButton.cellSize + 9 + (this.focusButton.cellSize * i), 0, -15106770, 2, 1);
                    y2 = this.focusButton.cellSize + 8 + (this.focusButton.cellSize * i);
                    TextStyle.drawStyled(TextStyle.modeNormal, g, temp.text, 5, y2, 0, temp.color, 2, 1);
                } else {
                    temp = (Label) this.entries.elementAt(i);
                    if (temp.color == -18377) {
                        TextStyle.drawStyled(TextStyle.modeNormal, g, temp.text, 5, this.focusButton.cellSize + 9 + (this.focusButton.cellSize * i), 0, -18377, 2, 1);
                        y3 = this.focusButton.cellSize + 8 + (this.focusButton.cellSize * i);
                        TextStyle.drawStyled(TextStyle.modeNormal, g, temp.text, 5, y3, 0, temp.color, 2, 1);
                    } else {
                        temp = (Label) this.entries.elementAt(i);
                        if (temp.color == -13313) {
                            TextStyle.drawStyled(TextStyle.modeNormal, g, temp.text, 5, this.focusButton.cellSize + 9 + (this.focusButton.cellSize * i), 0, -30080, 2, 1);
                            y4 = this.focusButton.cellSize + 8 + (this.focusButton.cellSize * i);
                            TextStyle.drawStyled(TextStyle.modeNormal, g, temp.text, 5, y4, 0, temp.color, 2, 1);
                        } else {
                            // Every other line is drawn once, with its own color and style.
                            TextStyle.drawAndMeasure(TextStyle.modeNormal, g, temp.text, 5, this.focusButton.cellSize + 8 + (this.focusButton.cellSize * i), 0, temp.color, temp.style);
                        }
                    }
                }
            }
        }
        // Only type 99 items with written text get the image, which matches the two blank lines
        // showMenu appends for them. The sprite list needs at least five ids.
        if (this.item.getTemplate().type == 99 && this.item.text != null && this.item.text.length() > 0) {
            int[] spriteIds = this.item.getFurniture()[0].spriteIds;
            if (spriteIds != null && spriteIds.length > 4) {
                // The image is placed two rows above the row count, at (entries.size() - 2) *
                // cellSize.
                Painter.drawImageTransformed(g, spriteIds[4], 0, 40, (this.entries.size() - 2) * this.focusButton.cellSize, 0);
            }
        }
        // Frame, thumb and buttons are drawn after the content, with the buttons last so that they
        // sit above everything.
        drawFrame(g);
        translateBy(g, transX, transY);
        this.focusButton.drawThumb(g);
        drawAll(g, this.buttons, transX, transY);
    }

   // Runs the command chosen in the item menu; codes from 2000 on are the answers of the confirmation dialogs
   @Override
   public void drawPart(Event evt, int w, int h)
      {
      // The event id is the button id given in showMenu or addOptions, or an answer code from a
      // confirmation dialog.
      int code = evt.id;
      switch(code)
      {
      // The close button only removes the menu.
      case 100:
         close();
         break;

      case 101:
         {
         close();
         Display display = this.parent;
         // An ItemGridView opens the purchase dialog with its cellType as the mode. A ShopScreen
         // uses mode 40 on tab 3 and 6 otherwise. Any other parent only closes.
         if(display instanceof ItemGridView)
            {
            // This cast requires every ItemGridView owner to also be an ItemWindow, or it
            // throws ClassCastException. That throw is outside any try.
            Display context = ((ItemWindow) display).context;
            context.showDialog(new ItemPurchaseScreen(context,item,((ItemGridView) display).cellType));
            break;
            }
         if(display instanceof ShopScreen)
            {
            ShopScreen shop = (ShopScreen) display;
            if(shop.tabBar.model.selected == 3)
               {
               Display context = shop.display;
               context.showDialog(new ItemPurchaseScreen(context,item,(byte) 40));
               break;
               }
            Display context = shop.display;
            context.showDialog(new ItemPurchaseScreen(context,item,(byte) 6));
            }
         break;
         }

      case 102:
         {
         close();
         // Needs an ItemWindow parent. There is no try, so another parent makes the cast throw.
         Display context = ((ItemWindow) this.parent).context;
         context.showDialog(new QuantityDialog(context,item));
         break;
         }

      case 103:
         close();
         // The busy check applies only to a nonzero quantity. Otherwise the action goes straight
         // to the confirmation, whose 2000 answer uses the item.
         if(item.quantity>0 && (item.isInUse() || item.isCoolingDown() || item.isExpired()))
            {
            AppController.getInstance().scene.showMessage(Strings.itemBusy,-65536);
            break;
            }
         AppController.getInstance().scene.showConfirm(Strings.confirmUse,2000,this);
         break;

      case 104:
         close();
         // Id 791 always asks first. Other items ask only while they need confirmation and are not
         // yet confirmed, and otherwise are used at once. Both dialogs answer 2001, which does the
         // same as 2000.
         if(item.id==791)
            {
            AppController.getInstance().scene.showConfirm(Strings.confirmSellSpecial,2001,this);
            break;
            }
         if(item.needsConfirmation() && !item.confirmed)
            {
            AppController.getInstance().scene.showConfirm(Strings.confirmSell,2001,this);
            break;
            }
         Game.getInstance();
         Game.useItem(item);
         break;

      case 105:
         close();
         try
            {
            // Writes the template id, not the slot, as an int.
            Packet s = new Packet((byte) 113);
            s.writeInt(item.getTemplate().id);
            s.send();
            }
         catch(Exception e)
            {
            Log.logException(e);
            }
         break;

      case 106:
         close();
         try
            {
            // The slot width differs between requests: 106 and 107 write a byte, 108 and 5000
            // write an int, and 111 and 36 use write().
            Packet s = new Packet((byte) 115);
            s.writeByte(item.slot);
            s.send();
            }
         catch(Exception e)
            {
            Log.logException(e);
            }
         break;

      case 107:
         close();
         try
            {
            Packet s = new Packet((byte) 114);
            s.writeByte(item.slot);
            s.send();
            }
         catch(Exception e)
            {
            Log.logException(e);
            }
         break;

      case 108:
         close();
         // A StorageScreen parent is refreshed before the request is sent.
         if(this.parent instanceof StorageScreen)
            {
            ((StorageScreen) this.parent).refresh();
            }
         try
            {
            Packet packet = new Packet((byte) 112);
            packet.writeInt(item.slot);
            packet.send();
            }
         catch(Exception e)
            {
            Log.logException(e);
            }
         break;

      case 109:
         {
         close();
         int type = item.id;
         // these item types are only deleted after confirmation
         if(type >= 5 && type <= 11 || type == 231 || type == 176 || type == 160 || type == 161 || type == 169
            || type == 170 || type == 156 || type == 157 || type == 158 || type == 159 || type == 162
            || type == 166 || type == 168 || type == 182 || type == 183 || type == 184 || type == 177)
            {
            // The dialog answers 2005, which runs removeItem, and that may show a second dialog.
            // For example, id 7 with confirmations on goes through 109, then 2005, then 2006,
            // which sends request 111.
            AppController.getInstance().scene.showConfirm(Strings.confirmDelete + item.getTemplate().name + Strings.gem_txt,2005,this);
            break;
            }
         removeItem();
         break;
         }

      case 110:
         close();
         storeInFirstFreeBagSlot();
         break;

      case 111:
         close();
         removeFromBagSlot();
         break;

      case 112:
         close();
         placeInBackpack();
         break;

      case 113:
         close();
         restoreFromBank();
         break;

      case 114:
         close();
         try
            {
            // Slot 0 of the grid takes the item. The earlier occupant goes back into the selectTab
            // array for the new item, at the earlier item's slot, and the source is cleared last.
            ItemGridScreen screen = (ItemGridScreen) this.parent;
            Item[] list = screen.selectTab(item);
            Item previous = screen.items[0];
            if(previous!=null)
               list[previous.slot] = previous;
            screen.items[0] = item;
            list[item.slot] = null;
            }
         catch(Exception e)
            {
            Log.logException(e);
            }
         break;

      case 115:
         close();
         revertMove();
         break;

      case 116:
         close();
         try
            {
            FusionWindow screen = (FusionWindow) this.parent;
            Item[] list = screen.selectTab(item);
            if(!item.isEquippable())
               {
               Item previous = screen.items[2];
               if(previous!=null)
                  list[previous.slot] = previous;
               screen.items[2] = item;
               list[item.slot] = null;
               // A break inside the try leaves the whole switch, so the later slot assignments are
               // skipped. A material always takes slot 2. Other items go to the slot that was
               // tapped last: slot 1 after the second slot (selectedSlot 2), else slot 0.
               break;
               }
            if(screen.selectedSlot!=2)
               {
               Item previous = screen.items[0];
               if(previous!=null)
                  list[previous.slot] = previous;
               screen.items[0] = item;
               list[item.slot] = null;
               break;
               }
            Item previous = screen.items[1];
            if(previous!=null)
               list[previous.slot] = previous;
            screen.items[1] = item;
            list[item.slot] = null;
            }
         catch(Exception e)
            {
            Log.logException(e);
            }
         break;

      case 117:
         close();
         restoreFromStore();
         break;

      case 118:
         close();
         moveToWeaponSlot();
         break;

      case 119:
         close();
         restoreFromWeaponSlot();
         break;

      case 120:
         close();
         try
            {
            // Any hero already selected goes back to the inventory first, so the screen holds one
            // item at a time. The selection calls after that run in a fixed order on the
            // RecruitScreen.
            RecruitScreen shop = (RecruitScreen) this.parent;
            if(shop.selectedHero!=null)
               {
               Item[] inventory = PlayerState.get().inventory;
               Item hero = shop.selectedHero;
               inventory[hero.slot] = hero;
               }
            shop.selectedHero = item;
            PlayerState.get().inventory[item.slot] = null;
            shop.selectItem(0);
            shop.heroPanel.setSelectedIndex(1);
            shop.selectList();
            shop.selectItem(shop.getLastIndex());
            shop.heroPanel.setSelectedIndex(1);
            shop.selectItem(0);
            }
         catch(Exception e)
            {
            Log.logException(e);
            }
         break;

      case 121:
         {
         close();
         // selectedHero must be set here. It is read without a null check and outside any try.
         RecruitScreen shop = (RecruitScreen) this.parent;
         Item[] inventory = PlayerState.get().inventory;
         Item hero = shop.selectedHero;
         inventory[hero.slot] = hero;
         shop.selectedHero = null;
         break;
         }

      case 122:
         {
         close();
         RecruitScreen shop = (RecruitScreen) this.parent;
         // Tries the unit that units holds at the screen's selectedSlot.
         shop.tryUnit(true,shop.units[shop.selectedSlot]);
         break;
         }

      case 123:
         close();
         try
            {
            MailReceiverDialog cf = (MailReceiverDialog) this.parent;
            // Any earlier attachment goes back to the inventory at its slot before this item
            // replaces it and leaves the inventory.
            if(cf.attachedItem!=null)
               {
               Item[] inventory = PlayerState.get().inventory;
               Item target = cf.attachedItem;
               inventory[target.slot] = target;
               }
            cf.attachedItem = item;
            PlayerState.get().inventory[item.slot] = null;
            }
         catch(Exception e)
            {
            Log.logException(e);
            }
         break;

      case 124:
         {
         close();
         MailReceiverDialog cf = (MailReceiverDialog) this.parent;
         Item[] inventory = PlayerState.get().inventory;
         // This expects a selected target. attachedItem is dereferenced without a null check and
         // outside any try.
         Item target = cf.attachedItem;
         inventory[target.slot] = target;
         cf.attachedItem = null;
         break;
         }

      case 125:
         close();
         storeInFirstFreeChestSlot();
         break;

      case 126:
         close();
         returnFromChestSlot();
         break;

      case 127:
         close();
         // Same confirmation rule as Use. The dialog answers 2002, which sends the request.
         if(item.needsConfirmation() && !item.confirmed)
            {
            AppController.getInstance().scene.showConfirm(Strings.confirmRestore,2002,this);
            break;
            }
         sendDropPacket();
         break;

      case 128:
         close();
         try
            {
            // Request 37 carries the template id as an int, for container 1 items.
            Packet packet = new Packet((byte) 37);
            packet.writeInt(item.getTemplate().id);
            packet.send();
            }
         catch(Exception e)
            {
            Log.logException(e);
            }
         break;

      case 129:
         close();
         storeInFirstFreeDepotSlot();
         break;

      case 130:
         close();
         returnFromDepotSlot();
         break;

      case 131:
         close();
         // the text is typed in the item text popup, whose Apply writes it on the picked item
         Dispatcher.popup(this.parent, new OptionsScreen3(20, 30, 200, this.parent, "", false, false, true));
         break;

      case 132:
         {
         close();
         RecruitScreen shop = (RecruitScreen) this.parent;
         // With autoSelect on, the prompt is called with false, and otherwise with true.
         if(PlayerState.get().autoSelect)
            {
            shop.promptSelected(false);
            break;
            }
         shop.promptSelected(true);
         break;
         }

      case 134:
         close();
         // The prompt shows the Badge price. Answer 2003 buys with the Badge id, and 2004 falls to
         // the default branch.
         AppController.getInstance().scene.showMenu(Strings.confirmBuyPrefix + Log.formatNumber(attacker.price) + Strings.gem_txt,2003,2004,this);
         break;

      case 135:
         close();
         equipToEquipmentSlot();
         break;

      case 136:
         close();
         unequipFromQuiverSlot();
         break;

      case 137:
         close();
         try
            {
            Game client = Game.getInstance();
            int type = item.id;
            // The shortcut id is set on Game first, then the parent window closes, the message
            // shows, and the id is written to FlagStore under the same key.
            client.shortcutItem = type;
            // the window shown over the world (the item window the menu was opened on) goes, and
            // the world with its HUD shows again
            this.parent.close();
            client.showMessage(ItemTemplate.get(type).name + Strings.shortcutSet,-1);
            FlagStore.putInt("shortcutItem",type);
            }
         catch(Exception e)
            {
            Log.logException(e);
            }
         break;

      case 138:
         close();
         storeInFirstFreeTrunkSlot();
         break;

      case 139:
         close();
         unequipFromEquipmentSlot();
         break;

      case 140:
         close();
         try
            {
            Harbor s = (Harbor) this.parent;
            Packet packet = Packet.create((byte) -90);
            // indexOf gives -1 when the item is not in the Harbor's entries, and the value is
            // written as a byte. Any exception here is ignored.
            packet.writeByte(s.entries.indexOf(item));
            packet.send();
            }
         catch(Exception e)
            {
            // ignored
            }
         break;

      case 141:
         close();
         storeInFirstFreeBackpackSlot();
         break;

      case 142:
         close();
         returnFromBackpackSlot();
         break;

      case 143:
         close();
         moveToPrimarySlot();
         break;

      case 144:
         close();
         restoreFromPrimarySlot();
         break;

      case 145:
         close();
         moveToMainContainer();
         break;

      case 146:
         close();
         returnFromMainContainerSlots();
         break;

      case 147:
         close();
         try
            {
            Armory s = (Armory) this.parent;
            // Armory slot 0 takes the item. The earlier occupant goes back into the selectTab
            // array at its own slot, and update runs after the source is cleared.
            Item[] list = s.selectTab(item);
            Item previous = s.slots[0];
            if(previous!=null)
               list[previous.slot] = previous;
            s.slots[0] = item;
            list[item.slot] = null;
            s.update();
            }
         catch(Exception e)
            {
            Log.logException(e);
            }
         break;

      case 148:
         close();
         restoreFromTrade();
         break;

      case 149:
         {
         close();
         Display context = ((ItemWindow) this.parent).context;
         context.showDialog(new ItemTransferScreen(context,item));
         break;
         }

      case 150:
         close();
         moveToBackpack();
         break;

      case 151:
         close();
         restoreToSlot();
         break;

      // Selects this item as the TrainingPanel's unit without moving it.
      case 152:
         close();
         ((TrainingPanel) this.parent).selectUnit(item);
         break;

      case 153:
         close();
         try
            {
            // The earlier equipped item returns to its own container. initPanels runs before the
            // source entry is cleared.
            InventoryWindow i = (InventoryWindow) this.parent;
            Item[] set = i.selectTab(item);
            if(i.equipped[0]!=null)
               {
               Item[] l = PlayerState.get().getContainer(i.equipped[0].container);
               Item previous = i.equipped[0];
               l[previous.slot] = previous;
               }
            i.equipped[0] = item;
            i.initPanels();
            set[item.slot] = null;
            }
         catch(Exception e)
            {
            Log.logException(e);
            }
         break;

      case 154:
         close();
         restoreFromEquipment();
         break;

      case 155:
         close();
         swapWithBackpack();
         break;

      case 156:
         close();
         restoreFromAltBank();
         break;

      case 157:
         close();
         moveToSecondarySlot();
         break;

      case 158:
         close();
         restoreFromSecondarySlot();
         break;

      case 159:
         close();
         moveToExtraSlot();
         break;

      case 160:
         close();
         restoreFromExtraSlot();
         break;

      case 161:
         close();
         moveToReserveSlot();
         break;

      case 162:
         close();
         restoreFromReserveSlot();
         break;

      case 163:
         close();
         try
            {
            InventoryScreen i = (InventoryScreen) this.parent;
            Item[] set = i.selectTab(item);
            if(i.equipped[0]!=null)
               {
               Item[] l = PlayerState.get().getContainer(i.equipped[0].container);
               Item previous = i.equipped[0];
               l[previous.slot] = previous;
               }
            i.equipped[0] = item;
            set[item.slot] = null;
            }
         catch(Exception e)
            {
            Log.logException(e);
            }
         break;

      case 164:
         close();
         restoreFromShop();
         break;

      case 165:
         close();
         try
            {
            FormationScreen c = (FormationScreen) this.parent;
            Item[] list = c.selectTab(item);
            // Id 658 takes party[2], and the break inside the try leaves the switch, so initPanels
            // is skipped. Every other item takes party[0], and then initPanels runs.
            if(item.id == 658)
               {
               Item previous = c.party[2];
               if(previous!=null)
                  list[previous.slot] = previous;
               c.party[2] = item;
               list[item.slot] = null;
               break;
               }
            Item previous = c.party[0];
            if(previous!=null)
               list[previous.slot] = previous;
            c.party[0] = item;
            list[item.slot] = null;
            c.initPanels();
            }
         catch(Exception e)
            {
            Log.logException(e);
            }
         break;

      case 166:
         close();
         restoreFromDeposit();
         break;

      case 167:
         close();
         try
            {
            // Request -20 has no payload, and any exception is ignored.
            Packet.create((byte) -20).send();
            }
         catch(Exception e)
            {
            // ignored
            }
         break;

      case 168:
         {
         close();
         // Cost is (level - 10) * 50 + 100. The button appears only above level 17, so the lowest
         // cost is (18 - 10) * 50 + 100 = 500, and level 30 gives 1100. Answer 2007 sends request
         // -21, and 2008 only closes.
         int cost = (PlayerUnit.getInstance().computeLevel() - 10) * 50 + 100;
         AppController.getInstance().scene.showMenu(Log.format(Strings.promptPatch,Log.formatNumber(cost)),2007,2008,this);
         break;
         }

      case 169:
         {
         close();
         // Two fixed entries with codes 30000 and 30001, so the size check always passes here. The
         // popup carries the item's slot and is stored as the parent's popup at this menu's
         // position.
         Vector v = new Vector<>();
         v.addElement(new MenuItem(30000,Strings.renameTeam));
         v.addElement(new MenuItem(30001,Strings.renameTeamConfirm));
         if(v.size()>0)
            {
            String[] text = new String[v.size()];
            short[] codes = new short[v.size()];
            for(int i = 0;i<v.size();i++)
               {
               MenuItem t = (MenuItem) v.elementAt(i);
               text[i] = t.label;
               codes[i] = (short)t.id;
               }
            Display display = this.parent;
            display.popup = Placeable.openPopup(display,this.x,this.y,new Message(item.slot,codes,text));
            }
         break;
         }

      case 170:
         close();
         Game.getInstance();
         // Open and Unseal both buy by template id.
         Game.quickBuy(item.getTemplate().id);
         break;

      case 171:
         close();
         moveToBackpackSlot();
         break;

      case 172:
         close();
         restoreFromBackpackSlot();
         break;

      // Answers from the Use confirmations. The menu was already closed when the dialog opened, so
      // no close is needed here.
      case 2000:
         Game.getInstance();
         Game.useItem(item);
         break;

      case 2001:
         Game.getInstance();
         Game.useItem(item);
         break;

      case 2002:
         sendDropPacket();
         break;

      case 2003:
         try
            {
            Packet packet = new Packet((byte) 98);
            // The Badge id is written as a short.
            packet.writeShort(attacker.id);
            packet.send();
            }
         catch(Exception e)
            {
            Log.logException(e);
            }
         break;

      // Answer from the Discard confirmation. removeItem may still ask a second time when the
      // confirmation setting is on.
      case 2005:
         removeItem();
         break;

      case 2006:
         sendRemove();
         break;

      // Patch confirmed: close again, then send request -21 with no payload, ignoring any
      // exception.
      case 2007:
         close();
         try
            {
            Packet.create((byte) -21).send();
            }
         catch(Exception e)
            {
            // ignored
            }
         break;

      case 2008:
         close();
         break;

      case 5000:
         close();
         try
            {
            // Request -116 carries the slot as an int, for container 4 items.
            Packet packet = new Packet((byte) -116);
            packet.writeInt(item.slot);
            packet.send();
            }
         catch(Exception e)
            {
            Log.logException(e);
            }
         break;

      // Covers 2004, the decline code, and any id this menu does not handle.
      default:
         break;
      }
      }

    @Override
    public void prepare()
    {
        int i;

        // Once setupLayout has set active, buttons 1 and up are enabled on every frame. Button 0
        // is left as it is.
        if (active)
        {
            for (i = 1; i < buttons.length; i++)
            {
                buttons[i].setEnabled(true);
            }
        }

        // Visibility and scroller animation run every frame, before the highlight step.
        WidgetBatch.updateVisibility(buttons, buttonLayout);
        focusButton.animate();

        // highlightSlot advances only on frames where tickCount is a multiple of 5 (levels 8–11),
        // 4 (levels 12–16) or 3 (level 17 and up); below level 8 it never moves.
        if ((item.upgradeLevel >= 8 && item.upgradeLevel <= 11 && AppController.getInstance().tickCount % 5 == 0) || (item.upgradeLevel >= 12 && item.upgradeLevel <= 16 && AppController.getInstance().tickCount % 4 == 0))
        {
            highlightSlot++;
            // The cycle wraps after the last filled or half-filled slot, (level - 1) / 2, so a level
            // 10 item cycles through slots 0 to 4 and never passes the 8 drawn slots.
            if (highlightSlot > (item.upgradeLevel - 1) / 2)
            {
                highlightSlot = 0;
            }
        }
        else if (item.upgradeLevel >= 17 && AppController.getInstance().tickCount % 3 == 0)
        {
            highlightSlot++;
            // Level 17 and up draws level - 8 slots, so a level 20 item cycles through slots 0 to
            // 11.
            if (highlightSlot >= item.upgradeLevel - 8)
            {
                highlightSlot = 0;
            }
        }

        UnitAttack requirement;
        int hintX;
        int hintY;

        // Point the hint at this menu when the current stage and step expect it
        if (Tutorial.state().stage <= 12 && this.parent.popup.equals(this))
        {
            // hintX and hintY are this menu's bottom-right corner shifted by the parent's
            // position.
            requirement = Tutorial.state().requirement();
            hintX = x + width + this.parent.x;
            hintY = this.parent.y + y + height;

            switch (Tutorial.state().stage)
            {
                case 0:
                    if (Tutorial.state().step == 0 && item.id == 28)
                    {
                        // hintX - 35 lands inside the rightmost bottom button, which spans width -
                        // 50 to width - 8, and hintX - 70 lands inside the next one, width - 97 to
                        // width - 55. hintY - 12 falls within the bottom row, height - 26 to
                        // height - 4.
                        AppController.getInstance().tutorialHint.setPosition(hintX - 35, hintY - 12);
                        AppController.getInstance().hintPointer.active = true;
                    }
                    break;
                case 1:
                    if (Tutorial.state().step == 1 && item.id == 378)
                    {
                        AppController.getInstance().tutorialHint.setPosition(hintX - 70, hintY - 12);
                        AppController.getInstance().hintPointer.active = true;
                    }
                    break;
                case 2:
                    if (Tutorial.state().step == 1 && item.id == 194)
                    {
                        AppController.getInstance().tutorialHint.setPosition(hintX - 70, hintY - 12);
                        AppController.getInstance().hintPointer.active = true;
                    }
                    break;
                case 3:
                    if (Tutorial.state().step == 1)
                    {
                        AppController.getInstance().tutorialHint.setPosition(hintX - 35, hintY - 12);
                        AppController.getInstance().hintPointer.active = true;
                    }
                    else if (Tutorial.state().step == 4 && item.id == 379)
                    {
                        AppController.getInstance().tutorialHint.setPosition(hintX - 70, hintY - 12);
                        AppController.getInstance().hintPointer.active = true;
                    }
                    break;
                case 6:
                    // The requirement must exist, and the player's selectedId and amount must both
                    // match it.
                    if (Tutorial.state().step >= 0 && item.id == 380 && requirement != null && PlayerUnit.getInstance().selectedId == requirement.itemId && PlayerUnit.getInstance().amount == requirement.amount)
                    {
                        AppController.getInstance().tutorialHint.setPosition(hintX - 35, hintY - 12);
                        AppController.getInstance().hintPointer.active = true;
                    }
                    break;
                case 8:
                    Item selectedItem = PlayerUnit.getInstance().selectedItem();
                    if (Tutorial.state().step == 9 && selectedItem != null && item.id == selectedItem.id)
                    {
                        AppController.getInstance().tutorialHint.setPosition(hintX - 35, hintY - 12);
                        AppController.getInstance().hintPointer.active = true;
                    }
                    break;
                case 9:
                    // Stage 9 step 10 needs an UpgradeWindow parent. The pointer is turned on even
                    // when neither position branch runs.
                    if (Tutorial.state().step == 10 && this.parent instanceof UpgradeWindow)
                    {
                        UpgradeWindow socketWindow = (UpgradeWindow) this.parent;
                        if (socketWindow.selected.id != socketWindow.getSelectedId())
                        {
                            AppController.getInstance().tutorialHint.setPosition(hintX - 35, hintY - 12);
                        }
                        else if (item.getTemplate().kind == 1 || item.getTemplate().kind == 21)
                        {
                            if (item.isLocked)
                            {
                                AppController.getInstance().tutorialHint.setPosition(hintX - 35, hintY - 12);
                            }
                            else
                            {
                                AppController.getInstance().tutorialHint.setPosition(hintX - 70, hintY - 12);
                            }
                        }
                        AppController.getInstance().hintPointer.active = true;
                    }
                    break;
                case 10:
                    if (Tutorial.state().step == 5 && this.parent instanceof DepotWindow)
                    {
                        AppController.getInstance().tutorialHint.setPosition(hintX - 70, hintY - 12);
                        AppController.getInstance().hintPointer.active = true;
                    }
                    break;
                case 11:
                    // Stage 11 has no step test, and stages 4, 5, 7 and 12 set no hint.
                    if (this.parent instanceof GameClient)
                    {
                        if (item.id == 383 && requirement != null && PlayerUnit.getInstance().selectedId == requirement.itemId && PlayerUnit.getInstance().amount == requirement.amount)
                        {
                            AppController.getInstance().tutorialHint.setPosition(hintX - 35, hintY - 12);
                            AppController.getInstance().hintPointer.active = true;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public Vector getChildren()
    {
        // When not active, each button gets an event built from the matching buttonLayout widget
        // and the button's id. When active, only the close button does. The scroller region (1010)
        // and the whole menu area (1011) are added after the buttons.
        Vector children = new Vector();
        int i;

        if (!active)
        {
            for (i = 0; i < buttonLayout.length; i++)
            {
                children.addElement(buttonLayout[i].createEvent(buttons[i].id, this));
            }
        }
        else
        {
            children.addElement(buttonLayout[0].createEvent(buttons[0].id, this));
        }

        children.addElement(new Event(1010, focusButton.x, focusButton.y, focusButton.x + focusButton.width, focusButton.y + focusButton.height, focusButton, this));
        children.addElement(new Event(1011, 0, 0, width, height, focusButton, this));

        return children;
    }

    /**
     * Marks the menu active and resizes it to 120 high, 220 wide for template kind 100 and 250
     * wide otherwise. It then rebuilds the scroller from the current entries, while the buttons
     * keep the positions set in showMenu.
     */
    public void setupLayout()
    {
        int itemTypeKind;

        active = true;

        itemTypeKind = item.getTemplate().kind;

        if (itemTypeKind == 100)
        {
            setSize(220, 120);
        }
        else
        {
            setSize(250, 120);
        }

        focusButton = new Scroller((byte) 1, 4, 4, width - 25, 105, 15, entries.size() + 1);
    }
}
