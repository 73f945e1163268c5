/*
 * Shows a framed popup list of text entries at the bottom left of the screen and turns a pick into
 * an action. Every constructor runs initialize, which parses the entry strings, sizes the frame
 * and builds the Scroller. Each constructor then sets per-entry codes, a command, or a command
 * plus a parent index. A pick reaches onEvent through the event 1001 that getChildren registers,
 * and onEvent arms a short countdown. onUpdate counts it down, then sends a packet built from the
 * command, opens a nested ListMenu from comma-separated parts, or runs the code paired with the
 * picked entry; it also places a hint pointer over a marked row.
 */
package unnamed;

import java.util.Vector;

public class ListMenu  extends Screen  {

	/**
	 * Kept entry texts after "#" parsing, some prefixed ":-chat"; an entry may carry
	 * comma-separated sub-entries, and only the text before the first comma is drawn.
	 */
	private String[] items;
	/**
	 * Title wrapped into lines; empty when the title is empty.
	 */
	private Vector textLines;
	private Scroller list;
	/**
	 * Countdown armed to 3 by a pick and decremented once per onUpdate, so the action runs on the
	 * third update after the pick.
	 */
	private int delay;
	/**
	 * Middle "#" part of each kept entry, or "" if it has none; it becomes the title of the nested
	 * menu opened from that entry.
	 */
	private String[] extras;
	/**
	 * True when more than 10 rows are needed; it moves the title, the list and the hint pointer
	 * up.
	 */
	private boolean scrollable;
	/**
	 * Stays -1 except in a nested menu, where it holds the parent's picked index and is sent as an
	 * extra byte.
	 */
	public int targetIndex = -1;
	/**
	 * -1 means a pick is dispatched through codes; 0 or more sends packets or opens nested menus;
	 * -2, -3 and -4 send a packet without closing the menu.
	 */
	public int command = -1;
	/**
	 * codes[i] is the action for the i-th kept entry, not for the i-th string the caller passed.
	 */
	private int[] codes;
	/**
	 * Entity whose label the player actions 50 to 62 use.
	 */
	public Entity listener;

	/**
	 * Copies only as many codes as there are kept entries, so the caller's array must be at least
	 * that long.
	 */
	public ListMenu(Display parent, String title, String[] items, int[] codes) {

		initialize(parent, title, items);
		this.codes = new int[this.items.length];
		for (int i = 0; i < this.codes.length; i++)
			this.codes[i] = codes[i];

	}

