package unnamed;

import java.util.Vector;

/**
 * Logging, plus the small text and time helpers that the screens share.
 */
public class Log {
    // Lines logged since the last render(), printed by the log overlay.
    public static Vector pending = new Vector();

    public static void logException(Exception e) {
        pending.addElement(String.valueOf(e));
        if (GameContext.app != null) {
            GameContext.app.log("game", String.valueOf(e), e);
        }
        else {
            e.printStackTrace();
        }
    }

    public static void logError(Exception e) {
        logException(e);
    }

    public static void error(Exception e) {
        logException(e);
    }

    public static void report(Exception e) {
        logException(e);
    }

    public static void warn(String message) {
        pending.addElement(message);
        if (GameContext.app != null) {
            GameContext.app.log("game", message);
        }
    }

    // Prints the lines logged since the last call.
    public static void render() {
        while (!pending.isEmpty()) {
            System.err.println(pending.remove(0));
        }
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Splits text at each separator; empty pieces are kept. */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, at));
            start = at + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static String trimText(String text) {
        return text.trim();
    }

    public static int fraction(int value) {
        return value;
    }

    // Puts value in place of the first %s (or appends it when there is none).
    public static String format(String text, String value) {
        int at = text.indexOf("%s");
        return at < 0 ? text + value : text.substring(0, at) + value + text.substring(at + 2);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    // The level of each log channel (0 off); the debug panel sets them.
    public static byte[] levels = new byte[8];
    private static java.util.Random random = new java.util.Random();

    /** a / b rounded up, for rows of a grid. */
    public static int ceilDiv(int a, int b) {
        return (a + b - 1) / b;
    }

    /** 1234567 gives "1,234,567". */
    public static String formatNumber(long value) {
        return String.format("%,d", value);
    }

    public static String formatPercent(int percent) {
        return percent + "%";
    }

    /** 3725 seconds give "1:02:05". */
    public static String formatSeconds(int seconds) {
        seconds = Math.max(0, seconds);
        return seconds / 3600 + ":" + String.format("%02d:%02d", seconds / 60 % 60, seconds % 60);
    }

    public static String formatTime(int seconds) {
        return formatSeconds(seconds);
    }

    /** Monday is 0. */
    public static int dayOfWeek() {
        return java.time.LocalDate.now().getDayOfWeek().getValue() - 1;
    }

    public static int randomInt(int bound) {
        return random.nextInt(bound);
    }

    public static int randomBetween(int low, int high) {
        return low + random.nextInt(high - low + 1);
    }

    public static int randomChoice(int[] values) {
        return values[random.nextInt(values.length)];
    }
}
