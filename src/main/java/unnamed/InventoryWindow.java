/*
 * Lets the player hold one item and see what it would yield before using it. On page 0, onUpdate
 * rebuilds results on every call: from cachedItems if a -52 answer filled them, or else from the
 * held item's name plus templates from its matching parts. useItem asks for confirmation, and
 * event 2001 then sends -51. Any other answer sets pending, which empties the grid and shows a
 * blinking hint. The next page switch drops the held item. releaseItems puts held items back into
 * their containers. Other pages list inventory items through syncCells.
 */
package unnamed;

import java.util.Vector;

/**
 * Page 0 shows the equipped slot (frames[0]) and a 20-cell grid (frames[2], 5 by 4) backed by
 * results.
 */
public class InventoryWindow extends ItemWindow {
    /**
     * Single held-item slot. releaseItems writes it back into the container it came from, at its
     * slot, and then clears it.
     */
    public Item[] equipped = new Item[1];
    /**
     * Grid contents, indexed as row * columns + column of frames[2]. On page 0 they are wiped and
     * rebuilt on every onUpdate, so writes made elsewhere last only until the next update.
     */
    public Item[] results = new Item[20];
    /**
     * Drawn centred on the frames[0] cell. onUpdate steps it on every page and drops it once it
     * reports finished.
     */
    public EffectAnimation tooltip;
    /**
     * Set to 1 when event 1001 opens the menu for the held item, and to 0 for events 1002 and
     * 1003.
     */
    public int selectionMode;
    /**
     * getChildren skips index 1, so frames[1] raises no events; selectItem still resets its
     * pendingIndex.
     */
    private GridPanel[] frames = new GridPanel[3];
    /**
     * Filled by answer on command -52. Set to null when nothing is held. While non-null, it
     * replaces the list built from the item's parts.
     */
    public Item[] cachedItems;
    /**
     * Set by any answer other than -52. While true, results stays empty and a blinking hint is
     * painted, and the next selectItem(int) clears equipped[0].
     */
    public boolean pending;
    private Button useButton;

    public InventoryWindow(Display display) {
        super(display, new String[]{Strings.menuTitles[8], Strings.itemsTab});
        // One 30-pixel cell for the held item. frames[2] below holds 20 cells of 32 pixels,
        // matching the 20 entries of results.
        this.frames[0] = new GridPanel((byte) 1, 202, this.getContentTop() + 20, 30, 30, 30, 1, 1);
        this.frames[1] = new GridPanel((byte) 1, 242, this.getContentTop() + 20, 30, 30, 30, 1, 1);
        this.frames[2] = new GridPanel((byte) 0, 14, this.getContentTop() + 20, 128, 160, 32, 5, 4);
        // The button's event id 0 becomes a use request in onEvent while page 0 is shown.
        useButton = this.addButton(this.width - 70, this.height - 33, Strings.useButtonLabel, this, 0, -8);
        this.addWidget(this.useButton, 0);
    }

    /**
     * Clears the highlight in every grid first, so at most one cell across all three grids is
     * highlighted.
     */
    private void selectItem(Scroller w, int index) {
        for (int i = 0; i < this.frames.length; ++i) {
            this.frames[i].pendingIndex = -1;
        }

        w.pendingIndex = index;
    }

