/*
 * Exercises the server-driven menus, message boxes, prompts, forms, popups and settings screens
 * over the game scene. Each test feeds a packet through the shared helpers, finds the window that
 * appears on top, clicks one of its hit areas by id and row, and reads the request the client sent
 * back over the test socket. The tap helpers turn an area id plus a row into screen coordinates
 * from the window's and widget's offsets and the list's orientation and cell size. Timing matters
 * in some steps: list picks act only a few host steps after the tap, so pick() steps three times.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 11-15 and 26: the NPC menu, message boxes, prompts, popups, server tables and display settings. */
public class MenusTest extends ClientTest {
    @BeforeEach
    void start() throws Exception {
        launch();
        // the world: the scene that the server's menus and windows open over
        Game game = Game.getInstance();
        // Pops the game's screens down to one, so top() finds the windows that the tests open.
        while (game.canvases.size() > 1) {
            game.popScreen();
        }
        AppController.getInstance().changeScene(game);
        host.step();
        // the stand-in of the test: a local socket that the client connects to on its first request
        listen(5);
        // Any connection from launch is dropped before the server of this test is used.
        Connection.getInstance().disconnect();
        useServer();
    }

    // A window that the server opens (Dispatcher.WINDOW) of that kind.
    Display open(int kind, Body fields) throws Exception {
        // The window kind goes first and the caller's fields after it.
        feed(Dispatcher.WINDOW, out -> {
            out.writeByte(kind);
            fields.write(out);
        });
        return top();
    }

    // The next message the client sent (on a new connection when the client closed the last one).
    Packet sent() throws Exception {
        try {
            return read();
        }
        catch (java.io.EOFException e) {
            // The EOF means the last connection closed; with peer cleared, the second read takes
            // the next one.
            peer = null;
            return read();
        }
    }

    // Taps the area with that id on window w (a widget's or the window's own), at its row.
    void tap(Display w, int id, int row) {
        tap(w, id, row, 3);
    }

    // The same dx units right of the area's left edge.
    void tap(Display w, int id, int row, int dx) {
        // Widgets are searched from the last child to the first, so a widget added later, such as
        // a popup, wins over an earlier one with the same area id.
        for (int i = w.children.size() - 1; i >= 0; --i) {
            BaseWidget b = (BaseWidget)w.children.elementAt(i);
            Vector v = b.getChildren();
            for (int j = 0; v != null && j < v.size(); ++j) {
                Event e = (Event)v.elementAt(j);
                if (e.id == id) {
                    // Positions add up from the window, the widget and the area, 3 px below its
                    // top and dx right of its left, plus the row's offset.
                    click(w.x + b.x + e.left + dx + across(e, row), w.y + b.y + e.top + down(e, row) + 3);
                    return;
                }
            }
        }
        // Only when no widget has the id are the window's own areas searched.
        Vector own = w.getChildren();
        for (int j = 0; j < own.size(); ++j) {
            Event e = (Event)own.elementAt(j);
            if (e.id == id) {
                click(w.x + e.left + dx + across(e, row), w.y + e.top + down(e, row) + 3);
                return;
            }
        }
        fail("no area " + id + " on " + w);
    }

    // The offset of a row in a list, or of a tab in a row of tabs.
    int down(Event e, int row) {
        // A list with a non-zero orientation steps down by cell size: row 2 of 26 px cells is 52
        // px down.
        return e.source == null || e.source.orientation == 0 ? 0 : row * e.source.cellSize;
    }

    int across(Event e, int row) {
        // Orientation 0 lays rows across, so the same row 2 is 52 px to the right instead.
        return e.source == null || e.source.orientation != 0 ? 0 : row * e.source.cellSize;
    }

    void tap(Display w, int id) {
        tap(w, id, 0);
    }

    void menu(String title, int command, String[] items, int[] codes) throws Exception {
        feed(Dispatcher.NPC_MENU, out -> {
            out.writeUTF(title);
            out.writeInt(command);
            // The item count is a byte; codes, when given, follow all the items, one int each.
            out.writeByte(items.length);
            for (String item : items) {
                out.writeUTF(item);
            }
            for (int i = 0; codes != null && i < codes.length; ++i) {
                out.writeInt(codes[i]);
            }
        });
    }

