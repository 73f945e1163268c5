/*
 * Shows a tabbed shop window whose tabs are filled on demand from server replies. Switching tabs
 * runs resetSelection, which sends a tab-specific command when the tab has no items yet. The
 * static receive parses the reply into the game's shop item list and calls initTab on each open
 * shop, which builds that tab's items, buttons, hit boxes and scrolling grid. All per-tab state
 * sits in parallel arrays indexed by tabBar.model.selected, and paint, getChildren, onUpdate and
 * onEvent touch a tab's content only while tabLoaded for it is false. Tab 2 lays out bundles one
 * per row, tab 3 shows sale cards with a price range, and the other tabs share a three-column
 * grid.
 */
package unnamed;

import java.util.Vector;

public class ShopScreen extends Screen {
    
    /**
     * Bundles of tab 2, one per offer, at the same index as that tab's items and slots; only
     * initTab for id 2 creates them.
     */
    public ShopOption[] options;
    /**
     * Button of the tab 2 offer whose buy packet was last sent; onEvent clears it at the start of
     * every event.
     */
    public Button pressedSlot;
    /**
     * Cell sizes in pixels for the grid tabs; tab 3 keeps this width but uses 75-pixel rows, set
     * in initTab and paint.
     */
    private int cellWidth = 102;
    private int rowHeight = 50;
    private int detailRowHeight = 50;
    /**
     * Slot whose tooltip was opened by an event with id 3000 or more, -1 for none; paint uses it
     * to highlight that slot.
     */
    private int selectedIndex = -1;
    /**
     * Slot bought by an event with id from 2000 up to 2999, -1 otherwise.
     */
    private int clickedIndex = -1;
    /**
     * Bundle item column chosen for a tab 2 tooltip; paintDetailsView highlights a bundle item
     * only when both this and selectedIndex match.
     */
    private int selectedColumn = -1;
    /**
     * Price bounds of tab 3, set by receive; a negative value hides that half of the range line.
     */
    public long minPrice = -1L;
    public long maxPrice = -1L;
    /**
     * Width of a tab 2 row, derived from the window width in the constructor.
     */
    private int panelWidth;
    public ItemListView tabBar;
    /**
     * This and the next four arrays have one entry per tab label and are indexed by tab; a null
     * items entry means the tab has not been built.
     */
    public Item[][] items;
    private Button[][] slots;
    private Scroller[][] slotStates;
    private GridPanel[] grids;
    /**
     * True from the moment resetSelection requests a tab until initTab builds it; while true, only
     * the frame and tab bar are drawn and the tab's slots take no input.
     */
    private boolean[] tabLoaded;

