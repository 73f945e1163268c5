/*
 * Shows a scrolling list of stored entries, each a String array whose first element is drawn as
 * the row label, with a button on every row whose event id is 3000 plus the row index. Pressing a
 * row button removes that entry and rewrites the record "arr_acc" with what remains. Picking a row
 * through the list's 1002 event chooses it. Picking a row, or deleting the last entry, starts a
 * four-update countdown in onUpdate, after which the screen closes and passes the chosen entry, or
 * null, to the display under 1014.
 */
package unnamed;

import java.util.Vector;

public class AccountListScreen extends Screen {
	private Scroller scrollList;
	/**
	 * Entries are String arrays; the first element is shown and the first two are saved. The
	 * vector passed in is kept, not copied, so deletions change the caller's vector too.
	 */
	private Vector items;
	/**
	 * Index of the chosen entry, or -1 once the list is empty; onUpdate reads it when the
	 * countdown ends.
	 */
	private int resultCode;
	/**
	 * Updates left before the screen closes; while this is above zero, onEvent ignores every
	 * event.
	 */
	private int delayTicks;
	public Button[] rowButtons;
	/**
	 * One hit area per row button, laid over the button's bounds; getChildren moves each to the
	 * button's on-screen spot, and onUpdate reads its hover state to highlight the button.
	 */
	private Scroller[] rowSelectors;

	public AccountListScreen(Vector vector, Display display, int x) {
		this.display = display;
		this.resultCode = 1014;
		this.closable = false;
		this.setSize(200, 200);
		this.items = vector;
		// The scroller gets one cell per entry; a delete takes its last cell away.
		this.scrollList = new Scroller((byte) 1, 10, this.getContentTop() + 5, this.width - 18, 156, 26, vector.size());
		this.rowButtons = new Button[vector.size()];
		this.rowSelectors = new Scroller[vector.size()];

		for (int i = 0; i < this.rowButtons.length; ++i) {
			// Button y is the row's cell offset plus 4, so button i stays aligned with row i.
			this.rowButtons[i] = new Button(this.width - 52, this.scrollList.cellSize * i + 4, 0, 0, Strings.labelRow,
					this, 3000 + i, 15);
			this.rowButtons[i].setSize(30, 18);
			this.rowSelectors[i] = new GridHitbox((byte) 1, this.rowButtons[i].x, this.rowButtons[i].y,
					this.rowButtons[i].width, this.rowButtons[i].height, this.rowButtons[i].height, 1, this.scrollList);
		}

	}

	@Override
	public void paint(FrameGraphics g) {
		this.drawFrame(g, this.x, this.y, this.width, this.height, Strings.labelTitle, (byte) 2, this.closable);
		this.renderTo(g, this.scrollList);
		int ox = g.originX;
		int oy = g.originY;

		for (int i = 0; i < this.scrollList.cellCount; ++i) {
			// only rows inside the visible part of the list are drawn
			if (!this.scrollList.isNear(i)) {
				continue;
			}

			String[] info;
			int y;
			short w;
			try {
				// An index that no longer has an entry throws here, and that row is skipped.
				info = (String[]) this.items.elementAt(i);
				y = this.scrollList.cellSize * i + 1;
				w = this.scrollList.width;
			} catch (Exception e) {
				continue;
			}

			try {
				this.drawPanel(g, 0, y, w, 24, -13, 84, 5, 1, 1);
				int fontStyle;
				int yy = this.scrollList.cellSize * i;
				// The hovered row uses font style 9 and is drawn one pixel lower than the others.
				if (i == this.scrollList.hoverIndex) {
					fontStyle = 9;
					yy += 13;
				} else {
					fontStyle = 8;
					yy += 12;
				}

				// long entries are cut to one line and marked with an ellipsis
				String[] lines = TextStyle.wrapToArray(TextStyle.modeNormal, info[0], this.scrollList.width - 60);
				if (!lines[0].equals(info[0])) {
					TextStyle.drawAligned(TextStyle.modeNormal, g, lines[0] + "...", fontStyle, yy, 0, -1);
				} else {
					TextStyle.drawAligned(TextStyle.modeNormal, g, lines[0], fontStyle, yy, 0, -1);
				}

				// Buttons are positioned in list coordinates, so the origin moves to the button
				// and is then restored to the saved ox, oy for the next row.
				this.translateBy(g, this.rowButtons[i].x + ox, this.rowButtons[i].y + oy);
				this.rowButtons[i].paint(g);
				this.translateBy(g, ox, oy);
			} catch (Exception e) {
			}
		}

		this.drawFrame(g);
	}

