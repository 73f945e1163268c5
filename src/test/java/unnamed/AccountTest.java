/*
 * Drives the client frame by frame through host.step and checks both ends of each exchange.
 * Messages the client wrote are read back as Packets by request, and answers go out through reply
 * in the framing the client reads: a command byte, an int payload length, then the payload. Each
 * test brings the program to the front end with start, then clicks or calls onEvent on windows
 * found through top and fields. Settings flag 8 and the serverlist property are reset after every
 * test so the next one starts alike.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 3-7: the server list, the log-in, the saved accounts, the character choice and the name
 * entry. A local server socket stands for the game server: the test reads what the client sent
 * and answers through the client's own connection and dispatcher.
 */
public class AccountTest extends ClientTest {
    /**
     * Set by the first request call, so reply works only after the client's first message has been
     * read.
     */
    DataOutputStream out;

    @BeforeEach
    void setUp() throws Exception {
        // no server list is left from another test: the start's list reader then changes no server
        AppController.getInstance().defaultServer = null;
        listen(5);
    }

    @AfterEach
    void tearDown() throws Exception {
        // Undoes the setBool(8, true) that start and the server-list test make.
        Settings.getInstance().setBool(8, false);
        System.setProperty("serverlist", "http://127.0.0.1:9/serverlist.txt");
    }

    // The program from its start to the front end, set to play on the test's server.
    void start() {
        host = new Launcher(800, 600);
        Settings.getInstance().setBool(8, true);
        // At most 200 frames for the start-up; the loop stops as soon as the scene is a FrontEnd,
        // and a slower start fails the later assertions instead of hanging.
        for (int i = 0; i < 200 && !(AppController.getInstance().scene instanceof FrontEnd); ++i) {
            host.step();
        }
        steps(5);
        useServer();
    }

