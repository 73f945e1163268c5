package unnamed;

import java.util.Vector;

/**
 * Work to run after a number of world ticks (the player's tick counts them down).
 */
public class Scheduler {
    private static Vector tasks = new Vector();
    private static Vector due = new Vector();

    public static void schedule(Runnable task, int ticks) {
        tasks.addElement(new Object[] { task, new int[] { ticks } });
    }

    public static void tick() {
        for (int i = tasks.size() - 1; i >= 0; --i) {
            Object[] t = (Object[])tasks.elementAt(i);
            int[] left = (int[])t[1];
            if (--left[0] <= 0) {
                tasks.removeElementAt(i);
                due.addElement(t[0]);
            }
        }
        // run after the scan: a task may schedule another
        while (due.size() > 0) {
            Runnable r = (Runnable)due.elementAt(0);
            due.removeElementAt(0);
            try {
                r.run();
            } catch (Exception e) {
                Log.logException(e);
            }
        }
    }
}
