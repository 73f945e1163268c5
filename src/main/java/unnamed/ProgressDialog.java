/*
 * Draws a 150 by 16 progress bar, centred and 100 pixels above the bottom of the screen, that
 * fills by elapsed wall-clock time rather than by reported work. onUpdate sets progress to the
 * milliseconds since construction, capped at total, and paint turns that into a percentage. Any
 * tap anywhere on the screen sends packet 7.
 */
package unnamed;

import java.util.Vector;

public class ProgressDialog extends Display {
    public String label;
    public int total;
    public int progress;
    public long startTime;
    public Display parent;
    public int stepCount;

    public ProgressDialog(Display context, int total, String label, int stepCount) {
        this.context = context;
        this.label = label;
        this.stepCount = stepCount;
        this.parent = context.display;
        setSize(150, 16);
        setPosition(AppController.getInstance().width / 2 - 75, AppController.getInstance().height - 100);
        closable = false;
        this.total = total;
        startTime = Log.currentTimeMillis();
    }

    @Override
    public void paint(FrameGraphics g) {
        // Example: with total 2000 and 500 ms elapsed, pct is 25, and with width 150 the fill is
        // 25 * 148 / 100 = 37 pixels.
        int pct = (progress * 100) / total;
        int w = width - 2;
        int h = height - 2;
        int fill = (pct * w) / 100;
        g.setColor(-16777216);
        g.fillRect(2, 2, w, h);
        BarRenderer.drawBar(g, 0x5d, 0, 2, 2, fill, h);
        TextStyle.drawPlain(g, label + ": " + pct + "%", width / 2, height / 2, 2, -7079423);
        // Four rotated copies of image 376 mark the corners, then four 2-pixel strips of 375 join
        // them along the edges.
        Graphics.drawRotated(g, 376, 0, width, height, 0);
        Graphics.drawRotated(g, 376, -180, width, 0, 0);
        Graphics.drawRotated(g, 376, -360, 0, height, 0);
        Graphics.drawRotated(g, 376, 180, 0, 0, 0);
        BarRenderer.drawBar(g, 375, 90, 2, height, width - 2, 2);
        BarRenderer.drawBar(g, 375, -270, 2, 0, width - 2, 2);
        BarRenderer.drawBar(g, 375, 0, width, 2, 2, height - 2);
        BarRenderer.drawBar(g, 375, -360, 0, 2, 2, height - 2);
    }

    @Override
    public void onLayerSetting(int msgType, Object data, AbstractLayer channel) {
    }

    @Override
    public void onEvent(Event event, int x, int y) {
        try {
            // Send failures are swallowed, so the dialog stays as it is.
            new Packet((byte) 7).send();
        } catch (Exception exception) {
        }
    }

    @Override
    public void onUpdate() {
        progress = (int) (Log.currentTimeMillis() - startTime);
        if (progress > total) {
            progress = total;
        }
    }

    @Override
    public Vector getChildren() {
        Vector list = new Vector();
        // The single hit area spans the whole app screen in this dialog's coordinates, so taps
        // outside the bar also reach onEvent.
        list.add(new Event(1000, -x, -y, AppController.getInstance().width - x, AppController.getInstance().height - y, null, this));
        return list;
    }
}
