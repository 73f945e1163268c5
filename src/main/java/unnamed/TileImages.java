package unnamed;

/**
 * Tile images of the world stage; there is no tile art, so the set is empty.
 */
public class TileImages {
    public static Sprite[] tiles = new Sprite[0];
}
