package unnamed;

/**
 * The host services, set by the launcher before the game loop is created.
 */
public class GameContext {
    public static ApplicationHost app;
    // display, gl and renderer are the one frame image seen through its three roles
    public static AppGraphics display;
    public static AppGraphics gl;
    public static AppGraphics renderer;
    public static AppInput input;
}
