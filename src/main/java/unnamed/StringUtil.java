package unnamed;

/**
 * Small geometry and text helpers.
 */
public class StringUtil {
    public static String format(String text, String value) {
        return Log.format(text, value);
    }

    public static String formatNumber(long value) {
        return Log.formatNumber(value);
    }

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

    // The shared helpers under the names the world code calls them by.
    public static int abs(int value) {
        return Math.abs(value);
    }

    public static int getRandomInt(int bound) {
        return Log.randomInt(bound);
    }

    public static void logException(Exception e) {
        Log.logException(e);
    }

    // The Log helpers under the names the event calendar uses.
    public static int getDayOfWeek() {
        return Log.dayOfWeek();
    }

    public static String[] split(String text, String separator) {
        return Log.split(text, separator);
    }

    public static void logError(Exception e) {
        Log.logException(e);
    }

    public static int divideRoundUp(int a, int b) {
        return Log.ceilDiv(a, b);
    }

    public static String formatTime(int seconds) {
        return Log.formatSeconds(seconds);
    }

    public static String formatMessage(String text, String value) {
        return Log.format(text, value);
    }
}
