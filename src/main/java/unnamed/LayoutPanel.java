package unnamed;

/**
 * The area that a widget lays its content out in; expanded panels take their full size.
 */
public class LayoutPanel {
    public int width;
    public int height;
    public boolean expanded;

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
