package unnamed;

/**
 * Frees cached textures once the frame is flushed.
 */
public class ResourceCleaner {
    public static void clean() {
        for (int i = GameLoop.cachedTextures.size() - 1; i >= 0; --i) {
            Sprite sprite = (Sprite)GameLoop.cachedTextures.elementAt(i);
            if (sprite.image == null) {
                GameLoop.cachedTextures.removeElementAt(i);
            }
        }
    }
}
