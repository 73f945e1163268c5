package unnamed;

import java.util.Vector;

/**
 * A harbor that sells nodes (Game.nodes), as the server opens it: the player's money and level,
 * and a row for each node. A tapped row shows the node in a text popup (ItemMenuPanel) whose
 * Confirm checks the money and level and asks to buy; yes (2003) sends the purchase.
 */
public class HarborScreen extends Harbor {
    // the purchase of the picked node (items[2]): byte node id; the server answers with the harbor
    public static final int BUY_NODE = -9;
    public String[] names;
    private Scroller list;

    public HarborScreen(Display d, Packet p) {
        super(d);
        this.setSize(300, 200);
        this.closable = true;
        this.setMenu(new Message(0, new String[] { Strings.harborTitle }), 0, 60, 1);
        this.mode = p.readByte();
        this.money = p.readLong();
        this.level = p.readInt();
        this.names = new String[p.readByte()];
        Game.getInstance().nodes = new Node[this.names.length];
        for (int i = 0; i < this.names.length; i++) {
            this.names[i] = p.readString();
            Node node = Game.getInstance().nodes[i] = new Node();
            node.price = p.readLong();
            node.requiredLevel = p.readInt();
        }
        this.items = new IntSetting[] { new IntSetting(0), new IntSetting(1), new IntSetting(2, -1) };
        this.list = new Scroller((byte) 1, 10, 60, this.width - 20, 100, 18, this.names.length);
        this.selectItem(0);
    }

    @Override
    public void paint(FrameGraphics g) {
        super.paint(g);
        TextStyle.drawAligned(TextStyle.modeNormal, g, Log.formatNumber(this.money) + Strings.amountSuffix + "  Lv " + this.level, 12, 45, 0, -1);
        this.renderTo(g, this.list);
        for (int i = 0; i < this.names.length; i++) {
            Node node = Game.getInstance().nodes[i];
            if (i == this.list.pendingIndex) {
                g.setColor(13136426);
                g.fillRect(0, i * 18, this.list.width, 18);
            }
            TextStyle.drawAligned(TextStyle.modeNormal, g, this.names[i] + "  " + Log.formatNumber(node.price) + "  Lv " + node.requiredLevel, 4, i * 18 + 9, 0, -1);
        }
        this.drawFrame(g);
    }

    @Override
    public void onEvent(Event e, int x, int y) {
        if (e.id == 1003 && e.source.pendingIndex >= 0) {
            this.items[2].value = e.source.pendingIndex;
            Node node = Game.getInstance().nodes[this.items[2].value];
            String text = this.names[this.items[2].value] + ": " + Log.formatNumber(node.price) + Strings.amountSuffix + ", Lv " + node.requiredLevel;
            this.closePopup(this.popup);
            this.popup = (Widget) this.addWidget(new ItemMenuPanel(40, 50, 200, this, text, this.mode != 5));
        } else if (e.id == 2003) {
            try {
                Packet p = Packet.create((byte) BUY_NODE);
                p.writeByte(this.items[2].value);
                p.send();
            } catch (Exception ex) {
                Log.logException(ex);
            }
        } else {
            super.onEvent(e, x, y);
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        this.list.animate();
    }

    @Override
    public Vector getChildren() {
        Vector v = super.getChildren();
        v.addElement(this.list.createEvent(1003, this));
        return v;
    }
}
