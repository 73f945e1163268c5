package unnamed;

/**
 * The client's art set. There is no art, so the backdrop is a blank image of the view size.
 */
public class ModInfo {
    public static Sprite loadBackground() {
        return new Sprite(Graphics2.getViewWidth(), Graphics2.getViewHeight());
    }
}
