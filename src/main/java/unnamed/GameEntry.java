package unnamed;

/**
 * A place a map exit leads to (AppController.frames2); its name is shown on the exit sign.
 */
public class GameEntry {
    public String name = "";
}
