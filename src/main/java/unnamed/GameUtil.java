package unnamed;

/**
 * Helpers of the world code (Unit2, Creature): chance, draw transforms of animation frames, and
 * whether the world is drawn or connected now.
 */
public class GameUtil {
    public static int randomInt(int bound) {
        return Log.randomInt(bound);
    }

    // While the game is paused the map's characters are not drawn.
    public static boolean isRenderingPaused() {
        return Game.getInstance().paused;
    }

    // An animation frame's flip code as the transform to draw it with; mirrored for a unit facing
    // the other way.
    public static int frameTransform(int code) {
        return StringUtil.toTransform(code);
    }

    public static int mirroredTransform(int code) {
        return StringUtil.toMirroredTransform(code);
    }

    // The same for the draw flags of a unit's parts (FramePart.flags).
    public static short plainFlags(short flags) {
        return (short)StringUtil.toTransform(flags);
    }

    public static short mirroredFlags(short flags) {
        return (short)StringUtil.toMirroredTransform(flags);
    }

    // Without a connection nothing is sent to the server.
    public static boolean isOffline() {
        return !Connection.getInstance().isConnected();
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        return Log.distance(x1, y1, x2, y2);
    }

    // The world's tick: the frame counter.
    public static int currentTick() {
        return AppController.getInstance().gameHeight;
    }

    public static long now() {
        return Log.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return Log.currentTimeMillis();
    }

    public static int abs(int value) {
        return Math.abs(value);
    }
}
