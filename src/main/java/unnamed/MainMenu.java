package unnamed;

/**
 * The way back from the game's windows to the game itself: open() closes every window that is
 * open over the current scene, so the map and its HUD show again.
 */
public class MainMenu {
    private static MainMenu instance;

    public static MainMenu getInstance() {
        if (instance == null) {
            instance = new MainMenu();
        }
        return instance;
    }

    public void open() {
        Display scene = AppController.getInstance().scene;
        while (scene.canvases.size() > 1) {
            scene.top().close();
        }
    }
}
