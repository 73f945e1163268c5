package unnamed;

import java.util.Vector;

/**
 * A one-row field for an amount (digits only): the box with the typed number, an edit button at
 * its right end, and below it the value with its unit.
 */
public class StatusPanel extends TextInputField {
    private byte state;
    private String statusText;
    // the text size of the field; the edit button is as tall as a row of it
    public int fontSize;
    // the gap between the text area and the edit button
    public int spacing;
    // the area of the box that shows the text; the edit button stands right of it
    public ScrollLayout scrollLayout;
    // the edit button; where an on-screen keyboard stands in for it, it is not drawn
    public AbstractLayer editButton = new Button(0, 0, "...", null, -1002);

    public StatusPanel(int x, int y, int width, String title, Display parent, int z, int height, int state) {
        super(x, y, width, title, parent, 2, 1);
        statusText = "";
        fontSize = 8;
        // State picks the value suffix: 2 and 3 use one colour, 0 and 1 another, and any other
        // value draws no value text.
        this.state = (byte) state;
        scrollLayout = new ScrollLayout((byte) 0, 5, 2, super.width - 32, super.height - 4, super.width, 0);
    }

    @Override
    public void drawBody(FrameGraphics g) {
        // The background bar is drawn at twice the panel height less 6.
        BarRenderer.drawBar(g, 305, 0, 0, 2, width, height * 2 - 6);
        super.drawBody(g);
        AbstractLayer btn = editButton;
        // The formatted value is drawn only when the editButton is not a VietnameseKeyboard.
        if (!(btn instanceof VietnameseKeyboard)) {
            drawAt(g, btn.x + x, btn.y + y);
            if (state == 2)
                TextStyle.drawRight(TextStyle.modeNormal, g, Log.formatNumber(getValue()) + " " + Strings.statusLabels[0], 5, 29, 0, -2560, 0xff000000);
            else if (state == 3)
                TextStyle.drawRight(TextStyle.modeNormal, g, Log.formatNumber(getValue()) + " " + Strings.statusLabels[1], 5, 29, 0, -2560, 0xff000000);
            else if (state == 0)
                TextStyle.drawRight(TextStyle.modeNormal, g, Log.formatNumber(getValue()) + " " + Strings.statusLabels[2], 5, 29, 0, -3089954, 0xff000000);
            else if (state == 1)
                TextStyle.drawRight(TextStyle.modeNormal, g, Log.formatNumber(getValue()) + " " + Strings.statusLabels[3], 5, 29, 0, -3089954, 0xff000000);
        }
    }

    // The typed number; 0 while the field is empty or holds no number.
    public int getValue() {
        try {
            return Integer.parseInt(this.content.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // Places the edit button right of the text area, as tall as a row of fontSize.
    public void refresh() {
        this.editButton.setDimensions(this.scrollLayout.x + this.scrollLayout.width + this.spacing, 0);
        this.editButton.setScreenSize(this.fontSize * 2 + 6, this.fontSize * 2 + 6);
        // Re-read after super.refresh() so the cached text matches the refreshed value.
        statusText = Log.formatNumber(getValue());
    }

    /** Draws the edit button at x, y of the window, then goes back to the field's origin. */
    public void drawAt(FrameGraphics g, int x, int y) {
        this.translateBy(g, this.parent.x + x, this.parent.y + y);
        this.editButton.drawBody(g);
        this.translateBy(g, this.getWidth(), this.getHeight());
    }

    @Override
    public void prepare() {
        this.refresh();
        super.prepare();
    }

    @Override
    public Vector getChildren() {
        Vector v = super.getChildren();
        v.addElement(new Event(-1002, this.editButton.x, this.editButton.y, this.editButton.x + this.editButton.width, this.editButton.y + this.editButton.height, null, this));
        return v;
    }

    // The edit button gives the field the focus, as a tap on an empty field does.
    @Override
    public void drawPart(Event event, int x, int y) {
        if (event.id == -1002) {
            BarRenderer.openEditor(this, this.content, this.defaultText, this.maxLength, this.inputType, false);
        } else {
            super.drawPart(event, x, y);
        }
    }
}
