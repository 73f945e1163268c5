package unnamed;

/**
 * One game server of the server list.
 */
public class ServerEntry {
    public ServerGroup group;
    public String name;
    public String prefix;
    public short type;
    public String host;
    public int port;
    public short slots;
    public String label;
    public boolean isDefault;
    public int extraA;
    public int extraB;
    public int extraC;
    public String[] tags;
}