	/**
	 * Example: the item "A#B#C" is shown as "AC" and stores "B" in extras; "A#B" has only two
	 * parts and is shown as "A" with no extra.
	 */
	private void initialize(Display parent, String title, String[] items) {

		display = parent;
		closable = false;
		this.extras = new String[items.length];
		for (int i = 0; i < items.length; i++)
			this.extras[i] = "";
		Vector realItems = new Vector();
		for (int i = 0; i < items.length; i++)
			if (items[i].length() > 0) {
				String[] parts = Log.split(items[i], "#");
				String part = parts[0];
				if (parts.length > 2) {
					part = parts[0] + parts[2];
					// kept by the entry's place among the kept ones, as the pick looks it up
					this.extras[realItems.size()] = parts[1];
				}
				// Text that TextMetrics.lookup rejects is kept with the ":-chat" prefix.
				if (!TextMetrics.lookup(part)) {
					realItems.addElement(":-chat" + part);
				} else {
					realItems.addElement(part);
				}
			}
		this.items = new String[realItems.size()];
		for (int i = 0; i < realItems.size(); i++)
			this.items[i] = (String) realItems.elementAt(i);
		this.codes = new int[this.items.length];
		for (int i = 0; i < this.codes.length; i++)
			this.codes[i] = this.codes[i];
		// Starts at 160 by 200. Only the width is kept from here, because the height is recomputed
		// below.
		setSize(160, 200);
		// Walks the caller's raw strings, using the text before the first comma. Strings
		// containing "#" never widen the frame. Example: a text measuring 130 needs 180, which is
		// more than 160, so the width becomes 180.
		for (int i = 0; i < items.length; i++) {
			String item = Log.split(items[i], ",")[0];
			if (!item.contains("#")) {
				int length = TextStyle.measureLines(TextStyle.modeNormal, item) + 50;
				if (length > width)
					setSize(length, height);
			}
		}
		if (title.length() > 0) {
			// Runs after the width is final, because the wrap width is width - 18.
			textLines = TextStyle.wrapText(TextStyle.modeNormal, title, width - 18);
		} else {
			textLines = new Vector();
		}
		// Title lines and entries share the row budget, capped at 11.
		int rowCount = this.items.length + textLines.size();
		if (rowCount > 11)
			rowCount = 11;
		int visibleRows = 10;
		if (rowCount > 10) {
			scrollable = true;
		} else {
			visibleRows = rowCount;
		}
		// Example: 3 entries plus 1 title line give 4 rows, 68 + 4 * 17 = 136, raised to the
		// minimum 172. 14 entries and no title are capped to 11 rows, marked scrollable and shown
		// as 10 rows, so the height is 238.
		int height = 68 + visibleRows * 17;
		// Rows left for the list after the title. The Scroller still receives every entry count so
		// that it can scroll through all of them.
		int listItems = rowCount - textLines.size();
		if (height < 172)
			height = 172;
		setSize(width, height);
		// Anchors the frame 5 px above the bottom edge, using the field height that setSize just
		// set rather than the local one.
		setPosition(ClientContext.getInstance().margin + 5,
				AppController.getInstance().height - this.height - 5);
		// A scrollable list starts 16 px higher (-8 rather than +8), matching the raised title in
		// paint and the pointer offsets in onUpdate.
		if (scrollable)
			list = new Scroller((byte) 1, 15, getContentTop() + textLines.size() * 14 - 8, width - 20,
					listItems * 17, 17, this.items.length);
		else
			list = new Scroller((byte) 1, 15, getContentTop() + textLines.size() * 14 + 8, width - 20,
					listItems * 17, 17, this.items.length);
		// Event 1000 is handled in onEvent and closes the screen.
		addButton(width - 67, this.height - 30, Strings.closeLabel, this, 1000, -8);
	}

