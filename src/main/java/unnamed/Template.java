package unnamed;

/**
 * What every map character (Creature) of one type shares (AppController.animations): its size,
 * name and subtitle, health and stamina, and its animation frames: sequences[mode] lists the
 * indexes into animations that the mode plays.
 */
public class Template {
    public int id;
    public short width;
    public short height;
    public String name = "";
    public String subtitle = "";
    public int maxHealth;
    public int maxStamina;
    public byte[][] sequences = new byte[0][];
    public Animation[] animations = new Animation[0];
}
