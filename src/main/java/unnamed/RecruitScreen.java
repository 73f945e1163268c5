/*
 * Runs a market window with two form tabs. Tab 0 browses one page of listings, chosen by category,
 * one of six filters and a page number. Tab 1 shows the listings that packet 100 returns, beside a
 * form that offers a placed item at an asking price with a fee. Requests go out as packets: 101
 * for a page, 100 for gold and own listings, 98 to buy, -19 to withdraw and 99 to sell. The static
 * receive stores answers in Game's arrays and rebuilds the matching row list. selectList points
 * the shared units and active* references at one list, and paint, onUpdate, getChildren and
 * onEvent all read through them.
 */
package unnamed;

import java.util.Vector;

public class RecruitScreen extends ItemWindow {

    /**
     * The rows now shown: the same array as Game's playerState or reserveUnits, picked by
     * selectList. paint and onEvent index it by row, so it must stay paired with activeViews and
     * activeSlots.
     */
    public Badge[] units;
    private Scroller garrisonList;
    private Scroller reserveList;
    private Scroller activeList;
    /**
     * Per-row hit boxes and buttons for each list. The active* fields alias one pair, and a
     * rebuild replaces the arrays, so the aliases are reassigned through selectList.
     */
    private Scroller[] garrisonSlots;
    private Scroller[] reserveSlots;
    private Scroller[] activeSlots;
    private Button[] garrisonViews;
    private Button[] reserveViews;
    private Button[] activeViews;
    /**
     * The item placed for sale. releaseItems returns it to its inventory slot, while a 99 answer
     * drops it without returning it.
     */
    public Item selectedHero;
    /**
     * The chosen row, or -1. The 2000 confirmation reads it before onEvent clears it, so it still
     * names the row whose click opened the dialog.
     */
    public int selectedSlot = -1;
    /**
     * Page as reported by the server's 101 answer. It is set to 0 locally on first page and on a
     * filter change, and drawn one higher.
     */
    public int page;
    /**
     * Set to 1 for a row click, 2 for an icon click and 3 for the hero slot; it is only written in
     * the code shown.
     */
    public int selectionMode;
    /**
     * The listing that waits for the 2010 withdraw confirmation.
     */
    private Badge pendingUnit;
    private String[] labels = Strings.tabLabels;
    /**
     * Fees in gold, indexed by the fee list's selected option; for example, option 3 costs 60.
     */
    private int[] costs = { 10, 20, 30, 60, 100 };
    /**
     * Index 0 is the category list, whose selection is the first int of packet 101. Index 1 is the
     * fee list.
     */
    private OptionList[] optionLists = new OptionList[2];
    public ItemListView tabs;
    /**
     * The filter setting, with id 1000. Its value is the filter index that is sent in packet 101.
     */
    private IntSetting pageSelector;
    /**
     * A one-cell area where the placed item is drawn and clicked, raising event 1002.
     */
    private Scroller extraList;
    /**
     * Holds the asking price that packet 99 sends.
     */
    public StatusPanel inputField;

