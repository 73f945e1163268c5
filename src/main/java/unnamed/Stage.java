package unnamed;

/**
 * The world area laid over the viewport.
 */
public class Stage {
    public int width;
    public int height;
    // the kind of map (Game.STAGE_INSTANCE ...)
    public int type;
    public GameViewport viewport;

    public Stage(int width, int height, GameViewport viewport) {
        this.width = width;
        this.height = height;
        this.viewport = viewport;
    }
}