    // A pick in a list menu acts 3 ticks after the tap.
    void pick(Display menu, int row) {
        tap(menu, 1001, row);
        steps(3);
    }

    @Test
    void npcMenuSendsItsCommandWithThePickAndCommaItemsOpenASubmenu() throws Exception {
        // A "#" item with commas makes a submenu; a plain item sends -25 with the current id and
        // the pick.
        menu("Smith", 30000, new String[] { "Talk", "Goods#Pick one#,Swords,Shields" }, null);
        Display menu = top();
        assertTrue(menu instanceof ListMenu);
        pick(menu, 0);
        Packet p = sent();
        assertEquals(-25, p.command);
        assertEquals(Game.getInstance().getCurrentId(), p.readInt());
        assertEquals(0, p.readByte());
        assertNotSame(menu, top());

        // With command 7, row 1 opens the submenu, and its row 1 sends 53 with the command and
        // both picks.
        menu("Smith", 7, new String[] { "Talk", "Goods#Pick one#,Swords,Shields" }, null);
        pick(top(), 1);
        Display sub = top();
        assertTrue(sub instanceof ListMenu);
        pick(sub, 1);
        p = sent();
        assertEquals(53, p.command);
        assertEquals(7, p.readInt());
        assertEquals(1, p.readByte());
        assertEquals(1, p.readByte());
    }

    @Test
    void npcMenuOfCommandMinus2SendsThePickAndStaysOpen() throws Exception {
        // Command -2 sends 5 with the row, the blank row 1 included, and keeps the menu open until
        // 1000.
        menu("Vote", -2, new String[] { "Red", "", "Blue" }, null);
        Display menu = top();
        pick(menu, 1);
        Packet p = sent();
        assertEquals(5, p.command);
        assertEquals(1, p.readByte());
        assertSame(menu, top());
        tap(menu, 1000);
        assertNotSame(menu, top());
    }

    @Test
    void npcMenuCodesOpenTheirScreenOrRunTheirCommand() throws Exception {
        // Code 904 opens the name screen, code 13 a box whose 10002 sends 78, and code 3 another
        // list whose row 2 sends 30.
        menu("", -1, new String[] { "Name", "Ask", "Bonus" }, new int[] { 904, 13, 3 });
        pick(top(), 0);
        assertTrue(top() instanceof NameEntryScreen);
        top().close();

        menu("", -1, new String[] { "Name", "Ask", "Bonus" }, new int[] { 904, 13, 3 });
        pick(top(), 1);
        Display box = top();
        assertTrue(box instanceof CountdownScreen);
        tap(box, 10002);
        assertEquals(78, sent().command);

        menu("", -1, new String[] { "Name", "Ask", "Bonus" }, new int[] { 904, 13, 3 });
        pick(top(), 2);
        pick(top(), 2);
        assertEquals(30, sent().command);
    }

    // A message box (kind 1): text, mode, seconds, request of 10002, a field, buttons (label, id).
    Display box(String text, int mode, int seconds, int kind, boolean field, Object... buttons) throws Exception {
        return open(1, out -> {
            out.writeUTF(text);
            out.writeByte(mode);
            out.writeInt(seconds);
            out.writeByte(kind);
            out.writeBoolean(field);
            // Buttons come as label and id pairs, so the count is half the array.
            out.writeByte(buttons.length / 2);
            for (int i = 0; i < buttons.length; i += 2) {
                out.writeUTF((String)buttons[i]);
                out.writeShort((Integer)buttons[i + 1]);
            }
        });
    }

    @Test
    void countdownShowsTheSecondsLeftAndMode4FreesItsButtonUnderFiveSeconds() throws Exception {
        CountdownScreen box = (CountdownScreen)box("Wait %s s", 4, 30, 0, false);
        int now = (int)(System.currentTimeMillis() / 1000);
        // Start time is set by hand, so the seconds shown follow from it: 30 - 26 leaves 4 (or 3
        // across a second boundary).
        box.startTime = now;
        steps(1);
        assertTrue(String.join(" ", box.lines).matches("Wait (30|29) s"));
        // held back: greyed, with no area to tap
        assertTrue(button(box, -7).enabled);
        box.startTime = now - 26;
        steps(1);
        assertTrue(String.join(" ", box.lines).matches("Wait (4|3) s"));
        assertFalse(button(box, -7).enabled);
        // 40 s past a 30 s countdown shows 0, not a negative count.
        box.startTime = now - 40;
        steps(1);
        assertEquals("Wait 0 s", String.join(" ", box.lines));
        tap(box, -7);
        assertNotSame(box, top());
    }

