/*
 * Queues packets and writes them to the Connection from a separate daemon thread. Callers hand
 * packets to send, which appends under the queue's lock and wakes the thread; run takes them
 * oldest first and writes each while enabled. stop clears running and disconnects.
 */
package unnamed;

import java.util.Vector;

/**
 * Sends queued packets to the server on its own thread, so the loop never waits on the socket.
 */
public class ActionSender implements Runnable {
    private static ActionSender instance;
    public Vector queue = new Vector();
    public boolean running;
    public boolean enabled;
    private Thread thread;

    public static ActionSender getInstance() {
        if (instance == null) {
            instance = new ActionSender();
        }
        return instance;
    }

    public void start() {
        this.enabled = true;
        // A new thread starts only when none is alive, so repeated calls never add a second reader
        // of the queue.
        if (this.thread == null || !this.thread.isAlive()) {
            this.thread = new Thread(this, "sender");
            this.thread.setDaemon(true);
            this.thread.start();
        }
    }

    public void stop() {
        this.running = false;
        Connection.getInstance().disconnect();
    }

    public void send(Packet packet) {
        synchronized (this.queue) {
            this.queue.addElement(packet);
            this.queue.notifyAll();
        }
    }

    @Override
    public void run() {
        while (this.running) {
            Packet packet = null;
            synchronized (this.queue) {
                if (this.queue.isEmpty()) {
                    try {
                        // The 100 ms cap makes the loop recheck running even when nothing is
                        // queued.
                        this.queue.wait(100);
                    }
                    catch (InterruptedException e) {
                        return;
                    }
                }
                else {
                    packet = (Packet)this.queue.remove(0);
                }
            }
            // Writing outside the lock keeps send from blocking during socket output; with enabled
            // false the packet is dropped.
            if (packet != null && this.enabled) {
                Connection.getInstance().write(packet);
            }
        }
    }
}
