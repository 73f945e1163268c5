/*
 * A drop-down selector. Closed, it shows a 20-high header with the selected label; open, it grows
 * to its full content size and shows a scrolling list of rows. getChildren publishes the hit
 * regions for the current state, and drawPart turns hits on them into open, close and pick
 * actions. prepare then commits a pick after a short delay. setModel must run before anything
 * else, as the constructor does, because it builds the labels and sizes that drawing and opening
 * read.
 */
package unnamed;

import java.util.Vector;

public class OptionList extends Widget {
	public int visibleRows;

	public boolean expanded;
	/**
	 * Frames left before a picked row is committed; while it is above zero, drawPart ignores every
	 * event.
	 */
	public int pendingTicks;

	public int selectedIndex = -1;
	public Message model;
	public int alignMode;
	public Scroller listView;
	public int contentWidth;
	public int contentHeight;
	public String[] labels;
	private int maxWidth;
	public int rowPadding = 20;
	private short fillColor = 12;

	private boolean closeOnSelect;

	public OptionList(int x, int y, int width, int rows, Message model, Display parent, int alignMode,
			boolean closeOnSelect) {
		this.setPosition(x, y);
		this.parent = parent;
		this.maxWidth = width;
		this.closeOnSelect = closeOnSelect;
		this.alignMode = alignMode;
		setModel(model, rows);
	}

	@Override
	public void drawBody(FrameGraphics g) {
		if (!enabled) {
			short color = this.fillColor;
			BarRenderer.drawBar(g, 14, 67, 0, 0, getVisibleWidth() - 18,
					20);

			int index;

			if (this.isFocused(0)) {
				g.setTint(30);
			}

			if (this.alignMode == 0) {

				Graphics.drawRotated(g, color, 0, getVisibleWidth(), 2, 24);
			} else if (this.alignMode == 1) {

				Graphics.drawRotated(g, color, 180, getVisibleWidth(), 2, 24);
			}

			g.resetTint();
			index = this.model.selected;
			// The header shows the shortened label rather than the full entry, so it fits
			// getVisibleWidth; a negative selection leaves the header blank.
			if (this.model.selected >= 0 && index < this.model.entries.length) {
				if (this.highlighted) {

					TextStyle.drawRight(TextStyle.modeNormal, g, this.labels[index], 5, 9, 0, -3089954, 0);
				} else {

					TextStyle.drawRight(TextStyle.modeNormal, g, this.labels[index], 5, 9, 0, -1, -16777216);
				}
			}

			if (this.expanded) {
				BoxRenderer.drawBox(g, -16, 0, this.listView.left, this.listView.top, this.listView.width, this.listView.height);
				this.renderTo(g, this.listView);

				for (index = 0; index < this.model.entries.length; ++index) {
					if (this.listView.isNear(index)) {

						if (index == this.listView.pendingIndex) {
							BoxRenderer.drawBox(g, -7, 0, 0, index * this.listView.cellSize, this.listView.width, this.listView.cellSize);
						}

						// The hovered row's text is drawn one pixel further right and down than
						// the other rows.
						if (index == this.listView.hoverIndex) {

							TextStyle.drawRight(TextStyle.modeNormal, g, this.model.entries[index], 6,
									index * this.listView.cellSize + 1 + this.listView.cellSize / 2, 0, -1, -11184811);
						} else {

							TextStyle.drawRight(TextStyle.modeNormal, g, this.model.entries[index], 5,
									index * this.listView.cellSize + this.listView.cellSize / 2, 0, -1, -11184811);
						}
					}
				}

				if (this.alignMode == 0) {
					this.listView.drawAt(g, -15, this.listView.offset - 30);
				}

				this.drawFrame(g);
			}
		}
	}

