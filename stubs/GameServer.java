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

    // --- the state

    static class Account {
        String name;
        String email;
        String password;
        Vector<Player> players = new Vector<>();
    }

    static class Player {
        int id;
        String name;
        Account account;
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

            // --- the world

            // --- combat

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
