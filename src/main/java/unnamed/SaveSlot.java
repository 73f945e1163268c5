package unnamed;

/**
 * One row of the save slot table, as the server sends it: the name, level, score and play time.
 */
public class SaveSlot {
    public String name;
    public int level;
    public int score;
    public int playTime;
}
