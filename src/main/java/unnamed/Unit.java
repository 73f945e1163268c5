package unnamed;

/**
 * One player as a group or group slot lists it: name, level, race (AppController.races) and
 * portrait (AppController.portraits).
 */
public class Unit {
    public String name = "";
    public short level;
    public int race;
    public int portraitIndex;

    // String name, short level, byte race, byte portrait
    public static Unit read(Packet p) {
        Unit u = new Unit();
        u.name = p.readString();
        u.level = p.readShort();
        u.race = p.readByte();
        u.portraitIndex = p.readByte();
        return u;
    }

    public Sprite portrait() {
        return AppController.getInstance().portraits[this.portraitIndex].image;
    }
}
