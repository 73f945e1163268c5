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
    static final int OPEN_CATALOGUE = 120, OPEN_ITEM_SHOP = 123, OPEN_SCHEDULE = 124, OPEN_SPIN_WHEEL = 125, OPEN_BET = 126, OPEN_MOD_UPDATE = 127;
    // the item tables, the player's items after a change, an item window to open, a draw grid and
    // a prize panel
    static final int ITEM_TABLES = 68, ITEMS = 69, ITEM_WINDOW = 70, ITEM_GRID = 71, ITEM_PRIZES = 72;
    // combat: the tables of the fights, the map's units, a unit's attack on the player, the exits
    static final int COMBAT_TABLES = -101, MAP_UNITS = -102, UNIT_ATTACK = -103, MAP_EXITS = -104;
    // a notice the player sees: byte kind, String text
    static final int NOTICE = -125;
    // an army window opens: kind, then its fields (the client's Dispatcher.ARMY_WINDOW)
    static final int ARMY_WINDOW = -61;
    // the mailbox: bool open, then the mails
    static final int MAILBOX = 73;
    // the world: the map the player enters, a player who comes onto it or leaves it, a player's
    // walk, the player's coins, gems or experience
    static final int WORLD_MAP = 60;
    static final int PLAYER_IN = 61;
    static final int PLAYER_OUT = 62;
    static final int PLAYER_MOVE = 66;
    static final int MONEY = 67;
    // menus and dialogs: a character's list menu, and a window that the server opens (by kind)
    static final int NPC_MENU = -71;
    static final int WINDOW = -72;

    // the friend lists and the group, changed by another player
    static final int FRIENDS = 89;
    static final int GROUP = 91;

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

        // an item that gets its slot where it is put (the items section)
        Item(int id, int quantity) {
            this(id, quantity, 0);
        }

        Item(int id, int quantity, int level, String attributes) {
            this(id, quantity, 0);
            this.upgradeLevel = (byte) level;
            this.attributes = attributes;
        }

        // the plain form (PlayerUnit.readItemsPlain); the compact form leaves out the slot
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

    // A character, with the fields of the player record (PlayerUnit.readFrom) in its order.
    static class Player {
        int id;
        String name;
        Account account;
        // the items' deposit (the items section)
        Vector<Item> deposit = new Vector<>();
        // the items of the last draw grid sent to this player, and the enchant option slots bought
        Item[] grid = new Item[0];
        int optionSlots;
        String title = "";
        byte look;
        byte fadeLevel;
        byte facing2;
        byte tier;
        byte alertLevel;
        byte level = 1;
        // when it was made: the record carries the seconds since (the welcome screen's time)
        long made = System.currentTimeMillis();
        // the pace of its walk in pixels a tick, the one that the others draw it at (PlayerUnit.speed)
        short speed = 2;
        byte count;
        int health = 100;
        int maxHealth = 100;
        int mana = 50;
        int maxMana = 50;
        long xp;
        // the currencies: card tokens, gold, coins, silver (the record), and gems (sent apart)
        long tokens;
        long gold = 20000;
        long coins = 1000;
        // the mailbox, newest first
        Vector<Mail> mails = new Vector<>();
        long silver;
        long gems;
        short accountLevel = 1;
        byte accountRank;
        int accountFlags;
        int damage = 10;
        int accountPoints;
        // the containers: bag, buff slots, worn equipment and its second layer
        Item[] bag = startBag();
        Item[] buffs = { new Item(50, 1, 0), null, null };
        Item[] worn = new Item[19];
        Item[] second = new Item[19];
        short moveCost = 4;
        short attackType;
        short[] skills = { 1 };
        int statusFlags;
        byte fatigue = -1;
        byte iconSet;
        byte castMode;
        // when it fell (its health reached 0)
        long fellAt;
        // where the player stands
        int mapId;
        int x = 100;
        int y = 100;

        // The own player's record, as PlayerUnit.readFrom reads it.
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
            m.writeInt((int) ((System.currentTimeMillis() - made) / 1000));
            m.writeShort(speed * 100);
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
            writeMails(m, mails);
            writeFriends(m, this);
            m.writeShort(attackType);
            m.writeShort(skills.length);
            for (short s : skills) m.writeShort(s);
            m.writeInt(statusFlags);
            m.writeByte(fatigue);
            m.writeByte(iconSet);
            m.writeByte(castMode);
        }

        // The character card of the character list, as PlayerUnit.read reads it.
        void writeCard(Msg m) throws IOException {
            m.writeInt(id);
            m.writeByte(0); // mode
            m.writeUTF(name);
            m.writeByte(fadeLevel);
            m.writeByte(facing2);
            m.writeByte(look);
            m.writeByte(alertLevel);
            m.writeByte(level);
            m.writeShort(speed * 100);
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

    // One mail (PlayerStats.readFrom): the coins go in the first resource, the item is its reward.
    static class Mail {
        int id;
        String sender;
        String subject;
        String body;
        // when it expires, in seconds
        long expiry;
        boolean read;
        int coins;
        Item item;

        void write(Msg m) throws IOException {
            m.writeInt(id);
            m.writeUTF(sender);
            m.writeUTF(subject);
            m.writeUTF(body);
            m.writeLong(expiry);
            m.writeBoolean(read);
            m.writeInt(coins);
            m.writeInt(0);
            m.writeInt(0);
            m.writeInt(0);
            m.writeLong(0);
            m.writeBoolean(item != null);
            if (item != null) item.writeFull(m);
        }
    }

    static void writeMails(Msg m, Vector<Mail> mails) throws IOException {
        m.writeShort(mails.size());
        for (Mail mail : mails) mail.write(m);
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
        offer(0, -1, 0, 40, 20, 20, -1, 0);
        offer(0, -1, 0, 1, 50, 50, -1, 0);
        offer(0, -1, 0, 160, 30, 30, -1, 1);
        offer(0, -1, 0, 50, 100, 100, -1, 0);
        offer(1, -1, 0, 21, 900, 900, -1, 3);
        offer(1, -1, 0, 23, 700, 700, -1, 3);
        offer(2, -1, 0, 277, 300, 300, -1, 3, 1, 1, 1);
        offer(2, -1, 0, 162, 1500, 1500, -1, 3, 162, 25);
        offer(3, -1, 0, 200, 800, 600, 3, 0);
        offer(3, -1, 0, 157, 2000, 1500, 0, 0);
        // the catalogue: each type's pages list other templates in turn, each at one price
        int[] ids = { 2, 20, 22, 25, 171, 172, 300, 301 };
        for (int type = 0; type < 39; ++type) {
            for (int page = 0; page <= 5; ++page) {
                for (int k = 0; k < 4; ++k) {
                    int id = ids[(type + page * 4 + k) % ids.length];
                    offer(-1, type, page, id, 50 * (1 + id % 4), 50 * (1 + id % 4), -1, id % 2 == 0 ? 0 : 3);
                }
            }
        }
    }

    // What each player holds of the wheel and of the item shop's entries, kept by player (by
    // connection before the player is picked).
    static class Purse {
        boolean shopOpen;
        int lives = 3, prize = 40, count, phase;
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

    // The player's five moneys in the order that offers name them (A to E): coins, silver, card
    // tokens, gold, gems.
    static long[] moneys(Player p) {
        return new long[] { p.coins, p.silver, p.tokens, p.gold, p.gems };
    }

    static void pay(Player p, int money, long amount) {
        if (money == 0) p.coins -= amount;
        else if (money == 1) p.silver -= amount;
        else if (money == 2) p.tokens -= amount;
        else if (money == 3) p.gold -= amount;
        else p.gems -= amount;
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
        Player p = c.player;
        for (Offer o : offers) {
            if (o.id == id && count > 0 && (o.units < 0 || o.units >= count) && moneys(p)[o.money] >= (long)o.price * count) {
                pay(p, o.money, (long)o.price * count);
                if (o.units > 0) {
                    o.units -= count;
                }
                giveItem(c, id, count);
                break;
            }
        }
        // the item popup's Open sends the template of a box the player holds: it opens
        for (int[] box : BOXES) {
            Item held = null;
            for (Item b : p.bag) if (held == null && b != null && b.id == box[0]) held = b;
            if (box[0] == id && held != null) {
                take(p, held.slot, 1);
                for (int i = 1; i < box.length; i += 2) give(p, new Item(box[i], box[i + 1]));
                sendItems(c);
            }
        }
        Msg m = new Msg(121);
        for (long v : moneys(p)) {
            m.writeLong(v);
        }
        c.send(m);
    }

    // what a box holds: its template, then each item and its count (the gift box: five potions
    // and a clover)
    static final int[][] BOXES = { { 788, 40, 5, 162, 1 } };

    // An item goes into the player's bag, and the client gets the bag.
    static void giveItem(Client c, int id, int count) throws IOException {
        if (give(c.player, new Item(id, count))) {
            sendItems(c);
        }
    }

    // The item shop (ItemShopScreen): four tabs of sections, each a bought bundle of entries that
    // may be claimed once.
    static final String[] ITEM_SHOP_TABS = { "Daily", "Weekly", "Level", "Events" };
    static final int[] REWARDS = { 40, 1, 162 };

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
                    writeItem(m, REWARDS[k], k + 1);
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
            giveItem(c, REWARDS[(entry - 1) % 3], (entry - 1) % 3 + 1);
        }
        Msg m = new Msg(-70);
        m.writeShort(entry);
        c.send(m);
    }

    // An item shop pack is bought for 10000 gold, once.
    static void buyPack(Client c, int id) throws IOException {
        Purse p = purse(c);
        if (!p.bought.contains(id) && c.player.gold >= 10000) {
            pay(c.player, 3, 10000);
            p.bought.add(id);
            Msg m = new Msg(-66);
            m.writeInt(id);
            c.send(m);
            sendItems(c);
        } else if (!p.bought.contains(id)) {
            notice(c, "The pack costs 10000 gold; you have " + c.player.gold + ".");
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

    // A bet of gold (kind 101): half of the bets double, the others are lost.
    static void bet(Client c, int type, int amount) throws IOException {
        Player p = c.player;
        if (amount <= 0 || amount > p.gold) {
            return;
        }
        boolean won = random.nextBoolean();
        p.gold += won ? amount : -amount;
        Msg m = new Msg(122);
        m.writeInt((int)p.gold);
        m.writeUTF((won ? "You won " : "You lost ") + amount + " gold (bet " + type + ")");
        c.send(m);
    }

    // The event calendar: the player's membership (the level), its news text, then the titles of
    // the event pages and their details.
    static void sendSchedule(Client c) throws IOException {
        Msg m = new Msg(OPEN_SCHEDULE);
        m.writeInt(c.player.level);
        m.writeUTF("Events of the week\\nEach day has its own events; tap one to go there.");
        m.writeByte(18);
        for (int i = 0; i < 18; ++i) {
            m.writeUTF("Event page " + (i + 1));
            m.writeUTF("Details of event " + (i + 1) + "\\nRewards are shown below.");
        }
        c.send(m);
    }

    // The shops and events of a character's menu (group 8 and 9 of NPC_ITEMS): the shop opens
    // from a menu of its code (900) once its first tab's stock is there.
    static void shopOrEvent(Client c, int pick) throws IOException {
        Msg m;
        switch (pick) {
            case 800:
                sendStock(c, 6, 0);
                purse(c).shopOpen = true;
                m = new Msg(NPC_MENU);
                m.writeUTF("Shop");
                m.writeInt(-1);
                m.writeByte(1);
                m.writeUTF("Browse the shop");
                m.writeInt(900);
                c.send(m);
                break;
            case 801: openCatalogue(c, 9, "Catalogue"); break;
            case 802: sendItemShop(c); break;
            case 900: sendSchedule(c); break;
            case 901: c.send(new Msg(OPEN_SPIN_WHEEL)); break;
            case 902:
                m = new Msg(OPEN_BET);
                m.writeByte(1 + random.nextInt(3));
                c.send(m);
                break;
            case 903: c.send(new Msg(OPEN_MOD_UPDATE)); break;
        }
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
                    c.send(tables()); // the level thresholds, which the cards count their levels by
                    c.send(characters(-124, a));
                }
                break;
            }
            case -128: { // a new character: look, name; in the world the notice board's note
                if (c.player != null) {
                    String note = in.readUTF().trim();
                    if (note.length() > 0) board.add(c.player.name + ": " + note);
                    notice(c, note.length() == 0 ? "Write a note first." : "Pinned; the board holds " + board.size() + " notes.");
                    break;
                }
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
                c.send(tables()); // before the record, whose skills it names
                Msg m = new Msg(-127);
                c.player.writeRecord(m);
                c.send(m);
                // the items with their options and the deposit, which the record leaves out
                sendItems(c);
                enterMap(c, c.player.mapId, WORLD_MAP);
                friendsOnline(c.player); // the player's friends see it online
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
                    toMap(c.player.mapId, playerIn(c.player), null); // its label on the map, its own too
                    notice(c, "Your name is now " + name + ".");
                }
                break;
            }

            // --- the world
            case 12: { // the player walks to x, y: the others on the map see it walk there
                short x = in.readShort();
                short y = in.readShort();
                if (c.player == null) break;
                c.player.x = x;
                c.player.y = y;
                Msg m = new Msg(PLAYER_MOVE);
                m.writeInt(c.player.id);
                m.writeShort(x);
                m.writeShort(y);
                sendToMap(c, m);
                break;
            }
            case 48: // the mode prompt's picks: each mode has its map, and its coins or gems
            case 49:
            case -41: {
                if (c.player == null) break;
                Mode mode = command == 48 ? MODES[0] : command == 49 ? MODES[1] : MODES[2];
                enterMap(c, mode.mapId, command);
                if (mode.gems) {
                    c.player.gems += mode.amount;
                } else {
                    c.player.coins = Math.max(0, c.player.coins + mode.amount);
                }
                Msg m = new Msg(MONEY);
                m.writeByte(mode.gems ? 1 : 0);
                m.writeLong(mode.gems ? c.player.gems : c.player.coins);
                c.send(m);
                break;
            }

            // --- combat
            case SKILL_USE:
                useSkill(c, in.readShort(), in.readShort());
                break;

            // --- menus and dialogs
            case -24: // a tap on a map character: it offers its menu
                npcMenu(c, in.readInt());
                break;
            case -25: { // a pick in a character's menu: its type, the item, and the pick in its submenu
                in.readInt();
                byte item = in.readByte();
                if (in.available() > 0 && c.player != null) openWindow(c, item, in.readByte());
                break;
            }
            case 5: { // a vote in the menu that stays open
                int pick = in.readByte();
                votes[pick]++;
                notice(c, VOTES[pick] + " has " + votes[pick] + " votes.");
                break;
            }
            case 18: case 19: case 30: case 50: case 86: case 78: case -83: case -87:
                // a service of the menus (its code's request), the yes of a box, a tap on the
                // progress bar, the notice read, a new game: counted for the player
                notice(c, "Done, " + count(c, "request " + command) + " so far.");
                break;
            case -89: // the server's message box was read, or a purchase of the stats screen: count, price
                if (in.available() == 0) {
                    notice(c, "Message read " + count(c, "message") + " times.");
                } else {
                    long cost = (long) in.readInt() * in.readInt();
                    pay(c, cost, "Bought for " + cost + " coins");
                }
                break;
            case -93: case -92: case -106: case -95: case -94: case -111: case -33: case -28: case -26: {
                // the fields of a prompt or form: kept as the player's last answer to it
                String answer = fields(command, in);
                String before = answers.put(c.player.name + command, answer);
                notice(c, "Saved " + answer + (before == null ? "" : " (was " + before + ")"));
                break;
            }
            case -45: { // an exchange of a resource: its kind and the amount
                // the panel shows kind 0, 1, 2, 3 from the third, fourth, first and second amount
                int kind = new int[] { 2, 3, 0, 1 }[in.readByte()];
                long[] amounts = resources(c);
                int amount = in.readInt();
                if (amount <= 0 || amount > amounts[kind]) {
                    notice(c, "You have " + amounts[kind] + " of it.");
                } else {
                    amounts[kind] -= amount;
                    c.player.coins += amount;
                    coins(c);
                    notice(c, "Exchanged " + amount + "; " + amounts[kind] + " left, " + c.player.coins + " coins.");
                }
                break;
            }
            case -53: // the option table of a tab and filter (two bytes); else the map puzzle's hand-in
                if (in.available() == 2) {
                    c.send(optionTable(in.readByte()));
                } else {
                    handIn(c, in);
                }
                break;
            case -54: case -55: case -23: { // an option applied (its value goes up), reset, or picked
                String name = in.readUTF();
                for (Object[] o : OPTIONS) {
                    if (o[0].equals(name)) o[1] = command == -54 ? (Long) o[1] + 1 : command == -55 ? 0L : o[1];
                }
                notice(c, name + (command == -23 ? " picked." : " is now " + optionValue(name) + "."));
                c.send(optionTable(0));
                break;
            }
            case -22: // the rows of the selection panel's tab: the players
                c.send(selectionRows());
                break;
            case -8: { // join the game of a player in the room list
                Player p = findPlayer(in.readUTF());
                notice(c, p == null ? "No such player." : "Joined " + p.name + " on map " + p.mapId + ".");
                break;
            }
            case -7: { // a move to another room of the list
                int room = in.readInt();
                notice(c, "Moved to room " + (room + 1) + " of " + clients.size() + ".");
                break;
            }
            case -9: { // a node of the harbor bought: its id
                Object[] node = NODES[in.readByte()];
                if (c.player.level < (Integer) node[2]) {
                    notice(c, node[0] + " needs level " + node[2] + ".");
                } else if (pay(c, (Long) node[1], "Bought the " + node[0])) {
                    Msg m = new Msg(WINDOW);
                    harbor(m, c.player);
                    c.send(m);
                }
                break;
            }
            case -122: // the player leaves the game
                c.player = null;
                break;

            // --- chat and friends
            case 27: { // a chat line: channel, to whom (private channel), text
                byte channel = in.readByte();
                String to = in.readUTF();
                String text = in.readUTF();
                if (c.player == null || text.trim().length() == 0) break;
                Msg m = new Msg(27);
                m.writeByte(channel);
                m.writeUTF(c.player.name);
                m.writeUTF(text);
                for (Player p : listeners(c.player, channel, to)) {
                    clientOf(p).send(m);
                }
                break;
            }
            case 28: { // a player's info, by name: the answer carries the info alone
                Player p = findPlayer(in.readUTF());
                Msg m = new Msg(28);
                m.writeUTF(p == null ? "no such player." : "level " + p.level + ", " + (online(p) == null ? "offline" : "online on map " + p.mapId)
                        + ", " + java.util.Collections.frequency(social(p).friends.values(), 0) + " friends" + (partyOf(p) == null ? "" : ", in a group of " + partyOf(p).members.size()) + ".");
                c.send(m);
                break;
            }
            case 43: { // the friend window opened: the friend lists and the group
                if (c.player == null) break;
                Msg m = friendLists(43, c.player);
                writeGroup(m, c.player);
                c.send(m);
                break;
            }
            case 77: // ask a player to be a friend (or accept the player who asked)
            case 79: // accept a player who asked
            case 76: // drop a friend, or refuse one who asked
            case -18: // drop an enemy
            case 63: { // ignore a player: an enemy
                String name = in.readUTF();
                if (c.player == null) break;
                Player other = findPlayer(name.trim());
                if (other != null && other != c.player) {
                    befriend(command, c.player, other);
                    Client oc = clientOf(other);
                    if (oc != null) oc.send(friendLists(FRIENDS, other));
                }
                c.send(friendLists(command, c.player));
                break;
            }
            case 35: // trade with a player online: both sides see the trade window
            case 97: { // follow a player online: onto its map, beside it
                Player other = findPlayer(in.readUTF().trim());
                if (c.player == null) break;
                Client oc = other == null ? null : clientOf(other);
                if (oc == null || oc == c) {
                    notice(c, "Nobody of that name is online.");
                } else if (command == 35) {
                    startTrade(c, oc);
                    Msg m = new Msg(35);
                    m.writeByte(2);
                    m.writeUTF(other.name);
                    m.writeByte(0);
                    c.send(m);
                } else {
                    enterMap(c, other.mapId, 97, other);
                }
                break;
            }
            case 41: // create a group
            case 42: // open the group to anyone, or close it
            case 44: // leave the group
            case 45: // the open groups
            case 46: // make a member the leader
            case 47: // expel a member
            case 92: // ask a player into the group
            case 93: { // join the open group that a player leads
                String name = command == 46 || command == 47 || command > 90 ? in.readUTF() : "";
                if (c.player == null) break;
                Party before = partyOf(c.player);
                Player other = findPlayer(name.trim());
                Party changed = group(command, c.player, other);
                // the members before and after, and the player named, see the change
                java.util.LinkedHashSet<Player> told = new java.util.LinkedHashSet<>();
                if (before != null) told.addAll(before.members);
                if (changed != null) told.addAll(changed.members);
                if (other != null) told.add(other);
                for (Player p : told) {
                    Client pc = clientOf(p);
                    if (p != c.player && pc != null) {
                        Msg m = new Msg(GROUP);
                        writeGroup(m, p);
                        pc.send(m);
                    }
                }
                Msg m = new Msg(command);
                writeGroup(m, c.player);
                c.send(m);
                break;
            }

            // --- mail
            case 87: { // send a mail: receiver, subject, text, coins, bag slot of the item or -1
                String to = in.readUTF().trim();
                String subject = in.readUTF().trim();
                String body = in.readUTF();
                int amount = in.readInt();
                int slot = in.readShort();
                Player p = c.player;
                Player receiver = findPlayer(to);
                Item item = slot < 0 ? null : bagItem(p, slot);
                // the compose form's fee: 10, and 1% of the coins sent
                int fee = MAIL_FEE + amount / 100;
                Msg m = new Msg(87);
                if (receiver == null) {
                    m.writeBoolean(false);
                    m.writeUTF("There is no player named " + to + ".");
                } else if (amount < 0 || p.coins < amount + fee) {
                    m.writeBoolean(false);
                    m.writeUTF("Not enough coins: sending costs " + MAIL_FEE + " and 1% of the coins sent on top of them.");
                } else if (slot >= 0 && item == null) {
                    m.writeBoolean(false);
                    m.writeUTF("That item is no longer in the bag.");
                } else {
                    Mail mail = new Mail();
                    mail.id = nextMailId++;
                    mail.sender = p.name;
                    mail.subject = subject;
                    mail.body = body;
                    mail.expiry = System.currentTimeMillis() / 1000 + MAIL_DAYS * 86400L;
                    mail.coins = amount;
                    if (item != null) {
                        p.bag[slot] = null;
                        mail.item = item;
                    }
                    p.coins -= amount + fee;
                    receiver.mails.add(0, mail);
                    m.writeBoolean(true);
                    m.writeUTF("The mail to " + receiver.name + " is sent.");
                    coins(c);
                    sendItems(c);
                    Client other = online(receiver);
                    if (other != null) sendMailbox(other, false);
                }
                c.send(m);
                break;
            }
            case 88: { // delete mails: count, ids
                int n = in.readInt();
                for (int i = 0; i < n; ++i) {
                    Mail mail = findMail(c.player, in.readInt());
                    if (mail != null) c.player.mails.remove(mail);
                }
                sendMailbox(c, false);
                break;
            }
            case 95: { // take a mail's coins and item
                Mail mail = findMail(c.player, in.readInt());
                if (mail == null) break;
                if (mail.item != null) {
                    if (!give(c.player, mail.item)) {
                        notice(c, "The bag is full.");
                        break;
                    }
                    mail.item = null;
                    sendItems(c);
                }
                c.player.coins += mail.coins;
                mail.coins = 0;
                coins(c);
                sendMailbox(c, false);
                break;
            }
            case -50: // the mailbox closes (a training's save carries its items)
                if (in.available() > 0) train(c, in);
                else c.send(new Msg(-50));
                break;
            case 96: { // a mail was opened
                Mail mail = findMail(c.player, in.readInt());
                if (mail != null) mail.read = true;
                break;
            }

            // --- items
            case 112: useItem(c, in); break;
            case 111: discard(c, in.readInt()); break;
            case 118: split(c, in.readInt(), in.readInt()); break;
            case 36: equip(c, in.readInt()); break;
            case -3: writeText(c, in.readByte(), in.readUTF()); break;
            case -21: gift(c); break;
            case -48: deposit(c, in.readByte(), in.readShort()); break;
            case 37: takeOut(c, in.readInt()); break;
            case -85: draw(c); break;
            case -52: dismantle(c, in.readShort(), in.readInt(), false); break;
            case -51: dismantle(c, in.readShort(), in.readInt(), true); break;
            case 106: load(c, in); break;
            case -46: enchant(c, in); break;
            case -69: addOptionSlot(c); break;
            case 104: fuse(c, in); break;
            case 107: upgrade(c, in); break;
            case 82: offer(c, in); break;
            case 81: confirmTrade(c); break;
            case 83: endTrade(c); break;
            // the map puzzle's hand-in (-53, with the option table under menus and dialogs)
            case (byte)158: transfer(c, in.readUTF(), in.readInt()); break;

            // --- army
            // an empty -20 is the item popup's Send: it opens the supply window (type 78), whose
            // submit sends -20 with the items placed
            case -20: if (in.available() > 0) sendArmy(c, command, in); else openArmyWindow(c, 6); break;
            case -34: sendArmy(c, command, in); break;
            case -39: {
                // the army window's types come first (68-71); the formation's main item, its container
                in.mark(1);
                int first = in.readByte();
                in.reset();
                if (first >= 68) sendArmy(c, command, in);
                else formPreview(c, in.readByte(), in.readShort());
                break;
            }
            case -38: form(c, in); break;
            case 108: lineUp(c, in); break;
            case 100: ownListings(c); break;
            case 101: marketPage(c, in.readInt(), in.readInt(), in.readShort()); break;
            // the market's buy carries the listing id (a long); 98 with a short is not the market's
            case 98: if (in.available() == 8) buy(c, in.readLong()); break;
            case -19: withdraw(c, in.readLong()); break;
            case 99: sell(c, in.readShort(), in.readInt(), in.readInt()); break;

            // --- shops and events
            case 6: sendStock(c, 6, 0); break;
            case 7:
                // 7 is also the tap on a progress bar: it asks for tab 1 while the shop waits for it
                if (purse(c).shopOpen) {
                    purse(c).shopOpen = false;
                    sendStock(c, 7, 1);
                } else {
                    notice(c, "Done (" + count(c, "request " + command) + " times).");
                }
                break;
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
            case 31: {
                // a trip of the event calendar: target, map; the events are held on the last map
                in.readShort();
                int map = in.readShort();
                enterMap(c, map >= 0 && map < MAPS.length ? map : MAPS.length - 1, WORLD_MAP);
                break;
            }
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

    // --- menus and dialogs: a map character's menu and the windows that its items open

    // The menu that a character offers: one line a group, its picks in a submenu ("a#b#,c,d":
    // label a, submenu title b, picks c and d); a pick sends the group and the pick, and
    // openWindow answers it. Other windows are offered by adding a group here and a case there.
    static final String[][] NPC_ITEMS = {
        { "Message boxes", "Countdown", "Timed button", "Notice box", "Info", "Message screen", "News", "Welcome back", "Progress", "Notice board" },
        { "Prompts", "Name", "Amount", "Engrave", "Merge code", "Two fields", "Profile", "Percent", "Exchange", "Welcome code", "Send coins", "Place profile", "Setting", "Stats" },
        { "Popups", "Text", "Hint", "Category help", "Item text", "Timer" },
        { "Tables", "Save slots", "Server options", "Selection", "Rooms", "Harbor" },
        { "Services", "Services menu", "Vote" },
        { "Mail", "Mailbox" },
        { "Army", "Vanguard", "Guard", "Scouts", "Cavalry", "Vanguard drill", "Cavalry drill", "Supply", "Formation", "Training", "Battle line-up", "Market" },
        { "Items", "Dismantle", "Bow", "Trade", "Equipment sets", "Deposit", "Buffs", "Enchant", "Fusion", "Upgrade", "Map puzzle", "Lucky draw", "Prizes", "Bag" },
        { "Shops", "Shop", "Catalogue", "Item shop" },
        { "Events", "Calendar", "Wheel", "Bet", "Mod news" },
    };
    // the player classes, by index (a character's look picks its class)
    static final String[] CLASSES = { "Knight", "Archer", "Mage" };
    static final String[] VOTES = { "North", "South", "East" };
    static final int[] votes = new int[VOTES.length];
    // the server's options: name, value, description, type (6 a number, 7 a yes/no)
    static final Object[][] OPTIONS = { { "speed", 3L, "Walk speed", 6 }, { "pvp", 0L, "Duels", 7 }, { "drops", 2L, "Drop rate", 6 } };
    // the last answer of each player to each prompt, the requests counted, the resources
    static final java.util.HashMap<String, String> answers = new java.util.HashMap<>();
    static final java.util.HashMap<String, Integer> counts = new java.util.HashMap<>();
    static final java.util.HashMap<String, long[]> resourceAmounts = new java.util.HashMap<>();
    // the notes pinned on the notice board, oldest first
    static final Vector<String> board = new Vector<>();

    static void npcMenu(Client c, int type) throws IOException {
        Msg m = new Msg(NPC_MENU);
        m.writeUTF("What can I do for you?");
        m.writeInt(30000);
        m.writeByte(NPC_ITEMS.length);
        for (String[] group : NPC_ITEMS) m.writeUTF(group[0] + "#" + group[0] + "#," + String.join(",", java.util.Arrays.copyOfRange(group, 1, group.length)));
        c.send(m);
    }

    static void openWindow(Client c, int group, int pick) throws IOException {
        Msg m = new Msg(WINDOW);
        Player p = c.player;
        switch (group * 100 + pick) {
            case 0: box(m, "Closing in %s s. Stay?", 3, 30, "Stay", 10001, "Leave", 10006); break;
            case 1: box(m, "You may go in %s s.", 4, 20); break;
            case 2: box(m, "Ring the bell?", 1, 0, "Ring", 10002, "No", 10001); break;
            case 3: m.writeByte(3); m.writeUTF("You have " + p.coins + " coins and " + p.gems + " gems."); break;
            case 4: m.writeByte(4); m.writeUTF("The gate is shut for the night.\nBack to the game, or log out?"); break;
            case 5: m.writeByte(6); m.writeInt(clients.size()); break;
            case 6: m.writeByte(5); m.writeUTF("Welcome back, " + p.name + "!"); break;
            case 7: m.writeByte(7); m.writeInt(5000); m.writeUTF("Digging"); break;
            case 8: { // the board's last two notes, and a field whose text its button (10004) sends as -128
                m.writeByte(2); m.writeUTF("Notice board");
                int n = Math.min(board.size(), 2);
                m.writeByte(Math.max(n, 1));
                if (n == 0) m.writeUTF("Nothing is pinned yet.");
                for (int i = board.size() - n; i < board.size(); i++) m.writeUTF(board.get(i));
                m.writeUTF("Pin"); m.writeShort(10004); m.writeByte(78); m.writeBoolean(true);
                break;
            }
            case 100: prompt(m, "Name your pet", 100, 0); break;
            case 101: prompt(m, "How many apples?", 101, 0); break;
            case 102: prompt(m, "Engrave your ring", 300, 828); break;
            case 103: m.writeByte(9); break;
            case 104: m.writeByte(10); break;
            case 105: m.writeByte(11); m.writeByte(2); m.writeUTF("Knight"); m.writeShort(1); m.writeUTF("Mage"); m.writeShort(2); break;
            case 106: m.writeByte(12); m.writeInt(p.level); break;
            case 107: {
                long[] r = resources(c);
                m.writeByte(13); m.writeByte(2);
                for (long v : r) m.writeLong(v);
                break;
            }
            case 108: m.writeByte(14); break;
            case 109: {
                Player to = null;
                for (Client o : clients) if (o.player != null && o.player != p) to = o.player;
                m.writeByte(15); m.writeUTF(to == null ? "nobody" : to.name);
                break;
            }
            case 110: m.writeByte(16); m.writeInt(p.id); m.writeByte(p.level > 5 ? 19 : 4); break;
            case 111: m.writeByte(17); m.writeInt(count(c, "settings")); break;
            case 112: m.writeByte(18); break;
            case 200: m.writeByte(23); m.writeUTF("The road north leads to the castle of " + p.name + "'s kin. " + VOTES[0] + " has " + votes[0] + " votes."); break;
            case 201: m.writeByte(24); m.writeUTF("Tap the ground to walk."); break;
            case 202: m.writeByte(25); m.writeShort(289 + (p.level % 12)); break;
            case 203: // the item text popup is the player's item window's: it opens there
                openItemWindow(c, 11, "", 0);
                return;
            case 204: m.writeByte(27); m.writeLong(10000); m.writeLong(5000); break;
            case 300: {
                m.writeByte(19); m.writeBoolean(c.account.players.size() > 1); m.writeByte(c.account.players.size());
                for (Player s : c.account.players) { m.writeUTF(s.name); m.writeInt(s.level); m.writeInt((int) s.coins); m.writeInt(0); }
                break;
            }
            case 301: m.writeByte(20); break;
            case 302: m.writeByte(21); m.writeByte(CLASSES.length); for (String k : CLASSES) m.writeUTF(k); break;
            case 303: {
                Vector<Player> online = new Vector<>();
                for (Client o : clients) if (o.player != null) online.add(o.player);
                m.writeByte(22); m.writeInt(120); m.writeUTF(p.name); m.writeByte((online.size() + 1) / 2);
                for (int i = 0; i < online.size(); i += 2) {
                    m.writeUTF(online.get(i).name); m.writeUTF(i + 1 < online.size() ? online.get(i + 1).name : "-"); m.writeByte(i + 1 < online.size() ? 0 : 1);
                }
                break;
            }
            case 304: harbor(m, p); break;
            case 700: case 701: case 702: case 703: case 704: case 705: case 706: case 707: case 708: case 709: case 710: case 711: case 712:
                openItemEntry(c, pick);
                return;
            case 400: { // the menu of codes that the client runs itself
                m = new Msg(NPC_MENU);
                String[] items = { "Ask", "Rename", "Bonus", "Display", "Friends", "Contacts" };
                int[] codes = { 13, 904, 3, 212, 905, 906 };
                m.writeUTF("Services"); m.writeInt(-1); m.writeByte(items.length);
                for (String s : items) m.writeUTF(s);
                for (int code : codes) m.writeInt(code);
                break;
            }
            case 800: case 801: case 802: case 900: case 901: case 902: case 903:
                shopOrEvent(c, group * 100 + pick);
                return;
            case 401:
                m = new Msg(NPC_MENU);
                m.writeUTF("Where to build the road?"); m.writeInt(-2); m.writeByte(VOTES.length);
                for (String s : VOTES) m.writeUTF(s);
                break;
            case 500:
                sendMailbox(c, true);
                return;
            case 600: case 601: case 602: case 603: case 604: case 605: case 606: case 607: case 608: case 609: case 610:
                openArmyWindow(c, pick);
                return;
            default:
                return;
        }
        c.send(m);
    }

    // The harbor's nodes: name, price, level needed; the player's money and level.
    static final Object[][] NODES = { { "Pier", 300L, 1 }, { "Dock", 2000L, 1 }, { "Tower", 100L, 9 } };

    static void harbor(Msg m, Player p) throws IOException {
        m.writeByte(28); m.writeByte(5); m.writeLong(p.coins); m.writeInt(p.level); m.writeByte(NODES.length);
        for (Object[] n : NODES) { m.writeUTF((String) n[0]); m.writeLong((Long) n[1]); m.writeInt((Integer) n[2]); }
    }

    // A message box: text, mode, countdown, the request of its 10002 (78), no field, buttons.
    static void box(Msg m, String text, int mode, int seconds, Object... buttons) throws IOException {
        m.writeByte(1); m.writeUTF(text); m.writeByte(mode); m.writeInt(seconds); m.writeByte(78); m.writeBoolean(false);
        m.writeByte(buttons.length / 2);
        for (int i = 0; i < buttons.length; i += 2) { m.writeUTF((String) buttons[i]); m.writeShort((Integer) buttons[i + 1]); }
    }

    static void prompt(Msg m, String text, int type, int about) throws IOException {
        m.writeByte(8); m.writeUTF(text); m.writeShort(20); m.writeShort(type); m.writeShort(about);
    }

    static int count(Client c, String what) {
        return counts.merge(c.player.name + what, 1, Integer::sum);
    }

    static long[] resources(Client c) {
        return resourceAmounts.computeIfAbsent(c.player.name, k -> new long[] { 100, 200, 300, 400 });
    }

    // Takes cost from the player's coins and says what is left; false when there are too few.
    static boolean pay(Client c, long cost, String what) throws IOException {
        if (cost <= 0 || cost > c.player.coins) {
            notice(c, "That needs " + cost + " coins; you have " + c.player.coins + ".");
            return false;
        }
        c.player.coins -= cost;
        coins(c);
        notice(c, what + "; " + c.player.coins + " coins left.");
        return true;
    }

    // The player's coins after a change (the client's MONEY, 67: kind 0, the balance).
    static void coins(Client c) throws IOException {
        Msg m = new Msg(MONEY);
        m.writeByte(0);
        m.writeLong(c.player.coins);
        c.send(m);
    }

    // The fields of a form as text, read by their layout (s text, i int, h short, z yes/no).
    static final java.util.Map<Integer, String> LAYOUTS = java.util.Map.of(-93, "s", -92, "i", -106, "ss", -95, "i", -94, "i", -111, "hss", -33, "shi", -28, "iz", -26, "iz");

    static String fields(int command, DataInputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (char f : LAYOUTS.get(command).toCharArray()) {
            if (b.length() > 0) b.append(" ");
            b.append(f == 's' ? in.readUTF() : f == 'i' ? "" + in.readInt() : f == 'h' ? "" + in.readShort() : in.readBoolean() ? "yes" : "no");
        }
        return b.toString();
    }

    static long optionValue(String name) {
        for (Object[] o : OPTIONS) if (o[0].equals(name)) return (Long) o[1];
        return 0;
    }

    static Msg optionTable(int tab) throws IOException {
        Msg m = new Msg(-53);
        m.writeByte(OPTIONS.length);
        for (Object[] o : OPTIONS) { m.writeUTF((String) o[0]); m.writeLong((Long) o[1]); m.writeUTF((String) o[2]); m.writeByte((Integer) o[3]); }
        return m;
    }

    static Msg selectionRows() throws IOException {
        Msg m = new Msg(-22);
        Vector<Player> all = new Vector<>();
        for (Account a : accounts) all.addAll(a.players);
        m.writeByte(all.size());
        for (Player p : all) { m.writeUTF(p.name); m.writeLong(p.coins); m.writeInt(p.level); m.writeByte(p.look % CLASSES.length); m.writeUTF(p.account.name); }
        return m;
    }

    // --- mail

    static final int MAIL_FEE = 10;
    static final int MAIL_DAYS = 7;
    static int nextMailId = 1;

    static Mail findMail(Player p, int id) {
        for (Mail mail : p.mails) if (mail.id == id) return mail;
        return null;
    }

    // The client of a player who is in the game, or null.
    static Client online(Player p) {
        for (Client c : clients) if (c.player == p) return c;
        return null;
    }

    // The player's mailbox; open shows it on the client.
    static void sendMailbox(Client c, boolean open) throws IOException {
        Msg m = new Msg(MAILBOX);
        m.writeBoolean(open);
        writeMails(m, c.player.mails);
        c.send(m);
    }

    // A client's connection ended.
    static void left(Client c) {
        try {
            if (c.player != null) {
                leaveMap(c);
            }
        }
        catch (IOException e) {
            // messages are written to memory first
        }
        friendsOnline(c.player);
    }

    // --- chat and friends: each player's friends with their rank as the player sees it (0 a
    // friend, 1 asked by the player, 2 asking the player), the enemies, and the groups

    static class Social {
        java.util.LinkedHashMap<Player, Integer> friends = new java.util.LinkedHashMap<>();
        Vector<Player> enemies = new Vector<>();
    }

    // A group: its members, leader first, and whether anyone may join it.
    static class Party {
        Vector<Player> members = new Vector<>();
        boolean open;
    }

    static final java.util.HashMap<Player, Social> socials = new java.util.HashMap<>();
    static final Vector<Party> parties = new Vector<>();
    static final int PARTY_SIZE = 5;

    static Social social(Player p) {
        return socials.computeIfAbsent(p, k -> new Social());
    }

    // The client that plays p now, or null when p is offline.
    static Client clientOf(Player p) {
        for (Client c : clients) if (c.player == p) return c;
        return null;
    }

    static Party partyOf(Player p) {
        for (Party g : parties) if (g.members.contains(p)) return g;
        return null;
    }

    // Who reads a line of the sender on a channel: the named player (6, private), the group (5),
    // the friends (4) or everyone; the sender always, and only those online.
    static Vector<Player> listeners(Player sender, int channel, String to) {
        Vector<Player> v = new Vector<>();
        for (Client c : clients) {
            Player p = c.player;
            if (p == null || v.contains(p)) continue;
            Party g = partyOf(sender);
            Integer rank = social(sender).friends.get(p);
            if (p == sender || channel == 6 && p.name.equalsIgnoreCase(to) || channel == 5 && g != null && g.members.contains(p)
                    || channel == 4 && rank != null && rank == 0 || channel != 4 && channel != 5 && channel != 6) {
                v.add(p);
            }
        }
        return v;
    }

    // A request of me about other on the friend and enemy lists.
    static void befriend(int command, Player me, Player other) {
        Social mine = social(me);
        Social theirs = social(other);
        Integer rank = mine.friends.get(other);
        if (command == 77 && rank == null) {
            mine.friends.put(other, 1);
            theirs.friends.put(me, 2);
        } else if ((command == 77 || command == 79) && rank != null && rank == 2) {
            mine.friends.put(other, 0);
            theirs.friends.put(me, 0);
        } else if (command == 76) {
            mine.friends.remove(other);
            theirs.friends.remove(me);
        } else if (command == -18) {
            mine.enemies.remove(other);
        } else if (command == 63 && !mine.enemies.contains(other)) {
            mine.enemies.add(other);
        }
    }

    // The friend lists of p: the friends (name, rank, online), then the enemies (name, online).
    static Msg friendLists(int command, Player p) throws IOException {
        Msg m = new Msg(command);
        writeFriends(m, p);
        return m;
    }

    static void writeFriends(Msg m, Player p) throws IOException {
        Social s = social(p);
        m.writeShort(s.friends.size());
        for (java.util.Map.Entry<Player, Integer> e : s.friends.entrySet()) {
            m.writeUTF(e.getKey().name);
            m.writeByte(e.getValue());
            m.writeBoolean(clientOf(e.getKey()) != null);
        }
        m.writeShort(s.enemies.size());
        for (Player e : s.enemies) {
            m.writeUTF(e.name);
            m.writeBoolean(clientOf(e) != null);
        }
    }

    // p went offline (or came online): its friends online see it in their lists.
    static void friendsOnline(Player p) {
        if (p == null) return;
        for (Player f : social(p).friends.keySet()) {
            Client fc = clientOf(f);
            try {
                if (fc != null) fc.send(friendLists(FRIENDS, f));
            }
            catch (IOException e) {
            }
        }
    }

    // A group request of me (other: the player it names); returns the group that changed.
    static Party group(int command, Player me, Player other) {
        Party g = partyOf(me);
        boolean leads = g != null && g.members.firstElement() == me;
        Party theirs = other == null ? null : partyOf(other);
        if ((command == 41 || command == 92) && g == null) {
            g = new Party();
            g.members.add(me);
            parties.add(g);
            leads = true;
        }
        if (command == 42 && leads) {
            g.open = !g.open;
        } else if (command == 44 && g != null) {
            g.members.remove(me);
            if (g.members.isEmpty()) parties.remove(g);
        } else if (command == 46 && leads && theirs == g) {
            g.members.remove(other);
            g.members.add(0, other);
        } else if (command == 47 && leads && theirs == g && other != me) {
            g.members.remove(other);
        } else if (command == 92 && leads && other != null && theirs == null && clientOf(other) != null && g.members.size() < PARTY_SIZE) {
            g.members.add(other);
        } else if (command == 93 && g == null && theirs != null && theirs.open && theirs.members.firstElement() == other && theirs.members.size() < PARTY_SIZE) {
            theirs.members.add(me);
            return theirs;
        }
        return g;
    }

    // One player as the group lists show it: name, level, race and portrait (its look).
    static void writeUnit(Msg m, Player p) throws IOException {
        m.writeUTF(p.name);
        m.writeShort(p.level);
        m.writeByte(p.look);
        m.writeByte(p.look);
    }

    // The group of p (open, members) and the other groups (size, locked, members).
    static void writeGroup(Msg m, Player p) throws IOException {
        Party g = partyOf(p);
        m.writeBoolean(g != null && g.open);
        m.writeByte(g == null ? 0 : g.members.size());
        if (g != null) for (Player q : g.members) writeUnit(m, q);
        m.writeByte(g == null ? parties.size() : parties.size() - 1);
        for (Party o : parties) {
            if (o == g) continue;
            m.writeByte(PARTY_SIZE);
            m.writeBoolean(!o.open);
            m.writeByte(o.members.size());
            for (Player q : o.members) writeUnit(m, q);
        }
    }

    // --- the world: the maps and the characters on them

    static class Creature {
        byte mode;
        short type;
        short x;
        short y;
        String name;
        String subtitle;
        short width;
        short height;

        Creature(int type, int x, int y, String name, String subtitle) {
            this.type = (short) type;
            this.x = (short) x;
            this.y = (short) y;
            this.name = name;
            this.subtitle = subtitle;
            this.width = 30;
            this.height = 48;
        }
    }

    static class WorldMap {
        int id;
        byte stage;
        short width = 400;
        short height = 300;
        short spawnX;
        short spawnY;
        Creature[] creatures;

        WorldMap(int id, int stage, int spawnX, int spawnY, Creature... creatures) {
            this.id = id;
            this.stage = (byte) stage;
            this.spawnX = (short) spawnX;
            this.spawnY = (short) spawnY;
            this.creatures = creatures;
        }
    }

    // the town, and the maps of the three modes (dungeon instances, stage 10)
    static final WorldMap[] MAPS = {
        new WorldMap(0, 0, 200, 200, new Creature(59, 320, 140, "Guard", "Town watch"), new Creature(12, 150, 260, "Merchant", "")),
        new WorldMap(1, 10, 60, 200, new Creature(59, 300, 200, "Guard", "First gate")),
        new WorldMap(2, 10, 60, 200, new Creature(12, 300, 200, "Keeper", "Second gate")),
        new WorldMap(3, 10, 60, 200, new Creature(59, 300, 200, "Guard", "Third gate")),
    };

    // A mode: its map, and what entering it gives (or takes, below 0) in coins or gems.
    static class Mode {
        int mapId;
        int amount;
        boolean gems;

        Mode(int mapId, int amount, boolean gems) {
            this.mapId = mapId;
            this.amount = amount;
            this.gems = gems;
        }
    }

    static final Mode[] MODES = { new Mode(1, 100, false), new Mode(2, -50, false), new Mode(3, 5, true) };

    // The player goes onto a map: it gets the map (under command), the others there see it come,
    // and it sees them.
    static void enterMap(Client c, int mapId, int command) throws IOException {
        enterMap(c, mapId, command, null);
    }

    // beside: the player followed, beside whom the one who comes lands
    static void enterMap(Client c, int mapId, int command, Player beside) throws IOException {
        leaveMap(c);
        WorldMap map = MAPS[mapId];
        Player p = c.player;
        // each player who comes lands beside the ones there
        int there = 0;
        for (Client other : clients) {
            if (other != c && other.player != null && other.player.mapId == mapId) there++;
        }
        p.mapId = mapId;
        p.x = beside != null ? beside.x + 30 : map.spawnX + 40 * (there % 4);
        p.y = beside != null ? beside.y : map.spawnY;
        Msg m = new Msg(command);
        m.writeShort(map.id);
        m.writeByte(map.stage);
        m.writeShort(map.width);
        m.writeShort(map.height);
        m.writeByte(0); // no ledges: the whole map is ground
        m.writeByte(map.creatures.length);
        for (Creature cr : map.creatures) {
            m.writeByte(cr.mode);
            m.writeShort(cr.type);
            m.writeShort(cr.x);
            m.writeShort(cr.y);
            m.writeUTF(cr.name);
            m.writeUTF(cr.subtitle);
            m.writeShort(cr.width);
            m.writeShort(cr.height);
        }
        m.writeShort(p.x);
        m.writeShort(p.y);
        c.send(m);
        sendToMap(c, playerIn(p));
        for (Client other : clients) {
            if (other != c && other.player != null && other.player.mapId == mapId) {
                c.send(playerIn(other.player));
            }
        }
        unitsAndExits(c, mapId);
    }

    static void leaveMap(Client c) throws IOException {
        Msg m = new Msg(PLAYER_OUT);
        m.writeInt(c.player.id);
        sendToMap(c, m);
    }

    // A player on the map: its card (PlayerUnit.read) and where it stands.
    static Msg playerIn(Player p) throws IOException {
        Msg m = new Msg(PLAYER_IN);
        p.writeCard(m);
        m.writeShort(p.x);
        m.writeShort(p.y);
        return m;
    }

    // To the other players on the map of c's player.
    static void sendToMap(Client c, Msg m) {
        for (Client other : clients) {
            if (other != c && other.player != null && other.player.mapId == c.player.mapId) {
                other.send(m);
            }
        }
    }

    // --- combat: the map's units, their fights with the players, and the map's exits

    static final int SKILL_USE = 57;

    // A kind of map unit: name, how it moves (0 walks, 3 also changes rows), size, how far it
    // wanders, speed, its missile and hit effect, health, the damage of its attack, the experience
    // it is worth and the items it drops.
    static class UnitType {
        String name;
        int kind, width, height, range, speed, missile, impact, maxHealth, power, exp;
        int[] drops;

        UnitType(String name, int kind, int width, int height, int range, int speed, int missile, int impact, int maxHealth, int power, int exp, int[] drops) {
            this.name = name; this.kind = kind; this.width = width; this.height = height; this.range = range; this.speed = speed;
            this.missile = missile; this.impact = impact; this.maxHealth = maxHealth; this.power = power; this.exp = exp; this.drops = drops;
        }
    }

    static final UnitType[] unitTypes = {
        new UnitType("Slime", 0, 20, 16, 40, 1, 0, 1, 60, 5, 10, new int[] { 1 }),
        new UnitType("Wolf", 0, 30, 20, 80, 2, 1, 2, 120, 9, 25, new int[] { 2, 3 }),
        new UnitType("Ghost", 3, 24, 28, 50, 1, 1, 1, 90, 7, 20, new int[] { 3 }),
    };

    // The player's skills by id: power, missile, hit effect, mana cost and cooldown (ms); unknown
    // ids are the basic attack (0).
    static final int[][] skills = { { 20, 2, 3, 0, 800 }, { 35, 1, 2, 5, 1500 } };
    static final String[] SKILL_NAMES = { "Strike", "Fire bolt" };
    // the experience from each player level to the next (the first, 0, gives level 1), sent with the
    // tables; a kill gives the unit's worth (levelOf is the client's computeLevel)
    static final int[] LEVEL_STEPS = new int[30];
    static {
        for (int i = 1; i < LEVEL_STEPS.length; ++i) LEVEL_STEPS[i] = 10 + i;
    }

    static int levelOf(long xp) {
        int level = 0;
        while (level < LEVEL_STEPS.length && xp >= LEVEL_STEPS[level]) xp -= LEVEL_STEPS[level++];
        return level;
    }

    // The places the exits lead to; an exit: place, left, top, right, bottom.
    static final String[] places = { "Forest Path", "Old Harbor Gate" };
    static final int[][] exits = { { 0, 20, 220, 40, 250 }, { 1, 360, 220, 380, 250 } };

    // A unit: its map, kind, level, where it stands, health, afterimages, when it fell (ms, 0
    // standing) and the client whose player it fights.
    static class Unit {
        int id, mapId, type, level, x, y, health;
        boolean afterimages;
        long fellAt;
        Client foe;
    }

    static final Vector<Unit> units = new Vector<>();

    static {
        // map, kind, level, x, y
        int[][] placed = { { 0, 0, 1, 90, 240 }, { 0, 0, 2, 170, 240 }, { 0, 1, 3, 250, 240 }, { 0, 2, 4, 320, 190 },
            { 1, 1, 3, 200, 200 }, { 1, 2, 4, 300, 150 }, { 2, 0, 2, 200, 200 }, { 2, 1, 3, 260, 200 }, { 3, 2, 5, 200, 180 } };
        for (int[] p : placed) {
            Unit u = new Unit();
            u.id = nextId++;
            u.mapId = p[0];
            u.type = p[1];
            u.level = p[2];
            u.x = p[3];
            u.y = p[4];
            u.health = unitTypes[u.type].maxHealth;
            u.afterimages = u.type == 2;
            units.add(u);
        }
    }

    // The player came onto a map: the map's units and its exits.
    static void unitsAndExits(Client c, int mapId) throws IOException {
        Vector<Unit> here = new Vector<>();
        for (Unit u : units) if (u.mapId == mapId) here.add(u);
        c.send(unitsMessage(true, here));
        Msg m = new Msg(MAP_EXITS);
        m.writeByte(exits.length);
        for (int[] e : exits) {
            m.writeShort(0);
            for (int v : e) m.writeShort(v);
            m.writeShort(0);
            m.writeShort(0);
        }
        c.send(m);
    }

    static void writeAnimation(Msg m, int layer, int[] images, int dx) throws IOException {
        m.writeByte(layer);
        m.writeByte(images.length);
        for (int i = 0; i < images.length; ++i) {
            m.writeShort(images[i]);
            m.writeByte(0);
            m.writeShort(i * dx);
            m.writeShort(0);
        }
    }

    // Unit types (frame rows per mode: idle, hit, walk, attack, each frame an animation of the
    // type), missiles, exit places, hit effects and the effects' animations.
    static Msg tables() throws IOException {
        Msg m = new Msg(COMBAT_TABLES);
        m.writeShort(unitTypes.length);
        for (int t = 0; t < unitTypes.length; ++t) {
            UnitType u = unitTypes[t];
            m.writeUTF(u.name);
            m.writeByte(u.kind);
            m.writeShort(u.width);
            m.writeShort(u.height);
            m.writeShort(u.range);
            m.writeShort(u.speed);
            byte[][] rows = { { 0, 0, 1, 1 }, { 2, 2, 2 }, { 0, 1, 0, 1 }, { 3, 3, 3, 3, 3, 3 } };
            m.writeByte(rows.length);
            for (byte[] r : rows) {
                m.writeByte(r.length);
                m.write(r);
            }
            m.writeByte(4);
            for (int a = 0; a < 4; ++a) writeAnimation(m, 3, new int[] { 2000 + t * 10 + a }, 0);
            m.writeByte(1);
            m.writeShort(u.missile);
            m.writeByte(1);
            m.writeShort(u.impact);
        }
        // missiles: type, speed, tint, trail spacing, spinning trail and head, trail rows, head frames
        int[][] missiles = { { 0, 6, 0, 0, 0, 1 }, { 0, 8, 0, 12, 0, 0 }, { 1, 8, 0, 10, 0, 0 } };
        m.writeShort(missiles.length);
        for (int i = 0; i < missiles.length; ++i) {
            int[] f = missiles[i];
            m.writeByte(f[0]);
            m.writeByte(f[1]);
            m.writeByte(f[2]);
            m.writeShort(f[3]);
            m.writeBoolean(f[4] != 0);
            m.writeBoolean(f[5] != 0);
            m.writeByte(f[3] > 0 ? 1 : 0);
            if (f[3] > 0) {
                m.writeByte(2);
                m.writeShort(3100 + i * 2);
                m.writeShort(3101 + i * 2);
            }
            m.writeByte(2);
            m.writeShort(3000 + i * 2);
            m.writeShort(3001 + i * 2);
        }
        m.writeShort(places.length);
        for (String p : places) m.writeUTF(p);
        // hit and other effects by id (a hit of 0 is none; the player's landing, auras, ... have
        // ids up to 199): outline, then per animation its id, offset and start frame; the odd ones
        // play a second animation from their third frame
        m.writeShort(200);
        for (int b = 0; b < 200; ++b) {
            m.writeByte(0);
            m.writeByte(1 + b % 2);
            m.writeShort(b % 3);
            m.writeShort(0);
            m.writeShort(0);
            m.writeShort(0);
            if (b % 2 == 1) {
                m.writeShort((b + 1) % 3);
                m.writeShort(6);
                m.writeShort(-10);
                m.writeShort(2);
            }
        }
        // the effects' animations by id, one image a frame
        m.writeShort(256);
        for (int a = 0; a < 256; ++a) {
            m.writeByte(2);
            m.writeByte(4);
            for (int i = 0; i < 4; ++i) {
                m.writeShort(4000 + a % 3 * 10 + i);
                m.writeByte(0);
                m.writeShort(0);
                m.writeShort(-i * 2);
            }
        }
        m.writeShort(skills.length);
        for (int i = 0; i < skills.length; ++i) {
            m.writeUTF(SKILL_NAMES[i]);
            m.writeShort(0);
            m.writeByte(0);
            m.writeInt(skills[i][3]);
            m.writeInt(skills[i][4]);
        }
        m.writeByte(LEVEL_STEPS.length);
        for (int v : LEVEL_STEPS) m.writeShort(v);
        return m;
    }

    // Unit records in the client's read order (BattleUnit.readFrom).
    static Msg unitsMessage(boolean all, Vector<Unit> list) throws IOException {
        Msg m = new Msg(MAP_UNITS);
        m.writeBoolean(all);
        m.writeByte(list.size());
        for (Unit u : list) {
            UnitType t = unitTypes[u.type];
            m.writeShort(u.id);
            m.writeBoolean(u.afterimages);
            m.writeUTF(t.name);
            m.writeShort(u.type);
            m.writeShort(u.x);
            m.writeShort(u.y);
            m.writeShort(u.level);
            m.writeByte(0);
            m.writeByte(u.health > 0 ? 2 : 4);
            m.writeInt(u.health);
            m.writeInt(t.maxHealth);
            m.writeInt(t.exp * u.level);
            m.writeByte(0);
            m.writeByte(0);
        }
        return m;
    }

    // To the players on a map but one.
    static void toMap(int mapId, Msg m, Client but) {
        for (Client c : clients) if (c != but && c.player != null && c.player.mapId == mapId) c.send(m);
    }

    // The player's skill hits a unit: the damage grows with the skill's power and the player's
    // level against the unit's; a unit at 0 falls and drops its items around it, and its worth goes
    // to the player's experience (MONEY, kind 2), whose level follows it.
    static void useSkill(Client c, int skill, int target) throws IOException {
        Unit u = null;
        for (Unit v : units) if (v.id == target) u = v;
        if (u == null || u.health <= 0 || c.player == null || c.player.mapId != u.mapId || c.player.health <= 0) return;
        int[] s = skills[skill >= 0 && skill < skills.length ? skill : 0];
        int damage = Math.max(1, s[0] * (9 + c.player.level) / (9 + u.level));
        u.health = Math.max(0, u.health - damage);
        u.foe = c;
        Msg m = new Msg(SKILL_USE);
        m.writeShort(u.id);
        m.writeShort(s[1]);
        m.writeShort(s[2]);
        m.writeInt(damage);
        m.writeInt(u.health);
        int[] drops = u.health > 0 ? new int[0] : unitTypes[u.type].drops;
        m.writeByte(drops.length);
        for (int d : drops) {
            m.writeShort(d);
            m.writeShort(u.x - 30 + random.nextInt(61));
            m.writeShort(u.y);
            m.writeShort(200);
        }
        c.send(m);
        if (u.health == 0) {
            u.fellAt = System.currentTimeMillis();
            c.player.xp += unitTypes[u.type].exp * u.level;
            c.player.level = (byte) levelOf(c.player.xp);
            Msg gain = new Msg(MONEY);
            gain.writeByte(2);
            gain.writeLong(c.player.xp);
            c.send(gain);
        }
        // the other players see the unit's health fall
        Vector<Unit> hit = new Vector<>();
        hit.add(u);
        toMap(u.mapId, unitsMessage(false, hit), c);
    }

    // Every second: a unit that fights a player strikes back every fourth second, and a unit or a
    // player that fell ten seconds ago stands up again with full health (a player's card goes to
    // its map, itself too).
    static void fights(int second) throws IOException {
        for (Unit u : units) {
            if (u.health > 0 && u.foe != null && second % 4 == 0) {
                Player p = u.foe.player;
                if (!clients.contains(u.foe) || p == null || p.mapId != u.mapId || p.health <= 0) {
                    u.foe = null;
                    continue;
                }
                int damage = Math.max(1, unitTypes[u.type].power * (9 + u.level) / (9 + p.level));
                p.health = Math.max(0, p.health - damage);
                if (p.health == 0) p.fellAt = System.currentTimeMillis();
                Msg m = new Msg(UNIT_ATTACK);
                m.writeShort(u.id);
                m.writeInt(damage);
                m.writeInt(p.health);
                u.foe.send(m);
            }
            else if (u.health == 0 && System.currentTimeMillis() - u.fellAt >= 10000) {
                u.health = unitTypes[u.type].maxHealth;
                u.foe = null;
                Vector<Unit> risen = new Vector<>();
                risen.add(u);
                toMap(u.mapId, unitsMessage(false, risen), null);
            }
        }
        for (Client c : clients) {
            Player p = c.player;
            if (p != null && p.health == 0 && System.currentTimeMillis() - p.fellAt >= 10000) {
                p.health = p.maxHealth;
                toMap(p.mapId, playerIn(p), null);
            }
        }
    }

    // --- items

    // The templates: id|name|description|type|kind|category|level|rank|stackable|price. Types 0-9
    // are worn (0 weapon, 1-5 armour, 6-9 accessories) in the slot of their type (WORN_SLOTS), 13 a
    // ranged weapon, 99 a letter, 20 the rest.
    static final String[] TEMPLATES = {
        "1|Upgrade stone|Worth 10 towards an upgrade.|20|0|0|0|0|1|50",
        "2|Great upgrade stone|Worth 40 towards an upgrade.|20|0|0|0|1|1|200",
        "20|Iron sword|A plain blade.|0|1|1|0|0|0|500",
        "21|Steel sword|A sharper blade.|0|1|1|0|0|0|900",
        "22|Leather cap|Light head armour.|1|2|2|0|0|0|300",
        "23|Jade ring|A ring for the experienced.|6|3|3|5|0|0|700",
        "25|Fusion charm|Binds two blades into one.|20|0|0|0|0|1|400",
        "30|Blank letter|Write on it, then read it.|99|0|0|0|0|0|10",
        "40|Healing potion|Restores health.|20|0|0|0|0|1|20",
        "50|Speed scroll|Faster steps for a while.|20|0|0|0|0|0|100",
        "157|Fusion crystal|Fuses blades above +10.|20|0|0|0|0|1|2000",
        "160|Arrow box|Twenty arrows for a bow.|20|0|0|0|0|1|30",
        "162|Lucky clover|Adds 3% to an upgrade.|20|0|0|0|0|1|500",
        "171|Map piece|One part of an old map.|20|0|0|0|0|1|10",
        "172|Map corner|The corner of an old map.|20|0|0|0|0|1|10",
        "200|Hunting bow|Shoots the arrows it is loaded with.|13|0|4|0|0|0|800",
        "277|Stone chest|Holds three upgrade stones.|20|0|0|0|0|1|100",
        "300|Fire stone|Enchants with fire.|20|0|0|0|0|1|100",
        "301|Frost stone|Enchants with frost.|20|0|0|0|0|1|100",
        "788|Gift box|Open it for a surprise.|20|0|0|0|0|0|0",
        // the army windows': units 1005-1010 (battle line-up, past the upgrade materials), a horse of
        // kind 4, a charged militia, the fee names, the forming stone and two training items that
        // are effects too
        "1005|Footman|A unit of the line.|20|0|0|0|0|0|50",
        "1006|Archer|A unit of the line.|20|0|0|0|0|0|80",
        "1007|Knight|A unit of the line.|20|0|0|0|0|0|150",
        "1008|Captain|A unit of the line.|20|0|0|0|0|0|300",
        "1009|General|A unit of the line.|20|0|0|0|0|0|600",
        "1010|Warlord|A unit of the line.|20|0|0|0|0|0|1200",
        "24|War horse|A mount for the cavalry.|9|4|5|0|0|0|600",
        "330|Militia|Charges for the supply train.|20|0|0|20|0|0|100",
        "353|Allocation|Fee name.|20|0|0|0|0|0|0",
        "565|March|Fee name.|20|0|0|0|0|0|0",
        "563|Search|Fee name.|20|0|0|0|0|0|0",
        "567|Horse|Fee name.|20|0|0|0|0|0|0",
        "310|Training scroll|Adds a tier in training.|20|0|0|0|0|0|150",
        "311|Drill manual|Adds a tier in training.|20|0|0|0|0|0|150",
        "658|Forming stone|Forms an option one level up.|20|0|0|0|0|1|300",
    };
    // effect id|name|category|template: 32 are the enchant effects, whose stones share their id;
    // the charges of an army unit are options of the four fee kinds, named as their templates
    static final String[] EFFECTS = { "300|Fire|32|300", "301|Frost|32|301", "400|Arrows|2|160",
        "310|Training scroll|1|310", "311|Drill manual|1|311",
        "353|Allocation|0|353", "565|March|0|565", "563|Search|0|563", "567|Horse|0|567" };
    // the worth of the upgrade materials (index: the item id), and the enchant power of each level
    static final int[] MATERIAL_WORTH = { 0, 10, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    static final int[] ENCHANT_COSTS = { 0, 2, 4, 8, 16, 32 };

    // the worn slot of each worn type, as the equipment sets' cells name them: the weapon, then the
    // head, body, hands, waist and feet, then the ring, necklace, bracelet and mount
    static final int[] WORN_SLOTS = { 3, 0, 2, 4, 6, 8, 5, 1, 7, 12 };

    static String[] template(int id) {
        for (String t : TEMPLATES) {
            if (t.startsWith(id + "|")) return t.split("\\|");
        }
        return null;
    }

    static int type(Item item) {
        String[] t = template(item.id);
        return t == null ? 20 : Integer.parseInt(t[3]);
    }

    static boolean stackable(Item item) {
        String[] t = template(item.id);
        return t != null && t[8].equals("1");
    }

    // A new character's bag: one of each kind to try the windows with.
    static Item[] startBag() {
        Item[] bag = new Item[40];
        Item[] start = {
            new Item(20, 1), new Item(21, 1, 3, ""), new Item(22, 1), new Item(23, 1), new Item(1, 4),
            new Item(2, 2), new Item(25, 2), new Item(30, 1), new Item(40, 10), new Item(157, 1),
            new Item(160, 4), new Item(162, 2), new Item(171, 3), new Item(172, 1),
            new Item(200, 1, 0, "400,0,60;400,0,60"), new Item(277, 2), new Item(300, 5), new Item(301, 5),
            // the army windows'
            new Item(1005, 1), new Item(1005, 1), new Item(1006, 1), new Item(24, 1), new Item(330, 1, 0, "353,5,1"),
            new Item(330, 1, 0, "565,3,2"), new Item(658, 3), new Item(20, 1, 0, "300,10,1;301,5,2"),
            new Item(310, 1), new Item(311, 1),
            // a blade above +10, which fuses with a fusion crystal
            new Item(21, 1, 11, ""),
        };
        for (int i = 0; i < start.length; ++i) {
            start[i].slot = i;
            bag[i] = start[i];
        }
        return bag;
    }

    static int freeSlot(Item[] a) {
        for (int i = 0; i < a.length; ++i) {
            if (a[i] == null) return i;
        }
        return -1;
    }

    // Puts an item into the bag: onto a stack of its kind, else into a free slot; false when full.
    static boolean give(Player p, Item item) {
        if (stackable(item)) {
            for (Item b : p.bag) {
                if (b != null && b.id == item.id && b.upgradeLevel == item.upgradeLevel) {
                    b.quantity += item.quantity;
                    return true;
                }
            }
        }
        int free = freeSlot(p.bag);
        if (free < 0) return false;
        item.slot = free;
        p.bag[free] = item;
        return true;
    }

    // Takes count of a bag stack; the slot empties with the last one.
    static void take(Player p, int slot, int count) {
        Item item = p.bag[slot];
        item.quantity -= count;
        if (item.quantity <= 0) p.bag[slot] = null;
    }

    static Item bagItem(Player p, int slot) {
        return slot >= 0 && slot < p.bag.length ? p.bag[slot] : null;
    }

    // The array of a container, as the client's PlayerState numbers them.
    static Item[] container(Player p, int location) {
        return location == 2 ? p.worn : location == 3 ? p.second : location == 4 ? p.buffs : p.bag;
    }

    static void writeInts(DataOutputStream o, int[] a) throws IOException {
        o.writeShort(a.length);
        for (int v : a) o.writeInt(v);
    }

    // The item templates, the effect kinds and the upgrade and enchant price tables.
    static void sendItemTables(Client c) {
        try {
            Msg m = new Msg(ITEM_TABLES);
            m.writeShort(TEMPLATES.length);
            for (String line : TEMPLATES) {
                String[] t = line.split("\\|");
                int type = Integer.parseInt(t[3]);
                m.writeShort(Integer.parseInt(t[0]));
                m.writeUTF(t[1]);
                m.writeUTF(t[2]);
                m.writeByte(type);
                m.writeByte(Integer.parseInt(t[4]));
                m.writeByte(Integer.parseInt(t[5]));
                m.writeShort(Integer.parseInt(t[6]));
                m.writeByte(Integer.parseInt(t[7]));
                m.writeByte(0);
                m.writeByte(2);
                m.writeBoolean(t[8].equals("1"));
                m.writeByte(type < 10 ? WORN_SLOTS[type] : 0);
                m.writeBoolean(false);
                m.writeShort(Integer.parseInt(t[0]));
                m.writeInt(Integer.parseInt(t[9]));
            }
            m.writeShort(EFFECTS.length);
            for (String line : EFFECTS) {
                String[] e = line.split("\\|");
                m.writeShort(Integer.parseInt(e[0]));
                m.writeUTF(e[1]);
                m.writeByte(Integer.parseInt(e[2]));
                m.writeShort(Integer.parseInt(e[3]));
            }
            writeInts(m, MATERIAL_WORTH);
            // the upgrade to level n costs 100 n coins and material worth 20 n for 100%
            int[] coins = new int[101];
            int[] worth = new int[101];
            for (int n = 0; n <= 100; ++n) {
                coins[n] = 100 * n;
                worth[n] = 20 * n;
            }
            for (int kind = 0; kind < 3; ++kind) {
                writeInts(m, coins);
                writeInts(m, worth);
            }
            writeInts(m, ENCHANT_COSTS);
            c.send(m);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    // The player's items after a change: the bag (size, then full records), the deposit the same
    // way, the worn and the second set (compact), the buff slots and the coins.
    static void sendItems(Client c) throws IOException {
        Player p = c.player;
        Msg m = new Msg(ITEMS);
        m.writeShort(p.bag.length);
        m.writeShort(count(p.bag));
        for (Item item : p.bag) {
            if (item != null) item.writeFull(m);
        }
        m.writeShort(p.deposit.size());
        m.writeShort(p.deposit.size());
        for (Item item : p.deposit) item.writeFull(m);
        for (Item[] set : new Item[][] { p.worn, p.second }) {
            m.writeByte(count(set));
            for (Item item : set) {
                if (item != null) item.write(m, false);
            }
        }
        m.writeByte(count(p.buffs));
        for (Item item : p.buffs) {
            if (item != null) {
                m.writeShort(item.id);
                m.writeBoolean(item.expireTime > 0);
                m.writeByte(item.slot);
            }
        }
        m.writeLong(p.gold);
        c.send(m);
    }

    static int count(Item[] a) {
        int n = 0;
        for (Item item : a) {
            if (item != null) ++n;
        }
        return n;
    }

    // The picks of the "Items" group of a map character's menu: the item windows in kind order
    // (Dispatcher's list), then the draw grid and the prizes.
    static void openItemEntry(Client c, int pick) throws IOException {
        // the trade's other side: another player online, if any
        Client other = null;
        for (Client o : clients) if (o.player != null && o != c) other = o;
        if (pick == 2) {
            // both sides of a trade see the window, each with the other's name
            if (other == null) {
                notice(c, "Nobody else is here to trade with.");
                return;
            }
            startTrade(c, other);
        }
        if (pick < 10) openItemWindow(c, pick < 6 ? pick : pick + 1, other == null ? "" : other.player.name, c.player.optionSlots);
        else if (pick == 10) sendGrid(c);
        else if (pick == 11) sendPrizes(c);
        else openItemWindow(c, 11, "", 0);
    }

    // A trade of c with other begins: the other side's window opens with c's name.
    static void startTrade(Client c, Client other) throws IOException {
        endTrade(c);
        endTrade(other);
        trades.put(c, new Trade(other));
        trades.put(other, new Trade(c));
        openItemWindow(other, 2, c.player.name, 0);
    }

    // One side of a trade: the other side, the gold and bag slots offered, the stage (1 offered,
    // 2 confirmed).
    static class Trade {
        Client with;
        int gold;
        int[] slots = new int[0];
        int stage;

        Trade(Client with) {
            this.with = with;
        }
    }

    static final java.util.HashMap<Client, Trade> trades = new java.util.HashMap<>();

    // 82: the offer; the other side sees it (stage, gold, the items).
    static void offer(Client c, DataInputStream in) throws IOException {
        Trade t = trades.get(c);
        int gold = in.readInt();
        int[] slots = new int[in.readByte()];
        for (int i = 0; i < slots.length; ++i) slots[i] = in.readShort();
        if (t == null || t.stage > 0) return;
        t.gold = (int) Math.min(gold, c.player.gold);
        t.slots = slots;
        t.stage = 1;
        showOffer(c, t);
    }

    static void showOffer(Client c, Trade t) throws IOException {
        Msg m = new Msg(82);
        m.writeByte(t.stage);
        m.writeInt(t.gold);
        m.writeByte(t.slots.length);
        for (int slot : t.slots) {
            Item item = bagItem(c.player, slot);
            (item == null ? new Item(0, 0) : item).writeFull(m);
        }
        t.with.send(m);
    }

    // 81: confirmed; once both sides are, the items and gold change hands and both windows close.
    static void confirmTrade(Client c) throws IOException {
        Trade t = trades.get(c);
        if (t == null || t.stage != 1) return;
        t.stage = 2;
        showOffer(c, t);
        Trade u = trades.get(t.with);
        if (u == null || u.stage != 2) return;
        Vector<Item> mine = new Vector<>();
        Vector<Item> theirs = new Vector<>();
        for (int slot : t.slots) if (bagItem(c.player, slot) != null) mine.add(bagItem(c.player, slot));
        for (int slot : u.slots) if (bagItem(t.with.player, slot) != null) theirs.add(bagItem(t.with.player, slot));
        for (Item item : mine) c.player.bag[item.slot] = null;
        for (Item item : theirs) t.with.player.bag[item.slot] = null;
        for (Item item : theirs) give(c.player, item);
        for (Item item : mine) give(t.with.player, item);
        c.player.gold += u.gold - t.gold;
        t.with.player.gold += t.gold - u.gold;
        trades.remove(c);
        trades.remove(t.with);
        for (Client side : new Client[] { c, t.with }) {
            side.send(new Msg(83));
            sendItems(side);
        }
    }

    // 83: one side left; the other side's window closes.
    static void endTrade(Client c) throws IOException {
        Trade t = trades.remove(c);
        if (t != null && trades.remove(t.with) != null) t.with.send(new Msg(83));
    }

    // An item window opens on the client: kind (Dispatcher's list), then its name or level.
    static void openItemWindow(Client c, int kind, String name, int level) throws IOException {
        Msg m = new Msg(ITEM_WINDOW);
        m.writeByte(kind);
        m.writeUTF(name);
        m.writeByte(level);
        c.send(m);
    }

    // A draw grid of items: Select (-85) draws one of them into the bag.
    static void sendGrid(Client c) throws IOException {
        Player p = c.player;
        p.grid = new Item[] { new Item(40, 5), new Item(1, 3), new Item(2, 1), new Item(162, 1), new Item(22, 1, 2, ""), new Item(300, 3) };
        Msg m = new Msg(ITEM_GRID);
        m.writeShort(p.grid.length);
        for (Item item : p.grid) item.writeFull(m);
        c.send(m);
    }

    // Four prizes shown in a panel over the paused game.
    static void sendPrizes(Client c) throws IOException {
        Msg m = new Msg(ITEM_PRIZES);
        for (int id : new int[] { 1, 2, 40, 162 }) new Item(id, 1).writeFull(m);
        c.send(m);
    }

    // 112: uses count of a bag stack (a stone chest gives three stones; a written letter is read:
    // its text shows in the item text popup, with nothing to apply); with the slot alone, starts
    // the buff in that buff slot.
    static void useItem(Client c, DataInputStream in) throws IOException {
        Player p = c.player;
        int slot = in.readInt();
        if (in.available() < 4) {
            if (slot >= 0 && slot < p.buffs.length && p.buffs[slot] != null) {
                p.buffs[slot].expireTime = System.currentTimeMillis() + 600000;
            }
        }
        else {
            int count = in.readInt();
            Item item = bagItem(p, slot);
            if (item != null && count > 0 && count <= item.quantity && type(item) >= 10 && type(item) != 99) {
                take(p, slot, count);
                for (int i = 0; item.id == 277 && i < 3 * count; ++i) give(p, new Item(1, 1));
            }
            else if (item != null && type(item) == 99 && !item.attributes.isEmpty()) {
                Msg m = new Msg(WINDOW);
                m.writeByte(26);
                m.writeUTF(item.attributes);
                m.writeBoolean(true);
                m.writeBoolean(true);
                c.send(m);
            }
        }
        sendItems(c);
    }

    static void discard(Client c, int slot) throws IOException {
        Item item = bagItem(c.player, slot);
        if (item != null && !item.locked) c.player.bag[slot] = null;
        sendItems(c);
    }

    // 118: count of a stack goes to a free slot; at least one stays.
    static void split(Client c, int slot, int count) throws IOException {
        Player p = c.player;
        Item item = bagItem(p, slot);
        int free = freeSlot(p.bag);
        if (item != null && count >= 1 && count < item.quantity && free >= 0) {
            Item part = new Item(item.id, count, item.upgradeLevel, item.attributes);
            part.slot = free;
            p.bag[free] = part;
            item.quantity -= count;
        }
        sendItems(c);
    }

    // 36: a worn item goes to the slot of its type; what was worn there takes its bag slot.
    static void equip(Client c, int slot) throws IOException {
        Player p = c.player;
        Item item = bagItem(p, slot);
        if (item != null && type(item) < 10) {
            int at = WORN_SLOTS[type(item)];
            Item old = p.worn[at];
            p.bag[slot] = old;
            if (old != null) old.slot = slot;
            item.slot = at;
            p.worn[at] = item;
        }
        sendItems(c);
    }

    // -3: the player writes the text typed on a blank letter.
    static void writeText(Client c, int slot, String text) throws IOException {
        Item item = bagItem(c.player, slot);
        if (item != null && type(item) == 99 && item.attributes.isEmpty()) {
            item.attributes = text;
        }
        sendItems(c);
    }

    // -21: a gift box for the price the client showed, (level - 10) * 50 + 100.
    static void gift(Client c) throws IOException {
        Player p = c.player;
        int cost = (p.level - 10) * 50 + 100;
        if (p.gold >= cost && give(p, new Item(788, 1))) p.gold -= cost;
        sendItems(c);
    }

    // -48: an item goes into the deposit (the storage window's store).
    static void deposit(Client c, int kind, int slot) throws IOException {
        Player p = c.player;
        Item[] from = container(p, kind);
        if (slot >= 0 && slot < from.length && from[slot] != null) {
            // it lies at its place in the deposit
            from[slot].slot = p.deposit.size();
            p.deposit.add(from[slot]);
            from[slot] = null;
            Msg m = new Msg(-48);
            m.writeShort(p.deposit.size());
            sendItems(c);
            c.send(m);
        }
    }

    // 37: the deposit's first item of that template goes back to the bag (the deposit tab's use).
    static void takeOut(Client c, int id) throws IOException {
        Player p = c.player;
        for (Item item : p.deposit) {
            if (item.id == id) {
                if (give(p, item)) {
                    p.deposit.remove(item);
                    // the ones after it move up a place
                    for (int i = 0; i < p.deposit.size(); ++i) p.deposit.get(i).slot = i;
                }
                break;
            }
        }
        sendItems(c);
    }

    // -85: one item of the draw grid, picked at random, goes into the bag; the answer names it.
    static void draw(Client c) throws IOException {
        Player p = c.player;
        if (p.grid.length == 0) return;
        Item won = p.grid[(int)(Math.random() * p.grid.length)];
        give(p, new Item(won.id, won.quantity, won.upgradeLevel, won.attributes));
        Msg m = new Msg(-85);
        m.writeShort(won.id);
        m.writeByte(won.upgradeLevel);
        sendItems(c);
        c.send(m);
    }

    // -52: what breaking a worn bag item down gives (two stones, a fire stone a level and one); -51
    // breaks it.
    // The items change first, then the window gets its answer; a refused request changes nothing.
    static void dismantle(Client c, int id, int slot, boolean breakIt) throws IOException {
        Player p = c.player;
        Item item = bagItem(p, slot);
        if (item == null || item.id != id || type(item) >= 10) return;
        Item[] parts = { new Item(1, 1), new Item(1, 1), new Item(300, item.upgradeLevel + 1) };
        if (breakIt) {
            p.bag[slot] = null;
            for (Item part : parts) give(p, part);
            c.send(new Msg(-51));
            sendItems(c);
            return;
        }
        Msg m = new Msg(-52);
        m.writeByte(parts.length);
        for (Item part : parts) part.writeFull(m);
        c.send(m);
    }

    // 106: the arrows of the backpack slots load the bow's group (up to its limit).
    static void load(Client c, DataInputStream in) throws IOException {
        Player p = c.player;
        int group = in.readInt();
        Item[] from = container(p, in.readInt());
        int slot = in.readByte();
        Item bow = slot >= 0 && slot < from.length ? from[slot] : null;
        int n = in.readInt();
        if (bow != null && group >= 0 && group < 2) {
            String[] options = bow.attributes.split(";");
            String[] g = options[group].split(",");
            int load = Integer.parseInt(g[1]);
            int limit = Integer.parseInt(g[2]);
            for (int i = 0; i < n; ++i) {
                Item box = bagItem(p, in.readByte());
                if (box != null && box.id == 160 && load < limit) {
                    load = Math.min(limit, load + 20 * box.quantity);
                    p.bag[box.slot] = null;
                }
            }
            options[group] = g[0] + "," + load + "," + limit;
            bow.attributes = String.join(";", options);
            Msg m = new Msg(106);
            bow.writeFull(m);
            sendItems(c);
            c.send(m);
        }
    }

    // -46: enchant stones (power: one a stone) raise one option of the main item; each level costs
    // ENCHANT_COSTS[level] and the stones that buy nothing stay.
    static void enchant(Client c, DataInputStream in) throws IOException {
        Player p = c.player;
        Item[] from = container(p, in.readByte());
        int slot = in.readShort();
        Item main = slot >= 0 && slot < from.length ? from[slot] : null;
        int n = in.readByte();
        Vector<Item> stones = new Vector<>();
        for (int i = 0; i < n; ++i) {
            Item s = bagItem(p, in.readShort());
            if (s != null && (stones.isEmpty() || stones.get(0).id == s.id)) stones.add(s);
        }
        if (main != null && !stones.isEmpty()) {
            int effect = stones.get(0).id;
            int power = 0;
            for (Item s : stones) power += s.quantity;
            // the option of that effect, "effect,value,level", is the one that rises
            String kept = "";
            int level = 0;
            for (String o : main.attributes.split(";")) {
                if (o.startsWith(effect + ",")) level = Integer.parseInt(o.split(",")[2]);
                else if (!o.isEmpty()) kept += (kept.isEmpty() ? "" : ";") + o;
            }
            int spent = 0;
            while (level + 1 < ENCHANT_COSTS.length && spent + ENCHANT_COSTS[level + 1] <= power) {
                spent += ENCHANT_COSTS[++level];
            }
            for (Item s : stones) {
                int use = Math.min(spent, s.quantity);
                spent -= use;
                take(p, s.slot, use);
            }
            main.attributes = (kept.isEmpty() ? "" : kept + ";") + effect + "," + 5 * level + "," + level;
            Msg m = new Msg(-46);
            main.writeFull(m);
            sendItems(c);
            c.send(m);
        }
    }

    // -69: one more enchant option slot for 500, 1000 then 1500 coins.
    static void addOptionSlot(Client c) throws IOException {
        Player p = c.player;
        int[] costs = { 500, 1000, 1500 };
        if (p.optionSlots < 3 && p.gold >= costs[p.optionSlots]) {
            p.gold -= costs[p.optionSlots++];
        }
        Msg m = new Msg(-69);
        m.writeByte(p.optionSlots);
        sendItems(c);
        c.send(m);
    }

    // 104: the second blade and the material go; the first takes the higher level, plus one.
    static void fuse(Client c, DataInputStream in) throws IOException {
        Player p = c.player;
        Item[] fa = container(p, in.readByte());
        int sa = in.readShort();
        Item[] fb = container(p, in.readByte());
        int sb = in.readShort();
        Item material = bagItem(p, in.readShort());
        Item a = sa >= 0 && sa < fa.length ? fa[sa] : null;
        Item b = sb >= 0 && sb < fb.length ? fb[sb] : null;
        if (a != null && b != null && a != b && material != null && type(a) < 10 && type(a) == type(b)) {
            a.upgradeLevel = (byte) (Math.max(a.upgradeLevel, b.upgradeLevel) + 1);
            fb[sb] = null;
            take(p, material.slot, 1);
            Msg m = new Msg(104);
            a.writeFull(m);
            sendItems(c);
            c.send(m);
        }
    }

    // 107: the materials' worth against the level's price gives the chance; coins pay 100 a level.
    // Each material counts once, as the window counts it, and one of its stack goes.
    // The answer: 1 the item rose, 2 it failed.
    static void upgrade(Client c, DataInputStream in) throws IOException {
        Player p = c.player;
        Item[] from = container(p, in.readInt());
        int slot = in.readShort();
        Item luck = bagItem(p, in.readShort());
        int n = in.readInt();
        Item item = slot >= 0 && slot < from.length ? from[slot] : null;
        int worth = 0;
        for (int i = 0; i < n; ++i) {
            Item s = bagItem(p, in.readShort());
            if (s != null && s.id < MATERIAL_WORTH.length) {
                worth += MATERIAL_WORTH[s.id];
                take(p, s.slot, 1);
            }
        }
        if (item == null || item.upgradeLevel >= 100) {
            sendItems(c);
            return;
        }
        int next = item.upgradeLevel + 1;
        p.gold = Math.max(0, p.gold - 100 * next);
        int chance = worth * 100 / (20 * next) + (luck != null && luck.id == 162 ? 3 : 0);
        if (luck != null && luck.id == 162) take(p, luck.slot, 1);
        boolean rose = Math.random() * 100 < chance;
        if (rose) item.upgradeLevel = (byte) next;
        Msg m = new Msg(107);
        m.writeByte(rose ? 1 : 2);
        item.writeFull(m);
        sendItems(c);
        c.send(m);
    }

    // -53: a map piece and a map corner join into a stone chest; other pieces stay.
    static void handIn(Client c, DataInputStream in) throws IOException {
        Player p = c.player;
        Vector<Integer> ids = new Vector<>();
        for (int n = in.readByte(), i = 0; i < n; ++i) ids.add((int)in.readShort());
        if (ids.contains(171) && ids.contains(172)) {
            for (int id : new int[] { 171, 172 }) {
                for (Item item : p.bag) {
                    if (item != null && item.id == id) {
                        take(p, item.slot, 1);
                        break;
                    }
                }
            }
            give(p, new Item(277, 1));
        }
        sendItems(c);
    }

    // 158: coins to another player by name, and a fee of one in a hundred.
    static void transfer(Client c, String name, int amount) throws IOException {
        Player to = null;
        for (Account a : accounts) {
            for (Player q : a.players) {
                if (q.name.equals(name)) to = q;
            }
        }
        Msg m = new Msg(158);
        boolean ok = to != null && to != c.player && amount > 0 && amount + amount / 100 <= c.player.gold;
        if (ok) {
            c.player.gold -= amount + amount / 100;
            to.gold += amount;
        }
        m.writeBoolean(ok);
        sendItems(c);
        c.send(m);
    }

    // --- army

    // the windows that the "Army" picks of a map character's menu (NPC_ITEMS) open: the army
    // window types, then formation, training, the battle line-up and the market
    static final int[] ARMY_TYPES = { 61, 60, 62, 63, 69, 70, 78 };
    // the battle line-up: what a unit adds (index: its id, from 993 on its id - 993, as the client
    // counts it: the upgrade materials 0-11, then the units 12-17) is also the total a group must
    // pass for each level, whose unit (the same index) costs the price of that level
    static final int[] THRESHOLDS = { 0, 10, 20, 40, 70, 110, 160, 230, 320, 440, 600, 800, 1000, 2000, 4000, 8000, 16000, 32000 };
    static final long[] LEVEL_PRICES = { 0, 10, 20, 50, 100, 200, 400, 800, 1500, 3000, 6000, 12000, 100, 200, 400, 800, 1600, 3200 };
    static final String[] CATEGORIES = { "All", "Worn", "Units", "Other" };
    // the fees of a sale, by the option picked; each 10 buys an hour
    static final int[] SALE_FEES = { 10, 20, 30, 60, 100 };
    static final int PAGE = 8;

    // One listing of the market.
    static class Listing {
        long id;
        Player seller;
        int price;
        long end;
        Item item;
    }

    static final Vector<Listing> market = new Vector<>();
    static long nextListing = 1;

    // The market opens with a merchant's listings for a day.
    static {
        Player merchant = new Player();
        merchant.name = "Merchant";
        int[][] stock = { { 1007, 400 }, { 1006, 150 }, { 24, 800 }, { 20, 300 }, { 658, 250 }, { 1005, 90 }, { 310, 200 }, { 22, 260 }, { 23, 650 }, { 1008, 900 } };
        for (int[] s : stock) {
            Listing l = new Listing();
            l.id = nextListing++;
            l.seller = merchant;
            l.price = s[1];
            l.end = System.currentTimeMillis() + 24 * 3600000L - l.id * 60000L;
            l.item = new Item(s[0], 1);
            market.add(l);
        }
    }

    static void openArmyWindow(Client c, int pick) throws IOException {
        Msg m = new Msg(ARMY_WINDOW);
        if (pick < ARMY_TYPES.length) {
            m.writeByte(0);
            m.writeByte(ARMY_TYPES[pick]);
            m.writeUTF(NPC_ITEMS[6][pick + 1]);
        } else if (pick < 9) {
            m.writeByte(pick - 6);
        } else if (pick == 9) {
            m.writeByte(3);
            m.writeByte(THRESHOLDS.length);
            for (int i = 0; i < THRESHOLDS.length; ++i) {
                m.writeInt(THRESHOLDS[i]);
                m.writeLong(LEVEL_PRICES[i]);
            }
        } else {
            m.writeByte(4);
            m.writeByte(CATEGORIES.length);
            for (String s : CATEGORIES) m.writeUTF(s);
        }
        c.send(m);
    }

    // The option list "id,value,level;..." of an item, as int triples.
    static Vector<int[]> options(Item item) {
        Vector<int[]> v = new Vector<>();
        for (String o : item.attributes.split(";")) {
            String[] f = o.split(",");
            if (f.length == 3) v.add(new int[] { Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()) });
        }
        return v;
    }

    static String join(Vector<int[]> options) {
        StringBuilder b = new StringBuilder();
        for (int[] o : options) b.append(b.length() > 0 ? ";" : "").append(o[0] + "," + o[1] + "," + o[2]);
        return b.toString();
    }

    static int templateInt(Item item, int field) {
        String[] t = template(item.id);
        return t == null ? 0 : Integer.parseInt(t[field]);
    }

    static String name(Item item) {
        String[] t = template(item.id);
        return t == null ? "item " + item.id : t[1];
    }

    // A notice for the answer of a request (command): the items changed first when changed.
    static void answer(Client c, int command, boolean changed, String text, int slot) throws IOException {
        if (changed) sendItems(c);
        Msg m = new Msg(command);
        m.writeUTF(text);
        if (slot != -2) m.writeShort(slot);
        c.send(m);
    }

    // -20, -34, -39 (army layout): the type (not for -20), the count, each item's bag and slot, and
    // for 68-71 the option. The items fit the type and go; the player pays the cost the window shows.
    static void sendArmy(Client c, int command, DataInputStream in) throws IOException {
        Player p = c.player;
        int type = command == -20 ? 78 : in.readByte();
        int n = in.readByte();
        Vector<Item> items = new Vector<>();
        for (int i = 0; i < n; ++i) {
            Item it = container(p, in.readByte())[in.readShort()];
            if (it != null && !items.contains(it)) items.add(it);
        }
        int option = command == -39 ? in.readByte() : -1;
        int kind = type == 61 || type == 69 ? 1 : type == 60 || type == 68 ? 2 : type == 62 || type == 71 ? 3 : 4;
        long cost = type == 68 ? 350 : type >= 69 && type <= 71 ? 200 : 0;
        for (Item it : items) {
            int charges = 0;
            int fee = 0;
            for (int[] o : options(it)) {
                if (o[0] == 353 || o[0] == 565 || o[0] == 563 || o[0] == 567) {
                    charges = o[1];
                    int level = templateInt(it, 6);
                    fee = level / 10 == 6 ? 600 : 100 * (level / 10) - 100;
                    fee *= o[2] >= 2 ? 2 : o[2] == 1 ? 1 : 0;
                }
            }
            if (type == 78 ? charges <= 0 : templateInt(it, 4) != kind) {
                answer(c, command, false, name(it) + " does not fit here.", -2);
                return;
            }
            cost += charges + fee;
        }
        if (items.isEmpty()) {
            answer(c, command, false, "Place something first.", -2);
        } else if (p.gold < cost) {
            answer(c, command, false, "That takes " + cost + " gold.", -2);
        } else {
            p.gold -= cost;
            for (Item it : items) container(p, 0)[it.slot] = null;
            answer(c, command, true, items.size() + " sent" + (option >= 0 ? " with option " + (option + 1) : "") + " for " + cost + " gold.", -2);
        }
    }

    // -39 (formation layout): the main item's container and slot; the answer tells its options.
    static void formPreview(Client c, int container, int slot) throws IOException {
        Item it = container(c.player, container)[slot];
        int n = 0;
        for (int[] o : options(it)) if (o[2] <= 2) ++n;
        answer(c, -39, false, name(it) + ": " + n + " options may be formed, 100 gold each.", -2);
    }

    // -38: the main item, the forming stone's slot and the option picked: it goes up one level.
    static void form(Client c, DataInputStream in) throws IOException {
        Player p = c.player;
        Item it = container(p, in.readByte())[in.readShort()];
        Item stone = bagItem(p, in.readShort());
        int pick = in.readByte();
        Vector<int[]> all = options(it);
        Vector<int[]> open = new Vector<>();
        for (int[] o : all) if (o[2] <= 2) open.add(o);
        if (stone == null || stone.id != 658) {
            answer(c, -38, false, "A forming stone is needed.", -1);
        } else if (pick < 0 || pick >= open.size()) {
            answer(c, -38, false, name(it) + " has no option to form.", -1);
        } else if (p.gold < 100) {
            answer(c, -38, false, "Forming costs 100 gold.", -1);
        } else {
            p.gold -= 100;
            take(p, stone.slot, 1);
            open.get(pick)[2]++;
            it.attributes = join(all);
            answer(c, -38, true, name(it) + " is formed.", it.slot);
        }
    }

    // -50: the count, then each item's container and slot, the main item first. The others are used
    // up: their options add to the main one's, and each that is an effect adds a tier (6 gold each).
    static void train(Client c, DataInputStream in) throws IOException {
        Player p = c.player;
        int n = in.readInt();
        Vector<Item> items = new Vector<>();
        for (int i = 0; i < n; ++i) {
            Item it = container(p, in.readInt())[in.readShort()];
            if (it != null && !items.contains(it)) items.add(it);
        }
        Vector<int[]> sum = new Vector<>();
        int tiers = 0;
        for (int i = 0; i < items.size(); ++i) {
            for (int[] o : options(items.get(i))) {
                int[] same = null;
                for (int[] s : sum) if (s[0] == o[0]) same = s;
                if (same != null) same[1] += o[1];
                else sum.add(o);
            }
            for (String e : EFFECTS) {
                if (i > 0 && e.split("\\|")[1].equalsIgnoreCase(name(items.get(i)))) {
                    sum.add(new int[] { Integer.parseInt(e.split("\\|")[0]), 0, 0 });
                    ++tiers;
                }
            }
        }
        if (tiers == 0) {
            answer(c, -50, false, "Nothing to train with.", -1);
        } else if (p.gold < tiers * 6) {
            answer(c, -50, false, "Training costs " + tiers * 6 + " gold.", -1);
        } else {
            p.gold -= tiers * 6;
            Item main = items.get(0);
            for (int i = 1; i < items.size(); ++i) take(p, items.get(i).slot, items.get(i).quantity);
            main.attributes = join(sum);
            main.upgradeLevel = (byte) tiers;
            answer(c, -50, true, name(main) + " trained to tier " + tiers + ".", main.slot);
        }
    }

    // 108: the side, the count and each unit's bag slot. With the chance that the group's worth
    // gives for the next level, the units become that level's unit; the price is paid either way.
    // The index of an item in the line-up's and the upgrade's tables: its id, from 993 on its id - 993.
    static int index(Item it) {
        return it.id > 11 ? it.id - 993 : it.id;
    }

    static void lineUp(Client c, DataInputStream in) throws IOException {
        Player p = c.player;
        boolean side = in.readBoolean();
        int n = in.readByte();
        Vector<Item> units = new Vector<>();
        int worth = 0;
        for (int i = 0; i < n; ++i) {
            Item it = bagItem(p, in.readShort());
            if (it != null && index(it) >= 0 && index(it) < THRESHOLDS.length && !units.contains(it)) {
                units.add(it);
                worth += THRESHOLDS[index(it)];
            }
        }
        int level = THRESHOLDS.length - 1;
        while (level >= 0 && worth <= THRESHOLDS[level]) --level;
        if (units.size() < 2 || level < 0 || level + 1 >= THRESHOLDS.length) {
            answer(c, 108, false, "No level to reach with these units.", -1);
        } else if (p.gold < LEVEL_PRICES[level + 1]) {
            answer(c, 108, false, "That level costs " + LEVEL_PRICES[level + 1] + " gold.", -1);
        } else {
            p.gold -= LEVEL_PRICES[level + 1];
            if (new java.util.Random().nextInt(100) >= worth * 100 / THRESHOLDS[level + 1]) {
                answer(c, 108, true, "The units did not hold together.", -1);
                return;
            }
            for (Item it : units) take(p, it.slot, 1);
            Item made = new Item(level + 1 > 11 ? level + 1 + 993 : level + 1, 1);
            made.locked = side;
            give(p, made);
            answer(c, 108, true, "The units form a " + name(made) + ".", made.slot);
        }
    }

    static void writeListing(Msg m, Listing l) throws IOException {
        m.writeLong(l.id);
        m.writeUTF(l.seller.name);
        m.writeInt(l.price);
        m.writeLong(l.end / 1000);
        l.item.writeFull(m);
    }

    static Listing listing(long id) {
        for (Listing l : market) if (l.id == id) return l;
        return null;
    }

    // 100: the gold and the player's own listings.
    static void ownListings(Client c) throws IOException {
        Msg m = new Msg(100);
        m.writeInt((int) c.player.gold);
        Vector<Listing> own = new Vector<>();
        for (Listing l : market) if (l.seller == c.player) own.add(l);
        m.writeShort(own.size());
        for (Listing l : own) writeListing(m, l);
        c.send(m);
    }

    // 101: category (0 all, 1 worn, 2 units, 3 other), filter (0 newest, 1 oldest, 2 cheapest,
    // 3 dearest, 4 ending first, 5 by name) and page (past the last: the last).
    static void marketPage(Client c, int category, int filter, int page) throws IOException {
        Vector<Listing> v = new Vector<>();
        long now = System.currentTimeMillis();
        for (Listing l : market) {
            int type = type(l.item);
            int cat = type < 10 ? 1 : index(l.item) >= MATERIAL_WORTH.length && index(l.item) < THRESHOLDS.length ? 2 : 3;
            if (l.end > now && l.seller != c.player && (category == 0 || category == cat)) v.add(l);
        }
        java.util.Comparator<Listing> order = filter == 2 || filter == 3 ? java.util.Comparator.comparingInt(l -> l.price)
            : filter == 5 ? java.util.Comparator.comparing(l -> name(l.item)) : java.util.Comparator.comparingLong(l -> l.end);
        v.sort(filter == 0 || filter == 3 ? order.reversed() : order);
        int last = Math.max(0, (v.size() - 1) / PAGE);
        page = Math.max(0, Math.min(page, last));
        Msg m = new Msg(101);
        m.writeShort(page);
        int to = Math.min(v.size(), (page + 1) * PAGE);
        m.writeShort(to - page * PAGE);
        for (int i = page * PAGE; i < to; ++i) writeListing(m, v.get(i));
        c.send(m);
    }

    static void marketAnswer(Client c, int command, boolean changed, String text) throws IOException {
        if (changed) sendItems(c);
        Msg m = new Msg(command);
        m.writeUTF(text);
        m.writeInt((int) c.player.gold);
        c.send(m);
    }

    // 98: buys a listing; the seller gets the price.
    static void buy(Client c, long id) throws IOException {
        Player p = c.player;
        Listing l = listing(id);
        if (l == null || l.end <= System.currentTimeMillis()) {
            marketAnswer(c, 98, false, "That listing is gone.");
        } else if (l.seller == p) {
            marketAnswer(c, 98, false, "That is your own listing.");
        } else if (p.gold < l.price) {
            marketAnswer(c, 98, false, "Not enough gold.");
        } else if (freeSlot(p.bag) < 0) {
            marketAnswer(c, 98, false, "Your bag is full.");
        } else {
            p.gold -= l.price;
            l.seller.gold += l.price;
            market.remove(l);
            give(p, l.item);
            marketAnswer(c, 98, true, "You bought " + name(l.item) + ".");
        }
    }

    // -19: takes an own listing back into the bag.
    static void withdraw(Client c, long id) throws IOException {
        Player p = c.player;
        Listing l = listing(id);
        if (l == null || l.seller != p) {
            marketAnswer(c, -19, false, "That is not your listing.");
        } else if (freeSlot(p.bag) < 0) {
            marketAnswer(c, -19, false, "Your bag is full.");
        } else {
            market.remove(l);
            give(p, l.item);
            marketAnswer(c, -19, true, name(l.item) + " is back in your bag.");
        }
    }

    // 99: lists a bag item at a price for the hours that the fee buys.
    static void sell(Client c, int slot, int fee, int price) throws IOException {
        Player p = c.player;
        Item it = bagItem(p, slot);
        if (it == null || it.locked || it.expireTime != -1) {
            marketAnswer(c, 99, false, "That item cannot be sold.");
        } else if (price <= 0 || fee < 0 || fee >= SALE_FEES.length) {
            marketAnswer(c, 99, false, "Give a price and a fee.");
        } else if (p.gold < SALE_FEES[fee]) {
            marketAnswer(c, 99, false, "Not enough gold for the fee.");
        } else {
            p.gold -= SALE_FEES[fee];
            p.bag[slot] = null;
            Listing l = new Listing();
            l.id = nextListing++;
            l.seller = p;
            l.price = price;
            l.end = System.currentTimeMillis() + SALE_FEES[fee] / 10 * 3600000L;
            l.item = it;
            market.add(l);
            marketAnswer(c, 99, true, name(it) + " is listed for " + price + " gold.");
        }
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
                            sendItemTables(c);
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
        new Thread(() -> {
            for (int second = 1; ; ++second) {
                try {
                    Thread.sleep(1000);
                    synchronized (GameServer.class) {
                        fights(second);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        System.out.println("server list: http://" + HOST + ":" + httpPort + "/serverlist.txt, game: " + HOST + ":" + gamePort);
    }
}
