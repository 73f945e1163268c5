package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 16 to 18: the chat window, the friend window with its group page, and the contacts. */
public class SocialTest extends ClientTest {
    // The game as it stands after the entry into the world, talking to a server socket of the test.
    @BeforeEach
    void inTheWorld() throws Exception {
        Connection.getInstance().disconnect();
        ActionSender.getInstance().queue.clear();
        launch();
        listen(5);
        useServer();
        Game game = Game.getInstance();
        game.friends.clear();
        game.enemies.clear();
        game.group = new Group();
        game.groupSlots.clear();
        for (int i = 0; i < GameState.lines.length; ++i) {
            GameState.lines[i].clear();
        }
        PlayerUnit.getInstance().name = "Ann";
        AppController.getInstance().changeScene(game);
        MainMenu.getInstance().open();
        host.step();
    }

    @AfterEach
    void close() throws Exception {
        MainMenu.getInstance().open();
    }

    String sentName(int command) throws Exception {
        return sent(command).readUTF();
    }

    // An event of the window by its id, on row (or tab) index of its list.
    void fire(Display w, int id, int index) {
        Scroller rows = new Scroller((byte)1, 0, 0, 10, 10, 10, 10);
        rows.pendingIndex = index;
        w.onEvent(new Event(id, 0, 0, 1, 1, rows, w), 0, 0);
        host.step();
    }

    // Picks a row of the popup menu open on window w, as a tap on it does.
    void pick(Display w, int row) {
        Widget menu = w.popup;
        click(w.x + menu.x + 10, w.y + menu.y + 5 + row * 18 + 9);
        for (int i = 0; i < 4; ++i) {
            host.step();
        }
    }

    void type(String text) {
        for (char ch : text.toCharArray()) {
            GameContext.input.current().keyTyped(ch);
            host.step();
        }
    }

    // friends: name, rank, online; then enemies: name, online
    Body lists(Object[][] friends, Object[][] enemies) {
        return o -> {
            o.writeShort(friends.length);
            for (Object[] f : friends) {
                o.writeUTF((String)f[0]);
                o.writeByte((Integer)f[1]);
                o.writeBoolean((Boolean)f[2]);
            }
            o.writeShort(enemies.length);
            for (Object[] e : enemies) {
                o.writeUTF((String)e[0]);
                o.writeBoolean((Boolean)e[1]);
            }
        };
    }

    // the group (open, members by name, leader first) and the open groups (size, locked, members)
    Body group(boolean open, String[] members, Object[][] slots) {
        return o -> {
            o.writeBoolean(open);
            o.writeByte(members.length);
            for (String m : members) {
                unit(o, m);
            }
            o.writeByte(slots.length);
            for (Object[] s : slots) {
                o.writeByte((Integer)s[0]);
                o.writeBoolean((Boolean)s[1]);
                o.writeByte(s.length - 2);
                for (int i = 2; i < s.length; ++i) {
                    unit(o, (String)s[i]);
                }
            }
        };
    }

    void unit(DataOutputStream o, String name) throws Exception {
        o.writeUTF(name);
        o.writeShort(3);
        o.writeByte(1);
        o.writeByte(1);
    }

    FriendListScreen openFriends() throws Exception {
        InventoryPanel panel = Game.getInstance().groupPanel;
        click(panel.x + 5, panel.y + 5);
        sent(Game.GROUP_LIST);
        return (FriendListScreen)top();
    }

