/*
 * Shows a tabbed shop catalogue: a tab list picks a page, and each page shows a scrolling
 * three-column grid of offers with name, price and an image button. The constructor maps the
 * catalogue type to tab labels and one item type per tab. Pages are built lazily: initPanels asks
 * Game for the tab's items and marks the page pending, and receive stores the server's offers and
 * calls loadPage on every open view to build the page. paint, onUpdate, onEvent and getChildren
 * work on the current page only, and only while the window's first tab is selected.
 */
package unnamed;

import java.util.Vector;

public class ItemGridView extends ItemWindow {

    /**
     * Cell size in pixels; loadPage places item n at column n % 3, row n / 3, so item 4 sits at x
     * 96, y 50 inside the grid.
     */
    private int cellWidth = 96;
    private int cellHeight = 50;

    /**
     * Index of the item whose info tooltip is open; paint draws that slot as selected. Reset to -1
     * on every event.
     */
    private int selectedIndex = -1;
    /**
     * Index of the item whose purchase dialog was last opened; also reset on every event.
     */
    private int pressedIndex = -1;

    public byte cellType;

    private String[] labels;

    private byte[] itemTypes;

    private ItemListView cursor;

    /**
     * True while a page's items have been requested but not yet built; paint and onUpdate skip
     * such a page, and getChildren offers only the tab rectangle for it.
     */
    private boolean[] loaded;

    /**
     * Per-tab arrays, built by loadPage; for a built page, entry i of items, views and hitboxes
     * all describe the same offer.
     */
    public Item[][] items;
    private Button[][] views;
    private Scroller[][] hitboxes;
    private GridPanel[] grids;

    public ItemGridView(Display display, byte type, String selected_label, int page) {
        super(display, new String[] { selected_label });
        int h;
        cellType = type;
        // Pair types give two tabs, category types give five tabs of the same type, and the mixed
        // group gives five tabs with a different type each. h, the last size passed to the tab
        // list, is 87 for pairs and 57 for the five-tab layouts.
        switch (cellType) {
            case 0:
            case 1:
                labels = Strings.pairTabLabels;
                itemTypes = new byte[] { 0, 1 };
                h = 87;
                break;
            case 2:
            case 3:
                labels = Strings.pairTabLabels;
                itemTypes = new byte[] { 2, 3 };
                h = 87;
                break;
            case 4:
            case 5:
                labels = Strings.pairTabLabels;
                itemTypes = new byte[] { 4, 5 };
                h= 87;
                break;
            case 8:
            case 20:
                // A negative page selects the alternate label set and is then treated as page 0.
                if (page < 0) {
                    labels = Strings.altCategoryTabLabels;
                    page = 0;
                } else {
                    labels = Strings.categoryTabLabels;
                }
                itemTypes = new byte[] { cellType, cellType, cellType, cellType, cellType };
                h = 57;
                break;
            case 9: case 10: case 11: case 12: case 13: case 14: case 15: case 16: case 17: case 21: case 22: case 23: case 24: case 25: case 26: case 27: case 28: case 29: case 32: case 33: case 34: case 35: case 36:
                labels = Strings.categoryTabLabels;
                itemTypes = new byte[] { cellType, cellType, cellType, cellType, cellType };
                h = 57;
                break;
            case 18:
            case 19:
            case 30:
            case 37:
            case 38:
                labels = Strings.mixedTabLabels;
                itemTypes = new byte[] { 18, 30, 19, 37, 38 };
                h = 57;
                break;
            default:
                h = 87;
                break;
        }
        this.display = display;
        closable = false;
        // The tab list reports tab clicks with event id 1001, which onEvent handles.
        cursor = new ItemListView(new Message(1001, labels), 5, getContentTop(), width - 10, 23, h, this);
        // The per-tab arrays must exist before loadPage, which fills them, and before initPanels
        // reads them.
        loaded = new boolean[labels.length];
        items = new Item[labels.length][];
        views = new Button[labels.length][];
        hitboxes = new Scroller[labels.length][];
        grids = new GridPanel[labels.length];
        cursor.setSelectedIndex(page);
        // Builds the opening page from the offers Game holds now; since its items are then
        // non-null, initPanels sends no request for it.
        loadPage(cursor.model.page);
        initPanels();
    }

