package unnamed;

/**
 * One load group of a weapon, from one of its options ("id,value,level"): costs[0] the group's
 * effect, costs[1] the load it holds and costs[2] the most it holds (its limit).
 */
public class ItemGroup {
    public int[] costs = new int[3];

    // An empty group when option is null.
    public ItemGroup(ItemOption option) {
        if (option != null) {
            System.arraycopy(option.fields, 0, this.costs, 0, this.costs.length);
        }
    }

    public int getLimit() {
        return this.costs[2];
    }

    // The load with added more units, at most the limit.
    public int getValue(int added) {
        return Math.min(this.costs[1] + added, this.getLimit());
    }
}
