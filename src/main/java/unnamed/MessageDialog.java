package unnamed;

import java.util.Vector;

/**
 * Prompt with wrapped text, a text field and a numeric field. The command id picks which packet is
 * sent.
 */
public class MessageDialog extends Screen {
    public int selectedId;
    private String[] lines;
    private TextField textField;
    private TextField okButton;

    public MessageDialog(Display d, String text, int charLimit, int dialogType) {
        dialogMode = 2;
        display = d;
        closable = false;
        setSize(180, 130);
        okButton = createInput(70, 76, 70, "", this, 2);
        okButton.inputType = 1;
        okButton.setText("1");
        okButton.setEditable(true);
        addInput(okButton);
        textField = createTextInput(20, 52, 120, "", this, 0, charLimit);
        addInput(textField);
        // Text wraps to the dialog width minus 20 pixels.
        lines = TextStyle.wrap(TextStyle.defaultFont, text, this.width - 20);
        setCommands(Strings.dialogCommands, dialogType);
    }

    @Override
    public void paint(Graphics2 g) {
        fillPanel(g, 0, 0, width, height, 80, 55, 56);
        for (int i = 0; i < lines.length; i++) {
            // Lines are 12 pixels apart with the block centred on the body, e.g. body 100 and 3
            // lines draw at 32, 44, 56.
            TextStyle.drawText(TextStyle.defaultFont, g, lines[i], (width - 8) / 2, (getBodyHeight() / 2) + (i * 12) - (lines.length * 6), 2, -1, -16777216);
        }
        if (!okButton.editable) {
            TextStyle.drawText(TextStyle.defaultFont, g, Strings.hint, textField.posX, okButton.posY + 10, 0, -1, -16777216);
        }
    }

    @Override
    public void onEvent(Event e, int x, int y) {
        switch (e.id) {
            case 100:
                try {
                    // A failed send is dropped and the dialog stays open, because close is reached
                    // only after send.
                    Packet t0 = new Packet((byte) -93);
                    t0.writeString(textField.getText());
                    t0.send();
                    close();
                    return;
                } catch (Exception ex) {
                    return;
                }
            case 101:
                try {
                    Packet temp = new Packet((byte) -92);
                    temp.writeNumber(textField.getNumber());
                    temp.send();
                    close();
                    return;
                } catch (Exception ex) {
                    return;
                }
            case 102:
                try {
                    Packet temp = Packet.obtain((byte) -92);
                    temp.writeString(textField.getText());
                    temp.send();
                    close();
                    return;
                } catch (Exception ex) {
                    return;
                }
            // Unlike the other commands, this one sends without closing. Payload order is text,
            // id, then number.
            case 300:
                try {
                    Packet temp = new Packet((byte) -33);
                    temp.writeString(textField.getText());
                    temp.writeId(selectedId);
                    temp.writeNumber(okButton.getNumber());
                    temp.send();
                    return;
                } catch (Exception ex) {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onUpdate() {
        // For these two ids the numeric field becomes read-only on every update, which makes paint
        // show the hint.
        if (selectedId == 828) {
            okButton.setEditable(false);
        } else if (selectedId == 835) {
            okButton.setEditable(false);
        }
    }

    @Override
    public Vector getChildren() {
        Vector children = super.getChildren();
        // An event covering the whole dialog is appended after the base children.
        children.addElement(new Event(0, 0, 0, width, height, listener, this));
        return children;
    }

    @Override
    public void handleMessage(int type, Object data, AbstractLayer sender) {
    }
}