    @Test
    void chatLineGoesOutOnTheChannelAndComesBackInTheTabOfItsKind() throws Exception {
        FriendListScreen w = openFriends();
        w.selectItem(w.getLastIndex());
        host.step();
        // the friend window's chat page talks to the group
        w.input.focus();
        type("hello, a line that takes two rows of the field");
        GameContext.input.current().keyDown(java.awt.event.KeyEvent.VK_ENTER);
        host.step();
        DataInputStream line = sent(Game.CHAT);
        assertEquals(5, line.readByte());
        assertEquals("", line.readUTF());
        assertEquals("hello, a line that takes two rows of the field", line.readUTF());
        assertEquals("", w.input.getText());
        // a letter that comes as a key code starts the empty line
        GameContext.input.current().keyDown('Q');
        GameContext.input.current().keyUp('Q');
        host.step();
        assertEquals("Q", w.input.getText());
        w.input.setText("");
        // the next line keeps its first letter
        type("w2");
        assertEquals("w2", w.input.getText());
        // the Delete key's code at the end of the line deletes nothing and types nothing
        GameContext.input.current().keyDown(java.awt.event.KeyEvent.VK_DELETE);
        GameContext.input.current().keyUp(java.awt.event.KeyEvent.VK_DELETE);
        host.step();
        assertEquals("w2", w.input.getText());

        // an empty line sends nothing: the next message out is the one after it
        w.input.setText("   ");
        fire(w, 5002, -1);
        Game.sendCommand(Game.GROUP_REFRESH);
        sent(Game.GROUP_REFRESH);

        feed(Game.CHAT, o -> { o.writeByte(5); o.writeUTF("Ann"); o.writeUTF("hello"); });
        feed(Game.CHAT, o -> { o.writeByte(6); o.writeUTF("Bob"); o.writeUTF("psst"); });
        assertEquals(1, w.tabs[3].list.cellCount);
        assertEquals("Ann: hello", ((MenuItem)w.tabs[3].items.firstElement()).label);
        // the private tab picks the sender, and the answer goes to him
        fire(w, 5005, 1);
        assertFalse(w.tabs[1].hidden);
        assertEquals("Bob", ((MenuItem)w.tabs[1].items.firstElement()).key);
        w.input.setText("yo");
        fire(w, 5002, -1);
        line = sent(Game.CHAT);
        assertEquals(6, line.readByte());
        assertEquals("Bob", line.readUTF());
        assertEquals("yo", line.readUTF());

        // a private line to a player picked elsewhere comes back under that player, read as her own,
        // and looking at the private tab again keeps him the one that the next line goes to
        GameState.selectedKey = "Ned";
        w.input.setText("priv");
        fire(w, 5002, -1);
        line = sent(Game.CHAT);
        assertEquals(6, line.readByte());
        assertEquals("Ned", line.readUTF());
        feed(Game.CHAT, o -> { o.writeByte(6); o.writeUTF("Ann"); o.writeUTF("priv"); });
        assertEquals("Ann: priv", w.tabs[1].rows.lastElement());
        fire(w, 5005, 0);
        fire(w, 5005, 1);
        w.input.setText("two");
        fire(w, 5002, -1);
        line = sent(Game.CHAT);
        assertEquals(6, line.readByte());
        assertEquals("Ned", line.readUTF());
    }

    @Test
    void aLongChatLineShowsOverSeveralRowsAndATapOnItsSecondRowPicksIt() throws Exception {
        FriendListScreen w = openFriends();
        w.selectItem(w.getLastIndex());
        fire(w, 5005, 3);
        feed(Game.CHAT, o -> { o.writeByte(5); o.writeUTF("Bob"); o.writeUTF("a line much longer than the chat window and the list it is drawn in"); });
        feed(Game.CHAT, o -> { o.writeByte(5); o.writeUTF("Cy"); o.writeUTF("hi"); });
        GameState tab = w.tabs[3];
        assertTrue(tab.list.cellCount > 2);
        click(w.x + tab.x + 10, w.y + tab.y + tab.list.cellSize + 8);
        assertSame(tab.items.firstElement(), GameState.selectedEntry);
    }