    @Test
    void messageBoxButtonsActByTheirIds() throws Exception {
        // Mode 1 with a request of 44: yes sends 44 and closes the box.
        Display box = box("Open the gate?", 1, 0, 44, false, "Yes", 10002, "No", 10001);
        tap(box, 10002);
        assertEquals(44, sent().command);
        assertNotSame(box, top());

        // Mode 2 with a field: 10004 sends -128 with the typed text and keeps the box open.
        box = box("Your word", 2, 0, 0, true, "Send", 10004);
        TextInputField field = ((CountdownScreen)box).findTextField();
        field.setText("hello");
        tap(box, 10004);
        Packet p = sent();
        assertEquals(-128, p.command);
        assertEquals("hello", p.readString());
        assertSame(box, top());
        box.close();

        // Mode 3: 10006 sends -122, and after a step the scene is no longer the game.
        box = box("Leave?", 3, 10, 0, false, "Leave", 10006);
        tap(box, 10006);
        assertEquals(-122, sent().command);
        steps(1);
        assertFalse(scene() instanceof Game);
    }

    @Test
    void otherMessageBoxesSendTheirRequestOrClose() throws Exception {
        Display menu = open(2, out -> {
            out.writeUTF("Gate");
            out.writeByte(2);
            out.writeUTF("The gate is shut.");
            out.writeUTF("Pay to open it?");
            out.writeUTF("Pay");
            // The button id is followed by the request byte 45 that it sends.
            out.writeShort(10002);
            out.writeByte(45);
            out.writeBoolean(false);
        });
        assertTrue(menu instanceof OptionsMenu);
        tap(menu, 10002);
        assertEquals(45, sent().command);
        assertNotSame(menu, top());

        Display info = open(3, out -> out.writeUTF("The gate is open."));
        assertTrue(info instanceof InfoScreen);
        tap(info, 100);
        assertNotSame(info, top());

        // Kind 5 keeps its text as the pending message until 100 sends -89 and clears it.
        Game.getInstance().pendingMessage = "";
        Display message = open(5, out -> out.writeUTF("Welcome back"));
        assertEquals("Welcome back", Game.getInstance().pendingMessage);
        tap(message, 100);
        assertEquals(-89, sent().command);
        assertEquals("", Game.getInstance().pendingMessage);

        Display notice = open(6, out -> out.writeInt(12));
        assertEquals(12, ((MessagePanel)notice).value);
        tap(notice, 1000);
        assertEquals(-83, sent().command);
        // a notice whose value is missing draws with 0 and works the same
        notice = open(6, out -> { });
        assertEquals(0, ((MessagePanel)notice).value);
        // Painting onto an 800 by 600 sprite checks that the notice draws with the 0 value.
        notice.paint(new FrameGraphics(new Sprite(800, 600)));
        tap(notice, 1000);
        assertEquals(-83, sent().command);

        Display progress = open(7, out -> {
            out.writeInt(2000);
            out.writeUTF("Digging");
        });
        // Any click on the progress window sends 7 and leaves it open.
        click(5, 5);
        assertEquals(7, sent().command);
        assertSame(progress, top());
    }

    @Test
    void linesBoxWithAFieldSendsItsText() throws Exception {
        Display menu = open(2, out -> {
            out.writeUTF("Board");
            out.writeByte(1);
            out.writeUTF("Nothing is pinned.");
            out.writeUTF("Pin");
            out.writeShort(10004);
            out.writeByte(78);
            out.writeBoolean(true);
        });
        ((TextInputField)menu.children.lastElement()).setText("Sale at noon");
        tap(menu, 10004);
        Packet p = sent();
        assertEquals(-128, p.command);
        assertEquals("Sale at noon", p.readString());
    }

    @Test
    void messageScreenGoesBackToTheGameOrLogsOut() throws Exception {
        Display box = open(4, out -> out.writeUTF("Connection lost"));
        assertTrue(box instanceof MessageScreen);
        // 1001 goes back to the game scene; 1002 logs out to the front end's login screen.
        tap(box, 1001);
        assertSame(Game.getInstance(), scene());
        assertSame(scene(), top());

        box = open(4, out -> out.writeUTF("Connection lost"));
        tap(box, 1002);
        assertTrue(scene() instanceof FrontEnd);
        assertTrue(top() instanceof LoginScreen);
    }

