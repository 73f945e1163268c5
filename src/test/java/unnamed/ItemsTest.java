package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 20-22: the item popup, the bag and storage windows and the crafting windows. */
public class ItemsTest {
    Launcher host;
    ServerSocket server;
    Socket peer;
    DataInputStream sent;

    @BeforeEach
    void start() throws Exception {
        System.setProperty("data.dir", Files.createTempDirectory("data").toString());
        host = new Launcher(800, 600);
        for (int i = 0; i < 200 && !(AppController.getInstance().scene instanceof Screen); ++i) {
            host.step();
        }
        // the scale dialog of a first start is not wanted here
        AppController.getInstance().scene.canvases.clear();
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Connection.getInstance().connect("127.0.0.1", server.getLocalPort());
        peer = server.accept();
        sent = new DataInputStream(peer.getInputStream());
        feed(Dispatcher.ITEM_TABLES, tables());
        // the bag: 0 potions x10, 1 a sword, 2 a blank letter, 3 a bound cap, 4 a ring above the
        // player's level, 5 upgrade stones x6, 6 fire stones x5, 7 a fusion charm
        feed(Dispatcher.ITEMS, items(10, new int[][] { { 40, 10 }, { 20, 1 }, { 30, 1 }, { 22, 1, 0, 1 }, { 23, 1 }, { 1, 6 }, { 300, 5 }, { 25, 1 } }));
    }

    @AfterEach
    void stop() throws Exception {
        Connection.getInstance().disconnect();
        peer.close();
        server.close();
    }

    // --- the server's side

    // id|type|level|stackable: 40 potion, 20 sword, 21 sword, 30 letter, 22 cap, 23 ring (level
    // 5), 1 stone, 300 fire stone, 25 charm, 162 clover
    static final int[][] TEMPLATES = { { 40, 20, 0, 1 }, { 20, 0, 0, 0 }, { 21, 0, 0, 0 }, { 30, 99, 0, 0 }, { 22, 1, 0, 0 },
        { 23, 6, 5, 0 }, { 1, 20, 0, 1 }, { 300, 20, 0, 1 }, { 25, 20, 0, 1 }, { 162, 20, 0, 1 } };

    interface Body {
        void write(DataOutputStream o) throws Exception;
    }

