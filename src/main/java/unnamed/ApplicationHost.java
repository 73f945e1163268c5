package unnamed;

/**
 * Services of the running application: its platform type, logging, graphics, input,
 * exit and posting of runnables.
 */
public interface ApplicationHost {
    /**
     * The platform kinds that getType can return. Code that branches on the platform compares
     * against these.
     */
    public enum ApplicationType {Android, Desktop, HeadlessDesktop, Applet, WebGL, iOS}

    public ApplicationType getType();
    public void log (String tag, String message, Throwable exception);

    public void log (String tag, String message);

    public void debug (String tag, String message);

    public AppGraphics getGraphics();



    public void exit();

    public AppInput getInput();


    public void postRunnable(Runnable runnable);
}