    // The window's text fields, in the order they were added.
    TextInputField field(Display w, int i) {
        Vector v = new Vector();
        for (Object o : w.children) {
            if (o instanceof TextInputField) {
                v.addElement(o);
            }
        }
        return (TextInputField)v.elementAt(i);
    }

    Display prompt(String text, int type, int selectedId) throws Exception {
        return open(8, out -> {
            out.writeUTF(text);
            // A short 20 is sent before the prompt's type and the preselected id.
            out.writeShort(20);
            out.writeShort(type);
            out.writeShort(selectedId);
        });
    }

    @Test
    void promptsSendTheirFieldsByTheirType() throws Exception {
        Display d = prompt("Name your pet", 100, 0);
        // Type 100 sends -93 with the second field's text.
        field(d, 1).setText("Rex");
        tap(d, 100);
        Packet p = sent();
        assertEquals(-93, p.command);
        assertEquals("Rex", p.readString());
        assertNotSame(d, top());

        d = prompt("How many?", 101, 0);
        // Type 101 sends -92 with the first field parsed as an int.
        field(d, 0).setText("3");
        tap(d, 101);
        p = sent();
        assertEquals(-92, p.command);
        assertEquals(3, p.readInt());

        // Type 300 locks the first field and sends -33 with the text, the id 828 and an int 1,
        // staying open.
        d = prompt("Engrave", 300, 828);
        steps(1);
        assertFalse(field(d, 0).editable);
        field(d, 1).setText("Hi");
        tap(d, 300);
        p = sent();
        assertEquals(-33, p.command);
        assertEquals("Hi", p.readString());
        assertEquals(828, p.readShort());
        assertEquals(1, p.readInt());
        assertSame(d, top());
    }

    @Test
    void formsSendTheirFields() throws Exception {
        Display d = open(9, out -> { });
        field(d, 0).setText("abc");
        tap(d, 100);
        Packet p = sent();
        assertEquals(-93, p.command);
        assertEquals("abc", p.readString());

        d = open(10, out -> { });
        field(d, 0).setText("north");
        field(d, 1).setText("7");
        tap(d, 100);
        p = sent();
        assertEquals(-106, p.command);
        assertEquals("north", p.readString());
        assertEquals("7", p.readString());

        d = open(11, out -> {
            // Two entries of name and id: Knight 5, Mage 9.
            out.writeByte(2);
            out.writeUTF("Knight");
            out.writeShort(5);
            out.writeUTF("Mage");
            out.writeShort(9);
        });
        field(d, 0).setText("Ann");
        field(d, 1).setText("pw");
        // the open list lies over OK: a tap on its second row picks it and sends nothing
        OptionList type = (OptionList)d.children.elementAt(2);
        // -1000 opens the list and -1002 picks its row 1, Mage, whose id 9 -111 then sends.
        tap(d, -1000);
        tap(d, -1002, 1);
        steps(5);
        assertEquals(1, type.model.selected);
        tap(d, 1002);
        p = sent();
        assertEquals(-111, p.command);
        assertEquals(9, p.readShort());
        assertEquals("Ann", p.readString());
        assertEquals("pw", p.readString());

        d = open(12, out -> out.writeInt(40));
        field(d, 0).setText("15");
        tap(d, 100);
        p = sent();
        assertEquals(-94, p.command);
        assertEquals(15, p.readInt());

        d = open(13, out -> {
            out.writeByte(2);
            // A byte 2 and four longs 0, 100, 200 and 300.
            for (int i = 0; i < 4; i++) out.writeLong(100 * i);
        });
        field(d, 0).setText("8");
        tap(d, 100);
        p = sent();
        assertEquals(-45, p.command);
        assertEquals(2, p.readByte());
        assertEquals(8, p.readInt());
        assertNotSame(d, top());

        d = open(14, out -> { });
        field(d, 0).setText("2");
        tap(d, 100);
        p = sent();
        assertEquals(-95, p.command);
        assertEquals(2, p.readInt());

        d = open(15, out -> out.writeUTF("Bob"));
        field(d, 0).setText("250");
        tap(d, 100);
        p = sent();
        // 158 is past a byte's range, so the command compares as (byte)158, that is -98.
        assertEquals((byte)158, p.command);
        assertEquals("Bob", p.readString());
        assertEquals(250, p.readInt());
    }

