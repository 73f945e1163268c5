package unnamed;

import java.util.Comparator;

/**
 * A skill the player can use (AppController.skillTypes holds one per skill; copy gives the
 * player's copy): its id, kind (attack type), opcode (what it does), mana cost and cooldown.
 */
public class Skill {
    // skills ordered by kind, then id
    public static final Comparator COMPARATOR = new Comparator() {
        public int compare(Object a, Object b) {
            Skill l = (Skill)a;
            Skill r = (Skill)b;
            return l.kind != r.kind ? l.kind - r.kind : l.id - r.id;
        }
    };

    public short id;
    public short kind;
    public byte opcode;
    public String name = "";
    public int manaCost;
    public int cooldown;
    public long lastUse;
    // a status skill puts a StatusEffect on the target instead of an action
    public boolean status;
    // sent, waiting for the server's answer
    public boolean pending;

    public Skill copy() {
        Skill t = new Skill();
        t.id = this.id;
        t.kind = this.kind;
        t.opcode = this.opcode;
        t.name = this.name;
        t.manaCost = this.manaCost;
        t.cooldown = this.cooldown;
        t.status = this.status;
        return t;
    }

    /** The unit has the mana for it and its cooldown has run out. */
    public boolean accepts(PlayerUnit unit) {
        return unit.currentMana >= this.manaCost && Log.currentTimeMillis() - this.lastUse >= this.cooldown;
    }

    public boolean hasStatus() {
        return this.status;
    }

    // Used now: the cooldown starts.
    public void apply() {
        this.lastUse = Log.currentTimeMillis();
    }
}
