package unnamed;

/**
 * What every world unit of one type shares (monsters and companions): its name, size, how it
 * moves, its animation frame sets and the missiles and hit effects of its attacks. The table is
 * AppController.unitTypes, indexed by the unit's code.
 */
public class UnitTemplate {
    public String name = "";
    // 3 keeps its own row, 9 and 11 fly, 2, 8 and 10 stand still, 4 is pinned to its owner
    public byte kind;
    public short width;
    public short height;
    // how far the unit wanders from its base
    public short range;
    public short baseSpeed;
    // one frame list per mode (0 idle, 1 hit, 2 walk, 3 attack; extra lists are attack variants):
    // each frame is an index into animations
    public byte[][] frames = new byte[0][];
    public Animation[] animations = new Animation[0];
    // missile configs (AppController.missileTypes) and hit effects (Game.blocks) its attacks pick from
    public int[] attacks = new int[0];
    public int[] impacts = new int[0];
}