    @Test
    void choiceDialogsSendThePickedChoiceAndClose() throws Exception {
        Display d = open(16, out -> {
            out.writeInt(3);
            out.writeByte(4);
        });
        // The two kinds differ only by the tap on 1000, and the boolean sent goes from false to
        // true.
        tap(d, 1000);
        tap(d, 1001);
        Packet p = sent();
        assertEquals(-28, p.command);
        assertEquals(3, p.readInt());
        assertTrue(p.readBoolean());
        assertNotSame(d, top());

        d = open(17, out -> out.writeInt(6));
        tap(d, 1001);
        p = sent();
        assertEquals(-26, p.command);
        assertEquals(6, p.readInt());
        assertFalse(p.readBoolean());
        assertNotSame(d, top());

        d = open(18, out -> { });
        field(d, 0).setText("3");
        ((OptionList)d.children.elementAt(1)).model.selected = 1;
        tap(d, 100);
        p = sent();
        assertEquals(-89, p.command);
        assertEquals(3, p.readInt());
        assertEquals(200, p.readInt());
    }

    boolean shows(Display w, Class kind) {
        for (Object o : w.children) {
            if (kind.isInstance(o)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void textPopupsCloseByTheirCloseBox() throws Exception {
        Display w = top();
        open(23, out -> out.writeUTF("A long road lies ahead."));
        assertTrue(w.popup instanceof ListScreen);
        // a tap on its blank part stays with it: the HUD's group list under it opens nothing
        click(w.x + w.popup.x + 10, w.y + w.popup.y + 60);
        assertSame(w, top());
        tap(w, 2001);
        assertFalse(shows(w, ListScreen.class));

        open(25, out -> out.writeShort(290));
        assertTrue(w.popup instanceof TextMenuPanel);
        tap(w, 2001);
        assertFalse(shows(w, TextMenuPanel.class));

        // the hint wraps at its width in layout units: this text fits on one row
        String hint = "Tap a unit to hit";
        // The hint measures more than 53 units, half of 106, yet stays on one row.
        assertTrue(TextStyle.measureUnits(TextStyle.modeNormal, hint) > 106 / 2);
        open(24, out -> out.writeUTF(hint));
        assertEquals(1, ((TextListPanel)w.popup).items.length);
        // it takes no taps: Escape closes it
        assertTrue(w.acceptKeyPress(java.awt.event.KeyEvent.VK_ESCAPE));
        assertFalse(shows(w, TextListPanel.class));
        open(24, out -> out.writeUTF("Hint"));
        assertTrue(w.popup instanceof TextListPanel);
        // The timer popup replaces the open hint.
        open(27, out -> {
            out.writeLong(60000);
            out.writeLong(30000);
        });
        assertTrue(w.popup instanceof TimerPanel);
        assertFalse(shows(w, TextListPanel.class));
    }

    @Test
    void itemTextPopupClearsOrWritesTheTypedTextOnThePickedItem() throws Exception {
        Item item = new Item(7);
        item.slot = 4;
        // The item is slot 4 while it sits at index 0, so the byte sent shows which of the two the
        // request uses.
        PlayerState.get().containers[0] = PlayerState.get().inventory = new Item[] { item };
        GameClient bag = new GameClient(scene());
        scene().showDialog(bag);
        bag.selectItem(bag.getLastIndex());
        steps(1);
        // Pending row 0 is the item the text popup acts on.
        bag.bagGrid.pendingIndex = 0;
        open(26, out -> {
            out.writeUTF("Dear ");
            out.writeBoolean(false);
            out.writeBoolean(false);
        });
        // The typed B is added to the preset "Dear ".
        scene().inputField.typeChar('B');
        steps(1);
        tap(bag, 3001);
        Packet p = sent();
        assertEquals(-3, p.command);
        assertEquals(4, p.readByte());
        assertEquals("Dear B", p.readString());
        assertFalse(shows(bag, OptionsScreen3.class));

        bag.bagGrid.pendingIndex = 0;
        open(26, out -> {
            out.writeUTF("Clear it?");
            out.writeBoolean(false);
            out.writeBoolean(true);
        });
        // With the second flag true the popup has no 3001 area, and 3000 clears the pending row to
        // -1.
        assertFalse(((OptionsScreen3)bag.popup).getChildren().stream().anyMatch(e -> ((Event)e).id == 3001));
        tap(bag, 3000);
        assertEquals(-1, bag.bagGrid.pendingIndex);
        assertFalse(shows(bag, OptionsScreen3.class));
    }

    @Test
    void popupMenuOpensSubListsAndCallsBackItsOwner() throws Exception {
        Vector picks = new Vector();
        Screen owner = new Screen() {
            @Override
            public void onLayerSetting(int id, Object value, AbstractLayer layer) {
                picks.addElement(id + ":" + ((Message)value).selected);
            }
        };
        scene().showDialog(owner);
        // Ids 7 and 8 go with the two labels; the comma label holds a title and two sub rows.
        Placeable.openPopup(owner, 100, 100, new Message(0, new short[] { 7, 8 }, new String[] { "Look", "Sort,By name,By level" }));
        // The first tap on row 1 opens the sub list, with no callback yet.
        tap(owner, 0, 1);
        assertTrue(picks.isEmpty());
        // Searched first, the sub list takes this tap: its row 1 calls back with id 8 and selected
        // 1.
        tap(owner, 0, 1);
        assertEquals("8:1", picks.firstElement());
        steps(5);
        assertFalse(shows(owner, Player.class));
    }

    @Test
    void saveSlotsOpenTheStatsOrTheContinueScreenOrStartANewGame() throws Exception {
        Display slots = open(19, out -> {
            out.writeBoolean(true);
            out.writeByte(1);
            out.writeUTF("Ann");
            out.writeInt(3);
            out.writeInt(1200);
            out.writeInt(60);
        });
        assertTrue(slots instanceof SaveSlotScreen);
        // 100 opens the stats screen, 101 the welcome screen, and 102 sends -87.
        tap(slots, 100);
        assertTrue(top() instanceof StatsScreen);
        top().close();
        tap(slots, 101);
        assertTrue(top() instanceof WelcomeScreen);
        top().close();
        tap(slots, 102);
        assertEquals(-87, sent().command);
    }

    @Test
    void optionTableIsAskedForFilledFromTheAnswerAndItsRowMenuActs() throws Exception {
        Display table = open(20, out -> { });
        // Opening the table asks for its rows with -53 and a byte 0.
        Packet p = sent();
        assertEquals(-53, p.command);
        assertEquals(0, p.readByte());
        feed(-53, out -> {
            // Two rows of key, value, label and a byte.
            out.writeByte(2);
            out.writeUTF("speed");
            out.writeLong(3);
            out.writeUTF("Walk speed");
            out.writeByte(6);
            out.writeUTF("pvp");
            out.writeLong(1);
            out.writeUTF("Duels");
            out.writeByte(7);
        });
        assertEquals(2, ((OptionsScreen)table).visibleOptions.length);
        // Row 1's menu applies pvp; after the steps, row 0's menu resets speed.
        tap(table, 1003, 1);
        assertTrue(table.popup instanceof Player);
        tap(table, 0, 0);
        p = sent();
        assertEquals(Game.APPLY_OPTION, p.command);
        assertEquals("pvp", p.readString());
        steps(5);
        tap(table, 1003, 0);
        tap(table, 0, 1);
        p = sent();
        assertEquals(Game.RESET_OPTION, p.command);
        assertEquals("speed", p.readString());
        scene().acceptKeyPress(java.awt.event.KeyEvent.VK_ESCAPE);
        assertNotSame(table, top());
    }

    @Test
    void selectionPanelAsksForThePickedTabAndShowsTheRows() throws Exception {
        Display panel = open(21, out -> {
            out.writeByte(1);
            out.writeUTF("Knight");
        });
        Packet p = sent();
        // Opening the panel asks with -22 and two ints 0.
        assertEquals(-22, p.command);
        assertEquals(0, p.readInt());
        assertEquals(0, p.readInt());
        feed(-22, out -> {
            out.writeByte(1);
            out.writeUTF("Castle");
            out.writeLong(40);
            out.writeInt(2);
            out.writeByte(0);
            out.writeUTF("north");
        });
        assertEquals("Castle", ((SelectionPanel)panel).items[0].label);
        tap(panel, 1003, 0);
        tap(panel, 0, 0);
        p = sent();
        assertEquals(Game.SELECT_OPTION, p.command);
        assertEquals("Castle", p.readString());
    }

    @Test
    void roomListJoinsAPlayerShowsItsInfoOrMovesToAnotherRoom() throws Exception {
        Display rooms = open(22, out -> {
            out.writeInt(60);
            out.writeUTF("Ann");
            out.writeByte(2);
            out.writeUTF("Bob");
            out.writeUTF("Cid");
            out.writeByte(0);
            out.writeUTF("Dan");
            out.writeUTF("Eve");
            out.writeByte(1);
        });
        assertEquals(2, ((ItemMenuScreen)rooms).items.size());
        // dx 190 lands on a room's second player and dx 100 on its first: room 1 gives Eve, room 0
        // gives Bob.
        tap(rooms, 1003, 1, 190);
        tap(rooms, 0, 0);
        Packet p = sent();
        assertEquals(Game.JOIN_GAME, p.command);
        assertEquals("Eve", p.readString());
        steps(5);
        tap(rooms, 1003, 0, 100);
        tap(rooms, 0, 2);
        p = sent();
        assertEquals(Game.VIEW_PLAYER, p.command);
        assertEquals("Bob", p.readString());
        feed(Game.VIEW_PLAYER, out -> out.writeUTF("level 3."));
        assertTrue(top() instanceof InfoScreen);
        top().close();
        top().close();
        // With connection id 0, row 3 of room 1's menu sends -7 with 1 and starts reconnecting.
        Game.getInstance().connectionId = 0;
        tap(rooms, 1003, 1, 100);
        tap(rooms, 0, 3);
        p = sent();
        assertEquals(-7, p.command);
        assertEquals(1, p.readInt());
        assertTrue(Game.reconnecting);
    }

    @Test
    void savedAccountsListLosesItsLastRowWithADelete() throws Exception {
        LoginScreen.saveAccount("carol", "pw1");
        LoginScreen.saveAccount("dave", "pw2");
        AppController.getInstance().changeScene(Game.createFrontEnd());
        steps(2);
        pick(top(), 2);
        AccountListScreen list = (AccountListScreen)top();
        // Rows start 5 px below the list's content top and are 26 px apart.
        int rows = list.y + list.getContentTop() + 5;
        int delete = list.x + 10 + list.rowButtons[0].x + 3;
        click(delete, rows + list.rowButtons[0].y + 3);
        assertEquals(1, LoginScreen.loadAccounts().size());
        // the former second row offers neither its delete button nor itself
        click(delete, rows + 26 + list.rowButtons[0].y + 3);
        click(list.x + 40, rows + 26 + 13);
        steps(6);
        assertSame(list, top());
        assertEquals(1, LoginScreen.loadAccounts().size());
    }

    @Test
    void displaySettingsFromTheStartMenuApplyTheWindowSizeAtOnceAndKeepIt() throws Exception {
        AppController.getInstance().changeScene(Game.createFrontEnd());
        steps(2);
        pick(top(), 3);
        Display settings = top();
        assertTrue(settings instanceof ResolutionScreen);
        tap(settings, 1001);
        // 1001 sets setting 1 and 1004 flips setting 11.
        assertTrue(Settings.getInstance().getBool(1));
        boolean sound = Settings.getInstance().getBool(11);
        tap(settings, 1004);
        assertEquals(!sound, Settings.getInstance().getBool(11));
        // Tab 2000 row 1 holds the window size buttons; index 3 of setting 1005 gives 1024 by 600,
        // applied and saved at once.
        tap(settings, 2000, 1);
        RadioButton size = null;
        for (Object o : settings.children) {
            if (o instanceof RadioButton && ((RadioButton)o).setting.id == 1005 && ((RadioButton)o).index == 3) {
                size = (RadioButton)o;
            }
        }
        click(settings.x + size.x + 3, settings.y + size.y + 3);
        assertEquals(1024, GameContext.display.getWidth());
        assertEquals(600, Config.getResolution()[1]);
        assertEquals(1024, Config.getResolution()[0]);
        // The close box sits 10 px in from the top right corner.
        click(settings.x + settings.width - 10, settings.y + 10);
        assertNotSame(settings, top());
    }

    @Test
    void displayScaleStretchesTheFrameOverTheWindowOrDrawsItUnscaled() throws Exception {
        AppController.getInstance().changeScene(Game.createFrontEnd());
        steps(2);
        pick(top(), 3);
        Display settings = top();
        // By default the frame fills the 1600 by 1200 window.
        assertEquals(new java.awt.Rectangle(0, 0, 1600, 1200), host.frameArea(1600, 1200, 2));
        for (int i = 1; i < 3; ++i) {
            for (Object o : settings.children) {
                if (o instanceof RadioButton && ((RadioButton)o).setting.id == 1000 && ((RadioButton)o).index == i) {
                    click(settings, (RadioButton)o);
                }
            }
        }
        // After index 1 and index 2 of setting 1000, an 800 by 600 frame is centred: (1600 - 800)
        // / 2 = 400, (1200 - 600) / 2 = 300.
        assertEquals(new java.awt.Rectangle(400, 300, 800, 600), host.frameArea(1600, 1200, 2));
        Settings.getInstance().setInt(9, 1);
        // Setting 9 to 1 halves it again: 400 by 300 at (1600 - 400) / 2 = 600 and (1200 - 300) /
        // 2 = 450.
        assertEquals(new java.awt.Rectangle(600, 450, 400, 300), host.frameArea(1600, 1200, 2));
    }

    @Test
    void harborNodeIsBoughtOnlyWithTheMoneyAndLevelItNeeds() throws Exception {
        Display harbor = open(28, out -> {
            out.writeByte(5);
            // 500 money and level 3, then three nodes of name, price and level.
            out.writeLong(500);
            out.writeInt(3);
            out.writeByte(3);
            out.writeUTF("Pier");
            out.writeLong(300);
            out.writeInt(1);
            out.writeUTF("Dock");
            out.writeLong(900);
            out.writeInt(1);
            out.writeUTF("Tower");
            out.writeLong(100);
            out.writeInt(9);
        });
        // Dock costs 900, over the 500 held.
        tap(harbor, 1003, 1);
        assertTrue(harbor.popup instanceof ItemMenuPanel);
        tap(harbor, 3001);
        assertEquals(Strings.notEnoughMoney, String.join(" ", ((CountdownScreen)top()).lines));
        top().close();
        // Tower needs level 9, above 3.
        tap(harbor, 1003, 2);
        tap(harbor, 3001);
        assertEquals(Strings.requirementNotMet, String.join(" ", ((CountdownScreen)top()).lines));
        top().close();
        // Pier costs 300 at level 1, so a confirm box comes up and 2003 sends the buy for node 0.
        tap(harbor, 1003, 0);
        tap(harbor, 3001);
        tap(top(), 2003);
        Packet p = sent();
        assertEquals(HarborScreen.BUY_NODE, p.command);
        assertEquals(0, p.readByte());
    }

    @Test
    void tappingAMapCharacterAsksTheServerForItsMenu() throws Exception {
        feed(Dispatcher.WORLD_MAP, out -> {
            out.writeShort(1);
            out.writeByte(0);
            out.writeShort(400);
            out.writeShort(300);
            out.writeByte(0);
            out.writeByte(1);
            out.writeByte(0);
            out.writeShort(59);
            out.writeShort(300);
            out.writeShort(249);
            out.writeUTF("Guard");
            out.writeUTF("");
            out.writeShort(30);
            out.writeShort(50);
            out.writeShort(100);
            out.writeShort(249);
        });
        Game game = Game.getInstance();
        Creature guard = (Creature)game.creatures.firstElement();
        // The tap lands on the guard's centre, moved from world to screen by the camera's offset.
        game.onEvent(new Event(Game.WORLD_TAP, 0, 0, game.screenWidth, game.screenHeight, null, game), (guard.getLeft() + guard.getRight()) / 2 - game.camera.x, (guard.getTop() + guard.getBottom()) / 2 - game.camera.y);
        Packet p = sent();
        // Other requests may come first, so messages are skipped until the talk request, which
        // carries the guard's id 59.
        while (p.command != Game.TALK) {
            p = sent();
        }
        assertEquals(59, p.readInt());
        assertSame(guard, game.selected);
    }
}
