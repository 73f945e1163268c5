package unnamed;

import java.util.Vector;

/**
 * A text split into runs of words and emoticons (MessageLine), with its total width.
 */
public class TextLayout {
    public String key;
    public float width;
    public Vector runs = new Vector();
}
