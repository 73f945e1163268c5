package unnamed;

/**
 * Where an auto walk goes: the point and the box around it (width, height) that counts as there.
 */
public class MoveTarget extends Placeable {
    public MoveTarget(int x, int y, int width, int height) {
        this.setDimensions(x, y);
        this.setScreenSize(width, height);
    }

    // A square box of size around x, y.
    public MoveTarget(int x, int y, int size) {
        this(x, y, size, size);
    }
}
