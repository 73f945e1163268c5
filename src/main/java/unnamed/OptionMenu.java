/*
 * Wraps an ItemMenu in a small popup with a close button, up to three action buttons and an item
 * portrait, and forwards the chosen action back to that menu. The constructor registers itself as
 * the menu's pending action and copies the menu's back, cancel or exit button and its active card.
 * It then fits the box to the screen and, when the same item is reopened quickly, fires the first
 * action at once. While closed is set, painting, events, preparation and child listing all go to
 * itemMenu. During early tutorial stages, prepare also places the shared hint pointer.
 */
package unnamed;

import java.util.Vector;

public class OptionMenu extends WidgetBatch {
	/**
	 * Static, so the quick-reopen check compares against whatever item the previous OptionMenu
	 * instance opened.
	 */
	private static Item lastItem;
	private static long lastOpenTime;
	/**
	 * Static and set in the constructor; drawBody paints nothing until 100 ms after it.
	 */
	private static long now;
	private int width = 157;
	private int height = 50;
	private Button[] buttons = new Button[5];
	/**
	 * Read by index next to buttons in getChildren, so both arrays must stay index-aligned.
	 */
	private Scroller[] buttonRenderers = new Scroller[3];
	public ItemMenu itemMenu;
	private int posX;
	private int posY;
	private boolean closed;
	private boolean shownAgain;

	public OptionMenu(int x, int y, ItemMenu menu) {
		this.itemMenu = menu;
		menu.pendingAction = this;
		this.setSize(menu.width, menu.height);
		this.parent = menu.parent;
		this.posX = x;
		this.posY = y;

		int index = 0;
		Button found = null;
		while (index < menu.buttons.length) {
			// The first match wins. Cancel counts only when the menu has more than two buttons.
			if (menu.buttons[index].text.equals(Strings.BACK)
					|| (menu.buttons[index].text.equals(Strings.CANCEL) && menu.buttons.length > 2) || menu.buttons[index].text.equals(Strings.EXIT)) {
				found = menu.buttons[index];
				break;
			}
			index++;
		}

		now = Log.currentTimeMillis();
		// With no such button the menu stays closed, and paint, events, update and children all
		// pass through to itemMenu.
		if (found == null) {
			this.closed = true;
			return;
		}
		Item item = menu.item;
		int textWidth = TextStyle.measureUnits(TextStyle.modeItalic, item.getTemplate().name + " (+" + item.upgradeLevel + ")");
		// Widens to fit the title. For example, a title 140 units wide gives 172 instead of the
		// default 157.
		if (this.width < textWidth + 32) {
			this.width = textWidth + 32;
		}
		// Steps left by 32 until the right edge fits. For example, posX 300, width 157 and parent
		// width 420 go 300 → 268 → 236, and 236 + 157 = 393 fits.
		while (this.posX + this.width > this.parent.width) {
			this.posX -= 32;
		}
		// The bottom is clamped against the app height, not the parent, with an 8-pixel margin.
		if (this.posY + this.height + 8 > AppController.getInstance().height) {
			this.posY = (AppController.getInstance().height - this.height) - 8;
		}
		// Id 100 is the close button. Id 101 on the show button switches to closed mode and
		// displays itemMenu instead.
		this.buttons[0] = new Button(this.width - 17, 3, 0, 0, "", this.parent, 100, 52);
		this.buttons[1] = new Button(8, 23, 50, 0, found.text, this.parent, found.id, 15);
		this.buttons[2] = new Button(58, 23, 50, 0, Strings.SHOW, this.parent, 101, 15);
		// The fourth slot is filled only when the menu has an active card; otherwise it stays null
		// and later loops skip it.
		Button second = menu.findActiveCard();
		if (second != null) {
			this.buttons[3] = new Button(108, 23, 50, 0, second.text, this.parent, second.id, 15);
		}
		// Starts at 1 so the close button keeps its own size.
		index = 1;
		while (index < this.buttons.length) {
			Placeable b = this.buttons[index];
			if (b != null) {
				b.setSize(45, 20);
			}
			index++;
		}
		this.buttonRenderers = createWidgets(this.buttons);
		// Opening the same item again within a second triggers the first action directly
		if (item.equals(lastItem) && now - lastOpenTime < 1000) {
			this.shownAgain = true;
			this.parent.popup = null;
			// Dispatches the copied first action as if it were clicked. lastItem and lastOpenTime
			// are not refreshed on this path.
			drawPart(this.buttonRenderers[1].createEvent(this.buttons[1].id, this), 0, 0);
			return;
		}
		lastItem = item;
		lastOpenTime = now;
	}

	/**
	 * When closed, the given coordinates are ignored and the point is rebuilt from the parent and
	 * own bounds. The offset left is 70 for items with two or more slots, otherwise 35.
	 */
	private void showAtCursor(int x, int y) {
		if (this.closed) {
			Display p = this.parent;
			x = p.x + this.x + super.width;
			y = p.y + this.y + super.height;
			if (itemMenu.item.getSlotCount() >= 2) {
				AppController.getInstance().hintPointer.setPosition(x - 70, y - 12);
			} else {
				AppController.getInstance().hintPointer.setPosition(x - 35, y - 12);
			}
		} else {
			AppController.getInstance().hintPointer.setPosition(x + 28, y + 35);
		}
		AppController.getInstance().hintPointer.active = true;
	}


