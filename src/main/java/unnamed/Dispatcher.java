package unnamed;

/**
 * Turns each message from the server into the change or the screen it stands for, on the loop
 * thread. A reply carries its request's command id; messages that the server sends unasked have
 * the ids below.
 */
public class Dispatcher {
    public static void handle(Packet packet) {
        try {
            switch (packet.command) {
                default:
                    Log.warn("unhandled message " + packet.command);
            }
        }
        catch (Exception e) {
            Log.logException(e);
        }
        finally {
            packet.close();
        }
    }
}
