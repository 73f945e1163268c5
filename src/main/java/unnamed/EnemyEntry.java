package unnamed;

/**
 * One enemy of the player (Game.enemies): name and whether online.
 */
public class EnemyEntry {
    public String name = "";
    public boolean online;
}
