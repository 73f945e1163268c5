/*
 * Confirm checks that the amount is above 0 and no more than the player's gold, then moves it and
 * falls through to close. Cancel only closes, and other event ids do nothing.
 */
package unnamed;

import java.util.Vector;

/**
 * Moves an entered amount out of the player's gold into the gold the trade window offers.
 */
public class WithdrawDialog extends Screen {
    private TradeWindow settings;
    private StatusPanel amountInput;

    @Override
    public void onUpdate() {
    }

    public WithdrawDialog(Display display, TradeWindow panel) {
        this.dialogType = 2;
        this.display = display;
        this.settings = panel;
        this.closable = false;
        this.setSize(180, 137);
        // Numeric entry field for the amount.
        this.amountInput = new StatusPanel(10, 45, 100, "", this, 0, 2, 0);
        this.amountInput.spacing = 9;
        this.addWidget(this.amountInput);
        this.addButton(26, this.height - 35, Strings.confirm, this, 1001, -8);
        this.addButton(this.width - 86, this.height - 35, Strings.cancel, this, 1002, -8);
    }

    @Override
    public void paint(FrameGraphics g) {
        this.fillArea(g, 0, 0, this.width, this.height, 80, 55, 56);
        TextStyle.drawRight(TextStyle.modeNormal, g, Strings.amountPrompt, 10, 30, 0, -1, -16777216);
    }

    @Override
    public void onEvent(Event event, int x, int y) {
        switch (event.id) {
            case 1001:
                // A failed check shows a message and keeps the dialog open.
                if (this.amountInput.getValue() <= 0) {
                    AppController.getInstance().scene.showMessage(Strings.invalidAmount, -65536);
                    return;
                }

                // An amount equal to the gold is allowed: with 100 gold, 100 leaves 0.
                if (this.amountInput.getValue() > PlayerUnit.getInstance().gold) {
                    AppController.getInstance().scene.showMessage(Strings.notEnoughGold, -65536);
                    return;
                }

                // Only local state changes here: gold drops and the panel's ownGold grows by
                // the same amount. No packet is sent.
                PlayerUnit.getInstance().gold -= (long) this.amountInput.getValue();
                this.settings.ownGold += this.amountInput.getValue();
            // A valid confirm falls through to here, so it closes too.
            case 1002:
                this.close();
        }
    }

    @Override
    public void onLayerSetting(int n, Object o, AbstractLayer layer) {
    }

    @Override
    public Vector getChildren() {
        // Returns one event, id 0, over the whole dialog area.
        super.getChildren();
        Vector vector = new Vector();
        vector.addElement(new Event(0, 0, 0, this.width, this.height, null, this));
        return vector;
    }
}
