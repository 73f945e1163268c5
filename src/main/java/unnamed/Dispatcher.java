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

    // combat: the tables of the fights, the map's units, a unit's attack on the player, the exits
    public static final int COMBAT_TABLES = 58;
    public static final int MAP_UNITS = 59;
    public static final int UNIT_ATTACK = 60;
    public static final int MAP_EXITS = 61;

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

                // --- chat and friends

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
