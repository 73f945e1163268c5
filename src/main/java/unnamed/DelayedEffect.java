package unnamed;

import java.util.Vector;

/**
 * A hit that lands on a unit later: the effect parts to apply, who caused it and when it is due.
 */
public class DelayedEffect {
    public Vector effect = new Vector();
    public Entity source;
    public long dueTime;

    public DelayedEffect(Vector effect, Entity source, long dueTime) {
        this.effect = effect;
        this.source = source;
        this.dueTime = dueTime;
    }

    public boolean isDue() {
        return Log.currentTimeMillis() >= this.dueTime;
    }
}
