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
    // a notice the player sees: byte kind, String text
    static final int NOTICE = -125;
    // the friend lists and the group, changed by another player
    static final int FRIENDS = 78;
    static final int GROUP = 80;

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
            writeFriends(m, this);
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
                    notice(c, "Your name is now " + name + ".");
                }
                break;
            }

            // --- the world

            // --- combat

            // --- menus and dialogs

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
            case 41: // create a group
            case 42: // open the group to anyone, or close it
            case 44: // leave the group
            case 45: // the open groups
            case 46: // make a member the leader
            case 47: // expel a member
            case 40: // ask a player into the group
            case 39: { // join the open group that a player leads
                String name = command >= 46 || command <= 40 ? in.readUTF() : "";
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
        if ((command == 41 || command == 40) && g == null) {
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
        } else if (command == 40 && leads && other != null && theirs == null && clientOf(other) != null && g.members.size() < PARTY_SIZE) {
            g.members.add(other);
        } else if (command == 39 && g == null && theirs != null && theirs.open && theirs.members.firstElement() == other && theirs.members.size() < PARTY_SIZE) {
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
        System.out.println("server list: http://" + HOST + ":" + httpPort + "/serverlist.txt, game: " + HOST + ":" + gamePort);
    }
}
