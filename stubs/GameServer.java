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
    // combat: the tables of the fights, the map's units, a unit's attack on the player, the exits
    static final int COMBAT_TABLES = 58, MAP_UNITS = 59, UNIT_ATTACK = 60, MAP_EXITS = 61;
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
                enterMap(c);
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
            case SKILL_USE:
                useSkill(c, in.readShort(), in.readShort());
                break;

            // --- menus and dialogs

            // --- chat and friends

            // --- mail

            // --- items

            // --- army

            // --- shops and events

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
        onMap.remove(c);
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

    // The player's skills by id: power, missile and hit effect; unknown ids are the basic attack (0).
    static final int[][] skills = { { 20, 2, 3 }, { 35, 1, 2 } };

    // The places the exits lead to; an exit: place, left, top, right, bottom.
    static final String[] places = { "Forest Path", "Old Harbor Gate" };
    static final int[][] exits = { { 0, 20, 220, 40, 250 }, { 1, 360, 220, 380, 250 } };

    // A unit on the map: its kind, level, where it stands, health, afterimages, when it fell (ms,
    // 0 standing) and the client whose player it fights.
    static class Unit {
        int id, type, level, x, y, health;
        boolean afterimages;
        long fellAt;
        Client foe;
    }

    static final Vector<Unit> units = new Vector<>();
    // the clients whose players are on the map
    static final Vector<Client> onMap = new Vector<>();
    static final java.util.Random random = new java.util.Random();

    static {
        int[][] placed = { { 0, 1, 90, 240 }, { 0, 2, 170, 240 }, { 1, 3, 250, 240 }, { 2, 4, 320, 190 } };
        for (int[] p : placed) {
            Unit u = new Unit();
            u.id = nextId++;
            u.type = p[0];
            u.level = p[1];
            u.x = p[2];
            u.y = p[3];
            u.health = unitTypes[u.type].maxHealth;
            u.afterimages = u.type == 2;
            units.add(u);
        }
    }

    // The player enters the map: the tables, the units and the exits.
    static void enterMap(Client c) throws IOException {
        c.send(tables());
        c.send(unitsMessage(true, units));
        Msg m = new Msg(MAP_EXITS);
        m.writeByte(exits.length);
        for (int[] e : exits) {
            m.writeShort(0);
            for (int v : e) m.writeShort(v);
            m.writeShort(0);
            m.writeShort(0);
        }
        c.send(m);
        if (!onMap.contains(c)) onMap.add(c);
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

    static void toMap(Msg m) {
        for (Client c : onMap) c.send(m);
    }

    // The player's skill hits a unit: the damage grows with the skill's power and the player's
    // level against the unit's; a unit at 0 falls and drops its items around it.
    static void useSkill(Client c, int skill, int target) throws IOException {
        Unit u = null;
        for (Unit v : units) if (v.id == target) u = v;
        if (u == null || u.health <= 0 || c.player == null || c.player.health <= 0) return;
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
        if (u.health == 0) u.fellAt = System.currentTimeMillis();
        c.send(m);
        // the other players see the unit's health fall
        Vector<Unit> hit = new Vector<>();
        hit.add(u);
        Msg update = unitsMessage(false, hit);
        for (Client o : onMap) if (o != c) o.send(update);
    }

    // Every second: a unit that fights a player strikes back every fourth second, and a unit that
    // fell ten seconds ago stands up again with full health.
    static void fights(int second) throws IOException {
        Vector<Unit> risen = new Vector<>();
        for (Unit u : units) {
            if (u.health > 0 && u.foe != null && second % 4 == 0) {
                Player p = u.foe.player;
                if (!onMap.contains(u.foe) || p == null || p.health <= 0) {
                    u.foe = null;
                    continue;
                }
                int damage = Math.max(1, unitTypes[u.type].power * (9 + u.level) / (9 + p.level));
                p.health = Math.max(0, p.health - damage);
                Msg m = new Msg(UNIT_ATTACK);
                m.writeShort(u.id);
                m.writeInt(damage);
                m.writeInt(p.health);
                u.foe.send(m);
            }
            else if (u.health == 0 && System.currentTimeMillis() - u.fellAt >= 10000) {
                u.health = unitTypes[u.type].maxHealth;
                u.foe = null;
                risen.add(u);
            }
        }
        if (!risen.isEmpty()) toMap(unitsMessage(false, risen));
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
