package unnamed;

/**
 * Plays a skill as a unit uses it: the skill's sound, full for the player's own unit and softer
 * for others.
 */
public class SkillSound {
    private static SkillSound instance = new SkillSound();

    public static SkillSound getInstance() {
        return instance;
    }

    public void play(int kind, int skillId, boolean own) {
        EffectBank.skillEffect(kind, skillId).play(own ? 1.0F : 0.5F);
    }
}
