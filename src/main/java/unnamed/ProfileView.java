package unnamed;

/**
 * The player whose info was asked for last (Game.viewEntry); the server's answer
 * (Game.VIEW_PLAYER) is about this name.
 */
public class ProfileView {
    public static String targetName = "";
}