	@Override
	public void onEvent(Event e, int ev, int i) {
		if (this.delayTicks <= 0) {
			super.onEvent(e, ev, i);
			// ids 3000..3999 come from the row buttons: remove that entry and store the rest
			if (e.id >= 3000 & e.id < 4000) {
				// Buttons keep their index-based positions and ids, so after entry i is removed,
				// the entries that shifted up still match the buttons at their new indices.
				this.items.remove(e.id - 3000);
				// the rows below move up one, so the list and its buttons lose their last row
				this.scrollList.configure(this.scrollList.direction, this.scrollList.cellSize, this.items.size());
				this.rowButtons = java.util.Arrays.copyOf(this.rowButtons, this.items.size());
				this.rowSelectors = java.util.Arrays.copyOf(this.rowSelectors, this.items.size());
				Packet s = null;

				try {
					// The record holds the entry count followed by the first two strings of each
					// remaining entry, each passed through Log.encode; an empty list writes only
					// the count 0.
					s = new Packet((byte) 0);
					s.writeInt(this.items.size());

					for (int ex = 0; ex < this.items.size(); ++ex) {
						String[] entry = (String[]) this.items.elementAt(ex);
						s.writeString(Log.encode(entry[0]));
						s.writeString(Log.encode(entry[1]));
					}

					s.saveRecord("arr_acc");
				} catch (Exception ex) {
					Log.logException(ex);
				} finally {
					if (s != null) {
						s.close();
					}

				}

				if (this.items.size() == 0) {
					this.delayTicks = 4;
					this.resultCode = -1;
				}
			} else if (e.id == 1002) {
				// pendingIndex is the list row that was picked; a negative value means none, and
				// the event is ignored.
				ev = e.source.pendingIndex;
				if (ev >= 0) {
					this.delayTicks = 4;
					this.resultCode = ev;
				}
			}

		}
	}

	@Override
	public void onLayerSetting(int item, Object option, AbstractLayer layer) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onUpdate() {
		this.scrollList.animate();
		// Example: with delayTicks at 4, the screen closes on the fourth update and reports null
		// if resultCode is -1, or else the entry at resultCode.
		if (this.delayTicks > 0) {
			--this.delayTicks;
			if (this.delayTicks == 0) {
				this.close();
				if (this.resultCode == -1) {
					this.display.onLayerSetting(1014, null, this);
				} else {
					this.display.onLayerSetting(1014, this.items.get(this.resultCode), this);
				}
			}
		}

		for (int i = 0; i < this.rowButtons.length; ++i) {
			this.rowButtons[i].prepare();
			if (this.rowSelectors[i].hoverIndex != -1) {
				this.rowButtons[i].selected = true;
			} else {
				this.rowButtons[i].selected = false;
			}
		}

	}

	@Override
	public Vector getChildren() {
		Vector v = super.getChildren();

		for (int i = 0; i < this.rowButtons.length; ++i) {
			int x = this.scrollList.x + this.rowButtons[i].x;
			// Screen position of the button is the list origin plus the button offset minus the
			// scroll offset; for example, list y 50, button y 30 and offset 20 give 60.
			int y = this.scrollList.y + this.rowButtons[i].y - this.scrollList.offset;
			// a row button is clickable only when both its corners lie inside the list area
			if (Log.containsPoint(this.scrollList.x, this.scrollList.y,
					this.scrollList.x + this.scrollList.width, this.scrollList.y + this.scrollList.height, x,
					y)) {
				if (Log.containsPoint(this.scrollList.x, this.scrollList.y,
						this.scrollList.x + this.scrollList.width, this.scrollList.y + this.scrollList.height,
						x + this.rowButtons[i].width, y + this.rowButtons[i].height)) {
					// The hit area is moved to where the button is drawn, so the event bounds and
					// hover tests match it.
					this.rowSelectors[i].x = (short) x;
					this.rowSelectors[i].y = (short) y;
					v.addElement(new Event(3000 + i, (short) x, (short) y, (short) x + this.rowSelectors[i].width,
							(short) y + this.rowSelectors[i].height, this.rowSelectors[i], this));
				}
			}
		}

		// The list's own event, id 1002, is added last; onEvent reads its pendingIndex to pick a
		// row.
		v.addElement(this.scrollList.createEvent(1002, this));
		return v;
	}
}
