/*
 * Builds a server picker with one tab per server group plus a leading combined tab, and reports
 * the chosen server back to the parent display. The constructor fills the combined tab from the
 * configured server, region-tagged servers, the reserved server and the selected server. It then
 * copies the shared groups in reverse order, creates one Scroller per tab and starts a
 * ServerPoller thread. onEvent handles tab changes (id 1001) by switching tab and polling again,
 * and row picks (id 1002) by starting a four-update cooldown. onUpdate counts that down, closes
 * the screen and passes the picked entry to the display with tag 1005.
 */
package unnamed;

import java.util.Vector;

public class ServerListScreen extends Screen {
    private TabStrip choice;
    private Scroller[] rows;
    private ServerGroup[] groups;
    /**
     * Index of the picked row within the current tab's group. It is set on a row pick and read
     * once the cooldown ends.
     */
    private int selectedRow = 1005;

    /**
     * Updates left before the picked server is reported. While this is positive, onEvent ignores
     * all input, including tab changes.
     */
    private int cooldown;

    public ServerListScreen(ServerEntry initialServer, Display parent, int flags) {
        this.display = parent;
        this.setSize(300, 259);

        ServerEntry previous = AppController.getInstance().selectedServer;

        // One slot more than the shared group array, since index 0 holds the combined tab.
        groups = new ServerGroup[AppController.getInstance().serverGroups.length + 1];
        
        groups[0] = new ServerGroup();
        groups[0].name = Strings.allServers;
        Vector result = new Vector();
        try {
            // The config value is expected as host:port. If it is absent or malformed, the split,
            // index or parseInt step throws. The empty catch then keeps whatever was already
            // added, so the combined tab may hold only the selected server.
            String[] parts = String.valueOf(Config.get("arr_server")).split(":");

            Vector localServers = new Vector();
            for (int i = 0; i < AppController.getInstance().serverGroups.length; i++) {
                for (int j = 0; j < AppController.getInstance().serverGroups[i].entries.length; j++) {
                    ServerEntry entry = AppController.getInstance().serverGroups[i].entries[j];
                    // Hosts are compared ignoring case here, while addServerIfAbsent compares them
                    // exactly.
                    if (entry.host.toLowerCase().equals(parts[0].toLowerCase())
                            && entry.port == Integer.parseInt(parts[1])) {
                        ServerEntry copy = entry.copy();
                        // The matched entry gets the first region both in its copy and in the
                        // shared group itself.
                        copy.region = entry.region = Strings.regions[0];
                        addServerIfAbsent(result, copy);
                    } else {
                        for (int k = 0; k < Strings.regions.length; k++) {
                            // Only the entry's region is upper-cased, so a match needs the
                            // Strings.regions values to be upper case. Entries with no matching
                            // region are left out of the combined tab.
                            if (entry.region.toUpperCase().equals(Strings.regions[k])) {
                                localServers.add(entry.copy());
                                break;
                            }
                        }
                    }
                }
            }

            if (AppController.getInstance().reservedServer != null) {
                localServers.add(AppController.getInstance().reservedServer);
            }
            // Order of the combined tab is the configured server, then region-tagged servers, then
            // the reserved server, then the selected server. Each one is skipped if its host and
            // port are already present.
            for (int i = 0; i < localServers.size(); i++) {
                addServerIfAbsent(result, (ServerEntry) localServers.get(i));
            }
        } catch (Exception e) {
        }

        if (AppController.getInstance().selectedServer != null) {
            addServerIfAbsent(result, AppController.getInstance().selectedServer.copy());
        }
        AppController.getInstance().selectedServer = previous;

        this.groups[0].entries = new ServerEntry[result.size()];
        for (int i = 0; i < this.groups[0].entries.length; i++) {
            this.groups[0].entries[i] = (ServerEntry) result.get(i);
        }

        int idx = 0;
        for (int i = 0; i < AppController.getInstance().serverGroups.length; i++) {
            // Both the groups and their entries are reversed. With three shared groups, source
            // index 2 becomes tab 1 and source index 0 becomes tab 3. The entries are the shared
            // objects themselves, not copies.
            ServerGroup source = AppController.getInstance().serverGroups[AppController.getInstance().serverGroups.length - 1 - i];

            this.groups[++idx] = new ServerGroup();
            this.groups[idx].name = source.name;
            this.groups[idx].entries = new ServerEntry[source.entries.length];
            for (int j = 0; j < source.entries.length; j++) {
                this.groups[idx].entries[j] = source.entries[source.entries.length - 1 - j];
            }
        }

        String[] labels = new String[this.groups.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = this.groups[i].name;
        }

        Message model = new Message(1001);
        model.entries = labels;
        this.choice = new TabStrip(model,
                this.width,
                1,
                getContentTop() - 3,
                87,
                getContentHeight() + 6,
                33,
                this);
        // There is one scroller per group, each with as many cells as that group has entries.
        // The rows lie under the tab strip, which ends 50 below the content's top.
        this.rows = new Scroller[this.choice.message.entries.length];
        for (int i = 0; i < this.groups.length; i++) {
            this.rows[i] = new Scroller(
                    (byte) 1,
                    this.choice.getRight() + 8,
                    getContentTop() + 54,
                    this.width - 110,
                    162,
                    27,
                    this.groups[i].entries.length);
        }

        startRefresh();
    }

