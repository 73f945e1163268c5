/*
 * A shop window that shows rewards to claim and items to buy, all read from a server packet. The
 * constructor calls load, which builds the tab row, one section strip per tab, and arrays indexed
 * [tab][section][entry]. The constructor then lays out a four-column grid with one claim button
 * and one hitbox per entry. paint, onUpdate, getChildren and onEvent always work on the current
 * tab, given by getSelectedIndex(), and on that tab strip's model.selected section. Claims and
 * purchases are sent as packets. The static receive applies the server's answer to every open shop
 * and calls updateBadges, which also sets the game-wide shop badge. While scrolling is true,
 * onEvent ignores input and onUpdate spins a wheel.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class ItemShopScreen extends MenuScreen
{
	/**
	 * While true, onEvent drops every event and onUpdate advances the wheel. onUpdate clears it
	 * once the wheel stops inside the target segment.
	 */
	private boolean scrolling;
	public int gold;
	/**
	 * Amount announced in a message when the wheel stops, then reset to zero. Zero or a negative
	 * value shows no message.
	 */
	public int pendingGold;
	// angle ranges of the wheel segments, indexed by scrollTarget
	private Zone[] scrollRanges = new Zone[] {new Zone(this, 301, 360), new Zone(this, 241, 300), new Zone(this, 181, 240), new Zone(this, 121, 180), new Zone(this, 61, 120), new Zone(this, 0, 60)};
	/**
	 * Wheel angle in degrees. It is set back to 0 on reaching 360 rather than wrapped, so 350 + 50
	 * gives 0, not 40.
	 */
	public int scrollOffset = 0;
	/**
	 * Degrees added per frame. It drops by 5 every fifth frame while a target is set, and never
	 * goes below 5.
	 */
	public int scrollSpeed = 50;
	/**
	 * Index into scrollRanges. At -1 the wheel never slows, so it never stops by itself.
	 */
	public int scrollTarget = -1;
	public int frameCount = 0;
	/**
	 * Subtracted from scrollOffset only when testing the lower bound of the target segment.
	 */
	public int scrollStart = 0;
	public int lastTick = 0;
	/**
	 * Cell width and cell height of the rewards grid. Both the constructor and drawItems use them
	 * to place cells, so changing one moves buttons and drawing together.
	 */
	private int itemWidth = 50;
	private int cellHeight = 76;
	private Button[] leftButtons = new Button[2];
	private Button[] rightButtons = new Button[2];
	private int[] levelThresholds = new int[] {0, 80, 480, 880, 1880, 3280};
	/**
	 * Replaced in load by an array sized to the packet's tab count. Item i of a tab is section i
	 * of that tab's strip.
	 */
	public ItemShopScreen.ShopTab[] tabs = new ItemShopScreen.ShopTab[4];
	/**
	 * Per [tab][section] grid views. The scrollers, buttons and itemData arrays below share the
	 * same [tab][section][entry] indexing and lengths.
	 */
	private GridPanel[][] panels;
	private Scroller[][][] scrollers;
	public Button[][][] buttons;
	private TabStrip[] choices;
	public ItemData[][][] itemData;
	/**
	 * Entry whose tooltip is open and whose slot is drawn highlighted, or -1 for none. It is
	 * separate from getSelectedIndex(), which is the tab, and onEvent resets it on every event.
	 */
	private int selectedIndex;
	/**
	 * Scratch cell origin, reused by the constructor and by drawItems.
	 */
	private int cellX;
	private int cellY;
	private Button closeButton;

	/**
	 * One section of a tab. name labels the section strip and entries fill the rewards grid. id is
	 * written into the purchase packet. buyButton stays null unless load finds the item
	 * purchasable and not special.
	 */
	public static class ShopItem
	{
		public ArrayList<ItemData> entries;
		public String name;
		public int id;
		public int titleColor;
		public String title;
		public int subtitleColor;
		public String subtitle;
		public boolean special;
		public boolean hasInfo;
		public String info;
		public boolean purchasable;
		public String description;
		public boolean purchased;
		public Button buyButton;
		public int tag;
		private int checkTag;
		/**
		 * Text of the popup opened by action 1207, which getChildren offers only for special
		 * items.
		 */
		private String hint;

		/**
		 * Fills in defaults, then keeps the given entries unless they are null or a single null.
		 */
		private ShopItem(String name, ItemData ... initial)
		{
			this.entries = new ArrayList<ItemData>();
			this.titleColor = -1;
			this.title = Strings.shopItemTitle;
			this.subtitleColor = -1;
			this.subtitle = "";
			this.hasInfo = false;
			this.info = Strings.shopItemInfo;
			this.purchasable = true;
			this.description = "";
			this.purchased = false;
			this.tag = (new Random()).nextInt();
			this.checkTag = (new Random()).nextInt();
			this.hint = Strings.specialHint;
			this.name = name;

			// a single null entry stands for "no entries"
			if(initial != null && (initial.length != 1 || initial[0] != null))
			{
				this.entries.addAll(Arrays.asList(initial));
			}
		}
	}

	/**
	 * A named tab whose items, in list order, become the sections of its strip.
	 */
	public static class ShopTab
	{
		public String name;
		public ArrayList<ItemShopScreen.ShopItem> items;

		/**
		 * Section strip labels in item order. An empty item list gives an empty array.
		 */
		private String[] itemNames()
		{
			int count = this.items.size();
			String[] names = new String[count];
			for(int i = 0; i < count; i++)
			{
				names[i] = this.items.get(i).name;
			}

			return names;
		}

		private ShopTab(String name)
		{
			this.items = new ArrayList<ItemShopScreen.ShopItem>();
			this.name = name;
		}
	}

	// the tab badges: MenuScreen's hasBadge array itself, set with the tabs
	public boolean[] tabBadges;

	// The tab row, and MenuScreen's other members under the names this shop uses.
	public void setTabs(Message tabs, int x, int itemHeight, int maxVisible)
	{
		// The alias is taken after setMenu, so it refers to the hasBadge array as setMenu leaves
		// it. Writes through tabBadges then reach the tab row.
		this.setMenu(tabs, x, itemHeight, maxVisible);
		this.tabBadges = this.hasBadge;
	}

	// Hides the tabs that the server sent no sections for: they have nothing to show.
	public void finishLayout()
	{
		for(int tab = 0; tab < this.hidden.length; ++tab)
		{
			// A tab that is null or has zero items is hidden. A visible tab has at least one
			// section.
			this.hidden[tab] = this.tabs[tab] == null || this.tabs[tab].items.isEmpty();
		}
	}

	public ItemShopScreen(Display display, Packet packet)
	{
		super(display);
		this.rowPadding = 5;
		// The window is fixed at 306 by 274. The grid and text offsets below are measured from
		// this size.
		this.setSize(306, 274);
		// These five fixed titles give the initial tab row and array shapes. load below rebuilds
		// the tab row and all five per-tab arrays from the packet.
		Message tabMessage = new Message(5000);
		String[] tabTitles = new String[]{Strings.firstTabTitle, Strings.secondTabTitle, Strings.thirdTabTitle, Strings.fourthTabTitle, Strings.fifthTabTitle};
		tabMessage.entries = tabTitles;
		this.panels = new GridPanel[tabTitles.length][];
		this.scrollers = new Scroller[tabTitles.length][][];
		this.buttons = new Button[tabTitles.length][][];
		this.choices = new TabStrip[tabTitles.length];
		this.itemData = new ItemData[tabTitles.length][][];
		this.setTabs(tabMessage, 170, 55, 5);
		Message sectionMessage = null;
		String[][] sectionTitles = new String[][]{Strings.firstTabSections, Strings.secondTabSections, Strings.thirdTabSections, Strings.fourthTabSections, Strings.fifthTabSections};

		for(int tab = 0; tab < this.buttons.length; ++tab)
		{
			sectionMessage = new Message(1001);
			sectionMessage.entries = sectionTitles[tab];
			this.choices[tab] = new TabStrip(sectionMessage, this.width, 1, this.getContentTop() - 3, 87, this.getContentHeight() + 6, 33, this);
			this.panels[tab] = new GridPanel[this.choices[tab].model.entries.length];
			this.scrollers[tab] = new Scroller[this.choices[tab].model.entries.length][];
			this.buttons[tab] = new Button[this.choices[tab].model.entries.length][];
			this.itemData[tab] = new ItemData[this.choices[tab].model.entries.length][];
		}

		// load must run before the grid loop, because that loop takes its section counts and entry
		// counts from the itemData that load fills.
		this.load(packet);
		int column;
		int tabIndex;
		for(int tab = 0; tab < this.itemData.length; ++tab)
		{
			for(int section = 0; section < this.itemData[tab].length; ++section)
			{
				this.selectedIndex = -1;
				this.buttons[tab][section] = new Button[this.itemData[tab][section].length];
				this.scrollers[tab][section] = new Scroller[this.itemData[tab][section].length];
				Game.getInstance();
				// Rows are ceilDiv(count, 4) with four columns, and the view is 4 * 50 = 200 wide
				// by 2 * 76 = 152 high, so two rows show at once. Example: 9 entries give 3 rows,
				// the last holding one cell. The view lies under the section strip, which ends 50 below
				// the content's top.
				this.panels[tab][section] = new GridPanel((byte)1, this.choices[tab].getRight() + 8, this.getContentTop() + 55, this.itemWidth * 4, this.cellHeight * 2, this.cellHeight, Log.ceilDiv(this.itemData[tab][section].length, 4), 4);
				this.cellX = 0;
				this.cellY = 0;
				int index = 0;

				// Cells are filled row by row, so index = row * 4 + column. The loops stop once
				// every entry has a button, so the last row can be partial: with 9 entries, row 2
				// stops after column 0.
				for(int row = 0; row < this.panels[tab][section].rows; ++row)
				{
					this.cellY = this.cellHeight * row;

					for(column = 0; column < this.panels[tab][section].columns; ++column)
					{
						this.cellX = this.itemWidth * column;
						// The button sits 6 pixels from the cell's left and 28 above its bottom,
						// so its y is cellY + 48. For row 1 that is 76 + 48 = 124. Its size is 35
						// by 20.
						this.buttons[tab][section][index] = new Button(this.cellX + 6, this.cellY + this.cellHeight - 28, 0, 0, Strings.receiveLabel, this, 1100, 7);
						this.buttons[tab][section][index].setSize(35, 20);
						// The hitbox starts at 0,0. getChildren moves it to the button's on-screen
						// spot on every call.
						this.scrollers[tab][section][index] = new GridHitbox((byte)1, 0, 0, this.buttons[tab][section][row].width, this.buttons[tab][section][row].height, this.buttons[tab][section][row].height, 1, this.panels[tab][section]);
						if(++index >= this.buttons[tab][section].length)
						{
							break;
						}
					}

					if(index >= this.buttons[tab][section].length)
					{
						break;
					}
				}
			}
		}

		// Runs after load, so the hidden flags follow the loaded tabs rather than the five fixed
		// titles.
		this.finishLayout();
		// Close button 14 pixels in from the right edge and 7 above the top. Its action 1206 calls
		// close().
		this.closeButton = this.createButton(this.width - 14, -7, "", this, 1206, 6);

		// The same button is added to every tab up to getLastIndex, so it shows whichever tab is
		// open.
		for(tabIndex = 0; tabIndex <= this.getLastIndex(); ++tabIndex)
		{
			this.addItem(this.closeButton, tabIndex);
		}

		// Opens the first tab. The override also re-selects that tab's current section.
		this.selectItem(0);
	}

	/**
	 * Draws the current section's grid in the same row-major order the constructor used. Rows that
	 * isNear rejects are skipped, but index still advances, so it stays row * 4 + column. Each
	 * cell gets a background with a 3-pixel gap, the centred name, the item slot at (9,16), and
	 * its claim button. The button is disabled when the entry is not claimable. Drawing stops once
	 * index reaches the entry count. A section with zero entries has zero rows and draws nothing.
	 */
	private void drawItems(FrameGraphics graphics)
	{
		this.cellX = 0;
		this.cellY = 0;
		int startX = graphics.translateX;
		int index = 0;

		for(int row = 0; row < this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].rows; ++row)
		{
			this.cellY = this.cellHeight * row;

			for(int column = 0; column < this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].columns; ++column)
			{
				this.cellX = this.itemWidth * column;
				if(this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].isNear(row))
				{
					ItemData entry = this.itemData[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][index];
					this.fillArea(graphics, this.cellX, this.cellY, this.itemWidth - 3, this.cellHeight - 3, -22, 55, 56);
					TextStyle.drawText(TextStyle.titleStyle, graphics, entry.name, this.cellX + this.itemWidth / 2, this.cellY + 9, 2, -1, -10275328);
					// The slot is highlighted only for the entry whose tooltip onEvent opened.
					Placeable.drawSlot(graphics, this.cellX + 9, this.cellY + 16, entry.item, this.selectedIndex == index);
					// The translation is saved so the button can be drawn at its own origin and
					// then restored. Without the restore, later cells would be shifted by the
					// button's offset.
					int savedX = graphics.translateX;
					int savedY = graphics.translateY;
					this.translateBy(graphics, savedX + this.buttons[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][index].left, savedY + this.buttons[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][index].top);
					this.buttons[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][index].setDisabled(!entry.claimable);
					this.buttons[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][index].paint(graphics);
					this.translateBy(graphics, savedX, savedY);
				}

				++index;
				if(index >= this.buttons[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].length)
				{
					return;
				}
			}

			if(index >= this.buttons[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].length)
			{
				return;
			}
		}

	}

	private int specialCount()
	{
		return 0;
	}

	@Override
	public void paint(FrameGraphics graphics)
	{
		super.paint(graphics);
		this.choices[this.getSelectedIndex()].drawContents(graphics, -11);
		this.choices[this.getSelectedIndex()].translateBy(graphics, this.left, this.top);
		ItemShopScreen.ShopItem shopItem = this.tabs[this.getSelectedIndex()].items.get(this.choices[this.getSelectedIndex()].model.selected);
		if(shopItem != null && !shopItem.special)
		{
			if(shopItem.hasInfo)
			{
				TextStyle.drawText(TextStyle.bodyStyle, graphics, Strings.infoTitle, this.choices[this.getSelectedIndex()].width + 10, this.height - 36, 0, -7812062, 0);
			}

			// Description lines are separated by "@" and drawn 15 pixels apart, under the rewards
			// grid, which ends 39 above the bottom. Example: "A@B" draws two lines.
			if(shopItem.purchasable && shopItem.description.length() > 0)
			{
				String[] lines = Log.split(shopItem.description, "@");

				for(int line = 0; line < lines.length; ++line)
				{
					TextStyle.drawText(TextStyle.bodyStyle, graphics, lines[line], this.choices[this.getSelectedIndex()].width + 10, this.height - 31 + line * 15, 0, -1, 0);
				}
			}
			else
			{
				// Reached when the item is not purchasable or has an empty description. load has
				// already split the description into title and subtitle. Colours default to -1.
				TextStyle.drawText(TextStyle.bodyStyle, graphics, shopItem.title, this.choices[this.getSelectedIndex()].width + 10, this.height - 26, 0, shopItem.titleColor, 0);
				TextStyle.drawText(TextStyle.bodyStyle, graphics, shopItem.subtitle, this.choices[this.getSelectedIndex()].width + 10, this.height - 16, 0, shopItem.subtitleColor, 0);
			}
		}

		this.renderTo(graphics, this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected]);
		this.drawItems(graphics);
		this.drawFrame(graphics);
	}

	@Override
	public void onEvent(Event event, int x, int y)
	{
		if(!this.scrolling)
		{
			super.onEvent(event, x, y);
			this.selectedIndex = -1;
			int action = event.id;
			if(action == 2000)
			{
				// Action 2000 comes from a claim hitbox and carries its ItemData. Only a claimable
				// entry sends -70 with its short id. The entry stays claimable until receive
				// handles the server's answer.
				ItemData entry = (ItemData)event.data;

				try
				{
					if(entry.claimable)
					{
						Packet request = Packet.create((byte)-70);
						request.writeShort(entry.id);
						request.send();
					}
				}
				catch(Exception ex)
				{
					;
				}
			}
			else if(action == 3000)
			{
				// Action 3000 carries the entry index within the current section. The tooltip
				// shows that entry's item at the pointer position.
				this.selectedIndex = ((Integer)event.data).intValue();
				this.popup = Placeable.createTooltip(this, x, y, 28, this.itemData[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][this.selectedIndex].item);
			}
			else
			{
				switch(action)
				{
				case 1001:
					// A negative pendingIndex means no section entry is under the pointer, so the
					// selection is kept.
					if(event.source.pendingIndex >= 0)
					{
						this.choices[this.getSelectedIndex()].selectEntry(event.source.pendingIndex);
					}
					break;
				case 1200:
					// Actions 1200 to 1203 each send a bare packet, with commands -66, -65, -63
					// and -62, carrying no payload.
					try
					{
						Packet.create((byte)-66).send();
					}
					catch(Exception ex)
					{
						;
					}
					break;
				case 1201:
					try
					{
						Packet.create((byte)-65).send();
					}
					catch(Exception ex)
					{
						;
					}
					break;
				case 1202:
					try
					{
						Packet.create((byte)-63).send();
					}
					catch(Exception ex)
					{
						;
					}
					break;
				case 1203:
					try
					{
						Packet.create((byte)-62).send();
					}
					catch(Exception ex)
					{
						;
					}
					break;
				case 1204:
					// Info popup for the current item, 200 wide. getChildren creates its region
					// only for non-special items that have info.
					this.popup = Placeable.textPopup(this.tabs[this.getSelectedIndex()].items.get(this.choices[this.getSelectedIndex()].model.selected).info, this, this.choices[this.getSelectedIndex()].width + 45, this.height - 124, 200);
					break;
				case 1206:
					this.close();
					break;
				case 1207:
					// Hint popup, 220 wide, offered only for special items.
					this.popup = Placeable.textPopup(this.tabs[this.getSelectedIndex()].items.get(this.choices[this.getSelectedIndex()].model.selected).hint, this, this.choices[this.getSelectedIndex()].width + 45, this.height - 160, 220);
					break;
				default:
					switch(action)
					{
					case 2907:
						// The buy button asks for confirmation with a fixed price of 10000 in
						// currencyNames[1]. Confirming sends 2908. 2909 has no case here, so
						// cancelling does nothing.
						Game.getInstance().ui.showConfirm(Strings.buyConfirmPrefix + Log.formatNumber(10000) + " " + Strings.currencyNames[1] + " " + Strings.buyConfirmSuffix, Strings.confirmTitle, 2908, 2909, this);
						break;
					case 2908:
						try
						{
							// The purchase uses the section that is current when confirmation
							// arrives. The packet is -66 with the item's int id, which receive
							// uses to mark the item bought.
							ItemShopScreen.ShopItem shopItem = this.tabs[this.getSelectedIndex()].items.get(this.choices[this.getSelectedIndex()].model.selected);
							Packet request = Packet.create((byte)-66);
							request.writeInt(shopItem.id);
							request.send();
						}
						catch(Exception ex)
						{
							;
						}
					}
				}
			}
		}

	}

	@Override
	public void onUpdate()
	{
		this.choices[this.getSelectedIndex()].reset();
		this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].animate();

		for(int i = 0; i < this.buttons[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].length; ++i)
		{
			this.buttons[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].prepare();
			this.scrollers[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].animate();
			if(this.scrollers[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].hoverIndex != -1)
			{
				this.buttons[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].flashing = true;
			}
			else
			{
				this.buttons[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].flashing = false;
			}
		}

		if(this.scrolling)
		{
			// Worked trace: from speed 50, speed drops by 5 at frames 5, 10 and so on. At frame 50
			// it would reach 0, so it is held at 5 and the stop test first runs. The test then
			// repeats every fifth frame until it passes.
			++this.frameCount;
			this.scrollOffset += this.scrollSpeed;
			if(this.scrollOffset >= 360)
			{
				this.scrollOffset = 0;
			}

			// every fifth frame the wheel slows down; at minimum speed it stops inside the target segment
			if(this.frameCount % 5 == 0 && this.scrollTarget >= 0)
			{
				this.scrollSpeed -= 5;
				if(this.scrollSpeed < 5)
				{
					this.scrollSpeed = 5;
					Zone range = this.scrollRanges[this.scrollTarget];
					// The wheel stops only on a tested frame where offset minus scrollStart is at
					// least the segment's start and offset is at most its end. Between tests it
					// keeps turning 5 degrees a frame.
					if(this.scrollOffset - this.scrollStart >= range.start && this.scrollOffset <= range.end)
					{
						this.scrolling = false;
						if(this.pendingGold > 0)
						{
							String message = Strings.receivedPrefix + " " + Log.formatNumber(this.pendingGold) + " " + Strings.currencyNames[1];
							Game.getInstance().ui.showMessage(message, -2560);
							this.pendingGold = 0;
						}
					}
				}
			}
		}

	}

	@Override
	public void selectItem(int tab)
	{
		// After the base class switches tabs, the new tab's current section is selected again so
		// its strip state is refreshed.
		super.selectItem(tab);
		this.choices[this.getSelectedIndex()].selectEntry(this.choices[this.getSelectedIndex()].model.selected);
	}

	@Override
	public Vector getChildren()
	{
		Vector events = super.getChildren();

		for(int i = 0; i < this.itemData[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].length; ++i)
		{
			int buttonX = this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].left + this.buttons[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].left;
			int buttonY = this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].top + this.buttons[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].top - this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].offset;
			if(Log.containsPoint(this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].left, this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].top, this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].left + this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].width, this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].top + this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].height, buttonX, buttonY))
			{
				int clipLeft = this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].left;
				int clipTop = this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].top;
				int clipX = this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].left;
				int clipRight = this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].width + clipX;
				int clipY = this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].top;
				if(Log.containsPoint(clipLeft, clipTop, clipRight, this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].height + clipY, buttonX + this.buttons[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].width, buttonY + this.buttons[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].height))
				{
					// Moving the hitbox here makes the 2000 event's source and its hover test
					// match the visible button.
					this.scrollers[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].left = (short)buttonX;
					this.scrollers[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].top = (short)buttonY;
					events.addElement(new Event(2000, this.scrollers[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].left, this.scrollers[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].top, this.scrollers[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].left + this.scrollers[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].width, this.scrollers[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].top + this.scrollers[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i].height, this.scrollers[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i], this, this.itemData[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected][i]));
					// Tooltip region over the item slot. The slot is drawn at cell (9,16) and the
					// button at (6,48), so the slot lies 3 right of the button and 32 above it.
					// This gives a 28-by-28 square.
					events.addElement(new Event(3000, buttonX + 3, buttonY - 32, buttonX + 31, buttonY - 4, this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected], this, Integer.valueOf(i)));
				}
			}
		}

		if(this.tabs[this.getSelectedIndex()].items.get(this.choices[this.getSelectedIndex()].model.selected).special)
		{
			Game.getInstance();
			events.addElement(new Event(1207, this.choices[this.getSelectedIndex()].width + 7, this.height - 60, this.choices[this.getSelectedIndex()].width + 47, this.height - 49, null, this));
		}
		else if(this.tabs[this.getSelectedIndex()].items.get(this.choices[this.getSelectedIndex()].model.selected).hasInfo)
		{
			events.addElement(new Event(1204, this.choices[this.getSelectedIndex()].width + 7, this.height - 42, this.choices[this.getSelectedIndex()].width + 47, this.height - 31, null, this));
		}

		events.addElement(this.choices[this.getSelectedIndex()].createEntry());
		// Region covering the whole visible panel, with the panel itself as source.
		events.addElement(new Event(1002, this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].left, this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].top, this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].left + this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].width, this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].top + this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected].height, this.panels[this.getSelectedIndex()][this.choices[this.getSelectedIndex()].model.selected], this));
		return events;
	}

	/**
	 * Reads, in order: tab count (byte). Then for each tab: name and item count (byte). For each
	 * item: name, int id, description, purchasable, entry count (byte), and its entries. Each
	 * entry is a short id, name, short category, an Item, and claimable. After the entries comes
	 * the item's purchased flag. The counts are Java bytes, so a value above 127 reads as negative
	 * and that loop runs zero times.
	 */
	public void load(Packet packet)
	{
		try
		{
			Hashtable groups = new Hashtable();
			Vector allEntries = new Vector();
			// tabs, then the items of each tab, then the entries of each item
			byte tabCount = packet.readByte();
			// one slot per tab sent, so a shop of fewer tabs leaves no slot unfilled
			this.tabs = new ItemShopScreen.ShopTab[tabCount];

			for(int tab = 0; tab < tabCount; ++tab)
			{
				this.tabs[tab] = new ItemShopScreen.ShopTab(packet.readString());
				byte itemCount = packet.readByte();

				for(int itemIndex = 0; itemIndex < itemCount; ++itemIndex)
				{
					// A single null array makes the item start with an empty entry list.
					ItemShopScreen.ShopItem shopItem = new ItemShopScreen.ShopItem(packet.readString(), new ItemData[] {null});
					shopItem.id = packet.readInt();
					shopItem.description = packet.readString();
					// The whole description is the title unless it contains "@". Then "Gold@x2"
					// gives title "Gold" and subtitle "x2", and any further parts are ignored.
					shopItem.title = shopItem.description;
					String[] parts = shopItem.description.split("@");
					if(parts.length > 1)
					{
						shopItem.title = parts[0];
						shopItem.subtitle = parts[1];
					}

					shopItem.purchasable = packet.readBoolean();
					byte entryCount = packet.readByte();

					for(int entryIndex = 0; entryIndex < entryCount; ++entryIndex)
					{
						ItemData entry = new ItemData();
						entry.id = packet.readShort();
						entry.name = packet.readString();
						entry.category = packet.readShort();
						entry.item = new Item();
						entry.item.read(packet);
						entry.claimable = packet.readBoolean();
						Vector group = (Vector)groups.get(entry.category);
						if(group == null)
						{
							group = new Vector();
						}

						shopItem.entries.add(entry);
						group.add(entry);
						groups.put(entry.category, group);
						allEntries.add(entry);
					}

					shopItem.purchased = packet.readBoolean();
					this.tabs[tab].items.add(shopItem);
				}
			}

			// Walks every tab slot, each filled by the packet above.
			int tabTotal = this.tabs.length;
			String[] tabNames = new String[tabTotal];

			for(int tab = 0; tab < tabTotal; ++tab)
			{
				tabNames[tab] = this.tabs[tab].name;
			}

			Message tabMessage = new Message(5000);
			tabMessage.entries = tabNames;
			this.panels = new GridPanel[tabNames.length][];
			this.scrollers = new Scroller[tabNames.length][][];
			this.buttons = new Button[tabNames.length][][];
			this.choices = new TabStrip[tabNames.length];
			this.itemData = new ItemData[tabNames.length][][];
			this.setTabs(tabMessage, 170, 55, 5);

			for(int tab = 0; tab < this.buttons.length; ++tab)
			{
				Message sectionMessage = new Message(1001);
				// Section labels are the item names, so section index equals item index in
				// tabs[tab].items.
				sectionMessage.entries = this.tabs[tab].itemNames();
				this.choices[tab] = new TabStrip(sectionMessage, this.width, 1, this.getContentTop() - 3, 87, this.getContentHeight() + 6, 33, this);
				this.panels[tab] = new GridPanel[this.choices[tab].model.entries.length];
				this.scrollers[tab] = new Scroller[this.choices[tab].model.entries.length][];
				this.buttons[tab] = new Button[this.choices[tab].model.entries.length][];
				this.itemData[tab] = new ItemData[this.choices[tab].model.entries.length][];

				for(int section = 0; section < this.itemData[tab].length; ++section)
				{
					this.itemData[tab][section] = new ItemData[this.tabs[tab].items.get(section).entries.size()];
					if(!this.tabs[tab].items.get(section).special)
					{
						if(this.tabs[tab].items.get(section).purchasable)
						{
							// The buy button sits at (width - 74, height - 35) and is 60 by 22. It
							// is registered with the tab and with that section of the strip. An
							// already purchased item gets the bought label, is disabled and uses
							// icon 9, the same look receive applies.
							this.tabs[tab].items.get(section).buyButton = this.createButton(this.width - 74, this.height - 35, Strings.buyLabel, this, 2907, 7);
							this.tabs[tab].items.get(section).buyButton.setSize(60, 22);
							this.addItem(this.tabs[tab].items.get(section).buyButton, tab);
							this.choices[tab].addItem(this.tabs[tab].items.get(section).buyButton, section);
							if(this.tabs[tab].items.get(section).purchased)
							{
								this.tabs[tab].items.get(section).buyButton.text = Strings.boughtLabel;
								this.tabs[tab].items.get(section).buyButton.setDisabled(true);
								this.tabs[tab].items.get(section).buyButton.icon = 9;
							}
						}

						for(int entryIndex = 0; entryIndex < this.itemData[tab][section].length; ++entryIndex)
						{
							// The grid shares ItemData objects with the ShopItem entries. receive
							// changes claimable through the entries list, and drawItems sees the
							// change here.
							this.itemData[tab][section][entryIndex] = this.tabs[tab].items.get(section).entries.get(entryIndex);
						}
					}
					else
					{
						TabStrip choice = this.choices[tab];
						// Centres a button in the area to the right of the section strip, halfway
						// down from the strip's top.
						int buttonX = choice.width + (this.width - choice.width) / 2 - 30;
						choice = this.choices[tab];
						Button centerButton = this.createButton(buttonX, choice.top + (this.height - choice.top) / 2 - 35, "", this, 1205, 709);
						this.addItem(centerButton, tab);
						this.choices[tab].addItem(centerButton, section);
					}
				}
			}
		}
		catch(Exception e)
		{
			// A malformed packet is logged. The tabs and arrays built before the failure stay in
			// place.
			Log.logException(e);
		}

		this.updateBadges();
	}

	public void updateBadges()
	{
		// Every section badge and tab badge is cleared first, so entries that are no longer
		// claimable drop their badges. A section is badged at its first claimable entry. A tab is
		// badged if any of its sections is, and the game-wide shopBadge is set if any section
		// anywhere is.
		boolean hasBadge = false;

		for(int tab = 0; tab < this.itemData.length; ++tab)
		{
			this.tabBadges[tab] = false;

			for(int section = 0; section < this.itemData[tab].length; ++section)
			{
				this.choices[tab].badges[section] = false;
				if(this.tabs[tab].items.get(section).special && this.specialCount() > 0)
				{
					this.choices[tab].badges[section] = true;
					this.tabBadges[tab] = true;
					hasBadge = true;
				}
				else
				{
					for(int entryIndex = 0; entryIndex < this.itemData[tab][section].length; ++entryIndex)
					{
						if(this.itemData[tab][section][entryIndex].claimable)
						{
							this.choices[tab].badges[section] = true;
							this.tabBadges[tab] = true;
							hasBadge = true;
							break;
						}
					}
				}
			}
		}

		Game.getInstance().shopBadge = hasBadge;
	}

	/**
	 * Sends one -70 claim per claimable entry in every tab and section. Flags stay unchanged until
	 * receive answers each claim.
	 */
	public void claimAll()
	{
		for(int tab = 0; tab < this.itemData.length; ++tab)
		{
			for(int section = 0; section < this.itemData[tab].length; ++section)
			{
				for(int entryIndex = 0; entryIndex < this.itemData[tab][section].length; ++entryIndex)
				{
					if(this.itemData[tab][section][entryIndex].claimable)
					{
						try
						{
							Packet request = Packet.create((byte)-70);
							request.writeShort(this.itemData[tab][section][entryIndex].id);
							request.send();
						}
						catch(Exception ex)
						{
							;
						}
					}
				}
			}
		}

	}

	/**
	 * The server's answer to a claim (-70: the entry's short id), which can no longer be claimed,
	 * or to a purchase (-66: the item's int id), which shows as bought; on each open item shop.
	 */
	public static void receive(Packet packet)
	{
		// The id width matches the request: a short for claims and an int for purchases.
		int id = packet.command == -70 ? packet.readShort() : packet.readInt();
		// Every open item shop is updated, not only the one that sent the request.
		Vector windows = AppController.getInstance().scene.canvases;
		for(int w = 0; w < windows.size(); ++w)
		{
			if(!(windows.elementAt(w) instanceof ItemShopScreen))
			{
				continue;
			}
			ItemShopScreen shop = (ItemShopScreen)windows.elementAt(w);
			for(int tab = 0; tab < shop.tabs.length; ++tab)
			{
				for(ItemShopScreen.ShopItem item : shop.tabs[tab].items)
				{
					for(ItemData entry : item.entries)
					{
						// On -70 only entries with the matching id lose claimable. This includes
						// matches in other items or tabs. On -66 the expression is true, so
						// claimable is left unchanged.
						entry.claimable &= packet.command != -70 || entry.id != id;
					}
					// Items that were special or not purchasable have no buy button and are
					// skipped.
					if(packet.command == -66 && item.id == id && item.buyButton != null)
					{
						item.purchased = true;
						item.buyButton.text = Strings.boughtLabel;
						item.buyButton.setDisabled(true);
						item.buyButton.icon = 9;
					}
				}
			}
			shop.updateBadges();
		}
	}

	@Override
	public void onLayerSetting(int action, Object data, AbstractLayer channel)
	{
	}
}
