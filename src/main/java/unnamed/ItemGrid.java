/*
 * Shows a grid of items read from a packet and outlines, with a blinking border, the one that
 * matches the current selection. The constructor reads a short count, then that many items into
 * slots, and builds the grid panel. paint draws every grid cell in row-major order and leaves
 * cells past the item count empty. onEvent sends a packet for button 100, clears the selection for
 * button 101, and opens a tooltip beside a tapped item for event 5001, which getChildren wires to
 * the grid.
 */
package unnamed;

import java.util.Vector;

/**
 * Grid of items read from a packet, with a blinking highlight on the selected item.
 */
public class ItemGrid extends Screen {
    /**
     * Together with selectedLevel 0, the value -1 is the cleared state that case 101 restores.
     */
    private int selectedType = -1;
    private int selectedLevel;
    private Button selectButton;
    private Button closeButton;
    public Item[] slots;
    private GridPanel gridLayout;

    public ItemGrid(Display display, Packet p) {
        selectedLevel = 0;
        // An exception while reading ends construction early, leaving only the fields assigned so
        // far.
        try {
            this.display = display;
            setSize(208, 200);
            closable = false;
            selectButton = setLeftButton(Strings.selectText, 100);
            closeButton = setRightButton(Strings.resetText, 101);
            closeButton.setHighlighted(true);
            slots = new Item[p.reader.readShort()];
            for (int i = 0; i < slots.length; i++) {
                Item item = new Item();
                item.read(p);
                // slot holds the item's array index, the same row-major index that paint and
                // onEvent use for grid cells.
                item.slot = i;
                slots[i] = item;
            }
            int offsetY = getContentTop() + 5;
            gridLayout = new GridPanel((byte) 1, 9, offsetY, 192, 128, 32, 6, 4);
        } catch (Exception e) {
        }
    }

    @Override
    public void paint(FrameGraphics g) {
        drawFrame(g, x, y, width, height, Strings.gridTitle, (byte) 2, closable);
        renderTo(g, gridLayout);
        int index = 0;
        boolean drawnHighlight = false;
        // The index runs row by row, so it equals col + row * columns: with 6 columns, index 8 is
        // row 1, column 2.
        for (int row = 0; row < gridLayout.rows; row++) {
            for (int col = 0; col < gridLayout.columns; col++) {
                if (index < slots.length) {
                    Placeable.drawSlot(g, col * gridLayout.cellSize, row * gridLayout.cellSize, slots[index], col + row * gridLayout.columns == gridLayout.pendingIndex);
                } else {
                    Placeable.drawSlot(g, col * gridLayout.cellSize, row * gridLayout.cellSize, null, col + row * gridLayout.columns == gridLayout.pendingIndex);
                }
                // Highlight selected item cell with blinking border
                if (!drawnHighlight && index < slots.length) {
                    Item item = slots[index];
                    if (item.id == selectedType && item.upgradeLevel == selectedLevel) {
                        int tick = AppController.getInstance().tickCount;
                        // Blinks by drawing the border only while tick % 10 is 6 to 9, so
                        // four of every ten values show it and a negative value never does.
                        if (tick % 10 > 5) {
                            g.setColor(0xFFFFF600);
                            g.drawRect(col * gridLayout.cellSize, row * gridLayout.cellSize, 28, 28);
                            // Only the first cell matching both id and level gets the outline,
                            // even if later items match too.
                            drawnHighlight = true;
                        }
                    }
                }
                index++;
            }
        }
        drawFrame(g);
    }

    @Override
    public void onEvent(Event event, int data, int data2) {
        super.onEvent(event, data, data2);
        switch (event.id) {
            case 100:
                try {
                    // Sends a packet of type -85 with nothing written into it, ignoring any send
                    // failure.
                    Packet.create((byte) -85).send();
                } catch (Exception ex) {
                }
                break;
            case 101:
                // Reset selection
                selectedType = -1;
                selectedLevel = 0;
                selectButton.setHighlighted(false);
                closeButton.setHighlighted(true);
                break;
            case 5001:
                // The tapped index is read before gridLayout's pendingIndex is reset and is then
                // written back onto the source, so it survives when the source is gridLayout.
                int selectedIndex = event.source.pendingIndex;
                gridLayout.pendingIndex = -1;
                event.source.pendingIndex = selectedIndex;
                // An index below zero or past the item count leaves the current popup as it is.
                if (selectedIndex >= 0 && selectedIndex < slots.length) {
                    Item item = slots[selectedIndex];
                    if (item != null) {
                        GridPanel gridPanel = (GridPanel) event.source;
                        if (gridPanel.pendingIndex >= 0 && gridPanel.pendingIndex < gridPanel.columns * gridPanel.rows) {
                            gridPanel.clampPosition();
                            int targetIndex = gridPanel.pendingIndex;
                            int col = targetIndex % gridPanel.columns;
                            int row = targetIndex / gridPanel.columns;
                            // Converts the pixel scroll into whole cells, so offset 70 with
                            // cellSize 32 gives 2, and a negative offset counts as 0.
                            int scrollOffset = (gridPanel.offset >= 0) ? gridPanel.offset / gridPanel.cellSize : 0;
                            // Scroll is taken off the column in orientation 0 and off the row
                            // otherwise: index 8 with 6 columns and scrollOffset 1 gives column 1
                            // in orientation 0.
                            if (gridPanel.orientation == 0) {
                                col = targetIndex % gridPanel.columns - scrollOffset;
                                row = targetIndex / gridPanel.columns;
                            } else {
                                row -= scrollOffset;
                            }
                            // (col + 1) places the tooltip's x at the right edge of the tapped
                            // cell.
                            int x = gridPanel.left + (col + 1) * gridPanel.cellSize;
                            int y = row * gridPanel.cellSize + gridPanel.top;
                            popup = Placeable.createTooltip(this, x, y, gridPanel.cellSize, item);
                        } else {
                            popup = null;
                        }
                    } else {
                        popup = null;
                    }
                }
                break;
        }
    }

    @Override
    public void onLayerSetting(int msgId, Object data, AbstractLayer layer) {
    }

    @Override
    public void onDispose() {
    }

    /**
     * Highlights the select button and unhighlights the reset button, the reverse of case 101.
     */
    public void setSelection(int type, int level) {
        selectedType = type;
        selectedLevel = level;
        selectButton.setHighlighted(true);
        closeButton.setHighlighted(false);
    }

    @Override
    public Vector getChildren() {
        Vector children = super.getChildren();
        // The grid's event with id 5001 is registered here, and onEvent's case 5001 handles it.
        children.addElement(gridLayout.createEvent(5001, this));
        return children;
    }
}
