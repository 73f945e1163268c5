package unnamed;

import java.util.Vector;

/**
 * The in-game scene, and the application-wide game state that the loop reads: the view size and
 * scale, the things to wake on resume, and the active popup menu.
 */
public class Game extends Display {
    private static Game instance;
    public int screenWidth;
    public int screenHeight;
    // frame pixels per logical unit
    public int scale;
    public Vector updatables = new Vector();
    public boolean confirmVisible;
    public WidgetBatch activeMenu;

    public Game() {
        this.resize(GameContext.display.getWidth(), GameContext.display.getHeight());
    }

    public static Game getInstance() {
        if (instance == null) {
            instance = new Game();
        }
        return instance;
    }

    public static Game getGameInstance() {
        return getInstance();
    }

    // The front end: the backdrop scene that the menus open over.
    public static Display createFrontEnd() {
        return new Screen();
    }

    // Leaves the game for the front end.
    public void exitGame() {
        Connection.getInstance().disconnect();
        AppController.getInstance().changeScene(createFrontEnd());
    }

    public boolean isPlaying() {
        return AppController.getInstance().scene == this;
    }

    public boolean isActive() {
        return this.isPlaying() && !this.confirmVisible;
    }

    /** Lays the game out again for a window of width x height frame pixels. */
    public void resize(double width, double height) {
        if (GameContext.app instanceof Launcher) {
            GameLoop loop = ((Launcher)GameContext.app).loop;
            if (loop != null) {
                loop.updateScale();
            }
        }
        Graphics2.reset();
        Painter2.resetAll();
        this.scale = AppController.getInstance().columnCount;
        this.screenWidth = (int)width / this.scale;
        this.screenHeight = (int)height / this.scale;
    }

    @Override
    public void paint(Graphics2 g) {
        g.setColor(0xFF000000);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }
}
