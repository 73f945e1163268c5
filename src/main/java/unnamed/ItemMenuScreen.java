/*
 * Shows a timed table of rows read from a server packet and lets the player act on a name in a
 * row. The constructor reads, in order, an int time limit, the player name, a byte count, then two
 * names and a state byte for each row. paint draws the table from items and a countdown from
 * startTime and timeLimit. A touch on a scroller row (event 1003) stores touchX and opens an
 * action popup. onLayerSetting then uses touchX again to pick the left or right name of that row
 * and runs the chosen action.
 */
package unnamed;

import java.util.Vector;

public class ItemMenuScreen extends Screen {

    /**
     * Header list above the scroller; getChildren counts its selected rect as a touch target.
     */
    private ItemListView itemList;

    // Touch position
    private int touchX;

    // Rooms
    public Vector items = new Vector();

    // Scroller
    private Scroller scrollList;

    // Start Time
    private long startTime;

    // Time Limit
    private int timeLimit;

    // Player Name
    private String playerName;

    /**
     * Fields are read in the packet's fixed order, so changing any read shifts every later one; if
     * a read throws, the catch ends construction with later fields left at their defaults and rows
     * already added kept.
     */
    public ItemMenuScreen(Display parent, Packet packet) {
        try {
            // Store
            display = parent;
            setSize(316, 213);
            // Passed to drawFrame in paint, so the frame is drawn without a close control.
            closable = false;

            // Time
            startTime = Log.currentTimeMillis();

            // Time Limit
            timeLimit = packet.reader.readInt();

            playerName = packet.readString();

            // Room Count
            byte roomCount = packet.reader.readByte();

            // Rooms
            for (int i = 0; i < roomCount; i++) {
                // Room
                ListEntry entry = new ListEntry();
                entry.nameLeft = packet.readString();
                entry.nameRight = packet.readString();
                entry.state = packet.reader.readByte();

                // Add
                items.add(entry);
            }

            // The title message carries playerName; the scroller is then placed 28 pixels below
            // this list's preferred height, leaving room for the column header strip drawn in
            // paint.
            itemList = new ItemListView(new Message(1001, new String[]{playerName}), 4, getContentTop(), width - 8, 23, 76, this);

            // Create Scroller
            scrollList = new Scroller((byte) 1, 4, itemList.getPreferredHeight() + 28, width - 8, 108, 18, items.size());

            itemList.setSelectedIndex(0);
        } catch (Exception e) {
        }
    }

