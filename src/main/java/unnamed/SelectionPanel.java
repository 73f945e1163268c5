/*
 * Shows a row of tabs, an apply button and a scrolling table of option rows that come from the
 * server. Picking a tab in loadSelection empties items, rebuilds the table and sends packet -22,
 * and the static receive parses the reply and installs the rows in every open SelectionPanel.
 * items and itemTable are shared by paint, onEvent and onLayerSetting, and rebuildTable must
 * follow every change to items so the row count matches. Clicking a row opens a popup with three
 * actions, and its Message id carries the row index back to onLayerSetting, which acts on that
 * row's label.
 */
package unnamed;

import java.util.Vector;

public class SelectionPanel extends Screen {

    private Scroller itemTable;
    public Option[] items;
    private ItemListView selector;
    private OptionList actionButton;

    public SelectionPanel(Display display) {
        this.items = new Option[0];
        this.display = display;
        setSize(316, 213);
        this.closable = false;
        // Platform 16 only changes the selector's title; both variants post event 1001, which
        // onEvent handles as a tab pick.
        if (Game.getInstance().getSettings().platform == 16) {
            this.selector = new ItemListView(new Message(1001, Strings.titleVariant), 3, getContentTop(), this.width - 6, 23, 60, this);
        } else {
            this.selector = new ItemListView(new Message(1001, Strings.titleDefault), 3, getContentTop(), this.width - 6, 23, 60, this);
        }
        // The button sits just under the selector and posts 1002. selector has to exist first,
        // because rebuildTable and loadSelection read its height and model.
        this.actionButton = addOptionList(173, this.selector.getPreferredHeight() + 4, 80, 6, new Message(1002, Strings.applyLabels), this, 0);
        rebuildTable();
        loadSelection(0);
    }

    private void loadSelection(int index) {
        // Old rows are dropped at once so the previous tab's data is not shown until receive
        // installs new rows.
        this.items = new Option[0];
        rebuildTable();
        this.selector.setSelectedIndex(index);
        // The apply button is enabled only on tab 0.
        if (index != 0) {
            this.actionButton.enabled = false;
        } else {
            this.actionButton.enabled = true;
        }
        sendSelection();
        // Tabs past index 3 give the selector's own table a range of its entry count, and tabs 0
        // to 3 give it zero.
        if (index > 3) {
            ItemListView itemListView = this.selector;
            itemListView.table.configureRange(itemListView.table.cellSize, itemListView.model.entries.length);
        } else {
            this.selector.table.configureRange(this.selector.table.cellSize, 0);
        }
    }

