/*
 * Drives one frame at a time. renderFrame updates the fps count and elapsed time, rebuilds the
 * painter when a reload is flagged, advances the AppController counters, then calls the subclass's
 * flushFrame and paint. It draws the hint-pointer overlay, runs queued tasks, evicts stale cached
 * textures and sleeps out the frame. update runs a full rendering frame and then updates and
 * renders the scene with a clamped delta, while the constructor builds the viewport, graphics,
 * scale, tile map, scene and input through initialize. The static task queue, texture cache and
 * reload flag are shared by every instance and read once per frame.
 */
package unnamed;

import java.util.Vector;

public abstract class GameLoop implements GameCallbacks {
    /**
     * FIFO queue of Task objects, created in the static initializer and drained completely near
     * the end of every renderFrame, including tasks that running tasks add.
     */
    public static Vector pendingTasks;
    /**
     * Sprites checked from last to first on each frame once the task queue is empty; each is
     * disposed after 10 seconds without use.
     */
    public static Vector cachedTextures = new Vector();
    /**
     * Cleared at the start of the next renderFrame before the painter is rebuilt, so one request
     * causes one rebuild.
     */
    public static boolean reloadPending = false;
    private static long lastTimeStamp;
    /**
     * Frames counted in the last window of at least 1000 ms; stays 0 until the first window
     * closes.
     */
    private static int fps;
    /**
     * Divides the sleep at the end of renderFrame: with 2, a frame that took 5 ms sleeps (25 - 5)
     * / 2 = 10 ms.
     */
    private static int frameDivisor = 2;
    public int targetFps = 30;
    public GameViewport screen;
    public int screenWidth;
    public int screenHeight;
    public Stage world;
    public SceneRenderer scene;
    public FrameGraphics graphics;
    /**
     * Running sum of the display's delta time, added once per renderFrame whether or not it draws.
     */
    public static float elapsedTime;
    /**
     * Set only on non-desktop hosts in onResume, cleared in onPause, and read through isResumed.
     */
    private boolean resumed = false;
    private InputHandler inputHandler;
    private int frameCounter = 0;
    private long fpsWindowStart = System.currentTimeMillis();

    public abstract void flushFrame();

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public abstract void onKeyTyped(char character);

    public abstract void onPointerDragged(int x, int y);

    public abstract void onPointerPressed(int x, int y);

    public abstract void onPointerReleased(int x, int y);

    public abstract void paint(FrameGraphics g);

