package unnamed;

/**
 * The client's window and waiting state: the window size, the ticks left of a wait for the server
 * and the shared background image.
 */
public class ClientContext {
    private static ClientContext instance;
    public static Sprite background;
    public int waitTicks;
    public int timer;
    // the left edge of the view that stays free of menus (a screen's safe area); none on a desktop window
    public int margin;
    public java.awt.Dimension size = new java.awt.Dimension();
    // paints left until the client ends after an exit (0: none)
    public int exitCountdown;

    public static ClientContext getInstance() {
        if (instance == null) {
            instance = new ClientContext();
        }
        instance.size.setSize(GameContext.display.getWidth(), GameContext.display.getHeight());
        return instance;
    }

    public static void cancelWaiting() {
        getInstance().waitTicks = 0;
    }

    public static void disconnect() {
        Connection.getInstance().disconnect();
    }

    // Back to the front end with the login box open over it.
    public static void showLogin() {
        Display frontEnd = Game.createFrontEnd();
        AppController.getInstance().changeScene(frontEnd);
        frontEnd.showDialog(new LoginScreen(frontEnd));
    }
}
