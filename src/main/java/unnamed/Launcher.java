package unnamed;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Starts the game: creates the host services over AWT, the game loop, and a window that shows the
 * frame image, then drives the loop about 40 times a second on one thread.
 */
public class Launcher implements ApplicationHost {
    public GameLoop loop;
    public JFrame window;
    public JPanel view;
    public volatile boolean running = true;

    public static void main(String[] args) {
        short[] size = Config.getResolution();
        Launcher host = new Launcher(size[0], size[1]);
        if (!java.awt.GraphicsEnvironment.isHeadless()) {
            host.openWindow();
            // the full-screen choice kept from the last run
            Window.get().setFullscreen(Settings.getInstance().getBool(1));
        }
        host.run();
    }

    public Launcher(int width, int height) {
        GameContext.app = this;
        GameContext.display = new AppGraphics(width, height);
        GameContext.gl = GameContext.display;
        GameContext.renderer = GameContext.display;
        GameContext.input = new AppInput();
        // the settings pick the draw scale, so they are read before the loop is made
        Settings.getInstance().load();
        this.loop = new GameInputHandler();
        AppController.getInstance().changeScene(new Client());
        this.loop.onStart();
        this.loop.onResume();
    }

    public void openWindow() {
        this.view = new JPanel() {
            @Override
            protected void paintComponent(java.awt.Graphics g) {
                super.paintComponent(g);
                java.awt.Rectangle r = frameArea(this);
                g.drawImage(GameContext.display.frame, r.x, r.y, r.width, r.height, null);
            }
        };
        // the view's space around a frame that does not fill it
        this.view.setBackground(java.awt.Color.BLACK);
        this.view.setPreferredSize(new Dimension(GameContext.display.getWidth(), GameContext.display.getHeight()));
        this.view.setFocusable(true);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                InputHandler h = GameContext.input.current();
                int[] p = toFrame(e);
                if (h != null) postRunnable(() -> h.touchDown(p[0], p[1]));
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                InputHandler h = GameContext.input.current();
                int[] p = toFrame(e);
                if (h != null) postRunnable(() -> h.touchDragged(p[0], p[1]));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                InputHandler h = GameContext.input.current();
                int[] p = toFrame(e);
                if (h != null) postRunnable(() -> h.touchUp(p[0], p[1]));
            }

            // the point of the frame image under the mouse, where the view draws the frame
            int[] toFrame(MouseEvent e) {
                java.awt.Rectangle r = frameArea(view);
                return new int[] { (e.getX() - r.x) * GameContext.display.getWidth() / r.width, (e.getY() - r.y) * GameContext.display.getHeight() / r.height };
            }
        };
        this.view.addMouseListener(mouse);
        this.view.addMouseMotionListener(mouse);
        this.view.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                InputHandler h = GameContext.input.current();
                // a key that types a character comes through keyTyped alone, so a field takes it once;
                // of the others only control codes, Delete and the arrows go on, as a field types a
                // code from ' ' up as a character (End would type '#', Ctrl+V a 'V')
                char c = e.getKeyChar();
                int k = e.getKeyCode();
                if (h != null && (c < ' ' || c == 127 || c == KeyEvent.CHAR_UNDEFINED) && (k < ' ' || k == KeyEvent.VK_DELETE || k >= KeyEvent.VK_LEFT && k <= KeyEvent.VK_DOWN)) postRunnable(() -> h.keyDown(k));
            }

            @Override
            public void keyReleased(KeyEvent e) {
                InputHandler h = GameContext.input.current();
                if (h != null) postRunnable(() -> h.keyUp(e.getKeyCode()));
            }

            @Override
            public void keyTyped(KeyEvent e) {
                InputHandler h = GameContext.input.current();
                if (h != null) postRunnable(() -> h.keyTyped(e.getKeyChar()));
            }
        });
        this.window = new JFrame("Game");
        this.window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                exit();
            }
        });
        this.window.add(this.view);
        this.window.pack();
        this.window.setResizable(false);
        this.window.setVisible(true);
        this.view.requestFocusInWindow();
    }

    /**
     * Where the view draws the frame image, by the display settings' scale (Setting 9): on (0)
     * stretches it over the whole view, off (1) gives each frame pixel one pixel of the screen, and
     * desktop (2) scales it as the desktop scales windows; the last two centre it in the view.
     */
    public java.awt.Rectangle frameArea(int width, int height, double desktopScale) {
        int scale = Settings.getInstance().getInt(9);
        if (scale == 0) {
            return new java.awt.Rectangle(0, 0, width, height);
        }
        int w = (int)(GameContext.display.getWidth() / (scale == 1 ? desktopScale : 1));
        int h = (int)(GameContext.display.getHeight() / (scale == 1 ? desktopScale : 1));
        return new java.awt.Rectangle((width - w) / 2, (height - h) / 2, w, h);
    }

    java.awt.Rectangle frameArea(java.awt.Component view) {
        return this.frameArea(view.getWidth(), view.getHeight(), view.getGraphicsConfiguration().getDefaultTransform().getScaleX());
    }

    /** One frame: the loop updates and draws into the frame image, then the window shows it. */
    public void step() {
        GameContext.display.nextFrame();
        this.loop.update(GameContext.display.getDeltaTime());
        if (this.view != null) {
            this.view.repaint();
        }
    }

    public void run() {
        while (this.running) {
            long start = System.currentTimeMillis();
            this.step();
            long rest = 25 - (System.currentTimeMillis() - start);
            if (rest > 0) {
                Log.sleep((int)rest);
            }
        }
        this.loop.onPause();
        this.loop.onStop();
        Config.save();
        System.exit(0);
    }

    @Override
    public ApplicationType getType() {
        return ApplicationType.Desktop;
    }

    @Override
    public void log(String tag, String message, Throwable exception) {
        System.err.println(tag + ": " + message);
        exception.printStackTrace();
    }

    @Override
    public void log(String tag, String message) {
        System.err.println(tag + ": " + message);
    }

    @Override
    public void debug(String tag, String message) {
        System.err.println(tag + ": " + message);
    }

    @Override
    public AppGraphics getGraphics() {
        return GameContext.display;
    }

    @Override
    public void exit() {
        this.running = false;
    }

    @Override
    public AppInput getInput() {
        return GameContext.input;
    }

    @Override
    public void postRunnable(Runnable runnable) {
        GameLoop.pendingTasks.addElement(new Task(runnable));
    }
}
