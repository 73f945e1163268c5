package unnamed;

/**
 * The desktop window that shows the game: full screen or windowed, and its size. The choices are
 * kept in Settings (1 full screen, 0 windowed) so they hold at the next start.
 */
public class Window {
    private static Window instance;
    public int width;
    public int height;

    public static Window get() {
        if (instance == null) {
            instance = new Window();
        }
        return instance;
    }

    // the Swing frame when the launcher opened one; none when running without a window
    private javax.swing.JFrame frame() {
        return GameContext.app instanceof Launcher ? ((Launcher)GameContext.app).window : null;
    }

    public void setFullscreen(boolean on) {
        Settings.getInstance().setBool(1, on);
        // full screen is not windowed, and a window is not full screen
        Settings.getInstance().setBool(0, !on);
        javax.swing.JFrame f = this.frame();
        if (f != null) {
            // a window of fixed size can't take the whole screen
            f.setResizable(on);
            f.setExtendedState(on ? java.awt.Frame.MAXIMIZED_BOTH : java.awt.Frame.NORMAL);
            // a fixed frame keeps the size it had when maximised: give it back the view's size
            if (!on) f.pack();
        }
    }

    public void setWindowed(boolean on) {
        this.setFullscreen(!on);
    }

    /** Gives the window's view a new size in pixels; the game draws at that size from the next frame. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        GameContext.display.frame = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        if (GameContext.app instanceof Launcher) {
            ((Launcher)GameContext.app).loop.initialize();
        }
        javax.swing.JFrame f = this.frame();
        if (f != null) {
            f.getContentPane().setPreferredSize(new java.awt.Dimension(width, height));
            f.pack();
        }
    }
}
