package unnamed;

import java.util.Vector;

/**
 * The item window base: a framed window with a row of tabs. Tab 0 holds the window's own feature
 * (its slots), the tabs after it list the player's items (cells, from syncCells), and the last
 * tab is the player's bag, appended after the titles the window gives. A tap on an item cell
 * opens the item popup, whose place/remove actions move items between the bag and the window.
 * The window is left from the last tab (its button with id 0): the subclass hands the held items
 * back (releaseItems) and the window closes. Closing it any other way hands them back too.
 * Hooks: paint, onEvent, onUpdate, getChildren (Display's), selectItem (tab change),
 * syncCells (fill cells), releaseItems (hand items back).
 */
public abstract class ItemWindow extends Display {
    // event ids of the base's own hit areas and buttons
    public static final int TAB = -100;
    public static final int CELL = -103;

    public String[] titles;
    public int selectedIndex;
    // the widgets of each tab; only the current tab's are in children
    public Vector[] tabWidgets;
    public Item[] cells = new Item[0];
    public GridPanel tabBar;
    public GridPanel bagGrid;
    // the bottom buttons of a window's feature tab, set by the subclass
    public Button prevButton;
    public Button nextButton;
    public Button leaveButton;
    // the item popup's mode: 0 the player's own items, 1 picking an item for the window
    public int mode;

    public ItemWindow(Display display, String[] names) {
        this.display = display;
        this.owner = display;
        this.context = display;
        this.parent = display;
        this.closable = true;
        int n = names == null ? 0 : names.length;
        this.titles = new String[n + 1];
        for (int i = 0; i < n; ++i) {
            this.titles[i] = names[i];
        }
        this.titles[n] = Strings.bagLabel;
        this.tabWidgets = new Vector[this.titles.length];
        for (int i = 0; i < this.tabWidgets.length; ++i) {
            this.tabWidgets[i] = new Vector();
        }
        this.setSize(316, 250);
        int tabWidth = (this.width - 48) / this.titles.length;
        this.tabBar = new GridPanel((byte)0, 24, 22, tabWidth * this.titles.length, 18, tabWidth, 1, this.titles.length);
        this.bagGrid = new GridPanel((byte)1, 14, this.getContentTop() + 4, 9 * 32, this.height - this.getContentTop() - 44, 32, 1, 9);
        this.leaveButton = new Button(this.width - 70, this.height - 33, Strings.close, this, 0);
        this.addWidget(this.leaveButton, this.getLastIndex());
        this.showTab(0);
    }

    /**
     * Opens the item window that the server names over the scene: kind 0 the dismantle window,
     * 1 the bow, 2 the trade with the player name, 3 the equipment sets, 4 the deposit, 5 the buff
     * slots, 6 the coin transfer to the player name, 7 the enchanting with its bonus option slots
     * (level), 8 the fusion, 9 the upgrade, 10 the map puzzle, 11 the player's own items (GameClient).
     */
    public static void open(Packet p) {
        Display scene = AppController.getInstance().scene;
        int kind = p.readByte();
        String name = p.readString();
        int level = p.readByte();
        switch (kind) {
            case 0: scene.showDialog(new InventoryWindow(scene)); break;
            case 1: scene.showDialog(new BowWindow(scene)); break;
            case 2: scene.showDialog(new TradeWindow(scene, name)); break;
            case 3: scene.showDialog(new ItemGridPanel(scene, Strings.slotPages)); break;
            case 4: scene.showDialog(new ItemGridScreen(scene)); break;
            case 5: scene.showDialog(new StorageScreen(scene)); break;
            case 6: scene.showDialog(new TransferScreen(scene, name)); break;
            case 7: scene.showDialog(new MainContainer(scene, level)); break;
            case 8: scene.showDialog(new FusionWindow(scene)); break;
            case 9: scene.showDialog(new UpgradeWindow(scene)); break;
            case 10: scene.showDialog(new ItemPuzzleScreen(scene)); break;
            case 11: scene.showDialog(new GameClient(scene)); break;
        }
    }

    // --- tabs

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    // The index of the last tab, the bag.
    public int getLastIndex() {
        return this.titles.length - 1;
    }

    /** Shows tab index: its widgets replace the old tab's, and an item tab lists the items. */
    public void selectItem(int index) {
        this.showTab(index);
    }

    private void showTab(int index) {
        this.closePopup(this.popup);
        for (int i = 0; i < this.tabWidgets[this.selectedIndex].size(); ++i) {
            this.children.removeElement(this.tabWidgets[this.selectedIndex].elementAt(i));
        }
        this.selectedIndex = Math.max(0, Math.min(index, this.getLastIndex()));
        for (int i = 0; i < this.tabWidgets[this.selectedIndex].size(); ++i) {
            // a widget that a tab strip of the window has shown already is not added twice
            if (!this.children.contains(this.tabWidgets[this.selectedIndex].elementAt(i))) {
                this.children.addElement(this.tabWidgets[this.selectedIndex].elementAt(i));
            }
        }
        this.tabBar.pendingIndex = this.selectedIndex;
        this.bagGrid.reset();
        if (this.selectedIndex > 0) {
            this.syncCells();
        }
    }

    public BaseWidget addComponent(BaseWidget widget, int tab) {
        return this.addWidget(widget, tab);
    }

