package unnamed;

/**
 * One friend of the player (Game.friends): name, rank and whether online.
 */
public class FriendEntry {
    public String name = "";
    public byte rank;
    public boolean online;
}
