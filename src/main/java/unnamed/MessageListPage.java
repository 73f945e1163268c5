/*
 * Shows the entries of Game.playerStats as a scrolling page of rows, each with a toggle box,
 * subject, sender, remaining time and a marked icon, and sends the ids of checked or marked,
 * unexpired entries in one packet after a confirm. receive() rebuilds the list from a server
 * packet and either refreshes an open page through initControls or opens a new one. initControls
 * sizes checkBox and rowHitboxes to the list, so row index i ties checkBox[i], rowHitboxes[i] and
 * list element i together, and it must run again whenever the list changes. getChildren hands out
 * hit regions that come back to onEvent as event 8000+i for a row box and 1005 for the scroller,
 * and confirm replies return as 2001 to 2003. Most drawing and handling happens only while item 0
 * is selected; openReply switches to another item.
 */
package unnamed;

import java.util.Vector;

public class MessageListPage extends MailReceiverDialog {
    /**
     * List area with 30-pixel cells, one per entry; its pendingIndex and hoverIndex choose the row
     * highlight in paint and the row whose popup opens on event 1005.
     */
    private Scroller scroller;

    /**
     * One hit region per row, moved over that row's box on each getChildren call; while one is
     * hovered, onUpdate sets its box's forced flag.
     */
    private Scroller[] rowHitboxes;
    /**
     * Per-row toggles; index i belongs to element i of Game.playerStats as it was when
     * initControls last ran.
     */
    private ToggleButton[] checkBox;
    /**
     * Set by openReply and not cleared anywhere in this class; when true, paint uses the parent's
     * frame and getChildren keeps the parent's first child.
     */
    private boolean replyMode;
    private ToggleButton selectAll;


    /**
     * The page is 320 by 222 and not closable; the four buttons are 55 by 20 and start 60 pixels
     * apart, at x 68, 128, 188 and 248.
     */
    public MessageListPage(Display e) {

        super(e, new String[]{Strings.title});
        this.context = e;
        this.setSize(320, 222);
        this.closable = false;

        // The select-all box is handled in onLayerSetting as action 1000; the four buttons below
        // arrive in onEvent as 1001 to 1004.
        selectAll = this.createMenuItem(5, 5 + this.getContentTop(), Strings.selectAll, 1000);
        this.addWidget(this.selectAll, 0);
        Button deleteButton = this.addButton(68, 2 + this.getContentTop(), Strings.sendAll, this, 1001, (1 | 2 | 4));
        deleteButton.setSize(55, 20);
        this.addWidget(deleteButton, 0);
        Button deleteReadButton = this.addButton(128, 2 + this.getContentTop(), Strings.sendMarked, this, 1002, (1 | 2 | 4));
        deleteReadButton.setSize(55, 20);
        this.addWidget(deleteReadButton, 0);
        Button composeButton = this.addButton(188, 2 + this.getContentTop(), Strings.cancel, this, 1003, (1 | 2 | 4));
        composeButton.setSize(55, 20);
        this.addWidget(composeButton, 0);
        Button closeButton = this.addButton(248, 2 + this.getContentTop(), Strings.close, this, 1004, (1 | 2 | 4));
        closeButton.setSize(55, 20);
        this.addWidget(closeButton, 0);
        // Builds the rows from the list as it is now; selecting item 0 then shows the list view.
        this.initControls();
        this.selectItem(0);
    }

