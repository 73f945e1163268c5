/*
 * Draws the letters of keys as a ten-column grid of 20-pixel cells and makes each cell a tap
 * target whose event id is the letter's index. onEvent maps that id back to the letter and types
 * it into the scene's input field, so paint and getChildren must use the same cell arithmetic.
 */
package unnamed;

import java.util.Vector;

/**
 * The on-screen keyboard: a grid of letters; a tap types its letter into the scene's key buffer.
 */
public class VietnameseKeyboard extends Display {
    public static String keys = "aăâbcdđeêghiklmnoôơpqrstuưvxy";

    public VietnameseKeyboard() {
        this.setSize(10 * 20, 3 * 20);
    }

    @Override
    public void paint(FrameGraphics g) {
        this.translateBy(g, this.x, this.y);
        for (int i = 0; i < keys.length(); ++i) {
            g.setColor(0xFF304860);
            g.fillRect(i % 10 * 20 + 1, i / 10 * 20 + 1, 18, 18);
            TextStyle.drawAligned(TextStyle.modeNormal, g, keys.substring(i, i + 1), i % 10 * 20 + 10, i / 10 * 20 + 10, 2, -1);
        }
    }

    @Override
    public Vector getChildren() {
        Vector v = new Vector();
        for (int i = 0; i < keys.length(); ++i) {
            // Index 13 lands in column 3, row 1: the cell from 60,20 to 80,40, the same square
            // that paint fills.
            v.addElement(new Event(i, i % 10 * 20, i / 10 * 20, i % 10 * 20 + 20, i / 10 * 20 + 20, null, this));
        }
        return v;
    }

    @Override
    public void onEvent(Event event, int x, int y) {
        AppController.getInstance().scene.inputField.typeChar(keys.charAt(event.id));
    }
}
