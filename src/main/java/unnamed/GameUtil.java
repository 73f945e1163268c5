package unnamed;

/**
 * Helpers of the world code (PlayerUnit, Creature): chance, draw transforms of animation frames, and
 * whether the world is drawn or connected now.
 */
public class GameUtil {
    // While the game is paused the map's characters are not drawn.
    public static boolean isRenderingPaused() {
        return Game.getInstance().paused;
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

    // The world's tick: the frame counter.
    public static int currentTick() {
        return AppController.getInstance().tickCount;
    }
}