    @Test
    void channelEmoticonAndChatSettingsOfTheChatWindow() throws Exception {
        FriendListScreen w = openFriends();
        w.selectItem(w.getLastIndex());
        fire(w, 5005, 0);
        // the selector opens upwards; its third row is the trade channel, which tab 0 then filters by
        ChoiceList selector = w.selector;
        click(w.x + selector.x + 5, w.y + selector.y + 5);
        assertTrue(selector.expanded);
        click(w.x + selector.x + 5, w.y + selector.y + selector.listView.top + 2 * selector.listView.cellSize + 5);
        for (int i = 0; i < 4; ++i) {
            host.step();
        }
        assertFalse(selector.expanded);
        assertEquals(2, selector.model.selected);
        assertEquals(2, Game.getInstance().firstTabFilter);
        w.input.setText("wts");
        fire(w, 5002, -1);
        assertEquals(2, sent(Game.CHAT).readByte());

        // the emoticon picker puts the picked symbol after the text
        w.input.setText("hi ");
        Button smiley = null;
        for (Object o : w.children) {
            if (o instanceof Button && ((Button)o).id == 5003) {
                smiley = (Button)o;
            }
        }
        click(w.x + smiley.x + 3, w.y + smiley.y + 3);
        Widget picker = w.popup;
        assertTrue(picker instanceof IconGridScreen);
        click(w.x + picker.x + 20 + 5, w.y + picker.y + 5);
        for (int i = 0; i < 5; ++i) {
            host.step();
        }
        assertEquals("hi " + SymbolRule.rules[1].code, w.input.getText());
        assertFalse(w.children.contains(picker));

        // chat settings: each toggle is kept in "chanels", Reset puts the defaults back
        fire(w, 5004, -1);
        Display settings = top();
        assertTrue(settings instanceof DebugSettingsScreen);
        ToggleButton channel3 = toggle(settings, 3);
        click(settings.x + channel3.x + 3, settings.y + channel3.y + 3);
        assertEquals(3, Log.levels[3]);
        assertEquals(3, Config.read("chanels")[3]);
        settings.onEvent(new Event(2001, 0, 0, 1, 1, null, settings), 0, 0);
        assertEquals(-1, Config.read("chanels")[3]);
    }

    @Test
    void friendsComeFromTheServerAndAreAddedAcceptedAndRemoved() throws Exception {
        FriendListScreen w = openFriends();
        feed(Game.GROUP_LIST, o -> {
            lists(new Object[][] { { "Cat", 0, false }, { "Bob", 2, true } }, new Object[][] { { "Eve", true } }).write(o);
            group(false, new String[0], new Object[0][]).write(o);
        });
        w.selectItem(1);
        assertEquals("Bob", ((FriendEntry)w.friendEntries.elementAt(0)).name);
        assertEquals(2, w.friendEntries.size());

        // add by name: a blank name is refused, a name is asked for
        fire(w, 1002, -1);
        NameInputScreen prompt = (NameInputScreen)top();
        TextInputField field = null;
        for (Object o : prompt.children) {
            if (o instanceof TextInputField) {
                field = (TextInputField)o;
            }
        }
        field.setText("  ");
        prompt.onEvent(new Event(1001, 0, 0, 1, 1, null, prompt), 0, 0);
        field.setText("Dan");
        prompt.onEvent(new Event(1001, 0, 0, 1, 1, null, prompt), 0, 0);
        assertEquals("Dan", sentName(Game.ADD_FRIEND));
        prompt.onEvent(new Event(1002, 0, 0, 1, 1, null, prompt), 0, 0);
        host.step();
        assertSame(w, top());

        // Bob asked: his row offers accept first
        fire(w, 1003, 0);
        pick(w, 0);
        assertEquals("Bob", sentName(79));
        feed(79, lists(new Object[][] { { "Bob", 0, true }, { "Cat", 0, false } }, new Object[][] { { "Eve", true } }));
        assertEquals(0, ((FriendEntry)w.friendEntries.elementAt(0)).rank);
        // Cat is a friend: the first entry removes her
        fire(w, 1003, 1);
        pick(w, 0);
        assertEquals("Cat", sentName(76));

        // an enemy is taken off the list
        w.selectItem(2);
        fire(w, 1003, 0);
        pick(w, 0);
        assertEquals("Eve", sentName(Game.REMOVE_ENEMY));
        feed(Game.REMOVE_ENEMY, lists(new Object[][] { { "Bob", 0, true } }, new Object[0][]));
        assertEquals(0, w.enemyEntries.size());
    }

