/*
 * Shows a splash image with a progress bar and percentage near the bottom of the screen while
 * loading proceeds. onUpdate adds one to progress per call up to half of maxProgress, and a
 * further tenth per call when autoAdvance is set; increment lets other code add steps but stops at
 * 99 percent. Once progress reaches maxProgress, the next onUpdate clears the owning Client's
 * loadingScreen field. scaleProgress maps progress onto the bar's fill length.
 */
package unnamed;

import java.util.Vector;

public class LoadingScreen extends Display {
    public int progress;
    public int maxProgress;
    public boolean autoAdvance;

    public LoadingScreen(Display context) {
        this.context = context;
        // Width is the screen width minus 240, rounded down to a multiple of 14, plus 192; a 480
        // wide screen gives 238 + 192 = 430.
        this.setSize((Game.getInstance().screenWidth - 240) / 14 * 14 + 192, 26);
        this.setPosition(Game.getInstance().screenWidth / 2 - this.width / 2, Game.getInstance().screenHeight - 35);
        this.progress = 0;
        this.maxProgress = 120;
    }

    private int scaleProgress(int limit) {
        int result;
        try {
            // Example: progress 60 of 120 with limit 354 gives 177.
            result = this.progress * limit / this.maxProgress;
            if (result > limit) {
                result = limit;
            }
        } catch (Exception e) {
            // A zero maxProgress throws on the division and falls back to an empty bar.
            result = 0;
        }
        if (result < 0) {
            result = 0;
        }
        return result;
    }

    @Override
    public void paint(FrameGraphics g) {
        g.save();
        Sprite image = Client.splashImage;
        if (image != null) {
            g.drawRegion(image, 0, 0, image.width, image.height, 0, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight / 2, Game.getInstance().screenWidth * Game.getInstance().scale, Game.getInstance().screenHeight * Game.getInstance().scale, 3);
        }
        this.drawProgress(g, this.left, this.top);
    }

    @Override
    public void onUpdate() {
        // Plain ticking stops at half, 60 of the default 120; the rest comes from autoAdvance or
        // from increment, which stops at 118.
        if (this.progress < this.maxProgress / 2) {
            ++this.progress;
        }
        if (this.progress >= this.maxProgress) {
            // Removal happens one update after progress is clamped to the maximum.
            if (this.context instanceof Client) {
                ((Client)this.context).loadingScreen = null;
            }
        } else {
            if (this.autoAdvance) {
                // Each step adds 12 of 120, so from 60 the bar fills in five updates: 72, 84, 96,
                // 108, 120.
                this.progress += this.maxProgress / 10;
            }
            if (this.progress > this.maxProgress) {
                this.progress = this.maxProgress;
            }
        }
    }

    @Override
    public void onLayerSetting(int eventType, Object eventData, AbstractLayer source) {
    }

    @Override
    public void onEvent(Event event, int mx, int my) {
    }

    public void drawProgress(FrameGraphics g, int x, int y) {
        g.save();
        this.translateBy(g, x, y - Environment.getFont().height / 2);
        g.setColor(-16777216);
        g.drawImage(38, 13, this.width - 76, Painter.heightOf(Environment.progressFill));
        Sprite fill = Environment.progressFill;
        // The fill starts 38 pixels in and spans up to width minus 76, times the game scale; at
        // half progress on a 430 wide bar that is 177 units.
        BarRenderer.draw(g, fill, 0, 0, Painter.widthOf(fill), Painter.heightOf(Environment.progressFill), 0, 38, 13, this.scaleProgress(this.width - 76) * Game.getInstance().scale, Environment.progressFill.height, 20);
        Sprite frame = Environment.progressFrame;
        // The frame's last pixel column is stretched across the gap between the two end caps.
        BarRenderer.draw(g, frame, Painter.widthOf(frame) - 1, 0, 1, Painter.heightOf(Environment.progressFrame), 0, Painter.widthOf(Environment.progressFrame), 0, (this.width - Painter.widthOf(Environment.progressFrame) * 2) * Game.getInstance().scale, Environment.progressFrame.height, 20);
        Sprite leftCap = Environment.progressFrame;
        g.drawRegion(leftCap, 0, 0, leftCap.width, leftCap.height, 0, 0, 0, 20);
        Sprite rightCap = Environment.progressFrame;
        g.drawRegion(rightCap, 0, 0, rightCap.width, rightCap.height, -360, this.width, 0, 24);
        int mid = this.width / 2;
        // The percentage uses integer division, so 118 of 120 shows 98%.
        TextStyle.drawAligned(TextStyle.modeNormal, g, Strings.loadingLabel + this.getPercent() + "%", mid, 19, 2, -16711681);
    }

    public int getPercent() {
        return this.progress * 100 / this.maxProgress;
    }

    public void increment() {
        ++this.progress;
        // The cap is 99 percent rounded down: 120 * 99 / 100 is 118, so increment alone never
        // finishes loading.
        if (this.progress > this.maxProgress * 99 / 100) {
            this.progress = this.maxProgress * 99 / 100;
        }
    }

    @Override
    public Vector getChildren() {
        // No event areas are returned, so the screen takes no input.
        return new Vector();
    }
}
