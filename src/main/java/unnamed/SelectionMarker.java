package unnamed;

/**
 * The marker drawn over the selected thing on the map (Game.selected): a small down arrow at its
 * position.
 */
public class SelectionMarker extends Placeable {
    public void draw(FrameGraphics g) {
        this.drawAt(g, 0, 0);
    }

    // dx, dy shift the marker from its position
    public void drawAt(FrameGraphics g, int dx, int dy) {
        int bob = AppController.getInstance().tickCount / 4 % 2;
        g.setColor(0xFFFFF600);
        for (int row = 0; row < 4; ++row) {
            g.fillRect(this.x + dx - 4 + row, this.y + dy - 6 + row + bob, 9 - row * 2, 1);
        }
    }
}
