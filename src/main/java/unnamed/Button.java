package unnamed;

import java.util.Vector;

/**
 * A push button with a label. A click sends an Event with the button's id to its listener.
 */
public class Button extends Widget {
    public String text;
    public int id;

    public Button(int x, int y, String text, Display listener, int id) {
        this.text = text;
        this.listener = listener;
        this.id = id;
        this.setPosition(x, y);
        this.setSize(Math.max(70, TextStyle.measureUnits(TextStyle.modeNormal, text) + 16), 20);
    }

    // Inside a window it is drawn at its place there; in a button row, at the current origin.
    @Override
    public void paint(Graphics2 g) {
        if (this.parent == null) {
            this.drawBody(g);
        }
        else {
            super.paint(g);
        }
    }

    @Override
    public void drawBody(Graphics2 g) {
        if (this.enabled || this.highlighted) {
            g.setColor(0xFF404040);
        }
        else {
            g.setColor(this.selected || this.isFocused(0) ? 0xFF5080C0 : 0xFF305080);
        }
        g.fillRect(0, 0, this.width, this.height);
        TextStyle.drawAligned(TextStyle.modeNormal, g, this.text, this.width / 2, 4, 2, -1);
    }

    @Override
    public void prepare() {
        this.selected = this.isFocused(0);
    }

    @Override
    public Vector getChildren() {
        Vector v = new Vector();
        // A disabled button offers no area.
        if (!this.enabled) {
            v.addElement(new Event(this.id, 0, 0, this.width, this.height, null, this));
        }
        return v;
    }

    @Override
    public void drawPart(Event event, int x, int y) {
        this.listener.drawPart(event, x, y);
    }
}
