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

    // True when x, y lies on one of the panels (the world under it takes no taps).
    public boolean hitTest(int x, int y) {
        for (int i = 0; i < this.panels.size(); ++i) {
            AbstractLayer p = (AbstractLayer)this.panels.elementAt(i);
            if (x >= p.x && y >= p.y && x < p.x + p.width && y < p.y + p.height) {
                return true;
            }
        }
        return false;
    }

    // The hit area under x, y of the panel drawn topmost there, or null; the panels' areas are
    // relative to the panels.
    public Event hit(int x, int y) {
        for (int i = this.panels.size() - 1; i >= 0; --i) {
            AbstractLayer p = (AbstractLayer)this.panels.elementAt(i);
            Vector v = p.getChildren();
            for (int j = 0; v != null && j < v.size(); ++j) {
                Event e = (Event)v.elementAt(j);
                if (e.contains(x - p.getWidth(), y - p.getHeight())) {
                    return e;
                }
            }
        }
        return null;
    }

    public void paint(FrameGraphics g) {
        for (int i = 0; i < this.panels.size(); ++i) {
            // each panel at its own place, whatever window was drawn last
            ((AbstractLayer)this.panels.elementAt(i)).paintNested(g);
        }
    }
}
