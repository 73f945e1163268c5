/*
 * These tests put the client in the world and check it there. Each test fills it from hand-built
 * packets, given to Dispatcher.handle or PlayerUnit.readFrom, then steps frames or ticks
 * FloatingText and checks positions, lists, texts and the commands the client sends. The packet
 * builders write fields in the order the client reads them and then pass the result through
 * incoming. Game, PlayerUnit, PlayerState and FloatingText are instances or statics that outlive a
 * single test, so start resets each field the tests count or compare. enter must come before any
 * world check, because it sets up the record, the scene and the map in that order.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 8 and 9: the world with the player, other players and creatures, moving, chat bubbles, money and the mode prompt. */
public class WorldTest extends ClientTest {
    @BeforeEach
    void start() throws Exception {
        listen(5);
        launch();
        useServer();
        // Without these resets, counts such as creatures.size() or FloatingText.entries.size()
        // would carry over from the test that ran before.
        Game game = Game.getInstance();
        game.nearbyPlayers.clear();
        game.creatures.clear();
        game.firstModeShown = false;
        game.firstModePending = false;
        game.selected = null;
        FloatingText.clear();
        PlayerState.get().coins = 0;
        game.gems = 0;
    }

    // The player's own record, in the order PlayerUnit.readFrom reads it.
    static Packet record(String name, int id) throws Exception {
        // The same command and field order that GameServer.writeRecord sends for a picked
        // character.
        Packet p = new Packet((byte)-127);
        p.writeString(name);
        p.writeInt(id);
        p.writeString(name);
        for (int i = 0; i < 6; ++i) {
            p.writeByte(0);
        }
        p.writeInt(0);
        p.writeShort(400); // speed 4
        p.writeByte(0);
        p.writeInt(100);
        p.writeInt(100);
        p.writeInt(50);
        p.writeInt(50);
        for (int i = 0; i < 5; ++i) {
            p.writeLong(0);
        }
        p.writeShort(0);
        p.writeByte(0);
        p.writeByte(0);
        p.writeInt(0);
        p.writeInt(0);
        p.writeShort(0); // box count
        for (int i = 0; i < 4; ++i) {
            p.writeByte(0); // buffs, two item groups, attack boxes
        }
        p.writeByte(0); // controls
        p.writeShort(0); // stats
        p.writeShort(1); // friends
        p.writeString("Cy");
        // The friend Cy has rank 2 and is online; the record test reads the name back from Game's
        // friend list.
        p.writeByte(2);
        p.writeBoolean(true);
        p.writeShort(0); // enemies
        p.writeShort(0); // skills: attack type, count
        p.writeShort(0);
        p.writeInt(0); // flags
        p.writeByte(-1);
        p.writeByte(0);
        // The last three bytes are fatigue -1, then 0, then 5, which the record test reads as
        // castMode.
        p.writeByte(5);
        return incoming(p);
    }

    /**
     * Builders write into an outgoing Packet; this wraps its command and payload in a new Packet,
     * the form Dispatcher.handle and readFrom take.
     */
    static Packet incoming(Packet p) {
        return new Packet(p.command, p.getPayload());
    }

    // A flat map 400 x 300, one creature of type 59 at 300, 249, the player at 100, 249.
    static Packet map(int command, int stage) throws Exception {
        Packet p = new Packet((byte)command);
        p.writeShort(1);
        p.writeByte(stage);
        p.writeShort(400);
        p.writeShort(300);
        // No ledges and one creature follow, the same layout as GameServer.enterMap.
        p.writeByte(0);
        p.writeByte(1);
        p.writeByte(0);
        p.writeShort(59);
        p.writeShort(300);
        p.writeShort(249);
        p.writeString("Guard");
        p.writeString("");
        p.writeShort(30);
        p.writeShort(50);
        // The last two shorts are the player's landing spot, which the first world test reads back
        // as 100, 249.
        p.writeShort(100);
        p.writeShort(249);
        return incoming(p);
    }

