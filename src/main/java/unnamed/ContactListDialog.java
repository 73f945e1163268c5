/*
 * Shows a 300 by 220 window with three tabs (friends, enemies and nearby players), chosen through
 * tabBar.model.mode and mirrored into activeList. The constructor builds the tab bar and its
 * per-tab controls. The rebuild and load methods then fill and sort each list and make one
 * Scroller per tab, plus a ToggleButton and hitbox per row for tabs 0 and 1. paint draws the
 * current tab's visible rows, and getChildren offers touch areas for the tab bar, the list (id
 * 1003) and the row boxes (ids 8000 and up). onEvent turns a list tap into a popup whose choice
 * returns through onLayerSetting as a packet or a Game call. Row i means the same entry in the
 * list, its box and its hitbox, so all three are rebuilt together.
 */
package unnamed;

import java.util.Collections;
import java.util.Vector;

public class ContactListDialog extends GameScreen
{
	/**
	 * Tab shown last; static, so it outlives the dialog. Case 1001 writes it and selectItem
	 * restores it, so reopening the dialog returns to that tab.
	 */
	private static int lastTab;

	private String[] tabNames = Strings.contactTabs;
	/**
	 * These lists are refilled in place by the rebuild and load methods and never reassigned here,
	 * so activeList, which points at one of them, stays current after a rebuild.
	 */
	public Vector friendList = new Vector(),
				  enemyList = new Vector(),
				  playerList = new Vector();
	/**
	 * One of the three lists, picked by selectActiveList from the tab mode; paint and getRowName
	 * read rows through it.
	 */
	private Vector activeList;

	private ItemListView tabBar;
	private ToggleButton friendCheckBox;
	private ToggleButton enemyCheckBox;
	private ToggleButton compactViewCheckBox;
	/**
	 * Row check boxes for tabs 0 and 1 only; rowButtons[t][i] belongs to row i of that tab's
	 * sorted list.
	 */
	private ToggleButton[][] rowButtons;
	/**
	 * Touch regions matching rowButtons one for one; getChildren moves each onto its box's
	 * on-screen position before offering it.
	 */
	private Scroller[][] rowHitboxes;
	/**
	 * One scrolling layout per tab, indexed by tab mode; all three exist once the constructor
	 * ends, which onUpdate relies on since it animates every one.
	 */
	private Scroller[] listLayouts;

	/**
	 * Set only by the profile action 2003 and never cleared here; afterwards paint uses the
	 * superclass frame and getChildren keeps the first inherited child.
	 */
	private boolean useDefaultPaint;
	private int rowHeight;

	//===================================================

	public ContactListDialog(Display display, int mode)
	{
		super(display, 0, new String[] {Strings.contactsTitle});
		this.display = display;
		closeButtonShown = false;

		setSize(300, 220);

		// Tab bar with one tab per tabNames entry, reporting clicks as event 1001; each control
		// passed to addItem is registered under the given tab index.
		this.tabBar = new ItemListView(new Message(1001,tabNames),4, getContentTop(), width-8, 23, 66,this,false);

		friendCheckBox = addCheckBox(8+26, getContentTop()+getContentHeight()-20, Strings.onlineOnlyLabel, 100);

		Button removeCheckedButton = addButton(width-70, getContentTop()+getContentHeight()-23, Strings.sendCheckedLabel, this, 1004, 7);
		removeCheckedButton.setSize(60, 20);
		// The send-checked button is registered for both the friend and enemy tabs, since
		// removeCheckedRows acts on whichever of the two is current.
		tabBar.addItem(removeCheckedButton, 0);
		tabBar.addItem(removeCheckedButton, 1);

		Button refuseAllButton = addButton(width-134, getContentTop()+getContentHeight()-23, Strings.sendAllLabel, this, 1005, 7);
		refuseAllButton.setSize(60, 20);
		// Refuse-all is registered on tab 0 only, because refuseAllRequests scans friendList.
		tabBar.addItem(refuseAllButton, 0);

		// The online-only filter is restored from Config under a key holding the character id, so
		// each character keeps its own choice.
		friendCheckBox.checked = Config.getBoolean("friend"+PlayerUnit.getInstance().charId);
		tabBar.addItem(friendCheckBox, 0);

		// Checkbox danh sách ghét
		enemyCheckBox = addCheckBox(8+1, getContentTop()+getContentHeight()-20, Strings.onlineOnlyLabel, 100);
		enemyCheckBox.checked = Config.getBoolean("enermy"+PlayerUnit.getInstance().charId);
		tabBar.addItem(enemyCheckBox, 1);

		Button buttonEnd = addButton(8+1, getContentTop()+getContentHeight()-2-20, "", this, 1002, 65);

		tabBar.addItem(buttonEnd , 0);

		compactViewCheckBox = addCheckBox(8+51, getContentTop()+getContentHeight()-20, Strings.compactViewLabel, 106);
		// Compact view comes from Settings slot 24, which action 106 writes back.
		compactViewCheckBox.checked = Settings.getInstance().getBool(24);
		tabBar.addItem(compactViewCheckBox, 2);

		// Only two row-box sets, since the nearby-player tab has no check boxes.
		rowButtons = new ToggleButton[2][];
		rowHitboxes = new Scroller[2][];
		listLayouts = new Scroller[3];

		// Order matters: the rebuild methods read the check boxes and fill the arrays created
		// above, and loadPlayers reads compactViewCheckBox.
		rebuildFriendList();
		rebuildEnemyList();

		loadPlayers();

		tabBar.collectItems(getItemList(0));
		// Until this call activeList is null; selectItem(0) reapplies lastTab and picks the
		// matching list.
		selectItem(0);

	}

