package unnamed;

/**
 * One mail message of the player's mailbox (Game.playerStats): who sent it, its subject and text,
 * when it expires, whether it was read, and the rewards attached to it (four resources, credits
 * and one item).
 */
public class PlayerStats {
    public int id;
    public String sender = "";
    public String subject = "";
    public String body = "";
    // expiry time in seconds
    public long expiry;
    // read: the first opening marks it (packet 96)
    public boolean marked;
    public int firstResource;
    public int secondResource;
    public int thirdResource;
    public int fourthResource;
    public long credits;
    public Item reward;

    public boolean isExpired() {
        return this.expiry < Log.currentTimeMillis() / 1000L;
    }

    public boolean hasRewards() {
        return this.firstResource > 0 || this.secondResource > 0 || this.thirdResource > 0 || this.fourthResource > 0 || this.credits > 0 || this.reward != null;
    }

    /** The message record: id, sender, subject, body, expiry, read flag, rewards, then an item when its flag is set. */
    public void readFrom(Packet p) {
        try {
            this.id = p.reader.readInt();
            this.sender = p.reader.readUTF();
            this.subject = p.reader.readUTF();
            this.body = p.reader.readUTF();
            this.expiry = p.reader.readLong();
            this.marked = p.reader.readBoolean();
            this.firstResource = p.reader.readInt();
            this.secondResource = p.reader.readInt();
            this.thirdResource = p.reader.readInt();
            this.fourthResource = p.reader.readInt();
            this.credits = p.reader.readLong();
            this.reward = null;
            if (p.reader.readBoolean()) {
                this.reward = new Item();
                this.reward.read(p);
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }
}