    static byte[] bytes(Body body) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        body.write(new DataOutputStream(b));
        return b.toByteArray();
    }

    static void ints(DataOutputStream o, int[] a) throws Exception {
        o.writeShort(a.length);
        for (int v : a) o.writeInt(v);
    }

    static byte[] tables() throws Exception {
        return bytes(o -> {
            o.writeShort(TEMPLATES.length);
            for (int[] t : TEMPLATES) {
                o.writeShort(t[0]);
                o.writeUTF("Item " + t[0]);
                o.writeUTF("About item " + t[0]);
                o.writeByte(t[1]);
                o.writeByte(0);
                o.writeByte(1);
                o.writeShort(t[2]);
                o.writeByte(0);
                o.writeByte(0);
                o.writeByte(2);
                o.writeBoolean(t[3] == 1);
                o.writeByte(t[1] < 10 ? t[1] : 0);
                o.writeBoolean(false);
                o.writeShort(0);
                o.writeInt(100);
            }
            o.writeShort(1);
            o.writeShort(300);
            o.writeUTF("Fire");
            o.writeByte(32);
            o.writeShort(300);
            ints(o, new int[] { 0, 10, 40 });
            int[] coins = new int[101];
            int[] worth = new int[101];
            for (int n = 0; n <= 100; ++n) {
                coins[n] = 100 * n;
                worth[n] = 20 * n;
            }
            for (int k = 0; k < 3; ++k) {
                ints(o, coins);
                ints(o, worth);
            }
            ints(o, new int[] { 0, 2, 4, 8 });
        });
    }

    // One full item record: id, count, expiry, level, grade, slot, bound, options.
    static void item(DataOutputStream o, int[] it, int slot) throws Exception {
        o.writeShort(it[0]);
        o.writeInt(it[1]);
        o.writeLong(-1);
        o.writeByte(it.length > 2 ? it[2] : 0);
        o.writeByte(1);
        o.writeByte(slot);
        o.writeBoolean(it.length > 3 && it[3] == 1);
        o.writeUTF("");
    }

    // The player's items: a bag of size slots holding bag in slot order, nothing worn.
    static byte[] items(int size, int[][] bag) throws Exception {
        return bytes(o -> {
            o.writeShort(size);
            int n = 0;
            for (int[] it : bag) n += it == null ? 0 : 1;
            o.writeShort(n);
            for (int i = 0; i < bag.length; ++i) {
                if (bag[i] != null) item(o, bag[i], i);
            }
            o.writeByte(0);
            o.writeByte(0);
            o.writeByte(0);
            o.writeLong(5000);
        });
    }

    void feed(int command, byte[] payload) {
        Dispatcher.handle(new Packet((byte)command, payload));
        host.step();
    }

    // The next message the client sent: its command, then its payload to read.
    DataInputStream next(int command) throws Exception {
        peer.setSoTimeout(2000);
        byte c = sent.readByte();
        byte[] payload = new byte[sent.readInt()];
        sent.readFully(payload);
        assertEquals((byte)command, c);
        return new DataInputStream(new java.io.ByteArrayInputStream(payload));
    }

    // --- the user's side

    Display top() {
        return AppController.getInstance().scene.top();
    }

    void click(int x, int y) {
        int s = AppController.getInstance().columnCount;
        GameContext.input.current().touchDown(x * s, y * s);
        GameContext.input.current().touchUp(x * s, y * s);
        host.step();
        host.step();
    }

    // Opens the item window of kind as the server's message does.
    InventoryWindow2 open(int kind, int level) throws Exception {
        feed(Dispatcher.ITEM_WINDOW, bytes(o -> {
            o.writeByte(kind);
            o.writeUTF("Bo");
            o.writeByte(level);
        }));
        return (InventoryWindow2)top();
    }

    void tab(InventoryWindow2 w, int i) {
        click(w.x + w.tabBar.left + i * w.tabBar.cellSize + 5, w.y + w.tabBar.top + 5);
        assertEquals(i, w.getSelectedIndex());
    }

    // Taps the bag cell of the item in bag slot, on the window's bag tab.
    ItemMenu tapBagItem(InventoryWindow2 w, int slot) {
        tab(w, w.getLastIndex());
        int i = java.util.Arrays.asList(w.cells).indexOf(PlayerState.get().inventory[slot]);
        click(w.x + w.bagGrid.left + i % 9 * 32 + 5, w.y + w.bagGrid.top + i / 9 * 32 + 5);
        return (ItemMenu)w.popup;
    }

    static int[] ids(ItemMenu menu) {
        int[] ids = new int[menu.buttons.length - 1];
        for (int i = 1; i < menu.buttons.length; ++i) ids[i - 1] = menu.buttons[i].id;
        return ids;
    }

    void press(ItemMenu menu, int id) {
        for (Button b : menu.buttons) {
            if (b.id == id) {
                Display w = menu.parent;
                click(w.x + menu.x + b.x + 3, w.y + menu.y + b.y + 3);
                return;
            }
        }
        fail("no button " + id);
    }

    @Test
    void popupUsesAnItemAndTheBagShowsTheChange() throws Exception {
        InventoryWindow2 w = open(4, 0);
        ItemMenu menu = tapBagItem(w, 0);
        assertArrayEquals(new int[] { 104, 149, 109, 102, 114 }, ids(menu));
        press(menu, 104);
        DataInputStream p = next(112);
        assertEquals(0, p.readInt());
        assertEquals(1, p.readInt());
        feed(Dispatcher.ITEMS, items(10, new int[][] { { 40, 9 }, { 20, 1 } }));
        assertEquals(9, w.cells[0].quantity);
        assertEquals(20, w.cells[1].id);
        assertNull(w.cells[2]);
    }
}
