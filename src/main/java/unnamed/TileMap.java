package unnamed;

/**
 * The world stage measured in tiles of the given images; tileWidth and tileHeight hold the safe-area
 * insets that GameLoop passes in.
 */
public class TileMap extends Stage {
    public Sprite[] tiles;
    public int tileWidth;
    public int tileHeight;

    public TileMap(Sprite[] tiles, int width, int height, GameViewport viewport) {
        super(width, height, viewport);
        this.tiles = tiles;
    }
}
