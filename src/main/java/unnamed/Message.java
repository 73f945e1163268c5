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
    // the action id that the list reports its pick under
    public int id;

    public Message(String title, String[] entries, String[] values) {
        this.title = title;
        this.entries = entries;
        this.values = values;
    }

    public Message(int id, String[] entries) {
        this(null, entries, entries);
        this.id = id;
    }

    public Message(int id) {
        this(id, new String[0]);
    }

    // A popup menu: each label's value is its action id; id says what the menu is about (a row).
    public Message(int id, short[] actions, String[] labels) {
        this(id, labels);
        this.values = new String[actions.length];
        for (int i = 0; i < actions.length; ++i) {
            this.values[i] = String.valueOf(actions[i]);
        }
    }
}
