package unnamed;

/**
 * Keeps frames running without drawing while the loop is resumed on a platform that pauses
 * rendering.
 */
public class ThreadTask implements Runnable {
    private GameLoop loop;

    public ThreadTask(GameLoop loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        while (GameLoop.isResumed(this.loop)) {
            GameLoop.tickWithoutRender(this.loop, false);
        }
    }
}
