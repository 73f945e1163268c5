package unnamed;

public abstract class WidgetBatch extends Widget {

    /**
     * buttons and scrollers are parallel arrays. The loop follows scrollers.length.
     */
    public static void updateVisibility(Button[] buttons, Scroller[] scrollers) {

        // A button stays selected only while its scroller reports a hover index.
        for(int i = 0; i < scrollers.length; ++i) {

            // skip null buttons
            if( buttons[i] == null ) continue;

            // animate and update selectable status
            scrollers[i].animate();
            if( scrollers[i].hoverIndex != -1 )
                buttons[i].selected = true;
            else
                buttons[i].selected = false;
        }
    }

    /**
     * One single-row Scroller per button, covering its bounds. Null buttons leave null slots.
     */
    public static Scroller[] createWidgets(Button[] buttons) {
        Scroller[] scrollers = new Scroller[buttons.length];

        for(int i = 0; i < scrollers.length; ++i) {

            // skip null buttons
            if( buttons[i] == null ) continue;

            // create scroller
            scrollers[i] = new Scroller((byte) 1, buttons[i].x, buttons[i].y, buttons[i].width, buttons[i].height, buttons[i].height, 1);
        }
        return scrollers;
    }

    public void drawAll(FrameGraphics g, Button[] buttons, int x, int y) {

        // draw widgets
        for(int i = 0; i < buttons.length; ++i) {
            if( buttons[i] == null ) continue;

            // set origin
            setOrigin(g, x, y);
            // The origin is reset before each translate so offsets do not add up across buttons.
            Button button = buttons[i];
            g.translate(button.x, button.y);
            buttons[i].paint(g);
        }
    }
}
