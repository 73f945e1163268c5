/*
 * A form for entering a number and choosing a level from an option list. paint shows derived
 * figures: the cost is the entered value × (level + 1) × 100, and the extra is (level + 1) × 50.
 * The confirm button, id 100, sends packet -89 with the entered value and (level + 1) × 100. If
 * sending fails, the error is logged and a message is shown.
 */
package unnamed;

import java.util.Vector;

public class StatsScreen extends Screen {
    private StatusPanel valueField;
    private OptionList levelSpinner;

    public StatsScreen(Display parent) {
        this.dialogType = 2;
        this.parent = parent;
        this.closable = false;
        setSize(260, 200);
        String[] options = Strings.spinnerOptions;
        Message data = new Message(0, options);
        this.valueField = new StatusPanel(90, 25, 100, "", this, 0, 2, 1);
        addWidget(this.valueField);
        this.levelSpinner = addOptionList(90, 70, 100, 5, data, this, 0);
        addButton(Strings.confirmLabel, 100);
    }

    @Override
    public void paint(FrameGraphics g) {
        fillArea(g, 0, 0, this.width, this.height, 80, 55, 56);
        TextStyle.drawAndMeasure(TextStyle.modeNormal, g, Strings.statsTitle, 9, getContentTop() - 15, 0, -1, -16777216);
        TextStyle.drawAndMeasure(TextStyle.modeNormal, g, Strings.inputLabel, 84, getContentTop() + 5, 1, -1, -16777216);
        TextStyle.drawAndMeasure(TextStyle.modeNormal, g, Strings.optionLabel, 84, getContentTop() + 50, 1, -1, -16777216);
        TextStyle.drawAndMeasure(TextStyle.modeNormal, g, Strings.rateLabel, 84, getContentTop() + 70, 1, -1, -16777216);
        TextStyle.drawAndMeasure(TextStyle.modeNormal, g, "50%", 94, getContentTop() + 70, 0, -1, -16777216);
        TextStyle.drawAndMeasure(TextStyle.modeNormal, g, Strings.balanceLabel, 84, getContentTop() + 90, 1, -1, -16777216);
        TextStyle.drawAndMeasure(TextStyle.modeNormal, g, Log.formatNumber(PlayerState.get().balance) + Strings.amountSuffix, 94, getContentTop() + 90, 0, -1, -16777216);
        TextStyle.drawAndMeasure(TextStyle.modeNormal, g, Strings.costLabel, 84, getContentTop() + 110, 1, -1, -16777216);
        // Cost example: value 3 with option index 1 gives 3 × 2 × 100 = 600, and the line below
        // shows 2 × 50 = 100.
        TextStyle.drawAndMeasure(TextStyle.modeNormal, g, Strings.costPrefix + Log.formatNumber(this.valueField.getValue() * (this.levelSpinner.model.selected + 1) * 100) + Strings.amountSuffix, 94, getContentTop() + 110, 0, -1, -16777216);
        TextStyle.drawAndMeasure(TextStyle.modeNormal, g, Strings.extraPrefix + Log.formatNumber((this.levelSpinner.model.selected + 1) * 50) + Strings.extraSuffix, 94, getContentTop() + 125, 0, -1, -16777216);
    }

    @Override
    public void onEvent(Event e, int x, int y) {
        if (e.id == 100) {
            try {
                Packet req = Packet.create((byte) -89);
                req.writeInt(this.valueField.getValue());
                // The second int is the same (selected + 1) × 100 multiplier used in the cost
                // shown in paint; with index 1 it sends 200.
                req.writeInt((this.levelSpinner.model.selected + 1) * 100);
                req.send();
            } catch (Exception ex) {
                Log.logException(ex);
                AppController.getInstance().scene.showMessage(Strings.statsSendError, -1);
            }
        }
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public Vector getChildren() {
        // The superclass result is dropped, so the only child returned is one event with id 0
        // covering the whole dialog.
        super.getChildren();
        Vector v = new Vector();
        v.addElement(new Event(0, 0, 0, this.width, this.height, null, this));
        return v;
    }

    @Override
    public void onLayerSetting(int i, Object obj, AbstractLayer abstractLayer) {
    }
}