    private void initPanels() {
        pressedIndex = -1;
        selectedIndex = -1;
        int currentPage = cursor.model.page;
        // cellType follows the current tab, so in the mixed layout it changes each time the tab
        // changes.
        cellType = itemTypes[currentPage];
        if (items[currentPage] == null) {
            // Marks the page pending until receive calls loadPage for it.
            loaded[currentPage] = true;
            switch (cellType) {
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                    Game.getInstance();
                    // Category requests send the tab's page as a 1-based number, e.g. tab 0 is
                    // sent as 1.
                    Game.requestCategoryItems(cellType, cursor.model.page + 1);
                    break;
                default:
                    Game.getInstance();
                    Game.requestItems(cellType);
                    break;
            }
        }
    }

    @Override
    public void paint(FrameGraphics g2d) {
        super.paint(g2d);
        // The grid belongs only to the window's first tab.
        if (getSelectedIndex() != 0) {
            return;
        } 
        cursor.paint(g2d);
        if (loaded[cursor.model.page]) {
            return;
        }
        renderTo(g2d, grids[cursor.model.page]);
        int offset = g2d.originY;
        int itemIndex = 0;

        // Walks cells in the same order loadPage filled them, so itemIndex matches the item,
        // button and hitbox arrays; only rows for which the grid's isNear returns true are drawn.
        for (int row = 0; row < grids[cursor.model.page].rows; row++) {
            int rowYPos = row * cellHeight;
            for (int col = 0; col < grids[cursor.model.page].columns; col++) {
                int colXPos = col * cellWidth;

                if (grids[cursor.model.page].isNear(row)) {
                    fillArea(g2d, colXPos, rowYPos, cellWidth - 3, 47, -22, 55, 56);
                    Placeable.drawSlot(g2d, colXPos + 5, rowYPos + 5, items[cursor.model.page][itemIndex], (selectedIndex == itemIndex));
                    // Saves the current origin so the translation to the button can be undone
                    // after the price and button are drawn.
                    int oldClipHeight = g2d.originX;
                    int oldOffsetY = g2d.originY;
                    TextStyle.drawWithOffset(TextStyle.modeOutline, g2d,
                            Log.truncate(items[cursor.model.page][itemIndex].getTemplate().name, 28),
                            colXPos + 5,
                            rowYPos + 39,
                            0, -6488, -10275328);
                    Button buttonPainter = views[cursor.model.page][itemIndex];
                    // draw the price and the button relative to the button's position
                    translateBy(g2d, buttonPainter.left + oldClipHeight, oldOffsetY + buttonPainter.top);
                    TextStyle.drawWithOffset(TextStyle.modeOutline, g2d,
                            Strings.priceLabel + " " + Log.formatNumber(items[cursor.model.page][itemIndex].getStock()),
                            0, -6, 0, -1, -11184811);
                    views[cursor.model.page][itemIndex].paint(g2d);
                    // Restores the saved origin so the next cell is drawn in grid coordinates.
                    translateBy(g2d, oldClipHeight, oldOffsetY);
                }
                itemIndex++;
                // Stops at the last item, so the final row may be partly empty.
                if (itemIndex >= views[cursor.model.page].length)
                    break;
            }
            if (itemIndex >= views[cursor.model.page].length)
                break;
        }
        drawFrame(g2d);
    }

