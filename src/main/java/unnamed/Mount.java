package unnamed;

/**
 * The animal a unit rides: its template id.
 */
public class Mount {
    public short id;
}
