package unnamed;

/**
 * Turns each message from the server into the change or the screen it stands for, on the loop
 * thread. A reply carries its request's command id; messages that the server sends unasked have
 * the ids below.
 */
public class Dispatcher {
    // --- ids of the messages that the server sends unasked (the stand-in uses the same numbers)

    // --- army
    // an army window opens (an NPC's offer): byte kind (0 the army window, then byte type and
    // String title; 1 formation; 2 training; 3 the battle line-up, then the level tables; 4 the
    // recruit market, then its categories)
    public static final int ARMY_WINDOW = -61;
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

                // --- the world

                // --- combat

                // --- menus and dialogs

                // --- chat and friends

                // --- mail

                // --- items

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
                case -50:
                    TrainingPanel.receive(packet);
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
