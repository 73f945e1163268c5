package unnamed;

import java.util.Vector;

public class MessagePanel extends Screen2 {
    private GridLayout itemList;
    public int value = 0;

    public String[] labels;

    public MessagePanel(ScreenContext context, ByteReader reader) {
        try {
            layoutMode = 2;
            this.context = context;
            setSize(280, 160);
            setTitle(Strings.noticeTitle, 1000);
            // Any read failure is swallowed, so value stays 0.
            value = reader.packet.input.readInt();
            // The wrap width equals the grid width so each wrapped line fits one grid row.
            labels = TextRenderer.wrapToArray(TextRenderer.modeNormal, Strings.noticeText, width - 35);
            // Row height 14 matches the line spacing in paint; 112 / 14 gives eight visible lines,
            // with one row per wrapped line.
            itemList = new GridLayout((byte) 1, 15, 14, width - 35, 112, 14, labels.length);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onMessage(int code, Object data, AbstractLayer from) {
    }

    @Override
    public void paint(Graphics2 g) {
        drawBox(g, 0, 0, width, height, 80, 55, 56);
        renderTo(g, itemList);
        for( int i = 0; i < labels.length; i++ ) {
            if (!itemList.isVisible(i)) continue;
            // the first line carries the value
            if(i == 0)
                TextRenderer.drawAligned(TextRenderer.modeNormal, g, StringUtil.substitute(labels[i], StringUtil.formatNumber(value)), 0, i * 14 + 5, 0, -1);
            else
            TextRenderer.drawAligned(TextRenderer.modeNormal, g, labels[i], 0, i * 14 + 5, 0, -1);
        }
        drawBorder(g);
    }

    @Override
    public void handleEvent(Event c, int id, int effectId) {
        super.handleEvent(c, id, effectId);
        // Code 1000 is the one registered with setTitle.
        if (c.code == 1000)
            try {
                ByteReader.obtain((byte) -83).release();
            } catch (Exception e) {
                StringUtil.logError(e);
            }
    }

    @Override
    public void reset() {
        itemList.animate();
    }

    @Override
    public Vector getComponents() {
        Vector children = new Vector<>();
        children.addElement(itemList.createButton(1010, this));
        return children;
    }

}
