package unnamed;

/**
 * The model of a list or popup menu: its title, the labels shown, the value of each label and
 * the picked index (-1 for none).
 */
public class Message {
    public String title;
    public String[] entries;
    public String[] values;
    public int selected = -1;

    public Message(String title, String[] entries, String[] values) {
        this.title = title;
        this.entries = entries;
        this.values = values;
    }
}