    /**
     * initialize runs inside this superclass constructor, so subclass fields with initializers are
     * not yet assigned when it runs; an exception there is logged and leaves later fields null.
     */
    public GameLoop() {
        try {
            this.initialize();
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Passes false whatever the flag is, so the frame updates counters, runs tasks, evicts
     * textures and sleeps without any GL drawing.
     */
    static void tickWithoutRender(GameLoop loop, boolean render) {
        loop.renderFrame(false);
    }

    static boolean isResumed(GameLoop loop) {
        return loop.resumed;
    }

    public static int getFps() {
        return fps;
    }

    public static long getLastTimeStamp() {
        return lastTimeStamp;
    }

    /**
     * A false render skips every GL call but keeps the timing, counters, screen update,
     * flushFrame, task queue, texture eviction and sleep.
     */
    private void renderFrame(boolean render) {
        ++this.frameCounter;
        long now = System.currentTimeMillis();
        // The counter is incremented before this test, so the frame that closes the window is
        // counted: 40 calls within 1000 ms give fps 40.
        if (now - this.fpsWindowStart >= 1000L) {
            fps = this.frameCounter;
            this.frameCounter = 0;
            this.fpsWindowStart = now;
        }

        elapsedTime += GameContext.display.getDeltaTime();
        // Taken after the fps bookkeeping; it is both the start of the 25 ms budget and the clock
        // that texture ages are compared against.
        long frameStart = System.currentTimeMillis();

        try {
            // Any failure while rebuilding is logged and the frame carries on with whatever
            // painter state remains.
            if (reloadPending) {
                reloadPending = false;
                FrameGraphics reloaded = this.graphics;

                try {
                    FrameBuffer buffer = reloaded.frameBuffer;
                    if (buffer != null) {
                        buffer.dispose();
                        reloaded.frameBuffer = null;
                    }

                    reloaded.getPainter().bind(reloaded.context.config.texture);
                    reloaded.painter.dispose();
                    reloaded.painter = new Painter();
                    reloaded.painter.bind(reloaded.context.config.texture);
                }
                catch (Exception e) {
                    Log.logException(e);
                }
            }

            // tickCount grows by one each frame and drives the pointer bob below.
            AppController.getInstance().tickCount++;
            ++AppController.getInstance().frameCount;
            // Cleared before flushFrame and paint, so the pointer overlay below draws only if
            // something sets it again during this frame.
            AppController.getInstance().hintPointer.active = false;
            this.screen.update();
            this.flushFrame();
            if (render) {
                // While graphics are busy only the buffer is cleared, and neither paint nor the
                // overlay runs.
                if (!FrameGraphics.isBusy()) {
                    GameContext.gl.clearColor(0.0F, 0.0F, 0.0F, 1.0F);
                    GameContext.gl.clear(16384);
                    GameContext.gl.enableBlend(3042);
                    GameContext.renderer.setDepth(AppController.getInstance().drawScale);
                    FrameGraphics g = this.graphics;

                    try {
                        g.painter.bind(g.context.config.texture);
                        g.getPainter().bind(g.context.config.texture);
                    }
                    catch (Exception e) {
                        Log.logException(e);
                    }

                    try {
                        // Setting 18 above 1 takes the frame-buffer path, which starts only while
                        // no frame buffer exists; otherwise the painter is begun in Line mode. The
                        // same test is repeated after painting to pick the matching finish.
                        if (Settings.getInstance().getInt(18) > 1) {
                            if (g.frameBuffer == null) {
                                g.start();
                            }
                        }
                        else {
                            g.getPainter().begin();
                            g.getPainter().setup();
                            g.painter.setMode(Painter.Mode.Line);
                        }
                    }
                    catch (Exception e) {
                        Log.logException(e);
                    }

                    // Resets state and clips to the full AppController size before paint, so clip
                    // or color left by the previous frame does not carry over.
                    this.graphics.resetState();
                    this.graphics.setClip(0, 0, AppController.getInstance().width, AppController.getInstance().height);
                    this.paint(this.graphics);
                    UiPanel pointer = AppController.getInstance().hintPointer;
                    FrameGraphics g2d = this.graphics;
                    // The overlay needs an active pointer, a game in play, no confirm dialog and
                    // an active menu that is not a Player.
                    if (pointer.active && Game.getInstance().isPlaying() && !Game.getInstance().confirmVisible) {
                        WidgetBatch menu = Game.getInstance().activeMenu;
                        if (menu == null || !(menu instanceof Player)) {
                            // Bob the pointer image by one pixel every few frames
                            if (AppController.getInstance().tickCount % 6 >= 3) {
                                // Ticks 0 to 2 of each group of 6 draw at the base position and
                                // ticks 3 to 5 one pixel down and right, so the image moves every
                                // three frames.
                                Graphics.drawImage(g2d, 419, 0, pointer.x + 1, pointer.y + 1, 20);
                            }
                            else {
                                Graphics.drawImage(g2d, 419, 0, pointer.x, pointer.y, 20);
                            }

                            if (pointer.visible && UiPanel.icon != null && pointer.level <= 4) {
                                Sprite icon = UiPanel.icon;
                                // The icon is centred on the pointer by the 25 offset and drawn at
                                // drawScale * 50 in each direction.
                                g2d.drawSprite(icon, 0, 0, icon.width, icon.height, 0, pointer.x - 25, pointer.y - 25, AppController.getInstance().drawScale * 50, AppController.getInstance().drawScale * 50, 0);
                                // Darken everything except a 50x50 area around the pointer
                                g2d.setColor(0);
                                g2d.setAlpha(60);
                                // Pointer at (100, 200): a full-height strip left of x 75, another
                                // right of x 125, then the 50-wide column above y 175 and below y
                                // 225.
                                g2d.fillRect(0, 0, pointer.x - 25, AppController.getInstance().height);
                                g2d.fillRect(pointer.x + 25, 0, AppController.getInstance().width - (pointer.x + 25), AppController.getInstance().height);
                                g2d.fillRect(pointer.x - 25, 0, 50, pointer.y - 25);
                                g2d.fillRect(pointer.x - 25, pointer.y + 25, 50, AppController.getInstance().height - (pointer.y + 25));
                                // Opacity is reset and state restored so the 60 alpha does not
                                // leak into the next frame.
                                g2d.opacity = 1.0F;
                                g2d.restore();
                            }
                        }
                    }

                    try {
                        if (Settings.getInstance().getInt(18) > 1) {
                            if (g.frameBuffer == null) {
                                g.start();
                            }
                        }
                        else {
                            // Finishes the painter path by disabling, clearing and drawing; the
                            // flush and resource cleanup run only when isDone is false, and any
                            // exception here is dropped.
                            g.enabled = false;
                            g.getPainter().clear();
                            g2d.painter.draw();
                            if (!g2d.isDone()) {
                                g2d.getPainter().flush();
                                ResourceCleaner.clean();
                            }
                        }
                    }
                    catch (Exception e) {
                    }
                }
                else {
                    GameContext.gl.clear(16384);
                }
            }

            while(true) {
                if (pendingTasks.size() <= 0) {
                    // Evict cached textures unused for more than 10 seconds
                    int index = cachedTextures.size() - 1;

                    // Walking from the last index down means removing the current sprite does not
                    // shift entries that have not been checked yet.
                    while(true) {
                        if (index < 0) {
                            break;
                        }

                        try {
                            Sprite sprite = (Sprite)cachedTextures.get(index);
                            // A sprite last used 12000 ms before frameStart is removed from the
                            // cache and disposed; one used 9000 ms before stays.
                            if (frameStart - sprite.lastUsed > 10000L) {
                                cachedTextures.remove(sprite);
                                sprite.dispose();
                            }
                        }
                        catch (Exception e) {
                            Log.warn("khong xoa dc textures");
                        }

                        --index;
                    }
                    break;
                }

                try {
                    // The task is removed before it runs, so one that throws is dropped rather
                    // than retried on the next frame.
                    Task task = (Task)pendingTasks.remove(0);
                    task.run();
                }
                catch (Exception e) {
                    Log.warn("khong xoa dc textures");
                }
            }
        }
        catch (Exception e) {
            Log.logException(e);
        }

        // Counts down by one per frame and stops at 0.
        if (Connection.pending > 0) {
            --Connection.pending;
        }

        // Sleep out the rest of the 25 ms frame budget
        int remaining = 25 - (int)(System.currentTimeMillis() - frameStart);
        // A 10 ms frame leaves 15, which sleeps 15 / 2 = 7 ms; a frame over budget uses 1, which
        // divides to 0.
        Log.sleep((remaining > 0 ? remaining : 1) / frameDivisor);
    }

    @Override
    public void onResume() {
        // Restarts the sender, then ticks each updatable from last to first.
        ActionSender sender = ActionSender.getInstance();
        sender.running = true;
        sender.start();
        if (Game.getInstance().updatables.size() > 0) {
            for(int i = Game.getInstance().updatables.size() - 1; i >= 0; --i) {
                ((Updatable)Game.getInstance().updatables.get(i)).tick();
            }
        }

        // Desktop never sets resumed; any other host sets it, and any host that is neither Desktop
        // nor iOS also starts a ThreadTask thread.
        if (GameContext.app.getType() != ApplicationHost.ApplicationType.Desktop) {
            this.resumed = true;
            if (GameContext.app.getType() != ApplicationHost.ApplicationType.iOS) {
                new Thread(new ThreadTask(this)).start();
            }
        }

    }

    @Override
    public void onPause() {
        // Cleared before the sender is shut down; setting 1 decides whether stop is also called,
        // and a failure there or in the pause loop is logged.
        this.resumed = false;
        ActionSender sender = ActionSender.getInstance();
        sender.running = false;
        sender.enabled = false;

        try {
            if (Settings.getInstance().getBool(1)) {
                sender.stop();
            }

            if (Game.getInstance().updatables.size() > 0) {
                for(int i = Game.getInstance().updatables.size() - 1; i >= 0; --i) {
                    ((Updatable)Game.getInstance().updatables.get(i)).pause();
                }
            }
        }
        catch (Exception e) {
            Log.logException(e);
        }

    }

    @Override
    public void onResize(int width, int height) {
        // Uses the width and height stored by initialize, not the arguments passed in.
        this.scene.getViewport().update(this.screenWidth, this.screenHeight, true);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public void initialize() {
        try {
            // Only the width is narrowed, by twice the horizontal inset; the vertical inset is
            // passed to the map but not subtracted from the height.
            this.screenWidth = GameContext.display.getWidth();
            this.screenHeight = GameContext.display.getHeight();
            SafeAreaInsets insets = new SafeAreaInsets();
            // The casts drop any fraction of the insets.
            int insetX = (int) insets.horizontal;
            int insetY = (int) insets.vertical;
            this.screenWidth -= insetX * 2;
            this.screen = new GameViewport(this.screenWidth, this.screenHeight);
            this.screen.setup(true, this.screenWidth, this.screenHeight);
            this.graphics = new FrameGraphics(this);
            // Must run before the TileMap is built, because the map size reads drawScale and
            // baseScale.
            this.updateScale();
            FrameGraphics.reset();
            // Example: width 1280, drawScale 3, baseScale 4 gives 1280 * 3 / 4 - 1280 % 4 = 960.
            TileMap map = new TileMap(TileImages.tiles, this.screenWidth * AppController.getInstance().drawScale / AppController.getInstance().baseScale - this.screenWidth % AppController.getInstance().baseScale, this.screenHeight * AppController.getInstance().drawScale / AppController.getInstance().baseScale - this.screenHeight % AppController.getInstance().baseScale, this.screen);
            map.insetX = insetX;
            map.insetY = insetY;
            this.world = map;
            this.scene = new SceneRenderer(map, this.graphics.getPainter());
            this.inputHandler = new InputHandler();
            // The listener gets an offset of -insetX horizontally and 0 vertically, matching the
            // horizontal-only narrowing of the width.
            this.inputHandler.addListener(new InputListener(this, -insetX, 0));
            this.inputHandler.addListener(this.scene);
            GameContext.input.setInput(this.inputHandler);
            GameContext.input.setActive(true);
            GameContext.input.setVisible(true);
        }
        catch (Exception e) {
            Log.logException(e);
        }

    }

    public int getScaledHeight() {
        // Both branches end up dividing by baseScale, since the second one runs only when
        // drawScale equals it.
        return AppController.getInstance().drawScale != AppController.getInstance().baseScale ? this.screenHeight / AppController.getInstance().baseScale : this.screenHeight / AppController.getInstance().drawScale;
    }

    public int getScaledWidth() {
        // Width 1280 with baseScale 4 gives 320.
        return AppController.getInstance().drawScale != AppController.getInstance().baseScale ? this.screenWidth / AppController.getInstance().baseScale : this.screenWidth / AppController.getInstance().drawScale;
    }

    /**
     * Picks the highest tier whose width and height thresholds are both met. Desktop has two
     * tiers, Android and iOS have six. Setting 15 lowers the tier by one, down to 1. baseScale
     * keeps that value, while drawScale may be lowered further by setting 2 and is capped at 4.
     * Example: mobile 1920x1200 with setting 2 at 0 gives baseScale 5 and drawScale 3.
     */
    public void updateScale() {
        // Any host that is neither Android nor iOS uses only the 640x480 threshold: 800x600 gives
        // tier 2 and 600x400 gives tier 1.
        if (GameContext.app.getType() != ApplicationHost.ApplicationType.Android && GameContext.app.getType() != ApplicationHost.ApplicationType.iOS) {
            if (this.screenWidth >= 640 && this.screenHeight >= 480) {
                AppController.getInstance().drawScale = 2;
            }
            else {
                AppController.getInstance().drawScale = 1;
            }
        }
        else if (this.screenWidth >= 2560 && this.screenHeight >= 1440) {
            AppController.getInstance().drawScale = 6;
        }
        else if (this.screenWidth >= 1920 && this.screenHeight >= 1200) {
            AppController.getInstance().drawScale = 5;
        }
        else if (this.screenWidth >= 1280 && this.screenHeight >= 960) {
            AppController.getInstance().drawScale = 4;
        }
        else if (this.screenWidth >= 960 && this.screenHeight >= 720) {
            AppController.getInstance().drawScale = 3;
        }
        else if (this.screenWidth >= 640 && this.screenHeight >= 480) {
            AppController.getInstance().drawScale = 2;
        }
        else {
            AppController.getInstance().drawScale = 1;
        }

        // never below tier 1: the map size and the draw scale divide by it
        if (Settings.getInstance().getBool(15) && AppController.getInstance().drawScale > 1) {
            --AppController.getInstance().drawScale;
        }

        AppController.getInstance().baseScale = AppController.getInstance().drawScale;
        // On desktop the tier is at most 2, so neither branch below changes drawScale there.
        if (AppController.getInstance().baseScale == 3 && (Settings.getInstance().getInt(2) == 0 || Settings.getInstance().getInt(2) == 3)) {
            AppController.getInstance().drawScale = 2;
        }
        else if ((AppController.getInstance().baseScale == 4 || AppController.getInstance().baseScale == 5 || AppController.getInstance().baseScale == 6) && Settings.getInstance().getInt(2) == 0) {
            AppController.getInstance().drawScale = 3;
        }

        // Only tiers 5 and 6 reach this cap, when setting 2 is not 0: tier 6 with setting 2 at 1
        // keeps baseScale 6 and gets drawScale 4.
        if (AppController.getInstance().drawScale > 4) {
            AppController.getInstance().drawScale = 4;
        }

    }

    @Override
    public void update(float deltaTime) {
        // The deltaTime argument is not used. The full frame, including its sleep, runs before the
        // scene is updated.
        this.renderFrame(true);
        float frameDelta = GameContext.display.getDeltaTime();
        // Caps the scene step at one thirtieth of a second, so a 50 ms hitch advances the scene by
        // about 33 ms.
        float clampedDelta = Math.min(frameDelta, 0.033333335F);
        this.scene.update(clampedDelta);
        this.scene.render();
    }

    static {
        // The texture cache is created with its declaration, and the task queue here, both before
        // any instance exists.
        pendingTasks = new Vector();
        fps = 0;
        elapsedTime = 0.0F;
    }
}
