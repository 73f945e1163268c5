package unnamed;

/**
 * Turns each message from the server into the change or the screen it stands for, on the loop
 * thread. A reply carries its request's command id; messages that the server sends unasked have
 * the ids below.
 */
public class Dispatcher {
    // --- ids of the messages that the server sends unasked (the stand-in uses the same numbers)
    // the item tables, the player's items after a change, an item window to open, a draw grid
    // (ItemGrid) and a prize panel (SlotPanel)
    public static final int ITEM_TABLES = 68, ITEMS = 69, ITEM_WINDOW = 70, ITEM_GRID = 71, ITEM_PRIZES = 72;
    // a notice the player sees (a refused login, an answer to a name): byte kind, String text
    public static final byte NOTICE = -125;

    // shops and events: the windows that the server opens
    public static final int OPEN_CATALOGUE = 120;
    public static final int OPEN_ITEM_SHOP = 123;
    public static final int OPEN_SCHEDULE = 124;
    public static final int OPEN_SPIN_WHEEL = 125;
    public static final int OPEN_BET = 126;
    public static final int OPEN_MOD_UPDATE = 127;
    // the world: the map the player enters, a player who comes onto it or leaves it, a player's
    // walk, the player's coins, gems or experience
    public static final int WORLD_MAP = 60;
    public static final int PLAYER_IN = 61;
    public static final int PLAYER_OUT = 62;
    public static final int PLAYER_MOVE = 66;
    public static final int MONEY = 67;
    // menus and dialogs: the list menu of a map character (NPC_MENU: String title, int command,
    // byte n, n labels, and with command -1 n int codes), and a window or popup that the server
    // opens (WINDOW: byte kind, then the fields that openWindow reads for that kind)
    public static final byte NPC_MENU = -71;
    public static final byte WINDOW = -72;
    // combat: the tables of the fights, the map's units, a unit's attack on the player, the exits
    public static final int COMBAT_TABLES = -101;
    public static final int MAP_UNITS = -102;
    public static final int UNIT_ATTACK = -103;
    public static final int MAP_EXITS = -104;

    // --- army
    // an army window opens (an NPC's offer): byte kind (0 the army window, then byte type and
    // String title; 1 formation; 2 training; 3 the battle line-up, then the level tables; 4 the
    // recruit market, then its categories)
    public static final int ARMY_WINDOW = -61;
    // the mailbox: bool open, short count, the messages (PlayerStats)
    public static final int MAILBOX = 73;

    // the friend lists (Game.readFriends) and the group (Game.readGroup), changed by another player
    public static final byte FRIENDS = 89;
    public static final byte GROUP = 91;

    // --- (end of the ids)

