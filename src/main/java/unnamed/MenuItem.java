package unnamed;

/**
 * The check box of a row in the friend and contact lists: a ToggleButton whose place (posX, posY)
 * is relative to its list, where it stays while the list scrolls under it.
 */
public class MenuItem extends ToggleButton {
    public int posX;
    public int posY;

    public MenuItem(int x, int y, String label, Display listener, int id) {
        super(x, y, label, listener, id);
        this.posX = x;
        this.posY = y;
    }
}
