/*
 * Shows a fixed 280 by 160 notice dialog: Strings.noticeText is wrapped into lines that scroll in
 * a Scroller, and the first line is formatted with an int read from the packet given at
 * construction. The dialog's single button, id 1000, sends a packet with opcode -83.
 */
package unnamed;

import java.util.Vector;

public class MessagePanel extends Display {
    private Scroller itemList;
    public int value = 0;

    public String[] labels;

    public MessagePanel(Display context, Packet packet) {
        try {
            dialogType = 2;
            this.context = context;
            setSize(280, 160);
            addButton(Strings.noticeTitle, 1000);
            labels = TextStyle.wrapToArray(TextStyle.modeNormal, Strings.noticeText, width - 35);
            // The 14-pixel row height here matches the i * 14 + 5 line spacing in paint.
            itemList = new Scroller((byte) 1, 15, 14, width - 35, 112, 14, labels.length);
            // Read last, so a read failure leaves the panel whole and value 0.
            value = packet.reader.readInt();
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void onLayerSetting(int code, Object data, AbstractLayer from) {
    }

    @Override
    public void paint(FrameGraphics g) {
        fillArea(g, 0, 0, width, height, 80, 55, 56);
        renderTo(g, itemList);
        for( int i = 0; i < labels.length; i++ ) {
            // Lines that isNear rejects are not drawn.
            if (!itemList.isNear(i)) continue;
            // the first line carries the value
            if(i == 0)
                TextStyle.drawAligned(TextStyle.modeNormal, g, Log.format(labels[i], Log.formatNumber(value)), 0, i * 14 + 5, 0, -1);
            else
            TextStyle.drawAligned(TextStyle.modeNormal, g, labels[i], 0, i * 14 + 5, 0, -1);
        }
        // The frame is drawn last, so it lies over the text.
        drawFrame(g);
    }

    @Override
    public void onEvent(Event event, int x, int y) {
        super.onEvent(event, x, y);
        // 1000 is the id of the button added in the constructor.
        if (event.id == 1000)
            try {
                Packet.create((byte) -83).send();
            } catch (Exception e) {
                Log.logException(e);
            }
    }

    @Override
    public void onUpdate() {
        // Advances the scroller's animation on every update.
        itemList.animate();
    }

    @Override
    public Vector getChildren() {
        Vector children = new Vector<>();
        // The scroller is the panel's only child, with event id 1010.
        children.addElement(itemList.createEvent(1010, this));
        return children;
    }

}
