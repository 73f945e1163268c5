package unnamed;

import java.util.Vector;

/**
 * Which part set (AppController.partSets) a unit wears for an action: rules keyed by the action,
 * the unit's facing2, kind2 and fadeLevel and two variant numbers. The server sends the rules.
 */
public class RuleTable {
    // each rule: action, facing2, kind2, fadeLevel, variant, subVariant, part set index
    public static Vector rules = new Vector();

    public static void add(int action, int facing, int kind, int fade, int variant, int subVariant, int index) {
        rules.addElement(new int[] { action, facing, kind, fade, variant, subVariant, index });
    }

    /** The part set of the first matching rule, or -1 when no rule matches. */
    public static short computeIndex(int action, int facing, int kind, int fade, int variant, int subVariant) {
        for (int i = 0; i < rules.size(); ++i) {
            int[] r = (int[])rules.elementAt(i);
            if (r[0] == action && r[1] == facing && r[2] == kind && r[3] == fade && r[4] == variant && r[5] == subVariant) {
                return (short)r[6];
            }
        }
        return -1;
    }
}
