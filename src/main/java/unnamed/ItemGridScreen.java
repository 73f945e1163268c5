/*
 * Window holding up to sixteen items in a GridPanel, active only while the selected index is 0; at
 * other indexes paint just rebuilds cells from the inventory. Button 5002 sends the first held
 * item in a -48 packet, and answer empties the first non-null cell, so both rely on the same
 * front-to-back scan. releaseItems writes every held item back to its container slot.
 */
package unnamed;

import java.util.Vector;

public class ItemGridScreen extends ItemWindow {
  private GridPanel itemGrid;
	private Button backButton;
	public Item[] items = new Item[16];
	public ItemGridScreen(Display display) {
		super(display, Strings.screenTitle);
		backButton = addButton(width / 2 - 35, height - 33, Strings.backLabel, this, 5002, -8);
		addWidget(backButton, 0);
		itemGrid = new GridPanel((byte) 1, 7, getContentTop() + 3, 128, 128, 32,
		                         Log.ceilDiv(items.length, 4), 4);
	}

	@Override
	public void paint(FrameGraphics Gfx) {
		super.paint(Gfx);
		if (getSelectedIndex() != 0) {
			syncCells();
			return;
		}
		renderTo(Gfx, itemGrid);
		// Cells map row by row: with 4 columns, row 2 column 1 is items[9], and the cell whose
		// index equals pendingIndex passes true to drawSlot.
		for (int j = 0;j < itemGrid.rows;j ++) {
			for (int i = 0;i < itemGrid.columns;i ++) {
				if (itemGrid.isNear(j)) {
					Placeable.drawSlot(Gfx, itemGrid.cellSize * i, itemGrid.cellSize * j, items[j * itemGrid.columns + i], j * itemGrid.columns + i == itemGrid.pendingIndex);
				}
			}
		}
		drawFrame(Gfx);
		translateBy(Gfx, x + 4, y + getContentTop());
		TextStyle.drawRight(TextStyle.modeNormal, Gfx, Strings.itemsCountLabel, itemGrid.width + 10, 25, 0, -1, -16777216);
		TextStyle.drawRight(TextStyle.modeNormal, Gfx, Log.format(Strings.capacityFormat, Log.formatNumber(1000000)), itemGrid.width + 10, 40, 0, -1, -16777216);
		TextStyle.drawRight(TextStyle.modeNormal, Gfx, Strings.hintText, itemGrid.width + 10, 55, 0, -2560, -16777216);
	}

	@Override
	public void onEvent(Event e, int x, int y) {
		// Runs before super.onEvent, so held items are already back in their containers when the
		// superclass handles the event.
		if ((getSelectedIndex() == getLastIndex()) && (e.id == 0)) {
			releaseItems();
		}
		super.onEvent(e, x, y);
		if (getSelectedIndex() != 0) {
			return;
		}
		switch(e.id) {
			case 5002:
				try {
					// Sends the first stored item to the server.
					Packet packet = Packet.create((byte) -48);
					for(int i = 0;i < items.length;i ++) {
						if (items[i] != null) {
							packet.writeKind(items[i].container);
							packet.writeSlot(items[i].slot);
							// The break sends one item per press; with every cell empty no packet
							// is sent.
							packet.send();
							break;
						}
					}
				}
				catch (Exception ex) {
					Log.logException(ex);
				}
				break;
			case 5001:
				popup = Placeable.openItemMenu(e, this, items[e.source.pendingIndex]);
				break;
		}
	}

	@Override
	public void releaseItems() {
		super.releaseItems();
		// Puts every held item back into its storage slot.
		for(int i = 0;i < items.length;i ++) {
			if (items[i] != null) {
				Item[] inv = PlayerState.get().getContainer(items[i].container);
				inv[items[i].slot] = items[i];
				items[i] = null;
			}
		}
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
		if (getSelectedIndex() == 0) itemGrid.animate();
	}

	@Override
	public Vector getChildren() {
		Vector v = super.getChildren();
		if (getSelectedIndex() == 0) v.addElement(itemGrid.createEvent(5001, this));
		return v;
	}

	@Override
	public void syncCells() {
		cells = new Item[PlayerState.get().inventory.length];
		int x = 0;
		for (int k = 0;k < PlayerState.get().inventory.length;k ++) {
			// Null and unavailable items are skipped and the rest packed forward: inventory [a,
			// null, b unavailable, c] gives cells [a, c, null, null].
			if (PlayerState.get().inventory[k] == null || !PlayerState.get().inventory[k].isAvailable()) {
				continue;
			}
			cells[x ++] = PlayerState.get().inventory[k];
		}
	}

	// The deposit took the item that was sent (-48): its cell empties.
	@Override
	public void answer(Packet p) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				items[i] = null;
				break;
			}
		}
	}
}
