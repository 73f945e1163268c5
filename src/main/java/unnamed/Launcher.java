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
                g.drawImage(GameContext.display.frame, 0, 0, null);
            }
        };
        this.view.setPreferredSize(new Dimension(GameContext.display.getWidth(), GameContext.display.getHeight()));
        this.view.setFocusable(true);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                InputHandler h = GameContext.input.current();
                if (h != null) postRunnable(() -> h.touchDown(e.getX(), e.getY()));
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                InputHandler h = GameContext.input.current();
                if (h != null) postRunnable(() -> h.touchDragged(e.getX(), e.getY()));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                InputHandler h = GameContext.input.current();
                if (h != null) postRunnable(() -> h.touchUp(e.getX(), e.getY()));
            }
        };
        this.view.addMouseListener(mouse);
        this.view.addMouseMotionListener(mouse);
        this.view.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                InputHandler h = GameContext.input.current();
                // a key that types a character comes through keyTyped alone, so a field takes it once
                char c = e.getKeyChar();
                if (h != null && (c < ' ' || c == 127 || c == KeyEvent.CHAR_UNDEFINED)) postRunnable(() -> h.keyDown(e.getKeyCode()));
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
