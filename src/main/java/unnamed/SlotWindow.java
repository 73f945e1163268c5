package unnamed;

import java.util.Vector;

/**
 * An item window whose feature tab (tab 0) holds items that the player puts in from the item tabs:
 * one or more rows of slots. Tapping a slot opens the item popup, whose place and remove actions
 * fill and empty the rows (ItemMenu). Leaving or closing the window hands every held item back to
 * the container it came from. Subclasses give the title and their rows (addRow).
 */
public abstract class SlotWindow extends ItemWindow {
    // the id of a tap on the rows; the row is the event's data
    public static final int ROW = -110;
    // the rows of the feature tab, top first, and the grid of each
    public Vector rows = new Vector();
    public Vector grids = new Vector();

    public SlotWindow(Display display, String title) {
        super(display, new String[] { title });
        // the item popup offers to pick items into the window, and to take them out again
        this.mode = 1;
    }

    /** Adds a row of slots under the last one and returns it; each row shows up to 8 cells a line. */
    public Item[] addRow(Item[] row) {
        int top = this.getContentTop() + 8;
        for (int i = 0; i < this.grids.size(); ++i) {
            GridPanel g = (GridPanel)this.grids.elementAt(i);
            top = g.top + g.height + 8;
        }
        int columns = Math.min(8, Math.max(1, row.length));
        int lines = Log.ceilDiv(row.length, columns);
        this.rows.addElement(row);
        this.grids.addElement(new GridPanel((byte)1, 14, top, columns * 32, lines * 32, 32, lines, columns));
        return row;
    }

    @Override
    public void paint(FrameGraphics g) {
        super.paint(g);
        if (this.selectedIndex != 0) {
            return;
        }
        for (int r = 0; r < this.rows.size(); ++r) {
            Item[] row = (Item[])this.rows.elementAt(r);
            GridPanel grid = (GridPanel)this.grids.elementAt(r);
            for (int i = 0; i < row.length; ++i) {
                Placeable.drawSlot(g, grid.left + i % grid.columns * 32, grid.top + i / grid.columns * 32, row[i], grid.pendingIndex == i);
            }
        }
    }

    @Override
    public void onEvent(Event e, int x, int y) {
        if (e.id != ROW) {
            super.onEvent(e, x, y);
            return;
        }
        Item[] row = (Item[])e.data;
        int i = e.source.pendingIndex;
        if (i >= 0 && i < row.length && row[i] != null) {
            this.popup = Placeable.openItemMenu(e, this, row[i]);
        }
    }

    @Override
    public Vector getChildren() {
        Vector v = super.getChildren();
        if (this.selectedIndex == 0) {
            for (int r = 0; r < this.rows.size(); ++r) {
                v.addElement(((GridPanel)this.grids.elementAt(r)).createEventWithData(ROW, this, this.rows.elementAt(r)));
            }
        }
        return v;
    }

    /** Every held item goes back to its place in the container it came from. */
    @Override
    public void releaseItems() {
        super.releaseItems();
        for (int r = 0; r < this.rows.size(); ++r) {
            Item[] row = (Item[])this.rows.elementAt(r);
            for (int i = 0; i < row.length; ++i) {
                if (row[i] != null && row[i].slot >= 0) {
                    Item[] source = PlayerState.get().getContainer(row[i].container);
                    if (row[i].slot < source.length) {
                        source[row[i].slot] = row[i];
                    }
                }
                row[i] = null;
            }
        }
    }
}