    public RecruitScreen(Display display) {
        super(display, new String[] { Strings.marketTitle });
        // Adds 20 pixels of height to the window.
        this.setSize(this.width, this.height + 20);
        // Empties both listing arrays, so the build methods create zero-row lists until the server
        // answers.
        Game.getInstance().playerState = new Badge[0];
        Game.getInstance().reserveUnits = new Badge[0];
        // Tab strip raising event 1001. Items added with a second argument of 0 belong to the
        // browse tab, and those with 1 belong to the sell form.
        this.tabs = new ItemListView(new Message(1001, this.labels), 4, this.getHeaderOffset(), this.width - 8, 23, 84, this);
        this.heroPanel = this.tabs;
        this.optionLists[0] = new OptionList(10, 73, 85, 7, new Message(1000, AppController.getInstance().categoryLists[AppController.getInstance().categoryIndex]), this, 0, true);
        this.tabs.addItem(this.optionLists[0], 0);
        // Starts from Game's selectedMode, so the chosen filter is kept in Game between openings.
        this.pageSelector = new IntSetting(1000, Game.getInstance().selectedMode);
        this.tabs.addItem(new RadioButton(10, 111, Strings.firstFilterLabel, this, this.pageSelector), 0);
        this.tabs.addItem(new RadioButton(10, 130, Strings.secondFilterLabel, this, this.pageSelector), 0);
        this.tabs.addItem(new RadioButton(10, 149, Strings.thirdFilterLabel, this, this.pageSelector), 0);
        this.tabs.addItem(new RadioButton(10, 168, Strings.fourthFilterLabel, this, this.pageSelector), 0);
        this.tabs.addItem(new RadioButton(10, 187, Strings.fifthFilterLabel, this, this.pageSelector), 0);
        this.tabs.addItem(new RadioButton(10, 206, Strings.sixthFilterLabel, this, this.pageSelector), 0);
        // Paging buttons: 1012 goes to the previous page, 1011 to the first, 1013 to the next and
        // 1014 to the last. onEvent handles all of them.
        Button s = new Button(171, this.getPanelY() + 14, 0, 0, "", this, 1012, 286);
        s.offsetX = -360;
        this.tabs.addItem(s, 0);
        Button s2 = new Button(146, this.getPanelY() + 14, 0, 0, "", this, 1011, 287);
        s2.offsetX = -360;
        this.tabs.addItem(s2, 0);
        this.tabs.addItem(new Button(218, this.getPanelY() + 14, 0, 0, "", this, 1013, 286), 0);
        this.tabs.addItem(new Button(243, this.getPanelY() + 14, 0, 0, "", this, 1014, 287), 0);
        // Must come after tabs exists, because selectList reads tabs.model.
        this.buildGarrisonList();
        this.extraList = new Scroller((byte)0, 11, this.getHeaderOffset() + 32, 28, 28, 28, 1);
        // Submit button for the sell form, raising event 1010.
        Button button = new Button(45, 64, 0, 0, Strings.submitLabel, this, 1010, 15);
        button.setSize(45, 22);
        this.tabs.addItem(button, 1);
        this.inputField = new StatusPanel(10, 105, 80, "", this, 0, 2, 0);
        this.tabs.addItem(this.inputField, 1);
        final Message costMessage = new Message(200);
        // the fee list offers the fees of costs
        costMessage.entries = new String[this.costs.length];
        for (int i = 0; i < this.costs.length; ++i) {
            costMessage.entries[i] = Log.formatNumber(this.costs[i]);
        }
        costMessage.values = costMessage.entries;
        costMessage.title = Strings.costOptionLabel;
        costMessage.id = 0;
        this.optionLists[1] = new OptionList(10, 165, 80, 5, costMessage, this, 1, true);
        this.tabs.addItem(this.optionLists[1], 1);
        this.buildReserveList();
        // Gathers the tab strip's widgets into the window's item list 0, which the loop below
        // walks.
        this.tabs.collectItems(this.getItemList(0));
        // The form's widgets are this window's (drawn at their place in it), and the six filters
        // are the options 0 to 5 of pageSelector in the order they were made.
        int filter = 0;
        for (int i = 0; i < this.getItemList(0).size(); ++i) {
            BaseWidget w = (BaseWidget)this.getItemList(0).elementAt(i);
            w.parent = this;
            if (w instanceof RadioButton && ((RadioButton)w).setting == this.pageSelector) {
                ((RadioButton)w).index = filter++;
                ((RadioButton)w).selected = ((RadioButton)w).index == this.pageSelector.value;
            }
        }
        // Runs after both lists are built, so selectList can set the active arrays that paint and
        // onUpdate read.
        this.selectItem(0);
        // Asks for the market page and then the gold and own listings. Both answers arrive in
        // receive.
        this.initPanels();
        sendPing();
    }

