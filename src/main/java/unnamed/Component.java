package unnamed;

/**
 * A point on screen, such as the last pointer position.
 */
public class Component {
    public int posX;
    public int posY;

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
}
