package unnamed;

public class InfoScreen extends Screen {
    private String[] labels;

    public InfoScreen(String text, Display display) {
        this.screenId = 1;
        this.setSize(230, 150);
        this.display = display;
        // Wraps to 200 px so the text fits inside the 230 px window.
        this.labels = TextStyle.wrapToArray(TextStyle.modeNormal, text, 200);
        this.addButton(Strings.buttonOk, -7);
    }

    @Override
    public void draw(Graphics2 g) {
        drawWindow(g, this.originX, this.originY, this.width, this.height, Strings.frameTitle, (byte) 2, this.modal);
        drawBackground(g, 6, 33, this.width - 12, this.height - 48, -11, 55, 56);
        for (int i = 0; i < this.labels.length; i++) {
            // Centres the n wrapped lines on 12 px spacing, since each line adds 12 and the block
            // shifts up by n × 6. With 3 lines and a screen height of 300 the rows land at 152,
            // 164 and 176.
            TextStyle.drawAndMeasure(TextStyle.modeNormal, g, this.labels[i], 14, (this.getScreenHeight() / 2) + 20 + (i * 12) - (this.labels.length * 6), 0, -1, -16777216);
        }
    }

    @Override
    public void onEvent(Event event, int eventType, int parameter) {
        if (event.type == 100) {
            this.close();
        }
    }

    @Override
    public void tick() {
    }

    @Override
    public void onNotify(int interval, Object delay, AbstractLayer y) {
    }
}
