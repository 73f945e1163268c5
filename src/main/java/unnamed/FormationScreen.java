/*
 * Lets the player fill three item slots on the first tab, send them to the server as request -38
 * and show the result, while other tabs list inventory items that pass fitsFormationScreen. The
 * slots hold the Item objects themselves, taken out of their containers, and releaseItems writes
 * each one back at its recorded container and slot. Confirm needs the first and third slots
 * filled. It first opens a confirm dialog (id 2001), and the dialog's answer comes back through
 * onEvent and sends the packet. receive then puts the made item in the middle slot and sets
 * confirming, which cancel, remove or selectItem clear again.
 */
package unnamed;

import java.util.Vector;

public class FormationScreen extends ItemWindow {

    public Item selectedUnit;
    /**
     * One-based number of the slot last clicked (1 to 3), set from event ids 1001 to 1003.
     */
    public int selectedSlot;
    /**
     * Index 0 is the main item, 1 shows the server's result and 2 holds the item the remove button
     * finds; confirm needs 0 and 2 filled.
     */
    public Item[] party = new Item[3];
    private GridPanel[] slotButtons = new GridPanel[3];
    private int cooldown;
    private Button confirmButton;
    /**
     * True from a successful receive until cancel, remove or selectItem; while set, the cancel
     * button is disabled and confirm only shows the waiting message.
     */
    public boolean confirming;
    private Button cancelButton;
    private Button removeButton;
    public OptionList unitList;
    public EffectAnimation effect;


    public FormationScreen(Display parent) {
        super(parent, new String[]{Strings.firstTabTitle, Strings.itemLabel});
        // The first two slots sit on one row on either side of the centre and the third sits
        // below, between them; the remove button is placed just right of the third.
        slotButtons[0] = new GridPanel((byte) 1, width / 2 - 79, getContentTop() + 20, 30, 30, 30, 1, 1);
        slotButtons[1] = new GridPanel((byte) 1, width / 2 + 60, getContentTop() + 20, 30, 30, 30, 1, 1);
        slotButtons[2] = new GridPanel((byte) 1, width / 2 - 15, getContentTop() + 86, 30, 30, 30, 1, 1);
        confirmButton = addButton(width - 70, height - 33, Strings.confirmButtonLabel, this, 100, -8);
        addWidget(confirmButton, 0);
        this.cancelButton = addButton(width - 135, height - 33, Strings.cancelButtonLabel, this, 101, -8);
        addWidget(this.cancelButton, 0);
        this.removeButton = addButton(slotButtons[2].x + 35, slotButtons[2].y + 4, Strings.removeButtonLabel, this, 102, -8);
        addWidget(this.removeButton, 0);

        // The list starts with the default options under id 2000, and initPanels replaces it once
        // a main item is in slot 0.
        Message message = new Message(2000, Strings.defaultOptions);
        this.unitList = addOptionList(width / 2 - 79, getContentTop() + 60, 168, message.entries.length, message, this, 0);
        this.unitList.setSelected(0);
        this.unitList.setEnabled(true);
        addWidget(this.unitList, 0);
    }

    private void highlightSlot(Scroller scroller, int index) {
        // All three highlights are cleared first, so at most one slot shows as picked; paint
        // highlights a slot when its pendingIndex is 0 or more.
        for (int i = 0; i < slotButtons.length; i++) {
            slotButtons[i].pendingIndex = -1;
        }
        scroller.pendingIndex = index;
    }

