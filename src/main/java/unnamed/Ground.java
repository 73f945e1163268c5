package unnamed;

/**
 * A ledge of the map: its left end x, its top y (where units stand) and its width.
 */
public class Ground extends Placeable {
    public Ground(int x, int y, int width) {
        this.setDimensions(x, y);
        this.setScreenSize(width, 1);
    }
}
