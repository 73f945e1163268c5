package unnamed;

/**
 * The area that a widget lays its content out in; expanded panels take their full size.
 */
public class LayoutPanel {
    public int width;
    public int height;
    public boolean expanded;
    // 1 keeps the panel expanded and 2 collapsed whatever setExpanded was given; 0 leaves it free
    public int mode;
    // the content area as the panel last laid itself out
    public int clipY;
    public int clipWidth;
    // the size shown now, sliding each frame (update) to width x height, or to nothing when collapsed
    public SlideAnimator widthAnimator = new SlideAnimator(0, 0, 8);
    public SlideAnimator heightAnimator = new SlideAnimator(0, 0, 8);

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        this.widthAnimator.target = expanded ? this.width : 0;
        this.heightAnimator.target = expanded ? this.height : 0;
    }

    public void update() {
        this.widthAnimator.advance();
        this.heightAnimator.advance();
    }
}
