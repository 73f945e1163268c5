package unnamed;

/**
 * The in-game popup menu (Game.activeMenu): whether one is showing, so that the player does not
 * walk on its own meanwhile.
 */
public class MenuManager {
    private static MenuManager instance = new MenuManager();
    public boolean showing;

    public static MenuManager getInstance() {
        return instance;
    }

    public void show(WidgetBatch menu) {
        Game.getInstance().activeMenu = menu;
        this.showing = true;
    }

    public void hide() {
        Game.getInstance().activeMenu = null;
        this.showing = false;
    }
}