    /**
     * Checks run in order: a shown result blocks a new request, then both required slots must be
     * filled, and only then is the player asked or the packet sent.
     */
    private void submitParty(boolean askFirst) {
        try {
            if (confirming) {
                AppController.getInstance().scene.showMessage(Strings.waitingMessage, -2560);
            } else if (party[0] == null || party[2] == null) {
                AppController.getInstance().scene.showMessage(Strings.missingItemsMessage, -65536);
            } else if (askFirst) {
                AppController.getInstance().scene.showConfirm(Strings.confirmQuestion, 2001, this);
            } else {
                // Request -38 carries the main item's container and slot, only the slot of the
                // third item, and the index chosen in unitList.
                Packet packet = Packet.create((byte) -38);
                packet.writeByte(party[0].container);
                packet.writeShort(party[0].slot);
                packet.writeShort(party[2].slot);
                packet.writeByte(unitList.model.selected);
                packet.send();
            }
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void paint(FrameGraphics g) {
        try {
            // With a last index above 0 the parent draws the tabbed frame; otherwise a plain
            // titled panel is drawn.
            if (getLastIndex() > 0) {
                super.paint(g);
            } else {
                drawPanel(g, x, y, width, this.height, Strings.panelTitle, (byte) 2, closable);
            }

            // Only the first tab draws the slots, hints and effect.
            if (getSelectedIndex() == 0) {
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.missingItemsMessage, (width - 8) / 2 + 4, getContentTop() + 9, 2, -10831436, -16777216);
                GridPanel slot = slotButtons[0];
                Placeable.drawSlot(g, slot.x, slot.y, party[0], slot.pendingIndex >= 0, Strings.itemLabel);
                Placeable.drawSlot(g, slotButtons[1].x, slotButtons[1].y, party[1], slotButtons[1].pendingIndex >= 0, Strings.itemLabel);
                Placeable.drawSlot(g, slotButtons[2].x, slotButtons[2].y, party[2], slotButtons[2].pendingIndex >= 0, Strings.thirdSlotLabel);
                // The x position steps through 142, 141 and 140 as tickCount advances.
                Graphics.drawSprite(g, 95, 0, 142 - AppController.getInstance().tickCount / 3 % 3, getContentTop() + 25, 20);
                if (confirming) {
                    // Blinks the waiting text: it is shown for 8 steps of tickCount and hidden
                    // for the next 8.
                    if (AppController.getInstance().tickCount / 8 % 2 == 0) {
                        TextStyle.drawRight(TextStyle.modeNormal, g, Strings.waitingMessage, 24, (getContentTop() + 140), 0, -2560, -16777216);
                    }
                } else {
                    TextStyle.drawRight(TextStyle.modeNormal, g, Strings.hintLine1, 24, getContentTop() + 127, 0, -1, -16777216);
                    TextStyle.drawRight(TextStyle.modeNormal, g, Strings.hintLine2, 24, getContentTop() + 142, 0, -1, -16777216);
                    TextStyle.drawRight(TextStyle.modeNormal, g, Strings.hintLine3, 24, getContentTop() + 157, 0, -1, -16777216);
                }
                // The effect is centred on the middle slot, where the result appears; onUpdate
                // drops it once it is finished.
                if (effect != null) {
                    effect.drawAt(g, slotButtons[1].x + slotButtons[1].cellSize / 2, slotButtons[1].y + slotButtons[1].cellSize / 2);
                }
            }
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void onEvent(Event event, int actionKey, int mode) {
        // For event id 0 while the last tab is selected, the slot items are written back to their
        // containers before the parent handles the event.
        if (getSelectedIndex() == getLastIndex() && event.id == 0) {
            releaseItems();
        }
        super.onEvent(event, actionKey, mode);
        if (getSelectedIndex() == 0) {
            switch (event.id) {
                // 2001 is the confirm dialog's answer, so the packet goes out without asking
                // again.
                case 2001: {
                    submitParty(false);
                    break;
                }
                case 100: {
                    submitParty(true);
                    break;
                }
                case 101: {
                    // Cancel acts only on a shown result: the made item moves into the first slot
                    // and the middle slot empties.
                    if (confirming) {
                        confirming = false;
                        party[0] = party[1];
                        party[1] = null;
                        break;
                    }
                    break;
                }
                case 102: {
                    // As with cancel, a shown result is moved into the first slot before the third
                    // slot is filled.
                    if (confirming) {
                        confirming = false;
                        party[0] = party[1];
                        party[1] = null;
                    }
                    // A third slot that is already filled is kept.
                    if (party[2] != null) {
                        break;
                    }
                    // Move the first stored item with template id 658 into the third slot
                    for (int i = 0; i < PlayerUnit.getInstance().inventory.length; ++i) {
                        if (PlayerUnit.getInstance().inventory[i] != null && PlayerUnit.getInstance().inventory[i].id == 658) {
                            party[2] = PlayerUnit.getInstance().inventory[i];
                            PlayerUnit.getInstance().inventory[i] = null;
                            break;
                        }
                    }
                    break;
                }
                case 1001: {
                    // Slot events are ids 1001 to 1003 from getChildren, so each case opens the
                    // menu for its own party entry.
                    selectedSlot = 1;
                    highlightSlot(event.source, event.source.pendingIndex);
                    popup = Placeable.openItemMenu(event, this, party[0]);
                    break;
                }
                case 1002: {
                    selectedSlot = 2;
                    highlightSlot(event.source, event.source.pendingIndex);
                    popup = Placeable.openItemMenu(event, this, party[1]);
                    break;
                }
                case 1003: {
                    selectedSlot = 3;
                    highlightSlot(event.source, event.source.pendingIndex);
                    popup = Placeable.openItemMenu(event, this, party[2]);
                    break;
                }
            }
        }
    }

    /**
     * The server's answer to a confirm (-38): a notice and the bag slot of the made item (-1 when
     * it made none). The made item shows in the middle slot until cancel takes it back into the
     * first; the material is used up.
     */
    public static void receive(Packet packet) {
        String text = packet.readString();
        short slot = packet.readShort();
        FormationScreen screen = (FormationScreen) find(FormationScreen.class);
        // With no open screen or a negative slot, only the notice is shown and the slots stay as
        // they are.
        if (screen != null && slot >= 0) {
            screen.party[0] = null;
            screen.party[2] = null;
            screen.party[1] = PlayerState.get().inventory[slot];
            screen.confirming = true;
        }
        AppController.getInstance().scene.showMessage(text, -1);
    }

    @Override
    public void releaseItems() {
        super.releaseItems();
        // Each held item goes back into the container and slot it records, and its slot is then
        // emptied, so a second call changes nothing.
        for (int i = 0; i < party.length; ++i) {
            if (party[i] != null) {
                Item[] buffs = PlayerUnit.getInstance().getContainer(party[i].container);
                buffs[party[i].slot] = party[i];
                party[i] = null;
            }
        }
    }

    @Override
    public void onUpdate() {
        try {
            super.onUpdate();
            // Cancel is disabled while a result is shown.
            cancelButton.setEnabled(!confirming);
            if (getSelectedIndex() == 0) {
                for (int i = 0 ; i < slotButtons.length ; i++) {
                    slotButtons[i].animate();
                }
                // The option list can be changed only while slot 0 is empty.
                unitList.setEnabled(party[0] == null);
            } else {
                // Other tabs rebuild the item cells on every update.
                syncCells();
            }
            if (effect != null) {
                effect.stepFrame();
                if (effect.isFinished()) {
                    effect = null;
                }
            }
            if (cooldown > 0) {
                --cooldown;
            }
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void selectItem(int index) {
        super.selectItem(index);
        // Selecting while a result is shown clears confirming and empties all three slots.
        if (confirming) {
            confirming = false;
            for (int i = 0; i < party.length; ++i) {
                party[i] = null;
            }
        }
    }

    @Override
    public Vector getChildren() {
        Vector children = super.getChildren();
        if (getSelectedIndex() == 0) {
            for (int i = 0; i < slotButtons.length; ++i) {
                // Slot i gets event id 1001 + i, which onEvent maps back to party[i].
                children.addElement(slotButtons[i].createEvent(i + 1001, this));
            }
        }
        return children;
    }

    public void initPanels() {
        unitList.setEnabled(party[0] == null);
        if (party[0] != null) {
            try {
                // Request -39 names the main item by container and slot; a send failure is ignored
                // and the list is still built.
                Packet packet = Packet.create((byte) -39);
                packet.writeByte(party[0].container);
                packet.writeShort(party[0].slot);
                packet.send();
            } catch (Exception ignored) {

            }

            ItemOption[] skills = party[0].getOptions();
            Vector<ItemOption> eligible = new Vector<>();
            for (int i = 0; i < skills.length; ++i) {
                // Only options at level 2 or lower are offered, and null entries are skipped.
                if (skills[i] != null && skills[i].getLevel() <= 2) {
                    eligible.add(skills[i]);
                }
            }
            final String[] options = new String[eligible.size()];
            for (int i = 0; i < eligible.size(); ++i) {
                options[i] = eligible.get(i).getName();
            }
            Message message = new Message(2000, options);
            // At most five rows are shown: 3 eligible options give 3 rows, 8 give 5.
            unitList.setModel(
                    message,
                    eligible.size() <= 5 ? eligible.size() : 5
            );
        }
    }

    @Override
    public void syncCells() {
        // The array is as long as the whole inventory, and matching items are packed to the front
        // with the rest left null; for example, matches at inventory 2 and 7 land in cells 0 and
        // 1.
        cells = new Item[PlayerUnit.getInstance().inventory.length];
        int count = 0;
        for (int i = 0; i < PlayerUnit.getInstance().inventory.length; ++i) {
            if (PlayerUnit.getInstance().inventory[i] != null && PlayerUnit.getInstance().inventory[i].fitsFormationScreen()) {
                cells[count++] = PlayerUnit.getInstance().inventory[i];
            }
        }
    }
}
