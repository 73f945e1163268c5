package unnamed;

/**
 * Small geometry and text helpers.
 */
public class StringUtil {
    public static boolean inRect(int x, int y, int w, int h, int px, int py) {
        return px >= x && py >= y && px < x + w && py < y + h;
    }
}
