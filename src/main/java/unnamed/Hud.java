package unnamed;

/**
 * The game's HUD panels (HudLayer): refresh brings them up to date with the player, all of them
 * or only the changed ones on the next frame.
 */
public class Hud {
    public static boolean pending;

    public static void refresh(boolean now) {
        if (now) {
            HudLayer.getInstance().update();
            pending = false;
        } else {
            pending = true;
        }
    }
}
