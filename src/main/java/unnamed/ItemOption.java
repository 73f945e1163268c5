package unnamed;

import java.util.Vector;

/**
 * One option (bonus) of an item, written "id,value,level": fields[0] is the option type id,
 * fields[1] its value and fields[2] its level. An item's options are joined with ';'.
 */
public class ItemOption {
    public int[] fields = new int[3];

    public ItemOption(String text) {
        String[] parts = Log.split(text, ",");
        for (int i = 0; i < parts.length && i < this.fields.length; ++i) {
            try {
                this.fields[i] = Integer.parseInt(parts[i].trim());
            } catch (Exception e) {
                Log.logException(e);
            }
        }
    }

    // The kind of the effect (its name and category).
    public EffectType type() {
        return EffectType.get(this.fields[0]);
    }

    public int typeId() {
        return this.fields[0];
    }

    public int value() {
        return this.fields[1];
    }

    // An effect given by another effect: that effect's id is the value and its level the level.
    public int sourceIndex() {
        return this.fields[1];
    }

    public int sourceLevel() {
        return this.fields[2];
    }

    // "name +value" as an info line shows it; shortText is the name alone.
    public String text() {
        return this.type().name + " +" + Log.formatNumber(this.fields[1]);
    }

    public String shortText() {
        return this.type().name;
    }

    public int getId() {
        return this.fields[0];
    }

    public int getValue() {
        return this.fields[1];
    }

    public void setValue(int value) {
        this.fields[1] = value;
    }

    public int getLevel() {
        return this.fields[2];
    }

    // The option's effect name.
    public String getName() {
        return this.type().name;
    }

    // A new option of effect id, value and level 0 (an enchant not made yet).
    public static ItemOption create(int id) {
        return new ItemOption(id + ",0,0");
    }

    // The option has reached the highest enchant level the item allows.
    public boolean isMaxed(Item item) {
        return this.getLevel() >= item.getMaxLevel();
    }

    // The options of an option list; none for null or empty text.
    public static ItemOption[] parseAll(String text) {
        Vector v = new Vector();
        if (text != null) {
            String[] parts = Log.split(text, ";");
            for (int i = 0; i < parts.length; ++i) {
                if (parts[i].trim().length() > 0) {
                    v.addElement(new ItemOption(parts[i]));
                }
            }
        }
        ItemOption[] a = new ItemOption[v.size()];
        v.copyInto(a);
        return a;
    }

    public String toString() {
        return this.fields[0] + "," + this.fields[1] + "," + this.fields[2];
    }
}
