package unnamed;

import java.util.Vector;

/**
 * An open group that the player may join, as the group page lists it: its members (Unit, leader
 * first), how many it has of how many it takes, and whether it is locked to newcomers.
 */
public class Slot {
    public Vector units = new Vector();
    public int memberCount;
    public int capacity;
    public boolean locked;

    // byte capacity, boolean locked, byte count, then each member (Unit.read)
    public static Slot read(Packet p) {
        Slot s = new Slot();
        s.capacity = p.readByte();
        s.locked = p.readBoolean();
        s.memberCount = p.readByte();
        for (int i = 0; i < s.memberCount; ++i) {
            s.units.addElement(Unit.read(p));
        }
        return s;
    }

    public boolean isFull() {
        return this.memberCount >= this.capacity;
    }
}