    // Another player on the map: its id, its unit record in the order PlayerUnit.read reads it, where it stands.
    static Packet player(int id, String name, int x, int y) throws Exception {
        Packet p = new Packet((byte)Dispatcher.PLAYER_IN);
        p.writeInt(id);
        p.writeByte(0);
        p.writeString(name);
        for (int i = 0; i < 5; ++i) {
            p.writeByte(0);
        }
        p.writeShort(300);
        // Health 80 of a maximum 100; the own-card test sees 80 restored to a fallen player.
        p.writeInt(80);
        p.writeInt(100);
        p.writeInt(10);
        p.writeInt(10);
        p.writeLong(0);
        p.writeShort(0);
        p.writeShort(0);
        p.writeByte(0);
        p.writeByte(0); // slots
        p.writeByte(0); // controls
        p.writeByte(0); // entries
        p.writeByte(-1);
        p.writeByte(0);
        p.writeByte(0);
        p.writeShort(x);
        p.writeShort(y);
        return incoming(p);
    }

    // The entry: the record, the game scene, then the map.
    void enter(int stage) throws Exception {
        // The record comes first and the scene second, then the map, which lands the player; the
        // 40 steps let the mode prompt show.
        PlayerUnit.getInstance().readFrom(record("Ann", 7));
        Game.getInstance().playerName = "Ann";
        AppController.getInstance().changeScene(Game.getInstance());
        Dispatcher.handle(map(Dispatcher.WORLD_MAP, stage));
        steps(40);
    }

    @Test
    void enteringShowsThePlayerLandedOnTheMapAndTheModePrompt() throws Exception {
        enter(0);
        PlayerUnit player = PlayerUnit.getInstance();
        assertEquals(100, player.x);
        assertEquals(249, player.y);
        assertEquals(1, Game.getInstance().creatures.size());
        assertTrue(top() instanceof ModeSelectScreen);
    }

    static Packet walk(int id, int x, int y) throws Exception {
        Packet p = new Packet((byte)Dispatcher.PLAYER_MOVE);
        p.writeInt(id);
        p.writeShort(x);
        p.writeShort(y);
        return incoming(p);
    }

    @Test
    void aTapOnTheGroundWalksThePlayerThereAndTellsTheServer() throws Exception {
        enter(0);
        // Button 101 closes the prompt and sends command 48, which is read off here so the next
        // read gets the MOVE.
        click(top(), button(top(), 101));
        assertEquals(48, read().command);
        click(200, 249);
        Packet move = read();
        assertEquals(Game.MOVE, move.command);
        // MOVE carries the tapped target, 200, 249, and 40 steps later the player stands on it.
        assertEquals(200, move.readShort());
        assertEquals(249, move.readShort());
        steps(40);
        assertEquals(200, PlayerUnit.getInstance().x);
        assertEquals(249, PlayerUnit.getInstance().y);
        // a step straight down is kept on its own screen too
        click(200, 280);
        assertEquals(Game.MOVE, read().command);
        steps(40);
        assertEquals(280, PlayerUnit.getInstance().y);
    }

    @Test
    void anotherPlayerShowsWalksWhereTheServerSaysAndLeaves() throws Exception {
        enter(0);
        Dispatcher.handle(player(8, "Bob", 300, 249));
        PlayerUnit bob = Game.getInstance().findPlayer(8);
        assertEquals("Bob", bob.label);
        // The server's walk moves Bob from 300 to 150, and 100 steps are enough for him to reach
        // it.
        Dispatcher.handle(walk(8, 150, 249));
        steps(100);
        assertEquals(150, bob.x);
        assertEquals(249, bob.y);
        // A second PLAYER_IN with the same id does not add a second unit.
        Dispatcher.handle(player(8, "Bob", 300, 249));
        assertEquals(1, Game.getInstance().nearbyPlayers.size());
        Packet out = new Packet((byte)Dispatcher.PLAYER_OUT);
        out.writeInt(8);
        Dispatcher.handle(incoming(out));
        assertNull(Game.getInstance().findPlayer(8));
    }

