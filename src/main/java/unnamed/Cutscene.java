package unnamed;

/**
 * A scripted scene on the map; while it plays the player does not walk on its own.
 */
public class Cutscene {
    private static boolean playing;

    public static void start() {
        playing = true;
    }

    public static void stop() {
        playing = false;
    }

    public static boolean isPlaying() {
        return playing;
    }
}
