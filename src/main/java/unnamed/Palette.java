package unnamed;

/**
 * The colours of the interface; current is the one in use. The selected colour marks the picked
 * entry of a list.
 */
public class Palette {
    public static Palette current = new Palette(-2560);
    public int selectedColor;

    public Palette(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getSelectedColor() {
        return this.selectedColor;
    }
}
