package unnamed;

/**
 * An entry of the popup menus that the friend and event windows build: a MenuItem2 (action id and
 * label).
 */
public class Line extends MenuItem2 {
    public Line(int id, String label) {
        super(id, label);
    }
}