    @Test
    void checkedAndPendingRowsSendForTheirRowsAndTheFilterKeepsOnlineOnes() throws Exception {
        FriendListScreen w = openFriends();
        feed(Game.GROUP_LIST, o -> {
            lists(new Object[][] { { "Dan", 2, false }, { "Cat", 0, false }, { "Bob", 2, true } }, new Object[][] { { "Eve", true }, { "Fay", false } }).write(o);
            group(false, new String[0], new Object[0][]).write(o);
        });
        w.selectItem(1);
        // nothing checked: nothing goes out
        fire(w, 1004, -1);
        assertTrue(top() instanceof CountdownScreen);
        top().close();
        // rows are Bob (online), Cat, Dan: the box of row 1 is Cat's
        fire(w, 8001, -1);
        fire(w, 1004, -1);
        assertEquals("Cat", sentName(76));
        // the pending rows are refused
        fire(w, 1005, -1);
        assertEquals("Bob", sentName(76));
        assertEquals("Dan", sentName(76));
        top().close();

        ToggleButton online = toggle(w, 100);
        click(w.x + online.x + 3, w.y + online.y + 3);
        assertEquals(1, w.friendEntries.size());
        assertEquals(2, w.enemyEntries.size());
        assertTrue(Config.getBoolean("friend" + PlayerUnit.getInstance().charId));
        // the boxes follow the shown rows: row 0 is Bob now
        fire(w, 8000, -1);
        fire(w, 1004, -1);
        assertEquals("Bob", sentName(76));
    }

    // The shown check box of window w whose event is id.
    ToggleButton toggle(Display w, int id) {
        for (Object o : w.children) {
            if (o instanceof ToggleButton && ((ToggleButton)o).getChildren().size() > 0 && ((Event)((ToggleButton)o).getChildren().get(0)).id == id) {
                return (ToggleButton)o;
            }
        }
        return null;
    }

    @Test
    void groupPageAsksTheServerAndShowsWhatItAnswers() throws Exception {
        FriendListScreen w = openFriends();
        // without a group the first button creates one
        click(w.x + w.groupButton.x + 3, w.y + w.groupButton.y + 3);
        sent(Game.GROUP_CREATE);
        feed(Game.GROUP_CREATE, group(false, new String[] { "Ann" }, new Object[0][]));
        assertFalse(Game.getInstance().group.isDisbanded());
        assertEquals(Strings.groupSoloLabel, w.leaveGroupButton.text);
        assertEquals(Strings.groupMemberLabel, w.groupButton.text);
        // the leader may open it
        click(w.x + w.groupOpenToggle.x + 3, w.y + w.groupOpenToggle.y + 3);
        sent(Game.GROUP_OPEN);
        feed(Game.GROUP_OPEN, group(true, new String[] { "Ann", "Bob" }, new Object[0][]));
        assertTrue(w.groupOpenToggle.checked);
        // the leader's menu on a member: promote, then expel
        fire(w, 1003, 1);
        pick(w, 0);
        assertEquals("Bob", sentName(Game.GROUP_PROMOTE));
        fire(w, 1003, 1);
        pick(w, 1);
        assertEquals("Bob", sentName(Game.GROUP_EXPEL));
        feed(Game.GROUP_EXPEL, group(true, new String[] { "Bob", "Ann" }, new Object[0][]));
        // a member who does not lead gets no promote: the first entry adds a friend
        fire(w, 1003, 0);
        pick(w, 0);
        assertEquals("Bob", sentName(Game.ADD_FRIEND));
        // with a group the first button goes to the group's chat
        click(w.x + w.groupButton.x + 3, w.y + w.groupButton.y + 3);
        assertEquals(w.getLastIndex(), w.getSelectedIndex());
        assertEquals(5, w.selector.getSelection());
        w.selectItem(0);
        click(w.x + w.leaveGroupButton.x + 3, w.y + w.leaveGroupButton.y + 3);
        sent(Game.GROUP_LEAVE);
        feed(Game.GROUP_LEAVE, group(false, new String[0], new Object[][] { { 5, false, "Cy" }, { 5, true, "Di" } }));
        assertTrue(Game.getInstance().group.isDisbanded());

        // the open groups: refresh asks again; a group that is not locked may be joined
        fire(w, 1001, 1);
        sent(Game.GROUP_REFRESH);
        click(w.x + button(w, 103).x + 3, w.y + button(w, 103).y + 3);
        sent(Game.GROUP_REFRESH);
        feed(Game.GROUP_REFRESH, group(false, new String[0], new Object[][] { { 5, false, "Cy" }, { 5, true, "Di" } }));
        assertSame(w, top());
        assertEquals(2, w.slots.size());
        fire(w, 1003, 0);
        pick(w, 5);
        assertEquals("Cy", sentName(Game.GROUP_JOIN));
        // the info entry asks about the group's leader, not about the player's own row
        fire(w, 1003, 0);
        pick(w, 4);
        assertEquals("Cy", sentName(Game.VIEW_PLAYER));
        fire(w, 1003, 1);
        pick(w, 5);
        Game.sendCommand(Game.GROUP_REFRESH);
        sent(Game.GROUP_REFRESH);
        // the join's answer lists no other group: the refresh had its answer, nothing is said
        feed(Game.GROUP_JOIN, group(false, new String[] { "Cy", "Ann" }, new Object[0][]));
        assertSame(w, top());
        // with none open, refresh says so once
        click(w.x + button(w, 103).x + 3, w.y + button(w, 103).y + 3);
        sent(Game.GROUP_REFRESH);
        feed(Game.GROUP_REFRESH, group(false, new String[0], new Object[0][]));
        assertTrue(top() instanceof CountdownScreen);
        // the tab picked last comes back in the next window
        fire(w, 1001, 0);
    }