	/**
	 * Sends command 50 and logs any exception instead of letting it escape; codes 7 and 9 use it.
	 */
	private static void connect() {
		try {
			Game.sendCommand(50);
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	/**
	 * Needs at least 5 coins. The offer menu pairs its entries with codes 122 to 126 and 202 to
	 * 205, which onUpdate handles.
	 */
	private void openSubMenu() {
		try {
			if (PlayerState.get().coins < 5) {
				AppController.getInstance().scene.showMessage(Log.format(Strings.notEnoughCoins, "5"), -1);
			} else {
				display.showDialog(new ListMenu(display, "", Strings.fivePointOffers, new int[] { 122, 123, 124,
						125, 126, 202, 203, 204, 205 }));
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	/**
	 * Draws the frame, then the title, then the list through renderTo, and calls drawFrame(gc)
	 * last.
	 */
	@Override
	public void paint(FrameGraphics gc) {
		drawFrame(gc, x, y, width, height, "", (byte) 2, closable);
		// The title sits 26 px higher when the list scrolls, so it stays above the raised list.
		if (scrollable) {
			for (int y = 0; y < textLines.size(); y++)
				TextStyle.drawAndMeasure(TextStyle.modeNormal, gc, (String) textLines.elementAt(y),
						10, getContentTop() - 16 + y * 14, 0, -1, 0xff000000);
		} else {
			for (int y = 0; y < textLines.size(); y++)
				TextStyle.drawAndMeasure(TextStyle.modeNormal, gc, (String) textLines.elementAt(y),
						10, getContentTop() + 10 + y * 14, 0, -1, 0xff000000);
		}
		renderTo(gc, list);
		// Only rows the Scroller reports as near are drawn, at i * cellSize inside the list's
		// coordinates.
		for (int i = 0; i < items.length; i++)
			if (list.isNear(i)) {
				// The pending pick gets a highlight box behind its text.
				if (i == list.pendingIndex)
					BoxRenderer.drawBox(gc, -7, 0, 20, i * list.cellSize, list.width - 25, list.cellSize);
				String item = Log.split(items[i], ",")[0];
				// A hovered entry is drawn one pixel further along on both axes, at 1 and +8
				// rather than 0 and +7.
				if (i == list.hoverIndex)
					TextStyle.drawAndMeasure(TextStyle.modeNormal, gc, item, 1, i * list.cellSize
							+ 8, 0, -1, 0xff000000);
				else
					TextStyle.drawAndMeasure(TextStyle.modeNormal, gc, item, 0, i * list.cellSize
							+ 7, 0, -1, 0xff000000);
			}
		drawFrame(gc);
	}

	@Override
	public void onEvent(Event event, int gridPixelX, int gridPixelY) {
		// Event 1000 comes from the close button and event 1001 from the list.
		switch (event.id) {
		case 1000:
			close();
			break;
		case 1001:
			// Only a real pick arms the countdown. A second pick during the countdown resets it to
			// 3.
			if (event.source.pendingIndex >= 0)
				delay = 3;
			break;
		}
	}

	/**
	 * Runs every update. Every failure, including a bad cast in the player actions, is logged by
	 * the outer catch and not rethrown.
	 */
	@Override
	public void onUpdate() {
		try {
			int pointedRow = -1;
			list.animate();

			// The first entry whose shown label starts with ":-!" or ":-?" becomes the row to
			// point at.
			for (int i = 0; i < items.length; i++) {
				String label = Log.split(items[i], ",")[0];
				if (label.startsWith(":-!") || label.startsWith(":-?")) {
					pointedRow = i;
					break;
				}
			}

			// With no marked entry, certain tutorial stages and steps point at row 1 instead.
			if (pointedRow < 0) {
				if ((Tutorial.state().stage == 3 && Tutorial.state().step == 0)
						|| Tutorial.state().stage == 9
						|| (Tutorial.state().stage == 10 && (Tutorial.state().step == 0 || Tutorial
								.state().step == 2)))
					pointedRow = 1;
				else
					pointedRow = -1;
			}
			// Uses the current requirement's id, falls back to the requirement set's id, and stays
			// -1 if neither exists.
			int id = -1;
			Requirement requirement = Game.getInstance().currentRequirement();
			if ((requirement != null))
				id = requirement.id;
			if (id == -1) {
				RequirementSet set = Game.getInstance().currentRequirementSet();
				if (set != null)
					id = set.id;
			}
			Component target = Game.getInstance().findComponent(id);
			// Point at the marked entry while the player stands near the current target
			if (display.top().equals(this) && (pointedRow >= 0) && (target != null)
					&& Log.distance(PlayerUnit.getInstance().x, PlayerUnit.getInstance().y, target.posX, target.posY) < 40) {
				// Example: row 2 in a list that does not scroll puts the pointer at y + content
				// top + 26 + 28.
				if (scrollable) {
					AppController.getInstance().hintPointer.setPosition(x + 60, y + getContentTop()
							+ 10 + pointedRow * 14);
				} else {
					AppController.getInstance().hintPointer.setPosition(x + 60, y + getContentTop()
							+ 26 + pointedRow * 14);
				}
				// The pointer is only ever shown here; nothing in this class hides it.
				AppController.getInstance().hintPointer.visible = true;
			}
			// Act on the chosen entry once the short selection delay has run out
			if ((delay > 0) && (--delay == 0) && (list.pendingIndex >= 0)
					&& (list.pendingIndex < items.length)) {
				// Closes first, then sends. An entry without commas sends its own index.
				if (command >= 0) {
					close();
					// A targetIndex of 0 or more means this is a nested menu, so both the parent's
					// and this menu's indexes are sent.
					if (targetIndex >= 0) {
						// Command 30000 sends the current id in place of the command value.
						if (command == 30000) {
							Packet packet = new Packet((byte) 0xffffffe7);
							packet.writeInt(Game.getInstance().getCurrentId());
							packet.writeByte(targetIndex);
							packet.writeByte(list.pendingIndex);
							packet.send();
						} else {
							Packet packet = new Packet((byte) 53);
							packet.writeInt(command);
							packet.writeByte(targetIndex);
							packet.writeByte(list.pendingIndex);
							packet.send();
						}
					} else {
						// Example: "Trade,Sell,Buy" with extra "Pick one" opens a menu titled
						// "Pick one" listing Sell and Buy. Its pick later sends the command, this
						// index and the sub index.
						String[] entries = Log.split(items[list.pendingIndex], ",");
						if (entries.length < 2) {
							if (command == 30000) {
								Packet packet = new Packet((byte) 0xffffffe7);
								packet.writeInt(Game.getInstance().getCurrentId());
								packet.writeByte(list.pendingIndex);
								packet.send();
							} else {
								Packet packet = new Packet((byte) 53);
								packet.writeInt(command);
								packet.writeByte(list.pendingIndex);
								packet.send();
							}
						} else {
							String[] subItems = new String[entries.length - 1];
							for (int i = 0; i < subItems.length; i++)
								subItems[i] = entries[(i + 1)];
							// The private constructor carries the command over and stores this
							// pick as targetIndex.
							Game.getInstance().showDialog(
									new ListMenu(display, extras[list.pendingIndex], subItems, command,
											list.pendingIndex));
						}
					}
				} else if (command == -2) {
					// Commands -2, -3 and -4 leave the menu open because close is not called on
					// these paths.
					Packet packet = new Packet((byte) 5);
					packet.writeByte(list.pendingIndex);
					packet.send();
				} else if ((command == -3) || (command == -4)) {
					Packet packet = new Packet((byte) 53);
					packet.writeInt(command);
					packet.writeByte(list.pendingIndex);
					packet.send();
				} else {
					// Closes, then runs the code paired with the picked row. The index is already
					// checked against items.length, which equals codes.length.
					close();
					int action = codes[list.pendingIndex];
					switch (action) {
					case 200:
						display.showDialog(new LoginScreen(display));
						break;
					case FrontEnd.SERVERS:
						// the pick comes back to display as 1005
						display.showDialog(new ServerListScreen(AppController.getInstance().selectedServer, display, 0));
						break;
					case FrontEnd.DISPLAY:
						display.showDialog(new ResolutionScreen(display));
						break;
					case FrontEnd.ACCOUNTS: {
						// the pick comes back to display as 1014
						Vector accounts = LoginScreen.loadAccounts();
						if (accounts.size() == 0)
							AppController.getInstance().scene.showMessage(Strings.noSavedAccounts, -1);
						else
							display.showDialog(new AccountListScreen(accounts, display, 0));
					}
						break;
					// Cases 0, 1 and 2 check for 2 coins, at least 1 coin and 3 coins before
					// opening offer menus whose codes 100 to 105 are handled further down.
					case 0:
						if (PlayerState.get().coins < 2) {
							AppController.getInstance().scene.showMessage(
									Log.format(Strings.notEnoughCoins, "2"), -1);
						} else
							display.showDialog(new ListMenu(display, "", Strings.twoPointOffers,
									new int[] { 100, 101 }));
						break;
					case 1:
						if (PlayerState.get().coins <= 0) {
							AppController.getInstance().scene.showMessage(
									Log.format(Strings.notEnoughCoins, "1"), -1);
						} else
							display.showDialog(new ListMenu(display, "", Strings.onePointOffers,
									new int[] { 102, 103 }));
						break;
					case 2:
						if (PlayerState.get().coins < 3) {
							AppController.getInstance().scene.showMessage(
									Log.format(Strings.notEnoughCoins, "3"), -1);
						} else
							display.showDialog(new ListMenu(display, "", Strings.threePointOffers,
									new int[] { 104, 105 }));
						break;
					case 3:
						// The bonus offers open with no coin check.
						display.showDialog(new ListMenu(display, "", Strings.bonusOffers,
								new int[] { 106, 107, 127 }));
						break;
					case 4:
						display.showDialog(new ListMenu(display, Strings.categoryTitle, Strings.categoryOffers,
								new int[] { 108, 109, 110, 111, 112 }));
						break;
					case 5:
						display.showDialog(new ListMenu(display, Strings.tierTitle, Strings.tierOffers,
								new int[] { 113, 114, 115, 116, 117 }));
						break;
					case 6:
						display.showDialog(new ListMenu(display, Strings.upperTierTitle, Strings.upperTierOffers,
								new int[] { 118, 119, 120, 121 }));
						break;
					case 7:
						connect();
						break;
					case 8:
						Game.selectOption(8, 0);
						break;
					case 9:
						connect();
						break;
					case 10:
						openSubMenu();
						break;
					case 11:
						Game.sendCommand(86);
						break;
					case 13:
						{
						// A yes/no box whose yes (10002) sends request 78, the box's kind.
						CountdownScreen prompt = new CountdownScreen(Strings.promptText, display, 1);
						prompt.kind = 78;
						prompt.setLeftButton(Strings.ok, 10002);
						prompt.setRightButton(Strings.cancel, 10001);
						display.showDialog(prompt);
					}
						break;
					case 14:
						display.showDialog(new RecruitScreen(display));
						break;
					case 15:
						display.showDialog(new StorageScreen(display));
						break;
					case 16:
						// Selects the first creature of type 59 and does nothing if none exists.
						for (int i = 0; i < Game.getInstance().creatures.size(); i++) {
							Creature creature = (Creature) Game.getInstance().creatures.get(i);
							if (creature.type == 59) {
								Game.getInstance().selectCreature(creature);
								break;
							}
						}
						break;
					case 50: {
						// Cases 50 to 62 need listener to be a PlayerUnit. Otherwise the cast throws,
						// the outer catch logs it and the menu is already closed.
						PlayerUnit player = (PlayerUnit) listener;
						Game.getInstance().ignorePlayer(player.label);
						break;
					}
					case 51: {
						PlayerUnit player = (PlayerUnit) listener;
						Game.getInstance().viewEntry(player.label);
						break;
					}
					case 52: {
						PlayerUnit player = (PlayerUnit) listener;
						Packet packet = new Packet((byte) 32);
						packet.writeString(player.label);
						packet.send();
						break;
					}
					case 53: {
						PlayerUnit player = (PlayerUnit) listener;
						GameState.selectedName = player.label;
						ChannelChatScreen message = new ChannelChatScreen(Game.getInstance(), 6);
						Game.getInstance().openChat(player.label, message);
						break;
					}
					case 54: {
						PlayerUnit player = (PlayerUnit) listener;
						Game.getInstance().followPlayer(player.label);
						break;
					}
					case 55: {
						PlayerUnit player = (PlayerUnit) listener;
						Game.getInstance().addFriend(player.label);
						break;
					}
					case 59: {
						PlayerUnit player = (PlayerUnit) listener;
						Game.getInstance().invitePlayer(player.label);
						break;
					}
					case 61: {
						PlayerUnit player = (PlayerUnit) listener;
						Packet packet = Packet.create((byte) 0xffffff97);
						packet.writeString(player.label);
						packet.send();
						break;
					}
					// Sends the same command as connect, but without connect's own catch; a
					// failure falls to the outer catch.
					case 201:
						if (PlayerState.get().coins < 4) {
							AppController.getInstance().scene.showMessage(
									Log.format(Strings.notEnoughCoins, "4"), -1);
						} else
							Game.sendCommand(50);
						break;
					case 60: {
						PlayerUnit player = (PlayerUnit) listener;
						Packet packet = Packet.create((byte) 0xffffff98);
						packet.writeString(player.label);
						packet.send();
						break;
					}
					case 58: {
						PlayerUnit player = (PlayerUnit) listener;
						Packet packet = new Packet((byte) 19);
						packet.writeString(player.label);
						packet.send();
						break;
					}
					case 62: {
						PlayerUnit player = (PlayerUnit) listener;
						Game.getInstance().messagePlayer(player.label);
						break;
					}
					case 100:
						Game.sendCommand(0);
						break;
					case 101:
						Game.sendCommand(1);
						break;
					case 102:
						Game.sendCommand(2);
						break;
					case 103:
						Game.sendCommand(3);
						break;
					case 104:
						Game.sendCommand(4);
						break;
					case 105:
						Game.sendCommand(5);
						break;
					case 106:
						Game.sendCommand(18);
						break;
					case 107:
						Game.sendCommand(19);
						break;
					case 108:
						Game.selectOption(8, 1);
						break;
					case 109:
						Game.selectOption(8, 2);
						break;
					case 110:
						Game.selectOption(8, 3);
						break;
					case 111:
						Game.selectOption(8, 4);
						break;
					case 112:
						Game.selectOption(8, 5);
						break;
					case 113:
						// Codes 113 to 121 pass the player's current tier as the option value.
						Game.selectOption(9, PlayerUnit.getInstance().tier);
						break;
					case 114:
						Game.selectOption(10, PlayerUnit.getInstance().tier);
						break;
					case 115:
						Game.selectOption(11, PlayerUnit.getInstance().tier);
						break;
					case 116:
						Game.selectOption(12, PlayerUnit.getInstance().tier);
						break;
					case 117:
						Game.selectOption(13, PlayerUnit.getInstance().tier);
						break;
					case 118:
						Game.selectOption(14, PlayerUnit.getInstance().tier);
						break;
					case 119:
						Game.selectOption(15, PlayerUnit.getInstance().tier);
						break;
					case 120:
						Game.selectOption(16, PlayerUnit.getInstance().tier);
						break;
					case 121:
						Game.selectOption(17, PlayerUnit.getInstance().tier);
						break;
					case 122:
						Game.sendCommand(81);
						break;
					case 123:
						Game.sendCommand(82);
						break;
					case 124:
						Game.sendCommand(83);
						break;
					case 125:
						Game.sendCommand(84);
						break;
					case 126:
						Game.sendCommand(85);
						break;
					case 127:
						Game.sendCommand(30);
						break;
					case 202:
						Game.sendCommand(87);
						break;
					case 203:
						Game.sendCommand(90);
						break;
					case 204:
						Game.sendCommand(94);
						break;
					case 205:
						Game.sendCommand(95);
						break;
					// Same as code 10.
					case 206:
						openSubMenu();
						break;
					case 207:
						if (PlayerState.get().coins < 2) {
							AppController.getInstance().scene.showMessage(
									Log.format(Strings.notEnoughCoins, "2"), -1);
						} else
							Game.sendCommand(49);
						break;
					case 208:
						Game.sendCommand(99);
						break;
					case 900:
						display.showDialog(new ShopScreen(display));
						break;
					case 901:
						// Empties the named channel's messages, then flags a refresh and sets the
						// timer to 50.
						Game.getInstance().getChannel(Strings.channelName).messages.clear();
						Flags.refreshNeeded = true;
						ClientContext.getInstance().timer = 50;
						break;
					case 902:
						// Opens a confirmation whose answer, tagged 2991, goes to the scene.
						AppController.getInstance().scene.showConfirm(
								Strings.dialogText, 2991, AppController.getInstance().scene);
						break;
					case 903:
						Game.sendCommand(56);
						break;
					case 904:
						display.showDialog(new NameEntryScreen(display));
						break;
					case 905:
						display.showDialog(new FriendListScreen(display));
						break;
					case 906:
						// the contacts: friends, enemies and the players nearby on one page
						display.showDialog(new ContactListDialog(display, 0));
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	@Override
	public Vector getChildren() {
		// Each call appends a new list event to the list returned by the superclass.
		Vector buttons = super.getChildren();
		// Registers the list under event 1001 so a pick reaches onEvent.
		buttons.addElement(list.createEvent(1001, this));
		return buttons;
	}

	/**
	 * Layer settings are ignored by this menu.
	 */
	@Override
	public void onLayerSetting(int code, Object data, AbstractLayer channel) {
	}

	/**
	 * Sets listener for the player actions, then pairs codes with kept entries as the first
	 * constructor does.
	 */
	public ListMenu(Display parent, String title, String[] items, int[] codes, Entity entity) {

		initialize(parent, title, items);
		this.listener = entity;
		this.codes = new int[this.items.length];
		for (int i = 0; i < this.codes.length; i++)
			this.codes[i] = codes[i];

	}

	/**
	 * Leaves codes zero-filled from initialize; with command 0 or more, or -2 to -4, a pick never
	 * reads them.
	 */
	public ListMenu(Display parent, String title, String[] items, int command) {

		initialize(parent, title, items);
		this.command = command;

	}

	/**
	 * Used only from onUpdate, to open the comma sub-entries of a picked row.
	 */
	private ListMenu(Display parent, String title, String[] items, int command, int index) {

		initialize(parent, title, items);
		this.targetIndex = index;

		this.command = command;
	}

}