    /**
     * Sends opcode -22 followed by two ints, the selected tab and then the selected list entry.
     * Send failures are logged, not rethrown.
     */
    private void sendSelection() {
        try {
            Packet packet = new Packet((byte) -22);
            // the picked tab and the picked entry of the list, as OptionsScreen sends them
            packet.writeInt(this.selector.model.selected);
            packet.writeInt(this.actionButton.model.selected);
            packet.send();
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void paint(FrameGraphics g) {
        drawFrame(g, this.x, this.y, this.width, this.height, Strings.frameShadeLabel, (byte) 2, this.closable);
        this.selector.paint(g);
        drawChild(g, this.itemTable);
        // Rows are drawn from y 0 downward at cellSize*i+8, so the header band and its labels use
        // negative y: the band spans -28 to 0 and the header text sits at -15.
        fillArea(g, 0, -28, this.itemTable.width, 28, -11, 55, 56);
        TextStyle.drawRight(TextStyle.modeBold, g, Strings.headerIndex, 20, -15, (byte) 2, -6488, -10275328);
        // Tab 5 uses its own column order and headers. Every other tab uses the layout below.
        if (this.selector.model.selected == 5) {
            TextStyle.drawRight(TextStyle.modeBold, g, Strings.headerName, 70, -15, (byte) 2, -6488, -10275328);
            TextStyle.drawRight(TextStyle.modeBold, g, Strings.headerValue, 130, -15, (byte) 2, -6488, -10275328);
            TextStyle.drawRight(TextStyle.modeBold, g, Strings.headerType, 204, -15, (byte) 2, -6488, -10275328);
            TextStyle.drawRight(TextStyle.modeBold, g, Strings.headerExtra, 274, -15, (byte) 2, -6488, -10275328);
            renderTo(g, this.itemTable);
            // Only rows that isNear reports are drawn, and the pendingIndex row gets its highlight
            // fill before its text so the text lands on top. Row numbers are shown 1-based, and
            // items is indexed by row, so cellCount must not exceed items.length.
            for (int i = 0; i < this.itemTable.cellCount; i++) {
                if (this.itemTable.isNear(i)) {
                    if (i == this.itemTable.pendingIndex) {
                        g.setColor(13136426);
                        g.fillRect(0, i * this.itemTable.cellSize, this.itemTable.width, this.itemTable.cellSize);
                    }
                    Option option = this.items[i];
                    TextStyle.drawRight(TextStyle.modeNormal, g, "" + (i + 1), 20, this.itemTable.cellSize * i + 8, (byte) 2, -3604601, -16777216);
                    TextStyle.drawRight(TextStyle.modeNormal, g, option.extra, 70, this.itemTable.cellSize * i + 8, (byte) 2, -3604601, -16777216);
                    TextStyle.drawRight(TextStyle.modeNormal, g, "" + option.value, 130, this.itemTable.cellSize * i + 8, (byte) 2, -3604601, -16777216);
                    // The type column joins kind and index, so kind 3 with index 1 shows as 3/1.
                    TextStyle.drawRight(TextStyle.modeNormal, g, option.kind + "/" + option.index, 208, this.itemTable.cellSize * i + 8, (byte) 2, -3604601, -16777216);
                    TextStyle.drawRight(TextStyle.modeNormal, g, option.label, 274, this.itemTable.cellSize * i + 8, (byte) 2, -3604601, -16777216);
                }
            }
            drawFrame(g);
            // Returning here keeps the default layout below from being drawn over tab 5.
            return;
        }
        TextStyle.drawRight(TextStyle.modeBold, g, Strings.headerNameAlt, 70, -15, (byte) 2, -6488, -10275328);
        TextStyle.drawRight(TextStyle.modeBold, g, Strings.headerValueAlt, 130, -15, (byte) 2, -6488, -10275328);
        TextStyle.drawRight(TextStyle.modeBold, g, Strings.headerTypeAlt, 204, -15, (byte) 2, -6488, -10275328);
        TextStyle.drawRight(TextStyle.modeBold, g, Strings.headerExtraAlt, 274, -15, (byte) 2, -6488, -10275328);
        renderTo(g, this.itemTable);
        for (int i = 0; i < this.itemTable.cellCount; i++) {
            if (this.itemTable.isNear(i)) {
                if (i == this.itemTable.pendingIndex) {
                    g.setColor(13136426);
                    g.fillRect(0, i * this.itemTable.cellSize, this.itemTable.width, this.itemTable.cellSize);
                }
                Option option = this.items[i];
                TextStyle.drawRight(TextStyle.modeNormal, g, "" + (i + 1), 20, this.itemTable.cellSize * i + 8, (byte) 2, -3604601, -16777216);
                TextStyle.drawRight(TextStyle.modeNormal, g, option.label, 70, this.itemTable.cellSize * i + 8, (byte) 2, -3604601, -16777216);
                TextStyle.drawRight(TextStyle.modeNormal, g, Log.formatNumber(option.kind), 130, this.itemTable.cellSize * i + 8, (byte) 2, -3604601, -16777216);
                // option.index comes from a signed byte in receive and must be a valid index into
                // AppController.masks.
                TextStyle.drawRight(TextStyle.modeNormal, g, AppController.getInstance().masks[option.index].name, 208, this.itemTable.cellSize * i + 8, (byte) 2, -3604601, -16777216);
                TextStyle.drawRight(TextStyle.modeNormal, g, option.extra, 274, this.itemTable.cellSize * i + 8, (byte) 2, -3604601, -16777216);
            }
        }
        drawFrame(g);
    }

    @Override
    public void onEvent(Event event, int x, int y) {
        switch (event.id) {
            case 1001:
                // 1001 comes from the selector, and a negative pendingIndex means no tab was hit,
                // so the event is ignored.
                int rowIndex = event.source.pendingIndex;
                if (rowIndex >= 0) {
                    loadSelection(rowIndex);
                    return;
                }
                break;
            case 1003:
                int selectedIndex = event.source.pendingIndex;
                if (selectedIndex >= 0) {
                    // The three entries map to ids 2002 to 2004 in onLayerSetting. The list is
                    // never empty here, so the size check always passes.
                    Vector vector = new Vector();
                    vector.addElement(new MenuItem(2002, Strings.menuAction1));
                    vector.addElement(new MenuItem(2003, Strings.menuAction2));
                    vector.addElement(new MenuItem(2004, Strings.menuAction3));
                    if (vector.size() > 0) {
                        String[] options = new String[vector.size()];
                        short[] actions = new short[vector.size()];
                        for (int i = 0; i < vector.size(); i++) {
                            MenuItem item = (MenuItem) vector.elementAt(i);
                            options[i] = item.label;
                            actions[i] = (short) item.id;
                        }
                        // The popup opens 25 pixels right of the click, and its Message id is the
                        // row index, which onLayerSetting reads back as message.id.
                        this.popup = Placeable.openPopup(this, 25 + x, y, new Message(selectedIndex, actions, options));

                        return;
                    }
                }
                break;
        }
    }

    @Override
    public void onUpdate() {
        this.selector.resetScroll();
        this.itemTable.animate();
    }

    @Override
    public Vector getChildren() {
        Vector vector = super.getChildren();
        vector.addElement(this.selector.getSelectedRect());
        // Registers the table as a source of event 1003 aimed at this panel, the id that onEvent
        // treats as a row click.
        vector.addElement(this.itemTable.createEvent(1003, this));
        int i = this.selector.model.id;
        return vector;
    }

    @Override
    public void onLayerSetting(int id, Object value, AbstractLayer layer) {
        switch (id) {
            case 1002:
                // 1002 is the apply button, and it resends the current tab and button selection.
                sendSelection();
                break;
            case 2002: {
                Message message = (Message) value;
                try {
                    Game.getInstance();
                    Game.selectOption(this.items[message.id].label);
                    return;
                } catch (Exception e) {
                    Log.logException(e);
                    AppController.getInstance().scene.showMessage(Strings.optionSendError, -1);
                    return;
                }
            }
            case 2003: {
                Message message = (Message) value;
                try {
                    Game.getInstance();
                    Game.applyOption(this.items[message.id].label);
                    return;
                } catch (Exception e) {
                    Log.logException(e);
                    AppController.getInstance().scene.showMessage(Strings.optionSendError, -1);
                    return;
                }
            }
            case 2004: {
                Message message = (Message) value;
                try {
                    // The label is stored in GameState.selectedOption before the chat screen
                    // opens. A failure here is only logged, with no message shown, and falls
                    // through to default, which returns.
                    GameState.selectedOption = this.items[message.id].label;
                    Game.getInstance().showMessage(this.items[message.id].label, new ChannelChatScreen(Game.getInstance(), 6));
                    return;
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
            default:
                return;
        }
    }

    public void rebuildTable() {
        // The row count is fixed from items.length at build time, so rebuild after replacing
        // items. The table starts 28 pixels below the selector, leaving room for the header strip.
        // A row menu still open names a row of the old items, so it goes with them.
        closePopup(this.popup);
        this.itemTable = new Scroller((byte) 1, 4, this.selector.getPreferredHeight() + 28, this.width - 8, 126, 18, this.items.length);
    }

    /**
     * The server's answer to -22: the rows of the picked tab (byte count, then per row its label,
     * long value, int kind, byte index into AppController.masks and extra text). The open panel
     * shows them.
     */
    public static void receive(Packet packet) {
        // The count is read unsigned, so from 0 to 255 rows. All rows are read before any panel is
        // looked up, whether or not a panel is open.
        Option[] rows = new Option[packet.readByte() & 0xFF];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Option();
            rows[i].label = packet.readString();
            rows[i].value = packet.readLong();
            rows[i].kind = packet.readInt();
            rows[i].index = packet.readByte();
            rows[i].extra = packet.readString();
        }
        Vector windows = AppController.getInstance().scene.canvases;
        for (int i = 0; i < windows.size(); i++) {
            // Each open panel gets the same array, and its table is rebuilt so cellCount matches
            // the new row count.
            if (windows.elementAt(i) instanceof SelectionPanel) {
                SelectionPanel panel = (SelectionPanel) windows.elementAt(i);
                panel.items = rows;
                panel.rebuildTable();
            }
        }
    }
}
