/*
 * Sends an amount to a named user. The recipient is fixed when the screen is built, and the amount
 * comes from a numeric field of up to 12 characters. The send button raises event 100, and onEvent
 * then writes packet 158 holding the name and the field's value. answer reads the server's boolean
 * reply: true shows a confirmation and closes the dialog, false shows a message in colour -65536
 * and leaves the amount in place for another try.
 */
package unnamed;

import java.util.Vector;

public class TransferScreen extends Screen {
    /**
     * The recipient name is drawn in the dialog and written first into packet 158.
     */
    private String userName;
    private StatusPanel amountField;

    public TransferScreen(Display display, String text) {
        this.userName = text;
        this.dialogType = 2;
        this.display = display;
        this.closable = false;
        this.setSize(220, 125);
        this.amountField = new StatusPanel(85, 10 + 40, 100, "", this, 0, 2, 0);
        // Twelve characters bound the amount the player can type.
        this.amountField.maxLength = 12;
        this.addWidget(this.amountField);
        this.addButton(Strings.sendLabel, 100);
    }

    @Override
    public void paint(FrameGraphics g) {
        drawBackground(g, 0, 0, this.width, this.height, 80, 55, 56);
        TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labelTo, 80, 20, 1, -1, -16777216);
        TextStyle.drawRight(TextStyle.modeNormal, g, this.userName, 85, 20, 0, -1, -16777216);
        TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labelAmount, 80, 20 + 18, 1, -1, -16777216);
        TextStyle.drawRight(TextStyle.modeNormal, g, "1%", 85, 20 + 18, 0, -3089954, -16777216);
        // The fixed "1%" text is drawn again through drawLabel with tier 0, the same way
        // ItemPurchaseScreen styles its amounts.
        Placeable.drawLabel(g, 85, 20 + 18, "1%", (byte) 0);
        TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labelNote, 80, 20 + 36, 1, -1, -16777216);
    }

    @Override
    public void onEvent(Event event, int eventType, int parameter) {
        try {
            if (event.id == 100) {
                try {
                    // The name is written before the amount, so the reader of 158 takes them in
                    // that order.
                    Packet packet = Packet.create((byte) 158);
                    packet.writeString(this.userName);
                    packet.writeValue(this.amountField.getValue());
                    packet.send();
                } catch (Exception e) {
                    // If building or sending fails, the player sees the error message and the
                    // dialog stays open.
                    AppController.getInstance().scene.showMessage(Strings.errorMessage, -1);
                }
            }
        } catch (Exception e1) {
        }
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public Vector getChildren() {
        super.getChildren();
        Vector<Event> buttons = new Vector<Event>();
        // A single event covers the whole dialog; the base list from super.getChildren() is
        // dropped.
        buttons.addElement(new Event(0, 0, 0, this.width, this.height, null, this));
        return buttons;
    }

    @Override
    public void onLayerSetting(int interval, Object delay, AbstractLayer y) {
    }

    // The answer to 158: sent closes the dialog, else the amount was more than the coins.
    public void answer(Packet p) {
        // A single boolean decides the outcome; nothing else is read from the reply.
        if (p.readBoolean()) {
            AppController.getInstance().scene.showMessage(Strings.transferDone, -1);
            this.close();
        } else {
            AppController.getInstance().scene.showMessage(Strings.notEnoughGold, -65536);
        }
    }
}
