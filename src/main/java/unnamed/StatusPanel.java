package unnamed;

public class StatusPanel extends Cell {
    private byte state;
    private String statusText;

    public StatusPanel(int x, int y, int width, String title, Display parent, int z, int height, int state) {
        super(x, y, width, title, parent, 0, 2);
        statusText = "";
        fontSize = 8;
        // State picks the value suffix: 2 and 3 use one colour, 0 and 1 another, and any other
        // value draws no value text.
        this.state = (byte) state;
        scrollLayout = new ScrollLayout((byte) 0, 5, 2, super.width - 32, super.height - 4, super.width, 0);
    }

    @Override
    public void draw(Graphics g) {
        // The background bar is drawn at twice the panel height less 6.
        BarRenderer.drawBar(g, 305, 0, 0, 2, width, height * 2 - 6);
        super.draw(g);
        Button btn = control;
        // The formatted value is drawn only when the control is not a VietnameseKeyboard.
        if (!(btn instanceof VietnameseKeyboard)) {
            drawAt(g, btn.x + x, btn.y + y);
            if (state == 2)
                TextRenderer.drawRight(TextRenderer.modeNormal, g, StringUtil.formatValue(getValue()) + " " + Strings.statusLabels[0], 5, 29, 0, -2560, 0xff000000);
            else if (state == 3)
                TextRenderer.drawRight(TextRenderer.modeNormal, g, StringUtil.formatValue(getValue()) + " " + Strings.statusLabels[1], 5, 29, 0, -2560, 0xff000000);
            else if (state == 0)
                TextRenderer.drawRight(TextRenderer.modeNormal, g, StringUtil.formatValue(getValue()) + " " + Strings.statusLabels[2], 5, 29, 0, -3089954, 0xff000000);
            else if (state == 1)
                TextRenderer.drawRight(TextRenderer.modeNormal, g, StringUtil.formatValue(getValue()) + " " + Strings.statusLabels[3], 5, 29, 0, -3089954, 0xff000000);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Re-read after super.refresh() so the cached text matches the refreshed value.
        statusText = StringUtil.formatValue(getValue());
    }
}
