package unnamed;

import java.util.Vector;

/**
 * A push button with a label. A click sends an Event with the button's id to its listener.
 */
public class Button extends Widget {
    public String text;
    public int id;
    // image drawn on the button, 0 for none
    public int icon;

    public Button(int x, int y, String text, Display listener, int id) {
        this.text = text;
        this.listener = listener;
        this.id = id;
        this.setPosition(x, y);
        this.setSize(Math.max(60, TextStyle.measureUnits(TextStyle.modeNormal, text) + 16), 20);
    }

    // Moves the button dy units down (up for a negative dy) from where it was placed.
    public void setOffsetY(int dy) {
        this.setPosition(this.x, this.y + dy);
    }

    // The enabled flag greys the button and takes its area away; a locked button stays so.
    public boolean locked;

    public void setDisabled(boolean disabled) {
        this.setEnabled(disabled || this.locked);
    }

    // An icon button (label "" and a size of 0) takes the icon's size.
    public Button(int x, int y, int w, int h, String text, Display listener, int id, int icon) {
        this(x, y, text, listener, id);
        this.icon = icon;
        if (w > 0 && h > 0) {
            this.setSize(w, h);
        } else if (text.length() == 0) {
            this.setSize(Graphics.SIZE, Graphics.SIZE);
        }
    }

    // Moves the button dy down (up for a negative dy), as a bottom-row button is nudged.
    public void setPadding(int dy) {
        this.setPosition(this.x, this.y + dy);
    }

    // Inside a window it is drawn at its place there; in a button row, at the current origin.
    @Override
    public void paint(FrameGraphics g) {
        if (this.hidden) {
            return;
        }
        if (this.parent == null) {
            this.drawBody(g);
        }
        else {
            super.paint(g);
        }
    }

    @Override
    public void drawBody(FrameGraphics g) {
        if (this.enabled || this.highlighted) {
            g.setColor(0xFF404040);
        }
        else {
            g.setColor(this.selected || this.flashing || this.isFocused(0) ? 0xFF5080C0 : 0xFF305080);
        }
        g.fillRect(0, 0, this.width, this.height);
        if (this.icon != 0 && this.offsetX < 0) {
            Graphics.drawRotatedFlipped(g, this.icon, 0, this.width / 2, this.height / 2, 3);
        } else if (this.icon != 0) {
            Graphics.drawImage(g, this.icon, 0, this.width / 2, this.height / 2, 3);
        }
        // a label wider than the button is drawn in the small face
        if (TextStyle.measureUnits(TextStyle.modeNormal, this.text) > this.width - 4) {
            TextRenderer.drawText(TextRenderer.smallFont, g, this.text, this.width / 2, this.height / 2, 2, -1, 0);
        } else {
            TextStyle.drawAligned(TextStyle.modeNormal, g, this.text, this.width / 2, this.height / 2, 2, -1);
        }
    }

    @Override
    public void prepare() {
        if (this.locked) {
            this.enabled = true;
        }
        this.selected = this.isFocused(0);
    }

    @Override
    public Vector getChildren() {
        Vector v = new Vector();
        // A disabled or hidden button offers no area.
        if (!this.enabled && !this.hidden) {
            v.addElement(new Event(this.id, 0, 0, this.width, this.height, null, this));
        }
        return v;
    }

    @Override
    public void drawPart(Event event, int x, int y) {
        this.listener.drawPart(event, x, y);
    }

    // A hidden button is neither drawn nor tapped (a Go button shown only for some entries).
    public boolean hidden;

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    // A button lit as if pressed, while the pointer is over the row it stands for.
    public boolean flashing;
    // The icon's offset in its image strip: a negative one is the strip's other half, the icon
    // mirrored (the back arrows of a pager reuse the forward ones).
    public int offsetX;
}
