package unnamed;

/**
 * The last notice the server showed (AppController.lastMessage): its kind and its text split at
 * ':' into parts. A kind 5 notice invites to a place whose id is parts[1]; picking a character
 * then takes that id along.
 */
public class ServerNotice {
    public int kind;
    public String[] parts;

    public ServerNotice(int kind, String text) {
        this.kind = kind;
        this.parts = Log.split(text, ":");
    }
}
