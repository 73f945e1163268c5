package unnamed;

/**
 * One friend of the player (Game.friends): name, rank and whether online.
 */
public class FriendEntry {
    public String name = "";
    public byte rank;
    public boolean online;

    // The order of the friend and contact lists: online first, then by name.
    public static final java.util.Comparator ORDER = new java.util.Comparator() {
        public int compare(Object a, Object b) {
            FriendEntry l = (FriendEntry)a;
            FriendEntry r = (FriendEntry)b;
            if (l.online != r.online) {
                return l.online ? -1 : 1;
            }
            return l.name.compareToIgnoreCase(r.name);
        }
    };
}
