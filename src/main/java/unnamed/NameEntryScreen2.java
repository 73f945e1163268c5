/*
 * Asks for a name with one text field of up to 30 characters and an OK button that raises 1001. On
 * that event the field's text is sent as packet 146, and if building or sending fails an error
 * message is shown. paint only draws the frame and the title. Nothing in this screen closes it
 * after a send.
 */
package unnamed;

public class NameEntryScreen2 extends Screen {
    private int titleX;
    private int titleY;
    private TextInputField nameField;

    public NameEntryScreen2(Display display) {
        this.display = display;
        this.setSize(210, 120);
        this.nameField = this.addTextField(88, 8 + 36, 100, "", this, 0);
        this.nameField.maxLength = 30;
        // The field starts empty, so pressing OK at once sends an empty string.
        this.nameField.setText("");
        // The button is centered by taking 35 off half the width, and it sits 28 above the bottom
        // edge.
        this.addButton((this.width / 2) - 35, this.height - 28, Strings.buttonOk, this, 1001, 15);
    }

    @Override
    public void paint(FrameGraphics g) {
        drawFrame(g, this.x, this.y, this.width, this.height, Strings.frameTitleName, (byte) 2, false);
        this.titleX = 68;
        this.titleY = 24 + 8 + 3;
        // The title is drawn at x 15, left of the field, which starts at x 88.
        TextStyle.drawAligned(TextStyle.modeNormal, g, Strings.nameTitle, 15, 35 + 20, 0, -1);
    }

    @Override
    public void onEvent(Event event, int eventType, int parameter) {
        if (event.id == 1001) {
            try {
                // Packet 146 carries only the typed name. A failure while building or sending it is
                // told, and the screen stays open for another try.
                Packet packet = Packet.create((byte) 146);
                packet.writeString(this.nameField.getText());
                packet.send();
            } catch (Exception e) {
                Log.logException(e);
                AppController.getInstance().scene.showMessage(Strings.nameSendError, -1);
            }
        }
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onLayerSetting(int id, Object value, AbstractLayer layer) {
    }
}