	@Override
	public void drawPart(Event e, int offsetX, int offsetY) {

		if (!this.highlighted && !this.enabled) {
			if (this.pendingTicks <= 0) {
				try {
					// -1000 opens the list, -1001 closes it, -1002 picks a row
					switch (e.id) {
						case -1002:

							if (e.source.pendingIndex >= 0) {
								// Starts a four-frame countdown; prepare commits the row when it
								// runs out, and events are ignored until then.
								this.pendingTicks = 4;
							}
							Feedback.getInstance().play();
							break;
						default:
							break;
						case -1001:
							this.collapse();
							break;
						case -1000:

							this.expanded = true;
							// the open list lies over its window's other widgets: drawn last, hit first
							this.parent.children.removeElement(this);
							this.parent.children.addElement(this);

							this.setSize(this.contentWidth, this.contentHeight);
							if (this.listView == null) {

								// The scroller is created on the first open only. alignMode 0 puts
								// the rows just under the 21-pixel header, and alignMode 1 puts
								// them above the widget's top by the open height. Its height,
								// height - rowPadding - 1, equals rows * rowPadding: with 5 rows
								// of 20 that is 121 - 21 = 100.
								if (this.alignMode == 0) {

									this.listView = new Scroller((byte) 1, 0, 19 + 2,
											this.width, this.height - this.rowPadding - 1,
											this.rowPadding, this.model.entries.length);

								} else if (this.alignMode == 1) {

									this.listView = new Scroller((byte) 1, 0,
											19 + 2 - this.height, this.width, this.height - this.rowPadding - 1,
											this.rowPadding, this.model.entries.length);
								}
							}

							// With 5 visible rows the margin is 5/2 + 1 = 3, so with selection 10,
							// positions 7 to 13 stay and any other position jumps to 10.
							if (this.listView.position >= 0
									&& this.listView.position < this.model.entries.length) {

								// scroll only when the selection is outside the visible rows
								if (this.listView.position > this.model.selected + this.visibleRows / 2 + 1
										|| this.listView.position < this.model.selected - (this.visibleRows / 2 + 1)) {

									this.listView.setPosition(this.model.selected);
								}
							} else {

								this.listView.setPosition(this.model.selected);
							}

							this.listView.pendingIndex = this.model.selected;
							Feedback.getInstance().play();
							break;
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	@Override
	public void prepare() {

		if (!this.highlighted) {

			if (this.expanded) {

				this.listView.animate();
			}

			if (this.pendingTicks > 0) {
				--this.pendingTicks;

				// A pick sets pendingTicks to 4, so the commit lands on the fourth prepare call; a
				// negative pending index ends the countdown without changing the selection.
				if (this.pendingTicks == 0 && this.listView.pendingIndex >= 0) {

					this.model.selected = this.listView.pendingIndex;
					this.collapse();

					if (this.closeOnSelect) {

						// The parent hears of the new selection only with closeOnSelect; otherwise
						// the change stays in the model alone.
						this.parent.onLayerSetting(this.model.id, this.model, this);
					}
				}
			}
		}
	}

	@Override
	public Vector getChildren() {

		if (!this.highlighted && !this.enabled) {

			Vector children = new Vector();

			// Closed, the header alone is a region, and it opens the list. Open, the header closes
			// the list and the scroller area picks rows. The scroller area carries the scroller as
			// its event source, and drawPart reads pendingIndex from it.
			if (!this.expanded) {

				children.addElement(new Event(-1000, 0, 0, this.getVisibleWidth(),
						20, null, this));
			} else {
				children.addElement(new Event(-1001, 0, 0, this.getVisibleWidth(),
						20, null, this));

				Scroller view = this.listView;
				children.addElement(new Event(-1002, view.left, view.top,
						view.left + view.width, view.top + view.height, view, this));
			}

			return children;
		} else {

			return null;
		}
	}

	public void setSelected(int index) {

		this.model.selected = index;
	}

	public void setModel(Message model, int rows) {
		this.visibleRows = rows;
		// The height is the header plus the rows plus one: 5 rows with rowPadding 20 give 20 + 100
		// + 1 = 121.
		this.contentHeight = this.rowPadding + rows * this.rowPadding + 1;
		this.model = model;
		this.labels = new String[model.entries.length];

		int textWidth;
		for (int i = 0; i < model.entries.length; ++i) {
			textWidth = TextStyle.measureUnits(TextStyle.modeNormal, model.entries[i]);

			if (textWidth + 30 > this.contentWidth) {
				this.contentWidth = textWidth + 30;
			}

			// An entry wider than maxWidth - 30 shows only its first wrapped line plus "...". With
			// maxWidth 100, an entry 80 wide is cut, since 80 > 70.
			if (textWidth > this.maxWidth - 30) {

				this.labels[i] = TextStyle.wrapLines(TextStyle.modeNormal, model.entries[i], this.maxWidth - 30)
						.firstElement().toString() + "...";
			} else {

				this.labels[i] = model.entries[i];
			}
		}

		// From here on contentWidth is at least maxWidth, so getVisibleWidth returns maxWidth and
		// wider content shows only while the list is open.
		if (this.contentWidth < this.maxWidth) {

			this.contentWidth = this.maxWidth;
		}

		this.collapse();
		if (this.listView != null) {

			int pending = this.listView.pendingIndex;
			this.setSize(this.contentWidth, this.contentHeight);

			if (this.alignMode == 0) {

				this.listView = new Scroller((byte) 1, 0, 19 + 2, this.width, this.height -
						this.rowPadding - 1, this.rowPadding,
						model.entries.length);

			} else if (this.alignMode == 1) {

				this.listView = new Scroller((byte) 1, 0, 19 + 2 - this.height, this.width, this.height -
						this.rowPadding - 1, this.rowPadding,
						model.entries.length);
			}

			// The old scroller's pending row becomes the selection, replacing the new model's own
			// selected value.
			model.selected = pending;
			this.listView.setPosition(model.selected);
			this.listView.pendingIndex = model.selected;
			// the rows were laid out at the open size; the list itself stays closed
			this.collapse();
		}
	}

	public int getVisibleWidth() {
		return this.contentWidth > this.maxWidth ? this.maxWidth : this.contentWidth;
	}

	public void collapse() {
		this.expanded = false;
		// Returns to the header strip: the visible width and 20 high.
		this.setSize(this.getVisibleWidth(), 20);
	}
}
