package unnamed;

/**
 * One line of text in a list: the text, its colour and the colour of its outline.
 */
public class Label {
    public String text;
    public int color;
    public int style;

    public Label(String text, int color, int style) {
        this.text = text;
        this.color = color;
        this.style = style;
    }
}
