package unnamed;

/**
 * The player whose info was asked for last (the room list's Player info); the server's answer
 * is about this name.
 */
public class ProfileView {
    public static String targetName = "";
}
