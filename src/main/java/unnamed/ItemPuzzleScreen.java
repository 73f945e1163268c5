/*
 * Runs a window whose tab 0 shows a 16-slot puzzle grid and whose other tabs list a filtered set
 * of inventory items. Slotted items live in slots until the send button (id 5002) writes a packet
 * holding the filled-slot count followed by each item id, then empties the array. Event 0 on the
 * last tab returns every slotted item to its own inventory index instead. onUpdate either animates
 * the grid or rebuilds cells from inventory, and during early tutorial stages moves the shared
 * hint pointer toward the item or place the current step needs.
 */
package unnamed;

import java.util.Vector;

public class ItemPuzzleScreen extends ItemWindow {
	
	private Button saveButton;
	
	/**
	 * Puzzle slots, addressed row by row: a slot's index is row * columns + column. A null entry
	 * is an empty slot.
	 */
	public Item[] slots;
	
	private GridPanel grid;

	public ItemPuzzleScreen(Display d) {
		super(d, Strings.itemPuzzleTitle);
		
		this.slots = new Item[16];
		
		// Its event id 5002 is the one onEvent matches to send the slotted items.
		this.saveButton = this.createButton(this.width/2 - 35, height - 33, Strings.sendLabel, this, 5002, -8);
		
		addComponent(this.saveButton, 0);
		
		// The row count is slots.length divided by 4 and rounded up, so 16 / 4 = 4 rows give every
		// slot one cell.
		grid = new GridPanel((byte) 1, 7, getContentTop() + 3, 128, 128, 32, Log.ceilDiv(slots.length, 4), 4);
	}
	
	// Points the tutorial hint arrow at the item with the given type, or at the place to get it
	private void showHint(int i) {
		// On tab 0 the arrow goes to the lower middle of the window once the slots already hold
		// this type, and otherwise to a point near the top at x + 160.
		if (this.getSelectedIndex() == 0) {
			if (this.countItems(i) > 0) {
				int pointerX = x + width / 2;
				int pointerY = y + height;
				AppController.getInstance().hintPointer.setPosition(pointerX, pointerY - 20);
			} else { 
				int pointerX = x + 160;
				AppController.getInstance().hintPointer.setPosition(pointerX, y + 10);
			}

			AppController.getInstance().hintPointer.visible = true;
		} else if (
				this.popup == null) {
			// On other tabs the arrow only moves while no item menu is open. The inventory
			// position is offset by 15 on both axes, plus 25 downward.
			if (PlayerUnit.getInstance().getItemCount(i) > 0) {
				int[] item = PlayerUnit.getInstance().getItemPosition(i);
				
				// When no position comes back, the pointer keeps its old place but is still made
				// visible.
				if (item != null) {
					int pointerX = x + item[0] + 15;
					AppController.getInstance().hintPointer.setPosition(pointerX,
							y + 25 + item[1] + 15);
				}
			} else {
				int pointerX = x + 70;
				AppController.getInstance().hintPointer.setPosition(pointerX, y + 10);
			}

			AppController.getInstance().hintPointer.visible = true;
		}
	}

	/**
	 * Sums getCount over matching slots, so one slotted stack of 3 counts as 3. It returns 0 when
	 * no slot holds the type.
	 */
	private int countItems(int type) {
		int total = 0;
		
		for (int i = 0; i < this.slots.length; i++) {
			Item item = this.slots[i];
			
			if (item != null 
					&& item.id == type) {
				total += item.getCount();
			}
		}
		
		return total;
	}

