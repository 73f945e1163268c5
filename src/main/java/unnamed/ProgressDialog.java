package unnamed;

import java.util.Vector;

public class ProgressDialog extends Screen2 {
    public String label;
    public int total;
    public int progress;
    public long startTime;
    public Display parent;
    public int stepCount;

    public ProgressDialog(ScreenContext context, int total, String label, int stepCount) {
        this.context = context;
        this.label = label;
        this.stepCount = stepCount;
        this.parent = context.display;
        setSize(150, 16);
        // Centres the 150-wide dialog horizontally (half width is 75) and places it 100 above the
        // bottom edge.
        setPosition(Game.getInstance().indexN / 2 - 75, Game.getInstance().height - 100);
        hidden = false;
        this.total = total;
        startTime = StringUtil.currentTime();
    }

    @Override
    public void draw(Graphics g) {
        // Integer percent, so total must be non-zero. With progress 300, total 1200 and width 150:
        // pct 25, w 148, fill 37.
        int pct = (progress * 100) / total;
        int w = width - 2;
        int h = height - 2;
        int fill = (pct * w) / 100;
        g.setColor(-16777216);
        g.fillRect(2, 2, w, h);
        BarRenderer.drawBar(g, 0x5d, 0, 2, 2, fill, h);
        TextRenderer.drawPlain(g, label + ": " + pct + "%", width / 2, height / 2, 2, -7079423);
        Painter.drawSprite(g, 376, 0, width, height, 0);
        Painter.drawSprite(g, 376, -180, width, 0, 0);
        Painter.drawSprite(g, 376, -360, 0, height, 0);
        Painter.drawSprite(g, 376, 180, 0, 0, 0);
        BarRenderer.drawBar(g, 375, 90, 2, height, width - 2, 2);
        BarRenderer.drawBar(g, 375, -270, 2, 0, width - 2, 2);
        BarRenderer.drawBar(g, 375, 0, width, 2, 2, height - 2);
        BarRenderer.drawBar(g, 375, -360, 0, 2, 2, height - 2);
    }

    @Override
    public void onMessage(int msgType, Object data, Channel channel) {
    }

    @Override
    public void onAction(Event event, int x, int y) {
        try {
            // Any action sends the (byte) 7 request; send failures are ignored.
            new ByteReader((byte) 7).send();
        } catch (Exception exception) {
        }
    }

    @Override
    public void tick() {
        // Progress is time elapsed since construction, clamped to total so the bar never passes
        // 100%.
        progress = (int) (StringUtil.currentTime() - startTime);
        if (progress > total) {
            progress = total;
        }
    }

    @Override
    public Vector buildButtons() {
        Vector list = new Vector();
        // Offset by -x, -y so one event covers the whole screen in dialog coordinates.
        list.add(new Event(1000, -x, -y, Game.getInstance().indexN - x, Game.getInstance().height - y, null, this));
        return list;
    }
}
