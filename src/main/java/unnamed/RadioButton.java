package unnamed;

import java.util.Vector;

/**
 * One option of a group that shares an IntSetting. Picking it stores its index in the setting and
 * tells the listener, with the setting's id.
 */
public class RadioButton extends Widget {
    public String label;
    public IntSetting setting;
    public int index;

    public RadioButton(int x, int y, String label, Display listener, IntSetting setting) {
        this.label = label;
        this.listener = listener;
        this.setting = setting;
        // its index in the group is the count of options made before it
        for (int i = 0; i < listener.children.size(); ++i) {
            if (listener.children.elementAt(i) instanceof RadioButton && ((RadioButton)listener.children.elementAt(i)).setting == setting) {
                ++this.index;
            }
        }
        this.selected = setting.value == this.index;
        this.setPosition(x, y);
        this.setSize(TextStyle.measureUnits(TextStyle.modeNormal, label) + 20, 16);
    }

    @Override
    public void drawBody(FrameGraphics g) {
        g.setColor(0xFFC0C0C0);
        g.fillRect(2, 2, 12, 12);
        if (this.selected) {
            g.setColor(0xFF205080);
            g.fillRect(5, 5, 6, 6);
        }
        TextStyle.drawAligned(TextStyle.modeNormal, g, this.label, 20, 8, 0, -1);
    }

    // A radio that shows a number (a weapon group's load) has the number as its label.
    @Override
    public void setValue(int value) {
        super.setValue(value);
        this.label = Log.formatNumber(value);
    }

    // A radio changes only when it is picked; its window may set selected itself.
    @Override
    public void prepare() {
    }

    @Override
    public Vector getChildren() {
        Vector v = new Vector();
        v.addElement(new Event(this.setting.id, 0, 0, Math.max(this.width, 16), this.height, null, this));
        return v;
    }

    @Override
    public void drawPart(Event event, int x, int y) {
        this.setting.value = this.index;
        for (int i = 0; i < this.listener.children.size(); ++i) {
            Object o = this.listener.children.elementAt(i);
            if (o instanceof RadioButton && ((RadioButton)o).setting == this.setting) {
                ((RadioButton)o).selected = o == this;
            }
        }
        this.listener.onLayerSetting(this.setting.id, this.setting, this);
    }
}
