package unnamed;

/**
 * Small values the client keeps between runs, each in its own record of the data folder (Config).
 */
public class FlagStore {
    public static void putInt(String name, int value) {
        Config.write(name, String.valueOf(value).getBytes());
    }
}
