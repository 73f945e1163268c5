package unnamed;

/**
 * A group a unit belongs to, shown over its head: its type (3, 4, 5 get a prefix) and name.
 */
public class Attachment {
    public byte type;
    public String name = "";
}
