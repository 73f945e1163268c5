package unnamed;

/**
 * One room of the room list (ItemMenuScreen): the names of its two players and its state
 * (1 and 2 have their own labels; any other value shows the two names as a match).
 */
public class ListEntry {
    public String nameLeft = "";
    public String nameRight = "";
    public byte state;
}
