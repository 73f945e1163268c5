/*
 * Runs a contacts window with three pages, chosen through getSelectedIndex. Page 0 has its own tab
 * bar listing the local group's members, the entries of Game's groupSlots and the nearby players;
 * page 1 lists friends and page 2 enemies. A row click reaches onEvent, which opens a popup of
 * MenuItem ids. The chosen id comes back through onLayerSetting, which turns the row index into a
 * name through entryAt, nameAt or playerList and passes it to Game or sends a Packet. listGrids is
 * indexed by page and tab, so paint, getChildren and onUpdate need every grid built, and
 * currentList must be set by selectItem before pages 1 and 2 are read.
 */
package unnamed;

import java.util.Collections;
import java.util.Vector;

/**
 * Page 0 uses tabBar.selection.index as a second coordinate into listGrids. Pages 1 and 2 use
 * column 0 and index their checkbox arrays with page minus 1. chatWithEntry and the 101 handler
 * switch to the page returned by getLastIndex before a chat begins.
 */
public class FriendListScreen extends GameScreen {

    // tab reopened when the first page is shown again
    private static int lastTab;
    /**
     * Tab titles go to tabBar inside a Message with event id 1001, so a tab click comes back to
     * onEvent as case 1001.
     */
    private String[] labelTexts = Strings.friendTabNames;
    /**
     * True from a refresh click (event 103) until the next refreshGroupPage, which clears it
     * whether or not it showed a message.
     */
    private boolean messagePending;
    /**
     * When false, paint draws a bare frame titled with groupActionLabel in place of super.paint,
     * and getChildren drops the first inherited child. The chat paths set it back to true before
     * they switch pages.
     */
    private boolean useDefaultPaint = true;
    /**
     * Row height of the friend and enemy grids. Both rebuild methods set it to 21, so seven
     * visible rows take 147 pixels.
     */
    private int rowSize;

    /**
     * Tab strip of page 0. Its selection index picks the page 0 grid and the row painter. The
     * group buttons and toggles are registered on tab 0 and the refresh button on tab 1.
     */
    private ItemListView tabBar;
    /**
     * Grids indexed as [page][tab]. Page 0 holds three grids (members, slots, nearby players) and
     * pages 1 and 2 hold one each. Each build or rebuild method replaces its grid with a new
     * Scroller sized to the current row count, so scroll state starts over after a rebuild.
     */
    private Scroller[][] listGrids;
    /**
     * Row checkboxes, with [0] for friends and [1] for enemies, so the array is picked by page
     * minus 1. Checkbox i belongs to element i of the sorted list of that page.
     */
    private ToggleButton[][] rowCheckboxes;
    /**
     * Hit areas with the same shape as rowCheckboxes. getChildren moves each one to its checkbox's
     * on-screen position and reports it with event 8000 plus the row.
     */
    private Scroller[][] rowHitboxes;

    /**
     * Page 1 rows: Game's friends, filtered by friendFilter and sorted by rebuildFriendList.
     * Indexes refer to this order, not to Game's.
     */
    public Vector friendEntries = new Vector();
    /**
     * Page 2 rows: Game's enemies, filtered by enemyFilter and sorted by rebuildEnemyList.
     */
    public Vector enemyEntries = new Vector();
    /**
     * Holds the same Vector object as Game's groupSlots, because the field is assigned, not
     * copied. Changes made to that vector show on tab 1 once buildSlotGrid resizes the grid.
     */
    public Vector slots = Game.getInstance().groupSlots;
    /**
     * Tab 2 rows. buildNearbyGrid puts the local PlayerUnit at index 0 and Game's nearbyPlayers
     * after it.
     */
    public Vector playerList = new Vector();

    /**
     * Points at friendEntries on page 1 and at enemyEntries on page 2, as set by selectItem. It
     * stays null until one of those pages is first selected, and nameAt, showEntryMenu and paint
     * read it.
     */
    private Vector currentList;

    /**
     * Page 0 button with event 101. Without a live group it sends packet 41; with one it switches
     * to the chat page. refreshGroupPage sets its label.
     */
    public Button groupButton;
    /**
     * Page 0 button with event 102, which sends packet 44. refreshGroupPage disables it while
     * there is no live group and picks its label by member count.
     */
    public Button leaveGroupButton;
    /**
     * Checkbox with event 104. buildGroupGrid copies Game's group.open into it, and onUpdate
     * disables it for the leader of a live group.
     */
    public ToggleButton groupOpenToggle;
    /**
     * Checkbox with event 105, which writes its state into Game.autoReply. It starts from that
     * same flag.
     */
    public ToggleButton autoReplyToggle;
    /**
     * Online-only filter of page 1. Event 100 rebuilds both lists, and its state is saved per
     * character in Config.
     */
    private ToggleButton friendFilter;
    /**
     * Online-only filter of page 2. It shares event 100 and the rebuild with friendFilter.
     */
    private ToggleButton enemyFilter;

    /**
     * Sends packet 76 on page 1 and packet -18 on page 2 with the name of the row. These are the
     * same packets as menu id 2001 in onLayerSetting. Nothing is sent on page 0.
     */
    private void removeRow(int index) {
        // The page is read when the call runs, so removeRow sends nothing if it is called while
        // page 0 is shown. index is a row of currentList, because nameAt reads that vector.
        try {
            Packet h;
            // The page decides the packet; the payload is only the row's name string in both
            // cases.
            if (getSelectedIndex() == 1) {
                h = new Packet((byte) 76);
                h.writeString(nameAt(index));
                h.send();
            } else if (getSelectedIndex() == 2) {
                h = new Packet((byte) -18);
                h.writeString(nameAt(index));
                h.send();
            }
        } catch (Exception e) {
            // A failing send is logged, and the bulk callers still count the row.
            Log.logException(e);
        }
    }

    /**
     * Handles id 2008. On page 0 that id is only offered by the tab 2 menu, whose rows are
     * playerList, so the tab is not checked here.
     */
    private void viewEntryInfo(Message h) {
        if (getSelectedIndex() == 0) {
            // The cast holds because playerList holds only PlayerUnit objects: the local instance
            // plus Game's nearbyPlayers.
            PlayerUnit u = (PlayerUnit) playerList.elementAt(h.index);
            Game.getInstance().viewEntry(u.name);
        } else {
            Game.getInstance().viewEntry(nameAt(h.index));
        }
    }

    /**
     * Handles id 2007 with the same page split as viewEntryInfo. This method has no try, so an
     * out-of-range index leaves through onLayerSetting.
     */
    private void kickEntry(Message h) {
        if (getSelectedIndex() == 0) {
            PlayerUnit u = (PlayerUnit) playerList.elementAt(h.index);
            Game.getInstance().kickPlayer(u.name);
        } else {
            Game.getInstance().kickPlayer(nameAt(h.index));
        }
    }

