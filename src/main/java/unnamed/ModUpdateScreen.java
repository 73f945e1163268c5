/*
 * Builds a mod update window that also holds a weekly event schedule, a change log fetched over
 * HTTP and two link and server detail lists. A static block fills one shared, sorted list of
 * schedule entries for days 0 to 6, and itemsByType filters it per day for the day selector, the
 * travel actions and findPendingItem. The constructor lays out the scroller groups in buttons, one
 * row per tab index, fetches the change log and compares the published version with
 * ModInfo.version. onEvent, onLayerSetting and requestPurchase turn taps into travel requests,
 * popups or detail panels, and onUpdate and paint animate and draw whichever scroller group the
 * selected tab picks.
 */
package unnamed;

import java.util.Collections;
import java.util.Vector;

public class ModUpdateScreen extends MenuScreen {

    /**
     * Holds every day's entries in one list. Per-day views are rebuilt on each call by itemsByType
     * instead of being stored, so the comparator order set here is the order the selector shows.
     */
    private static Vector entries = new Vector();

    /**
     * Each of these four fields is overwritten on every pass of the loop below, so after the
     * static block they hold the entries created for day 6. requestPurchase and the 2001 handler
     * test isActive on those entries.
     */
    private static ScheduleEntry sunriseEntry;
    private static ScheduleEntry noonEntry;
    private static ScheduleEntry afternoonEntry;
    private static ScheduleEntry eveningEntry;

    static {
        // Build the weekly schedule table (times are seconds of the day)
        for (int i = 0; i < 7; i++) {
            // Start and end are seconds since midnight, so 18 * 3600 to 18 * 3600 + 45 * 60 is
            // 64800 to 67500, the quarter to seven window.
            sunriseEntry = new ScheduleEntry(i, Strings.eventNames[0], 18 * 3600, 18 * 3600 + 45 * 60, -1, 30);
            entries.add(sunriseEntry);
            // The three entries with 57 as fifth argument are the ones onEvent answers with a
            // destination menu instead of a confirm box.
            noonEntry = new ScheduleEntry(i, Strings.eventNames[1], 9 * 3600, 10 * 3600, 57, -1);
            entries.add(noonEntry);
            afternoonEntry = new ScheduleEntry(i, Strings.eventNames[1], 14 * 3600, 15 * 3600, 57, -1);
            entries.add(afternoonEntry);
            eveningEntry = new ScheduleEntry(i, Strings.eventNames[1], 19 * 3600, 20 * 3600, 57, -1);
            entries.add(eveningEntry);
            entries.add(new ScheduleEntry(i, Strings.eventNames[2], 6 * 3600 + 50 * 60, 7 * 3600, -1, 99));
            entries.add(new ScheduleEntry(i, Strings.eventNames[2], 9 * 3600 + 50 * 60, 10 * 3600, -1, 99));
            entries.add(new ScheduleEntry(i, Strings.eventNames[2], 12 * 3600 + 50 * 60, 13 * 3600, -1, 99));
            entries.add(new ScheduleEntry(i, Strings.eventNames[2], 15 * 3600 + 50 * 60, 16 * 3600, -1, 99));
            entries.add(new ScheduleEntry(i, Strings.eventNames[2], 18 * 3600 + 50 * 60, 19 * 3600, -1, 99));
            // Days 0 to 5 alternate between two pairs of evening events by parity. Day 2 alone
            // also gets an event that shares its name and times with the one day 6 receives below.
            if (i < 6) {
                if (i % 2 == 0) {
                    entries.add(new ScheduleEntry(i, Strings.eventNames[3], 20 * 3600 + 20 * 60, 20 * 3600 + 30 * 60, -1, 32));
                    entries.add(new ScheduleEntry(i, Strings.eventNames[7], 21 * 3600 + 30 * 60, 21 * 3600 + 40 * 60, -1, 105));
                    if (i == 2) {
                        entries.add(new ScheduleEntry(i, Strings.eventNames[5], 17 * 3600, 17 * 3600 + 30 * 60, -1, -2));
                    }
                } else {
                    entries.add(new ScheduleEntry(i, Strings.eventNames[4], 20 * 3600, 20 * 3600 + 10 * 60, -1, 32));
                    entries.add(new ScheduleEntry(i, Strings.eventNames[8], 21 * 3600, 21 * 3600 + 10 * 60, -1, 93));
                }
            }
            // Day 6 gets no parity events. It gets an entry with 85 and 57 as map and target,
            // which onEvent handles through the confirm path, not the destination menu.
            if (i == 6) {
                entries.add(new ScheduleEntry(i, Strings.eventNames[6], 11 * 3600, 11 * 3600 + 30 * 60, 85, 57));
                entries.add(new ScheduleEntry(i, Strings.eventNames[5], 17 * 3600, 17 * 3600 + 30 * 60, -1, -2));
            }
        }
        // Sort the whole schedule
        Collections.sort(entries, ScheduleEntry.comparator);
    }
    private GridPanel selector;
    private boolean subPanelOpen;
    private boolean secondPanelOpen;
    private int selectedNoteIndex;
    private int selectedLinkIndex;
    private Item pendingData;
    private Vector noteLines;
    private Vector extraLines;
    private Vector secondLines;
    private int currentTab;
    private int cellSize;
    private int listHeight;
    private int rowHeight;
    private int marginX;
    private int marginY;
    private Scroller[][] buttons;
    private String[][] linkData;
    private String[][] serverData;
    private Button checkButton;

