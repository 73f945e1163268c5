package unnamed;

/**
 * One upgradable command of the player (AppController.commands lists them all): its id and the level
 * the player has it at.
 */
public class Level {
    public byte id;
    public String name = "";
    public byte level;

    public Level copy() {
        Level l = new Level();
        l.id = this.id;
        l.name = this.name;
        l.level = this.level;
        return l;
    }

    public void setLevel(byte level) {
        this.level = level;
    }
}
