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

    // the icon of each entry (a channel list), and a count shown beside each tab label (0: none)
    public int[] icons;
    public short[] counts;
    // the index that the message stands for: the row that a popup menu is about, or the tab that a
    // tab strip shows (ItemListView sets it, and mode, with selected)
    public int index;
    public int mode;
    // the tab a tab strip shows, as the shop catalogue reads it (set with selected)
    public int page;

    public Message(String title, String[] entries, String[] values) {
        this.title = title;
        this.entries = entries;
        this.values = values;
    }

    // A list or tab strip; its first entry starts picked.
    public Message(int id, String[] entries) {
        this(null, entries, entries);
        this.id = id;
        this.selected = 0;
    }

    public Message(int id) {
        this(id, new String[0]);
    }

    // A popup menu: each label's value is its action id; id says what the menu is about (a row).
    public Message(int id, short[] actions, String[] labels) {
        this(id, labels);
        this.index = id;
        // nothing is picked until the user taps a row
        this.selected = -1;
        this.values = new String[actions.length];
        for (int i = 0; i < actions.length; ++i) {
            this.values[i] = String.valueOf(actions[i]);
        }
    }
}
