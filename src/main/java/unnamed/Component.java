package unnamed;

/**
 * A point on screen, such as the last pointer position.
 */
public class Component {
    public int posX;
    public int posY;

    // a control's top-left corner in its window (Event.anchor), where popups for it open
    public int x;
    public int y;

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
}
