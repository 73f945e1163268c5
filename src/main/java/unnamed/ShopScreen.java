package unnamed;

import java.util.Vector;

/**
 * Shop window with one tab per label in Strings.tabLabels; each tab keeps its own items, slot
 * buttons, hit boxes and grid, indexed by tab number.
 */
public class ShopScreen extends Screen {
    
    public ShopOption[] options;
    public Button pressedSlot;
    /**
     * Column width in pixels; every grid lays out 3 columns of this width.
     */
    private int cellWidth = 102;
    private int rowHeight = 50;
    private int detailRowHeight = 50;
    /**
     * Selection indexes use -1 for "none"; onEvent clears all three on every event, so a highlight
     * lasts only until the next event.
     */
    private int selectedIndex = -1;
    private int clickedIndex = -1;
    private int selectedColumn = -1;
    /**
     * -1 means no bound; paint shows only bounds that are zero or more.
     */
    public long minPrice = -1L;
    public long maxPrice = -1L;
    private int panelWidth;
    public ItemListView tabBar;
    public Item[][] items;
    private Button[][] slots;
    private Scroller[][] slotStates;
    private GridPanel[] grids;
    /**
     * True for a tab while its data has been requested but initTab has not yet run for it; paint
     * and onEvent skip the grid while it is true.
     */
    private boolean[] tabLoaded;

    /**
     * Clears the selection and, if the selected tab has no items yet, marks it pending and asks
     * the game for its data. Tabs 0 to 4 each send their own command; any other tab sends nothing
     * and stays pending.
     */
    private void resetSelection() {
        this.selectedColumn = -1;
        this.clickedIndex = -1;
        this.selectedIndex = -1;
        if (this.items[this.tabBar.model.selected] == null) {
            this.tabLoaded[this.tabBar.model.selected] = true;
            switch (this.tabBar.model.selected) {
                case 0:
                    Game.getInstance();
                    Game.sendCommand(6);
                    break;
                case 1:
                    Game.getInstance();
                    Game.sendCommand(7);
                    break;
                case 2:
                    Game.getInstance();
                    Game.sendCommand(39);
                    break;
                case 3:
                    Game.getInstance();
                    Game.sendCommand(40);
                    break;
                case 4:
                    Game.getInstance();
                    Game.sendCommand(105);
                    break;
                
            }
        }
        
    }

    /**
     * Draws the selected tab as a 3-column grid of item cells. The flat index i counts across
     * rows, so the last row may be partly filled; with 7 slots the loop stops after index 6, in
     * the third row's first column.
     */
    private void paintGridView(Graphics2 j) {
        GridPanel active_list = this.grids[this.tabBar.model.selected];
        this.renderTo(j, active_list);
        int i = 0;
        int i2 = 0;
        while (i2 < active_list.rows) {
            int i4 = i2 * this.rowHeight;
            int i3 = 0;
            while (i3 < active_list.columns) {
                int i5 = i3 * this.cellWidth;
                if (this.grids[this.tabBar.model.selected].isNear(i2)) {
                    fillArea(j, i5, i4, this.cellWidth - 3, 47, -22, 55, 56);
                    int i6 = i5 + 5;
                    Painter2.drawSlot(j, i6, i4 + 5, this.items[this.tabBar.model.selected][i], this.selectedIndex == i);
                    // The clip origin is saved so it can be restored after painting the button at
                    // its own offset.
                    int i7 = j.originX;
                    int i8 = j.originY;
                    TextStyle.drawPlainAt(TextStyle.modeOutline, j, Log.truncate(this.items[this.tabBar.model.selected][i].getTemplate().name, 30), i6, i4 + 39, 0, -6488, -10275328);
                    Button u_button = this.slots[this.tabBar.model.selected][i];
                    translateBy(j, u_button.left + i7, i8 + u_button.top);
                    TextStyle.drawWithOffset(TextStyle.modeOutline, j, Strings.quantityLabel + " " + Log.formatNumber(this.items[this.tabBar.model.selected][i].getStock()), 0, -6, 0, -1, -11184811);
                    this.slots[this.tabBar.model.selected][i].paint(j);
                    translateBy(j, i7, i8);
                }
                ++i;
                if (i >= this.slots[this.tabBar.model.selected].length) {
                    break;
                }
                ++i3;
            }
            if (i >= this.slots[this.tabBar.model.selected].length) break;
            ++i2;
        }
        drawFrame(j);
        this.grids[this.tabBar.model.selected].drawAt(j, -10, -12);
    }

