package unnamed;

/**
 * Host renderer for the world stage. The game draws everything through FrameGraphics, so the stage
 * itself only keeps its viewport and the time it has run. It takes no input of its own.
 */
public class SceneRenderer extends InputListener {
    public TileMap map;
    public Painter painter;
    public float time;

    public SceneRenderer(TileMap map, Painter painter) {
        super(null, 0, 0);
        this.map = map;
        this.painter = painter;
    }

    public GameViewport getViewport() {
        return this.map.viewport;
    }

    public void update(float delta) {
        this.time += delta;
    }

    public void render() {
        this.painter.flush();
    }
}
