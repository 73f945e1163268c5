package unnamed;

import java.util.Vector;

/**
 * The player's item window in the game: one tab per container of PlayerState (the deposit, the
 * worn equipment, its second layer and the buff slots), and the bag as the last tab. The item
 * popup offers each container's actions: on the bag open, use, send and gift; on the deposit use
 * by template; on the buff slots use. Mode 0 shows the player's own items.
 */
public class GameClient extends ItemWindow {
    private static GameClient instance;
    public Game game = Game.getInstance();

    public GameClient(Display display) {
        super(display, Strings.containerTabs);
        instance = this;
    }

    // The window opened last; before the first, a new one over the scene, whose pick the item text
    // popup's Apply and Clear find empty.
    public static GameClient getInstance() {
        if (instance == null) {
            new GameClient(AppController.getInstance().scene);
        }
        return instance;
    }

    // The PlayerState container that the shown tab lists: the tabs follow the containers from the
    // deposit (1) on, and the last tab is the bag (0).
    public int getShownContainer() {
        return this.selectedIndex == this.getLastIndex() ? 0 : this.selectedIndex + 1;
    }

    @Override
    public void syncCells() {
        Item[] items = PlayerState.get().getContainer(this.getShownContainer());
        Vector v = new Vector();
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null) {
                v.addElement(items[i]);
            }
        }
        this.cells = new Item[v.size()];
        v.copyInto(this.cells);
    }

    // Every tab lists items, the first one too.
    @Override
    public void paint(FrameGraphics g) {
        super.paint(g);
        if (this.selectedIndex == 0) {
            this.renderTo(g, this.bagGrid);
            for (int i = 0; i < this.cells.length; ++i) {
                Placeable.drawSlot(g, i % this.bagGrid.columns * this.bagGrid.cellSize, i / this.bagGrid.columns * this.bagGrid.cellSize, this.cells[i], i == this.bagGrid.pendingIndex);
            }
            this.drawFrame(g);
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (this.selectedIndex == 0) {
            this.syncCells();
            this.bagGrid.configure(1, this.bagGrid.cellSize, Log.ceilDiv(this.cells.length, this.bagGrid.columns));
            this.bagGrid.animate();
        }
    }

    @Override
    public Vector getChildren() {
        Vector v = super.getChildren();
        if (this.selectedIndex == 0) {
            v.addElement(this.bagGrid.createEvent(CELL, this));
        }
        return v;
    }

    // --- the player's data changed (PlayerUnit.readCommands)

    // the window's mode as the unit code reads it
    public int syncedMode;

    // The shown tab lists the player's items again.
    public void splitItems() {
        this.syncedMode = this.mode;
        this.syncCells();
    }

    // --- the picked cell (the text popup's apply and clear buttons, OptionsScreen3)

    // The item of the picked cell of the shown tab, or null when no cell is picked.
    public Item getSelected() {
        int i = this.bagGrid.pendingIndex;
        return i >= 0 && i < this.cells.length ? this.cells[i] : null;
    }

    // No cell stays picked.
    public void clearSelected() {
        this.bagGrid.pendingIndex = -1;
    }

    // Writes the text on the picked item (request -3 with its slot and the text), then the pick is
    // cleared.
    public void applySelected(String text) {
        Item item = this.getSelected();
        if (item != null) {
            try {
                Packet p = Packet.create((byte)-3);
                p.writeByte(item.slot);
                p.writeString(text);
                p.send();
            }
            catch (Exception e) {
                Log.logException(e);
            }
        }
        this.clearSelected();
    }

    // The text of the picked cell follows the new data.
    public void updateDescription() {
        if (this.bagGrid.pendingIndex >= this.cells.length) {
            this.bagGrid.pendingIndex = -1;
        }
    }
}