	private void close() {
		this.parent.popLayer(this);
	}

	@Override
	public void drawBody(FrameGraphics g) {
		// After a quick reopen, the first paint removes this layer instead of drawing it.
		if (this.shownAgain) {
			close();
			this.parent.popup = null;
		} else if (Log.currentTimeMillis() - now >= 100) {
			int x = g.originX;
			int y = g.originY;
			if (this.closed) {
				this.itemMenu.paint(g);
			} else {
				drawPanel(g, 0, 0, this.width, this.height, -11, 55, 56, 1, 1);
				this.itemMenu.drawPortrait(g, 8, 10);
				drawAll(g, this.buttons, x, y);
			}
		}
	}

	@Override
	public void drawPart(Event c, int x, int y) {
		if (this.closed) {
			this.itemMenu.drawPart(c, x, y);
		} else if (c.id == 100) {
			close();
		} else if (c.id == 101) {
			this.closed = true;
		} else if (c.id != 1011) {
			close();
			this.itemMenu.drawPart(c, x, y);
		}
	}

	@Override
	public void prepare() {
		if (this.closed) {
			setPosition(this.itemMenu.x, this.itemMenu.y);
			this.itemMenu.prepare();
		} else {
			setPosition(this.posX, this.posY);
			updateVisibility(this.buttons, this.buttonRenderers);
		}
		AppController.getInstance();
		// Show the hint pointer when the current state step targets this menu
		if (Tutorial.state().stage <= 12 && this == this.parent.popup) {
			UnitAttack requirement = Tutorial.state().requirement();
			int x = this.parent.x + this.x + super.width;
			int y = this.parent.y + this.y + super.height;
			switch (Tutorial.state().stage) {
			case 0:
				if (Tutorial.state().step == 0) {
					if (this.itemMenu.item.id == 28) {
						showAtCursor(x, y);
						return;
					}
					return;
				}
				return;
			case 1:
				if (Tutorial.state().step == 1 && this.itemMenu.item.id == 378) {
					showAtCursor(x, y);
					return;
				}
				return;
			case 2:
				if (Tutorial.state().step == 1 && this.itemMenu.item.id == 194) {
					showAtCursor(x, y);
					return;
				}
				return;
			case 3:
				if (Tutorial.state().step == 1) {
					showAtCursor(x, y);
					return;
				} else if (Tutorial.state().step == 4) {
					if (this.itemMenu.item.id != 379) {
						return;
					}
					showAtCursor(x, y);
					return;
				} else {
					return;
				}
			case 6:
				// The pointer appears only once the selected unit and amount match the tutorial
				// requirement exactly.
				if (Tutorial.state().step >= 0 && this.itemMenu.item.id == 380 && requirement != null && PlayerUnit.getInstance().selectedId == requirement.itemId && PlayerUnit.getInstance().amount == requirement.amount) {
					showAtCursor(x, y);
					return;
				}
				return;
			case 8:
				Item found = PlayerUnit.getInstance().selectedItem();
				if (Tutorial.state().step == 9 && found != null && this.itemMenu.item.id == found.id) {
					showAtCursor(x, y);
					return;
				}
				return;
			case 9:
				// Uses the top-left corner here instead of the bottom-right.
				x = this.parent.x + this.x;
				y = this.parent.y + this.y;
				if (Tutorial.state().step == 10 && (this.parent instanceof UpgradeWindow)) {
					if (((UpgradeWindow) this.parent).selected.id != ((UpgradeWindow) this.parent).getSelectedId() || this.itemMenu.item.getTemplate().kind == 1 || this.itemMenu.item.getTemplate().kind == 21) {
						showAtCursor(x, y);
					}
					// Activates the pointer even when showAtCursor was skipped, leaving it
					// wherever it was last placed.
					AppController.getInstance().hintPointer.active = true;
					return;
				}
				return;
			case 10:
				if (Tutorial.state().step == 5 && (this.parent instanceof DepotWindow)) {
					AppController.getInstance().hintPointer.setPosition(x - 70, y - 12);
					AppController.getInstance().hintPointer.active = true;
					return;
				}
				return;
			case 11:
				if ((this.parent instanceof GameClient) && this.itemMenu.item.id == 383 && requirement != null && PlayerUnit.getInstance().selectedId == requirement.itemId && PlayerUnit.getInstance().amount == requirement.amount) {
					AppController.getInstance().hintPointer.setPosition(x - 35, y - 12);
					AppController.getInstance().hintPointer.active = true;
					return;
				}
				return;
			default:
				return;
			}
		}
	}

	@Override
	public Vector getChildren() {
		Vector vector = new Vector();
		if (this.closed) {
			return this.itemMenu.getChildren();
		}
		int i = 0;
		while (i < this.buttonRenderers.length) {
			Button s = this.buttons[i];
			if (s != null) {
				vector.addElement(this.buttonRenderers[i].createEvent(s.id, this));
			}
			i++;
		}
		// Added last, a full-panel event with id 1011 that drawPart ignores.
		vector.addElement(new Event(1011, 0, 0, this.width, this.height, null, this));
		return vector;
	}
}
