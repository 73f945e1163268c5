package unnamed;

/**
 * The world stage measured in tiles of the given images; insetX and insetY hold the safe-area
 * insets that GameLoop passes in.
 */
public class TileMap extends Stage {
    public Sprite[] tiles;
    public int insetX;
    public int insetY;

    public TileMap(Sprite[] tiles, int width, int height, GameViewport viewport) {
        super(width, height, viewport);
        this.tiles = tiles;
    }
}
