package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * The program without a window, and a local server socket that stands for the game server: the
 * test reads what the client sent and hands the server's messages to the client's dispatcher.
 */
abstract class ClientTest {
    Launcher host;
    ServerSocket server;
    Socket peer;
    DataInputStream in;

    // A message's payload, written field by field as the server writes it.
    interface Body {
        void write(DataOutputStream out) throws Exception;
    }

    // Each test keeps its records in a data folder of its own.
    @BeforeEach
    void dataDir() throws Exception {
        System.setProperty("data.dir", Files.createTempDirectory("data").toString());
    }

    @AfterEach
    void hangUp() throws Exception {
        if (server == null) {
            return;
        }
        Connection.getInstance().disconnect();
        if (peer != null) {
            peer.close();
        }
        server.close();
    }

    // Starts the program as main does and runs frames until the front end shows.
    void launch() {
        host = new Launcher(800, 600);
        toScreen();
    }

    void toScreen() {
        for (int i = 0; i < 200 && !(AppController.getInstance().scene instanceof Screen); ++i) {
            host.step();
        }
    }

    void steps(int n) {
        for (int i = 0; i < n; ++i) {
            host.step();
        }
    }

    void listen(int backlog) throws Exception {
        server = new ServerSocket(0, backlog, InetAddress.getByName("127.0.0.1"));
    }

    // The client connects to the test's server on its first request.
    void useServer() {
        AppController.getInstance().host = "127.0.0.1";
        AppController.getInstance().port = server.getLocalPort();
    }

    // The client connects now, and the test takes the other end.
    void connect() throws Exception {
        Connection.getInstance().connect("127.0.0.1", server.getLocalPort());
        accept();
    }

    void accept() throws Exception {
        server.setSoTimeout(5000);
        peer = server.accept();
        peer.setSoTimeout(5000);
        in = new DataInputStream(peer.getInputStream());
    }

    // The next message that the client sent: command byte, payload length, payload.
    Packet read() throws Exception {
        if (peer == null) {
            accept();
        }
        byte command = in.readByte();
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return new Packet(command, payload);
    }

    // The same, which must be of that command; its payload to read.
    DataInputStream sent(int command) throws Exception {
        Packet p = read();
        assertEquals((byte)command, p.command);
        return new DataInputStream(new ByteArrayInputStream(p.payload));
    }

    static byte[] bytes(Body body) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        body.write(new DataOutputStream(b));
        return b.toByteArray();
    }

    // A message from the server, handled as the loop handles it.
    void feed(int command, Body body) throws Exception {
        Dispatcher.handle(new Packet((byte)command, bytes(body)));
        host.step();
    }

    Display scene() {
        return AppController.getInstance().scene;
    }

    Display top() {
        return scene().top();
    }

    // A touch at logical x, y, as the window sends it.
    void touch(int x, int y) {
        int s = AppController.getInstance().drawScale;
        GameContext.input.current().touchDown(x * s, y * s);
        GameContext.input.current().touchUp(x * s, y * s);
    }

    void click(int x, int y) {
        touch(x, y);
        steps(2);
    }

    void click(Display window, BaseWidget w) {
        click(window.x + w.x + 3, window.y + w.y + 3);
    }

    Button button(Display window, int id) {
        for (Object o : window.children) {
            if (o instanceof Button && ((Button)o).id == id) {
                return (Button)o;
            }
        }
        return null;
    }
}
