package unnamed;

/**
 * The quest that the current steps belong to: id names the map object (a creature type) that
 * hands it out, and steps holds its Requirements in order.
 */
public class RequirementSet {
    public int id;
    public Requirement[] steps;

    public RequirementSet(int id, Requirement[] steps) {
        this.id = id;
        this.steps = steps;
    }
}
