package unnamed;

import java.util.Vector;

/**
 * A harbor window: its pages list what can be docked or bought there. mode is the harbor's state
 * (5 = buying a node), items the picked values of its choices (items[2] the node), money and
 * level the player's, entries the docked items.
 */
public abstract class Harbor extends MenuScreen {
    public int mode;
    public IntSetting[] items;
    public long money;
    public int level;
    public Vector entries = new Vector();

    public Harbor(Display d) {
        super(d);
    }
}
