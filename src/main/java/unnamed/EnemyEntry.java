package unnamed;

/**
 * One enemy of the player (Game.enemies): name and whether online.
 */
public class EnemyEntry {
    public String name = "";
    public boolean online;

    // The order of the friend and contact lists: online first, then by name.
    public static final java.util.Comparator ORDER = new java.util.Comparator() {
        public int compare(Object a, Object b) {
            EnemyEntry l = (EnemyEntry)a;
            EnemyEntry r = (EnemyEntry)b;
            if (l.online != r.online) {
                return l.online ? -1 : 1;
            }
            return l.name.compareToIgnoreCase(r.name);
        }
    };
}
