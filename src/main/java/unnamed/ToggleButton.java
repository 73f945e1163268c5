/*
 * A labelled checkbox widget that flips its checked state when its hit area is used and reports
 * the new state to its listener Display through onLayerSetting, with channelId as the event id.
 * Setting enabled or highlighted removes the hit area, and enabled also stops the widget from
 * drawing at all. Drawing picks a clickable, highlighted or plain look and overlays a check mark
 * when checked.
 */
package unnamed;

import java.util.Vector;

public class ToggleButton extends Widget {
    private String label;
    public boolean forced;
    public boolean checked;
    private short iconId = 8;
    private int channelId;

    public ToggleButton(int x, int y, String label, Display listener, int channelId) {
        this.label = label;
        this.listener = listener;
        this.channelId = channelId;
        this.setPosition(x, y);
        // Width fits the label plus 20 for the box icon; height is fixed at 16.
        this.setSize(TextStyle.measureUnits(TextStyle.modeNormal, label) + 20, 16);
    }

    private boolean isClickable() {
        if (!this.highlighted && !this.enabled) {
            // Counts as clickable while forced or when focus check 0 passes, and only while
            // neither highlighted nor enabled.
            return this.forced ? true : this.isFocused(0);
        }
        return false;
    }

    @Override
    public void drawBody(FrameGraphics g) {
        if (this.enabled) {
            return;
        }
        short icon = this.iconId;
        if (this.isClickable()) {
            // The clickable look wraps the icon in effect 30 and moves the label one pixel right
            // and down.
            g.beginEffect(30);
            Graphics.drawImage(g, icon, 0, 0, 0, 20);
            g.endEffect();
            TextStyle.drawRight(TextStyle.modeNormal, g, this.label, 21, 8, 0, -1, -16777216);
        } else if (this.highlighted) {
            Graphics.drawImage(g, icon, 0, 0, 0, 20);
            TextStyle.drawRight(TextStyle.modeNormal, g, this.label, 20, 7, 0, -3089954, -16777216);
        } else {
            Graphics.drawImage(g, icon, 0, 0, 0, 20);
            TextStyle.drawRight(TextStyle.modeNormal, g, this.label, 20, 7, 0, -1, -16777216);
        }
        if (this.checked) {
            // Check mark icon 9 is drawn over the box at (2, 3).
            Graphics.drawImage(g, 9, 0, 2, 3, 20);
        }
    }

    @Override
    public Vector getChildren() {
        Vector children;
        children = new Vector();
        if (!this.highlighted && !this.enabled) {
            // The hit area's id is channelId, which drawPart passes to the listener as the
            // toggle's id.
            children.addElement(new Event(this.channelId, 0, 0, this.width, this.height, null, this));
        }
        return children;
    }

    @Override
    public void drawPart(Event event, int x, int y) {
        if (!this.highlighted && !this.enabled) {
            // The flip comes before notifying, so the listener reads the new state from checked.
            this.checked = !this.checked;
            this.listener.onLayerSetting(event.id, this.checked, this);
            Device.getInstance().playTapFeedback();
        }
    }

    @Override
    public void prepare() {
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
