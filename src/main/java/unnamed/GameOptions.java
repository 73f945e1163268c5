package unnamed;

/**
 * The player's game options kept in Settings: the two mode prompts, the auto-heal and auto-mana
 * thresholds (percent of the maximum, 0 = off), auto buff, and whether an open popup makes the
 * world modal.
 */
public class GameOptions {
    public static final int SECOND_MODE = 40;
    public static final int FIRST_MODE = 41;
    public static final int HEAL_PERCENT = 42;
    public static final int MANA_PERCENT = 43;
    public static final int AUTO_BUFF = 44;
    public static final int STILL_COMPANIONS = 45;
    // discarding an item asks first
    public static final int CONFIRM_REMOVE = 46;
    private static GameOptions instance;
    // a popup blocks the world while it is open
    public boolean modal = true;
    // the first mode prompt may be shown (the player reached it)
    public boolean firstModeUnlocked;
    // the map's units of the player's side (ownSide) or of the other side hold still at their base
    public boolean ownSide;
    public boolean otherSide;
    // the type of the server played on, from the server list (AppController.applyConfig); some
    // windows title their tabs by it
    public int platform;

    public static GameOptions getInstance() {
        if (instance == null) {
            instance = new GameOptions();
        }
        return instance;
    }

    public boolean isSecondModeEnabled() {
        return Settings.getInstance().getBool(SECOND_MODE);
    }

    public boolean isFirstModeEnabled() {
        return Settings.getInstance().getBool(FIRST_MODE);
    }

    public int getHealPercent() {
        return Settings.getInstance().getInt(HEAL_PERCENT);
    }

    public int getManaPercent() {
        return Settings.getInstance().getInt(MANA_PERCENT);
    }

    public boolean isAutoBuffOn() {
        return Settings.getInstance().getBool(AUTO_BUFF);
    }

    public boolean isConfirmEnabled() {
        return Settings.getInstance().getBool(CONFIRM_REMOVE);
    }

    // Sets whether discarding an item asks first.
    public void setState(boolean confirm) {
        Settings.getInstance().setBool(CONFIRM_REMOVE, confirm);
    }

    // Companion units (mode 3) hold still at their base.
    public boolean isActive() {
        return Settings.getInstance().getBool(STILL_COMPANIONS);
    }

    // The next battle screen that opens fills itself with units at once (set by whoever opens it
    // for a quick start); the screen takes the flag back.
    public static boolean pendingInit;
}
