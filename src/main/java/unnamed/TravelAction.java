package unnamed;

/**
 * A trip that a window asked for (Game.pendingAction): to map mapId, or, for a feature of the
 * event calendar, to target; x and y are the spot on the map (-1: the map's entry), and the
 * last two values say which entrance. The game sends it on its next tick.
 */
public class TravelAction {
    // the request: short target, short mapId, int x, int y, int gate, int side
    public static final int COMMAND = 31;
    public int target;
    public int x;
    public int y;
    public int mapId;
    public int gate;
    public int side;

    // To map map at x, y.
    public TravelAction(int map, int x, int y) {
        this(map, x, y, map, 0, 0);
    }

    public TravelAction(int target, int x, int y, int mapId, int gate, int side) {
        this.target = target;
        this.x = x;
        this.y = y;
        this.mapId = mapId;
        this.gate = gate;
        this.side = side;
    }

    public void send() {
        try {
            Packet p = Packet.create((byte)COMMAND);
            p.writeShort(this.target);
            p.writeShort(this.mapId);
            p.writeInt(this.x);
            p.writeInt(this.y);
            p.writeInt(this.gate);
            p.writeInt(this.side);
            p.send();
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }
}
