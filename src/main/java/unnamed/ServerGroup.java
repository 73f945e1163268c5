package unnamed;

/**
 * A named group of game servers from the server list.
 */
public class ServerGroup {
    public String name;
    public ServerEntry[] entries = new ServerEntry[0];
}
