package unnamed;

/**
 * A sound the game plays (a step, a skill). There are no sound files: playing one only counts it
 * and keeps its volume, and only while the sound setting (11) is on.
 */
public class SoundEffect {
    public int id;
    public int plays;
    public float volume;

    public SoundEffect(int id) {
        this.id = id;
    }

    public void play(float volume) {
        if (Settings.getInstance().getBool(11)) {
            ++this.plays;
            this.volume = volume;
        }
    }
}
