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

    // the friend lists (Game.readFriends) and the group (Game.readGroup), changed by another player
    public static final byte FRIENDS = 78;
    public static final byte GROUP = 80;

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
                case Game.GROUP_LIST:
                    // the friend window opened: the friend lists, then the group
                    Game.getInstance().readFriends(packet);
                    Game.getInstance().readGroup(packet);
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

                // --- items

                // --- army

                // --- shops and events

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
