package unnamed;

/**
 * The measured width of one styled text, cached by TextStyle.
 */
public class CacheEntry {
    public int style;
    public String key;
    public int width;

    public CacheEntry(int style, String key, int width) {
        this.style = style;
        this.key = key;
        this.width = width;
    }
}
