package unnamed;

/**
 * One entry of a popup menu or a list: the action id it stands for, its label, and the key of the
 * thing it is about (a sender's name in a chat list).
 */
public class MenuItem {
    public int id;
    public String label;
    public String key;

    public MenuItem(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public MenuItem(int id, String label, String key) {
        this(id, label);
        this.key = key;
    }
}