	/**
	 * Sends the row's name with packet 76 on tab 0 or packet -18 on tab 1, the same packets as
	 * the remove action in onLayerSetting. On tab 2 it sends nothing. Send failures are
	 * logged and swallowed, so a batch keeps going past a bad row.
	 */
	private void removeRow(int i) {
		try {
			if (tabBar.model.mode == 0) {
				Packet h = new Packet((byte)76);
				h.writeString(getRowName(i));
				h.send();
			} else if (tabBar.model.mode == 1) {
				Packet h = new Packet((byte)-18);
				h.writeString(getRowName(i));
				h.send();
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	/**
	 * Refills friendList from Game's friends, keeping only online entries when the filter is
	 * checked, stores the filter state, sorts, then replaces the tab 0 layout and row boxes. Runs
	 * at construction and on action 100, so earlier box states are dropped with the old boxes.
	 */
	public void rebuildFriendList() {
		friendList.clear();
		if(friendCheckBox.checked){
			for (int i = 0; i < Game.getInstance().friends.size(); i++) {
				FriendEntry t = (FriendEntry) Game.getInstance().friends.elementAt(i);
				if (t.online) friendList.add(t);
			}
		}else {
			friendList.addAll(Game.getInstance().friends);
		}
		Config.putBoolean("friend"+PlayerUnit.getInstance().charId, friendCheckBox.checked);

		// Sắp xếp thứ tự danh sách bạn
		Collections.sort(friendList, FriendEntry.ORDER);

		rowHeight = 21;
		// The viewport gets rowHeight*6 = 126 px with 21 px cells, and the cell count equals the
		// filtered list size.
		listLayouts[0] = new Scroller((byte)1, 8, getContentTop()+30, width-18, rowHeight*6, rowHeight, friendList.size());
		// The row arrays follow friendList, so with the filter on there is a box for each row
		// shown and none for the friends left out.
		rowButtons[0] = new ToggleButton[friendList.size()];
		rowHitboxes[0] = new Scroller[friendList.size()];
		for (int i = 0; i < friendList.size(); i++) {
			// Box y is 2 + i*cellSize, e.g. row 3 sits at 2 + 3*21 = 65 in list coordinates;
			// getChildren later subtracts the scroll offset.
			rowButtons[0][i] = new ToggleButton(2, 2 + i * listLayouts[0].cellSize, "" , this, 0);
			rowHitboxes[0][i] = new GridHitbox((byte) 1, 0, 0, rowButtons[0][i].width, rowButtons[0][i].height, rowButtons[0][i].height, 1, listLayouts[0]);
		}
	}

	/**
	 * Same steps as rebuildFriendList for the enemy tab, with its own Config key and
	 * EnemyEntry.ORDER.
	 */
	public void rebuildEnemyList() {
		enemyList.clear();
		if(enemyCheckBox.checked){
			for (int i = 0; i < Game.getInstance().enemies.size(); i++) {
				EnemyEntry k = (EnemyEntry) Game.getInstance().enemies.elementAt(i);
				if (k.online) enemyList.add(k);
			}
		}else {
			enemyList.addAll(Game.getInstance().enemies);
		}
		Config.putBoolean("enermy"+PlayerUnit.getInstance().charId, enemyCheckBox.checked);

		// Sắp xếp thứ tự danh sách ghét
		Collections.sort(enemyList, EnemyEntry.ORDER);

		rowHeight = 21;
		listLayouts[1] = new Scroller((byte)1, 8, getContentTop()+30, width-18, rowHeight*6, rowHeight, enemyList.size());
		rowButtons[1] = new ToggleButton[enemyList.size()];
		rowHitboxes[1] = new Scroller[enemyList.size()];
		for (int i = 0; i < enemyList.size(); i++) {
			rowButtons[1][i] = new ToggleButton(2, 2 + i * listLayouts[1].cellSize, "" , this, 0);
			rowHitboxes[1][i] = new GridHitbox((byte) 1, 0, 0, rowButtons[1][i].width, rowButtons[1][i].height, rowButtons[1][i].height, 1, listLayouts[1]);
		}
	}

	/**
	 * Tabs 0 and 1 read through activeList, so the index must refer to the current tab's list; tab
	 * 2 reads playerList directly. A bad index or cast is logged and yields "", as does a mode
	 * outside 0 to 2, and callers send that value as it is.
	 */
	private String getRowName(int i) {
		try {
			int tab = tabBar.model.mode;
			if (tab == 0)
				return ((FriendEntry)activeList.elementAt(i)).name;
			else if (tab == 1)
				return ((EnemyEntry)activeList.elementAt(i)).name;
			else if (tab == 2)
				return ((PlayerUnit)playerList.elementAt(i)).name;
		} catch (Exception e) {
			Log.logException(e);
		}
		return "";
	}

	/**
	 * The local player is always index 0, followed by the nearby players, so the nearby count in
	 * paint includes the local player. The list is filled only here, at construction and when
	 * compact view is toggled.
	 */
	private void loadPlayers() {
		playerList.clear();
		playerList.add(PlayerUnit.getInstance());
		playerList.addAll(Game.getInstance().nearbyPlayers);

		// compact view uses one text line per player
		if(compactViewCheckBox.checked){
			// Compact rows are 22 px in a 132 px viewport (six rows); full rows are 42 px in 126
			// px (three rows), room for a portrait and three text lines.
			listLayouts[2] = new Scroller((byte)1, 8, getContentTop()+26, width-18, 132, 22,playerList.size());
		}else {
			listLayouts[2] = new Scroller((byte)1, 8, getContentTop()+30, width-18, 126, 42,playerList.size());
		}
	}

	/**
	 * Calls removeRow for each checked box of the current tab and counts them; with none checked a
	 * red message appears instead. Boxes stay checked until the list is rebuilt.
	 */
	private void removeCheckedRows() {
		int countChecked = 0;

		for (int i = 0; i < rowButtons[tabBar.model.mode].length; i++) {
			if (rowButtons[tabBar.model.mode][i].checked) {
				removeRow(i);
				countChecked++;
			}
		}
		if (countChecked == 0)
			AppController.getInstance().scene.showMessage(Strings.nothingCheckedMessage, 0xFFFF0000);
	}

	/**
	 * Calls removeRow for every friend with rank 2, the rank paint marks with the pending suffix,
	 * then shows the count in white; two pending requests give a message built from "2". Indexes
	 * come from friendList while removeRow names rows through activeList, so this relies on tab 0
	 * being current, the only tab showing its button.
	 */
	private void refuseAllRequests() {
		int result = 0;
		for (int i = 0; i < friendList.size(); i++) {
			if (((FriendEntry)friendList.get(i)).rank == 2) {
				removeRow(i);
				result++;
			}
		}
		AppController.getInstance().scene.showMessage(Log.format(Strings.sentCountFormat, String.valueOf(result)), 0xFFFFFFFF);
	}

	/**
	 * A mode outside 0 to 2 leaves activeList unchanged, and nothing happens while tabBar is null.
	 */
	private void selectActiveList() {
		if (tabBar != null) {
			switch(tabBar.model.mode) {
				case 0:
					activeList = friendList;
					break;
				case 1:
					activeList = enemyList;
					break;
				case 2:
					activeList = playerList;
					break;
			}
		}
	}

	@Override
	public void paint(FrameGraphics g) {
		// The translation on entry is saved so the title can be drawn relative to the window and
		// the origin put back.
		int originX = g.translateX, originY = g.translateY;
		if (useDefaultPaint) {
			super.paint(g);
		} else {
			drawFrame(g, x, y, width, height, "", (byte)2, closeButtonShown);
			translateBy(g, x, y);
			TextStyle.drawWithOffset(TextStyle.title, g, Strings.contactsTitle, width/2, 15, 2, 0xFFFFF600, 0);
			translateBy(g, originX, originY);
		}
		if (getSelectedIndex() == 0) {
			try {

				tabBar.paint(g);

				translateBy(g, x+4, y+getContentTop()+22);
				drawPanel(g, 0xFFFFFFFF, 0, width-7, getContentHeight()-48, 4, 55, 56);
				Scroller w = listLayouts[tabBar.model.mode];
				renderTo(g, w);
				for (int i = 0; i < w.cellCount; i++) {
					// Rows the scroller reports as not near the view are skipped, so only a window
					// of rows is drawn each frame.
					if (!w.isNear(i)) continue;

					// The tapped row (pendingIndex, the index onEvent reads) gets a full-width
					// orange bar on tabs 0 and 1; tab 2 draws its own inset bar below.
					if (i == listLayouts[tabBar.model.mode].pendingIndex && tabBar.model.mode != 2) {
						g.setColor(0xC8722A);
						g.fillRect(0, (i * listLayouts[tabBar.model.mode].cellSize),
								listLayouts[tabBar.model.mode].width, listLayouts[tabBar.model.mode].cellSize - 1);
						g.fillRect(0, (i * listLayouts[tabBar.model.mode].cellSize),
								listLayouts[tabBar.model.mode].width, listLayouts[tabBar.model.mode].cellSize - 1);
					}
					switch(tabBar.model.mode) {
						case 0:
							FriendEntry friend = (FriendEntry)activeList.elementAt(i);
							// a failing friend row is logged and the next row is drawn
							try {
								// Icon 302 marks online, 304 an offline rank 1 friend, and 303 any
								// other offline entry, pending requests included.
								if (friend.online)
									Graphics.drawImage(g, 302, 0, 22, 6+i*listLayouts[tabBar.model.mode].cellSize, 20);
								else if (friend.rank == 1)
									Graphics.drawImage(g, 304, 0, 22, 6+i*listLayouts[tabBar.model.mode].cellSize, 20);
								else
									Graphics.drawImage(g, 303, 0, 22, 6+i*listLayouts[tabBar.model.mode].cellSize, 20);

								// The hovered name moves 1 px right and 1 px up (35,10 against
								// 34,11, plus the row offset); rank 2 names get the pending
								// suffix.
								if (i == listLayouts[tabBar.model.mode].hoverIndex) {
									TextStyle.drawRight(TextStyle.normal, g, friend.name + (friend.rank == 2 ? Strings.pendingSuffix : ""),
											34+1, 9+1+i*listLayouts[tabBar.model.mode].cellSize, 0, 0xFFD0D9DE, 0xFF000000);

								} else {
									TextStyle.drawRight(TextStyle.normal, g, friend.name + (friend.rank == 2 ? Strings.pendingSuffix : ""),
											34, 10+1+i*listLayouts[tabBar.model.mode].cellSize, 0, 0xFFD0D9DE, 0xFF000000);
								}

								// The box is drawn at the current translation plus its own
								// position, then the saved translation is restored so later rows
								// are unaffected.
								final int boxOriginX = g.translateX, boxOriginY = g.translateY;
								final ToggleButton box = rowButtons[tabBar.model.mode][i];
								translateBy(g, box.x+boxOriginX, box.y+boxOriginY);
								rowButtons[tabBar.model.mode][i].drawBody(g);
								translateBy(g, boxOriginX, boxOriginY);
							} catch (Exception e1) {
								Log.logException(e1);
							}
							break;

						case 1:
							// Enemy rows have no inner try, so a failure here falls to the outer
							// catch and ends the row loop.
							EnemyEntry enemy = (EnemyEntry)activeList.elementAt(i);
							if (enemy.online)
								Graphics.drawImage(g, 302, 0, 22, 6+i*listLayouts[tabBar.model.mode].cellSize, 20);
							else
								Graphics.drawImage(g, 304, 0, 22, 6+i*listLayouts[tabBar.model.mode].cellSize, 20);

							if (i == listLayouts[tabBar.model.mode].hoverIndex) {
								TextStyle.drawRight(TextStyle.normal, g, enemy.name,
										34+1, 9+1+i*listLayouts[tabBar.model.mode].cellSize, 0, 0xFFFFFFFF, 0xFF000000);
							}else {
								TextStyle.drawRight(TextStyle.normal, g, enemy.name,
										34, 11+i*listLayouts[tabBar.model.mode].cellSize, 0, 0xFFFFFFFF, 0xFF000000);
							}

							final int boxOriginX = g.translateX, boxOriginY = g.translateY;
							final ToggleButton box = rowButtons[tabBar.model.mode][i];
							translateBy(g, box.x+boxOriginX, box.y+boxOriginY);
							rowButtons[tabBar.model.mode][i].drawBody(g);
							translateBy(g, boxOriginX, boxOriginY);

							break;

						case 2:
							// A nearby player's row is drawn as a panel with a portrait and text;
							// the text turns yellow on the tapped row.
							PlayerUnit player = (PlayerUnit)activeList.elementAt(i);
							if (i == listLayouts[tabBar.model.mode].pendingIndex) {
								g.setColor(0xFFC8722A);
								g.fillRect(0+1, (i * listLayouts[tabBar.model.mode].cellSize) + 1,
										listLayouts[tabBar.model.mode].width - 2, listLayouts[tabBar.model.mode].cellSize - 2);
							}
							drawPanel(g, 0, i*listLayouts[tabBar.model.mode].cellSize,
									listLayouts[tabBar.model.mode].width, listLayouts[tabBar.model.mode].cellSize-2,-13,84,5,1,1);

							if (!compactViewCheckBox.checked) {
								BarRenderer.drawPortrait(g, AppController.getInstance().portraits[player.portraitIndex].image, 0, 10, 5+i*listLayouts[tabBar.model.mode].cellSize,83);
								TextStyle.drawAligned(TextStyle.normal, g, (i==listLayouts[tabBar.model.mode].hoverIndex && !player.name.equals(PlayerUnit.getInstance().name)) ?
										Strings.playerInfoLabels[3]+" "+player.name : Strings.playerInfoLabels[3]+" "+player.name, (i==listLayouts[tabBar.model.mode].hoverIndex && !player.name.equals(PlayerUnit.getInstance().name)) ? 47 : 46, (i==listLayouts[tabBar.model.mode].hoverIndex && !player.name.equals(PlayerUnit.getInstance().name)) ? 10+i*listLayouts[tabBar.model.mode].cellSize+1 : 10+i*listLayouts[tabBar.model.mode].cellSize, 0, (i==listLayouts[tabBar.model.mode].pendingIndex ? 0xFFFFF600 : 0xFFFFFFFF));
								TextStyle.drawAligned(TextStyle.normal, g, Strings.playerInfoLabels[5]+" "+player.getLevelText(), (i==listLayouts[tabBar.model.mode].hoverIndex && !player.name.equals(PlayerUnit.getInstance().name)) ? 47 : 46, (i==listLayouts[tabBar.model.mode].hoverIndex && !player.name.equals(PlayerUnit.getInstance().name)) ? 10+10+i*listLayouts[tabBar.model.mode].cellSize+1 : 10+10+i*listLayouts[tabBar.model.mode].cellSize, 0, (i==listLayouts[tabBar.model.mode].pendingIndex ? 0xFFFFF600 : 0xFFFFFFFF));
								TextStyle.drawAligned(TextStyle.normal, g, Strings.playerInfoLabels[4]+" "+AppController.getInstance().races[player.race].name, (i==listLayouts[tabBar.model.mode].hoverIndex && !player.name.equals(PlayerUnit.getInstance().name)) ? 47 : 46, (i==listLayouts[tabBar.model.mode].hoverIndex && !player.name.equals(PlayerUnit.getInstance().name)) ? 10+20+i*listLayouts[tabBar.model.mode].cellSize+1 : 10+20+i*listLayouts[tabBar.model.mode].cellSize, 0, (i==listLayouts[tabBar.model.mode].pendingIndex ? 0xFFFFF600 : 0xFFFFFFFF));

							}else {
								// Compact view joins name, level and race on one line beside a
								// smaller portrait, with the same hover shift.
								BarRenderer.drawPortrait(g, AppController.getInstance().portraits[player.portraitIndex].image, 0, 6, 3+i*listLayouts[tabBar.model.mode].cellSize,40);
								TextStyle.drawAligned(TextStyle.normal, g, (i==listLayouts[tabBar.model.mode].hoverIndex && !player.name.equals(PlayerUnit.getInstance().name)) ?
										Strings.playerInfoLabels[3]+" "+player.name+", "+Strings.playerInfoLabels[5]+" "+player.getLevelText()+", "+Strings.playerInfoLabels[4]+" "+AppController.getInstance().races[player.race].name : Strings.playerInfoLabels[3]+" "+player.name+", "+Strings.playerInfoLabels[5]+" "+player.getLevelText()+", "+Strings.playerInfoLabels[4]+" "+AppController.getInstance().races[player.race].name
										, (i==listLayouts[tabBar.model.mode].hoverIndex && !player.name.equals(PlayerUnit.getInstance().name)) ? 26 : 25, (i==listLayouts[tabBar.model.mode].hoverIndex && !player.name.equals(PlayerUnit.getInstance().name)) ? 10+i*listLayouts[tabBar.model.mode].cellSize+1 : 10+i*listLayouts[tabBar.model.mode].cellSize, 0, (i==listLayouts[tabBar.model.mode].pendingIndex ? 0xFFFFF600 : 0xFFFFFFFF));
							}
							break;
					}
				}
			} catch (Exception e1) {
				// any other failure stops drawing the remaining rows
			}

			// Runs even when the row loop fails, so it always follows a completed renderTo.
			drawFrame(g);
			// Re-translates to the content area, without the 22 px tab-bar offset used for rows,
			// to draw the count line.
			translateBy(g, x+4, y+getContentTop());

			int mode = tabBar.model.mode;
			if (mode == 0) {
				// On tabs 0 and 1 the count is the filtered list size, so with the online filter
				// on it counts only online entries.
				TextStyle.drawAligned(TextStyle.normal, g, Strings.listCountLabel+activeList.size(), 112,  getContentHeight() - 13, 0, 0xFFFFFFFF);
				listLayouts[tabBar.model.mode].drawAt(g, -17,-40);
			}else if(mode == 1) {
				TextStyle.drawAligned(TextStyle.normal, g, Strings.listCountLabel+activeList.size(), 97,  getContentHeight() - 13, 0, 0xFFFFFFFF);
				listLayouts[tabBar.model.mode].drawAt(g,-17,-40);
			}else if(mode == 2) {
				// The nearby count includes the local player at index 0.
				TextStyle.drawAligned(TextStyle.normal, g, Strings.nearbyCountLabel+playerList.size(), 10,  getContentHeight() - 10, 0, 0xFFFFFFFF);
			}

		}
	}

	@Override
	public void onEvent(Event c, int x, int y) {
		// Row box ids are tested before the page check, so a box toggles regardless of page.
		super.onEvent(c, x, y);

		// row checkboxes report ids 8000 + row
		if (c.id >= 8000 && c.id < 9000) {
			// Flips the current tab's box; its hitbox was offered in getChildren only for tabs 0
			// and 1, with i below that tab's box count.
			rowButtons[tabBar.model.mode][c.id - 8000].checked = !rowButtons[tabBar.model.mode][c.id - 8000].checked;
		} else if (getSelectedIndex() == 0) {
			switch(c.id) {
				case 1003:
					// The popup's Message carries this row index back to onLayerSetting as h.index.
					int index = c.source.pendingIndex;
					if (index >= 0) {
						Vector v = new Vector();
						int tab = tabBar.model.mode;
						// The friend tab reads friendList directly, the list activeList holds on
						// tab 0.
						if (tab == 0) {
							FriendEntry friend = (FriendEntry)friendList.elementAt(index);
							// A pending request (rank 2) offers accept and decline, and other
							// ranks offer remove; decline and remove share id 2001, which sends
							// packet 76.
							if (friend.rank == 2) {
								v.addElement(new MenuItem(2000, Strings.acceptRequestLabel));
								v.addElement(new MenuItem(2001, Strings.declineRequestLabel));
							}
							if (friend.rank < 2) {
								v.addElement(new MenuItem(2001, Strings.removeFriendLabel));
							}
							// In an active group only the leader gets an invite option, and only
							// for someone not yet in it; with no group or a disbanded one the same
							// id 2005 offers to start one.
							if(Game.getInstance().group != null && !Game.getInstance().group.isDisbanded()){
								if(Game.getInstance().group.isLeader()&&!Game.getInstance().group.contains(friend.name)){
									v.addElement(new MenuItem(2005, Strings.inviteToPartyLabel));
								}
							}else {
								v.addElement(new MenuItem(2005, Strings.createPartyLabel));
							}
							v.addElement(new MenuItem(2002, Strings.chatLabel));
							v.addElement(new MenuItem(2003, Strings.profileLabel));
							v.addElement(new MenuItem(2004, Strings.tradeLabel));
							v.addElement(new MenuItem(2008, Strings.followLabel));
						} else if (tab == 1) {
							EnemyEntry enemy = (EnemyEntry)activeList.elementAt(index);
							v.addElement(new MenuItem(2001, Strings.removeEnemyLabel));
							if(Game.getInstance().group != null && !Game.getInstance().group.isDisbanded()){
								if(Game.getInstance().group.isLeader()&&!Game.getInstance().group.contains(enemy.name)){
									v.addElement(new MenuItem(2005, Strings.inviteToPartyLabel));
								}
							}else {
								v.addElement(new MenuItem(2005, Strings.startPartyLabel));
							}
							v.addElement(new MenuItem(2002, Strings.chatLabel));
							v.addElement(new MenuItem(2003, Strings.profileLabel));
							v.addElement(new MenuItem(2004, Strings.tradeLabel));
							v.addElement(new MenuItem(2008, Strings.followLabel));
						} else if (tab == 2) {
							PlayerUnit player = (PlayerUnit)activeList.elementAt(index);
							// The local player's own row gets no entries, so no popup opens for
							// it.
							if (!player.equals(PlayerUnit.getInstance())) {
								if(Game.getInstance().group != null && !Game.getInstance().group.isDisbanded()){
									if(Game.getInstance().group.isLeader()&&!Game.getInstance().group.contains(player.name)){
										v.addElement(new MenuItem(2005, Strings.inviteToPartyLabel));
									}
								}else {
									v.addElement(new MenuItem(2005, Strings.startPartyLabel));
								}
								v.addElement(new MenuItem(2006, Strings.addFriendLabel));
								v.addElement(new MenuItem(2002, Strings.chatLabel));
								v.addElement(new MenuItem(2003, Strings.profileLabel));
								v.addElement(new MenuItem(2004, Strings.tradeLabel));
								v.addElement(new MenuItem(2008, Strings.followLabel));
							}
						}
						// Labels and ids are copied into parallel arrays in menu order; the
						// popup's Message also carries the row index.
						if (v.size() > 0) {
							String[] labels = new String[v.size()];
							short[] ids = new short[v.size()];
							for (int i = 0; i < v.size(); i++) {
								MenuItem item = (MenuItem)v.elementAt(i);
								labels[i] = item.label;
								ids[i] = (short)item.id;
							}
							popup = Placeable.openPopup(this, x+25, y, new Message(index, ids, labels));
						}
					}
					break;

				case 1001:
					// For the tab bar, pendingIndex is the tapped tab; storing it in lastTab makes
					// it the starting tab next time.
					index = c.source.pendingIndex;
					if (index >= 0) {
						lastTab = index;
						tabBar.setSelectedIndex(index);
						selectActiveList();
					}
					break;

				case 1004:
					removeCheckedRows();
					break;

				case 1005:
					refuseAllRequests();
					break;
			}
		}
	}

	@Override
	public void onDispose() {
		super.onDispose();
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
		if (getSelectedIndex() == 0) {
			tabBar.resetScroll();
			Scroller scr;
			for (int i = 0; i < listLayouts.length; i++) {
				scr = listLayouts[i];
				scr.animate();
			}
		}
	}

	@Override
	public void selectItem(int index) {
		super.selectItem(index);
		if (tabBar != null) {
			if (getSelectedIndex() == 0) {
				tabBar.setSelectedIndex(lastTab);
				selectActiveList();
			}
		}
	}

	@Override
	public Vector getChildren() {
		Vector children = super.getChildren();

		if (!useDefaultPaint)
			children.removeElementAt(0);

		if(getSelectedIndex() == 0) {
			if (tabBar.model.mode < 2) {
				for (int i = 0; i < rowHitboxes[tabBar.model.mode].length; i++) {
					int rowX = listLayouts[tabBar.model.mode].x + rowButtons[tabBar.model.mode][i].x;
					// Screen position is scroller origin plus box offset minus scroll offset; with
					// y 100, box y 65 and offset 50, rowY is 115.
					int rowY = listLayouts[tabBar.model.mode].y + rowButtons[tabBar.model.mode][i].y - listLayouts[tabBar.model.mode].offset;
					// Both the top-left and bottom-right corners must lie inside the viewport, so
					// a partly scrolled-out box gets no touch area.
					if (Log.containsPoint(listLayouts[tabBar.model.mode].x, listLayouts[tabBar.model.mode].y, listLayouts[tabBar.model.mode].x + listLayouts[tabBar.model.mode].width, listLayouts[tabBar.model.mode].y + listLayouts[tabBar.model.mode].height, rowX, rowY)) {
						if (Log.containsPoint(listLayouts[tabBar.model.mode].x, listLayouts[tabBar.model.mode].y, listLayouts[tabBar.model.mode].x + listLayouts[tabBar.model.mode].width, listLayouts[tabBar.model.mode].y + listLayouts[tabBar.model.mode].height, rowX + rowButtons[tabBar.model.mode][i].width, rowY + rowButtons[tabBar.model.mode][i].height)) {
							Scroller scr = rowHitboxes[tabBar.model.mode][i];
							scr.x = (short)rowX;
							scr.y = (short)rowY;
							// Id 8000 + i maps back to row i in onEvent.
							children.addElement(scr.toTouchArea(8000 + i, this));
						}
					}
				}
			}
			children.addElement(tabBar.getSelectedRect());
			children.addElement(listLayouts[tabBar.model.mode].toTouchArea(1003, this));
		}
		return children;
	}

	@Override
	public void onLayerSetting(int action, Object data, AbstractLayer source) {
		super.onLayerSetting(action, data, source);

		if (getSelectedIndex() == 0) {
			switch (action) {
				// The friend and enemy filter boxes share id 100, so either one rebuilds both
				// lists.
				case 100:
					rebuildFriendList();
					rebuildEnemyList();
					break;

				case 106:
					Settings.getInstance().set(24, compactViewCheckBox.checked);
					loadPlayers();
					break;

				// Accept sends packet 79 with the row's name on tabs 0 and 2; a send failure is
				// logged.
				case 2000:
					Message h = (Message)data;
					try {
						int tab = tabBar.model.mode;
						if (tab == 0) {
							FriendEntry friend = (FriendEntry)friendList.elementAt(h.index);
							Packet packet = new Packet((byte)79);
							packet.writeString(friend.name);
							packet.send();
						} else if (tab == 2) {
							PlayerUnit player = (PlayerUnit)playerList.elementAt(h.index);
							Packet packet = new Packet((byte)79);
							packet.writeString(player.name);
							packet.send();
						}
					} catch (Exception e) {
						Log.logException(e);
					}
					break;

				// Removes a friend, declines a request or removes an enemy with packet 76 or -18,
				// as removeRow does; tab 2 sends nothing.
				case 2001:
					h = (Message)data;
					try {
						int tab = tabBar.model.mode;
						if (tab == 0) {
							Packet packet = new Packet((byte)76);
							packet.writeString(getRowName(h.index));
							packet.send();
						} else if (tab == 1) {
							Packet packet = new Packet((byte)-18);
							packet.writeString(getRowName(h.index));
							packet.send();
						}
					} catch (Exception e) {
						Log.logException(e);
					}
					break;

				// Unlike most actions here, 2007 and 2008 have no try block, so their exceptions
				// leave this method.
				case 2007:
					h = (Message)data;
					Game.getInstance();
					Game.sendMail(getRowName(h.index));
					break;

				case 2005:
					h = (Message)data;
					try {
						Game.getInstance();
						Game.inviteToGroup(getRowName(h.index));
					} catch (Exception e) {
						Log.logException(e);
					}
					break;

				case 2006:
					h = (Message)data;
					try {
						Game.getInstance();
						Game.addFriend(getRowName(h.index));
					} catch (Exception e) {
						Log.logException(e);
					}
					break;

				case 2002:
					h = (Message)data;
					try {
						Game.getInstance();
						Game.openChat(getRowName(h.index));
					} catch (Exception e) {
						Log.logException(e);
					}
					break;

				case 2003:
					h = (Message)data;
					try {
						// Switches to the superclass paint and children and resets the page before
						// showing the profile, passing this dialog along.
						useDefaultPaint = true;
						resetLayout();
						selectItem(getLastIndex());
						Game.getInstance().showProfile(getRowName(h.index), this);
					} catch (Exception e) {
						Log.logException(e);
					}
					break;

				case 2004:
					h = (Message)data;
					try {
						Game.getInstance();
						Game.requestTrade(getRowName(h.index));
					} catch (Exception e) {
						Log.logException(e);
					}
					break;

				case 2008:
					h = (Message)data;
					Game.getInstance();
					Game.follow(getRowName(h.index));
					break;
			}
		}
	}

	// whether the frame that this dialog draws itself (without the page menu) shows a close mark
	private boolean closeButtonShown;

	// Puts the window back at its size, centred, as the chat page shows it.
	private void resetLayout() {
		setSize(width, height);
	}

	/**
	 * Creates a check box that reports the given id to this dialog and registers it as a widget,
	 * casting addWidget's result back to the box type.
	 */
	private ToggleButton addCheckBox(int x, int y, String label, int id) {
		return (ToggleButton) addWidget(new ToggleButton(x, y, label, this, id));
	}

}