    /**
     * Works in two steps. With confirm true it only opens a dialog tagged 2001, and that reply
     * comes back through onEvent as useItem(false). A missing item or a quantity of 0 shows the
     * hint instead. Exceptions are logged.
     */
    private void useItem(boolean confirm) {
        try {
            Item item = this.equipped[0];
            if (item != null && item.quantity > 0) {
                if (confirm) {
                    AppController.getInstance().scene.showConfirm(Strings.useConfirm, 2001, this);
                } else {
                    // The request carries the item id as a short, then its slot as an int.
                    Packet packet = new Packet((byte) -51);
                    packet.writeShort(this.equipped[0].id);
                    packet.writeInt(this.equipped[0].slot);
                    packet.send();
                }
            } else {
                AppController.getInstance().scene.showMessage(Strings.selectItemHint, -65536);
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void paint(FrameGraphics g) {
        if (this.getLastIndex() <= 0) {
            this.drawFrame(g, this.x, this.y, this.width, this.height, Strings.panelTitle, (byte) 2, this.closable);
        } else {
            super.paint(g);
        }

        if (this.getSelectedIndex() == 0) {
            TextStyle.drawRight(TextStyle.modeNormal, g, Strings.selectItemHint, 14, this.getContentTop() + 9, 0, -10831436, -16777216);
            // tickCount / 3 % 3 shifts the box by 0 to 2 pixels as tickCount changes.
            Graphics.drawImage(g, 95, -360, this.frames[0].x - 40 - AppController.getInstance().tickCount / 3 % 3, this.getContentTop() + 25, 20);
            if (this.pending) {
                // Blinks: shown only when tickCount % 20 is 13 to 19, 7 of every 20 values.
                if (AppController.getInstance().tickCount % 20 > 12) {
                    TextStyle.drawRight(TextStyle.modeNormal, g, Strings.pendingHint, 149, this.getContentTop() + 108, 0, -2560, -16777216);
                }
            } else {
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.idleHint, 149, this.getContentTop() + 68, 0, -30976, -16777216);
            }

            GridPanel slotGrid = this.frames[0];
            // The held slot is highlighted whenever frames[0].pendingIndex is 0 or more.
            Placeable.drawSlot(g, slotGrid.x, slotGrid.y, this.equipped[0], slotGrid.pendingIndex >= 0, Strings.slotLabels[0]);
            this.renderTo(g, this.frames[2]);

            for (int row = 0; row < this.frames[2].rows; ++row) {
                for (int column = 0; column < this.frames[2].columns; ++column) {
                    // Cells are drawn at offsets from 0 (column * cellSize, row * cellSize),
                    // between renderTo(frames[2]) and drawFrame(g).
                    Placeable.drawSlot(g, column * this.frames[2].cellSize, row * this.frames[2].cellSize, this.results[row * this.frames[2].columns + column], row * this.frames[2].columns + column == this.frames[2].pendingIndex, "");
                }
            }

            this.drawFrame(g);
            if (this.tooltip != null) {
                slotGrid = this.frames[0];
                // Centred on the cell: a 30-pixel cell puts the tooltip at x + 15, y + 15.
                this.tooltip.drawAt(g, slotGrid.x + slotGrid.cellSize / 2, slotGrid.y + slotGrid.cellSize / 2);
            }
        }

    }

    @Override
    public void onEvent(Event e, int paramInt1, int paramInt2) {
        // On the last page, event 0 returns held items to their containers before super handles
        // the event.
        if (this.getSelectedIndex() == this.getLastIndex() && e.id == 0) {
            this.releaseItems();
        }

        super.onEvent(e, paramInt1, paramInt2);
        // getChildren tags frames[0] events with 1001 and frames[2] events with 1003.
        if (this.getSelectedIndex() == 0) {
            switch (e.id) {
                case 0:
                    this.useItem(true);
                    break;
                case 1001:
                    if (this.equipped[0] == null) {
                        // With nothing held, the window switches to the last page through
                        // selectItem(int) and stops before any menu opens.
                        this.selectItem(this.getLastIndex());
                        AppController.getInstance().scene.showMessage(Strings.noItemMessage, -1);
                        return;
                    }

                    this.selectionMode = 1;
                    this.selectItem(e.source, e.source.pendingIndex);
                    this.popup = Placeable.openItemMenu(e, this, this.equipped[0]);
                    break;
                case 1002:
                    this.selectionMode = 0;
                    this.selectItem(e.source, e.source.pendingIndex);
                    this.popup = Placeable.openItemMenu(e, this, this.equipped[0]);
                    break;
                case 1003:
                    this.selectionMode = 0;
                    this.selectItem(e.source, e.source.pendingIndex);
                                        // Dividing by 4 and rebuilding with * 4 gives back the
                                        // same index; for example 13 gives 3 and 1, and 3 * 4 + 1
                                        // = 13.
                                        paramInt1 = e.source.pendingIndex / 4;
                    paramInt2 = e.source.pendingIndex % 4;
                    this.popup = Placeable.openItemMenu(e, this, this.results[paramInt1 * 4 + paramInt2]);
                    break;
                case 2001:
                    this.useItem(false);
            }

        }
    }

    @Override
    public void releaseItems() {
        // Only items with slot 0 or more are written back. Clearing the entry means a second call
        // finds nothing to move.
        super.releaseItems();

        for (int i = 0; i < this.equipped.length; ++i) {
            if (this.equipped[i] != null && this.equipped[i].slot >= 0) {
                Item[] container = PlayerState.get().getContainer(this.equipped[i].container);
                container[this.equipped[i].slot] = this.equipped[i];
                this.equipped[i] = null;
            }
        }

    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (this.getSelectedIndex() == 0) {
            int i;
            for (i = 0; i < this.results.length; ++i) {
                this.results[i] = null;
            }

            // While pending is true, results stays all null.
            if (!this.pending) {
                if (this.equipped[0] == null) {
                    this.cachedItems = null;
                } else if (this.cachedItems != null) {
                    // Copies from index 0 and locks each entry.
                    for (int i1 = 0; i1 < this.cachedItems.length; ++i1) {
                        this.results[i1] = this.cachedItems[i1];
                        this.results[i1].isLocked = true;
                    }
                } else {
                    // Without cached items, cell 0 gets a new item from the held item's name, and
                    // then each category-14 part may add one more.
                    this.results[0] = new Item(this.equipped[0].name);
                    ItemPart[] parts = this.equipped[0].getParts();
                    if (parts != null) {
                        for (int i2 = 0; i2 < parts.length; ++i2) {
                            if (parts[i2].getDef().category == 14) {
                                // only the first free slot is filled for each matching part
                                for (int i3 = 0; i3 < this.results.length; ++i3) {
                                    if (this.results[i3] == null) {
                                        for (int i4 = 0; i4 < AppController.getInstance().effectTypes.length; ++i4) {
                                            // Names are compared after trim and lowercase, so a
                                            // difference in surrounding spaces or letter case
                                            // still matches. If no effect type matches, the break
                                            // below leaves that free cell empty.
                                            if (AppController.getInstance().effectTypes[i4].name.trim().toLowerCase().equals(parts[i2].getDef().name.trim().toLowerCase())) {
                                                this.results[i3] = new Item(AppController.getInstance().effectTypes[i4].template);
                                                this.results[i3].isLocked = true;
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Grids animate only on page 0. Other pages rebuild cells through syncCells on every
            // update.
            for (i = 0; i < this.frames.length; ++i) {
                this.frames[i].animate();
            }
        } else {
            this.syncCells();
        }

        if (this.tooltip != null) {
            this.tooltip.stepFrame();
            if (this.tooltip.isFinished()) {
                this.tooltip = null;
            }
        }

    }

    @Override
    public void selectItem(int index) {
        // On any page switch, pending is cleared. If pending was set, the held item is dropped
        // without being written back to its container, unlike in releaseItems.
        super.selectItem(index);
        if (this.pending) {
            this.equipped[0] = null;
        }

        this.pending = false;
    }

    @Override
    public Vector getChildren() {
        Vector v = super.getChildren();
        if (this.getSelectedIndex() == 0) {
            for (int i = 0; i < this.frames.length; ++i) {
                if (i != 1) {
                    v.addElement(this.frames[i].createEvent(i + 1001, this));
                }
            }
        }

        return v;
    }

    /**
     * Asks for the held item's breakdown with -52, id and slot; answer then fills cachedItems. If
     * nothing is held, the exception is caught silently and nothing is sent.
     */
    public void initPanels() {
        try {
            Packet packet = new Packet((byte) -52);
            packet.writeShort(this.equipped[0].id);
            packet.writeInt(this.equipped[0].slot);
            packet.send();
        } catch (Exception e) {
        }

    }

    @Override
    public void syncCells() {
        // cells gets one entry per inventory slot. Items whose updateAttachments() returns true
        // are packed at the front, and the rest stay null; for example inventory [a, null, b, c]
        // with b false gives [a, c, null, null].
        this.cells = new Item[PlayerState.get().inventory.length];
        int index = 0;

        for (int i = 0; i < PlayerState.get().inventory.length; ++i) {
            if (PlayerState.get().inventory[i] != null && PlayerState.get().inventory[i].updateAttachments()) {
                this.cells[index++] = PlayerState.get().inventory[i];
            }
        }

    }

    // The answers: -52 what the held item breaks into (the grid shows it), -51 it is broken.
    @Override
    public void answer(Packet p) {
        if (p.command == -52) {
            // The reply starts with a byte count, followed by that many items read in order.
            this.cachedItems = new Item[p.readByte()];
            for (int i = 0; i < this.cachedItems.length; ++i) {
                this.cachedItems[i] = new Item();
                this.cachedItems[i].read(p);
            }
        } else {
            this.pending = true;
        }
    }
}
