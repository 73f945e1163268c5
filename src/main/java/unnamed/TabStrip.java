/*
 * A horizontal strip of tabs built from a Message's entries, where each tab owns its own list of
 * widgets (rowItems). The constructor works out each label's lines once. selectEntry stores the
 * choice in message.selected and swaps the parent's widgets so that only the chosen tab's widgets
 * stay in parent.widgets. drawContents moves the origin to the parent's position plus the strip's,
 * draws the panel, the strip, the highlight, the labels and the flags, then puts the saved origin
 * back.
 */
package unnamed;

import java.util.Vector;

public class TabStrip extends Placeable
{
	private short rowSpacing;
	private int areaWidth;
	private Display parent;
	
	public Message message;
	// the same message and row flags, as the item shop reads them
	public Message model;
	public boolean[] badges;
	public Scroller scroller;
	private ScrollBar scrollBar;
	private Vector[] rowItems;
	private String[][] rowLines;
	public boolean[] rowFlags;
	public boolean[] rowDisabled;
	
	public TabStrip(Message message, int areaWidth, int x, int y, int width, int height, int extra2, Display parent)
	{
		rowSpacing = 307;
		setDimensions(x, y);
		AppController.getInstance();
		setScreenSize(width, height);
		this.areaWidth = areaWidth;
		this.parent = parent;
		this.message = message;
		this.model = message;
		AppController.getInstance();
		// Visible width is 60 pixels a tab, capped at areaWidth - 20: 3 entries give 180, while 5
		// entries in an areaWidth of 250 give min(300, 230) = 230.
		scroller = new Scroller((byte)0, 10, 10, (message.entries.length * 60) > (this.areaWidth -20) ? (this.areaWidth - 20) : (message.entries.length * 60), 40, 60, message.entries.length);
		scrollBar = new ScrollBar(0, 0, 0, 16, (byte)0, message.entries.length);
		rowItems = new Vector[message.entries.length];
		rowLines = new String[message.entries.length][];
		rowFlags = new boolean[message.entries.length];
		rowDisabled = new boolean[message.entries.length];
		// badges and rowFlags are one array, so a flag set through either one draws the flag icon.
		badges = rowFlags;
		for (int i = 0; i < rowItems.length; ++i)
		{
			rowItems[i] = new Vector();
			// Words are split on single spaces, so a double space yields an empty word that still
			// counts toward the three-word test below.
			String[] split = message.entries[i].trim().split(" ");
			// Single-line entries of three or more words are shown as two lines
			if (split.length >= 3 && !message.entries[i].contains("\n"))
			{
				rowLines[i] = new String[2];
				// With four or more words, line one holds the first two words and line two holds
				// the rest, so "Buy Old Iron Sword" becomes "Buy Old" / "Iron Sword". With exactly
				// three, "Iron Sword Set" becomes "Iron" / "Sword Set".
				if (split.length >= 4)
				{
					rowLines[i][0] = String.valueOf(split[0]) + " " + split[1];
					rowLines[i][1] = "";
					int k = 2;
					while (k < split.length)
					{
						rowLines[i][1] += split[k] + " ";
						++k;
					}
					rowLines[i][1] = rowLines[i][1].trim();
				}
				else
				{
					rowLines[i][0] = split[0];
					rowLines[i][1] = "";
					int k = 1;
					while (k < split.length)
					{
						rowLines[i][1] += split[k] + " ";
						++k;
					}
					rowLines[i][1] = rowLines[i][1].trim();
				}
			}
			else
			{
				rowLines[i] = TextStyle.wrapToArray(TextStyle.modeBold, message.entries[i], 70);
			}
		}
	}
	
	public void selectEntry(int index)
	{
		// A disabled entry is ignored: the selection and the parent's widgets stay as they are.
		if (!rowDisabled[index])
		{
			message.selected = index;
			// Every tab's widgets leave the parent first, so reselecting the same tab does not add
			// its widgets twice.
			for (int i = 0; i < rowItems.length; ++i)
			{
				for (int k = 0; k < rowItems[i].size(); ++k)
				{
					parent.widgets.removeElement(rowItems[i].elementAt(k));
				}
			}
			for (int n = 0; n < rowItems[message.selected].size(); ++n)
			{
				parent.widgets.addElement(rowItems[message.selected].elementAt(n));
			}
		}
	}
	
