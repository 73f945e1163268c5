package unnamed;

/**
 * A piece of work queued on GameLoop.pendingTasks, run on the loop thread.
 */
public class Task {
    private Runnable work;

    public Task(Runnable work) {
        this.work = work;
    }

    public void run() {
        this.work.run();
    }
}
