package unnamed;

/**
 * A place a map exit leads to (AppController.exitPlaces); its name is shown on the exit sign.
 */
public class GameEntry {
    public String name = "";
}
