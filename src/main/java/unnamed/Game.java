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
    // the player's mailbox: PlayerStats messages, newest as the server sends them
    public Vector playerStats = new Vector();
    // the items of the shop page the server sent last (Item)
    public Vector shopItems = new Vector();
    public boolean confirmVisible;
    public WidgetBatch activeMenu;
    // The text of the message box that the server asked for, until the box closes.
    public String pendingMessage = "";
    // the nodes that harbors sell, by id
    public Node[] nodes = new Node[0];
    // the open chat window, and its state kept between openings
    public Display gameScreen;
    public boolean autoRefresh;
    public byte firstTabFilter;
    // a chat entry waiting for an answer, until expiryTime (server time, ms)
    public long expiryTime;
    public int pendingId = -1;
    public String pendingText = "";
    // the page last picked in a harbor window
    public byte harborTab;
    // a timed wait that the server started: its length and start (ms), then the aim time after it
    public long waitDuration;
    public long waitStartTime;
    public long aimDuration;

    // the world: its map, the play area (logical units), the HUD over it and the kind of map
    // (STAGE_INSTANCE: a dungeon instance, where the mode prompts are not requested)
    public static final int STAGE_INSTANCE = 10;
    public GameMap map = new GameMap();
    public int mapWidth;
    public int gameWidth;
    public int gameHeight;
    public HudLayer hud = HudLayer.getInstance();
    public int stageType;
    // the player: id, name and character template (AppController.animations)
    public int playerId;
    public String playerName = "";
    public int playerType;
    // effects playing on the map (AnimatedSprite) and attack animations (Dialog3)
    public Vector effects = new Vector();
    public Vector attacks = new Vector();
    // the other things on the map: missiles (GuidedMissile), after-images (Projectile) and drops
    // (Chaser); each takes itself out when it is done
    public Vector entities = new Vector();
    // the map's units (BattleUnit) the server sent; companions of the players are not among them
    public Vector inventory = new Vector();
    // the battle on the map: its phase (6: one side's turn) and whose turn it is (1 or 2)
    public byte phase;
    public int turnSide;
    // effect and animation tables the server sends: hit effects (Dialog3) and their animations
    public Block[] blocks = new Block[0];
    public Animation[] animations = new Animation[0];
    // the effect that still plays while setting 11 (fewer effects) is on
    public AnimatedSprite mainEffect;
    // the game is paused: missiles are not drawn and the player does not act
    public boolean paused;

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

    // Waits for the server's answer to a request: the backdrop counts the wait down and gives up
    // when it runs out (Screen.paint, AppController.onWaitExpired).
    public static void showLoading() {
        ClientContext.getInstance().waitTicks = 400;
    }

    // A request that carries no fields, only its command.
    public static void sendCommand(int command) {
        Packet.create((byte)command).send();
    }

    // Closes the window on top of the current scene.
    public static void closeScreen() {
        AppController.getInstance().scene.popScreen();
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
        this.gameWidth = this.screenWidth;
        this.gameHeight = this.screenHeight;
    }

    @Override
    public void paint(Graphics2 g) {
        g.setColor(0xFF000000);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }
}