    /**
     * Any checked entry that has expired blocks the whole action with the alreadyExpired message;
     * for example, three checked entries with one expired send nothing. With confirm set, only the
     * dialog is shown, and its reply 2001 calls back here with confirm false, so the selection is
     * recomputed at that moment.
     */
    private void deleteChecked(boolean confirm) {
        Vector selected = new Vector();
        int expiredCount = 0;
        // Indexes checkBox by list position, so the list must not have grown since initControls
        // built the array.
        for (int i = 0; i < Game.getInstance().playerStats.size(); i++) {
            PlayerStats message = (PlayerStats) Game.getInstance().playerStats.elementAt(i);
            if (checkBox[i].checked) {
                if (!message.isExpired()) {
                    selected.add(message);
                } else {
                    expiredCount++;
                }
            }
        }
        if (expiredCount > 0) {
            AppController.getInstance().scene.showMessage(Strings.alreadyExpired, -65536);
        } else if (selected.size() <= 0) {
            AppController.getInstance().scene.showMessage(Strings.nothingSelected, -65536);
        } else if (confirm) {
            AppController.getInstance().scene.showConfirm(Strings.confirmSend, 2001, this);
        } else {
            deleteMessages(selected);
        }
    }

    /**
     * Collects marked entries instead of checked ones; the confirm reply comes back as 2002 and
     * reruns this with confirm false.
     */
    private void deleteRead(boolean confirm) {
        Vector selected = new Vector();
        for (int i = 0; i < Game.getInstance().playerStats.size(); i++) {
            PlayerStats message = (PlayerStats) Game.getInstance().playerStats.elementAt(i);
            // Unlike deleteChecked, expired marked messages are skipped silently rather than
            // blocking the send.
            if (message.marked && !message.isExpired()) {
                selected.add(message);
            }
        }
        if (selected.size() <= 0) {
            AppController.getInstance().scene.showMessage(Strings.nothingSelected, -65536);
        } else if (confirm) {
            AppController.getInstance().scene.showConfirm(Strings.confirmSend, 2002, this);
        } else {
            deleteMessages(selected);
        }
    }

