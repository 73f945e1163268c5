/*
 * Shows a pop-up list built from message.entries and reports the pick back to the parent display.
 * The constructor splits each entry into a label and optional children, and layout sizes the panel
 * and builds the Scroller. drawBody paints the rows from the Scroller's pending and hover state.
 * drawPart handles a pick: at the top level (message.selected is -1) an entry with children swaps
 * in its sub-list; otherwise a value from message.values is dispatched. prepare then counts down
 * and pops the layer.
 */
package unnamed;

import java.util.Vector;

/**
 * Modal list overlay. An entry of the form "label,child1,child2" opens a sub-list
 *       when picked. 110 px wide (70 when compact), height follows the content up to
 *           7 rows. The pending row gets background 8798745, the hovered row is shifted
 *           by one pixel. Picking a leaf dispatches its value and closes the layer.
 */
public class Player extends WidgetBatch {

    private Message message;

    private String[] items;
    private String[][] subItems;

    public boolean compact;

    private Scroller scroller;
    private int closeCountdown;

    public Player(final int centerX, final int centerY, final Display gameCanvas, Message message) {
        this.parent = gameCanvas;

        this.message = message;
        super.centerAt(centerX, centerY);

        String[] payloads = message.entries;
        this.items = new String[payloads.length];
        subItems = new String[payloads.length][];

        for (int i = 0; i < message.entries.length; i++) {
            String entry = message.entries[i];

            // For "a,b,c" items[i] becomes "a" and subItems[i] becomes {"b","c"}; an entry without
            // a comma leaves subItems[i] null, so it is a leaf.
            String[] parts = Log.split(entry, ",");

            items[i] = parts[0];

            if (parts.length > 1) {
                subItems[i] = new String[parts.length - 1];
                for (int j = 1; j < parts.length; j++) subItems[i][j-1] = parts[j];
            }
        }

        layout();
    }

    private void layout() {
        int n = items.length;
        // For example, 10 items give 7 visible rows, listH 126 and height 136, while the Scroller
        // still gets all 10 as its count.
        int vis = n > 7 ? 7 : n;
        int listH = vis * 18;
        setSize(110, listH + 5 + 5);
        for (int i = 0; i < items.length; i++) {
            int iw = TextStyle.measureUnits(TextStyle.modeNormal, items[i]);
            // Label width plus 20 px of padding; width only grows from 110, never shrinks.
            int need = iw + 5 + 5 + 5 + 5;
            if (need > width) width = (short)need;
        }
        scroller = new Scroller((byte) 1, 5, 5, width - 10, listH, 18, items.length);
    }

    @Override
    public void drawBody(FrameGraphics g) {
        // The origin on entry, restored by translateBy after drawing.
        int savedX = g.originX;
        int savedY = g.originY;

        drawPanel(g, 0, 0, width, height, -14, 84, 5, 1, 1);
        renderTo(g, scroller);

        // The row fill starts one pixel above the row so the highlight covers the text top at y+7.
        for (int i = 0; i < scroller.cellCount; i++) {
            if (scroller.pendingIndex == i) {
                g.setColor(8798745);
                g.fillRect(0, i * scroller.cellSize - 1, scroller.width, scroller.cellSize);

                if (compact) {
                    TextStyle.drawAndMeasure(TextStyle.modeNormal, g, items[i], 5, scroller.cellSize * i + 7, 0, -1, 0xFF000000);
                } else {
                    TextStyle.drawAndMeasure(TextStyle.modeNormal, g, items[i], 5, scroller.cellSize * i + 7, 0, -1, 0xFF000000);
                }


            } else if (scroller.hoverIndex == i) {
                TextStyle.drawAndMeasure(TextStyle.modeNormal, g, items[i], 6, scroller.cellSize * i + 8, 0, -1, 0xFF000000);
            } else {
                TextStyle.drawAndMeasure(TextStyle.modeNormal, g, items[i], 5, scroller.cellSize * i + 7, 0, -1, 0xFF000000);
            }

        }

        drawFrame(g);
        translateBy(g, savedX, savedY);
    }

    @Override
    public void drawPart(Event e, int ed, int key) {
        Scroller list = e.source;
        int i = list.pendingIndex;

        // A negative pendingIndex means no row is picked, so nothing happens.
        if (i >= 0) {

            // A sub-list opens only from the top level. Clearing pendingIndex stops the same index
            // from counting as a pick in the new list.
            if (message.selected == -1 && subItems[i] != null && subItems[i].length > 0) {
                message.selected = i;
                items = subItems[i];
                list.pendingIndex = -1;
                layout();
                return;
            }

            // Inside a sub-list the parent entry's value is dispatched
            String value;
            if (message.selected == -1) value = message.values[i];
            else {
                value = message.values[message.selected];
                message.selected = i;
            }

            e.data = value;
            parent.dispatch(e.data, message, parent);
            // With 4, prepare goes 4→3→2→1 and then pops the layer on the fourth tick.
            closeCountdown = 4;

        }
    }

    @Override
    public void prepare() {
        scroller.animate();
        if (closeCountdown > 0) {
            if (closeCountdown == 1) parent.popLayer(this);
            else closeCountdown--;
        }
    }

    @Override
    public Vector getChildren() {
        Vector buttons = new Vector();
        // The only interactive child is the Scroller's event, with id 0, targeting this overlay.
        buttons.addElement(scroller.createEvent(0, this));
        return buttons;
    }

    /**
     * Keeps the current height, starts the width at 70 and widens it per label, but builds the
     * Scroller at a fixed 60 px wide.
     */
    public void setCompact(int h) {
        int vis = items.length > 7 ? 7 : items.length;
        int listH = vis * 18;
        setSize(110-40, height);
        for (int i = 0; i < items.length; i++) {
            int iw = TextStyle.measureUnits(TextStyle.modeNormal, items[i]);
            int need = iw + 5 + 5 + 5 + 5;
            if (need > width) width = (short)need;
        }

        scroller = new Scroller((byte) 1, 5, 5, 60, listH, 18, items.length);
        compact = true;
    }
}