    @Test
    void thePlayersOwnCardGivesItsNewNameAndStandsItUpAfterAFall() throws Exception {
        enter(0);
        top().close();
        // Setting the own id to 7 makes a card for id 7 count as the player's own.
        Game.getInstance().playerId = 7;
        PlayerUnit me = PlayerUnit.getInstance();
        // Health 0 turns the player's mode to 4 within two steps.
        me.currentHealth = 0;
        steps(2);
        assertEquals(4, me.mode);
        // a fallen player lies still: a tap walks it nowhere and tells the server nothing
        click(250, 249);
        steps(20);
        assertEquals(100, me.x);
        // The own card renames the player and sets its health to the card's 80, and nobody is
        // added to nearbyPlayers; after that, taps walk again.
        Dispatcher.handle(player(7, "Annie", 300, 249));
        assertEquals("Annie", me.name);
        assertTrue(Game.getInstance().nearbyPlayers.isEmpty());
        assertEquals(80, me.currentHealth);
        click(150, 249);
        assertEquals(150, sent(Game.MOVE).readShort());
        steps(20);
        assertEquals(150, me.x);
    }

    @Test
    void aChatLineOfAPlayerOnTheMapShowsOverThatPlayer() throws Exception {
        enter(0);
        Dispatcher.handle(player(8, "Bob", 300, 249));
        Packet chat = new Packet((byte)Game.CHAT);
        // Channel 0, then the sender's name, which is how the bubble is matched to Bob, then the
        // text.
        chat.writeByte(0);
        chat.writeString("Bob");
        chat.writeString("hello");
        Dispatcher.handle(incoming(chat));
        PlayerUnit bob = Game.getInstance().findPlayer(8);
        assertNotNull(bob.body);
        steps(2);
        assertTrue(bob.body.y < bob.getTop());
    }

    /**
     * Kind 0 is coins and kind 1 is gems; the amount is the new balance, not a change.
     */
    static Packet money(int kind, long amount) throws Exception {
        Packet p = new Packet((byte)Dispatcher.MONEY);
        p.writeByte(kind);
        p.writeLong(amount);
        return incoming(p);
    }

    @Test
    void aChangeOfCoinsOrGemsShowsInTheChatLogAndRisesAsText() throws Exception {
        enter(0);
        // Taken before the money arrives, because each change adds one chat-log line.
        int lines = GameState.lines[4].size();
        Dispatcher.handle(money(0, 150));
        Dispatcher.handle(money(1, 20));
        Dispatcher.handle(money(0, 100));
        assertEquals(100, PlayerState.get().coins);
        assertEquals(20, Game.getInstance().gems);
        assertEquals(lines + 3, GameState.lines[4].size());
        assertEquals(3, FloatingText.entries.size());
        // Coins go from 150 to 100, so the third text ends in -50.
        assertTrue(((FloatingText)FloatingText.entries.lastElement()).text.endsWith("-50"));
        // All three rising texts are gone after 25 steps.
        steps(25);
        assertEquals(0, FloatingText.entries.size());
    }

    @Test
    void theModePromptSendsEachPickAndTheAnsweredModeMapAsksNoMore() throws Exception {
        enter(0);
        Display prompt = top();
        // Pick 102 opens a CountdownScreen; its button 2003 sends 49, and the prompt stays
        // underneath.
        click(prompt, button(prompt, 102));
        Display box = top();
        assertTrue(box instanceof CountdownScreen);
        click(box, button(box, 2003));
        assertEquals(49, read().command);
        // Pick 101 closes the prompt and sends 48.
        click(prompt, button(prompt, 101));
        assertFalse(top() instanceof ModeSelectScreen);
        assertEquals(48, read().command);
        // the answer: the map of the mode, an instance, where the prompt does not come back
        Dispatcher.handle(map(48, Game.STAGE_INSTANCE));
        steps(40);
        // Game is on top again, not the prompt.
        assertSame(Game.getInstance(), top());

        // At level 4, a new world map brings back a prompt whose button 103 sends -41.
        PlayerUnit.getInstance().level = 4;
        Dispatcher.handle(map(Dispatcher.WORLD_MAP, 0));
        steps(40);
        click(top(), button(top(), 103));
        assertEquals(-41, read().command);
    }