    // Runs frames until a message from the server has been handled (or about a second passed).
    void stepUntil(java.util.function.BooleanSupplier done) throws Exception {
        // The 5 ms sleep per frame gives the socket reader time to hand over the answer; three
        // more frames run after done holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); ++i) {
            host.step();
            Thread.sleep(5);
        }
        steps(3);
    }

    /**
     * Keeps TextInputField children in child order, which logIn relies on: name, e-mail, password.
     */
    Vector fields(Display window) {
        Vector v = new Vector();
        for (Object o : window.children) {
            if (o instanceof TextInputField) {
                v.addElement(o);
            }
        }
        return v;
    }

    // Picks an entry of the start menu (0 login, 1 servers, 2 saved accounts).
    void menu(int entry) {
        Display m = top();
        assertTrue(m instanceof ListMenu);
        // Entries sit 17 pixels apart from 30 below the content top, so entry 2 is clicked at
        // content top + 64.
        click(m.x + 60, m.y + m.getContentTop() + 30 + entry * 17);
        steps(5);
    }

    // The next message that the client sent; the answers go back on the same connection.
    Packet request() throws Exception {
        // Accepts the client's connection on first use and keeps it for every later request and
        // reply.
        if (peer == null) {
            accept();
            out = new DataOutputStream(peer.getOutputStream());
        }
        return read();
    }

    void reply(Packet p) throws Exception {
        byte[] payload = p.getPayload();
        // DataOutputStream writes the length big-endian; messagesAreFramedBothWays builds the same
        // layout by hand.
        out.writeByte(p.command);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    // A character card as the character list carries it (the id, then PlayerUnit.read's order).
    static void card(Packet p, int id, String name) throws Exception {
        // Must match PlayerUnit.read field for field: one write too many or too few shifts every
        // later card, which aCardCutShort uses on purpose.
        p.writeInt(id);
        p.writeByte(0);
        p.writeString(name);
        for (int i = 0; i < 4; ++i) {
            p.writeByte(0);
        }
        p.writeByte(3);
        p.writeShort(0);
        for (int i = 0; i < 4; ++i) {
            p.writeInt(100);
        }
        p.writeLong(0);
        p.writeShort(4);
        p.writeShort(0);
        p.writeByte(0);
        p.writeByte(0);
        p.writeByte(0);
        p.writeByte(0);
        p.writeByte(-1);
        p.writeByte(0);
        p.writeByte(0);
    }

    static Packet characters(int command, String... names) throws Exception {
        Packet p = new Packet((byte)command);
        // A count byte, then cards with ids from 1; with no names only the count 0 goes out.
        p.writeByte(names.length);
        for (int i = 0; i < names.length; ++i) {
            card(p, i + 1, names[i]);
        }
        return p;
    }

    // The own player's record in PlayerUnit.readFrom's order, with coins as its third balance.
    static Packet record(int id, String name, int level, long coins) throws Exception {
        // -127 is also the command of the client's character pick, which this record answers.
        Packet p = new Packet((byte)-127);
        p.writeString("");
        p.writeInt(id);
        p.writeString(name);
        for (int i = 0; i < 5; ++i) {
            p.writeByte(0);
        }
        p.writeByte(level);
        p.writeInt(3725); // seconds on the server's clock
        p.writeShort(0);
        p.writeByte(0);
        // Read back as the player's currentHealth, checked as 80.
        p.writeInt(80);
        p.writeInt(100);
        p.writeInt(50);
        p.writeInt(50);
        p.writeLong(0);
        p.writeLong(0);
        p.writeLong(0);
        // The value that arrives as both PlayerState coins and balance.
        p.writeLong(coins);
        p.writeLong(0);
        p.writeShort(1);
        p.writeByte(0);
        p.writeByte(0);
        p.writeInt(10);
        p.writeInt(0);
        // The inventory size, checked as inventory.length 30.
        p.writeShort(30);
        for (int i = 0; i < 5; ++i) {
            p.writeByte(0);
        }
        for (int i = 0; i < 3; ++i) {
            p.writeShort(0);
        }
        p.writeShort(0);
        p.writeShort(0);
        p.writeInt(0);
        p.writeByte(-1);
        p.writeByte(0);
        p.writeByte(0);
        return p;
    }

    static Packet notice(String text) throws Exception {
        Packet p = new Packet(Dispatcher.NOTICE);
        // A zero byte before the text; the tests find the text on a CountdownScreen.
        p.writeByte(0);
        p.writeString(text);
        return p;
    }

    // Logs in through the front end's login box; returns the request that went out.
    Packet logIn(String name, String password) throws Exception {
        menu(0);
        Display login = top();
        assertTrue(login instanceof LoginScreen);
        Vector f = fields(login);
        ((TextInputField)f.elementAt(0)).setText(name);
        ((TextInputField)f.elementAt(1)).setText(name + "@example.org");
        ((TextInputField)f.elementAt(2)).setText(password);
        // 1002 is the login box's button that sends the fields.
        click(login, button(login, 1002));
        return request();
    }

    @Test
    void loginSendsTheFieldsAndShowsTheCharactersOrTheRefusal() throws Exception {
        start();
        Packet sent = logIn("alice", "secret");
        // The login carries name, e-mail, password and the client version, in that order.
        assertEquals(-124, sent.command);
        assertEquals("alice", sent.readString());
        assertEquals("alice@example.org", sent.readString());
        assertEquals("secret", sent.readString());
        assertEquals(AppController.getInstance().clientVersion, sent.readInt());
        reply(characters(-124, "Hero"));
        stepUntil(() -> AppController.getInstance().scene instanceof PageMenu);
        assertTrue(AppController.getInstance().scene instanceof PageMenu);
        // A successful login saves the account as the first saved entry.
        assertEquals("alice", ((String[])LoginScreen.loadAccounts().elementAt(0))[0]);

        // A fresh front end on the same connection; the refusal arrives as a notice and leaves the
        // scene a FrontEnd.
        AppController.getInstance().changeScene(new FrontEnd());
        steps(5);
        logIn("alice", "wrong");
        reply(notice("Wrong password for alice."));
        stepUntil(() -> top() instanceof CountdownScreen);
        assertTrue(top() instanceof CountdownScreen);
        assertEquals("Wrong password for alice.", ((CountdownScreen)top()).text);
        assertTrue(AppController.getInstance().scene instanceof FrontEnd);
    }

    @Test
    void characterIsMadePickedAndTheWorldShowsThePlayerRecord() throws Exception {
        start();
        logIn("bob", "pw");
        reply(characters(-124));
        stepUntil(() -> AppController.getInstance().scene instanceof PageMenu);
        PageMenu menu = (PageMenu)AppController.getInstance().scene;
        // 120 frames pass before the clicks at fixed carousel positions.
        steps(120);
        // a tap on an empty place of the carousel opens the create mode, its release frames later
        int s = AppController.getInstance().drawScale;
        // Input takes device pixels, so the logical point is multiplied by drawScale.
        GameContext.input.current().touchDown((AppController.getInstance().width / 2 - 144) * s, (AppController.getInstance().height - 40) * s);
        steps(4);
        GameContext.input.current().touchUp((AppController.getInstance().width / 2 - 144) * s, (AppController.getInstance().height - 40) * s);
        steps(120);
        TextInputField name = (TextInputField)fields(menu).elementAt(0);
        // an empty name shows the hint and sends nothing
        BoxRenderer.current = null;
        // The BoxRenderer.current reset above lets this assertion see only a hint from this click.
        click(menu, button(menu, 2007));
        steps(5);
        assertNotNull(BoxRenderer.current);
        // Neither the socket nor ActionSender's queue holds anything: the empty name is refused
        // before any send.
        assertEquals(0, peer.getInputStream().available());
        assertTrue(ActionSender.getInstance().queue.isEmpty());
        // Edge spaces are dropped and inner runs collapse, so the request carries "Sir Bob".
        name.setText("  Sir   Bob ");
        click(menu, button(menu, 2007));
        Packet made = request();
        assertEquals(-128, made.command);
        // The leading byte of the create request is skipped unchecked.
        made.readByte();
        assertEquals("Sir Bob", made.readString());
        reply(characters(-128, "Sir Bob"));
        // The name field goes away once the new character list is handled.
        stepUntil(() -> fields(menu).isEmpty());
        assertTrue(fields(menu).isEmpty());
        steps(120);

        // the middle card of the carousel holds the first character
        click(AppController.getInstance().width / 2, AppController.getInstance().height - 40);
        Packet picked = request();
        assertEquals(-127, picked.command);
        // The pick sends the card's index, 0 for the first character.
        assertEquals(0, picked.readByte());
        reply(record(7, "Sir Bob", 12, 5000));
        stepUntil(() -> AppController.getInstance().scene instanceof Game);
        assertTrue(AppController.getInstance().scene instanceof Game);
        PlayerUnit me = PlayerUnit.getInstance();
        assertEquals("Sir Bob", me.name);
        assertEquals(12, me.level);
        assertEquals(80, me.currentHealth);
        assertEquals(7, Game.getInstance().playerId);
        assertEquals(5000, PlayerState.get().coins);
        assertEquals(5000, PlayerState.get().balance);
        assertEquals(3725, PlayerState.get().startTick);
        assertEquals(30, PlayerState.get().inventory.length);
    }

    @Test
    void carouselTurnsOverMoreThanThreeCardsAndExitEndsTheProgram() throws Exception {
        start();
        Packet cards = characters(-124, "A", "B", "C", "D");
        PageMenu.receive(new Packet(cards.command, cards.getPayload()));
        PageMenu menu = (PageMenu)AppController.getInstance().scene;
        steps(120);
        // one turn back: the middle card is the last character
        click(menu, button(menu, 2006));
        steps(120);
        click(AppController.getInstance().width / 2, AppController.getInstance().height - 40);
        assertEquals(3, request().readByte());
        menu.onEvent(new Event(2005, 0, 0, 0, 0, null, menu), 0, 0);
        menu.onEvent(new Event(2005, 0, 0, 0, 0, null, menu), 0, 0);
        steps(120);
        click(AppController.getInstance().width / 2, AppController.getInstance().height - 40);
        assertEquals(1, request().readByte());

        // The click alone leaves the program running; it has stopped once the next 60 frames have
        // run.
        click(20, AppController.getInstance().height - 113);
        assertTrue(host.running);
        steps(60);
        assertFalse(host.running);
    }

    @Test
    void aCardCutShortLeavesItsSlotFreeForANewCharacter() throws Exception {
        start();
        Packet cards = new Packet((byte)-124);
        cards.writeByte(3);
        card(cards, 1, "A");
        card(cards, 2, "B");
        // The count says three, but the payload ends after the third card's id.
        cards.writeInt(3); // the third card ends after its id
        PageMenu.receive(new Packet(cards.command, cards.getPayload()));
        PageMenu menu = (PageMenu)AppController.getInstance().scene;
        steps(120);
        // two characters in three slots: confirm opens the create mode and its name field
        menu.onEvent(new Event(2007, 0, 0, 0, 0, null, menu), 0, 0);
        steps(5);
        assertEquals(1, fields(menu).size());
    }

    @Test
    void savedAccountLogsInAndDeletingTheLastClosesTheList() throws Exception {
        LoginScreen.saveAccount("carol", "pw1");
        LoginScreen.saveAccount("dave", "pw2");
        start();
        menu(2);
        Display list = top();
        assertTrue(list instanceof AccountListScreen);
        // The row at content top + 18 logs in dave, the account saved last.
        click(list.x + 40, list.y + list.getContentTop() + 18);
        steps(6);
        Packet sent = request();
        assertEquals(-124, sent.command);
        assertEquals("dave", sent.readString());
        // The e-mail is skipped.
        sent.readString();
        assertEquals("pw2", sent.readString());

        // The login stays unanswered; the wait is cancelled before a new front end is shown.
        ClientContext.cancelWaiting();
        AppController.getInstance().changeScene(new FrontEnd());
        steps(5);
        menu(2);
        list = top();
        AccountListScreen accounts = (AccountListScreen)list;
        // The first row's delete button, offset by the list's position, content top plus 5 and a
        // 3-pixel inset; the first click leaves one account and keeps the list open.
        click(list.x + accounts.rowButtons[0].x + 3 + 10, list.y + list.getContentTop() + 5 + accounts.rowButtons[0].y + 3);
        assertEquals(1, LoginScreen.loadAccounts().size());
        assertSame(list, top());
        // The second delete empties the saved accounts and closes the list.
        click(list.x + accounts.rowButtons[0].x + 3 + 10, list.y + list.getContentTop() + 5 + accounts.rowButtons[0].y + 3);
        steps(6);
        assertEquals(0, LoginScreen.loadAccounts().size());
        assertNotSame(list, top());
    }

    @Test
    void nameEntrySendsTheNameAndShowsTheAnswer() throws Exception {
        start();
        NameEntryScreen entry = new NameEntryScreen(AppController.getInstance().scene);
        AppController.getInstance().scene.showDialog(entry);
        steps(2);
        ((TextInputField)fields(entry).elementAt(0)).setText("Newname");
        // 1001 is the entry's button that sends the name.
        click(entry, button(entry, 1001));
        Packet sent = request();
        // -110 carries the new name as one string.
        assertEquals(-110, sent.command);
        assertEquals("Newname", sent.readString());
        reply(notice("Your name is now Newname."));
        stepUntil(() -> top() instanceof CountdownScreen);
        assertEquals("Your name is now Newname.", ((CountdownScreen)top()).text);
    }

    @Test
    void serverListIsReadAsTabsAndThePickIsRememberedForTheNextStart() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress for the property.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        String list = "id=North\r\nNO:One=1:127.0.0.1:7001:100:One:true\r\nNO:Two=1:127.0.0.1:7002:100:Two:false\r\n"
            + "id=South\r\nThree=1:127.0.0.1:7003:100:Three:false\r\n";
        http.createContext("/serverlist.txt", x -> {
            byte[] body = list.getBytes("UTF-8");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        http.start();
        try {
            System.setProperty("serverlist", "http://127.0.0.1:" + http.getAddress().getPort() + "/serverlist.txt");
            // Cleared so the loop below waits until this start's list read picks a server.
            AppController.getInstance().selectedServer = null;
            host = new Launcher(800, 600);
            Settings.getInstance().setBool(8, true);
            for (int i = 0; i < 400 && AppController.getInstance().selectedServer == null; ++i) {
                host.step();
                Thread.sleep(5);
            }
            // The start plays on 7001, the entry whose last field is true.
            assertEquals(7001, AppController.getInstance().port);
            steps(5);
            menu(1);
            Display screen = top();
            assertTrue(screen instanceof ServerListScreen);
            // the tabs: all servers, then the groups last first, across the strip 60 apart, the
            // labels of one word in its bar; a click on a label picks its tab, the second is South
            for (int i = 2; i >= 1; --i) {
                // Labels lie at 43 + 60 times the tab index: 163 for tab 2, then 103 for tab 1,
                // South, whose only server Three the next click picks.
                click(screen.x + 43 + i * 60, screen.y + 67);
                assertEquals(i, ServerListScreen.getChoice((ServerListScreen)screen).message.selected);
            }
            click(screen.x + 150, screen.y + screen.getContentTop() + 64);
            steps(6);
            assertEquals(7003, AppController.getInstance().port);
            // The pick is saved under arr_server as host:port.
            assertEquals("127.0.0.1:7003", Config.get("arr_server"));

            AppController.getInstance().selectedServer = null;
            // With no selection, a new list read goes back to the saved pick, 7003.
            new ServerListLoader(ClientContext.getInstance()).run();
            assertEquals(7003, AppController.getInstance().port);
        }
        finally {
            http.stop(0);
        }
    }

    @Test
    void serverListParsingKeepsTheReservedServerApartAndDropsTheExcludedPrefix() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // a group that holds only the reserved server is not listed, one that lists a server
        // (on a port past 32767) before it is; the last group keeps no entry
        String list = "id=Main\r\nA=1:127.0.0.1:7001:100:A:false|5|6|7|x@y\r\nB=1:127.0.0.1:7002:100\r\n"
            + Strings.excludedPrefix + ":C=1:127.0.0.1:7003:100\r\nid=Hidden\r\nR=101:127.0.0.1:7009:100\r\n"
            + "id=Last\r\nD=1:127.0.0.1:40004:100\r\nR=101:127.0.0.1:7009:100\r\n"
            + "id=Gone\r\n" + Strings.excludedPrefix + ":E=1:127.0.0.1:7005:100\r\n";
        http.createContext("/serverlist.txt", x -> {
            byte[] body = list.getBytes("UTF-8");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        http.start();
        try {
            System.setProperty("serverlist", "http://127.0.0.1:" + http.getAddress().getPort() + "/serverlist.txt");
            AppController app = AppController.getInstance();
            // Cleared so the assertion on reservedServer shows that this run set it.
            app.reservedServer = null;
            new ServerListLoader(ClientContext.getInstance()).run();
            // Main, Last and Gone are kept; Main holds A and B, since C carries the excluded
            // prefix.
            assertEquals(3, app.serverGroups.length);
            assertEquals(2, app.serverGroups[0].entries.length);
            assertEquals("Last", app.serverGroups[1].name);
            ServerEntry a = app.serverGroups[0].entries[0];
            // The values after A's flag split on |, and the last one on @ into its tags.
            assertEquals(6, a.extraB);
            assertArrayEquals(new String[] { "x", "y" }, a.tags);
            assertEquals(7009, app.reservedServer.port);
            // no default: the last entry of the last group that has entries is played on
            assertEquals(40004, app.port);
            // A saved choice naming 7001 makes the next run play on A.
            Config.write("arr_server", "127.0.0.1:7001".getBytes("UTF-8"));
            new ServerListLoader(ClientContext.getInstance()).run();
            assertEquals(7001, app.port);
        }
        finally {
            http.stop(0);
        }
    }

    @Test
    void messagesAreFramedBothWaysAndSplitWhereTheyMeet() throws Exception {
        start();
        Packet p = Packet.create((byte)-110);
        p.writeString("x");
        p.send();
        Packet sent = request();
        assertEquals(-110, sent.command);
        // The one-letter string takes three payload bytes.
        assertEquals(3, sent.getPayload().length);
        assertEquals("x", sent.readString());

        // two messages in one write are two tasks, each with its own payload
        GameLoop.pendingTasks.clear();
        Packet a = notice("one");
        Packet b = notice("two");
        java.io.ByteArrayOutputStream both = new java.io.ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(both);
        for (Packet m : new Packet[] { a, b }) {
            w.writeByte(m.command);
            w.writeInt(m.getPayload().length);
            w.write(m.getPayload());
        }
        // Both messages go out in one write, so the reader must split them by their lengths.
        out.write(both.toByteArray());
        out.flush();
        for (int i = 0; i < 100 && GameLoop.pendingTasks.size() < 2; ++i) {
            Thread.sleep(5);
        }
        assertEquals(2, GameLoop.pendingTasks.size());
        steps(2);
        // The second notice ends on top, after the first.
        assertEquals("two", ((CountdownScreen)top()).text);
    }
}
