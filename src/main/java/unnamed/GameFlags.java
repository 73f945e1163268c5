package unnamed;

/**
 * The game's session switches: numbered flag bytes that screens set for the game (by index), and
 * whether the game takes player input.
 */
public class GameFlags {
    private static GameFlags instance;
    public byte[] flags = new byte[32];
    public boolean enabled = true;

    public static GameFlags getInstance() {
        if (instance == null) {
            instance = new GameFlags();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
