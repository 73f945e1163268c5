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
    // the item template on the quick-use shortcut (ItemMenu's Assign), also kept as "shortcutItem"
    public int shortcutItem = -1;
    // the item that never goes on the shortcut, and the most items a training takes, as the server sets them
    public int excludedItemId = -1;
    public int trainingItemLimit = Integer.MAX_VALUE;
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
    // effects playing on the map (AnimatedSprite) and attack animations (EffectAnimation)
    public Vector effects = new Vector();
    public Vector attacks = new Vector();
    // the other things on the map: missiles (GuidedMissile), after-images (Projectile) and drops
    // (Chaser); each takes itself out when it is done
    public Vector entities = new Vector();
    // the map's units (BattleUnit) the server sent; companions of the players are not among them
    public Vector mapUnits = new Vector();
    // the battle on the map: its phase (6: one side's turn) and whose turn it is (1 or 2)
    public byte phase;
    public int turnSide;
    // effect and animation tables the server sends: hit effects (EffectAnimation) and their animations
    public Block[] blocks = new Block[0];
    public Animation[] animations = new Animation[0];
    // the sprite id of the effect that still plays while setting 11 (fewer effects) is on
    public short mainEffect = -1;
    // the game is paused: missiles are not drawn and the player does not act
    public boolean paused;
    // the player's premium money: gems, and the tokens of the shop card while the player has one
    public long gems;
    public boolean hasCard;
    public long tokens;
    // the step within a tutorial phase (phase 3, step 0: the first purchase)
    public byte subPhase;
    // the scene's dialogs under the name the item shop asks them by (this scene itself)
    public Display ui = this;
    // an item shop entry may be claimed now (the shop's button shows a badge)
    public boolean shopBadge;

    public Game() {
        this.resize(GameContext.display.getWidth(), GameContext.display.getHeight());
    }

    public static Game getInstance() {
        if (instance == null) {
            instance = new Game();
        }
        return instance;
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

    // A request that picks value for the option that command names (menu codes 8 and 108-121).
    public static void selectOption(int command, int value) {
        try {
            Packet p = Packet.create((byte)command);
            p.writeByte(value);
            p.send();
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    /** Uses the item in its bag slot: request 112 with the slot; the server answers with the bag. */
    public static void useItem(Item item) {
        useItem(item, 1);
    }

    // Uses count of the stack at once: request 112 with the slot and the count (1 when left out).
    public static void useItem(Item item, int count) {
        try {
            Packet p = Packet.create((byte)112);
            p.writeInt(item.slot);
            p.writeInt(count);
            p.send();
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    /** Buys one item of a template without the quantity dialog: request 121 (item id, count 1). */
    public static void quickBuy(int templateId) {
        try {
            Packet p = Packet.create((byte)121);
            p.writeInt(templateId);
            p.writeInt(1);
            p.send();
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    // The game goes on after a pause (a popup that the server opened over it).
    public static void resume() {
        getInstance().paused = false;
    }

    // Cached drawings are drawn again on the next frame.
    public static void repaintAll() {
        AppController.getInstance().redrawRequested = true;
    }

    // The shop catalogue (ItemGridView): the offers of an item type, or of one category page of a
    // type (pages from 1); the server answers under the same id with the offers (Dispatcher).
    public static final int SHOP_ITEMS = 116;
    public static final int SHOP_CATEGORY_ITEMS = 117;

    public static void requestItems(int type) {
        try {
            Packet p = Packet.create((byte)SHOP_ITEMS);
            p.writeByte(type);
            p.send();
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    public static void requestCategoryItems(int type, int page) {
        try {
            Packet p = Packet.create((byte)SHOP_CATEGORY_ITEMS);
            p.writeByte(type);
            p.writeByte(page);
            p.send();
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    // Closes the window on top of the current scene.
    public static void closeScreen() {
        AppController.getInstance().scene.popScreen();
    }

    // The front end: the backdrop scene with the start menu (login, servers, saved accounts).
    public static Display createFrontEnd() {
        return new FrontEnd();
    }

    // Chat requests: a line to a channel (byte channel, String to whom on the private channel, or
    // "", String text); the server sends each line back under the same id (Dispatcher). A player
    // can be viewed or reported by name; accepting and removing answer a friend request.
    public static final int CHAT = 27;
    public static final int VIEW_PLAYER = 28;
    public static final int REPORT_PLAYER = 29;
    // the channel that the chat window's selector shows (ChoiceList.getSelection)
    public byte chatChannel;

    /** Sends the field's text as a chat line on chatChannel and empties the field. */
    public void submitText(TextInputField field) {
        String text = field.getText().trim();
        if (text.length() == 0) {
            return;
        }
        try {
            Packet p = Packet.create((byte)CHAT);
            p.writeByte(this.chatChannel);
            // private lines (channel 6) go to the sender picked last in the private tab
            p.writeString(this.chatChannel == 6 && GameState.selectedKey != null ? GameState.selectedKey : "");
            p.writeString(text);
            p.send();
            field.setText("");
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    // A request that carries one name.
    public static void sendName(int command, String name) {
        try {
            Packet p = Packet.create((byte)command);
            p.writeString(name);
            p.send();
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    public static void viewEntry(String name) {
        // the answer names no player: it is about the one asked for last
        ProfileView.targetName = name;
        sendName(VIEW_PLAYER, name);
    }

    public static void acceptEntry(String name) {
        sendName(79, name);
    }

    public static void removeEntry(String name) {
        sendName(76, name);
    }

    // Asks the player of that name to be a friend; the server answers with the friend list.
    public static final int ADD_FRIEND = 77;

    public static void addFriend(String name) {
        sendName(ADD_FRIEND, name);
    }

    public static void reportEntry(String name) {
        sendName(REPORT_PLAYER, name);
    }

    /** Opens a chat window to talk to one player: its private partner is name, and later lines go on the channel that the window's selector shows. */
    public void openChat(String name, ChannelChatScreen window) {
        GameState.selectedKey = name;
        this.chatChannel = window.selector.getSelection();
        this.showDialog(window);
    }

    public void showMessage(String name, ChannelChatScreen window) {
        this.openChat(name, window);
    }

    // The room list (ItemMenuScreen): the room that the player's connection is on, by its place in
    // the list that the server sent (-1: none), and whether a move to another room (-7) was asked
    // and its answer is awaited. Joining a player's game is request -8 with the player's name.
    public int connectionId = -1;
    public static boolean reconnecting;
    public static final int JOIN_GAME = -8;

    public static void joinGame(String name) {
        sendName(JOIN_GAME, name);
    }

    // Whispers to a player: a chat window on the private channel (6) with that player.
    public static void chat(String name) {
        getInstance().openChat(name, new ChannelChatScreen(getInstance(), 6));
    }

    /** Asks the server for the player's info (VIEW_PLAYER) and opens the private talk with them. */
    public void open(String name, ChannelChatScreen window) {
        viewEntry(name);
        this.openChat(name, window);
    }

    // Requests on one server option of the option tables (OptionsScreen, SelectionPanel), by
    // name: pick it, apply it, or set it back to its default; the server answers with the table.
    public static final int SELECT_OPTION = -23;
    public static final int APPLY_OPTION = -54;
    public static final int RESET_OPTION = -55;

    public static void selectOption(String name) {
        sendName(SELECT_OPTION, name);
    }

    public static void applyOption(String name) {
        sendName(APPLY_OPTION, name);
    }

    public static void resetOption(String name) {
        sendName(RESET_OPTION, name);
    }

    // the player's game options, and the kind of the server played on (GameOptions.platform)
    public GameOptions getSettings() {
        return GameOptions.getInstance();
    }

    // --- friends, enemies, the players nearby and the group (FriendListScreen, ContactListDialog)

    // Requests of the group page: create a group, open it to anyone or close it, the lists (when
    // the friend window opens), leave, refresh the open groups, make a member the leader and
    // expel one. The server answers each with the group and the open groups (readGroup), the
    // lists with the friend lists first (readFriends).
    public static final int GROUP_CREATE = 41;
    public static final int GROUP_OPEN = 42;
    public static final int GROUP_LIST = 43;
    public static final int GROUP_LEAVE = 44;
    public static final int GROUP_REFRESH = 45;
    public static final int GROUP_PROMOTE = 46;
    public static final int GROUP_EXPEL = 47;
    // asks a player into the player's group (a new one when there is none), or asks to join the
    // open group that a player leads
    public static final int GROUP_INVITE = 92;
    public static final int GROUP_JOIN = 93;
    // a duel, a trade and following a player, each with the player's name (following has an id
    // of its own: 37 takes an item out of the deposit, ItemMenu)
    public static final int CHALLENGE = 34;
    public static final int TRADE = 35;
    public static final int FOLLOW = 97;
    // takes a name off the enemy list (a friend goes with 76, removeEntry)
    public static final int REMOVE_ENEMY = -18;

    // the player's group (an empty one, which counts as disbanded, until the server sends one), the
    // open groups that the group page lists (Slot), and whether private lines are answered for the
    // player while away
    public Group group = new Group();
    public Vector groupSlots = new Vector();
    public boolean autoReply;

    // The friend lists as the server sends them (the answer to the lists, to adding, accepting,
    // removing and ignoring, or unasked when another player changes them): short count, then each
    // friend (String name, byte rank: 2 asks to be a friend, 1 was asked, 0 is one; boolean
    // online), then the enemies the same way (String name, boolean online). The open friend or
    // contact window shows them at once.
    public void readFriends(Packet p) {
        this.friends.clear();
        for (int i = p.readShort(); i > 0; --i) {
            FriendEntry f = new FriendEntry();
            f.name = p.readString();
            f.rank = p.readByte();
            f.online = p.readBoolean();
            this.friends.addElement(f);
        }
        this.refreshFriends();
        this.enemies.clear();
        for (int i = p.readShort(); i > 0; --i) {
            EnemyEntry e = new EnemyEntry();
            e.name = p.readString();
            e.online = p.readBoolean();
            this.enemies.addElement(e);
        }
        if (this.gameScreen instanceof FriendListScreen) {
            ((FriendListScreen)this.gameScreen).rebuildFriendList();
            ((FriendListScreen)this.gameScreen).rebuildEnemyList();
        } else if (this.gameScreen instanceof ContactListDialog) {
            ((ContactListDialog)this.gameScreen).rebuildFriendList();
            ((ContactListDialog)this.gameScreen).rebuildEnemyList();
        }
    }

    // The group and the open groups: the group (Group.read), byte count, then each open group
    // (Slot.read). The group page shows them at once.
    public void readGroup(Packet p) {
        this.group = Group.read(p);
        this.groupSlots.clear();
        for (int i = p.readByte(); i > 0; --i) {
            this.groupSlots.addElement(Slot.read(p));
        }
        if (this.gameScreen instanceof FriendListScreen) {
            ((FriendListScreen)this.gameScreen).refreshGroupPage();
        }
    }

    public boolean isFriend(String name) {
        for (int i = 0; i < this.friends.size(); ++i) {
            if (((FriendEntry)this.friends.elementAt(i)).name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private boolean isEnemy(String name) {
        for (int i = 0; i < this.enemies.size(); ++i) {
            if (((EnemyEntry)this.enemies.elementAt(i)).name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void showProfile(String name, Display window) {
        viewEntry(name);
    }

    // Takes the name off the player's lists: the friend list, else the enemy list.
    public void removePlayer(String name) {
        if (this.isEnemy(name) && !this.isFriend(name)) {
            sendName(REMOVE_ENEMY, name);
        } else {
            removeEntry(name);
        }
    }

    public static void kickPlayer(String name) {
        sendName(GROUP_EXPEL, name);
    }

    public static void inviteToGroup(String name) {
        sendName(GROUP_INVITE, name);
    }

    public static void requestJoin(String name) {
        sendName(GROUP_JOIN, name);
    }

    public static void challengePlayer(String name) {
        sendName(CHALLENGE, name);
    }

    public static void requestTrade(String name) {
        sendName(TRADE, name);
    }

    public static void follow(String name) {
        sendName(FOLLOW, name);
    }

    /** Later chat lines go privately to name (channel 6): the chat window shows its private tab. */
    public void chatWith(String name, Display window) {
        GameState.selectedKey = name;
        this.chatChannel = 6;
        if (window instanceof GameScreen) {
            ((GameScreen)window).list.setSelectedIndex(1);
            ((GameScreen)window).reloadSelection();
        }
    }

    // The same from a list that stays open: the open chat window turns to its chat page.
    public static void openChat(String name) {
        Game game = getInstance();
        if (game.gameScreen instanceof MenuScreen) {
            MenuScreen chat = (MenuScreen)game.gameScreen;
            chat.selectItem(chat.getLastIndex());
        }
        game.chatWith(name, game.gameScreen);
    }

    // Opens the mailbox at a new mail to name.
    public static void sendMail(String name) {
        MessageListPage mail = new MessageListPage(AppController.getInstance().scene);
        mail.replyWithText(name);
        AppController.getInstance().scene.showDialog(mail);
    }

    /** The actions on a chat line's sender, as a popup on the window; a pick comes back there. */
    public void openEntryMenu(String name, Display window) {
        Message m = new Message(6006, new short[] { 6004, 6005, 6007, 6008 }, new String[] { Strings.profileLabel, Strings.acceptRequestLabel, Strings.declineRequestLabel, Strings.reportLabel });
        m.title = name;
        Placeable.openPopup(window, window.width / 2, window.height / 2, m);
    }

    // the map the player is on, whether no event of today's calendar is running, and a trip that
    // a window asked for, sent on the next tick
    public int currentMapId;
    public boolean noActiveEvent;
    public TravelAction pendingAction;

    // A trip to a feature of the event calendar (its target id), at its own entry.
    public static void openFeature(int target) {
        new TravelAction(target, -1, -1, -1, 0, 0).send();
    }

    // The same from a window that closes at once: the trip goes on the next tick (pendingAction).
    public void travelTo(int target) {
        this.pendingAction = new TravelAction(target, -1, -1, -1, 0, 0);
    }

    // the HUD list of the group (InventoryPanel): on the HUD while this scene runs
    public InventoryPanel groupPanel;

    @Override
    public void onResume() {
        super.onResume();
        if (this.groupPanel == null) {
            this.groupPanel = new InventoryPanel(2, this.screenHeight / 4, 120, 32, this);
        }
        if (!this.hud.panels.contains(this.groupPanel)) {
            this.hud.panels.addElement(this.groupPanel);
        }
    }

    // The HUD is drawn over the other scenes too, so the list leaves it with this one.
    @Override
    public void onPause() {
        super.onPause();
        this.hud.panels.removeElement(this.groupPanel);
    }

    @Override
    public void onUpdate() {
        if (this.isPlaying()) {
            this.tickWorld();
            this.tickCombat();
        }
        if (this.pendingAction != null) {
            this.pendingAction.send();
            this.pendingAction = null;
        }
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

    // Everything is drawn again on the next frame.
    public void refresh() {
        this.needsRepaint = true;
        repaintAll();
    }

    /** Lays the game out again for a window of width x height frame pixels. */
    public void resize(double width, double height) {
        if (GameContext.app instanceof Launcher) {
            GameLoop loop = ((Launcher)GameContext.app).loop;
            if (loop != null) {
                loop.updateScale();
            }
        }
        FrameGraphics.reset();
        Placeable.resetAll();
        this.scale = AppController.getInstance().drawScale;
        this.screenWidth = (int)width / this.scale;
        this.screenHeight = (int)height / this.scale;
        this.gameWidth = this.screenWidth;
        this.gameHeight = this.screenHeight;
    }

    // --- the world around the player (PlayerUnit)

    // the window on top of the game (the game itself when none is open), as of this frame
    public Display currentScreen = this;
    // the world must be drawn again; the HUD redraws the account numbers
    public boolean needsRepaint;
    // the thing the view and the HUD point at (a fight), and for how many ticks a hit keeps it so
    public Entity focus;
    public Entity focusEntity;
    public int focusTimer;
    public Placeable focusedObject;
    public WidgetBatch focusedMenu;
    public boolean focusActive;
    // the first mode prompt is asked for (the server answers with ModeSelectScreen), and for how
    // many ticks it stays asked; firstModeShown once the prompt was shown
    public boolean firstModePending;
    public int firstModeDelay;
    public boolean firstModeShown;
    // the player is played by the client (auto play), walks freely off the ledges, or waits for an
    // answer; hideOverlays takes the names and bars off the map, dialogOpen the characters' labels
    public boolean autoPlay;
    public boolean freeMove;
    public boolean busy;
    public boolean hideOverlays;
    public boolean dialogOpen;
    public boolean menuOpen;
    // the auto heal, mana and buff switches (the player runs low: they go off)
    public boolean autoHeal;
    public boolean autoMana;
    public boolean autoBuff;
    // the name of the player's unit as of its last reset
    public static String activeName = "";
    // the account: level, rank, flags and points, as the player record sends them
    public short accountLevel;
    public byte accountRank;
    public int accountFlags;
    public int accountPoints;
    // friends (FriendEntry) and enemies (EnemyEntry) from the player record; names of allies
    public Vector friends = new Vector();
    public Vector enemies = new Vector();
    public Vector allies = new Vector();
    // the bonus the record may carry
    public int bonusValue;
    public byte bonusType;
    public boolean bonusActive;
    // the player's skills, ordered by Skill.COMPARATOR
    public Skill[] skillTiles = new Skill[0];
    // the other players on the map (PlayerUnit), the map's characters (Creature) and its exits (ListItem)
    public Vector nearbyPlayers = new Vector();
    public Vector creatures = new Vector();
    public Vector listItems = new Vector();
    // what the player picked on the map and the marker over it
    public Entity selected;
    public Placeable selectedItem;
    public SelectionMarker selectionMarker = new SelectionMarker();
    // the unit a skill is aimed at, the last one that hit the player, and a hit was shown
    public Entity castTarget;
    public Entity lastAttacker;
    public boolean hitShown;
    // the action the player is on (a walk target), kept while the player is stuck
    public Board currentAction;
    // the last tap on the map: where and when (ms)
    public int clickX;
    public int clickY;
    public long clickTime;
    public int frameCount;
    public Camera camera = new Camera();
    public InputBox inputBox = new InputBox();
    public PlayerInput input = new PlayerInput();

    @Override
    public void onFrameStart() {
        super.onFrameStart();
        this.currentScreen = this.top();
        ++this.frameCount;
        if (this.firstModeDelay > 0 && --this.firstModeDelay == 0) {
            this.firstModePending = false;
        }
        if (this.focusTimer > 0 && --this.focusTimer == 0) {
            this.focusEntity = null;
        }
    }

    // The kind of map the player is on.
    public Stage getStage() {
        Stage s = new Stage(this.mapWidth, this.gameHeight, null);
        s.type = this.stageType;
        return s;
    }

    // Opens a window over the game.
    public void setScreen(Display screen) {
        AppController.getInstance().scene.showDialog(screen);
        this.currentScreen = screen;
    }

    public boolean isFirstModeShown() {
        return this.firstModeShown;
    }

    /** Another unit standing on the spot that target names, or null when the spot is free. */
    public Placeable findBlocker(Board target, PlayerUnit self) {
        Vector units = (Vector)this.nearbyPlayers.clone();
        units.addElement(PlayerUnit.getInstance());
        for (int i = 0; i < units.size(); ++i) {
            PlayerUnit u = (PlayerUnit)units.elementAt(i);
            if (u != self && !u.isHidden && target.x >= u.getLeft() && target.x <= u.getRight() && target.y >= u.getTop() && target.y <= u.getBottom()) {
                return u;
            }
        }
        return null;
    }

    // --- the list menu (ListMenu): the quest pointer, its commands and the actions on a player

    // what the current quest step asks for, and its quest; null while no quest is running
    public Requirement requirement;
    public RequirementSet requirementSet;

    public Requirement currentRequirement() {
        return this.requirement;
    }

    public RequirementSet currentRequirementSet() {
        return this.requirementSet;
    }

    /** Where the map object with that id (a creature of that type) stands, or null when none is on the map. */
    public Component findComponent(int id) {
        for (int i = 0; i < this.creatures.size(); ++i) {
            Creature c = (Creature) this.creatures.elementAt(i);
            if (c.type == id) {
                Component p = new Component();
                p.setPosition(c.x, c.y);
                return p;
            }
        }
        return null;
    }

    // The map object whose menu is open (command 30000 names it): the selected creature's type, or -1.
    public int getCurrentId() {
        return this.selected instanceof Creature ? ((Creature) this.selected).type : -1;
    }

    // A creature becomes the selected one and the one in focus; the server answers a character
    // that offers a menu with its list menu (Dispatcher.NPC_MENU), whose picks name it (30000).
    public static final int TALK = -24;

    public void selectCreature(Creature creature) {
        this.selected = creature;
        this.focusEntity = creature;
        try {
            Packet p = Packet.create((byte)TALK);
            p.writeInt(creature.type);
            p.send();
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    // The chat tab with that label (the first tab when no label matches).
    public ChatChannel getChannel(String name) {
        int kind = 0;
        for (int i = 0; i < Strings.chatTabLabels.length; ++i) {
            if (Strings.chatTabLabels[i].equals(name)) {
                kind = i;
            }
        }
        return new ChatChannel(Strings.chatTabLabels[kind], GameState.lines[kind]);
    }

    // Requests on another player, by name.
    public static final int IGNORE_PLAYER = 63;
    public static final int FOLLOW_PLAYER = 64;
    public static final int INVITE_PLAYER = 65;

    public void ignorePlayer(String name) {
        sendName(IGNORE_PLAYER, name);
    }

    public void followPlayer(String name) {
        sendName(FOLLOW_PLAYER, name);
    }

    public void invitePlayer(String name) {
        sendName(INVITE_PLAYER, name);
    }

    // A private message to the player: the chat window opens on the private channel.
    public void messagePlayer(String name) {
        this.openChat(name, new ChannelChatScreen(this, 6));
    }

    public void refreshAccount() {
        this.needsRepaint = true;
        Hud.refresh(false);
    }

    // Friends online first, then by name.
    public void refreshFriends() {
        java.util.Collections.sort(this.friends, FriendEntry.ORDER);
    }

    // The unit the player fights: the one aimed at or the one in focus.
    public boolean isHighlighted(PlayerUnit unit) {
        return unit == this.castTarget || unit == this.focusEntity;
    }

    public void setAutoHeal(boolean on) {
        this.autoHeal = on;
    }

    public void setAutoMana(boolean on) {
        this.autoMana = on;
    }

    public void setAutoBuff(boolean on) {
        this.autoBuff = on;
    }

    /** Where a companion of the player (Command) or the player's clone (PlayerUnit) now stands. */
    public void sendCommand(Object command) {
        try {
            if (command instanceof Command) {
                Command c = (Command)command;
                Packet p = Packet.create((byte)c.type);
                p.writeShort(c.x);
                p.writeShort(c.y);
                p.send();
            } else if (command instanceof PlayerUnit) {
                PlayerUnit u = (PlayerUnit)command;
                Packet p = Packet.create((byte)0);
                p.writeShort(u.x);
                p.writeShort(u.y);
                p.send();
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    // A tap near a map exit: its hint shows there for a while.
    public void showTooltip(int x, int y) {
        BoxRenderer.current = new Overlay(Strings.exitTitle, x, y, 60);
    }

    // A new skill bubble takes the place of every one shown.
    public static void resetBubble() {
        Game game = getInstance();
        PlayerUnit.getInstance().body = null;
        for (int i = 0; i < game.nearbyPlayers.size(); ++i) {
            ((PlayerUnit)game.nearbyPlayers.elementAt(i)).body = null;
        }
    }

    /** A tap on the map at x, y: the player walks there, and the server learns where (MOVE). */
    public void tapWorld(int x, int y) {
        this.clickX = x;
        this.clickY = y;
        this.clickTime = Log.currentTimeMillis();
        // a tap on a map unit aims the player's skill at it instead of walking
        BattleUnit unit = this.findUnitAt(x, y);
        if (unit != null) {
            this.attack(unit);
            return;
        }
        PlayerUnit player = PlayerUnit.getInstance();
        if (player.tryMoveTo(x, y, player.state) && player.target != null) {
            Command move = new Command(MOVE);
            move.setPosition(player.target.x, player.target.y);
            this.sendCommand(move);
        }
    }

    // --- the world scene: the map under the camera, its characters and players, ticked each frame

    // the request of a walk to x, y (short, short); the server tells the others on the map
    // (Dispatcher.PLAYER_MOVE)
    public static final int MOVE = 12;
    // the view of the map under the HUD; a tap there walks or picks a character
    public static final int WORLD_TAP = 30001;

    @Override
    public Vector getChildren() {
        Vector v = new Vector();
        v.addElement(new Event(WORLD_TAP, 0, 0, this.screenWidth, this.screenHeight, null, this));
        return v;
    }

    @Override
    public void onEvent(Event event, int x, int y) {
        if (event.id != WORLD_TAP) {
            super.onEvent(event, x, y);
            return;
        }
        x += this.camera.x;
        y += this.camera.y;
        for (int i = this.creatures.size() - 1; i >= 0; --i) {
            Creature c = (Creature)this.creatures.elementAt(i);
            if (c.mode != 6 && x >= c.getLeft() && x <= c.getRight() && y >= c.getTop() && y <= c.getBottom()) {
                this.selectCreature(c);
                return;
            }
        }
        // a tap on another player opens its menu, whose picks act on that player (ListMenu 50-62)
        PlayerUnit other = PlayerUnit.getInstance().findUnitAt(x, y);
        if (other != null) {
            String[] items = { Strings.profileLabel, Strings.chatLabel, Strings.addFriendLabel, Strings.addEnemyLabel };
            this.showDialog(new ListMenu(this, other.label, items, new int[] { 51, 53, 55, 50 }, other));
            return;
        }
        this.tapWorld(x, y);
    }

    /** The map the player enters (WORLD_MAP): its kind, size, ledges and characters, and where the player lands. */
    public void enterMap(Packet p) {
        this.currentMapId = p.readShort();
        this.stageType = p.readByte();
        this.mapWidth = this.map.width = p.readShort();
        this.map.height = p.readShort();
        this.map.grounds.removeAllElements();
        for (int n = p.readByte(), i = 0; i < n; ++i) {
            this.map.grounds.addElement(new Ground(p.readShort(), p.readShort(), p.readShort()));
        }
        this.creatures.removeAllElements();
        this.nearbyPlayers.removeAllElements();
        this.selected = null;
        for (int n = p.readByte(), i = 0; i < n; ++i) {
            byte mode = p.readByte();
            short type = p.readShort();
            short x = p.readShort();
            short y = p.readShort();
            this.creatureType(type, p.readString(), p.readString(), p.readShort(), p.readShort());
            this.creatures.addElement(new Creature(mode, type, x, y));
        }
        // the player drops onto its spot (mode 7) and, landed, is asked for its mode
        PlayerUnit player = PlayerUnit.getInstance();
        player.setPosition(p.readShort(), p.readShort());
        player.target = null;
        player.mode = 7;
    }

    // The shared look of a character type (AppController.animations), one still frame a mode.
    private void creatureType(int type, String name, String subtitle, int width, int height) {
        AppController app = AppController.getInstance();
        if (type >= app.animations.length) {
            app.animations = java.util.Arrays.copyOf(app.animations, type + 1);
        }
        Template t = app.animations[type] = new Template();
        t.id = type;
        t.name = name;
        t.subtitle = subtitle;
        t.width = (short)width;
        t.height = (short)height;
        t.sequences = new byte[][] { { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 } };
        t.animations = new Animation[] { new Animation() };
    }

    // Another player on the map (its id, its unit record, where it stands) takes the place of one
    // with the same id. The player's own card (after a rename, or standing up after a fall) gives
    // its name, and its health to a fallen player.
    public void addPlayer(Packet p) {
        PlayerUnit unit = new PlayerUnit(p.readInt());
        unit.read(p);
        unit.setPosition(p.readShort(), p.readShort());
        if (unit.health == this.playerId) {
            PlayerUnit me = PlayerUnit.getInstance();
            me.label = me.name = this.playerName = unit.label;
            if (me.isDead() && unit.currentHealth > 0) {
                me.currentHealth = unit.currentHealth;
                me.reviveWithEffect();
            }
            return;
        }
        this.dropPlayer(unit.health);
        this.nearbyPlayers.addElement(unit);
    }

    public PlayerUnit findPlayer(int id) {
        for (int i = 0; i < this.nearbyPlayers.size(); ++i) {
            PlayerUnit u = (PlayerUnit)this.nearbyPlayers.elementAt(i);
            if (u.health == id) {
                return u;
            }
        }
        return null;
    }

    public void dropPlayer(int id) {
        PlayerUnit u = this.findPlayer(id);
        if (u != null) {
            u.despawn();
        }
    }

    // A chat line of a player on the map shows over that player for a while.
    public void showBubble(String sender, String text) {
        for (int i = 0; i < this.nearbyPlayers.size(); ++i) {
            PlayerUnit u = (PlayerUnit)this.nearbyPlayers.elementAt(i);
            if (sender.equals(u.label)) {
                u.body = new ChatBubble(text);
            }
        }
    }

    // The world's tick: the players walk, the characters animate, floating texts rise and expire.
    private void tickWorld() {
        Vector players = new Vector(this.nearbyPlayers);
        players.addElement(PlayerUnit.getInstance());
        for (int i = 0; i < players.size(); ++i) {
            PlayerUnit u = (PlayerUnit)players.elementAt(i);
            u.advance();
            // a bubble stays over its player for a while
            if (u.body != null && u.body.isExpired(u.x, u.getTop())) {
                u.body = null;
            }
        }
        for (int i = 0; i < this.creatures.size(); ++i) {
            ((Creature)this.creatures.elementAt(i)).update();
        }
        FloatingText.tick();
    }

    @Override
    public void paint(FrameGraphics g) {
        g.setColor(0xFF000000);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.camera.update();
        this.translateBy(g, -this.camera.x, -this.camera.y);
        // the ground of the map and its ledges (missing art: plain colours)
        g.setColor(0xFF304828);
        g.fillRect(0, 0, this.map.width, this.map.height);
        g.setColor(0xFF70A050);
        for (int i = 0; i < this.map.grounds.size(); ++i) {
            Ground ground = (Ground)this.map.grounds.elementAt(i);
            g.fillRect(ground.x, ground.y, ground.width, 3);
        }
        Vector world = new Vector(this.creatures);
        world.addAll(this.nearbyPlayers);
        world.addElement(PlayerUnit.getInstance());
        java.util.Collections.sort(world, Entity.comparator);
        for (int i = 0; i < world.size(); ++i) {
            ((Entity)world.elementAt(i)).draw(g);
        }
        for (int i = 0; i < world.size(); ++i) {
            ((Entity)world.elementAt(i)).drawOverlay(g);
        }
        this.drawCombat(g);
        FloatingText.render(g);
        // the hint of a map exit that was tapped, kept on the screen
        Overlay hint = BoxRenderer.current;
        if (hint != null) {
            int w = TextStyle.measureUnits(TextStyle.modeNormal, hint.text) + 8;
            int x = Math.max(this.camera.x, Math.min(hint.x - w / 2, this.camera.x + this.screenWidth - w));
            BoxRenderer.drawBox(g, -1, 0, x, hint.y, w, 16);
            TextStyle.drawPlain(g, hint.text, x + w / 2, hint.y + 3, 2, -1);
        }
        this.translateBy(g, 0, 0);
    }

    // A HUD panel's backdrop drawn into g (the panel's own image): the panel's size at x, y in
    // argb, inside an opaque edge of that colour edge units wide (none at 0).
    public static void renderInto(FrameGraphics g, BaseWidget panel, int x, int y, int edge, int argb) {
        g.setColor(argb);
        g.fillRect(x, y, panel.width, panel.height);
        if (edge > 0) {
            g.setColor(argb | 0xFF000000);
            g.fillRect(x, y, panel.width, edge);
            g.fillRect(x, y + panel.height - edge, panel.width, edge);
            g.fillRect(x, y + edge, edge, panel.height - 2 * edge);
            g.fillRect(x + panel.width - edge, y + edge, edge, panel.height - 2 * edge);
        }
    }

    // The recruit market's two lists (the page of offers and the player's own listings) as the
    // server's replies fill them, and the filter the market was last asked with.
    public Badge[] playerState = new Badge[0];
    public Badge[] reserveUnits = new Badge[0];
    public int selectedMode;

    // --- combat: the map's units (mapUnits), missiles, afterimages and drops (entities), hit
    // effects (attacks) with their animations (effects), and the map's exits (listItems)

    // The player uses a skill on a map unit: the skill's id and the unit's id; the server works out
    // the hit and answers under the same id (receiveHit).
    public static final int SKILL_USE = 57;

    // The map unit with that id (a unit's record carries its id first, as health), or null.
    public BattleUnit findUnit(int id) {
        for (int i = 0; i < this.mapUnits.size(); ++i) {
            BattleUnit u = (BattleUnit)this.mapUnits.elementAt(i);
            if (u.health == id) {
                return u;
            }
        }
        return null;
    }

    // The living map unit whose box holds the map point x, y, or null.
    public BattleUnit findUnitAt(int x, int y) {
        for (int i = this.mapUnits.size() - 1; i >= 0; --i) {
            BattleUnit u = (BattleUnit)this.mapUnits.elementAt(i);
            if (u.currentHealth > 0 && Log.intersects(u.getLeft() - 4, u.getTop() - 4, u.getRight() + 4, u.getBottom() + 4, x, y)) {
                return u;
            }
        }
        return null;
    }

    /** The player aims the skill of the record (PlayerUnit.defaultSkill) at unit; a skill that starts goes to the server. */
    public void attack(BattleUnit unit) {
        PlayerUnit player = PlayerUnit.getInstance();
        this.castTarget = this.selected = unit;
        BasicBlock before = player.grid;
        player.applyTarget(player.defaultSkill, unit);
        if (player.grid == null || player.grid == before) {
            return;
        }
        try {
            Packet p = Packet.create((byte)SKILL_USE);
            p.writeShort(player.grid.tile.id);
            p.writeShort(unit.health);
            p.send();
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    // The map units: whether they are all of the map's units (the others go), then their records
    // in BattleUnit's order. A known id updates its unit (a fallen unit stands up again).
    public void receiveUnits(Packet p) throws Exception {
        boolean all = p.readBoolean();
        Vector units = new Vector();
        for (int n = p.readByte(); n > 0; --n) {
            p.reader.mark(0);
            BattleUnit u = this.findUnit(p.readShort());
            p.reader.reset();
            if (u == null) {
                u = new BattleUnit();
            }
            u.readFrom(p);
            units.addElement(u);
        }
        if (all) {
            this.mapUnits.removeAllElements();
        }
        for (int i = 0; i < units.size(); ++i) {
            if (!this.mapUnits.contains(units.elementAt(i))) {
                this.mapUnits.addElement(units.elementAt(i));
            }
        }
    }

    // The hit of the player's skill: the unit's id, the missile that flies to it from the player and
    // its hit effect, the damage, the health left, and what the unit drops when it falls (item,
    // where it lands, how many ticks it lies there).
    public void receiveHit(Packet p) {
        BattleUnit u = this.findUnit(p.readShort());
        short missile = p.readShort();
        short impact = p.readShort();
        int damage = p.readInt();
        int left = p.readInt();
        if (u == null) {
            return;
        }
        PlayerUnit player = PlayerUnit.getInstance();
        this.entities.addElement(new GuidedMissile(missile, player.getCenterX(), player.getCenterY(), u, impact, 1));
        u.currentHealth = left;
        u.revive();
        FloatingText.add("-" + damage, u, u.height, 0);
        for (int n = p.readByte(); n > 0; --n) {
            Chaser drop = new Chaser();
            drop.item = new Item(p.readShort());
            drop.targetX = p.readShort();
            drop.targetY = p.readShort();
            drop.ticksLeft = p.readShort();
            u.drops.addElement(drop);
        }
    }

    // A map unit attacks the player: the unit's id, the damage and the player's health left. The
    // unit's missile flies at the middle of its attack.
    public void receiveAttack(Packet p) {
        BattleUnit u = this.findUnit(p.readShort());
        int damage = p.readInt();
        PlayerUnit player = PlayerUnit.getInstance();
        player.currentHealth = p.readInt();
        if (u != null) {
            u.startBattle(player);
        }
        this.lastAttacker = u;
        FloatingText.add("-" + damage, player, player.height, 0);
    }

    // The map's exits: per exit its kind, the place it leads to (AppController.exitPlaces), its box,
    // label style and colour.
    public void receiveExits(Packet p) {
        this.listItems.removeAllElements();
        for (int n = p.readByte(); n > 0; --n) {
            ListItem exit = new ListItem(0, 0);
            exit.setEntry(p.readShort(), p.readShort(), p.readShort(), p.readShort(), p.readShort(), p.readShort(), p.readShort(), p.readShort());
            this.listItems.addElement(exit);
        }
    }

    private static Animation readAnimation(Packet p) {
        Animation a = new Animation();
        a.layer = p.readByte();
        a.frames = new AnimationFrame[p.readByte()];
        for (int i = 0; i < a.frames.length; ++i) {
            AnimationFrame f = a.frames[i] = new AnimationFrame();
            f.imageId = f.spriteId = p.readShort();
            f.transform = f.code = p.readByte();
            f.offsetX = p.readShort();
            f.offsetY = p.readShort();
        }
        return a;
    }

    private static short[] readShorts(Packet p) {
        short[] v = new short[p.readByte()];
        for (int i = 0; i < v.length; ++i) {
            v[i] = p.readShort();
        }
        return v;
    }

    private static int[] readInts(Packet p) {
        short[] s = readShorts(p);
        int[] v = new int[s.length];
        for (int i = 0; i < v.length; ++i) {
            v[i] = s[i];
        }
        return v;
    }

    /**
     * The tables of the fights: unit types, missile configs (AppController.missileTypes), the places the
     * exits lead to (exitPlaces), the hit effects (blocks), the effects' animations, the skills
     * (skillTypes) and the level thresholds.
     */
    public void receiveTables(Packet p) {
        AppController app = AppController.getInstance();
        app.unitTypes = new UnitTemplate[p.readShort()];
        for (int i = 0; i < app.unitTypes.length; ++i) {
            UnitTemplate t = app.unitTypes[i] = new UnitTemplate();
            t.name = p.readString();
            t.kind = p.readByte();
            t.width = p.readShort();
            t.height = p.readShort();
            t.range = p.readShort();
            t.baseSpeed = p.readShort();
            t.frames = new byte[p.readByte()][];
            for (int j = 0; j < t.frames.length; ++j) {
                t.frames[j] = new byte[p.readByte()];
                for (int k = 0; k < t.frames[j].length; ++k) {
                    t.frames[j][k] = p.readByte();
                }
            }
            t.animations = new Animation[p.readByte()];
            for (int j = 0; j < t.animations.length; ++j) {
                t.animations[j] = readAnimation(p);
            }
            t.attacks = readInts(p);
            t.impacts = readInts(p);
        }
        app.missileTypes = new SpriteFrame[p.readShort()];
        for (int i = 0; i < app.missileTypes.length; ++i) {
            SpriteFrame f = app.missileTypes[i] = new SpriteFrame();
            f.type = p.readByte();
            f.speed = p.readByte();
            f.colorIndex = p.readByte();
            f.trailSpacing = p.readShort();
            f.spinTrail = p.readBoolean();
            f.spinHead = p.readBoolean();
            f.trailFrames = new short[p.readByte()][];
            for (int j = 0; j < f.trailFrames.length; ++j) {
                f.trailFrames[j] = readShorts(p);
            }
            f.headFrames = readShorts(p);
        }
        app.exitPlaces = new GameEntry[p.readShort()];
        for (int i = 0; i < app.exitPlaces.length; ++i) {
            app.exitPlaces[i] = new GameEntry();
            app.exitPlaces[i].name = p.readString();
        }
        this.blocks = new Block[p.readShort()];
        for (int i = 0; i < this.blocks.length; ++i) {
            Block b = this.blocks[i] = new Block();
            b.maxLayers = p.readByte();
            b.frames = new BlockFrame[p.readByte()];
            for (int j = 0; j < b.frames.length; ++j) {
                BlockFrame f = b.frames[j] = new BlockFrame();
                f.animationId = p.readShort();
                f.offsetX = p.readShort();
                f.offsetY = p.readShort();
                f.startFrame = p.readShort();
            }
        }
        this.animations = new Animation[p.readShort()];
        for (int i = 0; i < this.animations.length; ++i) {
            this.animations[i] = readAnimation(p);
        }
        // the skills by index (the record names the player's by it): name, kind, what it does,
        // mana cost and cooldown (ms); then the experience that each player level needs
        app.skillTypes = new Skill[p.readShort()];
        for (int i = 0; i < app.skillTypes.length; ++i) {
            Skill t = app.skillTypes[i] = new Skill();
            t.id = (short)i;
            t.name = p.readString();
            t.kind = p.readShort();
            t.opcode = p.readByte();
            t.manaCost = p.readInt();
            t.cooldown = p.readInt();
        }
        app.levelThresholds = readInts(p);
    }

    /** One tick of the fights: the units, the missiles, afterimages and drops, and the hit effects. */
    public void tickCombat() {
        for (int i = 0; i < this.mapUnits.size(); ++i) {
            ((BattleUnit)this.mapUnits.elementAt(i)).tick();
        }
        // backwards: each thing takes itself out when it is done
        for (int i = this.entities.size() - 1; i >= 0; --i) {
            Object o = this.entities.elementAt(i);
            if (o instanceof GuidedMissile) {
                GuidedMissile m = (GuidedMissile)o;
                m.tick();
                if (m.isFinished()) {
                    this.entities.removeElement(m);
                }
            } else if (o instanceof Projectile) {
                ((Projectile)o).tick();
            } else if (o instanceof Chaser) {
                ((Chaser)o).update();
            }
        }
        for (int i = this.attacks.size() - 1; i >= 0; --i) {
            EffectAnimation hit = (EffectAnimation)this.attacks.elementAt(i);
            try {
                hit.tick();
            }
            catch (Exception e) {
                // an effect that the tables do not hold cannot play
                Log.logException(e);
                hit.repeatCount = 0;
            }
            if (hit.isFinished()) {
                this.attacks.removeElement(hit);
            }
        }
        for (int i = this.effects.size() - 1; i >= 0; --i) {
            AnimatedSprite e = (AnimatedSprite)this.effects.elementAt(i);
            e.advanceFrame();
            if (e.isFinished() || e.currentFrame() == null) {
                this.effects.removeElement(e);
            }
        }
    }

    // The exits, the units, the missiles and drops, then the hit effects; the units' names and
    // bars over them all.
    public void drawCombat(FrameGraphics g) {
        Vector all = new Vector(this.listItems);
        all.addAll(this.mapUnits);
        all.addAll(this.entities);
        all.addAll(this.effects);
        for (int i = 0; i < all.size(); ++i) {
            ((Entity)all.elementAt(i)).draw(g);
        }
        for (int i = 0; i < all.size(); ++i) {
            ((Entity)all.elementAt(i)).drawOverlay(g);
        }
    }
}