    @Override
    public void paint(FrameGraphics g) {
        drawFrame(g, x, y, width, height, Strings.itemMenuTitle, (byte) 2, closable);

        itemList.paint(g);

        drawChild(g, scrollList);

        // The 28-pixel strip at -28 fills the gap left above the scroller in the constructor; the
        // three headers are right-aligned at 40, 110 and 210, the same x positions as the row
        // columns.
        drawPanel(g, 0, -28, scrollList.width, 28, 4, 55, 56);
        TextStyle.drawRight(TextStyle.modeBold, g, Strings.numberHeader, 40, -15, 2, -10831436, 0xff000000);
        TextStyle.drawRight(TextStyle.modeBold, g, Strings.nameHeader, 110, -15, 2, -10831436, 0xff000000);
        TextStyle.drawRight(TextStyle.modeBold, g, Strings.nameHeader, 210, -15, 2, -10831436, 0xff000000);
        renderTo(g, scrollList);

        // Rows are drawn at index * cellSize, so with a cellSize of 18, row 2 has its text at 2 *
        // 18 + 8 = 44.
        for (int index = 0; index < scrollList.cellCount; index++) {
            // Skip Unselectable
            if (!scrollList.isSelectable(index)) {
                continue;
            }

            // Entry
            ListEntry entry = (ListEntry) items.get(index);

            // Highlighted
            if (index == scrollList.pendingIndex) {
                // Only the scroller's pendingIndex row gets the highlight fill, across the full
                // scroller width.
                g.setColor(13136426);
                g.fillRect(0, index * scrollList.cellSize, scrollList.width, scrollList.cellSize);
            }

            // ID
            TextStyle.drawRight(TextStyle.modeNormal, g, "" + (index + 1), 40, index * scrollList.cellSize + 8, 2, -3604601, 0xff000000);

            // Name
            TextStyle.drawRight(TextStyle.modeNormal, g, entry.nameLeft, 110, index * scrollList.cellSize + 8, 2, -3604601, 0xff000000);

            // Right Name
            TextStyle.drawRight(TextStyle.modeNormal, g, entry.nameRight, 210, index * scrollList.cellSize + 8, 2, -3604601, 0xff000000);

            // State
            if (entry.state == 1) {
                // The state text sits at 160, between the two name columns; state 1 and 2 get
                // their own labels and every other value shows "VS".
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.stateOneLabel, 160, index * scrollList.cellSize + 8, 2, -3604601, 0xff000000);
            } else if (entry.state == 2) {
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.stateTwoLabel, 160, index * scrollList.cellSize + 8, 2, -3604601, 0xff000000);
            } else {
                TextStyle.drawRight(TextStyle.modeNormal, g, "VS", 160, index * scrollList.cellSize + 8, 2, -3604601, 0xff000000);
            }
        }

        // After the frame, the countdown is timeLimit minus whole elapsed seconds; for example, a
        // limit of 60 with 15500 ms elapsed gives 15500 / 1000 = 15, so 45 is shown.
        drawFrame(g);

        // Remaining Time
        int remaining = timeLimit - (int) ((Log.currentTimeMillis() - startTime) / 1000L);

        // Draw Time
        TextStyle.drawRight(TextStyle.modeNormal, g, Strings.timerPrefix + playerName + Strings.timerSeparator + Log.formatSeconds(remaining), width / 2, height - 18, 2, -1, 0xff000000);
    }

    @Override
    public void onEvent(Event event, int x, int y) {
        // Scroller
        if (event.id == 1003) {
            // Index
            int index = event.source.pendingIndex;
            // A negative pendingIndex is skipped, so no popup opens.
            if (index >= 0) {
                // Position
                touchX = x;

                // Name Columns
                if ((x >= 70 && x <= 150) || (x >= 180 && x <= 260)) {
                    Vector v = new Vector();

                    // Join
                    v.addElement(new MenuItem(2002, Strings.joinLabel));

                    // Whisper
                    v.addElement(new MenuItem(2003, Strings.whisperLabel));

                    // Player Info
                    v.addElement(new MenuItem(2004, Strings.playerInfoLabel));

                    // Reconnect
                    v.addElement(new MenuItem(2005, Strings.reconnectLabel));

                    // Popup
                    if (v.size() > 0) {
                        // The labels and ids arrays are filled in the same order so each label
                        // lines up with its action id.
                        String[] labels = new String[v.size()];
                        short[] ids = new short[v.size()];
                        for (int i = 0; i < v.size(); i++) {
                            MenuItem entry = (MenuItem) v.elementAt(i);
                            labels[i] = entry.label;
                            ids[i] = (short) entry.id;
                        }
                        // The row index goes into the message, and onLayerSetting reads message.id
                        // back as the index into items; the popup opens 25 pixels to the right of
                        // the touch.
                        popup = Placeable.openPopup(this, x + 25, y, new Message(index, ids, labels));
                    }
                }
            }
        }
    }

    @Override
    public void onUpdate() {
        // Reset
        itemList.resetScroll();
        // Runs every update after resetting the list's scroll, so the scroller's motion keeps
        // advancing.
        scrollList.animate();
    }

    @Override
    public Vector getChildren() {
        // Create List
        Vector v = super.getChildren();
        v.addElement(itemList.getSelectedRect());
        // Registers the scroller as a touch target that sends event 1003 to this screen, which
        // onEvent handles.
        v.addElement(scrollList.createEvent(1003, this));
        int count = itemList.model.entries.length;
        return v;
    }

    @Override
    public void onLayerSetting(int action, Object obj, AbstractLayer layer) {
        switch (action) {
            case 2002: {
                Message message = (Message) obj;
                try {
                    // Get
                    ListEntry entry = (ListEntry) items.get(message.id);

                    // Pick
                    String name = "";
                    // If the stored touchX is outside both name ranges, name stays "".
                    if (touchX >= 70 && touchX <= 150) {
                        name = entry.nameLeft;
                    } else if (touchX >= 180 && touchX <= 260) {
                        name = entry.nameRight;
                    }

                    // Join
                    Game.getInstance();
                    // Join the game of the picked name.
                    Game.joinGame(name);
                } catch (Exception e) {
                }
                break;
            }
            case 2003: {
                Message message = (Message) obj;
                try {
                    // Get
                    ListEntry entry = (ListEntry) items.get(message.id);

                    // Pick
                    String name = "";
                    if (touchX >= 70 && touchX <= 150) {
                        name = entry.nameLeft;
                    } else if (touchX >= 180 && touchX <= 260) {
                        name = entry.nameRight;
                    }

                    // Whisper
                    Game.getInstance();
                    // Starts a whisper to the picked name.
                    Game.chat(name);
                } catch (Exception e) {
                }
                break;
            }
            case 2004: {
                Message message = (Message) obj;
                try {
                    // Get
                    ListEntry entry = (ListEntry) items.get(message.id);

                    // Pick
                    String name = "";
                    if (touchX >= 70 && touchX <= 150) {
                        name = entry.nameLeft;
                    } else if (touchX >= 180 && touchX <= 260) {
                        name = entry.nameRight;
                    }

                    // Whois
                    ProfileView.targetName = name;
                    // Sets the profile target before opening the screen, so the profile view has
                    // the name ready.
                    Game.getInstance().open(name, new ChannelChatScreen(Game.getInstance(), 6));
                } catch (Exception e) {
                }
                break;
            }
            case 2005: {
                Message message = (Message) obj;

                // Here message.id is used as a connection id rather than a row index.
                int connectionId = message.id;
                try {
                    // Matching the game's own connectionId returns at once, without sending
                    // anything.
                    if (connectionId == Game.getInstance().connectionId) {
                        return;
                    } else {
                        // Sets the reconnecting flag before sending a packet of type -7 that
                        // carries the id; a failure is logged rather than dropped.
                        Game.reconnecting = true;
                        Packet packet = new Packet((byte) -7);
                        packet.writeInt(connectionId);
                        packet.send();
                    }
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        }
    }
}