    /**
     * Clears all selections and, when the now selected tab has no items, marks it as pending and
     * sends the command that asks for its stock: tabs 0 to 4 map to commands 6, 7, 39, 40 and 105.
     * A tab that is already built sends nothing, so going back to it reuses its old list. Called
     * by the constructor and by the 1001 tab event.
     */
    private void resetSelection() {
        this.selectedColumn = -1;
        this.clickedIndex = -1;
        this.selectedIndex = -1;
        if (this.items[this.tabBar.model.selected] == null) {
            // Set before sending so that paint and input skip the tab until receive has called
            // initTab, which clears it again.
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
     * Draws a three-column grid tab row by row, with i counting across rows so slot i sits at row
     * i/3, column i%3. Only rows that the grid reports through isNear are drawn. With 7 items the
     * third row draws only item 6; then i reaches 7 and both loops stop.
     */
    private void paintGridView(FrameGraphics j) {
        GridPanel active_list = this.grids[this.tabBar.model.selected];
        this.renderTo(j, active_list);
        int i = 0;
        int row = 0;
        while (row < active_list.rows) {
            int cellY = row * this.rowHeight;
            int column = 0;
            while (column < active_list.columns) {
                int cellX = column * this.cellWidth;
                if (this.grids[this.tabBar.model.selected].isNear(row)) {
                    // Cell background, 3 pixels smaller than the cell in each direction so that
                    // neighbouring cells keep a gap.
                    fillArea(j, cellX, cellY, this.cellWidth - 3, 47, -22, 55, 56);
                    int slotX = cellX + 5;
                    Placeable.drawSlot(j, slotX, cellY + 5, this.items[this.tabBar.model.selected][i], this.selectedIndex == i);
                    // Origin in effect after renderTo, saved so the button can be drawn in its own
                    // coordinates and the origin restored afterwards.
                    int originX = j.originX;
                    int originY = j.originY;
                    TextStyle.drawPlainAt(TextStyle.modeOutline, j, Log.truncate(this.items[this.tabBar.model.selected][i].getTemplate().name, 30), slotX, cellY + 39, 0, -6488, -10275328);
                    Button u_button = this.slots[this.tabBar.model.selected][i];
                    // Moves the origin to the slot button, so the quantity label and the button
                    // paint relative to the button's position in the grid.
                    translateBy(j, u_button.left + originX, originY + u_button.top);
                    TextStyle.drawWithOffset(TextStyle.modeOutline, j, Strings.quantityLabel + " " + Log.formatNumber(this.items[this.tabBar.model.selected][i].getStock()), 0, -6, 0, -1, -11184811);
                    this.slots[this.tabBar.model.selected][i].paint(j);
                    translateBy(j, originX, originY);
                }
                ++i;
                if (i >= this.slots[this.tabBar.model.selected].length) {
                    break;
                }
                ++column;
            }
            if (i >= this.slots[this.tabBar.model.selected].length) break;
            ++row;
        }
        // Frame and grid decoration are drawn after all cells so they lie on top of them.
        drawFrame(j);
        this.grids[this.tabBar.model.selected].drawAt(j, -10, -12);
    }

    /**
     * Draws tab 2 with one bundle per row, so i equals the row number and isNear(i) picks the
     * visible rows. Each row has a title whose style depends on its position for the first ten
     * rows, the bundle's items 35 pixels apart from x 134, and the buy button with the offer's
     * quantity. An exception anywhere ends this frame's drawing of the list without reaching the
     * caller.
     */
    private void paintDetailsView(FrameGraphics j) {
        try {
            GridPanel active_list = this.grids[this.tabBar.model.selected];
            this.renderTo(j, active_list);
            int i = 0;
            int cellY = 0;
            int row = 0;
            while (row < active_list.rows) {
                cellY = row * this.detailRowHeight;
                for (int column = 0; column < active_list.columns; ++column) {
                    if (this.grids[this.tabBar.model.selected].isNear(i)) {
                        // Background starts at x 125, right of the title, and spans the panel
                        // width less 133.
                        fillArea(j, 125, cellY, this.panelWidth - 133, this.detailRowHeight - 3, -22, 55, 56);
                        // The case is the 1-based row; rows past the tenth get no title.
                        switch (i + 1) {
                            case 1: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, cellY + 25, 0, -3089954, 5, 0);
                                break;
                            }
                            case 2: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, cellY + 25, 0, -5389736, 5, 0);
                                break;
                            }
                            case 3: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, cellY + 25, 0, -16609665, 5, 0);
                                break;
                            }
                            case 4: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, cellY + 25, 0, -37888, 4, 0);
                                break;
                            }
                            case 5: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, cellY + 25, 0, -3407617, 5, 0);
                                break;
                            }
                            case 6: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, cellY + 25, 0, -1506443, 4, 0);
                                break;
                            }
                            case 7: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, cellY + 25, 0, -65536, 4, 0);
                                break;
                            }
                            case 8: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, cellY + 25, 0, -16733953, 3, 0);
                                break;
                            }
                            case 9: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, cellY + 25, 0, -16711774, 3, 0);
                                break;
                            }
                            case 10: {
                                TextStyle.drawStyled(TextStyle.modeItalic, j, this.options[i].title, 10, cellY + 25, 0, -590080, 3, 0);
                            }
                        }
                        // Bundle item k sits at x 134 + 35k, so the third item is at x 204; it is
                        // highlighted only when both the tooltip row and the tooltip column match.
                        for (int i5 = 0; i5 < this.options[i].items.length; ++i5) {
                            Placeable.drawSlot(j, 134 + i5 * 35, cellY + 10, this.options[i].items[i5], this.selectedIndex == i && this.selectedColumn == i5);
                        }
                        int originX = j.originX;
                        int originY = j.originY;
                        Button u_button = this.slots[this.tabBar.model.selected][i];
                        translateBy(j, u_button.left + originX, u_button.top + originY);
                        TextStyle.drawAligned(TextStyle.modeNormal, j, Strings.quantityLabel + " " + Log.formatNumber(this.items[this.tabBar.model.selected][i].getStock()), 0, -8, 0, -1);
                        this.slots[this.tabBar.model.selected][i].paint(j);
                        translateBy(j, originX, originY);
                    }
                    if (++i >= this.slots[this.tabBar.model.selected].length) break;
                }
                if (i >= this.slots[this.tabBar.model.selected].length) break;
                ++row;
            }
            drawFrame(j);
            this.grids[this.tabBar.model.selected].drawAt(j, -15, -12);
        }
        
        catch (Exception e) {
        }
    }

    @Override
    public void paint(FrameGraphics j) {
        drawFrame(j, this.left, this.top, this.width, this.height, Strings.shopTitle, (byte) 2, this.closable);
        this.tabBar.paint(j);
        // Content is drawn only for a built tab; while its request is pending, only the frame and
        // the tab bar appear.
        if (!this.tabLoaded[this.tabBar.model.selected]) {

            // Tab 3 draws sale cards inline: an empty tab shows a message in place of cards,
            // otherwise a price range at the bottom and a 75-pixel-high card per item.
            if (this.tabBar.model.selected == 3) {
                if (this.items[this.tabBar.model.selected].length == 0) {
                    TextStyle.drawFramed(TextStyle.modeBold, j, Strings.emptyShopText, this.width / 2, this.height / 2 + 10, 2, -2560, 2, 1, 3);

                }
                else {
                    String minText = "";
                    String maxText = "";
                    if (this.minPrice >= 0L) {
                        minText = Strings.minPriceLabel + Log.formatNumber(this.minPrice);
                    }
                    if (this.maxPrice >= 0L) {
                        maxText = Strings.maxPriceLabel + Log.formatNumber(this.maxPrice);
                    }
                    // Joins the two labels with " - " only when both bounds are known; with min
                    // 100 and max -1 only the min label shows, and with both negative the line is
                    // empty.
                    TextStyle.drawPlain(j, this.minPrice >= 0L && this.maxPrice >= 0L ? minText + " - " + maxText : minText + maxText, this.width / 2, this.height - 10, 2, -2560);

                    int cell_size = 75;

                    GridPanel active_list = this.grids[this.tabBar.model.selected];
                    this.renderTo(j, active_list);
                    int i = 0;
                    int cellY = 0;
                    int row = 0;
                    while (row < active_list.rows) {
                        cellY = row * cell_size;
                        for (int column = 0; column < active_list.columns; ++column) {
                            int x = column * this.cellWidth;
                            if (this.grids[this.tabBar.model.selected].isNear(row)) {
                                fillArea(j, x, cellY, this.cellWidth - 3, cell_size - 3, -22, 55, 56);
                                TextStyle.drawWithOffset(TextStyle.modeOutline, j, Log.truncate(this.items[this.tabBar.model.selected][i].getTemplate().name, 30), x + 5, cellY + 8, 0, -6488, -10275328);
                                TextStyle.drawWithOffset(TextStyle.modeOutline, j, Strings.saleLabels[0] + Log.formatNumber(this.items[this.tabBar.model.selected][i].basePrice), x + 38, cellY + 19, 0, -1, -10275328);
                                TextStyle.drawWithOffset(TextStyle.modeOutline, j, Strings.saleLabels[1] + Log.formatNumber(this.items[this.tabBar.model.selected][i].getStock()), x + 38, cellY + 28, 0, -1, -10275328);
                                final int discount = this.items[this.tabBar.model.selected][i].discount;
                                // Discount 0 shows the fourth sale label, a positive discount is
                                // formatted into the third label, and a negative one shows
                                // neither.
                                if (discount == 0) {
                                    TextStyle.drawWithOffset(TextStyle.modeNormal, j, Strings.saleLabels[3], x + 38, cellY + 39, 0, -65536, -11184811);
                                } else if (discount > 0) {
                                    TextStyle.drawWithOffset(TextStyle.modeOutline, j, Log.format(Strings.saleLabels[2], "" + this.items[this.tabBar.model.selected][i].discount), x + 38, cellY + 37, 0, -16711681, -10275328);
                                }
                                Placeable.drawSlot(j, x + 5, cellY + 15, this.items[this.tabBar.model.selected][i], this.selectedIndex == i);
                                Graphics.drawImage(j, 757, 0, x + 9, cellY + 43, 20);
                                // Integer percentage from stock and basePrice; stock 75 with
                                // basePrice 100 gives "-25%"; no list price gives "-0%".
                                TextStyle.drawWithOffset(TextStyle.modeOutline, j, "-" + (this.items[this.tabBar.model.selected][i].basePrice == 0 ? 0 : 100 - this.items[this.tabBar.model.selected][i].getStock() * 100 / this.items[this.tabBar.model.selected][i].basePrice) + "%", x + 18, cellY + 52, 2, -1, -10275328);
                                int originX = j.originX;
                                int originY = j.originY;
                                Button u_button = this.slots[this.tabBar.model.selected][i];
                                translateBy(j, u_button.left + originX, u_button.top + originY);
                                // A card with discount 0 does not paint its button and flags it
                                // enabled, which getChildren reads to leave out that card's buy
                                // area.
                                if (this.items[this.tabBar.model.selected][i].discount == 0) {
                                    this.slots[this.tabBar.model.selected][i].enabled = true;
                                } else {
                                    this.slots[this.tabBar.model.selected][i].paint(j);
                                }
                                translateBy(j, originX, originY);
                            }
                            if (++i < this.slots[this.tabBar.model.selected].length) continue;
                            break;
                        }
                        if (i >= this.slots[this.tabBar.model.selected].length) break;
                        ++row;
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

    /**
     * Handles input from the areas that getChildren builds. For a built tab, ids from 3000 open a
     * tooltip for slot id - 3000 and ids from 2000 buy slot id - 2000; for example, 2004 buys the
     * fifth item. The fixed ids 1001, 999 and 998 are handled afterwards whatever the tab's state.
     */
    @Override
    public void onEvent(Event event, int x, int y) {
        // Each event starts from no selection, so a tooltip highlight lasts only until the next
        // event.
        this.pressedSlot = null;
        this.selectedColumn = -1;
        this.clickedIndex = -1;
        this.selectedIndex = -1;
        if (!this.tabLoaded[this.tabBar.model.selected]) {
            if (event.id >= 3000) {
                this.selectedIndex = event.id - 3000;
                if (this.tabBar.model.selected == 2) {
                    // The bundle item column arrives as event data; a negative column opens no
                    // tooltip.
                    this.selectedColumn = (Integer) event.data;
                    if (this.selectedColumn >= 0) {
                        Button slot = this.slots[this.tabBar.model.selected][this.selectedIndex];
                        // The tooltip is placed at the hit area of bundle item k, which starts 105
                        // pixels left of the button plus 35k; subtracting the grid offset turns
                        // the scrolled slot position into screen space.
                        this.popup = Placeable.createTooltip(this, this.grids[this.tabBar.model.selected].left + slot.left - 105 + this.selectedColumn * 35 + 30, this.grids[this.tabBar.model.selected].top + slot.top - this.grids[this.tabBar.model.selected].offset - 4, 28, this.options[this.selectedIndex].items[this.selectedColumn]);
                    }
                } else {
                    Button slot = this.slots[this.tabBar.model.selected][this.selectedIndex];
                    this.popup = Placeable.createTooltip(this, this.grids[this.tabBar.model.selected].left + slot.left - 5, this.grids[this.tabBar.model.selected].top + slot.top - this.grids[this.tabBar.model.selected].offset - 9, 28, this.items[this.tabBar.model.selected][this.selectedIndex]);
                }
            } else if (event.id >= 2000) {
                this.clickedIndex = event.id - 2000;
                AppController.getInstance().hintPointer.reset();
                // Tab 2 sends packet 121 at once with the offer's id and 1; the other tabs open a
                // purchase dialog for the item, passing 40 for tab 3 and 6 otherwise.
                if (this.tabBar.model.selected == 2) {
                    try {
                        Packet h = new Packet((byte) 121);
                        h.writeInt(this.items[this.tabBar.model.selected][this.clickedIndex].id);
                        h.writeInt(1);
                        h.send();
                        this.pressedSlot = this.slots[this.tabBar.model.selected][this.clickedIndex];
                    }
                    
                    catch (Exception e) {}
                } else if (this.tabBar.model.selected == 3) {
                    Display display = this.display;
                    display.showDialog(new ItemPurchaseScreen(display, this.items[this.tabBar.model.selected][this.clickedIndex], (byte) 40));
                } else {
                    Display display = this.display;
                    display.showDialog(new ItemPurchaseScreen(display, this.items[this.tabBar.model.selected][this.clickedIndex], (byte) 6));
                }
            }
        }
        switch (event.id) {
            case 1001: {
                // Switches only when the tab bar reports a pending index of 0 or more;
                // resetSelection may then request the newly selected tab.
                if (event.source.pendingIndex >= 0) {
                    this.tabBar.setSelectedIndex(event.source.pendingIndex);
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

    /**
     * Runs each frame: resets the tab bar scroll and, for a built tab, advances the grid and each
     * slot's hit box, and marks a slot selected while its hit box reports a hover index other than
     * -1.
     */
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
            // Sized from the game's current shop list, so receive has to store the list before
            // calling this.
            this.items[id] = new Item[Game.getInstance().shopItems.size()];
            int item_column_width = this.cellWidth;
            int item_row_height = this.rowHeight;

            // Grid tabs show three rows of 50 pixels and tab 3 shows two of 75. Every grid has
            // ceilDiv(n, 3) rows of three columns, so 8 items give 3 rows.
            byte rows = 3;
            if (id==3) {
                rows = 2;
                item_row_height = 75;
            }
            this.grids[id] = new GridPanel((byte) 1, 7, this.getContentTop() + 25, item_column_width * 3, item_row_height * rows, item_row_height, Log.ceilDiv(this.items[id].length, 3), 3);
            this.slots[id] = new Button[this.items[id].length];
            this.slotStates[id] = new Scroller[this.items[id].length];
            int i = 0;
            for (int row = 0; row < this.grids[id].rows; ++row) {
                int cellY = row * item_row_height;
                int column = 0;
                while (column < this.grids[id].columns) {
                    int cellX = column * item_column_width;
                    // Items are taken in list order, so slot i always holds entry i of the shop
                    // list.
                    this.items[id][i] = (Item) Game.getInstance().shopItems.elementAt(i);

                    if (id==3) {
                        // Tab 3 places the button under the card text; other tabs place it to the
                        // right of the icon.
                        this.slots[id][i] = new Button(cellX + 38, cellY + 47, 0, 0, "", this, 1000, this.items[id][i].getTemplate().iconId);
                        this.slotStates[id][i] = new GridHitbox((byte) 1, 0, 0, this.slots[id][row].width, this.slots[id][row].height, this.slots[id][row].height, 1, this.grids[id]);
                    } else {
                        this.slots[id][i] = new Button(cellX + 40, cellY + 14, 0, 0, "", this, 1000, this.items[id][i].getTemplate().iconId);
                        this.slotStates[id][i] = new GridHitbox((byte) 1, 0, 0, this.slots[id][row].width, this.slots[id][row].height, this.slots[id][row].height, 1, this.grids[id]);
                    }
                    // Stops after the last item, so a partial last row leaves no empty slots.
                    if (++i >= this.slots[id].length) break;
                    ++column;
                }
                if (i >= this.slots[id].length) break;
            }
            // Tab 2 replaces the grid with a single column of panel-wide rows, one per offer, and
            // moves the buttons built above into those rows.
            if (id == 2) {
                this.options = new ShopOption[this.items[id].length];
                // Bundles come from the arrays parsed by receive, one per offer in the same order.
                for (int i2 = 0; i2 < optionItems.length; ++i2) {
                    this.options[i2] = new ShopOption(Strings.optionTitlePrefix + (i2 + 1), optionItems[i2], optionActive[i2]);
                }
                this.tabLoaded[id] = false;
                this.grids[id] = new GridPanel((byte) 1, 7, this.getContentTop() + 25, this.panelWidth, this.detailRowHeight * 3, this.detailRowHeight, this.options.length, 1);
                this.slotStates[id] = new Scroller[this.options.length];
                i = 0;
                for (int row = 0; row < this.grids[id].rows; ++row) {
                    int cellY = row * this.detailRowHeight;
                    for (int column = 0; column < this.grids[id].columns; ++column) {
                        int cellX = column * this.panelWidth;
                        // The button sits 60 pixels in from the row's right edge; with a panel
                        // width of 310 that is x 250.
                        this.slots[id][i].setPosition(cellX + this.panelWidth - 60, cellY + 19);
                        // A bundle flagged active gets a disabled button.
                        this.slots[id][i].setEnabled(!this.options[i].active);
                        this.slotStates[id][i] = new GridHitbox((byte) 1, 0, 0, this.slots[id][row].width, this.slots[id][row].height, this.slots[id][row].height, 1, this.grids[id]);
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
        // Offers are read in order; the bundle data for tab 2 follows each offer in the stream, so
        // it has to be read inside the same loop.
        Vector offers = new Vector();
        int n = packet.readShort();
        // Bundle arrays exist only for tab 2; other tabs pass empty arrays.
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
        // Two longs are read only for tab 3, after all offers; other tabs leave -1.
        long min = tab == 3 ? packet.readLong() : -1L;
        long max = tab == 3 ? packet.readLong() : -1L;
        // Stored before initTab runs, because initTab sizes and fills the tab from this list.
        Game.getInstance().shopItems = offers;
        Vector windows = AppController.getInstance().scene.canvases;
        // Every open shop in the scene gets the data; a shop that has already built this tab keeps
        // its old items, since initTab then does nothing.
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

    /**
     * Builds the input areas for the frame. For a built tab, each slot that lies wholly inside the
     * grid's visible rectangle gets its hit box moved to screen space, a buy area (id 2000 + slot)
     * when its button is neither highlighted nor enabled, and tooltip areas (id 3000 + slot). The
     * tab bar area and one grid-wide 1002 area follow. A tab that is not built gets only the tab
     * bar area.
     */
    @Override
    public Vector getChildren() {
        Vector components = super.getChildren();
        if (!this.tabLoaded[this.tabBar.model.selected]) {
            int slot = 0;
            int option = 0;
            while (slot < this.slots[this.tabBar.model.selected].length) {
                int x = this.grids[this.tabBar.model.selected].left + this.slots[this.tabBar.model.selected][slot].left;
                // Screen position subtracts the grid's scroll offset; both the top-left and the
                // bottom-right corner must lie inside the grid, so a slot that is partly scrolled
                // out takes no input.
                int y = this.grids[this.tabBar.model.selected].top + this.slots[this.tabBar.model.selected][slot].top - this.grids[this.tabBar.model.selected].offset;
                if (Log.containsPoint(this.grids[this.tabBar.model.selected].left, this.grids[this.tabBar.model.selected].top, this.grids[this.tabBar.model.selected].left + this.grids[this.tabBar.model.selected].width, this.grids[this.tabBar.model.selected].top + this.grids[this.tabBar.model.selected].height, x, y) && Log.containsPoint(this.grids[this.tabBar.model.selected].left, this.grids[this.tabBar.model.selected].top, this.grids[this.tabBar.model.selected].left + this.grids[this.tabBar.model.selected].width, this.grids[this.tabBar.model.selected].top + this.grids[this.tabBar.model.selected].height, x + this.slots[this.tabBar.model.selected][slot].width, y + this.slots[this.tabBar.model.selected][slot].height)) {
                    this.slotStates[this.tabBar.model.selected][slot].left = (short) x;
                    this.slotStates[this.tabBar.model.selected][slot].top = (short) y;
                    if (!(this.slots[this.tabBar.model.selected][slot].highlighted || this.slots[this.tabBar.model.selected][slot].enabled)) {
                        components.addElement(new Event(slot + 2000, (short) x, (short) y, (short) x + this.slotStates[this.tabBar.model.selected][slot].width, (short) y + this.slotStates[this.tabBar.model.selected][slot].height, this.slotStates[this.tabBar.model.selected][slot], this));
                    }
                    if (this.tabBar.model.selected == 2) {
                        // One tooltip area per bundle item, 28 pixels wide and 35 apart, carrying
                        // the column as event data for onEvent; option advances with slot, so it
                        // indexes the same offer.
                        for (int itemIndex = 0; itemIndex < this.options[option].items.length; ++itemIndex) {
                            components.addElement(new Event(slot + 3000, x - 105 + itemIndex * 35, y - 9, x - 77 + itemIndex * 35, y + 19, this.grids[this.tabBar.model.selected], this, Integer.valueOf(itemIndex)));
                        }
                    } else {
                        // The single tooltip area sits left of the button; with the button at x 47
                        // it spans 12 to 40. Tab 3 shifts it up 23 and right 2 onto the card's
                        // icon.
                        if (this.tabBar.model.selected == 3) {
                            x += 2;
                            y -= 23;
                        }
                        components.addElement(new Event(slot + 3000, x - 35, y - 9, x - 7, y + 19, this.grids[this.tabBar.model.selected], this));
                    }
                }
                ++option;
                ++slot;
            }
        } else {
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

    /**
     * Sizes all per-tab arrays to the number of tab labels, selects the first tab and builds it
     * from the shop items the game already holds. Because initTab fills tab 0 first,
     * resetSelection then finds its items present and sends no request for it.
     */
    public ShopScreen(Display display) {
        this.display = display;
        this.closable = false;
        this.setSize(231 + 92, 220); // 323 220
        // Row width for tab 2, leaving a 13-pixel margin within the window.
        this.panelWidth = this.width - 13;
        ItemListView bar = this.tabBar = new ItemListView(new Message(1001, Strings.tabLabels), 5, this.getContentTop(), this.width - 8, 23, 62, this);
        this.items = new Item[bar.model.entries.length][];
        this.slots = new Button[bar.model.entries.length][];
        this.slotStates = new Scroller[bar.model.entries.length][];
        this.grids = new GridPanel[bar.model.entries.length];
        this.tabLoaded = new boolean[bar.model.entries.length];
        bar.setSelectedIndex(0);
        this.initTab(this.tabBar.model.selected, null, null);
        this.resetSelection();
    }

    
}
