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

    // How far the server's clock is ahead of this machine's (ms), as the server last told.
    public static long serverOffset;

    // The server's clock now (ms), which the server's expiry times are given in.
    public static long serverTime() {
        return System.currentTimeMillis() + serverOffset;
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

    // The one-unit border of a w by h strip at the drawing origin (a tab strip's frame).
    public static void drawFrame(FrameGraphics g, int w, int h) {
        g.setColor(0xFF6080A0);
        g.drawRect(0, 0, w - 1, h - 1);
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

    /** A time of the day: 67800 seconds give "18:50". */
    public static String formatTimeOfDay(int seconds) {
        return seconds / 3600 + ":" + String.format("%02d", seconds / 60 % 60);
    }

    /** Monday is 0. */
    public static int dayOfWeek() {
        return java.time.LocalDate.now().getDayOfWeek().getValue() - 1;
    }

    // A length in the app's base scale.
    public static int scale(int value) {
        return value * AppController.getInstance().baseScale;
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

    // A coin flip.
    public static boolean randomChance() {
        return random.nextBoolean();
    }

    // The straight-line distance between two points, rounded down.
    public static int distance(int x1, int y1, int x2, int y2) {
        long dx = x2 - x1;
        long dy = y2 - y1;
        return (int)Math.sqrt(dx * dx + dy * dy);
    }

    // Whether two rectangles, each given as left, top, right, bottom, overlap.
    public static boolean intersects(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
        return left1 < right2 && left2 < right1 && top1 < bottom2 && top2 < bottom1;
    }

    // Whether x, y lies inside the rectangle left, top to right, bottom, edges included.
    public static boolean containsPoint(int left, int top, int right, int bottom, int x, int y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    // Saved account names and passwords are kept in this form, not as plain text in the record.
    public static String encode(String text) {
        return java.util.Base64.getEncoder().encodeToString((text == null ? "" : text).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static String decode(String text) {
        try {
            return new String(java.util.Base64.getDecoder().decode(text), java.nio.charset.StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e) {
            return text;
        }
    }

    // The text cut to at most max characters, the cut marked with "...".
    public static String truncate(String text, int max) {
        return text == null || text.length() <= max ? text : text.substring(0, Math.max(0, max - 3)) + "...";
    }

    // How far apart two positions on one axis are.
    public static int measure(int a, int b) {
        return Math.abs(a - b);
    }

    // The same point test under the name the recruit window uses.
    public static boolean intersects(int left, int top, int right, int bottom, int x, int y) {
        return containsPoint(left, top, right, bottom, x, y);
    }

    // A time left in seconds, as h:mm:ss.
    public static String format(int seconds) {
        return formatSeconds(seconds);
    }

    /** A short amount: 950 gives "950", 12500 "12.5k", 3000000 "3M". */
    public static String formatAmountShort(long value) {
        long a = Math.abs(value);
        if (a < 1000L) {
            return String.valueOf(value);
        }
        long unit = a < 1000000L ? 1000L : a < 1000000000L ? 1000000L : 1000000000L;
        String suffix = unit == 1000L ? "k" : unit == 1000000L ? "M" : "B";
        long whole = value / unit;
        long tenth = Math.abs(value % unit) * 10 / unit;
        return tenth == 0 ? whole + suffix : whole + "." + tenth + suffix;
    }
}
