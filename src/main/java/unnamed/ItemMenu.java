package unnamed;

import java.util.Vector;

/**
 * Menu of actions for one item. addOptions builds its buttons, and the move and restore methods
 * shift the item between the parent window's arrays and the player's item arrays. A move clears
 * the item's source slot only after placing it, so a move rejected with a message leaves the item
 * where it was.
 */
public class ItemMenu extends WidgetBatch {

    private int offset;

    Button[] buttons;
    private Scroller[] buttonLayout;
    private Scroller focusButton;

    Item item;

    private boolean active;
    /**
     * Holds the Assign button when addOptions adds one; it keeps its previous value when the item
     * does not qualify.
     */
    private Button pendingEntry;
    public OptionMenu pendingAction;

    private Vector entries = new Vector();

    private int selectedIndex = -1;

    private Badge attacker;

    public ItemMenu(int x, int y, int z, GameCanvas canvas, Item entry) {
        this.showMenu(x, y, 1044, canvas, entry);
    }

    // ===== addOptions: constructs the button list based on item type and context
    private void addOptions(Vector entries, GameCanvas canvas, InventoryWindow2 screen) {
        // Class type 2 passes for every player class; any other value must match the player's. An
        // item above the player's level or for another class gets no Use, Equip or Select button.
        // It can still get Discard, Split and Assign below.
        if (this.item.getInfo().level <= PlayerData.getInstance().getLevel() && (this.item.getInfo().classType == 2 || this.item.getInfo().classType == PlayerData.getInstance().classType)) {
            // Mode 0 offers use and equip actions, mode 1 offers only Select, and any other mode
            // adds nothing in this block.
            if (screen.getMode() == 0) {
                // Rank is compared only when the item is rank-limited.
                if (!this.item.isRankLimited()
                    || PlayerData.getInstance().rank >= this.item.getInfo().rank) {
                    if (this.item.isUsable()) {
                        // A type-99 item with null or empty text offers Write Text in place of
                        // Use. Item 791 is exempt and falls through to the Use check.
                        if (this.item.getInfo().type == 99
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
                            // Use appears for non-equippable items anywhere, and for equippable
                            // ones only outside an ItemGridPanel.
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
                            // Use All needs more than one of a stackable item, and type 24 never
                            // gets it. A stack of 1 shows only Use.
                            if (this.item.getInfo().stackable
                                && this.item.getInfo().type != 24
                                && this.item.getCount() > 1) {
                                // Item 435 gets the alternate Use All label, and items 763, 864
                                // and 868 get no Use All at all.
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

                    // In an ItemGridPanel an equippable item gets neither Equip nor Use, since the
                    // Use branch above excludes that case too.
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
                // Unlike the other buttons, this one passes 105 as the third argument.
                entries.add(new Button(this.x - 51, y - 26, 105, 0, Strings.labelSelect, canvas, 108, 15));
            }
        }

        // Bound items never get Discard.
        if (!this.item.bound) {
            entries.add(new Button(this.x - 51, y - 26, 0, 0, Strings.labelDiscard, canvas, 109, 15));
        }

        // Split needs at least two in the stack.
        if (this.item.getCount() >= 2) {
            entries.add(new Button(this.x - 51, y - 26, 0, 0, Strings.labelSplit, canvas, 102, 15));
        }

        // Assign is added last and also kept in pendingEntry. The item whose id equals
        // excludedItemId never gets it.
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
        try {
            // The parent must be an ItemListWindow; otherwise the cast throws and the error is
            // only logged.
            Item[] inventory = ((ItemListWindow) this.parent).items;
            int i = 0;

            while (i < inventory.length) {
                // Matches by equals, and only the first match is moved back; if none matches,
                // nothing changes.
                if (inventory[i] == null || !inventory[i].equals(this.item)) {
                    i++;
                    continue;
                }

                // The item returns to the bag at its own slot index, replacing whatever is stored
                // there.
                PlayerData.getInstance().bag[this.item.slot] = this.item;
                inventory[i] = null;
                break;
            }
        } catch (Exception e) {
            Log.logError(e);
        }
    }

    // ===== sendRemove: sends message 111 carrying the item's slot index
    private void sendRemove() {
        // The state is set to false before sending and stays false even if building or sending the
        // packet throws.
        Config2.getInstance().setState(false);

        try {
            // The message body is the slot index alone; the item id is not written.
            Packet packet = new Packet((byte) 111);
            packet.write(this.item.slot);
            packet.send();
        } catch (Exception e) {
            Log.logError(e);
        }
    }

    // ===== removeItem: sends the request directly, or first shows a confirmation dialog
    // when the confirmation setting is on
    private void removeItem() {
        // With confirmation off the request goes out at once. Otherwise this menu is passed to the
        // dialog, and nothing is sent here.
        if (!Config2.getInstance().isConfirmEnabled()) {
            this.sendRemove();
        } else {
            AppController.getInstance().screen.showConfirm(
                Strings.confirmRemove,
                2006,
                2004,
                this
            );
        }
    }

    // ===== detach: removes this menu and any pending sub-menu (pendingAction) from the parent widget
    private void detach() {
        // Any pending sub-menu is removed together with this menu; the null check covers menus
        // that never opened one.
        this.parent.removeChild(this);
        if (this.pendingAction != null) {
            this.parent.removeChild(this.pendingAction);
        }
    }

    // ===== moveToBackpack: moves the item into the training panel's slots,
    // shows an error if an item with the same id is already there or the slot limit is reached
    private void moveToBackpack() {
        try {
            TrainingPanel panel = (TrainingPanel) this.parent;
            Item[] inventory = panel.getSource(this.item);
            int slotIndex = 0;

            int itemCount;
            // The first pass counts occupied slots and rejects an item whose id is already
            // present, even if it is a different instance. Because of the early return, the count
            // is complete only when no duplicate exists.
            for (itemCount = 0; slotIndex < panel.slots5.length; slotIndex++) {
                if (panel.slots5[slotIndex] != null) {
                    itemCount++;
                    if (panel.slots5[slotIndex].id == this.item.id) {
                        AppController.getInstance().screen.showMessage(
                            this.item.getInfo().name + " " + Strings.msgAlreadyAdded,
                            -65536
                        );
                        return;
                    }
                }
            }

            slotIndex = 0;
            // Looks for any empty slot. With none, or with the count at trainingItemLimit, control
            // reaches the full message. With 5 slots, 3 filled and a limit of 3, the message
            // appears although 2 slots are free.
            while (slotIndex < panel.slots5.length) {
                if (panel.slots5[slotIndex] != null) {
                    slotIndex++;
                    continue;
                }

                if (itemCount < Game.getInstance().trainingItemLimit) {
                    // Restarts from 0, so the item lands in the first empty slot, which is the one
                    // just found.
                    for (
                        slotIndex = 0;
                        slotIndex < panel.slots5.length;
                        slotIndex++
                    ) {
                        if (panel.slots5[slotIndex] == null) {
                            panel.slots5[slotIndex] = this.item;
                            break;
                        }
                    }

                    // The panel is refreshed with the item already in place, and the source slot
                    // is cleared afterwards.
                    panel.selectUnit(panel.selection[0]);
                    inventory[this.item.slot] = null;
                    return;
                }
                break;
            }

            AppController.getInstance().screen.showMessage(
                Strings.msgTrainingFull,
                -65536
            );
        } catch (Exception e) {
            Log.logError(e);
        }
    }

    // ===== restoreToSlot: returns the item from the training panel's slots to its owner's items
    // and refreshes the selected unit
    private void restoreToSlot() {
        TrainingPanel panel = (TrainingPanel) this.parent;
        Item[] slots = panel.slots5;

        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().getItems(this.item.owner)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }

        // Refreshes even when the item was not found in the slots.
        panel.selectUnit(panel.selectedUnit);
    }

    // ===== restoreFromEquipment: returns the item from the inventory window's equipped list
    // to its owner's items
    private void restoreFromEquipment() {
        Item[] slots = ((InventoryWindow) this.parent).equipped;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().getItems(this.item.owner)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== placeInBackpack: moves the item into the upgrade window: item 162 goes to slot 2,
    // equippable items to slot 0 and other items to the first empty bag slot,
    // restoring any previously placed item
    private void placeInBackpack() {
        try {
            UpgradeWindow panel = (UpgradeWindow) this.parent;
            Item[] slots = panel.getSource(this.item);
            // Item 162 always goes to upgrade slot 2. A previous occupant is written back into
            // this item's source array at its own slot, not to its owner's items.
            if (this.item.id == 162) {
                if (panel.upgradeSlots[2] != null) {
                    slots[panel.upgradeSlots[2].slot] = panel.upgradeSlots[2];
                }

                panel.upgradeSlots[2] = this.item;
            } else if (!this.item.isEquippable()) {
                // A non-equippable item takes the first empty bag slot. When none is free, a
                // message is shown and the item stays in its source.
                for (int i = 0; i < panel.bagSlots.length; i++) {
                    if (panel.bagSlots[i] == null) {
                        panel.bagSlots[i] = this.item;
                        slots[this.item.slot] = null;
                        return;
                    }
                }

                AppController.getInstance().screen.showMessage(
                    Strings.msgUpgradeFull,
                    -65536
                );
                return;
            } else {
                // The previous occupant of slot 0 goes back to its own owner's items, which need
                // not be this item's source.
                if (panel.upgradeSlots[0] != null) {
                    PlayerData.getInstance().getItems(panel.upgradeSlots[0].owner)[panel.upgradeSlots[0].slot] = panel.upgradeSlots[0];
                }

                panel.upgradeSlots[0] = this.item;
            }

            // Only the 162 and equippable branches reach here; the bag branch clears its source
            // itself and returns.
            slots[this.item.slot] = null;
        } catch (Exception e) {
            Log.logError(e);
        }
    }

    // ===== restoreFromBank: returns the item from the upgrade window's upgrade slots to its owner's items,
    // or from its bag slots to the player's bag
    private void restoreFromBank() {
        UpgradeWindow panel = (UpgradeWindow) this.parent;
        Item[] slots = panel.upgradeSlots;

        int i;
        // Both arrays are searched. An item found in the upgrade slots returns to its owner's
        // items; one found in the bag slots returns to the player's bag.
        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().getItems(this.item.owner)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }

        slots = panel.bagSlots;

        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().bag[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== restoreFromShop: returns the item from the inventory screen's equipped list to its owner's items
    private void restoreFromShop() {
        Item[] slots = ((InventoryScreen) this.parent).equipped;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().getItems(this.item.owner)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== restoreFromTrade: returns the item from the armory's slots to its owner's items
    private void restoreFromTrade() {
        Item[] slots = ((Armory) this.parent).slots;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().getItems(this.item.owner)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== restoreFromStore: returns the item from the fusion window's items to its owner's items
    private void restoreFromStore() {
        Item[] slots = ((FusionWindow) this.parent).items;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }
            PlayerData.getInstance().getItems(this.item.owner)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== restoreFromDeposit: returns the item from the formation screen's party list to its owner's items
    private void restoreFromDeposit() {
        Item[] slots = ((FormationScreen) this.parent).party;

        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].equals(this.item)) {
                PlayerData.getInstance().getItems(this.item.owner)[this.item.slot] = this.item;
                slots[i] = null;
                break;
            }
        }
    }

    // ===== swapWithBackpack: moves the item into the swap panel's slots,
    // replacing an item with the same id first, else taking the first empty slot
    private void swapWithBackpack() {
        try {
            SwapPanel panel = (SwapPanel) this.parent;
            Item[] slots = panel.getSource(this.item);

            int i;
            // An item with the same id is replaced rather than duplicated. The old one returns to
            // the source at its own slot, and the new one takes its place.
            for (i = 0; i < panel.slots.length; i++) {
                if (panel.slots[i] != null
                    && panel.slots[i].id == this.item.id) {
                    slots[panel.slots[i].slot] = panel.slots[i];
                    panel.slots[i] = this.item;
                    slots[this.item.slot] = null;
                    return;
                }
            }

            // The first empty slot is used only when no same-id item was found.
            for (i = 0; i < panel.slots.length; i++) {
                if (panel.slots[i] == null) {
                    panel.slots[i] = this.item;
                    slots[this.item.slot] = null;
                    return;
                }
            }

            AppController.getInstance().screen.showMessage(
                Strings.msgSwapFull,
                -65536
            );
        } catch (Exception e) {}
    }

    // ===== restoreFromAltBank: returns the item from the swap panel's slots to its owner's items
    private void restoreFromAltBank() {
        Item[] slots = ((SwapPanel) this.parent).slots;

        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].equals(this.item)) {
                PlayerData.getInstance().getItems(this.item.owner)[this.item.slot] = this.item;
                slots[i] = null;
                break;
            }
        }
    }

    // === moveToTradeSlot: moves type-13 items into the panel's trade slot,
    // other items into the panel's first empty slot, showing an error if full
    private void moveToTradeSlot() {
        try {
            InventoryPanel2 panel = (InventoryPanel2) this.parent;
            Item[] slots = panel.getSource(this.item);
            // Type-13 items always take trade slot 0 and send a previous occupant back to the
            // source at its slot. Other items never go there.
            if (this.item.getInfo().type == 13) {
                if (panel.tradeSlots[0] != null) {
                    slots[panel.tradeSlots[0].slot] = panel.tradeSlots[0];
                }

                panel.tradeSlots[0] = this.item;
                slots[this.item.slot] = null;
                return;
            }

            for (int i = 0; i < panel.slots.length; i++) {
                if (panel.slots[i] == null) {
                    panel.slots[i] = this.item;
                    slots[this.item.slot] = null;
                    return;
                }
            }

            AppController.getInstance().screen.showMessage(
                Strings.msgTradeFull,
                -65536
            );
        } catch (Exception e) {
            Log.logError(e);
        }
    }

    // ===== restoreFromTradeSlot: returns the item from the panel's trade slot to its owner's items,
    // or from its other slots to the player's bag
    private void restoreFromTradeSlot() {
        InventoryPanel2 panel = (InventoryPanel2) this.parent;
        Item[] slots = panel.tradeSlots;

        int i;
        // Items found in the trade slot return to their owner's items, and items in the other
        // slots return to the player's bag.
        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().getItems(this.item.owner)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }

        slots = panel.slots;

        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().bag[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== moveToBackpackSlot: moves equippable items into the BackpackSlotPanel's main slot,
    // restoring any previous one to its owner, and other items into the first empty slot
    private void moveToBackpackSlot() {
        try {
            BackpackSlotPanel panel = (BackpackSlotPanel) this.parent;
            Item[] slots = panel.getSource(this.item);
            // An equippable item always replaces main slot 0, sending the previous one back to its
            // owner. Other items need an empty regular slot.
            if (this.item.isEquippable()) {
                if (panel.mainSlots[0] != null) {
                    PlayerData.getInstance().getItems(panel.mainSlots[0].owner)[panel.mainSlots[0].slot] = panel.mainSlots[0];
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

                // The break leaves i below the length, so i equals the length only when no slot
                // was free. The source is then left unchanged.
                if (i >= panel.slots.length) {
                    AppController.getInstance().screen.showMessage(
                        Strings.msgSlotsFull,
                        -65536
                    );
                    return;
                }
            }

            slots[this.item.slot] = null;
        } catch (Exception e) {
            Log.logError(e);
        }
    }

    // ===== restoreFromBackpackSlot: returns the item from the BackpackSlotPanel's main slot to its owner's items,
    // or from its other slots to the player's bag
    private void restoreFromBackpackSlot() {
        BackpackSlotPanel panel = (BackpackSlotPanel) this.parent;
        Item[] slots = panel.mainSlots;

        int i;
        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().getItems(this.item.owner)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }

        slots = panel.slots;

        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().bag[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== moveToPrimarySlot: moves equippable items into the PrimaryPanel's main slot,
    // restoring any previous one to its owner, and other items into the first empty slot
    private void moveToPrimarySlot() {
        try {
            PrimaryPanel panel = (PrimaryPanel) this.parent;
            Item[] slots = panel.getSource(this.item);
            if (this.item.isEquippable()) {
                if (panel.mainSlots[0] != null) {
                    PlayerData.getInstance().getItems(panel.mainSlots[0].owner)[panel.mainSlots[0].slot] = panel.mainSlots[0];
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

                // The same full check: i reaches the length only when every slot is taken.
                if (i >= panel.slots.length) {
                    AppController.getInstance().screen.showMessage(
                        Strings.msgSlotsFull,
                        -65536
                    );
                    return;
                }
            }

            slots[this.item.slot] = null;
        } catch (Exception e) {
            Log.logError(e);
        }
    }

    // ===== restoreFromPrimarySlot: returns the item from the PrimaryPanel's main slot to its owner's items,
    // or from its other slots to the player's bag
    private void restoreFromPrimarySlot() {
        PrimaryPanel panel = (PrimaryPanel) this.parent;
        Item[] slots = panel.mainSlots;

        int i;
        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().getItems(this.item.owner)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }

        slots = panel.slots;

        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().bag[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== moveToSecondarySlot: moves equippable items into the SecondaryPanel's main slot,
    // restoring any previous one to its owner, and other items into the first empty slot
    private void moveToSecondarySlot() {
        try {
            SecondaryPanel panel = (SecondaryPanel) this.parent;
            Item[] slots = panel.getSource(this.item);
            if (this.item.isEquippable()) {
                if (panel.mainSlots[0] != null) {
                    PlayerData.getInstance().getItems(panel.mainSlots[0].owner)[panel.mainSlots[0].slot] = panel.mainSlots[0];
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

                // The same full check: i reaches the length only when every slot is taken.
                if (i >= panel.slots.length) {
                    AppController.getInstance().screen.showMessage(
                        Strings.msgSlotsFull,
                        -65536
                    );
                    return;
                }
            }

            slots[this.item.slot] = null;
        } catch (Exception e) {
            Log.logError(e);
        }
    }

    // ===== restoreFromSecondarySlot: returns the item from the SecondaryPanel's main slot to its owner's items,
    // or from its other slots to the player's bag
    private void restoreFromSecondarySlot() {
        SecondaryPanel panel = (SecondaryPanel) this.parent;
        Item[] slots = panel.mainSlots;

        int i;
        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().getItems(this.item.owner)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }

        slots = panel.slots;

        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().bag[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== moveToExtraSlot: moves equippable items into the ExtraPanel's main slot,
    // restoring any previous one to its owner, and other items into the first empty slot
    private void moveToExtraSlot() {
        try {
            ExtraPanel panel = (ExtraPanel) this.parent;
            Item[] slots = panel.getSource(this.item);
            if (this.item.isEquippable()) {
                if (panel.mainSlots[0] != null) {
                    PlayerData.getInstance().getItems(panel.mainSlots[0].owner)[panel.mainSlots[0].slot] = panel.mainSlots[0];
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

                // The same full check: i reaches the length only when every slot is taken.
                if (i >= panel.slots.length) {
                    AppController.getInstance().screen.showMessage(
                        Strings.msgSlotsFull,
                        -65536
                    );
                    return;
                }
            }

            slots[this.item.slot] = null;
        } catch (Exception e) {
            Log.logError(e);
        }
    }

    // ===== restoreFromExtraSlot: returns the item from the ExtraPanel's main slot to its owner's items,
    // or from its other slots to the player's bag
    private void restoreFromExtraSlot() {
        ExtraPanel panel = (ExtraPanel) this.parent;
        Item[] slots = panel.mainSlots;

        int i;
        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().getItems(this.item.owner)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }

        slots = panel.slots;

        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().bag[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }

    // ===== moveToReserveSlot: moves equippable items into the ReservePanel's main slot,
    // restoring any previous one to its owner, and other items into the first empty slot
    private void moveToReserveSlot() {
        try {
            ReservePanel panel = (ReservePanel) this.parent;
            Item[] slots = panel.getSource(this.item);
            if (this.item.isEquippable()) {
                if (panel.mainSlots[0] != null) {
                    PlayerData.getInstance().getItems(panel.mainSlots[0].owner)[panel.mainSlots[0].slot] = panel.mainSlots[0];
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

                // The same full check: i reaches the length only when every slot is taken.
                if (i >= panel.slots.length) {
                    AppController.getInstance().screen.showMessage(
                        Strings.msgSlotsFull,
                        -65536
                    );
                    return;
                }
            }

            slots[this.item.slot] = null;
        } catch (Exception e) {
            Log.logError(e);
        }
    }

    // ===== restoreFromReserveSlot: returns the item from the ReservePanel's main slot to its owner's items,
    // or from its other slots to the player's bag
    private void restoreFromReserveSlot() {
        ReservePanel panel = (ReservePanel) this.parent;
        Item[] slots = panel.mainSlots;

        int i;
        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().getItems(this.item.owner)[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }

        slots = panel.slots;

        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null || !slots[i].equals(this.item)) {
                continue;
            }

            PlayerData.getInstance().bag[this.item.slot] = this.item;
            slots[i] = null;
            break;
        }
    }
}