	public void drawContents(final FrameGraphics g, final int id)
	{
		AppController.getInstance();
		// The origin is saved here and restored at the end, because translateBy moves it for the
		// whole draw.
		final int translateY = g.originY;
		final int translateX = g.originX;
		translateBy(g, parent.x + x, parent.y + y);
		drawPanel(g, width + 1, 6, areaWidth - width - 8, height - 12, id, 55, 56);
		if (!scrollBar.hidden)
		{
            if (message.entries.length * 60 <= scroller.width) {
            	 scroller.drawOffset(g, parent.x + x, parent.y + y, scroller.width + 6, scroller.height);
            }
            else {
                scroller.drawOffset( g, parent.x + x, parent.y + y,
                        scroller.width + 6, scroller.height);
            }
        }
        else {
            scroller.drawOffset( g, parent.x + x, parent.y + y,
                    scroller.width + 6, scroller.height);
        }
		BoxRenderer.drawBox(g, 60, 0, -7, 22, scroller.width + 16, 20, 20, 20);
		g.setColor(8732953);
		g.fillRect(-7, 21, scroller.width + 17, scroller.height - 18);
		g.setColor(6501888);
		g.fillRect(-6, 22, scroller.width + 15, scroller.height - 20);
		// the selected tab's highlight lies over the strip's fills, not under them
		BoxRenderer.drawBox(g, 24, 0, message.selected * scroller.cellSize - 5, 22, scroller.cellSize + 10, 20, 20, 20);
		for (int i = 0; i < message.entries.length; ++i)
		{
			// Tabs that are disabled, or that the scroller does not report as near, are skipped
			// and leave an empty cell.
			if (scroller.isNear(i) && !rowDisabled[i])
			{
				// Labels are placed at a fixed 60 pixels a tab, while the highlight above uses
				// scroller.cellSize.
				final int x = i * 60;
				if (i == message.selected)
				{
					g.setTint(-2908119);
				}
				g.save();
				int yOffset = scroller.cellSize / 2 + 2;
				if (rowLines[i].length >= 2)
				{
					yOffset = 0;
				}
				for (int k = 0; k < rowLines[i].length; ++k)
				{
					if (i == message.selected)
					{
						TextStyle.drawWithOffset(TextStyle.modeNormal, g, rowLines[i][k], x + 32, yOffset + k * 10, 2, Palette.current.getSelectedColor(), 0);
					}
					else if (scroller.hoverIndex == i)
					{
						// A hovered, unselected label is drawn one pixel lower.
						TextStyle.drawWithOffset(TextStyle.modeNormal, g, rowLines[i][k], x + 32, yOffset + k * 10 + 1, 2, -1, 0);
					}
					else
					{
						TextStyle.drawWithOffset(TextStyle.modeNormal, g, rowLines[i][k], x + 32, yOffset + k * 10, 2, -1, 0);
					}
				}
				if (rowFlags[i])
				{
					Graphics.drawImage(g, 713, 0, x + 55, scroller.cellSize / 2 + 2, 0);
				}
			}
		}
		if (scrollBar.hidden || message.entries.length * 65 > scroller.width)
		{
			// Resets the translation and the clip to the full screen before the saved origin is
			// restored below.
			translateBy(g, 0, 0);
			g.setClip(0, 0, AppController.getInstance().width, AppController.getInstance().height);
		}
		translateBy(g, translateX, translateY);
	}
	
	// A plain panel behind the list, shaded as the window's panels are (Display.fillArea).
	private void drawPanel(FrameGraphics g, int x, int y, int w, int h, int kind, int shade, int edge)
	{
		parent.fillArea(g, x, y, w, h, kind, shade, edge);
	}
	
	public void addItem(final BaseWidget item, final int index)
	{
		// Widgets are only stored here; they reach the parent when selectEntry picks this tab.
		rowItems[index].addElement(item);
	}
	
	public void addItems(final Vector itemList, final int index)
	{
		for (int i = 0; i < itemList.size(); ++i)
		{
			rowItems[index].addElement((BaseWidget)itemList.elementAt(i));
		}
	}
	
	public void setAllEnabled(final boolean enabled)
	{
		for (int i = 0; i < rowItems.length; ++i)
		{
			for (int k = 0; k < rowItems[i].size(); ++k)
			{
				// Buttons and other Widgets are enabled or disabled, text fields are highlighted
				// instead, and anything else is left alone.
				final BaseWidget widget = (BaseWidget)rowItems[i].elementAt(k);
				if (widget instanceof Button)
				{
					((Button)widget).setEnabled(enabled);
				}
				else if (widget instanceof TextInputField)
				{
					widget.setHighlighted(enabled);
				}
				else if (widget instanceof Widget)
				{
					widget.setEnabled(enabled);
				}
			}
		}
	}
	
	public Event createEntry()
	{
		return scroller.createSizedEvent(message.id, x, y, parent);
	}
	
	public int getRight()
	{
		return x + width;
	}
	
	public void clearItems()
	{
		for (int i = 0; i < rowItems.length; ++i)
		{
			for (int k = 0; k < rowItems[i].size(); ++k)
			{
				// The per-tab lists are kept, so a later selectEntry can put the widgets back.
				parent.widgets.removeElement(rowItems[i].elementAt(k));
			}
		}
	}
	
	public void reset()
	{
		// Steps the scroller's animation and the scroll bar once each.
		scroller.animate();
		scrollBar.update();
	}
}
