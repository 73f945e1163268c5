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
    // the list prefix of the entry (its region code), "" when it has none
    public String region = "";
    // how long the server took to answer at the last poll, in ms; -1 until it answered
    public int ping = -1;

    public ServerEntry copy() {
        ServerEntry e = new ServerEntry();
        e.group = this.group;
        e.name = this.name;
        e.prefix = this.prefix;
        e.type = this.type;
        e.host = this.host;
        e.port = this.port;
        e.slots = this.slots;
        e.label = this.label;
        e.isDefault = this.isDefault;
        e.extraA = this.extraA;
        e.extraB = this.extraB;
        e.extraC = this.extraC;
        e.tags = this.tags;
        e.region = this.region;
        e.ping = this.ping;
        return e;
    }

    // The row text: the list's label for the server, else its name, with its answer time once known.
    public String getLabel() {
        String text = this.label != null && this.label.length() > 0 ? this.label : this.name;
        return this.ping >= 0 ? text + " (" + this.ping + " ms)" : text;
    }
}
