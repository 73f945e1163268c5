/*
 * Shows a list of strings and reports the row the player taps. The constructor sizes the window
 * and its Scroller from the item count. getChildren sends taps on the list as event 1003, and
 * onEvent turns that into the tapped text for the listener. Any other event goes to Display's own
 * handling.
 */
package unnamed;

import java.util.Vector;

/**
 * A small list window of texts opened under a control; a tap on a row hands that text to the
 * listener (onLayerSetting with id 1003, the control's id) and closes the list.
 */
public class Dialog extends Display {
    public Vector items;
    public Display listener;
    private Scroller list;

    public Dialog(int x, int y, int w, Display listener, Vector items) {
        this.listener = listener;
        this.items = items;
        this.closable = true;
        // The window shows 1 to 6 rows. An empty list still gets one row. Ten items give 6 rows: a
        // height of 6*18+4 = 112, with the Scroller still given all 10.
        int rows = Math.max(1, Math.min(items.size(), 6));
        this.setScreenSize(w, rows * 18 + 4);
        this.setPosition(x, y);
        this.list = new Scroller((byte)1, 2, 2, w - 4, rows * 18, 18, items.size());
    }

    @Override
    public void paint(FrameGraphics g) {
        this.translateBy(g, this.x, this.y);
        g.setColor(0xF0203040);
        g.fillRect(0, 0, this.width, this.height);
        this.renderTo(g, this.list);
        for (int i = 0; i < this.items.size(); ++i) {
            // The row under the pointer gets a highlight band, drawn before its text so the text
            // stays on top.
            if (i == this.list.hoverIndex) {
                g.setColor(0xFF5080C0);
                g.fillRect(0, i * 18, this.list.width, 18);
            }
            TextStyle.drawAligned(TextStyle.modeNormal, g, (String)this.items.elementAt(i), 4, i * 18 + 3, 0, -1);
        }
        this.drawFrame(g);
    }

    @Override
    public void onUpdate() {
        this.list.animate();
    }

    @Override
    public Vector getChildren() {
        Vector v = new Vector();
        v.addElement(this.list.createEvent(1003, this));
        // a tap outside the list closes it
        v.addElement(new Event(-7, -this.x, -this.y, AppController.getInstance().width, AppController.getInstance().height, null, this));
        return v;
    }

    @Override
    public void onEvent(Event e, int x, int y) {
        if (e.id == 1003) {
            int i = e.source.pendingIndex;
            // pendingIndex is checked against the list, so a tap that maps to no row does nothing
            // and leaves the list open.
            if (i >= 0 && i < this.items.size()) {
                this.close();
                this.listener.onLayerSetting(1003, this.items.elementAt(i), this);
            }
        } else {
            super.onEvent(e, x, y);
        }
    }
}
