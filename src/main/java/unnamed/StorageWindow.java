package unnamed;

import java.util.Vector;

/**
 * The storage window: tab 0 lists the items kept in storage (the deposit, PlayerState container
 * 1), the item tabs list the bag. The item popup asks the server to move an item either way
 * (ItemMenu 106 and 107); the server's answer updates the containers.
 */
public class StorageWindow extends ItemWindow {
    public static final int STORED = -120;
    public GridPanel storedGrid;

    public StorageWindow(Display display) {
        super(display, new String[] { Strings.storageTitle });
        this.storedGrid = new GridPanel((byte)1, 14, this.getContentTop() + 4, 9 * 32, this.height - this.getContentTop() - 44, 32, 1, 9);
    }

    @Override
    public void paint(FrameGraphics g) {
        super.paint(g);
        if (this.selectedIndex == 0) {
            Item[] stored = PlayerState.get().getContainer(1);
            this.renderTo(g, this.storedGrid);
            for (int i = 0; i < stored.length; ++i) {
                Placeable.drawSlot(g, i % 9 * 32, i / 9 * 32, stored[i], i == this.storedGrid.pendingIndex);
            }
            this.drawFrame(g);
        }
    }

    @Override
    public void onEvent(Event e, int x, int y) {
        if (e.id != STORED) {
            super.onEvent(e, x, y);
            return;
        }
        Item[] stored = PlayerState.get().getContainer(1);
        int i = e.source.pendingIndex;
        if (i >= 0 && i < stored.length && stored[i] != null) {
            this.popup = Placeable.openItemMenu(e, this, stored[i]);
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        this.storedGrid.configure(1, 32, Log.ceilDiv(PlayerState.get().getContainer(1).length, 9));
        this.storedGrid.animate();
    }

    @Override
    public Vector getChildren() {
        Vector v = super.getChildren();
        if (this.selectedIndex == 0) {
            v.addElement(this.storedGrid.createEvent(STORED, this));
        }
        return v;
    }
}
