/*
 * Small dialog that asks for a name of up to 30 characters and sends it to the server as request
 * -110 when OK is pressed.
 */
package unnamed;

public class NameEntryScreen extends Screen {
    private TextInputField nameField;
    private int labelX;
    private int labelY;

    public NameEntryScreen(Display parent) {
        owner = parent;
        setSize(210, 120);
        nameField = addTextField(44 * 2, 22 * 2, 100, "", this, 0);
        nameField.maxLength = 30;
        nameField.setText("");
        // Event id 1001 ties this button to the send case in onEvent.
        addButton(width / 2 - 35, height - 14 * 2, Strings.okButtonLabel, this, 1001, 0x000f);
    }

    @Override
    public void paint(FrameGraphics g) {
        drawFrame(g, x, y, width, height, Strings.nameDialogTitle, (byte) 2, false);
        // These values place the prompt at x 15, y 55 (68 - 53, 35 + 20).
        labelX = 68;
        labelY = 35;
        TextStyle.drawAligned(TextStyle.modeNormal, g, Strings.namePrompt, labelX - 53, labelY + 20, 0, -1);
    }

    @Override
    public void onEvent(Event event, int actionKey, int mode) {
        switch (event.id) {
            case 1001: {
                // Sends whatever text is in the field, even if it is empty. A send error is told and
                // the dialog stays open for another try.
                try {
                    Packet packet = Packet.create((byte) -110);
                    packet.writeString(nameField.getText());
                    packet.send();
                } catch (Exception e) {
                    Log.logException(e);
                    AppController.getInstance().scene.showMessage(Strings.nameSendError, -1);
                }
            }
        }
    }

    /**
     * Left empty: the dialog has no state to advance on each update.
     */
    @Override
    public void onUpdate() {
    }

    @Override
    public void onLayerSetting(int dialogId, Object result, AbstractLayer dialog) {
    }

}
