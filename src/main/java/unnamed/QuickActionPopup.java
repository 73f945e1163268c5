package unnamed;

import java.util.Vector;

/**
 * The chat window's popup for the entry that waits for an answer (Game.pendingText, until
 * Game.expiryTime): its text in a box; a tap answers it, reporting actionId with Game.pendingId
 * to the window, and closes the popup.
 */
public class QuickActionPopup extends WidgetBatch {
    public int actionId;
    private String[] lines;

    public QuickActionPopup(int x, int y, int actionId, Display canvas) {
        this.parent = canvas;
        this.listener = canvas;
        this.actionId = actionId;
        this.lines = TextStyle.wrapToArray(TextStyle.modeNormal, Game.getInstance().pendingText, 110);
        this.setSize(120, Math.max(20, this.lines.length * 14 + 8));
        // kept inside the window
        this.setPosition(Math.max(0, x), Math.max(0, y));
    }

    @Override
    public void drawBody(FrameGraphics g) {
        this.drawPanel(g, 0, 0, this.width, this.height, -11, 0x54, 5, 1, 1);
        for (int i = 0; i < this.lines.length; ++i) {
            TextStyle.drawRight(TextStyle.modeNormal, g, this.lines[i], 5, 11 + i * 14, 0, -1, 0xFF000000);
        }
    }

    @Override
    public void prepare() {
    }

    @Override
    public Vector getChildren() {
        Vector v = new Vector();
        v.addElement(new Event(this.actionId, 0, 0, this.width, this.height, null, this));
        return v;
    }

    @Override
    public void drawPart(Event e, int x, int y) {
        this.parent.closePopup(this);
        this.listener.onLayerSetting(this.actionId, Integer.valueOf(Game.getInstance().pendingId), this);
    }
}
