/*
 * Shows a vertical list of labels from a Message, where each label index owns a Vector of widgets,
 * and swaps which group sits in children when the selection changes. setMenu must run before
 * paint, onUpdate, addItem or selectItem, because it creates the Scroller and the per-label arrays
 * they index. getChildren hands out a -9997 event built by the Scroller, and onEvent turns its
 * pendingIndex into selectItem when it differs from the current selection.
 */
package unnamed;

import java.util.Vector;

/**
 * Menu of labels where each label owns its own group of children. Only the selected label's group
 * is kept in children.
 */
public abstract class MenuScreen extends Screen {
    public Message menu;
    private Scroller listLayout;
    private Vector[] itemLists;
    public boolean[] hasBadge;
    public boolean[] hidden;
    public int rowPadding = 10;

    public MenuScreen(Display parent) {
        display = parent;
        // The screen is 20 pixels narrower and shorter than the app's width and height.
        setSize(AppController.getInstance().width - 20, AppController.getInstance().height - 20);
    }

    /**
     * The box is cellHeight minus rowPadding tall and the text is centred in it; a pressed row
     * uses style 12 and sits one pixel lower, so cellHeight 50 puts text at y + 21 instead of y +
     * 20.
     */
    private void drawRow(FrameGraphics g, int y, int cellHeight, int arrowId, String text, boolean selected) {
        BoxRenderer.drawBox(g, arrowId, 0, y, 3, cellHeight - rowPadding, 19);
        if (selected) {
            TextStyle.drawText(FrameGraphics.fontOfSize(23.0f), g, text, y + ((cellHeight - rowPadding) / 2) + 1, 12, 2, -2560, 0);
        } else {
            TextStyle.drawText(FrameGraphics.fontOfSize(23.0f), g, text, y + ((cellHeight - rowPadding) / 2), 11, 2, -2560, 0);
        }
    }

    @Override
    public void paint(FrameGraphics g) {
        drawFrame(g, x, y, width, height, "", (byte) 20, closable);
        renderTo(g, listLayout);
        int i = 0;
        while (i < menu.entries.length) {
            if (!hidden[i]) {
                if (i == menu.selected) {
                    // Row i always starts at cellSize * i, so a hidden row leaves a gap instead of
                    // shifting later rows; the pressed look follows the scroller's hoverIndex, not
                    // the selection.
                    drawRow(g, listLayout.cellSize * i, listLayout.cellSize, 78, menu.entries[i], i == listLayout.hoverIndex);
                } else {
                    drawRow(g, listLayout.cellSize * i, listLayout.cellSize, 76, menu.entries[i], i == listLayout.hoverIndex);
                }
                if (hasBadge[i]) {
                    // The badge sits near the row's bottom: with cellSize 50 and rowPadding 10,
                    // row 0 gets y 50 - 10 - 4 = 36.
                    Graphics.drawImage(g, 713, 0, ((i + 1) * listLayout.cellSize) - rowPadding - 4, 2, 0);
                }
            }
            i++;
        }
        drawFrame(g);
    }

    @Override
    public void onEvent(Event e, int x, int y) {
        try {
            if (e.id != -9997) {
                super.onEvent(e, x, y);
            } else if (e.source.pendingIndex >= 0 && menu.selected != e.source.pendingIndex) {
                if (this instanceof Harbor) {
                    Game.getInstance().harborTab = (byte) e.source.pendingIndex;
                }
                selectItem(e.source.pendingIndex);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onUpdate() {
        listLayout.animate();
    }

    public void selectItem(int index) {
        menu.selected = index;
        int i = 0;
        int j = 0;
        // Every group's widgets are removed, not only the old selection's; an index at or past the
        // label count throws in the loop after this one.
        while (j < itemLists.length) {
            int k = 0;
            while (k < itemLists[j].size()) {
                children.removeElement(itemLists[j].elementAt(k));
                k++;
            }
            j++;
        }
        while (i < itemLists[menu.selected].size()) {
            children.addElement(itemLists[menu.selected].elementAt(i));
            i++;
        }
    }

    public void addItem(BaseWidget item, int groupIndex) {
        itemLists[groupIndex].addElement(item);
    }

    public void setMenu(Message msg, int x, int itemHeight, int maxVisible) {
        // Visible rows are capped at maxVisible while the Scroller still gets one cell per entry,
        // so 8 entries with maxVisible 5 give a view itemHeight * 5 tall over 8 cells.
        int rows = msg.entries.length <= maxVisible ? msg.entries.length : maxVisible;
        menu = msg;
        listLayout = new Scroller((byte) 0, 20, 3, itemHeight * rows, 25, itemHeight, msg.entries.length);
        itemLists = new Vector[msg.entries.length];
        hasBadge = new boolean[msg.entries.length];
        hidden = new boolean[msg.entries.length];
        for (int i = 0; i < itemLists.length; i++) {
            itemLists[i] = new Vector();
        }
    }

    @Override
    public Vector getChildren() {
        Vector children = new Vector();
        children.addElement(listLayout.createEvent(-9997, this));
        children.addAll(super.getChildren());
        return children;
    }

    public Vector getItemList(int index) {
        return itemLists[index];
    }

    public int getLastIndex() {
        // Returns -1 for a menu with no entries.
        return menu.entries.length - 1;
    }

    public int getSelectedIndex() {
        return menu.selected;
    }
}
