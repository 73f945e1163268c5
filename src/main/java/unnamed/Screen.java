/*
 * Draws the shared background screen: a scaled background image with five animated effects, and a
 * wait counter ticked once per paint. paint loads the background image into
 * ClientContext.background on first use, and onUpdate advances the effects. Most lifecycle hooks
 * do nothing.
 */
package unnamed;

import java.util.Vector;

public class Screen extends Display
{
    private BackgroundEffect[] effects;

    public Screen() {
        this.effects = new BackgroundEffect[5];
        for (int i = 0; i < this.effects.length; ++i) {
            // Each effect gets its own index, the total of five and the screen size.
            this.effects[i] = new BackgroundEffect(2, 1, 0, 1, i, this.effects.length, AppController.getInstance().width, AppController.getInstance().height);
        }
        // Setting 18 is capped at 1 whenever a screen is created.
        if (Settings.getInstance().getInt(18) > 1) {
            Settings.getInstance().setInt(18, 1);
        }
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void paint(FrameGraphics g)
    {
        try {
            if (ClientContext.getInstance().waitTicks > 0) {
                --ClientContext.getInstance().waitTicks;
                // When the wait runs out, AppController is told and nothing is drawn in that
                // frame.
                if (ClientContext.getInstance().waitTicks == 0) {
                    AppController.getInstance().onWaitExpired();
                    return;
                }
            }
            if (ClientContext.background == null) {
                ClientContext.background = ModInfo.loadBackground();
            }
            final Sprite image = ClientContext.background;
            // The image is placed at half the screen width and height and drawn at the view's
            // width and height.
            g.drawRegion(image, 0, 0, image.width, image.height, 0, AppController.getInstance().width / 2, AppController.getInstance().height / 2, FrameGraphics.getViewWidth(), FrameGraphics.getViewHeight(), 3);
            // Flags instances show the background without the effects.
            if (!(this instanceof Flags)) {
                for (int i = 0; i < this.effects.length; ++i) {
                    this.effects[i].draw(g);
                }
            }
        }
        catch (Exception ex) {}
    }

    @Override
    public void onEvent(Event event, int x, int y) {
        // Id 2002 cancels the pending wait before the superclass handles the event.
        if (event.id == 2002) {
            ClientContext.getInstance();
            ClientContext.cancelWaiting();
        }
        // the window's own ids, such as -7, its Cancel
        super.onEvent(event, x, y);
    }

    @Override
    public Vector getChildren()
    {
        // A new empty vector on each call, so the screen offers no child events.
        return new Vector();
    }

    @Override
    public void onUpdate()
    {
        try {
            for (int i = 0; i < this.effects.length; ++i) {
                this.effects[i].animate();
            }
        }
        catch (Exception ex) {
            // An effect that throws is logged, and effects after it skip that tick.
            Log.logException(ex);
        }
    }

    @Override
    public void onSetting(int id, Object value)
    {
    }

    @Override
    public void onLayerSetting(int id, Object value, AbstractLayer layer)
    {
    }

    @Override
    public void onDispose()
    {
    }

    public void reset()
    {
    }
}
