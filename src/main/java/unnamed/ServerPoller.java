package unnamed;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Polls the servers of the tab that a server list shows: it times a connection to each and keeps
 * the time on the entry (ServerEntry.ping), which the list shows next to the server's name.
 */
public class ServerPoller implements Runnable {
    // a server that does not answer within this time counts as down
    private static final int TIMEOUT_MS = 2000;
    private ServerListScreen screen;

    public ServerPoller(ServerListScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        ServerGroup group = ServerListScreen.getGroups(this.screen)[ServerListScreen.getChoice(this.screen).message.selected];
        for (int i = 0; i < group.entries.length; ++i) {
            ServerEntry entry = group.entries[i];
            long start = System.currentTimeMillis();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(entry.host, entry.port), TIMEOUT_MS);
                entry.ping = (int)(System.currentTimeMillis() - start);
            }
            catch (Exception e) {
                // down or unknown host: no time is shown
                entry.ping = -1;
            }
        }
    }
}
