package unnamed;

/**
 * A fading copy of a moving unit left where it stood.
 */
public class Trail {
    public int x;
    public int y;
    public byte facing;
    public int age;

    public Trail(PlayerUnit unit) {
        this.x = unit.x;
        this.y = unit.y;
        this.facing = unit.facing;
    }
}