	@Override
	public void paint(FrameGraphics g) {
		super.paint(g);
		
		if (getSelectedIndex() == 0) {
			TextStyle.drawRight(TextStyle.modeNormal, g, 
					Strings.instructionLine1, 
					144,
					getContentTop() +  20, 
					0, 
					-1, 
					-16777216);
			
			TextStyle.drawRight(TextStyle.modeNormal, g, 
					Strings.instructionLine2, 
					144,
					getContentTop() +  36, 
					0, 
					-1, 
					-16777216);
			
			TextStyle.drawRight(TextStyle.modeNormal, g, 
					Strings.instructionLine3, 
					144,
					getContentTop() +  52, 
					0, 
					-1, 
					-16777216);
			
			TextStyle.drawRight(TextStyle.modeNormal, g, 
					Strings.instructionLine4, 
					144,
					getContentTop() +  68, 
					0, 
					-1, 
					-16777216);
			
			this.renderTo(g, grid);
			
			// Each cell maps to a slot index: row 2, column 1 gives 2 * 4 + 1 = 9. That cell is
			// highlighted when 9 equals the grid's pendingIndex.
			for (int i = 0; i < grid.rows; i++) {
				for (int j = 0; j < grid.columns; j++) {
					// Rows for which isNear is false are not drawn at all.
					if (grid.isNear(i)) {
						Placeable.drawSlot(g,
								j * grid.cellSize, 
								i * grid.cellSize, 
								this.slots[i * grid.columns + j], 
								i * grid.columns + j == this.grid.pendingIndex);
					}
				}
			}
			
			drawFrame(g);
			
			this.translateBy(
					g, x + 4,
					y + this.getContentTop());
		}
	}
	
	@Override
	public void onEvent(Event event, int mx, int my) {
		// Event 0 on the last tab returns slotted items before super.onEvent handles the same
		// event.
		if (getSelectedIndex() == getLastIndex()) {
			switch (event.id) {
			case 0:
				releaseItems();
				break;
			}
		}
		
		super.onEvent(event, mx, my);
		
		if (getSelectedIndex() == 0) {
			switch (event.id) {
			case 5001:
				// The source's pendingIndex picks the slot. The menu is kept in popup, which the
				// hint code checks before moving the arrow.
				popup = Placeable.openItemMenu(event, this, slots[event.source.pendingIndex]);
				break;
			case 5002:
				// If creating or sending throws, the exception is logged and the slots keep their
				// items, since clearing only follows a completed send.
				try {
					Packet packet = Packet.create((byte) -53);
					// The first pass counts filled slots so the count precedes the ids. For
					// example, slots 0 and 5 filled gives a count of 2, then two ids in slot
					// order.
					int packetLength = 0;
					for (int i = 0; i < slots.length; i++) {
						if (slots[i] != null) {
							packetLength++;
						}
					}
					
					packet.writeCount(packetLength);
					
					for (int i = 0; i < slots.length; i++) {
						if (slots[i] != null) {
							packet.writeId(slots[i].id);
						}
					}
					
					packet.send();
					// The server takes the pieces it joins; the rest come back with the bag.
					for (int i = 0; i < slots.length; i++) {
						slots[i] = null;
					}
				}
				catch (Exception e) {
					Log.logException(e);
				}
				break;
			}
		}
	}
	