    @Test
    void contactsOpenFromTheMenuAndEachTabSendsForItsRows() throws Exception {
        feed(Dispatcher.FRIENDS, lists(new Object[][] { { "Bob", 2, true }, { "Cat", 0, false } }, new Object[][] { { "Eve", false } }));
        Game game = Game.getInstance();
        ListMenu menu = new ListMenu(game, "", new String[] { "Contacts" }, new int[] { 906 });
        game.showDialog(menu);
        host.step();
        click(menu.x + 60, menu.y + menu.getContentTop() + 8 + 8);
        for (int i = 0; i < 5; ++i) {
            host.step();
        }
        ContactListDialog w = (ContactListDialog)top();
        // the friends: pending rows are refused, checked rows removed
        fire(w, 1005, -1);
        assertEquals("Bob", sentName(76));
        top().close();
        fire(w, 8001, -1);
        fire(w, 1004, -1);
        assertEquals("Cat", sentName(76));
        // the enemies go with their own request
        fire(w, 1001, 1);
        fire(w, 8000, -1);
        fire(w, 1004, -1);
        assertEquals("Eve", sentName(Game.REMOVE_ENEMY));
        // the nearby tab's compact view is kept
        fire(w, 1001, 2);
        ToggleButton compact = toggle(w, 106);
        click(w.x + compact.x + 3, w.y + compact.y + 3);
        assertTrue(Settings.getInstance().getBool(24));
        fire(w, 1001, 0);
    }

    @Test
    void aTappedPlayerOffersItsMenuAndTheNearbyRowsRequestsAreAnswered() throws Exception {
        Game game = Game.getInstance();
        Packet bob = WorldTest.player(9, "Bob", 150, 200);
        bob.payload[12] = 2; // its kind, which the lists name as its race
        Dispatcher.handle(bob);
        PlayerUnit u = game.findPlayer(9);
        assertEquals(2, u.race);
        game.onEvent(new Event(Game.WORLD_TAP, 0, 0, 1, 1, null, game), u.x - game.camera.x, u.y - 10 - game.camera.y);
        ListMenu menu = (ListMenu)top();
        assertSame(u, menu.listener);
        // the last entry adds an enemy
        click(menu.x + 60, menu.y + menu.getContentTop() + 14 + 8 + 3 * 17 + 8);
        steps(5);
        assertEquals("Bob", sentName(Game.IGNORE_PLAYER));
        // the trade and the follow are answered by the messages that the client reads
        feed(Game.TRADE, o -> { o.writeByte(2); o.writeUTF("Bob"); o.writeByte(0); });
        assertTrue(top() instanceof TradeWindow);
        Dispatcher.handle(WorldTest.map(Game.FOLLOW, 0));
        assertNull(game.findPlayer(9));
    }
}
