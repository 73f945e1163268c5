package unnamed;

/**
 * A request about one of the player's companions (Game.sendCommand): its type and where the
 * companion (unit, or the trailing secondaryUnit) now stands.
 */
public class Command {
    public int type;
    public int x;
    public int y;
    public BattleUnit unit;
    public BattleUnit secondaryUnit;

    public Command(int type) {
        this.type = type;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
