package unnamed;

/**
 * Turns each message from the server into the change or the screen it stands for, on the loop
 * thread. A reply carries its request's command id; messages that the server sends unasked have
 * the ids below.
 */
public class Dispatcher {
    // --- ids of the messages that the server sends unasked (the stand-in uses the same numbers)
    // a notice the player sees (a refused login, an answer to a name): byte kind, String text
    public static final byte NOTICE = -125;

    // shops and events: the windows that the server opens
    public static final int OPEN_CATALOGUE = 70;
    public static final int OPEN_ITEM_SHOP = 71;
    public static final int OPEN_SCHEDULE = 72;
    public static final int OPEN_SPIN_WHEEL = 73;
    public static final int OPEN_BET = 74;
    public static final int OPEN_MOD_UPDATE = 75;

    // --- (end of the ids)

    public static void handle(Packet packet) {
        try {
            switch (packet.command) {
                case Game.CHAT: {
                    // a chat line: channel, sender, text; it goes to the chat tab of its channel
                    byte channel = packet.readByte();
                    String sender = packet.readString();
                    String text = packet.readString();
                    GameState.post(channel == 6 ? 1 : channel == 4 ? 2 : channel == 5 ? 3 : channel == 3 ? 4 : 0, sender, text);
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
                    Unit2 me = Unit2.getInstance();
                    me.readFrom(packet);
                    me.name = me.label;
                    Game game = Game.getInstance();
                    game.playerId = PlayerState.get().userId = me.health;
                    game.playerName = me.label;
                    PlayerState.get().coins = me.lastHitTime;
                    AppController.getInstance().changeScene(game);
                    break;
                }

                // --- the world

                // --- combat

                // --- menus and dialogs

                // --- chat and friends

                // --- mail

                // --- items

                // --- army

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
                    // a bet was placed: the player's silver after it, and the outcome
                    Unit2.getInstance().gold = packet.readInt();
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
}
