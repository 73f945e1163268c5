/*
 * Builds a fixed 180 by 130 dialog with wrapped prompt lines, a text field limited to charLimit
 * characters, a numeric field preset to 1 and command buttons, then sends one packet per command
 * id. Commands 100 and 102 send the text, 101 the number, and 300 the text, selectedId as a short
 * and the number; the first three close the dialog after sending while 300 leaves it open. An
 * exception while building or sending returns without closing.
 */
package unnamed;

import java.util.Vector;

public class MessageDialog extends Screen {
    public int selectedId;
    private String[] lines;
    private TextInputField textField;
    private TextInputField numberField;

    public MessageDialog(Display d, String text, int charLimit, int commandId) {
        this.dialogType = 2;
        display = d;
        closable = false;
        setSize(180, 130);
        numberField = addTextField(70, 76, 70, "", this, 2);
        numberField.inputType = 1;
        numberField.setText("1");
        numberField.setEditable(true);
        textField = addTextField(20, 52, 120, "", this, 0);
        textField.maxLength = charLimit;
        lines = TextStyle.wrapToArray(TextStyle.modeNormal, text, this.width - 20);
        addButton(Strings.dialogCommands, commandId);
    }

    @Override
    public void paint(FrameGraphics g) {
        fillArea(g, 0, 0, width, height, 80, 55, 56);
        for (int i = 0; i < lines.length; i++) {
            // Lines are 12 pixels apart and the block is centred on half the content height: 3
            // lines with content height 100 land at 32, 44 and 56.
            TextStyle.drawRight(TextStyle.modeNormal, g, lines[i], (width - 8) / 2, (getContentHeight() / 2) + (i * 12) - (lines.length * 6), 2, -1, -16777216);
        }
        // The hint shows only while the numeric field is locked, at the text field's x and 10
        // pixels below the numeric field.
        if (!numberField.editable) {
            TextStyle.drawRight(TextStyle.modeNormal, g, Strings.hint, textField.x, numberField.y + 10, 0, -1, -16777216);
        }
    }

    @Override
    public void onEvent(Event e, int x, int y) {
        switch (e.id) {
            case 100:
                try {
                    Packet packet = new Packet((byte) -93);
                    packet.writeString(textField.getText());
                    packet.send();
                    close();
                    return;
                } catch (Exception ex) {
                    return;
                }
            case 101:
                try {
                    Packet packet = new Packet((byte) -92);
                    // The number comes from the numeric field, as for command 300.
                    packet.writeInt(numberField.getNumber());
                    packet.send();
                    close();
                    return;
                } catch (Exception ex) {
                    return;
                }
            case 102:
                try {
                    // Uses the same packet id -92 as command 101 but carries the text instead of a
                    // number.
                    Packet packet = Packet.create((byte) -92);
                    packet.writeString(textField.getText());
                    packet.send();
                    close();
                    return;
                } catch (Exception ex) {
                    return;
                }
            case 300:
                try {
                    Packet packet = new Packet((byte) -33);
                    packet.writeString(textField.getText());
                    packet.writeShort(selectedId);
                    packet.writeInt(numberField.getNumber());
                    packet.send();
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
        // Only the constructor makes the field editable, so once selectedId locks it here it stays
        // locked for this dialog.
        if (selectedId == 828) {
            numberField.setEditable(false);
        } else if (selectedId == 835) {
            numberField.setEditable(false);
        }
    }

    @Override
    public Vector getChildren() {
        Vector children = super.getChildren();
        // An event spanning the whole dialog is appended after the inherited children.
        children.addElement(new Event(0, 0, 0, width, height, null, this));
        return children;
    }

    @Override
    public void onLayerSetting(int type, Object data, AbstractLayer sender) {
    }
}
