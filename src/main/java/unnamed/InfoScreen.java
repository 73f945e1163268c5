/*
 * Shows a message dialog. The text is wrapped into lines once, when the screen is built. Each
 * paint draws the frame and then stacks those lines around the middle of the content area. The
 * single OK button raises event 100, and onEvent closes the screen on that id.
 */
package unnamed;

public class InfoScreen extends Screen {
    private String[] labels;

    public InfoScreen(String text, Display display) {
        this.dialogType = 1;
        this.setSize(230, 150);
        this.display = display;
        // Wrapping is done once here, at a width of 200, so paint only has to walk the stored
        // lines.
        this.labels = TextStyle.wrapToArray(TextStyle.modeNormal, text, 200);
        // The OK button raises 100, the id that onEvent closes on.
        this.addButton(Strings.buttonOk, 100);
    }

    @Override
    public void paint(FrameGraphics g) {
        drawFrame(g, this.x, this.y, this.width, this.height, Strings.frameTitle, (byte) 2, this.closable);
        fillArea(g, 6, 33, this.width - 12, this.height - 48, -11, 55, 56);
        for (int i = 0; i < this.labels.length; i++) {
            // Lines are 12 apart, and the block is shifted up by half its height (line count times
            // 6). For example, three lines land at content middle + 2, + 14 and + 26.
            TextStyle.drawAndMeasure(TextStyle.modeNormal, g, this.labels[i], 14, (this.getContentHeight() / 2) + 20 + (i * 12) - (this.labels.length * 6), 0, -1, -16777216);
        }
    }

    @Override
    public void onEvent(Event event, int eventType, int parameter) {
        if (event.id == 100) {
            this.close();
        }
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onLayerSetting(int id, Object value, AbstractLayer layer) {
    }
}