	@Override
	public void releaseItems() {
		super.releaseItems();
		
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				// Each item goes back into inventory at its own slot. The slot is
				// then cleared, so the item is never held in both places.
				PlayerUnit.getInstance().inventory[slots[i].slot] = slots[i];
				slots[i] = null;
			}
		}
	}
	
	@Override
	public void onUpdate() {
		super.onUpdate();
		
		// Only one branch runs per update: tab 0 animates the grid, while other tabs rebuild cells
		// from inventory every frame.
		if (getSelectedIndex() == 0) {
			this.grid.animate();
		} else {
			this.syncCells();
		}
		
		// Tutorial hints while this screen is on top
		if (Tutorial.state().stage <= 12 && AppController.getInstance().scene.top() == this) {
			// Only the first stage and step pair that matches moves the pointer.
			if (Tutorial.state().stage == 1
					&& Tutorial.state().step == 1) {
				this.showHint(378);
			} else 
			if (Tutorial.state().stage == 2 
					&& Tutorial.state().step == 1) {
				this.showHint(194);
			} else 
			if (Tutorial.state().stage == 3 
					&& Tutorial.state().step == 4) {
				this.showHint(379);
			} else 
			if (Tutorial.state().stage == 6 
					&& Tutorial.state().step == 3) {
				this.showHint(201);
			} else 
			if (Tutorial.state().stage == 7 
					&& Tutorial.state().step == 3) {
				// This mirrors showHint, but on inventory tabs it falls back from 207 to 208. On
				// tab 0 only 207 is counted.
				if (getSelectedIndex() != 0) {
					if (popup == null) {
						if (PlayerUnit.getInstance().getItemCount(207) > 0) {
							int[] item = PlayerUnit.getInstance().getItemPosition(207);
							if (item != null) {
								int pointerX = x + item[0] + 15;
								AppController.getInstance().hintPointer.setPosition(pointerX,
										y + 25 + item[1] + 15);
							}
						} else if (PlayerUnit.getInstance().getItemCount(208) > 0) {
							int[] item = PlayerUnit.getInstance().getItemPosition(208);
							if (item != null) {
								int pointerX = x + item[0] + 15;
								AppController.getInstance().hintPointer.setPosition(pointerX,
										y + 25 + item[1] + 15);
							}
						} else {
							int pointerX = x + 70;
							AppController.getInstance().hintPointer.setPosition(pointerX, y + 10);
						}
						AppController.getInstance().hintPointer.visible = true;
					}
				} else {
					if (countItems(207) > 0) {
						int pointerX = x + width / 2;
						int pointerY = y + height;
						AppController.getInstance().hintPointer.setPosition(pointerX, pointerY - 20);
					} else {
						int pointerX = x + 160;
						AppController.getInstance().hintPointer.setPosition(pointerX, y + 10);
					}
					AppController.getInstance().hintPointer.visible = true;
				}
			} else 
			if (Tutorial.state().stage == 10 
					&& Tutorial.state().step == 5) {
				this.showHint(381);
			} else 
			if (Tutorial.state().stage == 11 
					&& Tutorial.state().step == 5) {
				if (getSelectedIndex() == 0) {
					// While no 382 is slotted the arrow sits near the bottom at x + 40; after that
					// it points at the lower middle.
					if (countItems(382) == 0) {
						int pointerX = x + 40;
						int pointerY = y + height;
						AppController.getInstance().hintPointer.setPosition(pointerX, pointerY - 35);
					} else {
						int pointerX = x + width / 2;
						int pointerY = y + height;
						AppController.getInstance().hintPointer.setPosition(pointerX, pointerY - 20);
					}
					AppController.getInstance().hintPointer.visible = true;
				} else {
					int pointerX = x + 70;
					AppController.getInstance().hintPointer.setPosition(pointerX, y + 10);
					AppController.getInstance().hintPointer.visible = true;
				}
			}
		}
	}

	@Override
	public Vector getChildren() {
		Vector elements = super.getChildren();
		
		if (getSelectedIndex() == 0) {
			// The grid's 5001 event is only offered on tab 0, the same tab where onEvent handles
			// it.
			elements.addElement(grid.createEvent(5001, this));
		}
		
		return elements;
	}
	
	@Override
	public void syncCells() {
		// The array is sized to inventory, so o can never run past its end. Entries after the
		// last match stay null.
		cells = new Item[PlayerUnit.getInstance().inventory.length];
		
		// o is the next free index in cells, so matches keep inventory order: matches at inventory
		// 2 and 7 land in cells 0 and 1.
		int o = 0;
		for (int i = 0; i < PlayerUnit.getInstance().inventory.length; i++) {
			Item item = PlayerUnit.getInstance().inventory[i];
			
			if (item != null) {
				// Items whose id is not listed are skipped and never appear in cells.
				switch (item.id) {
				case 171:
				case 172:
				case 173:
				case 355:
				case 356:
				case 357:
				case 358:
				case 359:
				case 360:
				case 361:
				case 362:
				case 363:
					cells[o++] = PlayerUnit.getInstance().inventory[i];
					break;
				}
				
			}
		}

	}
}