    /**
     * Keeps the first server for each host and port pair, and matches hosts case-sensitively.
     */
    private static void addServerIfAbsent(Vector list, ServerEntry server) {
        for (int i = 0; i < list.size(); i++) {
            if (((ServerEntry) list.get(i)).host.equals(server.host)
                    && ((ServerEntry) list.get(i)).port == server.port) {
                return;
            }
        }
        list.add(server);
    }

    static ServerGroup[] getGroups(ServerListScreen screen) {
        return screen.groups;
    }

    static TabStrip getChoice(ServerListScreen screen) {
        return screen.choice;
    }

   
    /**
     * Each call starts another thread running a new ServerPoller bound to this screen.
     */
    private void startRefresh() {
        new Thread(new ServerPoller(this)).start();
    }

    @Override
    public void paint(FrameGraphics g) {
        drawFrame(g, this.x, this.y, this.width, this.height, Strings.serverListTitle, (byte) 2, this.closable);
        choice.drawContents(g, -11);

        String title;
        // All row drawing below uses the scroller of the selected tab. Row i is drawn at i times
        // the cell size.
        this.renderTo(g, rows[choice.message.selected]);
        for (int i = 0; i < rows[choice.message.selected].cellCount; i++) {
            // The pending row gets panel style -14 and the other rows get -13.
            if (i == rows[choice.message.selected].pendingIndex) {
                this.drawPanel(g, 0, i * rows[choice.message.selected].cellSize, rows[choice.message.selected].width,
                        rows[choice.message.selected].cellSize - 1, -14, 84, 5, 1, 1);
            } else {
                this.drawPanel(g, 0, i * rows[choice.message.selected].cellSize, rows[choice.message.selected].width,
                        rows[choice.message.selected].cellSize - 1, -13, 84, 5, 1, 1);
            }
            title = groups[choice.message.selected].entries[i].getLabel();
            // The hovered row's label is drawn one pixel further right and one pixel further down.
            if (i == rows[choice.message.selected].hoverIndex) {
                TextStyle.drawAligned(TextStyle.modeNormal, g, title, 16,
                        i * rows[choice.message.selected].cellSize + 1 + (rows[choice.message.selected].cellSize / 2), 0,
                        -1);
            } else {
                TextStyle.drawAligned(TextStyle.modeNormal, g, title, 15,
                        i * rows[choice.message.selected].cellSize + (rows[choice.message.selected].cellSize / 2), 0, -1);
            }

            int serverColor = -1;
            // The region label is drawn only when the entry's region matches one of
            // Strings.regions, and its position in that array picks the colour. Matches past index
            // 2 keep -1. Once a row pick has blanked the shared regions, those rows show no
            // region.
            for (int j = 0; j < Strings.regions.length; j++) {
                if (groups[choice.message.selected].entries[i].region.toUpperCase().equals(Strings.regions[j])) {
                    if (j == 0) {
                        serverColor = -16711681;
                    } else if (j == 1) {
                        serverColor = -2560;
                    } else if (j == 2) {
                        serverColor = -3407617;
                    }

                    TextStyle.drawAndMeasure(TextStyle.modeNormal, g,
                            groups[choice.message.selected].entries[i].region,
                            rows[choice.message.selected].width - 10,
                            i * rows[choice.message.selected].cellSize + (rows[choice.message.selected].cellSize / 2), 1,
                            serverColor, -10275328);
                    break;
                }
            }
        }
        this.drawFrame(g);
    }

    @Override
    public void onEvent(Event event, int i, int i1) {
        if (this.cooldown > 0) {
            return;
        }

        super.onEvent(event, i, i1);
        int id = event.id;
        if (id != 1001) {
            if (id == 1002) {
                i = event.source.pendingIndex;
                if (i >= 0) {
                    // Four updates later, onUpdate closes the screen and reports this row.
                    this.cooldown = 4;
                    this.selectedRow = i;
                    for (int j = 0; j < AppController.getInstance().serverGroups.length; j++) {
                        ServerGroup group = AppController.getInstance().serverGroups[j];
                        for (int k = 0; k < group.entries.length; k++) {
                            // Blanks the region of every entry in the shared groups, which tabs 1
                            // onward show directly.
                            group.entries[k].region = "";
                        }
                    }
                }

            }
        } else {
            i = event.source.pendingIndex;
            if (i >= 0) {
                choice.selectEntry(i);
                startRefresh();
            }
        }
    }

    
    @Override
    public void onUpdate() {
        choice.reset();

        rows[choice.message.selected].animate();

        if (cooldown > 0) {
            // Decrements before testing, so a cooldown of 4 reports on the fourth update.
            if (--cooldown == 0) {
                close();
                // selectedRow indexes the group of whichever tab is selected at this moment.
                display.onLayerSetting(1005, groups[choice.message.selected].entries[selectedRow], this);
            }
        }

        
    }

    @Override
    public Vector getChildren() {
        Vector list = super.getChildren();
        list.addElement(this.choice.createEntry());
        // Row events of the visible scroller carry id 1002, which onEvent treats as a row pick.
        list.addElement(this.rows[this.choice.message.selected].createEvent(1002, this));
        return list;
    }

        @Override
        public void onLayerSetting(int id, Object value, AbstractLayer layer) {
        }
}
