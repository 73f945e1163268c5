package unnamed;

/**
 * Small geometry and text helpers.
 */
public class StringUtil {
    public static boolean inRect(int x, int y, int w, int h, int px, int py) {
        return px >= x && py >= y && px < x + w && py < y + h;
    }

    // An animation frame's flip flag (1 mirrored) as a draw transform for Graphics.drawPart.
    public static int toTransform(int flip) {
        return flip == 1 ? 2 : 0;
    }

    // The same frame drawn for a unit facing the other way: the flip is reversed.
    public static int toMirroredTransform(int flip) {
        return flip == 1 ? 0 : 2;
    }

    // The client is still loading: its first scene (the loading bar) shows.
    public static boolean isLoading() {
        return AppController.getInstance().scene instanceof Client;
    }
}
