/*
 * A plain stand-in for the game's server, which is not part of this project. It serves, on
 * 127.0.0.1 only:
 * - the server list over HTTP (http://127.0.0.1:8088/serverlist.txt), in the text format that the
 *   client's ServerListLoader parses;
 * - the game protocol over TCP (port 19000 and 19001): each message is a command byte, an int
 *   payload length and the payload, written with DataOutputStream (strings with writeUTF).
 * It keeps accounts, characters and their state in memory and answers each request from that state.
 * Start: java stubs/GameServer.java [httpPort] [gamePort]
 */

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class GameServer {
    static final String HOST = "127.0.0.1";
    static int httpPort = 8088;
    static int gamePort = 19000;

    // --- unasked message ids, the same numbers as the client's Dispatcher table
    static final int OPEN_CATALOGUE = 70, OPEN_ITEM_SHOP = 71, OPEN_SCHEDULE = 72, OPEN_SPIN_WHEEL = 73, OPEN_BET = 74, OPEN_MOD_UPDATE = 75;
    // a notice the player sees: byte kind, String text
    static final int NOTICE = -125;

    // --- the state

    static class Account {
        String name;
        String email;
        String password;
        Vector<Player> players = new Vector<>();
    }

    // One item the player holds: template id, count, expiry, level, quality, slot, bound flag.
    static class Item {
        short id;
        int quantity = 1;
        long expireTime = -1;
        byte upgradeLevel;
        byte quality;
        int slot;
        boolean locked;
        String attributes = "";

        Item(int id, int quantity, int slot) {
            this.id = (short) id;
            this.quantity = quantity;
            this.slot = slot;
        }

        // the plain form (Unit2.readItemsPlain); the compact form leaves out the slot
        void write(Msg m, boolean withSlot) throws IOException {
            m.writeShort(id);
            m.writeInt(quantity);
            m.writeLong(expireTime);
            m.writeByte(upgradeLevel);
            m.writeByte(quality);
            if (withSlot) m.writeByte(slot);
            m.writeBoolean(locked);
        }

        // the full record (Item.read): the plain form and the attribute list
        void writeFull(Msg m) throws IOException {
            write(m, true);
            m.writeUTF(attributes);
        }
    }

    // A character, with the fields of the player record (Unit2.readFrom) in its order.
    static class Player {
        int id;
        String name;
        Account account;
        String title = "";
        byte look;
        byte fadeLevel;
        byte facing2;
        byte tier;
        byte alertLevel;
        byte level = 1;
        int pathLength;
        short spawnY;
        byte count;
        int health = 100;
        int maxHealth = 100;
        int mana = 50;
        int maxMana = 50;
        long xp;
        // the currencies: card tokens, gold, coins, silver (the record), and gems (sent apart)
        long tokens;
        long gold;
        long coins = 1000;
        long silver;
        long gems;
        short accountLevel = 1;
        byte accountRank;
        int accountFlags;
        int damage = 10;
        int accountPoints;
        // the containers: bag, buff slots, worn equipment and its second layer
        Item[] bag = new Item[30];
        Item[] buffs = new Item[3];
        Item[] worn = new Item[19];
        Item[] second = new Item[19];
        short moveCost = 4;
        short attackType;
        short[] skills = { 1 };
        int statusFlags;
        byte fatigue = -1;
        byte iconSet;
        byte castMode;
        // where the player stands
        int mapId;
        int x = 100;
        int y = 100;

        // The own player's record, as Unit2.readFrom reads it.
        void writeRecord(Msg m) throws IOException {
            m.writeUTF(title);
            m.writeInt(id);
            m.writeUTF(name);
            m.writeByte(facing2);
            m.writeByte(fadeLevel);
            m.writeByte(tier);
            m.writeByte(look);
            m.writeByte(alertLevel);
            m.writeByte(level);
            m.writeInt(pathLength);
            m.writeShort(spawnY * 100);
            m.writeByte(count);
            m.writeInt(health);
            m.writeInt(maxHealth);
            m.writeInt(mana);
            m.writeInt(maxMana);
            m.writeLong(xp);
            m.writeLong(tokens);
            m.writeLong(gold);
            m.writeLong(coins);
            m.writeLong(silver);
            m.writeShort(accountLevel);
            m.writeByte(accountRank);
            m.writeByte(accountFlags);
            m.writeInt(damage);
            m.writeInt(accountPoints);
            m.writeShort(bag.length);
            writeItems(m, buffs, 2);
            writeItems(m, worn, 0);
            writeItems(m, second, 0);
            writeItems(m, bag, 1);
            m.writeByte(0); // controls
            m.writeShort(0); // mails
            m.writeShort(0); // friends
            m.writeShort(0); // enemies
            m.writeShort(attackType);
            m.writeShort(skills.length);
            for (short s : skills) m.writeShort(s);
            m.writeInt(statusFlags);
            m.writeByte(fatigue);
            m.writeByte(iconSet);
            m.writeByte(castMode);
        }

        // The character card of the character list, as Unit2.read reads it.
        void writeCard(Msg m) throws IOException {
            m.writeInt(id);
            m.writeByte(0); // mode
            m.writeUTF(name);
            m.writeByte(fadeLevel);
            m.writeByte(facing2);
            m.writeByte(look);
            m.writeByte(alertLevel);
            m.writeByte(level);
            m.writeShort(spawnY * 100);
            m.writeInt(health);
            m.writeInt(maxHealth);
            m.writeInt(mana);
            m.writeInt(maxMana);
            m.writeLong(xp);
            m.writeShort(moveCost);
            m.writeShort(0);
            m.writeByte(0); // charges
            writeItems(m, worn, 1);
            m.writeByte(0); // controls
            m.writeByte(0); // entries
            m.writeByte(-1);
            m.writeByte(iconSet);
            m.writeByte(castMode);
        }
    }

    // The filled slots of a container: form 0 compact, 1 plain, 2 buff (id, equipped, slot).
    static void writeItems(Msg m, Item[] items, int form) throws IOException {
        int n = 0;
        for (Item it : items) if (it != null) n++;
        m.writeByte(n);
        for (Item it : items) {
            if (it == null) continue;
            if (form == 2) {
                m.writeShort(it.id);
                m.writeBoolean(true);
                m.writeByte(it.slot);
            } else {
                it.write(m, form == 1);
            }
        }
    }

    static final Vector<Account> accounts = new Vector<>();
    static final Vector<Client> clients = new Vector<>();
    static int nextId = 1;

    // --- shops and events: the stock, the moneys, the wheel and the bets

    // One offer: item id, list price, price now, units left (-1: no limit), the money it is paid
    // with (0-4: A to E), the shop tab (0-4) or catalogue type and page it is listed under, and
    // for a bundle (shop tab 2) the items that it holds.
    static class Offer {
        int id, basePrice, price, units, money, tab, type = -1, page;
        int[] bundle = new int[0];
        boolean active = true;

        Offer(int id, int basePrice, int price, int units, int money) {
            this.id = id;
            this.basePrice = basePrice;
            this.price = price;
            this.units = units;
            this.money = money;
        }
    }

    static final Vector<Offer> offers = new Vector<>();

    static Offer offer(int tab, int type, int page, int id, int basePrice, int price, int units, int money, int... bundle) {
        Offer o = new Offer(id, basePrice, price, units, money);
        o.tab = tab;
        o.type = type;
        o.page = page;
        o.bundle = bundle;
        offers.add(o);
        return o;
    }

    static {
        offer(0, -1, 0, 164, 100, 100, -1, 0);
        offer(0, -1, 0, 174, 250, 250, -1, 0);
        offer(0, -1, 0, 175, 400, 400, -1, 1);
        offer(0, -1, 0, 5, 50, 50, -1, 0);
        offer(1, -1, 0, 248, 900, 900, -1, 4);
        offer(1, -1, 0, 428, 1200, 1200, -1, 4);
        offer(2, -1, 0, 310, 3000, 3000, -1, 4, 164, 5, 6);
        offer(2, -1, 0, 599, 5000, 5000, -1, 4, 218, 219);
        offer(3, -1, 0, 476, 2000, 1500, 3, 1);
        offer(3, -1, 0, 354, 800, 600, 0, 1);
        for (int type = 0; type < 39; ++type) {
            for (int page = 0; page <= 5; ++page) {
                offer(-1, type, page, 160 + type + page, 100 * (page + 1), 100 * (page + 1), -1, 0);
                offer(-1, type, page, 200 + type + page, 150 * (page + 1), 150 * (page + 1), -1, 4);
            }
        }
    }

    // What each player holds in the five moneys, in silver (bets), of the wheel and of the item
    // shop's entries, kept by player (by connection before the player is picked).
    static class Purse {
        long[] money = { 1000, 500, 0, 0, 100 };
        int silver = 5000;
        int lives = 3, prize = 164, count, phase;
        Vector<Integer> claimed = new Vector<>();
        Vector<Integer> bought = new Vector<>();
    }

    static final java.util.Hashtable<Object, Purse> purses = new java.util.Hashtable<>();
    static final java.util.Random random = new java.util.Random();

    static Purse purse(Client c) {
        Object key = c.player != null ? c.player : c;
        Purse p = purses.get(key);
        if (p == null) {
            purses.put(key, p = new Purse());
        }
        return p;
    }

    // The item record that the client's Item.read reads.
    static void writeItem(Msg m, int id, int count) throws IOException {
        m.writeShort(id);
        m.writeInt(count);
        m.writeLong(-1);
        m.writeByte(0);
        m.writeByte(0);
        m.writeByte(-1);
        m.writeBoolean(false);
        m.writeUTF("");
    }

    static void writeOffer(Msg m, Offer o) throws IOException {
        writeItem(m, o.id, 1);
        m.writeInt(o.basePrice);
        m.writeInt(o.price);
        m.writeInt(o.units);
        for (int k = 0; k < 5; ++k) {
            m.writeInt(k == o.money ? o.price : 0);
        }
    }

    static Vector<Offer> listed(int tab, int type, int page) {
        Vector<Offer> v = new Vector<>();
        for (Offer o : offers) {
            if (tab >= 0 ? o.tab == tab : o.type == type && o.page == page) {
                v.add(o);
            }
        }
        return v;
    }

    // The catalogue of an item type: its first page (the answer to 117), then the window on it.
    static void openCatalogue(Client c, int type, String title) throws IOException {
        writeCatalogue(c, 117, type, 0);
        Msg m = new Msg(OPEN_CATALOGUE);
        m.writeByte(type);
        m.writeUTF(title);
        m.writeByte(0);
        c.send(m);
    }

    static void writeCatalogue(Client c, int command, int type, int page) throws IOException {
        Vector<Offer> list = listed(-1, type, page);
        Msg m = new Msg(command);
        m.writeShort(list.size());
        for (Offer o : list) {
            writeOffer(m, o);
        }
        c.send(m);
    }

    // The stock of a shop tab under its command (6, 7, 39, 40, 105).
    static void sendStock(Client c, int command, int tab) throws IOException {
        Vector<Offer> list = listed(tab, -1, 0);
        Msg m = new Msg(command);
        m.writeShort(list.size());
        long min = Long.MAX_VALUE, max = -1;
        for (Offer o : list) {
            writeOffer(m, o);
            if (tab == 2) {
                m.writeByte(o.bundle.length);
                for (int id : o.bundle) {
                    writeItem(m, id, 1);
                }
                m.writeBoolean(o.active);
            }
            min = Math.min(min, o.price);
            max = Math.max(max, o.price);
        }
        if (tab == 3) {
            m.writeLong(list.isEmpty() ? -1 : min);
            m.writeLong(max);
        }
        c.send(m);
    }

    // Buys count of an offer when the player's money of its kind covers it: the money falls, the
    // units left too, and the answer carries the five moneys.
    static void buy(Client c, int id, int count) throws IOException {
        Purse p = purse(c);
        for (Offer o : offers) {
            if (o.id == id && count > 0 && (o.units < 0 || o.units >= count) && p.money[o.money] >= (long)o.price * count) {
                p.money[o.money] -= (long)o.price * count;
                if (o.units > 0) {
                    o.units -= count;
                }
                giveItem(c, id, count);
                break;
            }
        }
        Msg m = new Msg(121);
        for (long v : p.money) {
            m.writeLong(v);
        }
        c.send(m);
    }

    // An item goes into the player's bag.
    static void giveItem(Client c, int id, int count) {
    }

    // The item shop (ItemShopScreen): four tabs of sections, each a bought bundle of entries that
    // may be claimed once.
    static final String[] ITEM_SHOP_TABS = { "Daily", "Weekly", "Level", "Events" };

    static void sendItemShop(Client c) throws IOException {
        Purse p = purse(c);
        Msg m = new Msg(OPEN_ITEM_SHOP);
        m.writeByte(ITEM_SHOP_TABS.length);
        int entry = 1;
        for (int tab = 0; tab < ITEM_SHOP_TABS.length; ++tab) {
            m.writeUTF(ITEM_SHOP_TABS[tab]);
            m.writeByte(2);
            for (int i = 0; i < 2; ++i) {
                int id = 100 + tab * 10 + i;
                m.writeUTF(ITEM_SHOP_TABS[tab] + " pack " + (i + 1));
                m.writeInt(id);
                m.writeUTF("Rewards of the pack@Claim each once");
                m.writeBoolean(i == 0);
                m.writeByte(3);
                for (int k = 0; k < 3; ++k, ++entry) {
                    m.writeShort(entry);
                    m.writeUTF("Reward " + (k + 1));
                    m.writeShort(tab);
                    writeItem(m, 164 + k, k + 1);
                    m.writeBoolean(!p.claimed.contains(entry) && (i == 0 || k == 0));
                }
                m.writeBoolean(p.bought.contains(id));
            }
        }
        c.send(m);
    }

    // The reward of an item shop entry: its item, then the entry is claimed.
    static void claim(Client c, int entry) throws IOException {
        Purse p = purse(c);
        if (!p.claimed.contains(entry)) {
            p.claimed.add(entry);
            giveItem(c, 163 + (entry - 1) % 3 + 1, (entry - 1) % 3 + 1);
        }
        Msg m = new Msg(-70);
        m.writeShort(entry);
        c.send(m);
    }

    // An item shop pack is bought for 10000 of money B, once.
    static void buyPack(Client c, int id) throws IOException {
        Purse p = purse(c);
        if (!p.bought.contains(id) && p.money[1] >= 10000) {
            p.money[1] -= 10000;
            p.bought.add(id);
            Msg m = new Msg(-66);
            m.writeInt(id);
            c.send(m);
        }
    }

    // The wheel: each spin takes a life and stops in a random zone (0-4), which adds zone + 1 to
    // the prize; with no life left the prize waits (phase 2), and the next press hands it over.
    static void sendWheel(Client c, int command, int zone) throws IOException {
        Purse p = purse(c);
        Msg m = new Msg(command);
        m.writeInt(p.lives);
        m.writeShort(p.prize);
        m.writeInt(p.count);
        m.writeByte(p.phase);
        m.writeByte(zone);
        c.send(m);
    }

    static void spin(Client c) throws IOException {
        Purse p = purse(c);
        int zone = random.nextInt(5);
        if (p.phase == 2) {
            giveItem(c, p.prize, p.count);
            p.count = 0;
            p.phase = 0;
            zone = -1;
        }
        else if (p.lives > 0) {
            --p.lives;
            p.count += zone + 1;
            p.phase = p.lives > 0 ? 1 : 2;
        }
        sendWheel(c, -11, zone);
    }

    // A bet of silver (kind 101): half of the bets double, the others are lost.
    static void bet(Client c, int type, int amount) throws IOException {
        Purse p = purse(c);
        if (amount <= 0 || amount > p.silver) {
            return;
        }
        boolean won = random.nextBoolean();
        p.silver += won ? amount : -amount;
        Msg m = new Msg(122);
        m.writeInt(p.silver);
        m.writeUTF((won ? "You won " : "You lost ") + amount + " silver (bet " + type + ")");
        c.send(m);
    }

    // The event calendar: its news text, then the titles of the event pages and their details.
    static void sendSchedule(Client c) throws IOException {
        Msg m = new Msg(OPEN_SCHEDULE);
        m.writeUTF("Events of the week\\nEach day has its own events; tap one to go there.");
        m.writeByte(18);
        for (int i = 0; i < 18; ++i) {
            m.writeUTF("Event page " + (i + 1));
            m.writeUTF("Details of event " + (i + 1) + "\\nRewards are shown below.");
        }
        c.send(m);
    }

    // The mod's change log and its version, served over HTTP.
    static String modVersion = "1.1";
    static String modNotes = "Shops show their stock\nThe wheel stops in its zone";

    // --- the connection of one client

    static class Client implements Runnable {
        Socket socket;
        DataOutputStream out;
        Account account;
        Player player;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte command = in.readByte();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    synchronized (GameServer.class) {
                        handle(this, command, new DataInputStream(new ByteArrayInputStream(payload)));
                    }
                }
            }
            catch (IOException e) {
                // the client closed the connection
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                synchronized (GameServer.class) {
                    clients.remove(this);
                    left(this);
                }
                try { socket.close(); } catch (IOException e) { }
            }
        }

        void send(Msg m) {
            try {
                synchronized (out) {
                    byte[] payload = m.buffer.toByteArray();
                    out.writeByte(m.command);
                    out.writeInt(payload.length);
                    out.write(payload);
                    out.flush();
                }
            }
            catch (IOException e) {
                // the client is gone; its reader ends the connection
            }
        }
    }

    // One outgoing message.
    static class Msg extends DataOutputStream {
        final int command;
        final ByteArrayOutputStream buffer;

        Msg(int command) {
            this(command, new ByteArrayOutputStream());
        }

        private Msg(int command, ByteArrayOutputStream buffer) {
            super(buffer);
            this.command = command;
            this.buffer = buffer;
        }
    }

    // --- the requests

    static void handle(Client c, byte command, DataInputStream in) throws IOException {
        switch (command) {
            // --- account and characters
            case -124: { // log in: name, email, password, client version, build
                String name = in.readUTF().trim();
                String email = in.readUTF();
                String password = in.readUTF();
                Account a = findAccount(name);
                if (name.length() == 0) {
                    notice(c, "Type a name to log in.");
                } else if (a != null && !a.password.equals(password)) {
                    notice(c, "Wrong password for " + name + ".");
                } else {
                    if (a == null) {
                        a = new Account();
                        a.name = name;
                        a.email = email;
                        a.password = password;
                        accounts.add(a);
                    }
                    c.account = a;
                    c.send(characters(-124, a));
                }
                break;
            }
            case -128: { // a new character: look, name
                byte look = in.readByte();
                String name = in.readUTF().trim();
                if (c.account == null) {
                    notice(c, "Log in first.");
                } else if (c.account.players.size() >= 3) {
                    notice(c, "No free slot for a character.");
                } else if (findPlayer(name) != null) {
                    notice(c, "The name " + name + " is taken.");
                } else {
                    Player p = new Player();
                    p.id = nextId++;
                    p.name = name;
                    p.look = look;
                    p.account = c.account;
                    c.account.players.add(p);
                    c.send(characters(-128, c.account));
                }
                break;
            }
            case -127: { // a character picked: its place in the list
                byte index = in.readByte();
                if (c.account == null || index < 0 || index >= c.account.players.size()) {
                    notice(c, "No such character.");
                    break;
                }
                c.player = c.account.players.get(index);
                Msg m = new Msg(-127);
                c.player.writeRecord(m);
                c.send(m);
                break;
            }
            case -110: { // a new name for the player
                String name = in.readUTF().trim();
                if (c.player == null) {
                    notice(c, "Pick a character first.");
                } else if (name.length() == 0 || findPlayer(name) != null) {
                    notice(c, "The name " + name + " is not free.");
                } else {
                    c.player.name = name;
                    notice(c, "Your name is now " + name + ".");
                }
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
            case 6: sendStock(c, 6, 0); break;
            case 7: sendStock(c, 7, 1); break;
            case 39: sendStock(c, 39, 2); break;
            case 40: sendStock(c, 40, 3); break;
            case 105: sendStock(c, 105, 4); break;
            case 116:
            case 117:
                // the catalogue (ItemGridView): a type, and for 117 a page from 1
                writeCatalogue(c, command, in.readByte(), command == 117 ? in.readByte() - 1 : 0);
                break;
            case 121: buy(c, in.readInt(), in.readInt()); break;
            case -70: claim(c, in.readShort()); break;
            case -66: if (in.available() >= 4) buyPack(c, in.readInt()); break;
            case -10: sendWheel(c, -10, -1); break;
            case -11: spin(c); break;
            case 122: {
                in.readByte();
                int type = in.readByte();
                bet(c, type, in.readInt());
                break;
            }

            default:
                System.out.println("unhandled request " + command);
        }
    }

    static Account findAccount(String name) {
        for (Account a : accounts) if (a.name.equalsIgnoreCase(name)) return a;
        return null;
    }

    static Player findPlayer(String name) {
        for (Account a : accounts) for (Player p : a.players) if (p.name.equalsIgnoreCase(name)) return p;
        return null;
    }

    // The account's characters: count, then each card.
    static Msg characters(int command, Account a) throws IOException {
        Msg m = new Msg(command);
        m.writeByte(a.players.size());
        for (Player p : a.players) p.writeCard(m);
        return m;
    }

    static void notice(Client c, String text) throws IOException {
        Msg m = new Msg(NOTICE);
        m.writeByte(0);
        m.writeUTF(text);
        c.send(m);
    }

    // A client's connection ended.
    static void left(Client c) {
    }

    // --- the server list

    // Groups start with "id=" and their name; each server is prefix:name=type:host:port:slots:label:default.
    static String serverList() {
        return "id=Local\r\n"
            + "LO:Alpha=1:" + HOST + ":" + gamePort + ":500:Alpha:true\r\n"
            + "LO:Beta=1:" + HOST + ":" + (gamePort + 1) + ":500:Beta:false\r\n"
            + "id=Test\r\n"
            + "Gamma=2:" + HOST + ":" + gamePort + ":200:Gamma:false\r\n";
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) httpPort = Integer.parseInt(args[0]);
        if (args.length > 1) gamePort = Integer.parseInt(args[1]);
        InetAddress local = InetAddress.getByName(HOST);
        HttpServer http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/serverlist.txt", x -> {
            byte[] body = serverList().getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        http.createContext("/text_mod.txt", x -> {
            byte[] body = modNotes.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        http.createContext("/checkmod.txt", x -> {
            byte[] body = modVersion.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        http.start();
        for (int port = gamePort; port <= gamePort + 1; ++port) {
            final ServerSocket server = new ServerSocket(port, 50, local);
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        Client c = new Client(server.accept());
                        synchronized (GameServer.class) {
                            clients.add(c);
                        }
                        new Thread(c).start();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        }
        System.out.println("server list: http://" + HOST + ":" + httpPort + "/serverlist.txt, game: " + HOST + ":" + gamePort);
    }
}
