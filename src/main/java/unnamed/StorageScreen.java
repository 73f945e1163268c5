/*
 * Shows the player's buff slots in a grid across the screen and opens an item menu for a picked
 * slot. paint walks the grid cells and draws each near cell's buff, with the picked one
 * highlighted. getChildren supplies the grid's click event (1001) and a window-wide event. refresh
 * clears the pick.
 */
package unnamed;

import java.util.Vector;

public class StorageScreen extends Screen {
    private GridPanel unitGrid;

    // A window as wide as the screen over the scene; one grid row lists the buff slots.
    public StorageScreen(Display display) {
        this.display = display;
        this.setSize(AppController.getInstance().width, 90);
        this.unitGrid = new GridPanel((byte) 0, 10, 40, this.width - 20, 32, 32, 1, PlayerUnit.getInstance().buffs.length);
    }

    @Override
    public void paint(FrameGraphics g) {
        fillArea(g, 0, 0, width, height, 80, 55, 56);
        TextStyle.drawRight(TextStyle.modeNormal, g, Strings.storageTitle, 10, 25, 0, -1, -16777216);
        int i;
        int j;
        renderTo(g, unitGrid);
        // The buff index is row * cellCount + column; for example, column 3 of row 0 is buffs[3].
        // Cells that are not near are skipped.
        for(i = 0; i < unitGrid.rows; i++) {
            for (j = 0; j < unitGrid.cellCount; j++) {
                if (unitGrid.isNear(j)) {
                    // A cell's position is its column or row times cellSize.
                    int offsetX = j * unitGrid.cellSize;
                    int offsetY = i * unitGrid.cellSize;
                    Item item = PlayerUnit.getInstance().buffs[i * unitGrid.cellCount + j];
                    Placeable.drawSlot(g, offsetX, offsetY, item, i * unitGrid.cellCount + j == unitGrid.pendingIndex);
                }
            }
        }
        drawFrame(g);
    }

    // The picked item is being used up: the grid forgets the pick until the server sends the buffs.
    public void refresh() {
        unitGrid.pendingIndex = -1;
    }

    @Override
    public void onEvent(Event event, int actionKey, int mode) {
        switch (event.id) {
            case 1001: {
                // The menu is for the buff at the grid's pending index, which the click sets.
                popup = Placeable.openItemMenu(event, this, PlayerUnit.getInstance().buffs[event.source.pendingIndex]);
                break;
            }
            case 1002: {
                close();
                break;
            }
        }
    }

    @Override
    public void onUpdate() {
        // Only the grid animates on each update.
        unitGrid.animate();
    }

    @Override
    public void onLayerSetting(int dialogId, Object result, AbstractLayer dialog) {
    }

    @Override
    public Vector getChildren() {
        // The parent's list is not used; only the grid event and one event covering the whole
        // window are returned.
        super.getChildren();
        final Vector children = new Vector<>();
        children.addElement(unitGrid.createEvent(1001, this));
        children.addElement(new Event(0, 0, 0, width, height, null, this));
        return children;
    }
}