    /**
     * Any exception after super is logged, and the window keeps whatever parts were built before
     * the throw.
     */
    public ModUpdateScreen(Display display, Packet packet) {
        super(display);
        this.noteLines = new Vector();
        this.extraLines = new Vector();
        this.secondLines = new Vector();
        try {
            Message menu = new Message(5000);
            menu.entries = new String[]{"Cập nhật mới"};
            this.setMenu(menu, 170, 74, 4);
            this.closable = false;
            this.setSize(348, 216);
            // The schedule opens on today's day index, so currentTab must use the same numbering
            // as the day values stored in entries.
            this.currentTab = Log.dayOfWeek();
            // With a width of 348, this gives 338 / 7 = 48 pixels per day cell, and columnWidth is
            // 338 / 6 = 56.
            this.cellSize = (this.width - 10) / 7;
            int columnWidth = (this.width - 10) / 6;
            this.listHeight = this.getContentHeight() - 30;
            this.rowHeight = 35;
            this.marginX = 6;
            this.marginY = this.getContentTop() + 2;
            this.buttons = new Scroller[4][];
            this.buttons[0] = new Scroller[]{new Scroller((byte) 0, this.marginX, this.marginY, this.cellSize * 7, 18, this.cellSize, 7)};
            int ix = 0;
            while (ix < 7) {
                Vector entryList;
                int j = 0;
                // Wraps each entry name once to 56 - 12 = 44 pixels and caches the result on the
                // shared entry. Because entries are static, a second window rewraps the same
                // objects.
                for (entryList = itemsByType(ix); j < entryList.size(); ++j) {
                    ScheduleEntry y = (ScheduleEntry) entryList.get(j);
                    y.lines = TextStyle.wrapToArray(TextStyle.modeOutline, y.name, columnWidth - 12);
                }
                ++ix;
            }
            // Re-sorting after wrapping keeps the comparator order, in case it depends on the
            // lines just set.
            Collections.sort(entries, ScheduleEntry.comparator);
            // Must come after cellSize is set, since the selector's cell and grid sizes derive
            // from it.
            this.rebuildSelector();
            try {
                // Change log of the mod, one entry per line
                // the setting modupdate points the mod site at another machine, like serverlist
                String url = System.getProperty("modupdate", "http://mods.example") + "/text_mod.txt";
                // The 2 passed to fetch is kept as given. A failure here jumps to the inner catch,
                // so the later layout still runs.
                String str = Config.fetch(url, 2);
                String[] ss = Log.split(str, "\n");
                this.noteLines.clear();
                // Text is wrapped to width - 54 so it fits inside the 14 pixel insets of the
                // scroller built below, with room to spare.
                this.noteLines.addAll(TextStyle.wrapText(TextStyle.modeNormal, "Phiên bản Mod " + ModInfo.version + " có gì mới?", this.width - 27 - 27));
                for (int j = 0; j < ss.length; ++j) {
                    this.noteLines.addAll(TextStyle.wrapText(TextStyle.modeNormal, ss[j], this.width - 27 - 27));
                }
                // When the change log loads, this replaces the day-tab scroller built above. If
                // the fetch throws, the error is logged, the day-tab scroller stays and noteLines
                // stays empty, so drawNoteList draws no line.
                this.buttons[0] = new Scroller[]{new Scroller((byte) 1, 14, this.getContentTop() + 14, this.width - 14 - 14, 154, 14, this.noteLines.size())};
            } catch (Exception e) {
                Log.logException(e);
            }
            // Two rows of zero length, so this loop reads no strings from packet and the first
            // link scroller gets zero cells.
            this.linkData = new String[2][0];
            for (int i = 0; i < this.linkData[0].length; ++i) {
                this.linkData[0][i] = packet.readString();
                this.linkData[1][i] = packet.readString();
            }
            // Each detail tab has three scrollers: index 0 for the list, index 1 for the detail
            // text (rebuilt with its line count when a row is picked in onEvent) and index 2 for a
            // single header cell.
            this.buttons[2] = new Scroller[]{new Scroller((byte) 1, 13, this.getContentTop() + 11, this.width - 13 - 13, 162, 27, this.linkData[0].length), new Scroller((byte) 1, 13, this.getContentTop() + 45, this.width - 13 - 13, 105, 15, 0), new Scroller((byte) 1, 13, this.getContentTop() + 11, this.width - 13 - 13, 27, 27, 1)};
            this.serverData = Strings.serverInfo;
            this.buttons[3] = new Scroller[]{new Scroller((byte) 1, 13, this.getContentTop() + 11, this.width - 13 - 13, 162, 27, this.serverData[0].length), new Scroller((byte) 1, 13, this.getContentTop() + 45, this.width - 13 - 13, 120, 15, 0), new Scroller((byte) 1, 13, this.getContentTop() + 11, this.width - 13 - 13, 27, 27, 1)};
            // Records whether any of today's entries is active, using the same day filter as
            // findPendingItem.
            Game.getInstance().noActiveEvent = findPendingItem() == null;
            // The button ids 1011 and 2907 come back to onEvent as the check and download cases.
            this.checkButton = this.addButton(this.width - 75, this.height - 31 - 6, "Check Update", this, 1011, 1 - 9);
            this.addItem(this.checkButton, 0);
            this.addItem(this.addButton(this.width - 140, this.height - 31 - 6, "Tải bản mới", this, 2907, 1 - 9), 0);
            // Tab 0 is selected first, so paint and getChildren start on buttons[0]. Those methods
            // index buttons by the selected tab, and buttons[1] is never assigned.
            this.selectItem(0);
            // Compare the published mod version with the running one
            String url = System.getProperty("modupdate", "http://mods.example") + "/checkmod.txt";
            // This second fetch runs after the buttons are added, so a failure here only skips the
            // notice; the outer catch logs it.
            String latest = Config.fetch(url, 2);
            // Any difference after trimming counts as newer, including an older published version
            // or an error page body.
            if (!latest.trim().equals(ModInfo.version)) {
                AppController.getInstance().scene.showMessage("Đã có phiên bản Mod mới " + latest + " hãy cập nhật bản mới nha.", -2560);
                // Dispatcher adds this window after the constructor, at the next depth: the notice goes over it
                AppController.getInstance().scene.top().depth = AppController.getInstance().scene.canvases.size() + 1;
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void paint(FrameGraphics g) {
        // The note list is drawn after the base paint so the filled panel and its lines sit on top
        // of it.
        super.paint(g);
        this.drawNoteList(g);
    }

    /**
     * Queues travel to map index only while one of the three map-57 schedule windows is open and
     * the player is not already there. index, cost and action are passed to TravelAction
     * unchanged.
     */
    private static void requestPurchase(int index, int cost, int action) {
        if (!noonEntry.isActive()
                && !afternoonEntry.isActive()
                && !eveningEntry.isActive()) {
            Game.getInstance().showMessage(Strings.msgNotOpenNow, -1);
        } else if (Game.getInstance().currentMapId == index) {
            Game.getInstance().showMessage(Strings.msgAlreadyHere, -2560);
        } else {
            Game.getInstance().pendingAction = new TravelAction(index, cost, action);
        }
    }

    @Override
    public void onEvent(Event event, int x, int y) {
        Vector itemList;
        ScheduleEntry selectedEntry;
        int idx;
        super.onEvent(event, x, y);
        // Ids 1020 to 1029 come from the day tabs. A negative pendingIndex means no tab was hit,
        // and the current day is kept.
        if (event.id >= 1020 && event.id < 1030) {
            int tab = event.source.pendingIndex;
            if (tab >= 0) {
                this.currentTab = tab;
                this.rebuildSelector();
            }
        }
        // Computed before the switch so cases 1010 and 2001 index the same filtered list the
        // selector was built from.
        itemList = itemsByType(this.currentTab);
        // Shared loop counter for the menu and detail-text loops. Only one case runs per call, so
        // each loop starts from 0.
        int x0 = 0;
        switch (event.id) {
            case 1010:
                idx = this.selector.pendingIndex;
                // The range check matters because the grid has rows times 7 cells: day 0 has 11
                // entries in 2 rows of 7, so cells 11 to 13 have no entry.
                if (idx >= 0 && idx < itemList.size()) {
                    if (PlayerUnit.getInstance().travelCount <= 0) {
                        this.popup = Placeable.textPopup(Strings.msgNoTravels, this, x, y, 180);
                    } else if ((selectedEntry = (ScheduleEntry) itemList.get(this.selector.pendingIndex)).target == -2) {
                        this.popup = Placeable.textPopup(Strings.msgCannotTravel, this, x, y, 180);
                    } else if (selectedEntry.mapId == 57) {
                        Vector options = new Vector();
                        options.addElement(new MenuItem(2001, Strings.destinationNames[0]));
                        options.addElement(new MenuItem(2002, Strings.destinationNames[1]));
                        options.addElement(new MenuItem(2003, Strings.destinationNames[2]));
                        options.addElement(new MenuItem(2004, Strings.destinationNames[3]));
                        options.addElement(new MenuItem(2005, Strings.destinationNames[4]));
                        if (options.size() > 0) {
                            String[] titles = new String[options.size()];
                            short[] actions = new short[options.size()];
                            while (x0 < options.size()) {
                                MenuItem item = (MenuItem) options.elementAt(x0);
                                titles[x0] = item.label;
                                actions[x0] = (short) item.id;
                                ++x0;
                            }
                            this.popup = Placeable.openPopup(this, x, y, new Message(3000, actions, titles));
                        }
                    } else {
                        // The confirm carries id 2001, the same id the 2001 case below handles.
                        // That case reuses the selector's index without a range check, so it
                        // relies on this branch having checked it.
                        AppController.getInstance().scene.showConfirm(Log.format(Strings.msgConfirmTravel, selectedEntry.name), 2001, this);
                    }
                }
                break;
            case 1011:
                try {
                String url = System.getProperty("modupdate", "http://mods.example") + "/checkmod.txt";
                String latest = Config.fetch(url, 2);
                // Same comparison as in the constructor, but here an equal version also gets a
                // reply.
                if (!latest.trim().equals(ModInfo.version)) {
                    AppController.getInstance().scene.showMessage("Đã có phiên bản Mod mới " + latest + " hãy cập nhật bản mới nha.", -2560);
                } else {
                    AppController.getInstance().scene.showMessage("Hông có gì mới :D", -2560);
                }
                } catch (Exception e) {
                    Log.logException(e);
                }
                break;
            case 2001:
                selectedEntry = (ScheduleEntry) itemList.get(this.selector.pendingIndex);
                // A non-negative mapId sends the player there. Otherwise a non-negative target
                // either starts the sunrise trip to map 86 or opens a feature, and negative values
                // of both only close the window.
                if (selectedEntry.mapId >= 0) {
                    Game.getInstance().pendingAction = new TravelAction(selectedEntry.target, -1, -1, selectedEntry.mapId, 0, 0);
                } else if (selectedEntry.target >= 0) {
                    if (selectedEntry.target == 30) {
                        if (!sunriseEntry.isActive()) {
                            Game.getInstance().showMessage(Strings.msgEventClosed, -1);
                            // Returning here leaves the window open when the sunrise event is
                            // closed. Every other path through this case closes it.
                            return;
                        }
                        if (Game.getInstance().currentMapId == 86) {
                            Game.getInstance().showMessage(Strings.msgAlreadyThere, -2560);
                        } else {
                            Game.getInstance().pendingAction = new TravelAction(86, 0, 0);
                        }
                    } else {
                        Game.getInstance();
                        Game.openFeature(selectedEntry.target);
                    }
                }
                this.close();
                break;
            case 2907:
                // Open the download page matching the running platform
                if (GameContext.app.getType() == ApplicationHost.ApplicationType.Android) {
                    Browser.open(System.getProperty("modupdate.download", "https://mods.example/client") + "/GameClient.apk");
                } else if (GameContext.app.getType() == ApplicationHost.ApplicationType.Desktop) {
                    Browser.open(System.getProperty("modupdate.download", "https://mods.example/client") + "/GameClient.zip");
                }
                AppController.getInstance().scene.showMessage("Hãy truy cập đường dẫn và tải phiên bản mới.", -2560);
                break;
            case 3000:
                this.pendingData = (Item) event.data;
                this.popup = Placeable.createTooltip(this, event.anchor.x + 2, event.anchor.y, 32, this.pendingData);
                // Resets touch state so the tap that opened the tooltip is not also handled as a
                // drag or tap underneath it.
                TouchState.getInstance().reset();
                break;
            case 8980:
                idx = event.source.pendingIndex;
                if (idx >= 0) {
                    this.selectedLinkIndex = idx;
                    // The selected server's text in serverData[1] is split, wrapped to width - 48
                    // and counted, and the detail scroller is rebuilt with that count so it
                    // scrolls exactly that many rows.
                    String[] lines = Log.split(this.serverData[1][this.selectedLinkIndex], "\\n");
                    this.secondLines.clear();
                    while (x0 < lines.length) {
                        this.secondLines.addAll(TextStyle.wrapText(TextStyle.modeNormal, lines[x0], this.width - 24 - 24));
                        ++x0;
                    }
                    this.buttons[3][1] = new Scroller((byte) 1, 13, this.getContentTop() + 45, this.width - 13 - 13, 120, 15, this.secondLines.size());
                    this.secondPanelOpen = true;
                }
                break;
            case 8981:
                this.secondPanelOpen = false;
                break;
            case 9980:
                idx = event.source.pendingIndex;
                if (idx >= 0) {
                    this.selectedNoteIndex = idx;
                    // Same flow as 8980, but for linkData[1], extraLines and buttons[2][1].
                    String[] noteLinesArray = Log.split(this.linkData[1][this.selectedNoteIndex], "\\n");
                    this.extraLines.clear();
                    while (x0 < noteLinesArray.length) {
                        this.extraLines.addAll(TextStyle.wrapText(TextStyle.modeNormal, noteLinesArray[x0], this.width - 24 - 24));
                        ++x0;
                    }
                    this.buttons[2][1] = new Scroller((byte) 1, 13, this.getContentTop() + 45, this.width - 13 - 13, 105, 15, this.extraLines.size());
                    this.subPanelOpen = true;
                }
                break;
            case 9981:
                this.subPanelOpen = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdate() {
        for (int i = 0; i < this.buttons.length; i++) {
            // Not every tab has scrollers
            if (this.buttons[i] == null) {
                continue;
            }
            for (int i2 = 0; i2 < this.buttons[i].length; i2++) {
                if (this.buttons[i][i2] != null) {
                    this.buttons[i][i2].animate();
                }
            }
        }
        if (this.selector != null) {
            this.selector.animate();
        }
        // The check button is disabled only while a link detail is open for link index 2 to 11.
        if (this.subPanelOpen && this.selectedNoteIndex > 1 && this.selectedNoteIndex < 12) {
            this.checkButton.setDisabled(true);
        } else {
            this.checkButton.setDisabled(false);
        }
    }

    @Override
    public Vector getChildren() {
        Vector children = super.getChildren();
        // Adds one child per scroller of the selected tab's group, each reporting event 1030 back
        // to this window.
        for (int i = 0; i < this.buttons[getSelectedIndex()].length; i++) {
            children.addElement(this.buttons[getSelectedIndex()][i].createEvent(1030, this));
        }
        return children;
    }

    @Override
    public void onLayerSetting(int actionCode, Object data, AbstractLayer parent) {
        switch (actionCode) {
            case 2001:
                // Each of the five destinations closes the window whether or not requestPurchase
                // queued a trip.
                requestPurchase(57, 958, 443);
                this.close();
                break;
            case 2002:
                requestPurchase(65, 906, 137);
                this.close();
                break;
            case 2003:
                requestPurchase(87, 969, 150);
                this.close();
                break;
            case 2004:
                requestPurchase(79, 1036, 141);
                this.close();
                break;
            case 2005:
                requestPurchase(73, 751, 178);
                this.close();
                break;
        }
    }

    /**
     * Despite the parameter name, filters by day. Because entries is sorted, each day's list is
     * sorted too, and the same index works for the selector and the list.
     */
    private static Vector itemsByType(int type) {
        Vector result = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            if (((ScheduleEntry) entries.get(i)).day == type) {
                result.add(entries.get(i));
            }
        }
        return result;
    }

    /**
     * Returns today's first active entry in sorted order, or null when none is active. The
     * constructor uses the null to set noActiveEvent.
     */
    public static ScheduleEntry findPendingItem() {
        Vector list = itemsByType(Log.dayOfWeek());
        for (int i = 0; i < list.size(); i++) {
            ScheduleEntry y = (ScheduleEntry) list.get(i);
            if (y.isActive()) {
                return y;
            }
        }
        return null;
    }

    private void drawNoteList(FrameGraphics g) {
        this.fillArea(g, 9, this.getContentTop() + 5, this.width - 18, this.getContentHeight() - 10, 4, 55, 56);
        this.renderTo(g, this.buttons[this.getSelectedIndex()][0]);
        // Rows past the lines of the change log (none when its fetch failed) are not drawn.
        for (int n = 0; n < this.buttons[this.getSelectedIndex()][0].cellCount && n < this.noteLines.size(); n++) {
            if (this.buttons[this.getSelectedIndex()][0].isNear(n)) {
                TextStyle.drawPlain(g, (String) this.noteLines.get(n), 5, this.buttons[this.getSelectedIndex()][0].cellSize * n + 6, 0, -1);
            }
        }
        this.drawFrame(g);
    }

    private void rebuildSelector() {
        // Rows are the entry count divided by 7, rounded up: 11 entries give 2 rows and 12 give 2
        // as well. The visible height is cellSize * 3, so up to three rows fit without scrolling.
        this.selector = new GridPanel((byte) 1, 6, this.getContentTop() + 25, this.cellSize * 7, this.cellSize * 3, this.cellSize, Log.ceilDiv(itemsByType(this.currentTab).size(), 7), 7);
    }

}
