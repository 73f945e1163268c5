/*
 * Draws and drives a collapsible picker: collapsed, it shows only the icon of the selected entry,
 * and an open event expands it into a scrolling list of icons and labels held in a Scroller.
 * drawPart handles the open, close and pick events, and drawBody paints whichever state is
 * current. A pick sets pendingTicks, and drawPart ignores events while it is above zero.
 * createChoiceList builds the channel variant, and getSelection maps the chosen row to the byte
 * callers read.
 */
package unnamed;

public class ChoiceList extends OptionList {

	public ChoiceList(final int x, final int y, final int w, final int h, final int maxItems, final Message m,
			final Display canvas, final boolean isEnabled) {
		super(x, y, 20, maxItems, m, canvas, 1, true);
		this.labels = new String[m.entries.length];
		this.setPosition(x, y);
		this.contentWidth = 100;
		// The open list is as tall as maxItems rows of rowPadding each; drawPart applies this size
		// when it expands.
		this.contentHeight = this.rowPadding * maxItems;
		for (int i = 0; i < this.labels.length; ++i) {
			this.labels[i] = "";
			TextStyle.measureUnits(TextStyle.modeNormal, m.entries[i]);
		}
	}

	@Override
	public void drawBody(final FrameGraphics g) {
		// An out-of-range selection falls back to row 0, so the icon lookup below stays inside the
		// icon array.
		if (this.model.selected < 0 || this.model.selected >= this.model.icons.length) {
			this.model.selected = 0;
		}
		final int icon = this.model.icons[this.model.selected];
		if (this.isFocused(0)) {
			g.setAlpha(30);
		}
		Graphics.drawImage(g, icon, 0, this.getVisibleWidth() - 1, 2, 24);
		g.resetAlpha();
		if (this.expanded) {
			BoxRenderer.drawBox(g, -16, 0, this.listView.x, this.listView.y, this.listView.width, this.listView.height);
			this.renderTo(g, this.listView);
			try {
				for (int j = 0; j < this.model.entries.length; ++j) {
					if (this.listView.isNear(j)) {
						if (j == this.listView.pendingIndex) {
							BoxRenderer.drawBox(g, -7, 0, 0, this.listView.cellSize * j, this.listView.width, this.listView.cellSize);
						}
						// The hovered row is drawn one pixel right of and one pixel lower than the
						// other rows, for both its icon and its label.
						if (j == this.listView.hoverIndex) {
							Graphics.drawImage(g, this.model.icons[j], 0, 11,
									this.listView.cellSize * j + 1 + this.listView.cellSize / 2, 3);
							TextStyle.drawRight(TextStyle.modeNormal, g, this.model.entries[j], 26,
									this.listView.cellSize * j + this.listView.cellSize / 2, 0, -1, -11184811);
						} else {
							Graphics.drawImage(g, this.model.icons[j], 0, 10, this.listView.cellSize * j + this.listView.cellSize / 2, 3);
							TextStyle.drawRight(TextStyle.modeNormal, g, this.model.entries[j], 25,
									this.listView.cellSize * j - 1 + this.listView.cellSize / 2, 0, -1, -11184811);
						}
						// Only row 8 gets the marker, and its frame advances every 10 ticks: at
						// tickCount 25 the icon is 752 + 2 = 754.
						if (j == 8) {
							// animated marker cycling through four frames
							int markerIcon = 752 + AppController.getInstance().tickCount / 10 % 4;
							Graphics.drawImage(g, markerIcon, 0, this.listView.width - 3,
									this.listView.cellSize * j + 2 + this.listView.cellSize / 2 - 3, 10);
						}
					}
				}
			} catch (final Exception ex) {
				Log.warn("loiiii: " + this.model.icons.length + ", " + this.model.entries.length + ", iii: " + 0);
				Log.logException(ex);
			}
			this.drawFrame(g);
		}
	}

	@Override
	public void drawPart(final Event event, final int xx, final int yy) {
		// While pendingTicks is above zero (a pick sets it to 4), every event is ignored.
		if (this.pendingTicks > 0) {
			return;
		}
		try {
			switch (event.id) {
			case -1000: {
				this.expanded = true;
				this.setSize(this.contentWidth, this.contentHeight);
				// The Scroller is built once, on first open, at y 21 for alignMode 0 and at 21
				// minus the height for alignMode 1, so the list opens below or above the control.
				if (this.listView == null) {
					if (this.alignMode == 0) {
						this.listView = new Scroller((byte) 1, 0, 20 + 1, this.width, this.height - this.rowPadding,
								this.rowPadding, this.model.entries.length);
					} else if (this.alignMode == 1) {
						this.listView = new Scroller((byte) 1, 0, 21 - this.height, this.width,
								this.height - this.rowPadding, this.rowPadding, this.model.entries.length);
					}
				}
				if (this.listView.position >= 0 && this.listView.position < this.model.entries.length) {
					// The scroll is kept if it lies within visibleRows / 2 + 1 rows of the
					// selection: with visibleRows 6 and selected 10, positions 6 to 14 stay, and
					// any other position jumps to row 10.
					if (this.listView.position > this.visibleRows / 2 + this.model.selected + 1
							|| this.listView.position < this.model.selected - (this.visibleRows / 2 + 1)) {
						this.listView.setPosition(this.model.selected);
					}
				} else {
					this.listView.setPosition(this.model.selected);
				}
				this.listView.pendingIndex = this.model.selected;
				break;
			}
			case -1001: {
				this.collapse();
				break;
			}
			case -1002: {
				if (event.source.pendingIndex >= 0) {
					// Only a real pick (pendingIndex not negative) starts the four-tick lockout,
					// and rows 7 and 8 also show their own notice.
					this.pendingTicks = 4;
					if (this.listView.pendingIndex == 7) {
						Game.getInstance().showMessage(Strings.itemSevenNotice, -3407617);
					} else if (this.listView.pendingIndex == 8) {
						Game.getInstance().showMessage(Strings.itemEightNotice, -7812062);
					}
				}
				break;
			}
			}
		} catch (final Exception ex) {
		}
	}

	/** The chat channel selector at x, y with rows rows open; a pick reports id to canvas. */
	public static ChoiceList createChoiceList(int x, int y, int rows, Display canvas, int id) {
		Message m = new Message(id, Strings.channelLabels);
		m.icons = new int[m.entries.length];
		for (int i = 0; i < m.icons.length; ++i) {
			// one channel icon each, in the order of the labels
			m.icons[i] = 740 + i;
		}
		return new ChoiceList(x, y, 20, 20, rows, m, canvas, true);
	}

	public void setSelection(final byte i) {
		// Stores the byte directly as the row index, without the mapping that getSelection
		// applies.
		this.model.selected = i;
	}

	public byte getSelection() {
		final int selected = this.model.selected;
		byte result = 8;
		// Rows 0 to 6 map to themselves, row 7 maps to 8, and rows 8 and above map to 9; selected
		// 7 fails both tests and keeps 8.
		if (selected >= result) {
			result = 9;
		} else if (selected < 7) {
			result = (byte) selected;
		}
		return result;
	}
}
