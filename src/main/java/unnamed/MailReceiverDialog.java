package unnamed;

import java.util.Vector;

/**
 * Mail compose window; the stored receiver list is kept per user under "arr_mail_receiver" plus
 * the user id, read here and written back by initPanels.
 */
public class MailReceiverDialog extends InventoryWindow2 {

    public Item selectedTarget;
    private boolean saving;
    public TextField nameField;
    public TextField addressField;
    public Button statusLabel;
    public TextField countField;
    public StatusPanel receiverList;
    private Scroller receiverLookup;
    public Vector receivers;

    public MailReceiverDialog(Display display, String[] categoryNames) {
        super(display, categoryNames);
        modal = false;
        setWindowSize(299, 212);
        ChoiceData o = new ChoiceData(-1000);
        o.options = new String[3];
        // Only the first category name is copied, so categoryNames needs at least one entry; slots
        // 1 and 2 always get the fixed mail labels.
        for (int index = 0; index <= 0; index++) {
            o.options[index] = categoryNames[index];
        }

        o.options[1] = Strings.mailMenuLabel;
        o.options[2] = Strings.writeMailTitle;
        setMenu(o, 210, 88, 3);

        TextField nameField = createField(65, getTop() + 5, 175, "", this, 0);
        this.nameField = nameField;
        nameField.maxLength = 26;
        nameField.setLabel(Strings.subjectHint);
        nameField.setSize(175, 21);
        // Controls added at getLastIndex() - 1 form the compose page; draw, onEvent, onUpdate and
        // getChildren act on it only while getSelectedIndex() is that same index.
        addItem(nameField, getLastIndex() - 1);

        TextField field = createField(65, getTop() + 30, 175, "", this, 0);
        this.addressField = field;
        field.maxLength = 26;
        field.setText("");
        field.setLabel(Strings.receiverHint);
        field.setSize(175, 21);
        addItem(field, getLastIndex() - 1);

        // button right next to the receiver field, opens the list of stored receivers
        TextField anchor = field;
        addItem(statusLabel = createActionButton(anchor.x + anchor.width + 5, anchor.gap + 3, "", this, 1003, 12), getLastIndex() - 1);

        addItem(countField = createButton(65, getTop() + 55, 174, Strings.contentHint, this, 3), getLastIndex() - 1);

        addItem(confirmButton, getLastIndex());
        addItem(okButton, getLastIndex());

        StatusPanel panel = new StatusPanel(65, height - 77, 92, "", this, 0, 2, 0);
        receiverList = panel;
        panel.setText("");
        addItem(panel, getLastIndex() - 1);

        addItem(createActionButton(width - 70, height - 33, Strings.cancelLabel, this, 0, -8), getLastIndex() - 1);
        addItem(createActionButton(width - 136, height - 33, Strings.sendLabel, this, 1, -8), getLastIndex() - 1);

        receiverLookup = new Scroller((byte) 1, 210, height - 77, 28, 28, 28, 1);
        this.receivers = new Vector();
        DataReader reader = null;

        try {
            // Stored layout is a short count followed by that many byte strings, the order
            // initPanels writes. With no stored entry the list stays empty; on a read error the
            // entries read so far are kept and the reader is still closed.
            reader = Flags.open("arr_mail_receiver" + PlayerState.getInstance().userId);
            if (reader != null) {
                short count = reader.input.readShort();
                for (int i = 0; i < count; i++) {
                    String recipient = StringUtil.fromBytes(reader.readBytes());
                    receivers.add(recipient);
                }
            }
        } catch (Exception exception) {
            StringUtil.logError(exception);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        statusLabel.setEnabled(receivers.isEmpty());
    }

    @Override
    public void draw(Graphics2 graphics) {
        if (getLastIndex() <= 0) {
            this.drawMessage(graphics, x, gap, width, height, Strings.writeMailTitle, (byte) 2, modal);
        } else {
            super.draw(graphics);
        }

        if (getSelectedIndex() == getLastIndex() - 1) {
            TextRenderer.drawRight(TextRenderer.modeNormal, graphics, Strings.subjectLabel, 60, getTop() + 14, 1, -6488, -10275328);
            TextRenderer.drawRight(TextRenderer.modeNormal, graphics, Strings.receiverLabel, 60, getTop() + 39, 1, -6488, -10275328);
            TextRenderer.drawRight(TextRenderer.modeNormal, graphics, Strings.contentLabel, 60, getTop() + 63, 1, -6488, -10275328);
            TextRenderer.drawRight(TextRenderer.modeNormal, graphics, Strings.amountLabel, 60, height - 68, 1, -6488, -10275328);
            TextRenderer.drawRight(TextRenderer.modeNormal, graphics, Strings.attachmentLabel, 204, height - 68, 1, -6488, -10275328);
            TextRenderer.drawRight(TextRenderer.modeNormal, graphics, Strings.feeLabel, 60, height - 28, 1, -6488, -10275328);
            // This fee text matches the 10 coins that submit adds to the attached amount.
            TextRenderer.drawRight(TextRenderer.modeNormal, graphics, "10", 65, height - 28, 0, -3089954, -16777216);

            BaseWidget.drawValue(graphics, 65, height - 28, "1.000", (byte) 0);
            if (receiverList.getCount() > 0) {
                TextRenderer.drawRight(TextRenderer.modeNormal, graphics, "1%", 65, height - 11, 0, -3089954, -16777216);
                BaseWidget.drawValue(graphics, 65, height - 11, "1%", (byte) 0);
            }
            Component slot = receiverLookup;
            BaseWidget.drawPanel(graphics, slot.x, slot.gap, selectedTarget, saving);
        }
    }

    @Override
    public void onEvent(Event c, int xOffset, int yOffset) {
        // Reset on every event so the panel is drawn in saving mode only after an event with
        // action 2000.
        saving = false;
        // Closing from the last page first hands any held item back to its inventory slot.
        if (getSelectedIndex() == getLastIndex() && c.action == 0) {
            releaseSelection();
        }

        super.onEvent(c, xOffset, yOffset);
        if (getSelectedIndex() == getLastIndex() - 1) {
            StringUtil.log(c.action + "");
            switch (c.action) {
                case 0: // close
                    close();
                    break;
                case 1: // submit
                    try {
                        // The check needs the amount plus the fee, e.g. an amount of 50 needs at
                        // least 60 coins; the message shows the balance less the fee.
                        int amount = receiverList.getCount();
                        // sending costs 10 coins on top of the attached amount
                        if (PlayerState.getInstance().coins < amount + 10) {
                            Game.getInstance().scene.showMessage(StringUtil.format(Strings.notEnoughCoinsFormat, StringUtil.formatTime(PlayerState.getInstance().coins - 10L)), -65536);
                        } else {
                            String name = nameField.getText().trim();
                            if (name == null || name.equals("")) {
                                name = Strings.defaultSubject;
                            }

                            String address = addressField.getText().trim();
                            String text = countField.getText().trim();
                            if (name.length() <= 0) {
                                Game.getInstance().scene.showMessage(Strings.emptySubjectMessage, -65536);
                            } else if (address.length() <= 0) {
                                Game.getInstance().scene.showMessage(Strings.emptyReceiverMessage, -65536);
                            } else {
                                // Field order here (receiver, subject, content, amount, item slot)
                                // must match what the receiving side reads; slot -1 means no item
                                // attached.
                                ByteReader stream = new ByteReader((byte) 87);
                                stream.writeString(address);
                                stream.writeString(name);
                                stream.writeString(text);
                                stream.writeInt(amount);
                                if (selectedTarget == null) {
                                    stream.writeShort(-1);
                                } else {
                                    stream.writeShort(selectedTarget.index);
                                }

                                stream.send();
                            }
                        }
                    } catch (Exception exception) {
                        StringUtil.logError(exception);
                    }
                    break;
                // Action 2000 comes from the item created from receiverLookup in getChildren.
                case 2000:
                    saving = true;
                    if (selectedTarget == null) {
                        String message = Strings.selectItemHint;
                        Component slot = receiverLookup;
                        dialog = BaseWidget.createDialog(message, this, slot.x + 30, slot.gap, 30);
                    } else {
                        Component target = c.target;
                        // With an item held, its panel opens 32 px to the right of the tapped
                        // target.
                        dialog = BaseWidget.createPanel(this, target.x + 32, target.gap, 28, selectedTarget);
                    }
                    break;
                case 1003:
                    // Offsets turn the button position into screen coordinates so the list opens
                    // 22 px below the receiver button.
                    Dialog list = new Dialog(xOffset + statusLabel.x, yOffset + statusLabel.gap + 22, 120, this, receivers);
                    showDialog(list);
                    dialog = list;
                    break;
            }
        }
    }

    @Override
    public void releaseSelection() {
        super.releaseSelection();
        if (selectedTarget != null) {
            // The item goes back to the inventory slot given by its own index, then the hold is
            // cleared so a repeat release writes nothing.
            PlayerState.getInstance().inventory[selectedTarget.index] = selectedTarget;
            selectedTarget = null;
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (getSelectedIndex() == getLastIndex() - 1) {
            receiverLookup.animate();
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
            v.add(receiverLookup.createItem(2000, this));
            // This catch-all event, starting at -x and -gap with twice the game width, covers taps
            // outside the window.
            v.add(new Event(2001, -x, -gap, Game.getInstance().width * 2, Game.getInstance().height + gap * 2, null, this));
        }

        return v;
    }

    /**
     * Writes a count and then each receiver as bytes, the layout the constructor reads back.
     */
    public void initPanels() {
        ByteWriter s = null;

        try {
            s = new ByteWriter();
            s.writeCount(receivers.size());
            for (int i = 0; i < receivers.size(); i++) {
                String receiver = (String) receivers.elementAt(i);
                s.writeBytes(StringUtil.toBytes(receiver));
            }

            s.save("arr_mail_receiver" + PlayerState.getInstance().userId);
        } catch (Exception exception) {
            StringUtil.logError(exception);
        } finally {
            if (s != null) {
                s.close();
            }
        }
    }
}
