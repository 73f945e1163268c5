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

    // the world: the map the player enters, a player who comes onto it or leaves it, a player's
    // walk, the player's coins or gems
    public static final int WORLD_MAP = 60;
    public static final int PLAYER_IN = 61;
    public static final int PLAYER_OUT = 62;
    public static final int PLAYER_MOVE = 66;
    public static final int MONEY = 67;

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
                case WORLD_MAP:
                case 48:
                case 49:
                case -41:
                    // the map the player enters; the mode prompt's picks are answered with the
                    // map of the picked mode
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
                    Unit2 unit = Game.getInstance().findPlayer(packet.readInt());
                    short x = packet.readShort();
                    short y = packet.readShort();
                    if (unit != null) {
                        unit.walkTo(x, y);
                    }
                    break;
                }
                case MONEY: {
                    // kind 0: coins, 1: gems; the new balance; the change shows in the chat log and
                    // rises over the player. The windows read the balances as PlayerState's coins
                    // and Game's gems.
                    Unit2 me = Unit2.getInstance();
                    me.coins = PlayerState.get().coins;
                    me.gems = Game.getInstance().gems;
                    if (packet.readByte() == 0) {
                        me.setCoins(packet.readLong(), false, true);
                    } else {
                        me.setGems(packet.readLong(), false, true);
                    }
                    PlayerState.get().coins = me.coins;
                    Game.getInstance().gems = me.gems;
                    break;
                }

                // --- combat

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
