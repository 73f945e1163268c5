package unnamed;

import java.util.Vector;

/**
 * One message tab of the chat window (GameScreen): the lines of its kind, newest last, in a
 * scrolling list. The lines of every kind are kept here, so a tab shows what came while it was
 * closed; the unread count is its badge. Tapping a line selects it and raises the tab's event on
 * the window.
 */
public class GameState extends Widget {
    // all lines per kind, and how many came since the kind's tab was last looked at
    public static Vector[] lines = new Vector[] { new Vector(), new Vector(), new Vector(), new Vector(), new Vector() };
    public static short[] unread = new short[5];
    // the line picked last (its key is the sender, or the other player of a private talk) in any tab
    public static String selectedKey;
    public static MenuItem selectedEntry;
    // the player (or option) that a menu opened a private talk about last (Game.openChat)
    public static String selectedName;
    public static String selectedOption;
    public Vector items = new Vector();
    public boolean hidden;
    public byte kind;
    public int eventId;
    public Scroller list;
    // the rows drawn: each line wrapped to the list's width as a chat bubble wraps its text, the
    // line of each row, and how many lines they were made from
    public Vector rows = new Vector();
    public Vector rowItems = new Vector();
    public int wrapped;

    public GameState(int x, int y, int width, int height, Display canvas, byte kind, int eventId, int rowHeight) {
        this.parent = canvas;
        this.listener = canvas;
        this.kind = kind;
        this.eventId = eventId;
        this.setPosition(x, y);
        this.setSize(width, height);
        this.items = lines[kind];
        this.list = new Scroller((byte) 1, 0, 0, width, height, rowHeight, this.items.size());
        this.wrap();
        this.refresh();
    }

    /** A line that came in for a kind of tab (0 to 4): key is who sent it. The game's own notices (kind 7: coins, gems) go to the last tab. */
    public static void post(int kind, String key, String text) {
        post(kind, key, key, text);
    }

    // The same, kept under key (in the private tab, the player that the talk is with) and shown as writer's line.
    public static void post(int kind, String key, String writer, String text) {
        kind = Math.min(kind, lines.length - 1);
        lines[kind].addElement(new MenuItem(kind, writer + ": " + text, key));
        ++unread[kind];
    }

    // The shown tab of the open chat window, or null when none is open.
    public static GameState current() {
        return Game.getInstance().gameScreen == null ? null : shown;
    }

    // the tab that the chat window showed last
    private static GameState shown;

    /** Scrolls to the newest line. */
    public void refresh() {
        this.list.setPosition(this.rows.size());
    }

    // A long line takes as many rows as it needs; the list scrolls by rows.
    private void wrap() {
        this.rows.removeAllElements();
        this.rowItems.removeAllElements();
        for (int i = 0; i < this.items.size(); ++i) {
            MenuItem m = (MenuItem) this.items.elementAt(i);
            String[] parts = TextStyle.wrapToArray(TextStyle.modeNormal, m.label, this.width - 8);
            for (int k = 0; k < parts.length; ++k) {
                this.rows.addElement(parts[k]);
                this.rowItems.addElement(m);
            }
        }
        this.wrapped = this.items.size();
        this.list.configure(1, this.list.cellSize, this.rows.size());
    }

    // The tab is looked at: its lines are no longer unread.
    public void clearItems() {
        unread[this.kind] = 0;
    }

    public short getCount() {
        return unread[this.kind];
    }

    public void select(String key) {
        selectedKey = key;
        for (int i = 0; i < this.items.size(); ++i) {
            MenuItem m = (MenuItem) this.items.elementAt(i);
            if (m.key != null && m.key.equals(key)) {
                selectedEntry = m;
                this.list.setPosition(this.rowItems.indexOf(m));
            }
        }
    }

    // Called by the window every tick: new lines join the list; with auto refresh on, the list
    // follows them.
    public void onUpdate() {
        if (this.wrapped != this.items.size()) {
            this.wrap();
            if (Game.getInstance().autoRefresh) {
                this.refresh();
            }
        }
    }

    @Override
    public void prepare() {
        if (!this.hidden) {
            shown = this;
        }
        this.list.animate();
    }

    @Override
    public void drawBody(FrameGraphics g) {
        if (this.hidden) {
            return;
        }
        this.fillArea(g, 0, 0, this.width, this.height, -11, 55, 56);
        this.renderTo(g, this.list);
        for (int i = 0; i < this.rows.size(); ++i) {
            if (this.list.isNear(i)) {
                MenuItem m = (MenuItem) this.rowItems.elementAt(i);
                TextStyle.drawRight(TextStyle.modeNormal, g, (String) this.rows.elementAt(i), 4, i * this.list.cellSize + this.list.cellSize / 2, 0, m == selectedEntry ? -2560 : -1, 0xFF000000);
            }
        }
        this.drawFrame(g);
    }

    @Override
    public Vector getChildren() {
        Vector v = new Vector();
        if (!this.hidden) {
            v.addElement(this.list.createEvent(this.eventId, this));
        }
        return v;
    }

    @Override
    public void drawPart(Event e, int x, int y) {
        int i = e.source.pendingIndex;
        if (i >= 0 && i < this.rows.size()) {
            selectedEntry = (MenuItem) this.rowItems.elementAt(i);
            selectedKey = selectedEntry.key;
            this.listener.drawPart(e, x, y);
        }
    }
}