    @Test
    void aTapOnACreatureOrMenuCode16SelectsIt() throws Exception {
        enter(0);
        top().close();
        steps(1);
        Creature guard = (Creature)Game.getInstance().creatures.firstElement();
        // A tap at 300, 230, 19 pixels above the creature's y of 249, selects it, and the player
        // does not walk: x stays 100.
        click(300, 230);
        assertSame(guard, Game.getInstance().selected);
        assertEquals(100, PlayerUnit.getInstance().x);

        Game.getInstance().selected = null;
        ListMenu menu = new ListMenu(Game.getInstance(), "", new String[] { "Find" }, new int[] { 16 });
        Game.getInstance().showDialog(menu);
        steps(1);
        // The tap lands on the menu's first row, whose code 16 selects the guard again after 5
        // steps.
        click(menu.x + 30, menu.y + menu.getContentTop() + 12);
        steps(5);
        assertSame(guard, Game.getInstance().selected);
    }

    @Test
    void thePlayerRecordIsReadInItsWireOrder() throws Exception {
        PlayerUnit u = PlayerUnit.getInstance();
        u.readFrom(record("Ann", 7));
        assertEquals("Ann", u.label);
        // The record's id, 7, is what health holds after the read, and the speed short 400 gives
        // 4.
        assertEquals(7, u.health);
        assertEquals(4, u.spawnY);
        assertEquals(100, u.fullHealth);
        assertEquals(50, u.maxMana);
        assertEquals("Cy", ((FriendEntry)Game.getInstance().friends.firstElement()).name);
        assertEquals(0, u.fatigue);
        assertEquals(5, u.castMode);
    }

    @Test
    void aStepGoesAlongBothAxesInProportionAndStopsOnTheTarget() throws Exception {
        enter(0);
        top().close();
        steps(1);
        PlayerUnit u = PlayerUnit.getInstance();
        // From 100, 249 the target is 30 right and 10 up. One step moves x by the full speed of 4
        // and y by 1, about a third of it.
        assertTrue(u.tryMoveTo(130, 239, u.state));
        u.advance();
        assertEquals(104, u.x);
        assertEquals(248, u.y);
        for (int i = 0; i < 20; ++i) {
            u.advance();
        }
        assertEquals(130, u.x);
        assertEquals(239, u.y);
        // The target is cleared on arrival, exactly at 130, 239.
        assertNull(u.target);
    }

    @Test
    void aWalkThatStaysStuckIsDroppedAndTheActionComesBackOnceThePlayerStands() throws Exception {
        enter(0);
        top().close();
        steps(1);
        PlayerUnit u = PlayerUnit.getInstance();
        Board action = new Board(300, 249, 4);
        Game.getInstance().currentAction = action;
        // held in place (mode 6) with a walk target: moving, yet it does not leave its spot
        u.mode = 6;
        u.target = new Board(200, 249, 4);
        // After 41 advances that never leave the spot, both the target and the current action are
        // dropped.
        for (int i = 0; i < 41; ++i) {
            u.advance();
        }
        assertNull(u.target);
        assertNull(Game.getInstance().currentAction);
        // Three more advances restore the same action object.
        for (int i = 0; i < 3; ++i) {
            u.advance();
        }
        assertSame(action, Game.getInstance().currentAction);
    }

    @Test
    void floatingTextsKeepTheirLimitsAndExpire() throws Exception {
        enter(0);
        PlayerUnit u = PlayerUnit.getInstance();
        for (int i = 0; i < 13; ++i) {
            // Thirteen texts of kind 0 leave 11, with the first two, "0" and "1", dropped.
            FloatingText.add("" + i, u, 0, 0);
        }
        // ten earlier ones of kinds 0 and 3 stay beside the new one
        assertEquals(11, FloatingText.entries.size());
        assertEquals("2", ((FloatingText)FloatingText.entries.firstElement()).text);
        for (int i = 0; i < 90; ++i) {
            FloatingText.add("x", u, 0, 1);
        }
        // 81 is the 11 kept before plus 70 of the 90 of kind 1.
        assertEquals(81, FloatingText.entries.size());
        // A text on ground 400 to the right of the player is not added.
        FloatingText.add("far", new Ground(u.x + 400, u.y, 1), 0, 1);
        assertEquals(81, FloatingText.entries.size());

        FloatingText.clear();
        // A kind-8 text lasts 20 ticks and is gone on the 21st.
        FloatingText.add("+5", u, 0, 8);
        for (int i = 0; i < 20; ++i) {
            FloatingText.tick();
        }
        assertEquals(1, FloatingText.entries.size());
        FloatingText.tick();
        assertEquals(0, FloatingText.entries.size());
    }
}