    /**
     * Writes packet 88 as an int count followed by one int id per entry; an exception is logged
     * and not rethrown, so callers get no failure signal.
     */
    public static void deleteMessages(Vector messages) {
        try {
            Packet p = new Packet((byte) 88);
            p.writeInt(messages.size());
            for (int i = 0; i < messages.size(); i++) {
                p.writeInt(((PlayerStats) messages.elementAt(i)).id);
            }
            p.send();
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void paint(FrameGraphics g) {
        try {
            int baseX = g.originX;
            int baseY = g.originY;
            if (this.replyMode) {
                super.paint(g);
            } else {
                this.drawFrame(g, this.x, this.y, this.width, this.height, "", (byte) 2, this.closable);
                // translateBy takes an absolute origin, so restoring means passing the saved baseX
                // and baseY back rather than negating the offset.
                translateBy(g, this.x, this.y);
                TextStyle.drawWithOffset(TextStyle.modeItalic, g, Strings.title, this.width / 2, 15, 2, -2560, 0);

                translateBy(g, baseX, baseY);
            }

            if (this.getSelectedIndex() == 0) {
                renderTo(g, this.scroller);

                // The per-row catch means a row that fails, for example one past the end of the
                // list, is skipped without stopping the rest.
                for (int i = 0; i < this.checkBox.length; i++) {
                    try {
                        PlayerStats m = (PlayerStats) Game.getInstance().playerStats.elementAt(i);

                        if (this.scroller.isNear(i)) {
                            int cellH = this.scroller.cellSize;
                            // Row background starts 20 pixels in and is one pixel shorter than the
                            // cell; with cellSize 30, row 2 fills y 60 to 88.
                            this.fillArea(g, 20, cellH * i, this.scroller.width - 20, cellH - 1, -13, 84, 5);

                            // The pending row gets a filled highlight; the hovered row's subject
                            // moves one pixel right and down, for example 61,38 instead of 60,37
                            // on row 1.
                            if (i == this.scroller.pendingIndex) {
                                g.setColor(-3640790);
                                g.fillRect(22, cellH * i + 2, this.scroller.width - 24, cellH - 5);
                                TextStyle.drawWithOffset(TextStyle.modeNormal, g, m.subject, 58 + 2, this.scroller.cellSize * i + 7, 0, -1, -10275328);
                            } else if (i == this.scroller.hoverIndex) {
                                TextStyle.drawWithOffset(TextStyle.modeNormal, g, m.subject, 58 + 3, this.scroller.cellSize * i + 8, 0, -1, -10275328);
                            } else {
                                TextStyle.drawWithOffset(TextStyle.modeNormal, g, m.subject, 58 + 2, this.scroller.cellSize * i + 7, 0, -1, -10275328);
                            }

                            // Picks one of two icons by the marked flag, centred vertically on the
                            // row at x 40.
                            if (m.marked) {
                                Graphics.drawImage(g, 418, 0, 20 + 20, i * cellH + cellH / 2 - 1, 3);
                            } else {
                                Graphics.drawImage(g, 83, 0, 20 + 20, i * cellH + cellH / 2 - 1, 3);
                            }

                            TextStyle.drawWithOffset(TextStyle.modeNormal, g, m.sender, 58 + 2, this.scroller.cellSize * i + 20, 0, -22360, -10275328);

                            // Log.currentTimeMillis() is divided by 1000 before the subtraction, so expiry is
                            // taken in the same unit; the difference is cast to int.
                            TextStyle.drawWithOffset(TextStyle.modeOutline, g, Strings.timePrefix + Log.formatSeconds((int) (m.expiry - Log.currentTimeMillis() / 1000)), this.scroller.width - 6, this.scroller.cellSize * i + 20, 1, -6488, -10275328);
                            if (m.isExpired()) {
                                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.expiredText, this.scroller.width - 8, this.scroller.cellSize * i + 8, 1, -2560, -10275328);
                            }

                            // The box draws relative to its own position, so the origin is moved
                            // to it and then put back to the saved values.
                            int boxOriginX = g.originX;
                            int boxOriginY = g.originY;
                            translateBy(g, this.checkBox[i].x + boxOriginX, this.checkBox[i].y + boxOriginY);
                            this.checkBox[i].drawBody(g);
                            translateBy(g, boxOriginX, boxOriginY);
                        }
                    } catch (Exception ex) {
                    }
                }

                this.drawFrame(g);
                // Footer shows the total number of entries, not just the visible ones.
                TextStyle.drawAligned(TextStyle.modeNormal, g, Strings.itemsPrefix + Game.getInstance().playerStats.size() + " " + Strings.itemsSuffix, 12, this.height - 11, 0, -1);
                this.scroller.drawAt(g, -8, -10);
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void onEvent(Event evt, int posX, int posY) {
        super.onEvent(evt, posX, posY);

        if (this.getSelectedIndex() == 0) {
            // Row box events: flip box i, then recount so selectAll is checked only when every box
            // is, for example 5 of 5 checked but not 4 of 5.
            if (evt.id >= 8000 && evt.id < 9000) {
                this.checkBox[evt.id - 8000].checked = !this.checkBox[evt.id - 8000].checked;

                int checkedCount = 0;

                for (int i = 0; i < this.checkBox.length; i++) {
                    if (this.checkBox[i].checked) {
                        checkedCount++;
                    }
                }

                if (checkedCount == this.checkBox.length) {
                    selectAll.checked = true;
                } else {
                    selectAll.checked = false;
                }
            }

            if (evt.id == 1001) {
                deleteChecked(true);
            } else if (evt.id == 1002) {
                deleteRead(true);
            } else if (evt.id == 1003) {
                // Opens an empty reply with no address or subject filled in.
                this.openReply(null);
            } else if (evt.id == 1004) {
                context.showConfirm(Strings.confirmClose, 2003, this);
            } else {

                if (evt.id == 1005) {
                    // The scroller's pendingIndex is the tapped row; a negative value means no row
                    // and nothing happens.
                    int row = evt.source.pendingIndex;

                    if (row >= 0) {
                        try {
                            PlayerStats m = (PlayerStats) Game.getInstance().playerStats.elementAt(row);
                            // Popup starts 30 pixels right of the page; its x and y are relative
                            // to the page, so each bound subtracts the page position. With a
                            // screen 800 wide, page x 100 and popup width 300, x is capped at 400,
                            // putting its right edge at 800.
                            StatusScreen view = new StatusScreen(this.x + 30, this.y, 0, this, m);

                            // keep the popup inside the screen, relative to this page
                            if (view.x > AppController.getInstance().screenWidth - view.width - this.x) {
                                view.x = (short) (AppController.getInstance().screenWidth - view.width - this.x);
                            }

                            if (view.x < -this.x) {
                                view.x = (short) -this.x;
                            }

                            if (view.y > AppController.getInstance().screenHeight - view.height - this.y) {
                                view.y = (short) (AppController.getInstance().screenHeight - view.height
                                        - this.y);
                            }

                            // Walks from the end to drop any popup already open so only one shows
                            // at a time.
                            for (int i = this.children.size() - 1; i >= 0; i--) {
                                Widget w = (Widget) this.children.get(i);

                                if (w instanceof StatusScreen) {
                                    this.popLayer(w);
                                }
                            }

                            this.addWidget(view);
                            this.popup = view;

                            // Only the first opening of an entry sets marked and sends packet 0x60
                            // with its id; later openings send nothing.
                            if (!m.marked) {
                                m.marked = true;
                                Packet p = new Packet((byte) 0x60);
                                p.writeInt(m.id);
                                p.send();
                            }
                        } catch (Exception ex) {
                            Log.logException(ex);
                        }
                    }
                } else if (evt.id == 2001) {
                    this.deleteChecked(false);
                } else if (evt.id == 2002) {
                    this.deleteRead(false);
                } else if (evt.id == 2003) {
                    try {

                        // Packet 0xce carries no payload; a failure to send is ignored.
                        Packet p = Packet.create((byte) 0xce);
                        p.send();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    @Override
    public void releaseItems() {
        super.releaseItems();
    }

    @Override
    public void onUpdate() {
        try {
            super.onUpdate();

            if (this.getSelectedIndex() == 0) {
                scroller.animate();

                for (int i = 0; i < this.checkBox.length; i++) {
                    checkBox[i].prepare();
                    this.rowHitboxes[i].animate();

                    if (this.rowHitboxes[i].hoverIndex != -1) {
                        this.checkBox[i].forced = true;
                    } else {
                        this.checkBox[i].forced = false;
                    }
                }
            }
        } catch (Exception ex) {
            Log.logException(ex);
        }
    }

    @Override
    public Vector getChildren() {
        Vector children = super.getChildren();

        try {

            if (!this.replyMode) {
                children.removeElementAt(0);
            }

            if (this.getSelectedIndex() == 0) {
                for (int i = 0; i < this.rowHitboxes.length; i++) {
                    int bx = this.scroller.left + this.checkBox[i].x;
                    // offset is subtracted to turn the row's list position into its on-screen
                    // position within the scroller.
                    int by = this.scroller.top + this.checkBox[i].y - this.scroller.offset;

                    // A row box gets a hit region only if both its top-left and bottom-right
                    // corners lie inside the scroller, so partly scrolled-out boxes cannot be
                    // clicked.
                    if (Log.containsPoint(this.scroller.left, this.scroller.top, this.scroller.left +
                                    this.scroller.width, this.scroller.top + this.scroller.height, bx, by) &&
                            Log.containsPoint(this.scroller.left, this.scroller.top, this.scroller.left +
                                            this.scroller.width, this.scroller.top + this.scroller.height,
                                    bx + this.checkBox[i].width,
                                    by + this.checkBox[i].height)) {
                        this.rowHitboxes[i].left = (short) bx;
                        this.rowHitboxes[i].top = (short) by;
                        children.addElement(this.rowHitboxes[i].createEvent(8000 + i, this));
                    }
                }

                // The scroller's region reports event 1005, which opens the popup for its pending
                // row.
                children.addElement(this.scroller.createEvent(1005, this));
            }
        } catch (Exception ex) {
            Log.logException(ex);
        }

        return children;
    }

    /**
     * Switches to the item before the last one; with a message, the address takes the sender and
     * the subject gets "Re: " unless the subject already contains that text anywhere, in which
     * case the subject field is left as it is.
     */
    public void openReply(PlayerStats message) {
        this.replyMode = true;

        this.selectItem(getLastIndex() - 1);

        if (message != null) {
            this.addressField.setText(message.sender);
            if (!message.subject.contains("Re: ")) {
                this.subjectField.setText("Re: " + message.subject);
            }
        }
    }

    public void replyWithText(String text) {
        // Opens a blank reply first, so the address set here is the only field filled by this
        // call.
        this.openReply(null);
        this.addressField.setText(text);
    }

    /**
     * The mailbox from the server (bool open, short count, the messages): the messages replace the
     * list, which the open mailbox shows again; with open set, a closed mailbox opens.
     */
    public static void receive(Packet packet) {
        boolean open = packet.readBoolean();
        Game.getInstance().playerStats.clear();
        // The count is read as a short; zero or a negative count leaves the list empty.
        for (int i = packet.readShort(); i > 0; --i) {
            PlayerStats stats = new PlayerStats();
            stats.readFrom(packet);
            Game.getInstance().playerStats.add(stats);
        }
        Display scene = AppController.getInstance().scene;
        // An open page only has its rows rebuilt; with no page open and open false, the list
        // changes without any view.
        MessageListPage box = find();
        if (box != null) {
            box.initControls();
        } else if (open) {
            scene.showDialog(new MessageListPage(scene));
        }
    }

    // The mailbox open on the scene, or null.
    public static MessageListPage find() {
        Vector windows = AppController.getInstance().scene.canvases;
        // Searches from the end of the scene's canvases, so the last one added wins if there are
        // several.
        for (int i = windows.size() - 1; i >= 0; --i) {
            if (windows.elementAt(i) instanceof MessageListPage) {
                return (MessageListPage) windows.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Replaces the scroller and both arrays, so all checked states and the scroll position reset.
     * The list area sits at (4, 25 + content top), 307 wide and 150 high, so five 30-pixel rows
     * fit; row i's box is at x 1, y 30*i+7, for example row 2 at 67, and its hit region matches
     * the box's size and is tied to the scroller.
     */
    public void initControls() {
        this.scroller = new Scroller((byte) 1, 4, 25 + this.getContentTop(), this.width - 13, 150, 30,
                Game.getInstance().playerStats.size());
        this.checkBox = new ToggleButton[Game.getInstance().playerStats.size()];
        this.rowHitboxes = new Scroller[Game.getInstance().playerStats.size()];

        for (int i = 0; i < Game.getInstance().playerStats.size(); i++) {
            this.checkBox[i] = new ToggleButton(1, this.scroller.cellSize * i + 7, "", this, 0);
            this.rowHitboxes[i] = new GridHitbox((byte) 1, 0, 0,
                    this.checkBox[i].width, this.checkBox[i].height, this.checkBox[i].height, 1, this.scroller);
        }
    }

    @Override
    public void onLayerSetting(int id, Object src, AbstractLayer sender) {
        super.onLayerSetting(id, src, sender);
        if (this.getSelectedIndex() == 0) {
            if (id == 1000) {
                int markedCount = 0;
                for (int i = 0; i < this.checkBox.length; i++) {
                    if (this.checkBox[i].checked) {
                        markedCount++;
                    }
                }
                boolean check = markedCount != this.checkBox.length;

                for (int i = 0; i < this.checkBox.length; i++)
                    this.checkBox[i].checked = check;
            }
        }
    }
}
