package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * The socket to the game server. Its reader thread queues each incoming message as a Task on
 * GameLoop.pendingTasks, so the message is handled on the loop thread.
 */
public class Connection implements Runnable {
    private static Connection instance;
    // Frames left before another request may go out; GameLoop counts it down.
    public static int pending;
    public Socket socket;
    public DataOutputStream out;
    public DataInputStream in;
    public String host;
    public int port;

    public static Connection getInstance() {
        if (instance == null) {
            instance = new Connection();
        }
        return instance;
    }

    public boolean isConnected() {
        return this.socket != null && !this.socket.isClosed();
    }

    public synchronized void connect(String host, int port) throws Exception {
        this.disconnect();
        this.host = host;
        this.port = port;
        this.socket = new Socket(host, port);
        this.out = new DataOutputStream(this.socket.getOutputStream());
        this.in = new DataInputStream(this.socket.getInputStream());
        Thread reader = new Thread(this, "reader");
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void disconnect() {
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        }
        catch (Exception e) {
            Log.logException(e);
        }
        this.socket = null;
    }

    // On the wire: command byte, int payload length, payload.
    public synchronized void write(Packet packet) {
        try {
            if (!this.isConnected()) {
                this.connect(AppController.getInstance().host, AppController.getInstance().port);
            }
            byte[] payload = packet.getPayload();
            this.out.writeByte(packet.command);
            this.out.writeInt(payload.length);
            this.out.write(payload);
            this.out.flush();
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void run() {
        Socket mine = this.socket;
        try {
            DataInputStream input = this.in;
            while (mine == this.socket && !mine.isClosed()) {
                byte command = input.readByte();
                byte[] payload = new byte[input.readInt()];
                input.readFully(payload);
                final Packet packet = new Packet(command, payload);
                GameLoop.pendingTasks.addElement(new Task(() -> Dispatcher.handle(packet)));
            }
        }
        catch (Exception e) {
            // a socket that disconnect closed (Quit, or a new connection) ends the reading, no error
            if (!mine.isClosed()) {
                Log.logException(e);
            }
        }
    }
}
