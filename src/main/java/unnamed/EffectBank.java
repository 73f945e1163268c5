package unnamed;

import java.util.Hashtable;

/**
 * The game's sounds: the step sound and one sound per skill, made on first use.
 */
public class EffectBank {
    private static Hashtable sounds = new Hashtable();
    private static SoundEffect step = new SoundEffect(0);

    public static SoundEffect stepEffect() {
        return step;
    }

    // The sound of a skill of a kind of unit.
    public static SoundEffect skillEffect(int kind, int skillId) {
        Integer key = Integer.valueOf(kind << 16 | skillId & 0xFFFF);
        SoundEffect s = (SoundEffect)sounds.get(key);
        if (s == null) {
            s = new SoundEffect(key.intValue());
            sounds.put(key, s);
        }
        return s;
    }
}
