package unnamed;

import java.util.Vector;

/**
 * A set of drawn parts (UnitPart) that a unit wears together for one look or effect
 * (AppController.partSets, Effects.templates). Applying it adds its parts to the unit's part list;
 * a bonus moves the parts within their rank (a higher score draws first among equals).
 */
public class CellGroup {
    public UnitPart[] cells = new UnitPart[0];

    public void apply(Vector parts, int bonus) {
        for (int i = 0; i < this.cells.length; ++i) {
            UnitPart c = this.cells[i];
            if (c == null) {
                continue;
            }
            if (bonus == 0) {
                parts.addElement(c);
                continue;
            }
            // the shared part keeps its own keys; the unit gets a copy with the bonus
            UnitPart copy = new UnitPart();
            copy.frames = c.frames;
            copy.tint = c.tint;
            copy.typeCode = c.typeCode;
            copy.flags = c.flags;
            copy.entries = new RankEntry[c.entries.length];
            for (int j = 0; j < c.entries.length; ++j) {
                RankEntry e = new RankEntry();
                e.rank = c.entries[j].rank;
                e.tier = c.entries[j].tier;
                e.score = c.entries[j].score + bonus;
                copy.entries[j] = e;
            }
            parts.addElement(copy);
        }
    }

    public void applyBonus(Vector parts) {
        this.apply(parts, 0);
    }

    // An effect's parts go onto the unit as they are.
    public void spawn(Vector parts) {
        this.apply(parts, 0);
    }
}
