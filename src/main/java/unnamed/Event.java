package unnamed;

/**
 * A hit area of a layer: an action id, its edges relative to the layer, the scroller that owns it
 * (if any), the layer that handles it and optional data.
 */
public class Event {
    public int id;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public Scroller source;
    public AbstractLayer layer;
    public Object data;
    public Component anchor;

    public Event(int id, int left, int top, int right, int bottom, Scroller source, AbstractLayer layer) {
        this.id = id;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.source = source;
        this.layer = layer;
        // the area's top-left corner in its window (a widget's place plus the edges), where a
        // popup for the tapped control opens
        this.anchor = new Component();
        this.anchor.x = left + (layer instanceof BaseWidget ? ((BaseWidget)layer).x : 0);
        this.anchor.y = top + (layer instanceof BaseWidget ? ((BaseWidget)layer).y : 0);
    }

    public Event(int id, int left, int top, int right, int bottom, Scroller source, AbstractLayer layer, Object data) {
        this(id, left, top, right, bottom, source, layer);
        this.data = data;
    }

    public boolean contains(int x, int y) {
        return x >= this.left && x < this.right && y >= this.top && y < this.bottom;
    }
}
