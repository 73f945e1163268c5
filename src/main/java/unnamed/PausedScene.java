package unnamed;

import java.util.Vector;

/**
 * Shown while the game is paused: the screen dims, and a tap goes back to the game.
 */
public class PausedScene extends Display {
    @Override
    public void paint(FrameGraphics g) {
        g.setColor(0xA0000000);
        g.fillRect(0, 0, AppController.getInstance().width, AppController.getInstance().height);
        TextStyle.drawAligned(TextStyle.modeBold, g, Strings.pausedLabel, AppController.getInstance().width / 2, AppController.getInstance().height / 2, 2, -1);
    }

    @Override
    public Vector getChildren() {
        Vector v = new Vector();
        v.addElement(new Event(0, 0, 0, AppController.getInstance().width, AppController.getInstance().height, null, this));
        return v;
    }

    @Override
    public void onEvent(Event event, int x, int y) {
        AppController.getInstance().resumeScene();
    }
}
