package unnamed;

import java.util.Vector;

/**
 * The player's group (Game.group), as the server sends it: its members (Unit), leader first, and
 * whether others may join it freely (open). A group that the player left or that broke up is
 * disbanded until the server sends the next one.
 */
public class Group {
    public Vector members = new Vector();
    public boolean open;
    public boolean disbanded;

    // Reads the group: boolean open, byte count, then each member (Unit.read); no members means none.
    public static Group read(Packet p) {
        Group g = new Group();
        g.open = p.readBoolean();
        int n = p.readByte();
        for (int i = 0; i < n; ++i) {
            g.members.addElement(Unit.read(p));
        }
        g.disbanded = n == 0;
        return g;
    }

    public boolean isDisbanded() {
        return this.disbanded || this.members.isEmpty();
    }

    // The leader is the first member.
    public boolean isLeader() {
        return !this.members.isEmpty() && ((Unit)this.members.firstElement()).name.equals(PlayerUnit.getInstance().name);
    }

    public boolean contains(String name) {
        for (int i = 0; i < this.members.size(); ++i) {
            if (((Unit)this.members.elementAt(i)).name.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