    /** Puts a widget on a tab: it shows only while that tab is shown. */
    public BaseWidget addWidget(BaseWidget widget, int tab) {
        widget.parent = this;
        this.children.removeElement(widget);
        this.tabWidgets[tab].addElement(widget);
        if (tab == this.selectedIndex) {
            this.children.addElement(widget);
        }
        return widget;
    }

    // 0 while an item tab is shown: an item picked there may be placed in the window.
    public int getSlotState() {
        return this.selectedIndex > 0 ? 0 : this.selectedIndex - 1;
    }

    public int getMode() {
        return this.mode;
    }

    /** The array an item of the item tabs came from: by default its container in PlayerState. */
    public Item[] selectTab(Item item) {
        return PlayerState.get().getContainer(item.container);
    }

    @Override
    public int getContentTop() {
        return 44;
    }

    public void setCurrentTab(int index) {
        this.selectItem(index);
    }

    // The widgets of a tab (the list that addWidget(w, tab) fills).
    public Vector getItemList(int tab) {
        return this.tabWidgets[tab];
    }

    public int getHeaderOffset() {
        return this.getContentTop();
    }

    // The top of the bottom row, where a window's paging and leave buttons sit.
    public int getPanelY() {
        return this.height - 36;
    }

    public BaseWidget addButton(BaseWidget widget, int tab) {
        return this.addWidget(widget, tab);
    }

    // --- items

    /** Fills cells with the items the item tabs list: by default every item in the bag. */
    public void syncCells() {
        Item[] bag = PlayerState.get().inventory;
        Vector v = new Vector();
        for (int i = 0; i < bag.length; ++i) {
            if (bag[i] != null) {
                v.addElement(bag[i]);
            }
        }
        this.cells = new Item[v.size()];
        v.copyInto(this.cells);
    }

    // The topmost open window of a kind: the one that a server's answer is for (null: none open).
    public static ItemWindow find(Class kind) {
        Vector windows = AppController.getInstance().scene.canvases;
        for (int i = windows.size() - 1; i >= 0; --i) {
            if (kind.isInstance(windows.elementAt(i))) {
                return (ItemWindow)windows.elementAt(i);
            }
        }
        return null;
    }

    /** The server's answer to the window's request; a window that sends none gets none. */
    public void answer(Packet p) {
        Log.warn("no answer expected: " + p.command);
    }

    /** Hands the items the window holds back; here the item popup closes. */
    public void releaseItems() {
        this.closePopup(this.popup);
    }

    // --- hooks

    @Override
    public void paint(FrameGraphics g) {
        this.drawFrame(g, this.x, this.y, this.width, this.height, this.titles[0], (byte)2, this.closable);
        this.drawTabs(g);
        if (this.selectedIndex > 0) {
            this.renderTo(g, this.bagGrid);
            for (int i = 0; i < this.cells.length; ++i) {
                Placeable.drawSlot(g, i % this.bagGrid.columns * this.bagGrid.cellSize, i / this.bagGrid.columns * this.bagGrid.cellSize, this.cells[i], i == this.bagGrid.pendingIndex);
            }
            this.drawFrame(g);
        }
    }

    // A plain panel inside the window (fillArea).
    public void drawFrame(FrameGraphics g, int x, int y, int w, int h, int kind, int shade, int edge) {
        this.fillArea(g, x, y, w, h, kind, shade, edge);
    }

    public void drawPanel(FrameGraphics g, int x, int y, int w, int h, String title, byte style, boolean closable) {
        this.drawFrame(g, x, y, w, h, title, style, closable);
    }

    // The tab titles, the shown one lit; drawn window-relative.
    public void drawTabs(FrameGraphics g) {
        GridPanel bar = this.tabBar;
        for (int i = 0; i < this.titles.length; ++i) {
            g.setColor(i == this.selectedIndex ? 0xFF5080C0 : 0xFF304860);
            g.fillRect(bar.left + i * bar.cellSize + 1, bar.top, bar.cellSize - 2, bar.height);
            TextStyle.drawAligned(TextStyle.modeNormal, g, this.titles[i], bar.left + i * bar.cellSize + bar.cellSize / 2, bar.top + 3, 2, -1);
        }
    }

    @Override
    public void onEvent(Event e, int x, int y) {
        switch (e.id) {
            case TAB:
                if (e.source.pendingIndex >= 0 && e.source.pendingIndex != this.selectedIndex) {
                    this.selectItem(e.source.pendingIndex);
                }
                break;
            case CELL:
                int i = e.source.pendingIndex;
                if (i >= 0 && i < this.cells.length && this.cells[i] != null) {
                    this.popup = Placeable.openItemMenu(e, this, this.cells[i]);
                }
                break;
            case 0:
                // the leave button of the last tab; the subclass has handed its items back
                if (this.selectedIndex == this.getLastIndex()) {
                    this.close();
                }
                break;
            default:
                super.onEvent(e, x, y);
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        this.tabBar.animate();
        if (this.selectedIndex > 0) {
            this.syncCells();
            this.bagGrid.configure(1, this.bagGrid.cellSize, Log.ceilDiv(this.cells.length, this.bagGrid.columns));
            this.bagGrid.rows = this.bagGrid.cellCount;
            this.bagGrid.animate();
        }
    }

    @Override
    public Vector getChildren() {
        Vector v = new Vector();
        v.addElement(this.tabBar.createEvent(TAB, this));
        if (this.selectedIndex > 0) {
            v.addElement(this.bagGrid.createEvent(CELL, this));
        }
        return v;
    }

    @Override
    public void onDispose() {
        this.releaseItems();
        super.onDispose();
    }
}