    /**
     * Draws one row per option entry: a title, the option's item icons 35 px apart, and the slot
     * button. Any exception ends the frame early, so drawFrame and drawBody are skipped for that
     * frame.
     */
    private void paintDetailsView(Graphics2 j) {
        try {
            GridPanel active_list = this.grids[this.tabBar.model.selected];
            this.renderTo(j, active_list);
            int i = 0;
            int i2 = 0;
            int i3 = 0;
            while (i3 < active_list.rows) {
                i2 = i3 * this.detailRowHeight;
                for (int i4 = 0; i4 < active_list.columns; ++i4) {
                    if (this.grids[this.tabBar.model.selected].isNear(i)) {
                        fillArea(j, 125, i2, this.panelWidth - 133, this.detailRowHeight - 3, -22, 55, 56);
                        // Title colour and the numeric argument depend on the option's position;
                        // entries past the tenth get no title.
                        switch (i + 1) {
                            case 1: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, i2 + 25, 0, -3089954, 5, 0);
                                break;
                            }
                            case 2: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, i2 + 25, 0, -5389736, 5, 0);
                                break;
                            }
                            case 3: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, i2 + 25, 0, -16609665, 5, 0);
                                break;
                            }
                            case 4: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, i2 + 25, 0, -37888, 4, 0);
                                break;
                            }
                            case 5: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, i2 + 25, 0, -3407617, 5, 0);
                                break;
                            }
                            case 6: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, i2 + 25, 0, -1506443, 4, 0);
                                break;
                            }
                            case 7: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, i2 + 25, 0, -65536, 4, 0);
                                break;
                            }
                            case 8: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, i2 + 25, 0, -16733953, 3, 0);
                                break;
                            }
                            case 9: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, i2 + 25, 0, -16711774, 3, 0);
                                break;
                            }
                            case 10: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, i2 + 25, 0, -590080, 3, 0);
                            }
                        }
                        for (int i5 = 0; i5 < this.options[i].items.length; ++i5) {
                            Painter2.drawSlot(j, 134 + i5 * 35, i2 + 10, this.options[i].items[i5], this.selectedIndex == i && this.selectedColumn == i5);
                        }
                        int i7 = j.originX;
                        int i8 = j.originY;
                        Button u_button = this.slots[this.tabBar.model.selected][i];
                        translateBy(j, u_button.left + i7, u_button.top + i8);
                        TextStyle.drawAligned(TextStyle.modeNormal, j, Strings.quantityLabel + " " + Log.formatNumber(this.items[this.tabBar.model.selected][i].getStock()), 0, -8, 0, -1);
                        this.slots[this.tabBar.model.selected][i].paint(j);
                        translateBy(j, i7, i8);
                    }
                    if (++i >= this.slots[this.tabBar.model.selected].length) break;
                }
                if (i >= this.slots[this.tabBar.model.selected].length) break;
                ++i3;
            }
            drawFrame(j);
            this.grids[this.tabBar.model.selected].drawAt(j, -15, -12);
        }
        
        catch (Exception e) {
        }
    }

    @Override
    public void paint(Graphics2 j) {
        drawFrame(j, this.left, this.top, this.width, this.height, Strings.shopTitle, (byte) 2, this.closable);
        this.tabBar.paint(j);
        // Nothing inside the panel is drawn while the selected tab is still waiting for its data.
        if (!this.tabLoaded[this.tabBar.model.selected]) {

            // Tab 3 uses its own layout: 75 px rows, price bounds at the bottom and a discount
            // line per cell.
            if (this.tabBar.model.selected == 3) {
                if (this.items[this.tabBar.model.selected].length == 0) {
                    TextStyle.drawFramed(TextStyle.modeBold, j, Strings.emptyShopText, this.width / 2, this.height / 2 + 10, 2, -2560, 2, 1, 3);

                }
                else {
                    String s = "";
                    String s2 = "";
                    if (this.minPrice >= 0L) {
                        s = Strings.minPriceLabel + Log.formatNumber(this.minPrice);
                    }
                    if (this.maxPrice >= 0L) {
                        s2 = Strings.maxPriceLabel + Log.formatNumber(this.maxPrice);
                    }
                    // Shows "min - max" only when both bounds are set, otherwise whichever one is
                    // set, or an empty string.
                    TextStyle.drawPlain(j, this.minPrice >= 0L && this.maxPrice >= 0L ? s + " - " + s2 : s + s2, this.width / 2, this.height - 10, 2, -2560);

                    int cell_size = 75;

                    GridPanel active_list = this.grids[this.tabBar.model.selected];
                    this.renderTo(j, active_list);
                    int i = 0;
                    int i2 = 0;
                    int i3 = 0;
                    while (i3 < active_list.rows) {
                        i2 = i3 * cell_size;
                        for (int i4 = 0; i4 < active_list.columns; ++i4) {
                            int x = i4 * this.cellWidth;
                            if (this.grids[this.tabBar.model.selected].isNear(i3)) {
                                fillArea(j, x, i2, this.cellWidth - 3, cell_size - 3, -22, 55, 56);
                                TextStyle.drawWithOffset(TextStyle.modeOutline, j, Log.truncate(this.items[this.tabBar.model.selected][i].getTemplate().name, 30), x + 5, i2 + 8, 0, -6488, -10275328);
                                TextStyle.drawWithOffset(TextStyle.modeOutline, j, Strings.saleLabels[0] + Log.formatNumber(this.items[this.tabBar.model.selected][i].basePrice), x + 38, i2 + 19, 0, -1, -10275328);
                                TextStyle.drawWithOffset(TextStyle.modeOutline, j, Strings.saleLabels[1] + Log.formatNumber(this.items[this.tabBar.model.selected][i].getStock()), x + 38, i2 + 28, 0, -1, -10275328);
                                final int discount = this.items[this.tabBar.model.selected][i].discount;
                                // A discount of 0 shows a fixed label, a positive one shows its
                                // value, and a negative one shows nothing.
                                if (discount == 0) {
                                    TextStyle.drawWithOffset(TextStyle.modeNormal, j, Strings.saleLabels[3], x + 38, i2 + 39, 0, -65536, -11184811);
                                } else if (discount > 0) {
                                    TextStyle.drawWithOffset(TextStyle.modeOutline, j, Log.format(Strings.saleLabels[2], "" + this.items[this.tabBar.model.selected][i].discount), x + 38, i2 + 37, 0, -16711681, -10275328);
                                }
                                Painter2.drawSlot(j, x + 5, i2 + 15, this.items[this.tabBar.model.selected][i], this.selectedIndex == i);
                                Graphics.drawImage(j, 757, 0, x + 9, i2 + 43, 20);
                                // Integer percentage from stock and basePrice; stock 75 with
                                // basePrice 100 gives "-25%"; no list price gives "-0%".
                                TextStyle.drawWithOffset(TextStyle.modeOutline, j, "-" + (this.items[this.tabBar.model.selected][i].basePrice == 0 ? 0 : 100 - this.items[this.tabBar.model.selected][i].getStock() * 100 / this.items[this.tabBar.model.selected][i].basePrice) + "%", x + 18, i2 + 52, 2, -1, -10275328);
                                int i7 = j.originX;
                                int i8 = j.originY;
                                Button u_button = this.slots[this.tabBar.model.selected][i];
                                translateBy(j, u_button.left + i7, u_button.top + i8);
                                // A discount of 0 sets the button enabled instead of painting it;
                                // buildComponents then adds no click area for that slot.
                                if (this.items[this.tabBar.model.selected][i].discount == 0) {
                                    this.slots[this.tabBar.model.selected][i].enabled = true;
                                } else {
                                    this.slots[this.tabBar.model.selected][i].paint(j);
                                }
                                translateBy(j, i7, i8);
                            }
                            if (++i < this.slots[this.tabBar.model.selected].length) continue;
                            break;
                        }
                        if (i >= this.slots[this.tabBar.model.selected].length) break;
                        ++i3;
                    }

                    drawFrame(j);
                    this.grids[this.tabBar.model.selected].drawAt(j, -10, -12);
                }

            }
            else if (this.tabBar.model.selected == 2) {
                this.paintDetailsView(j);
            } else {
                this.paintGridView(j);
            }

        }
    }

    @Override
    public void onEvent(Event event, int x, int y) {
        this.pressedSlot = null;
        this.selectedColumn = -1;
        this.clickedIndex = -1;
        this.selectedIndex = -1;
        if (!this.tabLoaded[this.tabBar.model.selected]) {
            // The 3000 check must come first, because every id of 3000 or more also passes the
            // 2000 check.
            if (event.id >= 3000) {
                this.selectedIndex = event.id - 3000;
                if (this.tabBar.model.selected == 2) {
                    // In tab 2 the event carries the option column as an Integer.
                    this.selectedColumn = (Integer) event.data;
                    if (this.selectedColumn >= 0) {
                        Button slot = this.slots[this.tabBar.model.selected][this.selectedIndex];
                        this.popup = Painter2.createTooltip(this, this.grids[this.tabBar.model.selected].left + slot.left - 105 + this.selectedColumn * 35 + 30, this.grids[this.tabBar.model.selected].top + slot.top - this.grids[this.tabBar.model.selected].offset - 4, 28, this.options[this.selectedIndex].items[this.selectedColumn]);
                    }
                } else {
                    Button slot = this.slots[this.tabBar.model.selected][this.selectedIndex];
                    this.popup = Painter2.createTooltip(this, this.grids[this.tabBar.model.selected].left + slot.left - 5, this.grids[this.tabBar.model.selected].top + slot.top - this.grids[this.tabBar.model.selected].offset - 9, 28, this.items[this.tabBar.model.selected][this.selectedIndex]);
                }
            } else if (event.id >= 2000) {
                this.clickedIndex = event.id - 2000;
                AppController.getInstance().hintPointer.reset();
                if (this.tabBar.model.selected == 2) {
                    try {
                        // Tab 2 buys directly with one packet: the item id and then 1. A send
                        // failure is ignored, and pressedSlot is set only if the send completed.
                        Packet h = new Packet((byte) 121);
                        h.writeInt(this.items[this.tabBar.model.selected][this.clickedIndex].id);
                        h.writeInt(1);
                        h.send();
                        this.pressedSlot = this.slots[this.tabBar.model.selected][this.clickedIndex];
                    }
                    
                    catch (Exception e) {}
                } else if (this.tabBar.model.selected == 3) {
                    Display display = this.display;
                    // Tabs other than 2 open a purchase screen; tab 3 passes 40 and the others
                    // pass 6.
                    display.showDialog(new ItemPurchaseScreen(display, this.items[this.tabBar.model.selected][this.clickedIndex], (byte) 40));
                } else {
                    Display display = this.display;
                    display.showDialog(new ItemPurchaseScreen(display, this.items[this.tabBar.model.selected][this.clickedIndex], (byte) 6));
                }
            }
        }
        // Handled even while the tab is pending, since these ids are below 2000.
        switch (event.id) {
            case 1001: {
                if (event.source.pendingIndex >= 0) {
                    this.tabBar.setSelectedIndex(event.source.pendingIndex);
                    // Switching to a tab with no items requests its data.
                    this.resetSelection();
                }
                break;
            }
            case 999: {
                Game.getInstance();
                Game.closeScreen();
                break;
            }
            case 998: {
                Game.getInstance();
                Game.sendCommand(86);
            }
        }
    }

    @Override
    public void onUpdate() {
        this.tabBar.resetScroll();
        if (!this.tabLoaded[this.tabBar.model.selected]) {
            this.grids[this.tabBar.model.selected].animate();
            int i = 0;
            while (i < this.slots[this.tabBar.model.selected].length) {
                this.slots[this.tabBar.model.selected][i].prepare();
                this.slotStates[this.tabBar.model.selected][i].animate();
                if (this.slotStates[this.tabBar.model.selected][i].hoverIndex != -1) {
                    this.slots[this.tabBar.model.selected][i].selected = true;
                } else {
                    this.slots[this.tabBar.model.selected][i].selected = false;
                }
                ++i;
            }
        }
    }

    /**
     * Builds a tab's items, slot buttons and hit boxes from the game's current item list, in
     * order. It runs only when the tab has no item array, so repeat calls after that do nothing.
     */
    public void initTab(int id, Item[][] optionItems, boolean[] optionActive) {
        if (this.items[id] == null) {
            this.tabLoaded[id] = false;
            this.items[id] = new Item[Game.getInstance().shopItems.size()];
            int item_column_width = this.cellWidth;
            int item_row_height = this.rowHeight;

            // Tab 3 shows 2 visible rows of 75 px; other tabs show 3 rows of rowHeight.
            byte rows = 3;
            if (id==3) {
                rows = 2;
                item_row_height = 75;
            }
            this.grids[id] = new GridPanel((byte) 1, 7, this.getContentTop() + 25, item_column_width * 3, item_row_height * rows, item_row_height, Log.ceilDiv(this.items[id].length, 3), 3);
            this.slots[id] = new Button[this.items[id].length];
            this.slotStates[id] = new Scroller[this.items[id].length];
            int i = 0;
            for (int i2 = 0; i2 < this.grids[id].rows; ++i2) {
                int i_4 = i2 * item_row_height;
                int i3 = 0;
                while (i3 < this.grids[id].columns) {
                    int i5 = i3 * item_column_width;
                    this.items[id][i] = (Item) Game.getInstance().shopItems.elementAt(i);

                    if (id==3) {
                        // Tab 3 buttons sit at (38, 47) within the cell and others at (40, 14).
                        // buildComponents offsets its icon hit areas to match these positions.
                        this.slots[id][i] = new Button(i5 + 38, i_4 + 47, 0, 0, "", this, 1000, this.items[id][i].getTemplate().iconId);
                        this.slotStates[id][i] = new GridHitbox((byte) 1, 0, 0, this.slots[id][i2].width, this.slots[id][i2].height, this.slots[id][i2].height, 1, this.grids[id]);
                    } else {
                        this.slots[id][i] = new Button(i5 + 40, i_4 + 14, 0, 0, "", this, 1000, this.items[id][i].getTemplate().iconId);
                        this.slotStates[id][i] = new GridHitbox((byte) 1, 0, 0, this.slots[id][i2].width, this.slots[id][i2].height, this.slots[id][i2].height, 1, this.grids[id]);
                    }
                    if (++i >= this.slots[id].length) break;
                    ++i3;
                }
                if (i >= this.slots[id].length) break;
            }
            // For tab 2, optionItems and optionActive must be non-null, and optionActive must be
            // at least as long as optionItems. options is sized to the item count, so entries past
            // optionItems.length stay null.
            if (id == 2) {
                this.options = new ShopOption[this.items[id].length];
                for (int i2 = 0; i2 < optionItems.length; ++i2) {
                    this.options[i2] = new ShopOption(Strings.optionTitlePrefix + (i2 + 1), optionItems[i2], optionActive[i2]);
                }
                this.tabLoaded[id] = false;
                // Tab 2 replaces the first grid with one option per row and moves the existing
                // slot buttons to the right edge of each row.
                this.grids[id] = new GridPanel((byte) 1, 7, this.getContentTop() + 25, this.panelWidth, this.detailRowHeight * 3, this.detailRowHeight, this.options.length, 1);
                this.slotStates[id] = new Scroller[this.options.length];
                i = 0;
                for (int i2 = 0; i2 < this.grids[id].rows; ++i2) {
                    int i_4 = i2 * this.detailRowHeight;
                    for (int i3 = 0; i3 < this.grids[id].columns; ++i3) {
                        int cellX = i3 * this.panelWidth;
                        this.slots[id][i].setPosition(cellX + this.panelWidth - 60, i_4 + 19);
                        this.slots[id][i].setEnabled(!this.options[i].active);
                        this.slotStates[id][i] = new GridHitbox((byte) 1, 0, 0, this.slots[id][i2].width, this.slots[id][i2].height, this.slots[id][i2].height, 1, this.grids[id]);
                        if (++i >= this.slots[id].length) break;
                    }
                    if (i >= this.slots[id].length) break;
                }
            }
        }
    }

    /**
     * The stock of a tab (the answer to its command): a short count and that many offers; for tab
     * 2 each offer then has a byte count of the items in its bundle, those items and whether it
     * may be bought; tab 3 ends with its lowest and highest price. They become the game's shop
     * items, and an open shop builds the tab from them.
     */
    public static void receive(int tab, Packet packet) {
        Vector offers = new Vector();
        int n = packet.readShort();
        Item[][] optionItems = new Item[tab == 2 ? n : 0][];
        boolean[] optionActive = new boolean[optionItems.length];
        for (int i = 0; i < n; i++) {
            Item item = new Item();
            item.readOffer(packet);
            offers.addElement(item);
            if (tab == 2) {
                optionItems[i] = new Item[packet.readByte()];
                for (int k = 0; k < optionItems[i].length; k++) {
                    optionItems[i][k] = new Item();
                    optionItems[i][k].read(packet);
                }
                optionActive[i] = packet.readBoolean();
            }
        }
        long min = tab == 3 ? packet.readLong() : -1L;
        long max = tab == 3 ? packet.readLong() : -1L;
        Game.getInstance().shopItems = offers;
        Vector windows = AppController.getInstance().scene.canvases;
        for (int i = 0; i < windows.size(); i++) {
            if (windows.elementAt(i) instanceof ShopScreen) {
                ShopScreen shop = (ShopScreen) windows.elementAt(i);
                if (tab == 3) {
                    shop.minPrice = min;
                    shop.maxPrice = max;
                }
                shop.initTab(tab, optionItems, optionActive);
            }
        }
    }

    @Override
    public Vector getChildren() {
        Vector components = super.getChildren();
        if (!this.tabLoaded[this.tabBar.model.selected]) {
            int i_4 = 0;
            int i_3 = 0;
            while (i_4 < this.slots[this.tabBar.model.selected].length) {
                int i = this.grids[this.tabBar.model.selected].left + this.slots[this.tabBar.model.selected][i_4].left;
                int i_2 = this.grids[this.tabBar.model.selected].top + this.slots[this.tabBar.model.selected][i_4].top - this.grids[this.tabBar.model.selected].offset;
                if (Log.containsPoint(this.grids[this.tabBar.model.selected].left, this.grids[this.tabBar.model.selected].top, this.grids[this.tabBar.model.selected].left + this.grids[this.tabBar.model.selected].width, this.grids[this.tabBar.model.selected].top + this.grids[this.tabBar.model.selected].height, i, i_2) && Log.containsPoint(this.grids[this.tabBar.model.selected].left, this.grids[this.tabBar.model.selected].top, this.grids[this.tabBar.model.selected].left + this.grids[this.tabBar.model.selected].width, this.grids[this.tabBar.model.selected].top + this.grids[this.tabBar.model.selected].height, i + this.slots[this.tabBar.model.selected][i_4].width, i_2 + this.slots[this.tabBar.model.selected][i_4].height)) {
                    this.slotStates[this.tabBar.model.selected][i_4].left = (short) i;
                    this.slotStates[this.tabBar.model.selected][i_4].top = (short) i_2;
                    // Highlighted or enabled buttons get no click area.
                    if (!(this.slots[this.tabBar.model.selected][i_4].highlighted || this.slots[this.tabBar.model.selected][i_4].enabled)) {
                        components.addElement(new Event(i_4 + 2000, (short) i, (short) i_2, (short) i + this.slotStates[this.tabBar.model.selected][i_4].width, (short) i_2 + this.slotStates[this.tabBar.model.selected][i_4].height, this.slotStates[this.tabBar.model.selected][i_4], this));
                    }
                    if (this.tabBar.model.selected == 2) {
                        for (int i2 = 0; i2 < this.options[i_3].items.length; ++i2) {
                            components.addElement(new Event(i_4 + 3000, i - 105 + i2 * 35, i_2 - 9, i - 77 + i2 * 35, i_2 + 19, this.grids[this.tabBar.model.selected], this, Integer.valueOf(i2)));
                        }
                    } else {
                        if (this.tabBar.model.selected == 3) {
                            // Moves the icon hit area onto the tab-3 icon. With the button at cell
                            // x+38, top +47, the area starts at x+38+2-35 = x+5 and top 47-23-9 =
                            // 15, matching the icon drawn at (x+5, 15).
                            i += 2;
                            i_2 -= 23;
                        }
                        // For other tabs the button sits at (x+40, 14), so the area starts at x+5,
                        // row+5, where the icon is drawn, and is 28 px square.
                        components.addElement(new Event(i_4 + 3000, i - 35, i_2 - 9, i - 7, i_2 + 19, this.grids[this.tabBar.model.selected], this));
                    }
                }
                ++i_3;
                ++i_4;
            }
        } else {
            // While the tab is pending, only the tab bar accepts input.
            components.addElement(this.tabBar.getSelectedRect());
            return components;
        }
        components.addElement(this.tabBar.getSelectedRect());
        components.addElement(new Event(1002, this.grids[this.tabBar.model.selected].left, this.grids[this.tabBar.model.selected].top, this.grids[this.tabBar.model.selected].left + this.grids[this.tabBar.model.selected].width, this.grids[this.tabBar.model.selected].top + this.grids[this.tabBar.model.selected].height, this.grids[this.tabBar.model.selected], this));
        return components;
    }

    @Override
    public void onLayerSetting(int i, Object data, AbstractLayer e) {
    }

    public ShopScreen(Display display) {
        this.display = display;
        this.closable = false;
        this.setSize(231 + 92, 220); // 323 220
        // With the 323 px width this is 310, the width of a tab-2 option row.
        this.panelWidth = this.width - 13;
        ItemListView bar = this.tabBar = new ItemListView(new Message(1001, Strings.tabLabels), 5, this.getContentTop(), this.width - 8, 23, 62, this);
        this.items = new Item[bar.model.entries.length][];
        this.slots = new Button[bar.model.entries.length][];
        this.slotStates = new Scroller[bar.model.entries.length][];
        this.grids = new GridPanel[bar.model.entries.length];
        this.tabLoaded = new boolean[bar.model.entries.length];
        bar.setSelectedIndex(0);
        // Only tab 0 is built here, with no option data; the others are built as their data
        // arrives.
        this.initTab(this.tabBar.model.selected, null, null);
        this.resetSelection();
    }

    
}
