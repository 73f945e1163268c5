package unnamed;

/**
 * What the current quest step asks for: the id of the map object to go to (a creature type) and
 * the player level the step needs.
 */
public class Requirement {
    public int id;
    public int level;

    public Requirement(int id, int level) {
        this.id = id;
        this.level = level;
    }
}
