package unnamed;

import java.util.Vector;

/**
 * A layer drawn over every scene; it holds the panels added to it and updates and draws them in
 * order.
 */
public class HudLayer {
    private static HudLayer instance = new HudLayer();
    public Vector panels = new Vector();

    public static HudLayer getInstance() {
        return instance;
    }

    public void update() {
        for (int i = 0; i < this.panels.size(); ++i) {
            ((AbstractLayer)this.panels.elementAt(i)).prepare();
        }
    }

    public void paint(Graphics2 g) {
        for (int i = 0; i < this.panels.size(); ++i) {
            ((AbstractLayer)this.panels.elementAt(i)).drawBody(g);
        }
    }
}