    public static void handle(Packet packet) {
        try {
            switch (packet.command) {
                case Game.CHAT: {
                    // a chat line: channel, sender, text; it goes to the chat tab of its channel
                    byte channel = packet.readByte();
                    String sender = packet.readString();
                    String text = packet.readString();
                    // a private line's key is the player that the talk is with: for the player's own
                    // line, the one it went to
                    String key = channel == 6 && sender.equals(PlayerUnit.getInstance().name) && GameState.selectedKey != null ? GameState.selectedKey : sender;
                    GameState.post(channel == 6 ? 1 : channel == 4 ? 2 : channel == 5 ? 3 : channel == 3 ? 4 : 0, key, sender, text);
                    // a line that is not private shows over its sender too when the sender is on the map
                    if (channel != 6) {
                        Game.getInstance().showBubble(sender, text);
                    }
                    break;
                }
                case -53:
                    // the option table of the options window's picked tab
                    OptionsScreen.receive(packet);
                    break;
                case -22:
                    // the rows of the selection panel's picked tab
                    SelectionPanel.receive(packet);
                    break;
                case Game.SHOP_ITEMS:
                case Game.SHOP_CATEGORY_ITEMS:
                    // the offers of the shop catalogue's shown page
                    ItemGridView.receive(packet);
                    break;
                case -124:
                case -128:
                    // the account's characters: the answer to the login (whose account is kept for
                    // the saved accounts) and to a new character; the character choice shows them
                    PageMenu.receive(packet);
                    break;
                // --- account and characters
                case NOTICE: {
                    // the wait is over; a notice of kind 5 is kept for the next character pick
                    ClientContext.cancelWaiting();
                    byte kind = packet.readByte();
                    String text = packet.readString();
                    AppController.getInstance().lastMessage = new ServerNotice(kind, text);
                    AppController.getInstance().scene.showMessage(text, 0xFFFFFFFF);
                    break;
                }
                case -127: {
                    // the picked character's record: the player enters the world
                    ClientContext.cancelWaiting();
                    PlayerUnit me = PlayerUnit.getInstance();
                    me.readFrom(packet);
                    me.name = me.label;
                    Game game = Game.getInstance();
                    game.playerId = PlayerState.get().userId = me.health;
                    game.playerName = me.label;
                    PlayerState.get().balance = PlayerState.get().coins = me.lastHitTime;
                    PlayerState.get().startTick = me.pathLength;
                    AppController.getInstance().changeScene(game);
                    break;
                }

                // --- the world
                case WORLD_MAP:
                case 48:
                case 49:
                case -41:
                case Game.FOLLOW:
                    // the map the player enters; the mode prompt's picks are answered with the
                    // map of the picked mode, a follow with the map of the player followed
                    Game.getInstance().enterMap(packet);
                    break;
                case PLAYER_IN:
                    Game.getInstance().addPlayer(packet);
                    break;
                case PLAYER_OUT:
                    Game.getInstance().dropPlayer(packet.readInt());
                    break;
                case PLAYER_MOVE: {
                    // another player walks to x, y
                    PlayerUnit unit = Game.getInstance().findPlayer(packet.readInt());
                    short x = packet.readShort();
                    short y = packet.readShort();
                    if (unit != null) {
                        unit.walkTo(x, y);
                    }
                    break;
                }
                case MONEY: {
                    // kind 0: coins, 1: gems, 2: experience; the new balance; the change shows in
                    // the chat log and rises over the player. The windows read the balances as
                    // PlayerState's coins and Game's gems, the level (computeLevel) the experience.
                    PlayerUnit me = PlayerUnit.getInstance();
                    me.coins = PlayerState.get().coins;
                    me.gems = Game.getInstance().gems;
                    byte kind = packet.readByte();
                    if (kind == 0) {
                        me.setCoins(packet.readLong(), false, true);
                    } else if (kind == 1) {
                        me.setGems(packet.readLong(), false, true);
                    } else {
                        me.setExperience(packet.readLong(), false, true);
                    }
                    // the purchase screen reads the record's coins
                    PlayerState.get().balance = PlayerState.get().coins = me.lastHitTime = me.coins;
                    Game.getInstance().gems = me.gems;
                    break;
                }

                // --- combat
                case COMBAT_TABLES:
                    Game.getInstance().receiveTables(packet);
                    break;
                case MAP_UNITS:
                    Game.getInstance().receiveUnits(packet);
                    break;
                case Game.SKILL_USE:
                    Game.getInstance().receiveHit(packet);
                    break;
                case UNIT_ATTACK:
                    Game.getInstance().receiveAttack(packet);
                    break;
                case MAP_EXITS:
                    Game.getInstance().receiveExits(packet);
                    break;

                // --- menus and dialogs
                case NPC_MENU: {
                    Display scene = AppController.getInstance().scene;
                    String title = packet.readString();
                    int command = packet.readInt();
                    String[] items = new String[packet.readByte()];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = packet.readString();
                    }
                    if (command == -1) {
                        int[] codes = new int[items.length];
                        for (int i = 0; i < codes.length; i++) {
                            codes[i] = packet.readInt();
                        }
                        scene.showDialog(new ListMenu(scene, title, items, codes));
                    } else {
                        scene.showDialog(new ListMenu(scene, title, items, command));
                    }
                    break;
                }
                case WINDOW:
                    openWindow(packet);
                    break;

                // --- chat and friends
                case Game.GROUP_LIST:
                    // the friend window opened: the friend lists, then the group
                    Game.getInstance().readFriends(packet);
                    Game.getInstance().readGroup(packet);
                    break;
                case Game.VIEW_PLAYER:
                    // the info of the player asked for (ProfileView.targetName)
                    AppController.getInstance().scene.showDialog(new InfoScreen(ProfileView.targetName + ": " + packet.readString(), AppController.getInstance().scene));
                    break;
                case Game.ADD_FRIEND:
                case 79:
                case 76:
                case Game.REMOVE_ENEMY:
                case Game.IGNORE_PLAYER:
                case FRIENDS:
                    // the friend lists after a change; the wait of the add-friend prompt is over
                    ClientContext.cancelWaiting();
                    Game.getInstance().readFriends(packet);
                    break;
                case Game.GROUP_CREATE:
                case Game.GROUP_OPEN:
                case Game.GROUP_LEAVE:
                case Game.GROUP_REFRESH:
                case Game.GROUP_PROMOTE:
                case Game.GROUP_EXPEL:
                case Game.GROUP_INVITE:
                case Game.GROUP_JOIN:
                case GROUP:
                    Game.getInstance().readGroup(packet);
                    break;

                // --- mail
                case MAILBOX:
                    MessageListPage.receive(packet);
                    break;
                case 87: {
                    // the answer to a sent mail
                    MessageListPage box = MessageListPage.find();
                    if (box != null) {
                        box.onSent(packet);
                    }
                    break;
                }
                case -50: {
                    // the answer to a training's save carries a notice (TrainingPanel); an empty
                    // one closes the mailbox, its held item going back to the bag
                    if (packet.payload.length > 0) {
                        TrainingPanel.receive(packet);
                        break;
                    }
                    MessageListPage box = MessageListPage.find();
                    if (box != null) {
                        box.releaseItems();
                        box.close();
                    }
                    break;
                }

                // --- items
                case ITEM_TABLES:
                    // the item templates, effect kinds and crafting prices, sent on connecting
                    ItemTemplate.readTables(packet);
                    break;
                case ITEMS:
                    // the open item windows list the changed items on their next update
                    PlayerState.get().readItems(packet);
                    break;
                case ITEM_WINDOW:
                case Game.TRADE:
                    // a trade with a player opens the trade window
                    ItemWindow.open(packet);
                    break;
                case ITEM_GRID:
                    AppController.getInstance().scene.showDialog(new ItemGrid(AppController.getInstance().scene, packet));
                    break;
                case ITEM_PRIZES:
                    // the prizes show over the paused game; closing the panel resumes it
                    Game.getInstance().paused = true;
                    AppController.getInstance().scene.showDialog(new SlotPanel(AppController.getInstance().scene, packet));
                    break;
                case -85:
                case -48:
                case -52:
                case -51:
                case 106:
                case -46:
                case -69:
                case 104:
                case 107:
                case 82:
                case 83:
                case (byte)158: {
                    // the answer of the item window on top: the drawn item, the crafting results, the
                    // other side of a trade
                    Display top = AppController.getInstance().scene.top();
                    if (top instanceof ItemGrid) {
                        ((ItemGrid)top).setSelection(packet.readShort(), packet.readByte());
                    } else if (top instanceof TransferScreen) {
                        ((TransferScreen)top).answer(packet);
                    } else if (top instanceof ItemWindow) {
                        ((ItemWindow)top).answer(packet);
                    }
                    break;
                }

                // --- army
                case ARMY_WINDOW:
                    ArmyScreen.open(packet);
                    break;
                case -20:
                case -34:
                case -39:
                    // the answer to an army window's submit
                    ArmyScreen.receive(packet);
                    break;
                case -38:
                    FormationScreen.receive(packet);
                    break;
                case 108:
                    BattleScreen.receive(packet);
                    break;
                case 100:
                case 101:
                case 98:
                case -19:
                case 99:
                    // the market's lists and the answers to buying, withdrawing and selling
                    RecruitScreen.receive(packet);
                    break;

                // --- shops and events
                case 6:
                case 7:
                case 39:
                case 40:
                case 105:
                    // the stock of a shop tab, asked for by its command
                    ShopScreen.receive(packet.command == 6 ? 0 : packet.command == 7 ? 1 : packet.command == 39 ? 2 : packet.command == 40 ? 3 : 4, packet);
                    break;
                case 121:
                    // a purchase went through: the player's money after it
                    ItemPurchaseScreen.receive(packet);
                    break;
                case OPEN_CATALOGUE:
                    // the catalogue of an item type: the type, its title and the first tab
                    AppController.getInstance().scene.showDialog(new ItemGridView(AppController.getInstance().scene, packet.readByte(), packet.readString(), packet.readByte()));
                    break;
                case OPEN_ITEM_SHOP:
                    AppController.getInstance().scene.showDialog(new ItemShopScreen(AppController.getInstance().scene, packet));
                    break;
                case -70:
                case -66:
                    // an item shop entry was claimed (its short id), or a shop item bought (its int id)
                    ItemShopScreen.receive(packet);
                    break;
                case OPEN_SCHEDULE:
                    // the player's membership (events need one above 0), then the calendar's pages
                    PlayerState.get().membership = packet.readInt();
                    AppController.getInstance().scene.showDialog(new ScheduleScreen(AppController.getInstance().scene, packet));
                    break;
                case OPEN_SPIN_WHEEL:
                    AppController.getInstance().scene.showDialog(new SpinWheelScreen(AppController.getInstance().scene));
                    break;
                case -10:
                case -11:
                    // the wheel's state, and after a spin the zone where it stops
                    SpinWheelScreen.receive(packet);
                    break;
                case OPEN_BET:
                    AppController.getInstance().scene.showDialog(new BetScreen(AppController.getInstance().scene, packet.readByte()));
                    break;
                case 122:
                    // a bet was placed: the player's gold after it, and the outcome
                    PlayerUnit.getInstance().deadline = PlayerUnit.getInstance().gold = packet.readInt();
                    AppController.getInstance().scene.showMessage(packet.readString(), -1);
                    break;
                case OPEN_MOD_UPDATE:
                    AppController.getInstance().scene.showDialog(new ModUpdateScreen(AppController.getInstance().scene, packet));
                    break;

                default:
                    Log.warn("unhandled message " + packet.command);
            }
        }
        catch (Exception e) {
            Log.logException(e);
        }
        finally {
            packet.close();
        }
    }

    // --- menus and dialogs: the windows that the server opens (WINDOW), by kind. Dialogs open
    // over the scene; popups go on its top window.
    static void openWindow(Packet p) {
        Display scene = AppController.getInstance().scene;
        Display top = scene.top();
        switch (p.readByte()) {
            case 1: {
                // a message box: text, mode, seconds of its countdown, the request its 10002 sends,
                // a text field (10004/10005 send its text), then its buttons (label, id); a box
                // without buttons keeps its own one; 2000-3000 go back to the window below it
                CountdownScreen box = new CountdownScreen(p.readString(), scene, p.readByte());
                box.startSeconds = p.readInt();
                box.kind = p.readByte();
                box.child = top;
                if (p.readBoolean()) {
                    box.addTextField(20, 70, 160, "", box, 0);
                }
                int n = p.readByte();
                for (int i = 0; i < n; i++) {
                    String label = p.readString();
                    if (i == 0) {
                        box.setLeftButton(label, p.readShort());
                    } else {
                        box.setRightButton(label, p.readShort());
                    }
                }
                scene.showDialog(box);
                break;
            }
            case 2: {
                // a box of lines with one button: title, lines, the button's label and id, the request
                // of 10002, a text field (10004/10005 send its text)
                String title = p.readString();
                String[] lines = new String[p.readByte()];
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = p.readString();
                }
                String label = p.readString();
                OptionsMenu menu = new OptionsMenu(lines, scene, 12, p.readShort());
                menu.setText(label);
                menu.title = title;
                menu.resultCode = p.readByte();
                menu.child = top;
                if (p.readBoolean()) {
                    menu.addTextField(20, 82, 160, "", menu, 0);
                }
                scene.showDialog(menu);
                break;
            }
            case 3:
                scene.showDialog(new InfoScreen(p.readString(), scene));
                break;
            case 4: {
                MessageScreen box = new MessageScreen();
                box.showMessage(p.readString(), scene);
                scene.showDialog(box);
                break;
            }
            case 5:
                Game.getInstance().pendingMessage = p.readString();
                scene.showDialog(new ServerMessageDialog(Game.getInstance().pendingMessage, scene));
                break;
            case 6:
                scene.showDialog(new MessagePanel(scene, p));
                break;
            case 7:
                scene.showDialog(new ProgressDialog(scene, p.readInt(), p.readString(), 0));
                break;
            case 8: {
                // a prompt: text, the field's limit, its command (100-102, 300) and the id it is about
                MessageDialog prompt = new MessageDialog(scene, p.readString(), p.readShort(), p.readShort());
                prompt.selectedId = p.readShort();
                scene.showDialog(prompt);
                break;
            }
            case 9:
                scene.showDialog(new ConfirmScreen(scene));
                break;
            case 10:
                scene.showDialog(new OptionsScreen2(scene));
                break;
            case 11: {
                String[] labels = new String[p.readByte()];
                int[] values = new int[labels.length];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = p.readString();
                    values[i] = p.readShort();
                }
                scene.showDialog(new ProfileScreen(scene, labels, values));
                break;
            }
            case 12:
                scene.showDialog(new PercentInfoPanel(scene, p.readInt()));
                break;
            case 13:
                scene.showDialog(new ResourceInfoPanel(scene, p.readByte(), p.readLong(), p.readLong(), p.readLong(), p.readLong()));
                break;
            case 14:
                scene.showDialog(new WelcomeScreen(scene));
                break;
            case 15:
                scene.showDialog(new TransferScreen(scene, p.readString()));
                break;
            case 16: {
                int slot = p.readInt();
                Node node = new Node();
                node.type = p.readByte();
                scene.showDialog(new ConfirmDialog(scene, slot, node));
                break;
            }
            case 17:
                scene.showDialog(new SettingsScreen(scene, p.readInt()));
                break;
            case 18:
                scene.showDialog(new StatsScreen(scene));
                break;
            case 19:
                scene.showDialog(new SaveSlotScreen(scene, p));
                break;
            case 20:
                scene.showDialog(new OptionsScreen(scene));
                break;
            case 21: {
                // the player classes that the panel's rows name by index (AppController.masks)
                Option[] classes = new Option[p.readByte()];
                for (int i = 0; i < classes.length; i++) {
                    classes[i] = new Option();
                    classes[i].name = p.readString();
                }
                AppController.getInstance().masks = classes;
                scene.showDialog(new SelectionPanel(scene));
                break;
            }
            case 22:
                scene.showDialog(new ItemMenuScreen(scene, p));
                break;
            case 23:
                Placeable.textPopup(p.readString(), top, 20, 30, 180);
                break;
            case 24:
                popup(top, new TextListPanel(20, 30, top, p.readString()));
                break;
            case 25:
                popup(top, new TextMenuPanel(20, 30, 200, top, p.readShort()));
                break;
            case 26:
                // a text with Clear and Apply on the item window's picked item; each flag turns one off
                popup(top, new OptionsScreen3(20, 30, 200, top, p.readString(), p.readBoolean(), p.readBoolean(), true));
                break;
            case 27: {
                // a timed wait: its length and the aim time after it (ms), from now
                Game game = Game.getInstance();
                game.waitDuration = p.readLong();
                game.aimDuration = p.readLong();
                game.waitStartTime = Log.currentTimeMillis();
                popup(top, new TimerPanel(0, 30, top));
                break;
            }
            case 28: {
                // a harbor and the nodes it sells; it takes the place of the one open
                Display old = scene.findByName(Strings.harborTitle);
                if (old != null) {
                    old.close();
                }
                HarborScreen harbor = new HarborScreen(scene, p);
                harbor.name = Strings.harborTitle;
                scene.showDialog(harbor);
                // in the old one's place, under the notice of what was bought, shown before it came
                harbor.depth = old != null ? old.depth : harbor.depth;
                break;
            }
            default:
                Log.warn("unknown window");
        }
    }

    // A popup goes on the window in place of the one open there.
    static void popup(Display window, Widget popup) {
        window.closePopup(window.popup);
        window.addWidget(popup);
        window.popup = popup;
    }
}
