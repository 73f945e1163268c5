package unnamed;

/**
 * The application state: draw scale, view size, frame counters, the current scene and the game
 * servers.
 */
public class AppController {
    private static AppController instance;
    public static boolean hideSplashOnIos;
    public static boolean splashFinished;
    public static int counter;
    public int drawScale = 1;
    public int baseScale = 1;
    public int width;
    public int height;
    public int screenWidth;
    public int screenHeight;
    // Grows by one each frame; used as the tick counter.
    public int tickCount;
    public int frameCount;
    // set when cached drawings (the HUD unit list) must be drawn again
    public boolean redrawRequested;
    public UiPanel hintPointer = new UiPanel();
    // the same pointer under the name the item popup uses
    public UiPanel tutorialHint = this.hintPointer;
    public UiPanel tutorialPointer = this.hintPointer;
    public UiPanel guideHint = this.hintPointer;
    public UiPanel tutorialArrow = this.hintPointer;
    public Display scene;
    public Display previousScene;
    // item templates by id, as the server sends them
    public ItemTemplate[] itemTemplates = new ItemTemplate[0];
    // the kinds of item effects, the mask kinds and the player classes (masks), by id
    public EffectType[] effectTypes = new EffectType[0];
    public Option[] maskTypes = new Option[0];
    public Option[] masks = new Option[0];
    // world unit types by code, missile configs and map-exit places, as the server sends them
    public UnitTemplate[] unitTypes = new UnitTemplate[0];
    // --- world tables the server sends (PlayerUnit, Creature)
    // part sets a unit wears (picked by RuleTable), and the frame rows of a unit's animation states
    // (one still frame per state until the table comes)
    public CellGroup[] partSets = new CellGroup[0];
    public byte[][] stateFrames = { { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 } };
    // the skills; entry 1 is the basic attack every player has
    public Skill[] skillTypes = { new Skill(), new Skill() };
    // the upgradable commands (Level) and the experience each player level needs
    public java.util.Vector commands = new java.util.Vector();
    public int[] levelThresholds = new int[0];
    // actions the server adds to a unit's look (PlayerUnit.poolIndex)
    public ItemTemplate[] extraActions = new ItemTemplate[0];
    // the map characters' types (Creature.type)
    public Template[] animations = new Template[0];
    // the portraits and the races that player lists show (PlayerUnit.portraitIndex, PlayerUnit.race): one
    // each per kind of character (the slot picked when it was made), which the server gives as a
    // player's race and portrait
    public Portrait[] portraits = new Portrait[Strings.slotTitles.length];
    public Option[] races = new Option[Strings.slotTitles.length];
    {
        for (int i = 0; i < this.races.length; ++i) {
            this.portraits[i] = new Portrait(-2 - i);
            this.races[i] = new Option();
            this.races[i].name = Strings.slotTitles[i];
        }
    }
    // the view over the map (Camera): left (also index), top, right, bottom
    public int viewLeft;
    public int index;
    public int viewTop;
    public int viewRight;
    public int viewBottom;

    public void setView(int left, int top, int right, int bottom) {
        this.viewLeft = this.index = left;
        this.viewTop = top;
        this.viewRight = right;
        this.viewBottom = bottom;
    }
    public SpriteFrame[] missileTypes = new SpriteFrame[0];
    public GameEntry[] exitPlaces = new GameEntry[0];
    public boolean disconnecting;
    public int clientVersion = 1;
    public int clientBuild = 1;
    // An action to run once the front end is up, such as one asked for on the command line.
    public Runnable pendingLaunch;
    public ServerGroup[] serverGroups = new ServerGroup[0];
    public ServerEntry defaultServer;
    public ServerEntry reservedServer;
    public ServerEntry selectedServer;

    // --- the character choice (PageMenu)

    // the alternate texts and layout of the start (the system property "altmode")
    public static boolean altMode = Boolean.getBoolean("altmode");
    // above 0 the character list opens the player's character by itself (2 once it did)
    public static int autoSelect;
    // the drawings are reset before the next character is opened
    public boolean resetPending;
    // the last notice the server showed
    public ServerNotice lastMessage = new ServerNotice(0, "");
    // the looks a new character can take (Strings.lookNames until the server sends its own);
    // pages[0] is the plain look, the others are offered by name
    public Template[] pages = looks(Strings.lookNames);

    private static Template[] looks(String[] names) {
        Template[] t = new Template[names.length];
        for (int i = 0; i < t.length; ++i) {
            t[i] = new Template();
            t[i].id = i;
            t[i].name = names[i];
        }
        return t;
    }

    // Requests can go out: no disconnect is under way.
    public boolean isReady() {
        return !this.disconnecting;
    }

    // The client ends: the connection closes and the host exits.
    public void shutdown() {
        Connection.getInstance().disconnect();
        GameContext.app.exit();
    }
    // host and port of the server to connect to
    public String host;
    public int port;

    public static AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    public void changeScene(Display next) {
        if (this.scene != null && this.scene != next) {
            this.scene.onPause();
            this.previousScene = this.scene;
        }
        this.scene = next;
        next.onResume();
    }

    // Goes back to the scene that the current one replaced.
    public void resumeScene() {
        if (this.previousScene != null) {
            this.changeScene(this.previousScene);
        }
    }

    // The wait for a server answer ran out: the waiting box is closed.
    public void onWaitExpired() {
        ClientContext.cancelWaiting();
    }

    // Once the front end shows, the server list is read.
    public void launch() {
        new Thread(new ServerListLoader(ClientContext.getInstance())).start();
    }

    public static void handlePendingLaunch() {
        getInstance().pendingLaunch.run();
    }

    public void applyConfig(ServerEntry entry) {
        // no list was read: the server stays unset
        if (entry == null) {
            return;
        }
        this.selectedServer = entry;
        GameOptions.getInstance().platform = entry.type;
        this.host = entry.host;
        this.port = entry.port;
    }

    // --- the tables the army and crafting windows read, as the server sends them

    // the worth of each upgrade material (index: the item id up to 11, then id - 993 from 993 on);
    // the upgrade window sums it against the level's total cost
    public int[] itemValues = new int[0];
    // what each unit adds to a battle group (indexed as itemValues), which is also the total a group
    // must pass for each level; offsets holds the price of each level
    public int[] thresholds = new int[0];
    public long[] offsets = new long[0];
    // the upgrade prices of each level (index: the level after the upgrade, up to 100) of the three
    // kinds of worn item: the coins needed and the material worth that makes 100%
    public int[] weaponRequiredCosts = new int[0];
    public int[] weaponTotalCosts = new int[0];
    public int[] armorRequiredCosts = new int[0];
    public int[] armorTotalCosts = new int[0];
    public int[] accessoryRequiredCosts = new int[0];
    public int[] accessoryTotalCosts = new int[0];
    // the enchant power each option level needs (index: the level reached)
    public int[] enchantCosts = new int[0];
    // the category lists of the recruit market, and the one it shows
    public String[][] categoryLists = { new String[0] };
    public int categoryIndex;
}
