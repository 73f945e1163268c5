package unnamed;

/**
 * One row of a server table that OptionsScreen and SelectionPanel show: a name or label, a value
 * and its kind, a description or extra text, and the type that says how the value reads (6 a
 * number, 7 a yes/no) or, in SelectionPanel, an index into AppController.masks.
 */
public class Option {
    public String name;
    public long value;
    public String description;
    public int type;
    public String label;
    public String extra;
    public int kind;
    public int index;
}