    /**
     * Same split as viewEntryInfo: playerList on page 0, nameAt elsewhere. An exception such as an
     * out-of-range index is logged, and nothing is sent.
     */
    private void befriendEntry(Message h) {
        try {
            if (getSelectedIndex() != 0) {
                Game.getInstance().addFriend(nameAt(h.index));
                return;
            }
            // Reached only on page 0, where ids 2005 and 2006 come from the tab 2 menu.
            PlayerUnit entry = (PlayerUnit) playerList.elementAt(h.index);
            Game.getInstance().addFriend(entry.name);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Serves id 54 from the tab 0 and tab 1 menu, resolved through entryAt, and id 2004 on pages 1
     * and 2, resolved through nameAt. On page 0, 2004 is handled inline in onLayerSetting against
     * playerList.
     */
    private void removeEntry(Message h) {
        try {
            if (getSelectedIndex() != 0) {
                Game.getInstance().removePlayer(nameAt(h.index));
                return;
            }
            // entryAt gives null for a negative index, and the dereference that follows ends in
            // the catch below.
            Unit entry = entryAt(h.index);
            Game.getInstance().removePlayer(entry.name);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * The default frame and layout are restored, then the chat page talks privately to the row's
     * player (the name is read before the page changes).
     */
    private void chatWithEntry(Message h) {
        try {
            // The frame and size are put back first, so the chat page does not open in the custom
            // frame.
            useDefaultPaint = true;
            restoreLayout();
            // The name is taken before selectItem because, after the page changes,
            // getSelectedIndex no longer tells which vector the index refers to.
            String name = getSelectedIndex() == 0 ? entryAt(h.index).name : nameAt(h.index);
            selectItem(getLastIndex());
            // The screen passes itself to chatWith along with the name.
            Game.getInstance().chatWith(name, this);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Handles id 2005. On page 0 it comes only from the tab 2 menu (playerList); on pages 1 and 2
     * it comes from the friend and enemy menus (nameAt).
     */
    private void groupInviteEntry(Message h) {
        try {
            if (getSelectedIndex() != 0) {
                Game.getInstance().inviteToGroup(nameAt(h.index));
                return;
            }
            PlayerUnit entry = (PlayerUnit) playerList.elementAt(h.index);
            Game.getInstance().inviteToGroup(entry.name);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Serves id 52 from the tab 0 and tab 1 menu through entryAt, and id 2002 on pages 1 and 2
     * through nameAt.
     */
    private void challengeEntry(Message h) {
        try {
            if (getSelectedIndex() != 0) {
                Game.getInstance().challengePlayer(nameAt(h.index));
                return;
            }
            Unit entry = entryAt(h.index);
            Game.getInstance().challengePlayer(entry.name);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Resolves a row of tab 0 or tab 1 of page 0. On tab 1 it returns the first unit of slot
     * index; on any other tab it returns group member index. The tab is read at call time, so a
     * menu answer is matched against the tab that is selected when it arrives. A negative index
     * gives null.
     */
    private Unit entryAt(int index) {
        return index >= 0
                ? ((tabBar.selection.index == 1)
                ? (Unit) ((Slot) slots.elementAt(index)).units.firstElement()
                : (Unit) Game.getInstance().group.members.elementAt(index))
                : null;
    }

    /**
     * Gives the name of row index of currentList on page 1 (FriendEntry) or page 2 (EnemyEntry).
     * On page 0, or after a caught exception, it returns an empty string. It depends on selectItem
     * having pointed currentList at the shown page's vector.
     */
    private String nameAt(int index) {
        try {
            if (getSelectedIndex() == 1) {
                FriendEntry e = (FriendEntry) currentList.elementAt(index);
                return e.name;
            }
            if (getSelectedIndex() == 2) {
                EnemyEntry e = (EnemyEntry) currentList.elementAt(index);
                return e.name;
            }
        } catch (Exception e) {
            // An index out of range or a wrong element type is logged here, so the caller never
            // sees the exception and goes on with the returned string.
            Log.logException(e);
        }
        return "";
    }

    /**
     * Sends packet 45 with no payload and logs any failure. It is called by the refresh button
     * (103) and, through refreshTabPanel, whenever tab 1 of page 0 is shown. It uses no instance
     * state, which lets it be static.
     */
    private static void openHelp() {
        try {
            new Packet((byte) 45).send();
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Builds the popup for a friend row on page 1 or an enemy row on page 2. Each MenuItem pairs a
     * menu id with its label, and the id comes back as the event in onLayerSetting. A friend with
     * status 2 gets accept (2000) and decline (2001). A status below 2 gets remove on 2001, and a
     * higher status gets neither.
     */
    private void showEntryMenu(int index, int posX, int posY) {
        Vector options = new Vector();
        if (getSelectedIndex() == 1) {
            // Page 1 reads friendEntries and page 2 reads currentList. After selectItem these are
            // the same vector on page 1, so both point to the row that was clicked.
            FriendEntry friend = (FriendEntry) friendEntries.elementAt(index);
            if (friend.rank == 2) {
                options.addElement(new MenuItem(2000, Strings.acceptRequestLabel));
                options.addElement(new MenuItem(2001, Strings.declineRequestLabel));
            }
            if (friend.rank < 2)
                options.addElement(new MenuItem(2001, Strings.removeFriendLabel));
            // Id 2005 is added with the create label when there is no group or it is disbanded,
            // with the invite label when the player leads a group without this friend, and not at
            // all for a non-leader member.
            if (Game.getInstance().group == null || Game.getInstance().group.isDisbanded()) {
                options.addElement(new MenuItem(2005, Strings.createGroupLabel));
            } else if (Game.getInstance().group.isLeader() && !Game.getInstance().group.contains(friend.name)) {
                options.addElement(new MenuItem(2005, Strings.groupInviteLabel));
            }
            // The remaining entries come in a fixed order, which is also the order of the popup
            // lines.
            options.addElement(new MenuItem(2002, Strings.challengeLabel));
            options.addElement(new MenuItem(2003, Strings.chatLabel));
            options.addElement(new MenuItem(2004, Strings.removeLabel));
            options.addElement(new MenuItem(2008, Strings.infoLabel));
        } else if (getSelectedIndex() == 2) {
            EnemyEntry enemy = (EnemyEntry) currentList.elementAt(index);
            // Enemies always get remove (2001), and never accept: 2000 is offered only to friends
            // with status 2.
            options.addElement(new MenuItem(2001, Strings.removeEnemyLabel));
            if (Game.getInstance().group == null || Game.getInstance().group.isDisbanded()) {
                options.addElement(new MenuItem(2005, Strings.groupActionLabel));
            } else if (Game.getInstance().group.isLeader() && !Game.getInstance().group.contains(enemy.name)) {
                options.addElement(new MenuItem(2005, Strings.groupInviteLabel));
            }
            options.addElement(new MenuItem(2002, Strings.challengeLabel));
            options.addElement(new MenuItem(2003, Strings.chatLabel));
            options.addElement(new MenuItem(2004, Strings.removeLabel));
            options.addElement(new MenuItem(2008, Strings.infoLabel));
        }
        // Only page 1 or 2 add entries, so a call from any other page opens no popup.
        if (options.size() > 0) {
            // MenuItems are unpacked into parallel label and id arrays. With four options,
            // labels[2] and ids[2] come from the third MenuItem.
            String[] labels = new String[options.size()];
            short[] ids = new short[options.size()];
            for (int i = 0; i < options.size(); i++) {
                MenuItem line = (MenuItem) options.elementAt(i);
                labels[i] = line.label;
                ids[i] = (short) line.id;
            }
            // The Message keeps the row index, and onLayerSetting resolves the row from it. The
            // popup opens 25 pixels right of the click, so a click at x 100 opens it at x 125.
            popup = BaseWidget.openPopup(this, posX + 25, posY, new Message(index, ids, labels));
        }
    }

    /**
     * Handles widget events according to the page. Page 0 handles tab changes, row menus and the
     * three group buttons; pages 1 and 2 handle checkbox ids, row menus, the name dialog and the
     * two bulk actions. A menu choice is not handled here; it comes back later through
     * onLayerSetting.
     */
    @Override
    public void onEvent(Event c, int x, int y) {
        super.onEvent(c, x, y);
        if (getSelectedIndex() == 0) {
            int i;
            switch (c.id) {
                case 1001:
                    i = c.source.pendingIndex;
                    // lastTab is static, so the chosen tab outlives this instance, and
                    // selectItem restores it when page 0 is shown again.
                    if (i >= 0) {
                        lastTab = i;
                        tabBar.setSelectedIndex(i);
                        refreshTabPanel();
                    }
                    break;
                case 1003:
                    // Event 1003 is a click on the shown list grid; pendingIndex is the clicked
                    // row of that grid.
                    i = c.source.pendingIndex;
                    if (i >= 0) {
                        Vector options = new Vector();
                        // Tab 2 menus use ids from 2000 that resolve against playerList. Tabs 0
                        // and 1 use 51 to 57 and 2009, which resolve through entryAt.
                        if (tabBar.selection.index == 2) {
                            PlayerUnit u = (PlayerUnit) playerList.elementAt(i);
                            // Row 0 of playerList is the local instance, so clicking one's own row
                            // leaves options empty and no popup opens.
                            if (!u.equals(PlayerUnit.getInstance())) {
                                if (Game.getInstance().group == null || Game.getInstance().group.isDisbanded()) {
                                    options.addElement(new MenuItem(2005, Strings.groupActionLabel));
                                } else if (Game.getInstance().group.isLeader() && !Game.getInstance().group.contains(u.name)) {
                                    options.addElement(new MenuItem(2005, Strings.groupInviteLabel));
                                }
                                options.addElement(new MenuItem(2006, Strings.befriendLabel));
                                options.addElement(new MenuItem(2002, Strings.duelLabel));
                                options.addElement(new MenuItem(2003, Strings.chatLabel));
                                options.addElement(new MenuItem(2004, Strings.deleteLabel));
                                options.addElement(new MenuItem(2008, Strings.infoLabel));
                            }
                        } else {
                            Unit unit = entryAt(i);
                            // Compared by name, so the player's own row in the member or slot list
                            // gets no menu.
                            if (!unit.name.equals(PlayerUnit.getInstance().name)) {
                                // Promote (56) and expel (57) appear only on tab 0 and only for
                                // the leader of a group.
                                if ((tabBar.selection.index == 0) && Game.getInstance().group != null && Game.getInstance().group.isLeader())
                                    options.addElement(new MenuItem(56, Strings.promoteLabel));
                                if ((tabBar.selection.index == 0) && Game.getInstance().group != null && Game.getInstance().group.isLeader())
                                    options.addElement(new MenuItem(57, Strings.expelLabel));
                                // Add-friend (51) is left out for names that Game already reports
                                // as friends.
                                if (!Game.getInstance().isFriend(unit.name)) {
                                    options.addElement(new MenuItem(51, Strings.addFriendLabel));
                                }
                                options.addElement(new MenuItem(52, Strings.duelLabel));
                                options.addElement(new MenuItem(53, Strings.chatLabel));
                                options.addElement(new MenuItem(54, Strings.deleteLabel));
                                options.addElement(new MenuItem(2009, Strings.infoLabel));
                                // Join (55) is offered on tab 1 only while the player has no live
                                // group, and only for a slot that is neither full nor locked.
                                if (tabBar.selection.index == 1 && (Game.getInstance().group == null || Game.getInstance().group.isDisbanded())) {
                                    Slot s = (Slot) slots.elementAt(i);
                                    if (!s.isFull() && !s.locked)
                                        options.addElement(new MenuItem(55, Strings.joinLabel));
                                }
                            }
                        }
                        // Same packing as showEntryMenu, with the popup 25 pixels right of the
                        // click.
                        if (options.size() > 0) {
                            String[] labels = new String[options.size()];
                            short[] ids = new short[options.size()];
                            for (int j = 0; j < options.size(); j++) {
                                MenuItem line = (MenuItem) options.elementAt(j);
                                labels[j] = line.label;
                                ids[j] = (short) line.id;
                            }
                            popup = BaseWidget.openPopup(this, x + 25, y, new Message(i, ids, labels));
                        }
                    }
                    break;
                case 101:
                    // Without a live group the button only sends packet 41. With one it restores
                    // the default frame, opens the chat page on channel 5 and selects entry 3 of
                    // the inherited list.
                    if (Game.getInstance().group == null || Game.getInstance().group.isDisbanded()) {
                        try {
                            new Packet((byte) 41).send();
                        } catch (Exception e) {
                            Log.logException(e);
                        }
                    } else {
                        useDefaultPaint = true;
                        restoreLayout();
                        selectItem(getLastIndex());
                        Game.getInstance().chatChannel = 5;
                        list.setSelectedIndex(3);
                        reloadSelection();
                    }
                    break;
                case 102:
                    // Packet 44 has no payload; refreshGroupPage keeps this button disabled while
                    // there is no live group.
                    try {
                        new Packet((byte) 44).send();
                    } catch (Exception e) {
                        Log.logException(e);
                    }
                    break;
                case 103:
                    // Set before the request so that the next refreshGroupPage can report an empty
                    // slot list, once.
                    messagePending = true;
                    // openHelp sends packet 45, whose answer leads to the refreshGroupPage that
                    // checks messagePending.
                    openHelp();
                    break;
                default:
                    break;
            }
        } else {
            // ids from 8000 toggle the checkbox of that row
            if (c.id >= 8000 && c.id < 9000) {
                // n is the row, so event 8003 on page 2 flips rowCheckboxes[1][3]. The return
                // keeps these ids out of the switch below.
                int n = c.id - 8000;
                rowCheckboxes[getSelectedIndex() - 1][n].checked = !rowCheckboxes[getSelectedIndex() - 1][n].checked;
                return;
            }
            int i;
            switch (c.id) {
                case 1001:
                    i = c.source.pendingIndex;
                    if (i >= 0) {
                        // Unlike on page 0, the tab chosen here is not stored in lastTab.
                        tabBar.setSelectedIndex(i);
                        refreshTabPanel();
                    }
                    break;
                case 1002:
                    // Event 1002 comes from the unlabeled openButton, which the constructor adds
                    // only to page 1. The dialog gets this screen as its second argument.
                    Display owner = display;
                    owner.showDialog(new NameInputScreen(owner, this));
                    break;
                case 1003:
                    i = c.source.pendingIndex;
                    // Page 0 builds its menus inline above; pages 1 and 2 share showEntryMenu.
                    if (i >= 0)
                        showEntryMenu(i, x, y);
                    break;
                case 1004:
                    // Event 1004 comes from the button shown on pages 1 and 2; event 1005 comes
                    // from the button shown only on page 1.
                    removeCheckedRows();
                    break;
                case 1005:
                    refuseAllRequests();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Goes over every friend with status 2 and sends the page packet for each through
     * removeRow. The index is into friendEntries while removeRow reads
     * currentList, so both have to be the same vector. selectItem makes that so on page 1.
     */
    private void refuseAllRequests() {
        // Counts the rows passed to removeRow. With two status 2 friends the message is formatted
        // with "2".
        int count = 0;
        for (int i = 0; i < friendEntries.size(); i++) {
            if (((FriendEntry) friendEntries.get(i)).rank == 2) {
                removeRow(i);
                count++;
            }
        }
        // Shown even when count is 0, unlike removeCheckedRows, which only reports an empty
        // selection.
        AppController.getInstance().scene.showMessage(Log.format(Strings.sentCountFormat, String.valueOf(count)), -1);
    }

    /**
     * Walks the checkbox array of the shown page (page minus 1) and passes each checked row to
     * removeRow. This relies on checkbox i matching row i of currentList, which holds because both
     * are built from the same sorted vector.
     */
    private void removeCheckedRows() {
        int count = 0;
        for (int i = 0; i < rowCheckboxes[getSelectedIndex() - 1].length; i++) {
            if (rowCheckboxes[getSelectedIndex() - 1][i].checked) {
                removeRow(i);
                count++;
            }
        }
        // Sent rows produce no message here; only an empty selection is reported.
        if (count == 0)
            AppController.getInstance().scene.showMessage(Strings.noneSelectedMessage, -65536);
    }

    /**
     * Builds the window, its widgets and the five grids, then opens page 0. The order is fixed:
     * the filters must exist before the rebuild methods read them, and the toggles before
     * buildGroupGrid writes groupOpenToggle.
     */
    public FriendListScreen(Display p) {
        super(p, 5, Strings.friendScreenTitle);
        // display is set here because refreshGroupPage and the 1002 handler call it.
        display = p;
        decorated = false;
        // Every later position is computed from width and height, so the size is set first. At 300
        // by 220, groupButton sits at x 236, y 193.
        setSize(300, 220);
        // The tab strip starts at x 4 and the content top; it is width minus 8 wide (292 here) and
        // 23 pixels high.
        tabBar = new ItemListView(new Message(1001, labelTexts), 4, getContentTop(), width - 8, 23, 66, this);
        groupButton = addButton(width - 64, height - 27, Strings.playerFieldLabels[2], this, 101, 15);
        groupButton.setSize(54, 20);
        leaveGroupButton = addButton(width - 121, height - 27, Strings.groupButtonLabel, this, 102, 15);
        leaveGroupButton.setSize(54, 20);
        groupOpenToggle = addCheckbox(9, height - 26, Strings.groupOpenLabel, this, 104);
        autoReplyToggle = addCheckbox(79, height - 26, Strings.autoReplyLabel, this, 105);
        autoReplyToggle.checked = Game.getInstance().autoReply;

        // refreshButton takes groupButton's position, but it is registered on tab 1 while
        // groupButton is registered on tab 0.
        Button refreshButton = addButton(width - 64, height - 27, Strings.refreshLabel, this, 103, 15);
        refreshButton.setSize(54, 20);
        tabBar.addItem(groupButton, 0);
        tabBar.addItem(leaveGroupButton, 0);
        tabBar.addItem(groupOpenToggle, 0);
        tabBar.addItem(autoReplyToggle, 0);
        tabBar.addItem(refreshButton, 1);
        // Three rows, one per page. The inner lengths 3, 1 and 1 give the five grids that onUpdate
        // animates.
        listGrids = new Scroller[3][0];
        listGrids[0] = new Scroller[3];
        listGrids[1] = new Scroller[1];
        listGrids[2] = new Scroller[1];
        // Only two rows, because page 0 has no checkboxes. The rebuild methods fill them.
        rowCheckboxes = new ToggleButton[2][];
        rowHitboxes = new Scroller[2][];
        // This button (event 1004) is added to pages 1 and 2. The pending button (event 1005) is
        // added only to page 1, which matches refuseAllRequests reading friendEntries.
        Button removeCheckedButton = addButton(width - 70, getContentTop() + getContentHeight() - 23, Strings.sendCheckedLabel, this, 1004, 7);
        removeCheckedButton.setSize(60, 20);
        addItem(removeCheckedButton, 1);
        addItem(removeCheckedButton, 2);
        Button pendingButton = addButton(width - 134, getContentTop() + getContentHeight() - 23, Strings.pendingActionLabel, this, 1005, 7);
        pendingButton.setSize(60, 20);
        addItem(pendingButton, 1);
        // The filters are created before rebuildFriendList and rebuildEnemyList run, because both read
        // their checked state.
        friendFilter = addToggle(34, getContentTop() + getContentHeight() - 20, Strings.onlineOnlyLabel, 100);
        // The stored filter state is keyed per local player id; rebuildFriendList writes the same
        // key.
        friendFilter.checked = Config.getBoolean("friend" + PlayerUnit.getInstance().charId);
        addItem(friendFilter, 1);
        enemyFilter = addToggle(9, getContentTop() + getContentHeight() - 20, Strings.onlineOnlyLabel, 100);
        // This key prefix must match the one rebuildEnemyList writes, or the stored setting is not
        // found.
        enemyFilter.checked = Config.getBoolean("enermy" + PlayerUnit.getInstance().charId);
        addItem(enemyFilter, 2);
        // The empty label and event 1002 make this the trigger for the name input dialog, on page
        // 1 only.
        Button openButton = addButton(9, getContentTop() + getContentHeight() - 22, "", this, 1002, 65);
        addItem(openButton, 1);
        // buildGroupGrid reads Game's group members and open flag, so a group object must exist
        // when the screen is built, even a disbanded one.
        buildGroupGrid();
        buildSlotGrid();
        buildNearbyGrid();
        // tabBar receives the item list of page 0.
        tabBar.collectItems(getItemList(0));
        rebuildFriendList();
        rebuildEnemyList();
        // Opens page 0 on the tab kept in lastTab. currentList stays null until page 1 or 2 is
        // selected.
        selectItem(0);
        refreshGroupPage();
        // Packet 43 goes out once, after every grid exists, with no payload.
        new Packet((byte) 43).send();
    }

    /**
     * Paints tab 2. Each row that isNear gets a panel, a portrait and a line with name, level and
     * race. The row at pendingIndex gets a highlight, and the hovered row's text moves one pixel
     * right and down unless it is the player's own. Row y is i times cellSize, so with cells of 22
     * row 3 starts at 66 and its highlight at 67, 19 pixels high. The try wraps the whole loop, so
     * one failing row stops the rest.
     */
    private void drawPlayerRows(FrameGraphics g) {
        try {
            for (int i = 0; i < listGrids[getSelectedIndex()][tabBar.selection.index].cellCount; i++) {
                if (listGrids[getSelectedIndex()][tabBar.selection.index].isNear(i)) {
                    if (i == listGrids[getSelectedIndex()][tabBar.selection.index].pendingIndex) {
                        g.setColor(-3640790);
                        g.fillRect(1, i * listGrids[getSelectedIndex()][tabBar.selection.index].cellSize + 1, listGrids[getSelectedIndex()][tabBar.selection.index].width - 2, listGrids[getSelectedIndex()][tabBar.selection.index].cellSize - 3);
                    }
                    PlayerUnit u = (PlayerUnit) playerList.get(i);
                    drawPanel(g, 0, i * listGrids[getSelectedIndex()][tabBar.selection.index].cellSize, listGrids[getSelectedIndex()][tabBar.selection.index].width, listGrids[getSelectedIndex()][tabBar.selection.index].cellSize - 2, -13, 84, 5, 1, 1);
                    // The portrait comes from AppController's portraits by portraitIndex; level
                    // comes from computeLevel, while the other tabs read a level field.
                    BarRenderer.drawPortrait(g, AppController.getInstance().portraits[u.portraitIndex].image, 0, 6, i * listGrids[getSelectedIndex()][tabBar.selection.index].cellSize + 3, 40);
                    int color = (i == listGrids[getSelectedIndex()][tabBar.selection.index].pendingIndex) ? -2560 : -1;
                    int nameX = 25;
                    int nameY = listGrids[getSelectedIndex()][tabBar.selection.index].cellSize * i + 9;
                    if (i == listGrids[getSelectedIndex()][tabBar.selection.index].hoverIndex && !u.name.equals(PlayerUnit.getInstance().name)) {
                        nameX = 26;
                        nameY = listGrids[getSelectedIndex()][tabBar.selection.index].cellSize * i + 10;
                    }
                    TextStyle.drawAligned(TextStyle.regular, g, Strings.playerFieldLabels[3] + " " + u.name + ", " + Strings.playerFieldLabels[5] + " " + u.computeLevel() + ", " + Strings.playerFieldLabels[4] + " " + AppController.getInstance().races[u.race].name, nameX, nameY, 0, color);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Paints tab 1 with the same row layout, using the first unit of each slot. Here the try sits
     * inside the loop, so a failing slot skips only its own row.
     */
    private void drawSlotRows(FrameGraphics g) {
        for (int i = 0; i < listGrids[getSelectedIndex()][tabBar.selection.index].cellCount; i++) {
            if (listGrids[getSelectedIndex()][tabBar.selection.index].isNear(i))
                try {
                    if (i == listGrids[getSelectedIndex()][tabBar.selection.index].pendingIndex) {
                        g.setColor(-3640790);
                        g.fillRect(1, i * listGrids[getSelectedIndex()][tabBar.selection.index].cellSize + 1, listGrids[getSelectedIndex()][tabBar.selection.index].width - 2, listGrids[getSelectedIndex()][tabBar.selection.index].cellSize - 3);
                    }
                    // Slot i matches grid row i because buildSlotGrid sizes the grid from
                    // slots.size().
                    Slot slot = (Slot) slots.elementAt(i);
                    Unit u = (Unit) slot.units.firstElement();
                    drawPanel(g, 0, i * listGrids[getSelectedIndex()][tabBar.selection.index].cellSize, listGrids[getSelectedIndex()][tabBar.selection.index].width, listGrids[getSelectedIndex()][tabBar.selection.index].cellSize - 2, -13, 84, 5, 1, 1);
                    BarRenderer.drawPortrait(g, u.portrait(), 0, 6, i * listGrids[getSelectedIndex()][tabBar.selection.index].cellSize + 3, 40);
                    int color = (i == listGrids[getSelectedIndex()][tabBar.selection.index].pendingIndex) ? -2560 : -1;
                    int nameX = 25;
                    int nameY = listGrids[getSelectedIndex()][tabBar.selection.index].cellSize * i + 9;
                    if (i == listGrids[getSelectedIndex()][tabBar.selection.index].hoverIndex && !u.name.equals(PlayerUnit.getInstance().name)) {
                        nameX = 26;
                        nameY = listGrids[getSelectedIndex()][tabBar.selection.index].cellSize * i + 10;
                    }
                    TextStyle.drawAligned(TextStyle.regular, g, Strings.playerFieldLabels[3] + " " + u.name + ", " + Strings.playerFieldLabels[5] + " " + u.level + ", " + Strings.playerFieldLabels[4] + " " + AppController.getInstance().races[u.race].name, nameX, nameY, 0, color);
                    int iconX;
                    // A full slot shows the full label in red; otherwise it shows the member
                    // count. Both are right-aligned at width - 26, iconX is where the drawn text
                    // starts, and the lock sprite is drawn 18 pixels left of it.
                    if (slot.isFull()) {
                        TextStyle.drawAligned(TextStyle.regular, g, Strings.fullLabel, width - 26, (listGrids[getSelectedIndex()][tabBar.selection.index].cellSize * i) + 10, 1, -65536);
                        iconX = width - 26 - TextStyle.measureUnits(TextStyle.regular, Strings.fullLabel);
                    } else {
                        // Example: a memberCount of 3 draws "(3" followed by countSuffix,
                        // right-aligned at width minus 26.
                        TextStyle.drawAligned(TextStyle.regular, g, "(" + slot.memberCount + Strings.countSuffix, width - 26, (listGrids[getSelectedIndex()][tabBar.selection.index].cellSize * i) + 10, 1, -1);
                        iconX = width - 26 - TextStyle.measureUnits(TextStyle.regular, "(" + slot.memberCount + Strings.countSuffix);
                    }
                    if (slot.locked) {
                        // The lock sprite is drawn 4 pixels above the name line; nameY 75 places
                        // it at y 71.
                        Painter.drawSprite(g, 44, 0, iconX - 18, nameY - 4, 0);
                    }
                } catch (Exception e) {
                }
        }
    }

    /**
     * Sends the packet 45 request through openHelp whenever tab 1 of page 0 becomes selected.
     * Other tabs send nothing.
     */
    private void refreshTabPanel() {
        if (tabBar != null && tabBar.selection.index == 1) {
            openHelp();
        }
    }

    /**
     * Draws the frame, then the shown page. Page 0 gets the tab strip, a panel with the rows of
     * the chosen tab and, on tab 2, a player count. Pages 1 and 2 get status sprite, name and
     * checkbox for each row, then the entry count. translateBy moves to absolute positions, so
     * each block sets the origin it needs.
     */
    @Override
    public void paint(FrameGraphics g) {
        // The incoming translation is saved so that the custom-frame branch can return to it after
        // drawing the title.
        int originX = g.translateX;
        int originY = g.translateY;
        if (useDefaultPaint) {
            super.paint(g);
        } else {
            drawFrame(g, x, y, width, height, "", (byte) 2, decorated);
            translateBy(g, x, y);
            TextStyle.drawStyled(TextStyle.title, g, Strings.groupActionLabel, width / 2, 15, 2, -2560, 0);
            translateBy(g, originX, originY);
        }
        if (getSelectedIndex() == 0) {
            tabBar.paint(g);
            // Rows are drawn from 22 pixels below the content top, under the tab strip.
            translateBy(g, x + 4, y + getContentTop() + 22);
            drawPanel(g, -1, 0, width - 7, getContentHeight() - 48, 4, 55, 56);
            renderTo(g, listGrids[getSelectedIndex()][tabBar.selection.index]);
            switch (tabBar.selection.index) {
                case 0:
                    // members of the own group, the first row is marked as leader
                    for (int i = 0; i < listGrids[getSelectedIndex()][tabBar.selection.index].cellCount; i++) {
                        if (listGrids[getSelectedIndex()][tabBar.selection.index].isNear(i)) {
                            try {
                                if (i == listGrids[getSelectedIndex()][tabBar.selection.index].pendingIndex) {
                                    g.setColor(-3640790);
                                    g.fillRect(1, i * listGrids[getSelectedIndex()][tabBar.selection.index].cellSize + 1, listGrids[getSelectedIndex()][tabBar.selection.index].width - 2, listGrids[getSelectedIndex()][tabBar.selection.index].cellSize - 3);
                                }
                                // Row i is read straight from Game's group members, so tab 0 rows
                                // depend on a group object. A failure is caught per row.
                                Unit member = (Unit) Game.getInstance().group.members.elementAt(i);
                                drawPanel(g, 0, i * listGrids[getSelectedIndex()][tabBar.selection.index].cellSize, listGrids[getSelectedIndex()][tabBar.selection.index].width, listGrids[getSelectedIndex()][tabBar.selection.index].cellSize - 2, -13, 84, 5, 1, 1);
                                BarRenderer.drawPortrait(g, member.portrait(), 0, 6, i * listGrids[getSelectedIndex()][tabBar.selection.index].cellSize + 3, 40);
                                int color = (i == listGrids[getSelectedIndex()][tabBar.selection.index].pendingIndex) ? -2560 : -1;
                                int nameX = 25;
                                int nameY = i * listGrids[getSelectedIndex()][tabBar.selection.index].cellSize + 9;
                                if (i == listGrids[getSelectedIndex()][tabBar.selection.index].hoverIndex && !member.name.equals(PlayerUnit.getInstance().name)) {
                                    nameX = 26;
                                    nameY = i * listGrids[getSelectedIndex()][tabBar.selection.index].cellSize + 10;
                                }
                                TextStyle.drawAligned(TextStyle.regular, g, Strings.playerFieldLabels[3] + " " + member.name + ", " + Strings.playerFieldLabels[5] + " " + member.level + ", " + Strings.playerFieldLabels[4] + " " + AppController.getInstance().races[member.race].name, nameX, nameY, 0, color);
                                // Row 0 gets the leader label, right-aligned at width minus 26.
                                if (i == 0) {
                                    TextStyle.drawAligned(TextStyle.regular, g, "(" + Strings.leaderLabel + ")", width - 26, i * listGrids[getSelectedIndex()][tabBar.selection.index].cellSize + 10, 1, -7812062);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
                case 1:
                    drawSlotRows(g);
                    break;
                case 2:
                    drawPlayerRows(g);
                    break;
            }
            drawFrame(g);
            // The origin goes back to the content top so that the count line can be placed from
            // the content height.
            translateBy(g, x + 4, y + getContentTop());
            switch (tabBar.selection.index) {
                case 2:
                    // playerList begins with the local player, so four nearby players show a count
                    // of 5.
                    TextStyle.drawAligned(TextStyle.regular, g, Strings.playerCountLabel + playerList.size(), 10, getContentHeight() - 10, 0, -1);
                    break;
            }
        } else {
            // Pages above 2 get only the frame drawn above.
            if (getSelectedIndex() <= 2) {
                translateBy(g, x + 4, y + getContentTop());
                // Without a tab strip the panel starts at the content top and is 26 pixels shorter
                // than the content.
                drawPanel(g, -1, 0, width - 7, getContentHeight() - 26, 4, 55, 56);
                renderTo(g, listGrids[getSelectedIndex()][0]);
                for (int i = 0; i < listGrids[getSelectedIndex()][0].cellCount; i++) {
                    if (listGrids[getSelectedIndex()][0].isNear(i)) {
                        if (i == listGrids[getSelectedIndex()][0].pendingIndex) {
                            g.setColor(13136426);
                            g.fillRect(0, i * listGrids[getSelectedIndex()][0].cellSize, listGrids[getSelectedIndex()][0].width, listGrids[getSelectedIndex()][0].cellSize - 1);
                            g.fillRect(0, i * listGrids[getSelectedIndex()][0].cellSize, listGrids[getSelectedIndex()][0].width, listGrids[getSelectedIndex()][0].cellSize - 1);
                        }
                        switch (getSelectedIndex()) {
                            case 1:
                                FriendEntry friend = (FriendEntry) currentList.elementAt(i);
                                try {
                                    // Online is checked first, so an online friend with status 2
                                    // still gets the online sprite; offline friends get one sprite
                                    // for status 1 and another for every other status.
                                    if (friend.online) {
                                        Painter.drawSprite(g, 302, 0, 22, 6 + (i * listGrids[getSelectedIndex()][0].cellSize), 20);
                                    } else if (friend.rank == 1) {
                                        Painter.drawSprite(g, 304, 0, 22, 6 + (i * listGrids[getSelectedIndex()][0].cellSize), 20);
                                    } else {
                                        Painter.drawSprite(g, 303, 0, 22, 6 + (i * listGrids[getSelectedIndex()][0].cellSize), 20);
                                    }
                                    if (i == listGrids[getSelectedIndex()][0].hoverIndex) {
                                        // Status 2 names get pendingSuffix. The hovered row is
                                        // drawn one pixel right and up compared with the others.
                                        TextStyle.drawRight(TextStyle.regular, g, friend.name + (friend.rank == 2 ? Strings.pendingSuffix : ""), 35, 10 + (i * listGrids[getSelectedIndex()][0].cellSize), 0, -3089954, -16777216);
                                    } else {
                                        TextStyle.drawRight(TextStyle.regular, g, friend.name + (friend.rank == 2 ? Strings.pendingSuffix : ""), 34, 11 + (i * listGrids[getSelectedIndex()][0].cellSize), 0, -3089954, -16777216);
                                    }
                                    // The checkbox is drawn at its own x and y inside the row, so
                                    // the origin moves there and back. Row 3 at cell height 21
                                    // puts its box at y 65.
                                    int boxOriginX = g.translateX;
                                    int boxOriginY = g.translateY;
                                    translateBy(g, boxOriginX + rowCheckboxes[0][i].x, boxOriginY + rowCheckboxes[0][i].y);
                                    rowCheckboxes[0][i].drawBody(g);
                                    translateBy(g, boxOriginX, boxOriginY);
                                } catch (Exception e) {
                                    Log.logException(e);
                                }
                                break;
                            case 2:
                                EnemyEntry enemy = (EnemyEntry) currentList.elementAt(i);
                                // Enemies use only two sprites: online, and the one shared with
                                // status 1 friends.
                                if (enemy.online) {
                                    Painter.drawSprite(g, 302, 0, 22, 6 + (i * listGrids[getSelectedIndex()][0].cellSize), 20);
                                } else {
                                    Painter.drawSprite(g, 304, 0, 22, 6 + (i * listGrids[getSelectedIndex()][0].cellSize), 20);
                                }
                                if (i == listGrids[getSelectedIndex()][0].hoverIndex) {
                                    TextStyle.drawRight(TextStyle.regular, g, enemy.name, 35, 10 + (i * listGrids[getSelectedIndex()][0].cellSize), 0, -1, -16777216);
                                } else {
                                    TextStyle.drawRight(TextStyle.regular, g, enemy.name, 34, 11 + (i * listGrids[getSelectedIndex()][0].cellSize), 0, -1, -16777216);
                                }
                                int boxOriginX = g.translateX;
                                int boxOriginY = g.translateY;
                                translateBy(g, boxOriginX + rowCheckboxes[1][i].x, boxOriginY + rowCheckboxes[1][i].y);
                                rowCheckboxes[1][i].drawBody(g);
                                translateBy(g, boxOriginX, boxOriginY);
                                break;
                        }
                    }
                }
                drawFrame(g);
                translateBy(g, x + 4, y + getContentTop());
                switch (getSelectedIndex()) {
                    case 1:
                        // The count is the size of the filtered list, so with online-only checked
                        // it counts online entries only.
                        TextStyle.drawAligned(TextStyle.regular, g, Strings.entryCountLabel + currentList.size(), 112, getContentHeight() - 13, 0, -1);
                        listGrids[getSelectedIndex()][0].drawAt(g, -17, -40);
                        break;
                    case 2:
                        TextStyle.drawAligned(TextStyle.regular, g, Strings.entryCountLabel + currentList.size(), 112, getContentHeight() - 13, 0, -1);
                        listGrids[getSelectedIndex()][0].drawAt(g, -17, -40);
                        break;
                }
            }
        }
    }

    /**
     * After super changes the page, points currentList at the vector of page 1 or 2 and, on page
     * 0, restores lastTab, which can send the tab 1 request. With tabBar still null, only super
     * runs.
     */
    @Override
    public void selectItem(int item) {
        super.selectItem(item);
        if (tabBar != null) {
            if (getSelectedIndex() == 0) {
                tabBar.setSelectedIndex(lastTab);
                refreshTabPanel();
            }
            if (getSelectedIndex() == 1) {
                currentList = friendEntries;
            }
            if (getSelectedIndex() == 2) {
                currentList = enemyEntries;
                // Page 2 returns here, so the last-page step below never runs for it.
                return;
            }
            // Reaching the last page selects entry 3 of the inherited list and reloads it, the
            // same steps the 101 handler takes itself.
            if (getSelectedIndex() == getLastIndex()) {
                list.setSelectedIndex(3);
                reloadSelection();
            }
        }
    }

    /**
     * Builds the hit areas of the shown page. Page 0 gets the tab rectangle and the grid of the
     * chosen tab with event 1003. Pages 1 and 2 get one area per fully visible checkbox, with
     * event 8000 plus the row, and then the list grid. Checkbox positions are recomputed on each
     * call from the current scroll offset.
     */
    @Override
    public Vector getChildren() {
        Vector children = super.getChildren();
        if (!useDefaultPaint)
            children.removeElementAt(0);
        if (getSelectedIndex() == 0) {
            children.addElement(tabBar.getSelectedRect());
            children.addElement(listGrids[getSelectedIndex()][tabBar.selection.index].hitArea(1003, this));
        } else if (getSelectedIndex() < 3) {
            for (int i = 0; i < rowHitboxes[getSelectedIndex() - 1].length; i++) {
                // Checkbox positions are relative to the list grid, and absY subtracts
                // offset so the hit area follows the scrolled row. Example: grid y 40,
                // checkbox of row 3 at y 65 and offset 42 give absY 63.
                int absX = listGrids[getSelectedIndex()][0].x + rowCheckboxes[getSelectedIndex() - 1][i].x;
                int absY = listGrids[getSelectedIndex()][0].y + rowCheckboxes[getSelectedIndex() - 1][i].y - listGrids[getSelectedIndex()][0].offset;
                // only checkboxes lying fully inside the visible list get a hit area
                if (Log.containsPoint(listGrids[getSelectedIndex()][0].x, listGrids[getSelectedIndex()][0].y,
                        listGrids[getSelectedIndex()][0].x + listGrids[getSelectedIndex()][0].width, listGrids[getSelectedIndex()][0].y + listGrids[getSelectedIndex()][0].height, absX, absY)
                        && Log.containsPoint(listGrids[getSelectedIndex()][0].x, listGrids[getSelectedIndex()][0].y,
                        listGrids[getSelectedIndex()][0].width + listGrids[getSelectedIndex()][0].x, listGrids[getSelectedIndex()][0].height + listGrids[getSelectedIndex()][0].y, absX + rowCheckboxes[getSelectedIndex() - 1][i].width, absY + rowCheckboxes[getSelectedIndex() - 1][i].height)) {
                    // The hitbox is moved to the checkbox's current position before hitArea reads
                    // it.
                    rowHitboxes[getSelectedIndex() - 1][i].x = (short) absX;
                    rowHitboxes[getSelectedIndex() - 1][i].y = (short) absY;
                    children.addElement(rowHitboxes[getSelectedIndex() - 1][i].hitArea(8000 + i, this));
                }
            }
            // The list area is added after the checkbox areas of its rows.
            children.addElement(listGrids[getSelectedIndex()][0].hitArea(1003, this));
        }
        return children;
    }

    /**
     * Refills friendEntries from Game's friends, keeping only online ones when friendFilter is
     * checked. It then saves the filter, sorts by FriendEntry.ORDER and replaces the grid,
     * checkboxes and hitboxes. It runs on construction and on event 100 from either filter.
     */
    public void rebuildFriendList() {
        friendEntries.clear();
        if (friendFilter.checked) {
            for (int i = 0; i < Game.getInstance().friends.size(); i++) {
                FriendEntry f = (FriendEntry) Game.getInstance().friends.elementAt(i);
                if (f.online)
                    friendEntries.add(f);
            }
        } else {
            // addAll copies references, so the rows are the same FriendEntry objects that Game
            // holds.
            friendEntries.addAll(Game.getInstance().friends);
        }
        Config.putBoolean("friend" + PlayerUnit.getInstance().charId, friendFilter.checked);
        // Sorting after the filter means row indexes follow ORDER, not Game's list; every row
        // lookup on page 1 goes through friendEntries or currentList.
        Collections.sort(friendEntries, FriendEntry.ORDER);
        rowSize = 21;
        // The grid is at x 8, 8 below the content top, and width minus 18 wide (282 at width 300).
        // Seven rows of 21 give 147 visible pixels, and its cell count is the entry count.
        listGrids[1][0] = new Scroller((byte) 1, 8, getContentTop() + 8, width - 18, rowSize * 7, rowSize, friendEntries.size());
        // The checkbox arrays are recreated to match the list size, so a rebuild clears every
        // check. Checkbox i belongs to friendEntries i after sorting, and removeCheckedRows relies
        // on that pairing.
        rowCheckboxes[0] = new ToggleButton[friendEntries.size()];
        rowHitboxes[0] = new Scroller[friendEntries.size()];
        for (int i = 0; i < friendEntries.size(); i++) {
            rowCheckboxes[0][i] = new ToggleButton(2, 2 + (listGrids[1][0].cellSize * i), "", this, 0);
            // Each hitbox is the size of its checkbox and is tied to the friend grid; getChildren
            // gives it the on-screen position.
            rowHitboxes[0][i] = new GridHitbox((byte) 1, 0, 0, rowCheckboxes[0][i].width, rowCheckboxes[0][i].height, rowCheckboxes[0][i].height, 1, listGrids[1][0]);
        }
    }

    /**
     * Same steps as rebuildFriendList, for Game's enemies, enemyFilter, EnemyEntry.ORDER and grid
     * [2][0].
     */
    public void rebuildEnemyList() {
        enemyEntries.clear();
        if (enemyFilter.checked) {
            for (int i = 0; i < Game.getInstance().enemies.size(); i++) {
                EnemyEntry f = (EnemyEntry) Game.getInstance().enemies.elementAt(i);
                if (f.online)
                    enemyEntries.add(f);
            }
        } else {
            enemyEntries.addAll(Game.getInstance().enemies);
        }
        Config.putBoolean("enermy" + PlayerUnit.getInstance().charId, enemyFilter.checked);
        Collections.sort(enemyEntries, EnemyEntry.ORDER);
        rowSize = 21;
        listGrids[2][0] = new Scroller((byte) 1, 8, getContentTop() + 8, width - 18, rowSize * 7, rowSize, enemyEntries.size());
        // New arrays on every rebuild, so enemy checks are cleared as well.
        rowCheckboxes[1] = new ToggleButton[enemyEntries.size()];
        rowHitboxes[1] = new Scroller[enemyEntries.size()];
        for (int i = 0; i < enemyEntries.size(); i++) {
            rowCheckboxes[1][i] = new ToggleButton(2, 2 + (listGrids[2][0].cellSize * i), "", this, 0);
            rowHitboxes[1][i] = new GridHitbox((byte) 1, 0, 0, rowCheckboxes[1][i].width, rowCheckboxes[1][i].height, rowCheckboxes[1][i].height, 1, listGrids[2][0]);
        }
    }

    /**
     * Runs on each update. On page 0 it resets tabBar's scroll and enables both toggles, except
     * for the leader of a live group. Then all five grids animate, whichever page is shown.
     */
    @Override
    public void onUpdate() {
        super.onUpdate();
        if (getSelectedIndex() == 0) {
            tabBar.resetScroll();
            groupOpenToggle.enabled = true;
            autoReplyToggle.enabled = true;
            if (Game.getInstance().group != null && !Game.getInstance().group.isDisbanded() && Game.getInstance().group.isLeader()) {
                groupOpenToggle.enabled = false;
                autoReplyToggle.enabled = false;
            }
        }
        // Every slot of listGrids is filled by the time the constructor ends, so none of the five
        // is null here.
        for (int i = 0; i < listGrids.length; i++) {
            for (int j = 0; j < listGrids[i].length; j++) {
                listGrids[i][j].animate();
            }
        }
    }

    /**
     * Rebuilds the three page 0 grids from Game's current group, slots and nearby players, then
     * sets the labels and the enabled state of the two group buttons. At the end it reports an
     * empty slot list if a refresh was pending.
     */
    public void refreshGroupPage() {
        buildGroupGrid();
        buildSlotGrid();
        buildNearbyGrid();
        if (Game.getInstance().group == null || Game.getInstance().group.isDisbanded()) {
            leaveGroupButton.setDisabled(true);
            groupButton.text = Strings.noGroupLabel;
        } else {
            String label;
            // A group of one member gets groupSoloLabel on the leave button; larger groups get
            // groupButtonLabel.
            if (Game.getInstance().group.members.size() == 1) {
                label = Strings.groupSoloLabel;
                leaveGroupButton.text = label;
            } else {
                label = Strings.groupButtonLabel;
                leaveGroupButton.text = label;
            }
            leaveGroupButton.setDisabled(false);
            // With a live group, groupButton reads groupMemberLabel; without one, noGroupLabel.
            label = Strings.groupMemberLabel;
            groupButton.text = label;
        }
        // Reached only after a 103 request; the next answer clears the flag, so the message
        // appears a single time and only for that answer.
        if (messagePending && slots.size() == 0) {
            display.showMessage(Strings.noSlotsMessage, -1);
        }
        messagePending = false;
    }

    /**
     * Sizes the tab 0 grid to the member count: rows of 22 pixels in 132 visible pixels (six
     * rows), 26 below the content top to clear the tab strip. It also copies the group's open flag
     * into the toggle, so it needs Game's group to be non-null even when that group is disbanded.
     */
    private void buildGroupGrid() {
        listGrids[0][0] = new Scroller((byte) 1, 8, getContentTop() + 26, width - 18, 132, 22, Game.getInstance().group.members.size());
        groupOpenToggle.checked = Game.getInstance().group.open;
    }

    /**
     * Only resizes the tab 1 grid to the current slot count; drawSlotRows reads the slots
     * themselves while painting.
     */
    private void buildSlotGrid() {
        listGrids[0][1] = new Scroller((byte) 1, 8, getContentTop() + 26, width - 18, 132, 22, slots.size());
    }

    /**
     * The local player always goes first, so row 0 of tab 2 is the player and onEvent offers no
     * menu for it.
     */
    private void buildNearbyGrid() {
        playerList.clear();
        playerList.add(PlayerUnit.getInstance());
        playerList.addAll(Game.getInstance().nearbyPlayers);
        listGrids[0][2] = new Scroller((byte) 1, 8, getContentTop() + 26, width - 18, 132, 22, playerList.size());
    }

    /**
     * Receives popup choices and toggle changes. For menus, data is the Message passed to
     * openPopup, and its index is the clicked row. Page 0 and pages 1 and 2 have separate switches
     * because ids 2002 to 2008 resolve rows differently on them.
     */
    @Override
    public void onLayerSetting(int event, Object data, AbstractLayer source) {
        super.onLayerSetting(event, data, source);
        if (getSelectedIndex() == 0) {
            Message h;
            Unit entry;
            PlayerUnit u;
            switch (event) {
                // Ids 51 to 57 come from the tab 0 and tab 1 menu and resolve rows through
                // entryAt, as does 2009. Ids 2002 to 2008 resolve rows in playerList, directly or via the
                // helpers.
                case 51:
                    h = (Message) data;
                    try {
                        // Id 51 adds the tab 0 or tab 1 row as a friend, by name.
                        entry = entryAt(h.index);
                        Game.getInstance().addFriend(entry.name);
                    } catch (Exception e) {
                        Log.logException(e);
                    }
                    break;
                case 52:
                    challengeEntry((Message) data);
                    break;
                case 53:
                    chatWithEntry((Message) data);
                    break;
                case 54:
                    removeEntry((Message) data);
                    break;
                case 55:
                    h = (Message) data;
                    try {
                        entry = entryAt(h.index);
                        // Id 55 asks to join the slot through the name of its first unit.
                        Game.getInstance().requestJoin(entry.name);
                    } catch (Exception e) {
                        Log.logException(e);
                    }
                    break;
                case 56:
                    h = (Message) data;
                    try {
                        entry = entryAt(h.index);
                        // Id 56 sends packet 46 and id 57 sends packet 47, each with the member's
                        // name. Both come only from the tab 0 menu of a group leader.
                        Packet p = new Packet((byte) 46);
                        p.writeString(entry.name);
                        p.send();
                    } catch (Exception e) {
                        Log.logException(e);
                    }
                    break;
                case 57:
                    h = (Message) data;
                    try {
                        entry = entryAt(h.index);
                        Packet p = new Packet((byte) 47);
                        p.writeString(entry.name);
                        p.send();
                    } catch (Exception e) {
                        Log.logException(e);
                    }
                    break;
                case 104:
                    try {
                        // Id 104 comes from groupOpenToggle and sends packet 42 without the toggle
                        // state.
                        new Packet((byte) 42).send();
                    } catch (Exception e) {
                        Log.logException(e);
                    }
                    break;
                case 105:
                    autoReplyToggle.checked = autoReplyToggle.checked;
                    // Id 105 stores the toggle's state in Game.autoReply.
                    Game.getInstance().autoReply = autoReplyToggle.checked;
                    break;
                case 106:
                    // Id 106 rebuilds the three page 0 grids but leaves the group buttons as they
                    // are, unlike refreshGroupPage.
                    buildGroupGrid();
                    buildSlotGrid();
                    buildNearbyGrid();
                    break;
                case 2002:
                    h = (Message) data;
                    // On page 0, ids 2002 to 2004 come only from the tab 2 menu, so playerList is
                    // their source.
                    u = (PlayerUnit) playerList.get(h.index);
                    try {
                        Game.getInstance().challengePlayer(u.name);
                    } catch (Exception e) {
                        Log.logException(e);
                    }
                    break;
                case 2003:
                    h = (Message) data;
                    u = (PlayerUnit) playerList.get(h.index);
                    try {
                        // Same steps as chatWithEntry, with the name already taken from
                        // playerList.
                        useDefaultPaint = true;
                        restoreLayout();
                        selectItem(getLastIndex());
                        Game.getInstance().chatWith(u.name, this);
                    } catch (Exception e) {
                        Log.logException(e);
                    }
                    break;
                case 2004:
                    h = (Message) data;
                    u = (PlayerUnit) playerList.get(h.index);
                    try {
                        Game.getInstance().removePlayer(u.name);
                    } catch (Exception e) {
                        Log.logException(e);
                    }
                    break;
                case 2005:
                    groupInviteEntry((Message) data);
                    break;
                case 2006:
                    befriendEntry((Message) data);
                    break;
                case 2007:
                    kickEntry((Message) data);
                    break;
                case 2008:
                    viewEntryInfo((Message) data);
                    break;
                case 2009:
                    infoEntry((Message) data);
                    break;
                default:
                    break;
            }
            return;
        }
        // From here on, events belong to pages 1 and 2.
        Packet p;
        Message h;
        switch (event) {
            case 100:
                // Either filter sends 100, and both lists are rebuilt, so both filter states are
                // saved again.
                rebuildFriendList();
                rebuildEnemyList();
                break;
            case 2000:
                // Id 2000 (accept) is offered only in the page 1 menu, for friends with status 2,
                // and it sends packet 79 with the friend's name.
                h = (Message) data;
                try {
                    if (getSelectedIndex() == 1) {
                        // The popup row is read from friendEntries, which is currentList on page
                        // 1.
                        FriendEntry f = (FriendEntry) friendEntries.elementAt(h.index);
                        p = new Packet((byte) 79);
                        p.writeString(f.name);
                        p.send();
                    } else if (getSelectedIndex() == 2) {
                        PlayerUnit u = (PlayerUnit) playerList.elementAt(h.index);
                        p = new Packet((byte) 79);
                        p.writeString(u.name);
                        p.send();
                    }
                } catch (Exception e) {
                    Log.logException(e);
                }
                break;
            case 2001:
                h = (Message) data;
                // Same packets as removeRow: 76 on page 1, -18 on page 2.
                try {
                    if (getSelectedIndex() == 1) {
                        p = new Packet((byte) 76);
                        p.writeString(nameAt(h.index));
                        p.send();
                    } else if (getSelectedIndex() == 2) {
                        p = new Packet((byte) -18);
                        p.writeString(nameAt(h.index));
                        p.send();
                    }
                } catch (Exception e) {
                    Log.logException(e);
                }
                break;
            case 2002:
                challengeEntry((Message) data);
                break;
            case 2003:
                chatWithEntry((Message) data);
                break;
            case 2004:
                removeEntry((Message) data);
                break;
            case 2005:
                groupInviteEntry((Message) data);
                break;
            case 2006:
                befriendEntry((Message) data);
                break;
            case 2007:
                kickEntry((Message) data);
                break;
            case 2008:
                viewEntryInfo((Message) data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDispose() {
        super.onDispose();
    }

    /**
     * The info entry (2009) of a tab 0 or tab 1 row: the group member or the slot's first unit,
     * through entryAt.
     */
    private void infoEntry(Message h) {
        try {
            // entryAt reads the tab at call time; a negative index yields null, and the exception
            // that follows is logged.
            Game.getInstance().viewEntry(entryAt(h.index).name);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    // whether the frame that this screen draws itself (without the page menu) shows a close mark
    private boolean decorated;

    // Puts the window back at its size, centred, as the chat page shows it.
    private void restoreLayout() {
        setSize(width, height);
    }

    /**
     * Creates a ToggleButton that reports id to listener and registers it through addWidget; the
     * result is cast back to ToggleButton.
     */
    private ToggleButton addCheckbox(int x, int y, String label, Display listener, int id) {
        return (ToggleButton) addWidget(new ToggleButton(x, y, label, listener, id));
    }

    /**
     * Uses this screen as the listener. The two online filters are made here, both with event 100.
     */
    private ToggleButton addToggle(int x, int y, String label, int id) {
        return addCheckbox(x, y, label, this, id);
    }

}
