package unnamed;

/**
 * One title a unit can show over its head (Unit2.entries): a text in a colour, or an animated
 * image set (indexSet) when animated.
 */
public class Frame2 {
    public String text = "";
    // text colour; a positive colour is drawn negated with spaced letters
    public int color;
    public boolean animated;
    public Unit2.IndexSet animation;
    public int extra;

    // Readers fill name, kind, hasLayer and indexSet; they are the text, colour, animated flag and image set.
    public void init() {
        if (this.text == null) {
            this.text = "";
        }
        if (this.animated && this.animation == null) {
            this.animated = false;
        }
    }
}