    @Override
    public void onEvent(Event event, int x, int y) {
        super.onEvent(event, x, y);
        if (getSelectedIndex() != 0) {
            return;
        } 
        pressedIndex = -1;
        selectedIndex = -1;

        // Grid events are handled only when the page is built; tab events below are handled either
        // way.
        if (!loaded[cursor.model.page]) {
            int eventId = event.id;
            // 3000+ : item info tooltip, 2000+ : purchase screen
            if (eventId >= 3000) {
                selectedIndex = eventId - 3000;
                GridPanel gridPanel = grids[cursor.model.page];
                // Places the tooltip at the button's screen position, shifted up by the grid's
                // scroll offset.
                popup = Placeable.createTooltip(this, (gridPanel.left
                        + views[cursor.model.page][selectedIndex].left) - 5, (gridPanel.top
                        + views[cursor.model.page][selectedIndex].top)
                        - gridPanel.offset - 9, 28, items[cursor.model.page][selectedIndex]);
            } else if (eventId >= 2000) {
               pressedIndex = eventId - 2000;
               display.showDialog(new ItemPurchaseScreen(display, items[cursor.model.page][pressedIndex], cellType));
            }
        }
        int tabEventId = event.id;
        if (tabEventId == 1001) {
            int tabIndex = event.source.pendingIndex;
            // A negative pending index means no tab was picked and is ignored.
            if (tabIndex >= 0) {
                cursor.setSelectedIndex(tabIndex);
                initPanels();
            }
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (getSelectedIndex() != 0) {
            return;
        }
        // Runs before the pending check, so the tab list is updated even while a page waits for
        // items.
        cursor.resetScroll();
        if (loaded[cursor.model.page]) {
            return;
        }
        grids[cursor.model.page].animate();

        for (int idx = 0; idx < views[cursor.model.page].length; idx++) {
            views[cursor.model.page][idx].prepare();
            hitboxes[cursor.model.page][idx].animate();
            // A button is highlighted exactly while its hitbox reports a hover index.
            if (hitboxes[cursor.model.page][idx].hoverIndex != -1) {
                views[cursor.model.page][idx].highlighted = true;
            } else {
                views[cursor.model.page][idx].highlighted = false;
            }
        }
        // In tutorial stage 3, on the types 4 and 5 pages, the pointer marks a point near the
        // first item at step 0 and the top-right corner of the window at step 1; it is switched on
        // at any step of that stage.
        if (Tutorial.state().stage == 3) {
            if ((cellType == 4) || (cellType == 5)) { 
                if (Tutorial.state().step == 0) {
                    int pointerX = left + 80;
                    AppController.getInstance().tutorialPointer.setPosition(pointerX, top + 80);
                } else {
                    if (Tutorial.state().step == 1) {
                        AppController.getInstance().tutorialPointer.setPosition(left + width - 10, top + 10);
                    }  
                } 
                AppController.getInstance().tutorialPointer.active = true;
            }
        }
    }

    @Override
    public void selectItem(int index) {
        super.selectItem(index);
        // cursor is null while the superclass constructor runs, so this guard skips that call;
        // returning to the first tab reselects the current page and requests its items if needed.
        if ((cursor != null) && (getSelectedIndex() == 0)) {
            cursor.setSelectedIndex(cursor.model.page);
            initPanels();
        }
    }

    @Override
    public Vector getChildren() {
        Vector childrenVector = super.getChildren();
        if (getSelectedIndex() != 0)
            return childrenVector;
        if (loaded[cursor.model.page]) {
            childrenVector.addElement(cursor.getSelectedRect());
            return childrenVector;
        }
        // Screen position is grid origin plus button offset, minus the grid's scroll offset.
        for (int childIndex = 0; childIndex < views[cursor.model.page].length; childIndex++) {
            int hitboxX = grids[cursor.model.page].left
                    + views[cursor.model.page][childIndex].left;
            int hitboxY = views[cursor.model.page][childIndex].top
                    + grids[cursor.model.page].top
                    - grids[cursor.model.page].offset;

            // only buttons lying fully inside the visible grid area are clickable
            if (!Log.containsPoint(grids[cursor.model.page].left, grids[cursor.model.page].top,
                    grids[cursor.model.page].left + grids[cursor.model.page].width,
                    grids[cursor.model.page].top + grids[cursor.model.page].height, hitboxX, hitboxY))
                continue;
            // Both the top-left and bottom-right corners must lie inside the grid, so partly
            // scrolled-out buttons are left out.
            if (!Log.containsPoint(grids[cursor.model.page].left, grids[cursor.model.page].top,
                       grids[cursor.model.page].left + grids[cursor.model.page].width,
                       grids[cursor.model.page].top + grids[cursor.model.page].height,
                       (hitboxX + views[cursor.model.page][childIndex].width),
                       (hitboxY + views[cursor.model.page][childIndex].height))) 
                continue;
            // Stores the on-screen position in the hitbox so its hover tracking matches where the
            // button is drawn; values are cut to the short range.
            short hitboxLeft = (short) hitboxX;
            hitboxes[cursor.model.page][childIndex].left = hitboxLeft;
            short hitboxTop = (short) hitboxY;
            hitboxes[cursor.model.page][childIndex].top = hitboxTop;
            childrenVector.addElement(new Event(childIndex + 2000, hitboxLeft, hitboxTop, 
                                        (hitboxLeft + hitboxes[cursor.model.page][childIndex].width), 
                                        (hitboxTop + hitboxes[cursor.model.page][childIndex].height), 
                                            hitboxes[cursor.model.page][childIndex], this));
            // The tooltip area is a 28-pixel square to the left of the button, from hitboxX - 35
            // to hitboxX - 7 and from hitboxY - 9 to hitboxY + 19.
            childrenVector.addElement(new Event(childIndex + 3000, (hitboxX - 35), (hitboxY - 9), (hitboxX - 7),
                                hitboxY + 19, grids[cursor.model.page], this));
        }
        // The tab rectangle and the whole grid area with id 1002 come after the buttons.
        childrenVector.addElement(cursor.getSelectedRect());
        GridPanel gridPanel = grids[cursor.model.page];
        childrenVector.addElement(new Event(1002, gridPanel.left, gridPanel.top, 
                        (gridPanel.left + gridPanel.width), 
                        (gridPanel.top + gridPanel.height),
                            gridPanel, this));
        return childrenVector;
    }

    /**
     * The server's answer to a catalogue request (Game.SHOP_ITEMS, SHOP_CATEGORY_ITEMS): a short
     * count, then that many offers. They become the game's shop items, and each open catalogue
     * that waits for its shown page builds it from them.
     */
    public static void receive(Packet packet) {
        Vector offers = new Vector();
        int n = packet.readShort();
        for (int i = 0; i < n; i++) {
            Item item = new Item();
            item.readOffer(packet);
            offers.addElement(item);
        }
        Game.getInstance().shopItems = offers;
        Vector windows = AppController.getInstance().scene.canvases;
        for (int i = 0; i < windows.size(); i++) {
            if (windows.elementAt(i) instanceof ItemGridView) {
                ItemGridView view = (ItemGridView) windows.elementAt(i);
                view.loadPage(view.cursor.model.page);
            }
        }
    }

    /**
     * Returns early once the current page's items exist; otherwise builds the page from Game's
     * shop items and clears its pending mark.
     */
    public void loadPage(int page) {
        if (items[cursor.model.page] != null) {
            return;
        }
        loaded[page] = false;
        items[page] = new Item[Game.getInstance().shopItems.size()];
        // Three columns wide; the row count is the item count divided by 3 through ceilDiv.
        grids[page] = new GridPanel((byte) 1, 7, getContentTop() + 25, cellWidth * 3, cellHeight * 3, cellHeight, Log.ceilDiv(items[page].length, 3), 3);
        views[page] = new Button[items[page].length];
        hitboxes[page] = new Scroller[items[page].length];

        int itemIndex = 0;
        for (int row = 0; row < grids[page].rows; row++) {
            int rowYPos = row * cellHeight;
            for (int col = 0; col < grids[page].columns; col++) {
                int colXPos = col * cellWidth;
                // Each cell takes the next shop offer in order, so with 7 offers rows 0 and 1 hold
                // items 0 to 5, and item 6 sits alone in row 2.
                items[page][itemIndex] = (Item) Game.getInstance().shopItems.elementAt(itemIndex);

                // The button fires id 1000 and sits 40 pixels right and 14 down inside its cell,
                // e.g. at x 232, y 64 for column 2, row 1.
                views[page][itemIndex] = new Button(colXPos + 40, rowYPos + 14, 0, 0, "", this, 1000,
                        items[page][itemIndex].getImage());

                // The hitbox takes its size from the button, so it must be made after the button.
                hitboxes[page][itemIndex] = new GridHitbox((byte) 1, 0, 0,
                        views[page][itemIndex].width,
                        views[page][itemIndex].height,
                        views[page][itemIndex].height, 1, grids[page]);

                itemIndex++;
                if (itemIndex >= views[page].length)
                    break;
            }
            if (itemIndex >= views[page].length)
                break;
        }
    }

}