    /**
     * Sends the same request as initPanels, but for newPage and the filter setting's own value.
     * this.page is not changed here; receive takes it from the answer.
     */
    private void sendUnitAction(final int newPage) {
        try {
            final Packet packet = new Packet((byte)101);
            packet.writeInt(this.optionLists[0].model.selected);
            packet.writeInt(this.pageSelector.value);
            packet.writeShort(newPage);
            packet.send();
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * With b true, stores the listing and asks for confirmation. The 2010 answer calls back here
     * with false, which sends the withdraw.
     */
    private void showPrompt(final boolean b, final Badge pendingUnit) {
        try {
            this.pendingUnit = pendingUnit;
            if (b) {
                AppController.getInstance().scene.showConfirm(Strings.promptConfirm, 2010, this);
            }
            else {
                // Withdraw request, keyed by the listing's id.
                final Packet packet = new Packet((byte)(-19));
                packet.writeLong(pendingUnit.itemId);
                packet.send();
            }
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * The server's lists and answers: 100 the player's gold and own listings, 101 a page of the
     * market (short page, then the listings), each listing as long id, String seller, int price,
     * long end (seconds) and the item; 98 (buy), -19 (withdraw) and 99 (sell) a notice and the gold
     * left, after which both lists are asked again.
     */
    public static void receive(Packet packet) {
        // screen is null when no such window is open. The lists and gold are still stored in that
        // case.
        RecruitScreen screen = (RecruitScreen)find(RecruitScreen.class);
        if (packet.command == 100 || packet.command == 101) {
            if (packet.command == 100) {
                // Gold and deadline receive the same value.
                PlayerUnit.getInstance().deadline = PlayerUnit.getInstance().gold = packet.readInt();
            }
            // Only a 101 answer carries a page short before the row count; a 100 answer counts as
            // page 0.
            int page = packet.command == 101 ? packet.readShort() : 0;
            Badge[] list = new Badge[packet.readShort()];
            for (int i = 0; i < list.length; ++i) {
                final long id = packet.readLong();
                final String seller = packet.readString();
                final int price = packet.readInt();
                final long end = packet.readLong();
                final Item item = new Item();
                item.read(packet);
                // Each Badge keeps its row index as a short, along with the item's image, the item
                // and the price. The id, seller and end time are set just after.
                list[i] = new Badge((short)i, item.getImage(), item, price);
                list[i].itemId = id;
                list[i].name = seller;
                list[i].endTime = end;
            }
            // A 100 answer fills reserveUnits, shown on form tab 1. A 101 answer fills
            // playerState, shown on tab 0.
            if (packet.command == 100) {
                Game.getInstance().reserveUnits = list;
            }
            else {
                Game.getInstance().playerState = list;
            }
            // Rebuilds only the list that was answered. The page is stored before
            // buildGarrisonList runs.
            if (screen != null) {
                if (packet.command == 100) {
                    screen.buildReserveList();
                }
                else {
                    screen.page = page;
                    screen.buildGarrisonList();
                }
            }
            return;
        }
        // Every other command carries a notice text and then the gold left.
        final String text = packet.readString();
        PlayerUnit.getInstance().deadline = PlayerUnit.getInstance().gold = packet.readInt();
        if (screen != null) {
            if (packet.command == 99) {
                // the sold item is the market's now
                screen.selectedHero = null;
            }
            // Refreshes both lists after a buy, withdraw or sell.
            sendPing();
            screen.initPanels();
        }
        // The notice is shown even when the window is closed.
        AppController.getInstance().scene.showMessage(text, -1);
    }

    /**
     * Sends an empty packet 100. The answer carries gold and own listings.
     */
    public static void sendPing() {
        try {
            final Packet packet = new Packet((byte)100);
            packet.send();
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void paint(final FrameGraphics j) {
        try {
            super.paint(j);
            if (this.getSelectedIndex() == 0) {
                this.tabs.paint(j);
                // Moves the origin to the list area. Row and header coordinates below are relative
                // to it.
                translateBy(j, this.left + 4, this.top + this.getHeaderOffset() + 22);
                this.drawFrame(j, -3, 0, 100, this.getPanelY() - this.getHeaderOffset() + 10, 4, 55, 56);
                try {
                    this.drawChild(j, this.activeList);
                    j.setColor(7049372);
                    final int length = this.units.length;
                    if (this.tabs.model.selected == 0) {
                        TextStyle.drawRight(TextStyle.modeBold, j, Strings.firstTabHeader, 5, -10, 0, -6488, -10275328);
                    }
                    else {
                        TextStyle.drawRight(TextStyle.modeBold, j, Strings.secondTabHeader, 5, -10, 0, -6488, -10275328);
                    }
                    TextStyle.drawRight(TextStyle.modeBold, j, Strings.middleColumnHeader, 114, -10, 0, -6488, -10275328);
                    TextStyle.drawRight(TextStyle.modeBold, j, Strings.rightColumnHeader, 166, -10, 0, -6488, -10275328);
                    // Shows the page number only on the browse tab; page 0 is shown as 1.
                    if (this.tabs.model.selected == 0) {
                        TextStyle.drawRight(TextStyle.modeItalic, j, "" + (this.page + 1), 103, 146, 2, -1, -16777216);
                    }
                    this.renderTo(j, this.activeList);
                    // Draws only the cells the scroller reports as near. cellCount equals the row
                    // count given when the list was built.
                    for (int i = 0; i < this.activeList.cellCount; ++i) {
                        if (this.activeList.isNear(i)) {
                            this.drawPanel(j, 2, this.activeList.cellSize * i, this.activeList.width - 4, this.activeList.cellSize - 1, -13, 84, 5, 1, 1);
                            Placeable.drawSlot(j, 5, this.activeList.cellSize * i + 2, this.units[i].item, this.selectedSlot == i);
                            TextStyle.drawRight(TextStyle.modeNormal, j, this.units[i].name, 38, this.activeList.cellSize * i + 10, 0, -1, -16777216);
                            TextStyle.drawRight(TextStyle.modeNormal, j, Strings.pricePrefix + " " + Log.formatNumber(this.units[i].price), 38, this.activeList.cellSize * i + 23, 0, -3089954, -16777216);
                            // seconds left until the entry ends
                            final int n = (int)(this.units[i].endTime - Log.currentTimeMillis() / 1000L);
                            if (n >= 60) {
                                TextStyle.drawRight(TextStyle.modeNormal, j, Strings.timeLeftLabel, 137, this.activeList.cellSize * i + 9, 2, -6488, -10275328);
                                TextStyle.drawRight(TextStyle.modeNormal, j, Log.format(n), 137, this.activeList.cellSize * i + 21, 2, -6488, -10275328);
                            }
                            else {
                                TextStyle.drawRight(TextStyle.modeNormal, j, Strings.shortTimeLines[0], 137, this.activeList.cellSize * i + 9, 2, -6488, -10275328);
                                TextStyle.drawRight(TextStyle.modeNormal, j, Strings.shortTimeLines[1], 137, this.activeList.cellSize * i + 21, 2, -6488, -10275328);
                            }
                            // Saves the translation, draws the row button at its own offset, then
                            // restores the translation for the next row.
                            final int translateX = j.translateX;
                            final int translateY = j.translateY;
                            final Button button = this.activeViews[i];
                            translateBy(j, button.left + translateX, button.top + translateY);
                            this.activeViews[i].paint(j);
                            translateBy(j, translateX, translateY);
                        }
                    }
                    this.drawFrame(j);
                }
                catch (Exception e2) {
                    Log.logException(e2);
                }
                // Back at the window origin, because extraList's position is in window
                // coordinates.
                translateBy(j, this.left, this.top);
                switch (this.tabs.model.selected) {
                    case 1: {
                        Placeable.drawSlot(j, this.extraList.left, this.extraList.top, this.selectedHero, false);
                        translateBy(j, this.left + 4, this.top + this.getHeaderOffset());
                        TextStyle.drawRight(TextStyle.modeNormal, j, Strings.slotCaption, 6, 67, 0, -6488, -10275328);
                        TextStyle.drawRight(TextStyle.modeNormal, j, Strings.amountCaption, 6, 127, 0, -6488, -10275328);
                        TextStyle.drawRight(TextStyle.modeNormal, j, Strings.feeCaption, 6, 167, 0, -6488, -10275328);
                        TextStyle.drawRight(TextStyle.modeNormal, j, Strings.feeNoteFirst, 6, 179, 0, -3089954, -16777216);
                        TextStyle.drawRight(TextStyle.modeNormal, j, Strings.feeNoteSecond, 6, 191, 0, -3089954, -16777216);
                        // The fee of the chosen option; for example, option 0 shows 10.
                        TextStyle.drawRight(TextStyle.modeNormal, j, Log.formatNumber(this.costs[this.optionLists[1].model.selected]), 26, 167, 0, -3089954, -16777216);
                        Placeable.drawLabel(j, 26, 167, Log.formatNumber(this.costs[this.optionLists[1].model.selected]), (byte)0);
                        break;
                    }
                    case 0: {
                        translateBy(j, this.left + 4, this.top + this.getHeaderOffset());
                        TextStyle.drawRight(TextStyle.modeNormal, j, Strings.listCaptionTop, 6, 35, 0, -6488, -10275328);
                        TextStyle.drawRight(TextStyle.modeNormal, j, Strings.listCaptionBottom, 6, 72, 0, -6488, -10275328);
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.logException(ex);
        }
    }

    @Override
    public void onEvent(final Event c, final int n, final int n2) {
        // An id-0 event while the last window tab is selected hands the placed item back to the
        // inventory through releaseItems.
        if (this.getSelectedIndex() == this.getLastIndex() && c.id == 0) {
            this.releaseItems();
        }
        super.onEvent(c, n, n2);
        if (this.getSelectedIndex() == 0) {
            // answer of the purchase confirmation
            if (c.id == 2000) {
                // Purchase confirmed. tryUnit checks the gold again before it sends 98 for the row
                // clicked earlier.
                this.tryUnit(false, this.units[this.selectedSlot]);
            }
            // Cleared on every event. The row branches below set it again; for example, id 7002
            // gives row 2.
            this.selectedSlot = -1;
            // 7000 + row: row clicked, 8000 + row: row icon picked up
            if (c.id >= 7000 && c.id < 8000) {
                this.selectionMode = 1;
                this.selectedSlot = c.id - 7000;
                this.tryUnit(true, this.units[this.selectedSlot]);
            }
            else if (c.id >= 8000 && c.id < 9000) {
                this.selectionMode = 2;
                this.selectedSlot = c.id - 8000;
                // The item popup is anchored on the row's icon (the 8000 area), using the scroll
                // offset so a scrolled list lines up.
                this.popup = Placeable.createTooltip(this, this.activeList.left + this.activeViews[this.selectedSlot].left - 161, this.activeList.top + this.activeViews[this.selectedSlot].top - this.activeList.offset - 4, 28, this.units[this.selectedSlot].item);
            }
            switch (c.id) {
                case 1002: {
                    this.selectionMode = 3;
                    // With no item placed, switches the window to tab 1 so that one can be picked.
                    if (this.selectedHero == null) {
                        this.selectItem(1);
                        AppController.getInstance().scene.showMessage(Strings.noItemSelected, -1);
                        break;
                    }
                    this.popup = Placeable.createTooltip(this, c.source.left + 32, c.source.top, 28, this.selectedHero);
                    break;
                }
                case 1001: {
                    // A negative pendingIndex is ignored.
                    final int index = c.source.pendingIndex;
                    if (index >= 0) {
                        this.tabs.setSelectedIndex(index);
                        this.selectList();
                        break;
                    }
                    break;
                }
                case 1014: {
                    // Asks for page 32767, the largest value a short holds.
                    this.sendUnitAction(32767);
                    break;
                }
                case 1013: {
                    this.sendUnitAction(this.page + 1);
                    break;
                }
                case 1012: {
                    // Clamps at zero: page 0 gives -1, and 0 is sent.
                    final int page = this.page - 1;
                    this.sendUnitAction((page >= 0) ? page : 0);
                    break;
                }
                case 1011: {
                    // Resets the page locally as well as asking for page 0.
                    this.page = 0;
                    this.sendUnitAction(0);
                    break;
                }
                case 1010: {
                    try {
                        if (this.selectedHero == null) {
                            this.selectItem(1);
                            AppController.getInstance().scene.showMessage(Strings.noItemSelected, -1);
                            break;
                        }
                        // Refuses an asking price of zero or less.
                        if (this.inputField.getValue() <= 0) {
                            AppController.getInstance().scene.showMessage(Strings.invalidAmount, -65536);
                            break;
                        }
                        // The fee must be covered. For example, fee option 1 costs 20, so a player
                        // with 15 gold is refused.
                        final int cost = this.costs[this.optionLists[1].model.selected];
                        if (PlayerUnit.getInstance().gold < cost) {
                            AppController.getInstance().scene.showMessage(Strings.notEnoughGold, -65536);
                            break;
                        }
                        final Packet packet = new Packet((byte)99);
                        // Packet 99 carries the hero slot as a short, the fee option id and the
                        // amount (the asking price) as an int.
                        packet.writeShort(this.selectedHero.slot);
                        packet.writeInt(this.optionLists[1].model.selected);
                        packet.writeInt(this.inputField.getValue());
                        packet.send();
                        break;
                    }
                    catch (Exception e) {
                        Log.logException(e);
                        break;
                    }
                }
                // Withdraw confirmed. The listing stored by showPrompt is sent.
                case 2010: {
                    this.showPrompt(false, this.pendingUnit);
                    break;
                }
            }
        }
    }

    // --- the hero that the item popup places (ItemMenu, place 120)

    // the form's tab strip under the name the item popup uses: its tab 1 shows the placed hero
    public ItemListView heroPanel;

    @Override
    public void releaseItems() {
        super.releaseItems();
        if (this.selectedHero != null) {
            PlayerState.get().inventory[this.selectedHero.slot] = this.selectedHero;
            this.selectedHero = null;
        }
    }

    @Override
    public void onUpdate() {
        try {
            super.onUpdate();
            if (this.getSelectedIndex() != 0) {
                this.syncCells();
            }
            else {
                this.tabs.resetScroll();
                this.activeList.animate();
                for (int i = 0; i < this.activeViews.length; ++i) {
                    this.activeViews[i].prepare();
                    this.activeSlots[i].animate();
                    // A row's button flashes while its hit box reports a hover.
                    if (this.activeSlots[i].hoverIndex != -1) {
                        this.activeViews[i].flashing = true;
                    }
                    else {
                        this.activeViews[i].flashing = false;
                    }
                }
            }
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void selectItem(final int n) {
        super.selectItem(n);
        if (this.tabs != null && this.getSelectedIndex() == 0) {
            this.tabs.setSelectedIndex(this.tabs.model.selected);
            this.selectList();
        }
    }

    @Override
    public Vector getChildren() {
        final Vector vector;
        final Vector vector2 = vector = super.getChildren();
        if (this.getSelectedIndex() == 0) {
            for (int i = 0; i < this.activeViews.length; ++i) {
                final int left = this.activeList.left + this.activeViews[i].left;
                // Subtracting the scroll offset gives the row's on-screen top. Both corners are
                // tested, and the row's hit box is moved there.
                final int n = this.activeList.top + this.activeViews[i].top - this.activeList.offset;
                // only rows lying wholly inside the visible list get hit areas
                if (Log.intersects(this.activeList.left, this.activeList.top, this.activeList.left + this.activeList.width, this.activeList.top + this.activeList.height, left, n) && Log.intersects(this.activeList.left, this.activeList.top, this.activeList.left + this.activeList.width, this.activeList.top + this.activeList.height, left + this.activeViews[i].width, n + this.activeViews[i].height)) {
                    final short slotX = (short)left;
                    final short slotY = (short)n;
                    this.activeSlots[i].left = slotX;
                    this.activeSlots[i].top = slotY;
                    vector2.addElement(new Event(7000 + i, slotX, slotY, slotX + this.activeSlots[i].width, slotY + this.activeSlots[i].height, this.activeSlots[i], this));
                    // The icon area: button left 164 minus 161 lands 3 pixels into the list, and
                    // top minus 4 gives cellSize*i+2, where paint draws the icon, 28 pixels
                    // square.
                    vector2.addElement(new Event(8000 + i, left - 161, n - 4, left - 133, n + 24, this.activeList, this));
                }
            }
            vector2.addElement(this.tabs.getSelectedRect());
            vector2.addElement(this.activeList.createEvent(1003, this));
            // The item slot area exists only on the sell form tab.
            if (this.tabs.model.selected != 1) {
                return vector2;
            }
            vector2.addElement(this.extraList.createEvent(1002, this));
        }
        return vector;
    }

    /**
     * Asks again for the current page with the stored filter mode. onLayerSetting keeps that mode
     * equal to the filter setting.
     */
    public void initPanels() {
        try {
            final Packet packet = new Packet((byte)101);
            packet.writeInt(this.optionLists[0].model.selected);
            packet.writeInt(Game.getInstance().selectedMode);
            packet.writeShort(this.page);
            packet.send();
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Opens the withdraw prompt for the selected row, so selectedSlot must be a valid row.
     */
    public void promptSelected(final boolean b) {
        this.showPrompt(b, this.units[this.selectedSlot]);
    }

    /**
     * The gold check comes first for both the confirm dialog and the buy packet. b chooses between
     * asking (event 2000) and sending 98.
     */
    public void tryUnit(final boolean b, final Badge badge) {
        try {
            if (PlayerUnit.getInstance().gold < badge.price) {
                AppController.getInstance().scene.showMessage(Strings.cannotAfford, -65536);
            }
            else if (b) {
                AppController.getInstance().scene.showConfirm(Strings.purchaseConfirmStart + badge.item.getLabel().text + Strings.purchaseConfirmMiddle + badge.price + Strings.purchaseConfirmEnd, 2000, this);
            }
            else {
                final Packet packet = new Packet((byte)98);
                packet.writeLong(badge.itemId);
                packet.send();
            }
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    public int getTabIndex() {
        return this.tabs.model.selected;
    }

    /**
     * A list 136 pixels high with 34-pixel cells shows four rows. Each listing gets a 26x20 button
     * at x 164 and a matching hit box. New arrays replace the old ones, so selectList runs to
     * repoint the active fields.
     */
    public void buildGarrisonList() {
        this.garrisonList = new Scroller((byte)1, 100, 72, this.width - 104, 136, 34, Game.getInstance().playerState.length);
        this.garrisonViews = new Button[Game.getInstance().playerState.length];
        this.garrisonSlots = new GridHitbox[Game.getInstance().playerState.length];
        for (int i = 0; i < Game.getInstance().playerState.length; ++i) {
            this.garrisonViews[i] = new Button(164, this.garrisonList.cellSize * i + 6, 0, 0, "", this, 1000, -5);
            this.garrisonViews[i].setSize(26, 20);
            this.garrisonSlots[i] = new GridHitbox((byte)1, 0, 0, this.garrisonViews[i].width, this.garrisonViews[i].height, this.garrisonViews[i].height, 1, this.garrisonList);
        }
        this.selectList();
    }

    /**
     * Same layout as buildGarrisonList, but for the listings that packet 100 returns.
     */
    public void buildReserveList() {
        this.reserveList = new Scroller((byte)1, 100, 72, this.width - 104, 136, 34, Game.getInstance().reserveUnits.length);
        this.reserveViews = new Button[Game.getInstance().reserveUnits.length];
        this.reserveSlots = new GridHitbox[Game.getInstance().reserveUnits.length];
        for (int i = 0; i < Game.getInstance().reserveUnits.length; ++i) {
            this.reserveViews[i] = new Button(164, this.reserveList.cellSize * i + 6, 0, 0, "", this, 1000, -5);
            this.reserveViews[i].setSize(26, 20);
            this.reserveSlots[i] = new GridHitbox((byte)1, 0, 0, this.reserveViews[i].width, this.reserveViews[i].height, this.reserveViews[i].height, 1, this.reserveList);
        }
        this.selectList();
    }

    /**
     * Form tab 0 uses the market page arrays, and tab 1 uses the listings from packet 100. Any
     * other value leaves the active fields unchanged.
     */
    public void selectList() {
        if (this.tabs != null) {
            switch (this.tabs.model.selected) {
                case 0: {
                    this.units = Game.getInstance().playerState;
                    this.activeList = this.garrisonList;
                    this.activeSlots = this.garrisonSlots;
                    this.activeViews = this.garrisonViews;
                    break;
                }
                case 1: {
                    this.units = Game.getInstance().reserveUnits;
                    this.activeList = this.reserveList;
                    this.activeSlots = this.reserveSlots;
                    this.activeViews = this.reserveViews;
                    break;
                }
            }
        }
    }

    @Override
    public void onLayerSetting(final int n, final Object o, final AbstractLayer layer) {
        super.onLayerSetting(n, o, layer);
        // 1000 is the filter setting's id. A new filter resets to page 0, stores the choice in
        // Game and asks again.
        if (n == 1000) {
            this.page = 0;
            Game.getInstance().selectedMode = this.pageSelector.value;
            this.initPanels();
        }
    }

    @Override
    public void syncCells() {
        this.cells = new Item[PlayerState.get().inventory.length];
        int index = 0;
        for (int i = 0; i < PlayerState.get().inventory.length; ++i) {
            if (PlayerState.get().inventory[i] != null && !PlayerState.get().inventory[i].isLocked && PlayerState.get().inventory[i].expireTime == -1L) {
                this.cells[index] = PlayerState.get().inventory[i];
                index++;
            }
        }
    }
}
