package unnamed;

import java.util.Vector;

/**
 * Mail compose window; the stored receiver list is kept per user under "arr_mail_receiver" plus
 * the user id, read here and written back by saveReceivers.
 */
public class MailReceiverDialog extends ItemWindow {

    public Item attachedItem;
    private boolean slotSelected;
    public TextInputField subjectField;
    public TextInputField addressField;
    public Button receiversButton;
    public TextInputField contentField;
    public StatusPanel amountField;
    private Scroller attachmentSlot;
    public Vector receivers;

    public MailReceiverDialog(Display display, String[] categoryNames) {
        super(display, categoryNames);
        closable = false;
        setSize(299, 212);
        Message tabs = new Message(-1000);
        tabs.entries = new String[3];
        // Only the first category name is copied, so categoryNames needs at least one entry; slots
        // 1 and 2 always get the fixed mail labels.
        for (int index = 0; index <= 0; index++) {
            tabs.entries[index] = categoryNames[index];
        }

        tabs.entries[1] = Strings.mailMenuLabel;
        tabs.entries[2] = Strings.writeMailTitle;
        setTabs(tabs.entries);

        TextInputField subjectField = addTextField(65, getContentTop() + 5, 175, "", this, 0);
        this.subjectField = subjectField;
        subjectField.maxLength = 26;
        setLabel(subjectField, Strings.subjectHint);
        subjectField.setSize(175, 21);
        // Controls added at getLastIndex() - 1 form the compose page; draw, onEvent, onUpdate and
        // getChildren act on it only while getSelectedIndex() is that same index.
        addWidget(subjectField, getLastIndex() - 1);

        TextInputField receiverField = addTextField(65, getContentTop() + 30, 175, "", this, 0);
        this.addressField = receiverField;
        receiverField.maxLength = 26;
        receiverField.setText("");
        setLabel(receiverField, Strings.receiverHint);
        receiverField.setSize(175, 21);
        addWidget(receiverField, getLastIndex() - 1);

        // button right next to the receiver field, opens the list of stored receivers
        addWidget(receiversButton = addButton(receiverField.x + receiverField.width + 5, receiverField.y + 3, "", this, 1003, 12), getLastIndex() - 1);

        addWidget(contentField = new TextInputField(65, getContentTop() + 55, 174, Strings.contentHint, this, 0, 3), getLastIndex() - 1);

        // the bag tab's Close sits where Cancel does, inside this window's smaller frame
        leaveButton.setPosition(width - 70, height - 33);
        addWidget(leaveButton, getLastIndex());

        StatusPanel panel = new StatusPanel(65, height - 77, 92, "", this, 0, 2, 0);
        amountField = panel;
        panel.setText("");
        addWidget(panel, getLastIndex() - 1);

        addWidget(addButton(width - 70, height - 33, Strings.cancelLabel, this, 0, -8), getLastIndex() - 1);
        addWidget(addButton(width - 136, height - 33, Strings.sendLabel, this, 1, -8), getLastIndex() - 1);

        attachmentSlot = new Scroller((byte) 1, 210, height - 77, 28, 28, 28, 1);
        this.receivers = new Vector();
        Packet reader = null;

        try {
            // Stored layout is a short count followed by that many byte strings, the order
            // saveReceivers writes. With no stored entry the list stays empty; on a read error the
            // entries read so far are kept and the reader is still closed.
            reader = Packet.open("arr_mail_receiver" + PlayerState.get().userId);
            if (reader != null) {
                short count = reader.readShort();
                for (int i = 0; i < count; i++) {
                    String recipient = reader.readString();
                    receivers.add(recipient);
                }
            }
        } catch (Exception exception) {
            Log.logException(exception);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        receiversButton.setEnabled(receivers.isEmpty());
    }

    @Override
    public void paint(FrameGraphics graphics) {
        if (getLastIndex() <= 0) {
            this.drawFrame(graphics, x, y, width, height, Strings.writeMailTitle, (byte) 2, closable);
        } else {
            super.paint(graphics);
        }

        if (getSelectedIndex() == getLastIndex() - 1) {
            TextStyle.drawRight(TextStyle.modeNormal, graphics, Strings.subjectLabel, 60, getContentTop() + 14, 1, -6488, -10275328);
            TextStyle.drawRight(TextStyle.modeNormal, graphics, Strings.receiverLabel, 60, getContentTop() + 39, 1, -6488, -10275328);
            TextStyle.drawRight(TextStyle.modeNormal, graphics, Strings.contentLabel, 60, getContentTop() + 63, 1, -6488, -10275328);
            TextStyle.drawRight(TextStyle.modeNormal, graphics, Strings.amountLabel, 60, height - 68, 1, -6488, -10275328);
            TextStyle.drawRight(TextStyle.modeNormal, graphics, Strings.attachmentLabel, 204, height - 68, 1, -6488, -10275328);
            TextStyle.drawRight(TextStyle.modeNormal, graphics, Strings.feeLabel, 60, height - 28, 1, -6488, -10275328);
            // This fee text matches the 10 coins that submit adds to the attached amount.
            TextStyle.drawRight(TextStyle.modeNormal, graphics, "10", 65, height - 28, 0, -3089954, -16777216);

            Placeable.drawLabel(graphics, 65, height - 28, "10", (byte) 0);
            if (amountField.getValue() > 0) {
                TextStyle.drawRight(TextStyle.modeNormal, graphics, "1%", 65, height - 11, 0, -3089954, -16777216);
                Placeable.drawLabel(graphics, 65, height - 11, "1%", (byte) 0);
            }
            Placeable.drawSlot(graphics, attachmentSlot.x, attachmentSlot.y, attachedItem, slotSelected);
        }
    }

    @Override
    public void onEvent(Event c, int xOffset, int yOffset) {
        // Reset on every event so the panel is drawn in slotSelected mode only after an event with
        // action 2000.
        slotSelected = false;
        // Closing from the last page first hands any held item back to its inventory slot.
        if (getSelectedIndex() == getLastIndex() && c.id == 0) {
            releaseItems();
        }

        super.onEvent(c, xOffset, yOffset);
        if (getSelectedIndex() == getLastIndex() - 1) {
            switch (c.id) {
                case 0: // close
                    close();
                    break;
                case 1: // submit
                    try {
                        // The check needs the amount plus the fee, e.g. an amount of 50 needs at
                        // least 60 coins; the message shows the balance less the fee.
                        int amount = amountField.getValue();
                        // sending costs 10 coins on top of the attached amount
                        if (PlayerState.get().coins < amount + 10) {
                            AppController.getInstance().scene.showMessage(Log.format(Strings.notEnoughCoinsFormat, Log.formatNumber(PlayerState.get().coins - 10L)), -65536);
                        } else {
                            String name = subjectField.getText().trim();
                            if (name == null || name.equals("")) {
                                name = Strings.defaultSubject;
                            }

                            String address = addressField.getText().trim();
                            String text = contentField.getText().trim();
                            if (name.length() <= 0) {
                                AppController.getInstance().scene.showMessage(Strings.emptySubjectMessage, -65536);
                            } else if (address.length() <= 0) {
                                AppController.getInstance().scene.showMessage(Strings.emptyReceiverMessage, -65536);
                            } else {
                                // Field order here (receiver, subject, content, amount, item slot)
                                // must match what the receiving side reads; slot -1 means no item
                                // attached.
                                Packet stream = new Packet((byte) 87);
                                stream.writeString(address);
                                stream.writeString(name);
                                stream.writeString(text);
                                stream.writeInt(amount);
                                if (attachedItem == null) {
                                    stream.writeShort(-1);
                                } else {
                                    stream.writeShort(attachedItem.slot);
                                }

                                stream.send();
                            }
                        }
                    } catch (Exception exception) {
                        Log.logException(exception);
                    }
                    break;
                // Action 2000 comes from the item created from attachmentSlot in getChildren.
                case 2000:
                    slotSelected = true;
                    if (attachedItem == null) {
                        display.showMessage(Strings.selectItemHint, -1);
                    } else {
                        Scroller target = c.source;
                        // With an item held, its panel opens 32 px to the right of the tapped
                        // target.
                        popup = Placeable.createTooltip(this, target.x + 32, target.y, 28, attachedItem);
                    }
                    break;
                case 1003:
                    // Offsets turn the button position into screen coordinates so the list opens
                    // 22 px below the receiver button.
                    Dialog list = new Dialog(this.x + receiversButton.x, this.y + receiversButton.y + 22, 120, this, receivers);
                    display.showDialog(list);
                    dialog = list;
                    break;
            }
        }
    }

    @Override
    public void releaseItems() {
        super.releaseItems();
        if (attachedItem != null) {
            // The item goes back to the inventory slot given by its own index, then the hold is
            // cleared so a repeat release writes nothing.
            PlayerState.get().inventory[attachedItem.slot] = attachedItem;
            attachedItem = null;
        }
    }

    // The compose tab shows its fields, not the bag's items.
    @Override
    public void syncCells() {
        super.syncCells();
        if (getSelectedIndex() == getLastIndex() - 1) {
            this.cells = new Item[0];
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (getSelectedIndex() == getLastIndex() - 1) {
            attachmentSlot.animate();
        }
    }

    @Override
    public Vector getChildren() {
        Vector v = super.getChildren();
        if (getLastIndex() <= 0) {
            // With no pages only the message frame is drawn, so the first child is dropped to
            // match.
            v.removeElementAt(0);
        }
        if (getSelectedIndex() == getLastIndex() - 1) {
            // before the bag grid's area, which this tab leaves empty and which covers the slot
            v.add(0, attachmentSlot.createEvent(2000, this));
            // This catch-all event, starting at -x and -gap with twice the game width, covers taps
            // outside the window.
            v.add(new Event(2001, -x, -y, AppController.getInstance().width * 2, AppController.getInstance().height + y * 2, null, this));
        }

        return v;
    }

    /**
     * Writes a count and then each receiver as bytes, the layout the constructor reads back.
     */
    public void saveReceivers() {
        Packet s = null;

        try {
            s = new Packet((byte) 0);
            s.writeShort(receivers.size());
            for (int i = 0; i < receivers.size(); i++) {
                String receiver = (String) receivers.elementAt(i);
                s.writeString(receiver);
            }

            s.save("arr_mail_receiver" + PlayerState.get().userId);
        } catch (Exception exception) {
            Log.logException(exception);
        } finally {
            if (s != null) {
                s.close();
            }
        }
    }

    /**
     * The server's answer to a sent mail (bool sent, String text): the receiver of a sent mail is
     * kept in the stored list, and the attached item went with the mail.
     */
    public void onSent(Packet packet) {
        boolean sent = packet.readBoolean();
        String text = packet.readString();
        if (sent) {
            String address = addressField.getText().trim();
            if (!receivers.contains(address)) {
                receivers.add(address);
                saveReceivers();
            }
            receiversButton.setEnabled(receivers.isEmpty());
            attachedItem = null;
        }
        AppController.getInstance().scene.showMessage(text, sent ? -1 : -65536);
    }

    // The tabs become names, the last of them the bag (the item popup offers place there and
    // remove on the compose tab, index 1); each tab starts without widgets.
    private void setTabs(String[] names) {
        this.titles = names;
        this.tabWidgets = new Vector[this.titles.length];
        for (int i = 0; i < this.tabWidgets.length; ++i) {
            this.tabWidgets[i] = new Vector();
        }
        int tabWidth = (this.width - 48) / this.titles.length;
        this.tabBar = new GridPanel((byte) 0, 24, 22, tabWidth * this.titles.length, 18, tabWidth, 1, this.titles.length);
        this.children.removeAllElements();
        this.selectItem(0);
    }

    // The grey text a field shows while it is empty.
    private static void setLabel(TextInputField field, String label) {
        field.defaultText = label;
        field.setText(field.getText());
    }

    // A receiver picked from the stored list (the button 1003) goes into the receiver field.
    @Override
    public void onLayerSetting(int id, Object value, AbstractLayer source) {
        if (id == 1003 && value instanceof String) {
            addressField.setText((String) value);
        }
    }
}
