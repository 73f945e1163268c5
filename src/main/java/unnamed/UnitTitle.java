package unnamed;

/**
 * One title a unit can show over its head (PlayerUnit.entries): a text in a colour, or an animated
 * image set (animation) when animated.
 */
public class UnitTitle {
    public String text = "";
    // text colour; a positive colour is drawn negated with spaced letters
    public int color;
    public boolean animated;
    public PlayerUnit.IndexSet animation;
    public int extra;

    // After a read: a missing text becomes empty, and an animated title without its image set is
    // shown as text.
    public void init() {
        if (this.text == null) {
            this.text = "";
        }
        if (this.animated && this.animation == null) {
            this.animated = false;
        }
    }
}
