package unnamed;

/**
 * The hit areas that a layer copied from getChildren().
 */
public class PieceList {
    public Event[] pieces = new Event[0];

    public boolean has(int index) {
        return index >= 0 && index < this.pieces.length && this.pieces[index] != null;
    }
}
