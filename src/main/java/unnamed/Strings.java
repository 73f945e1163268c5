package unnamed;

/**
 * The UI text.
 */
public class Strings {
    public static String ok = "OK";
    public static String cancel = "Cancel";
    public static String loadingLabel = "Loading ";
    public static String messageTitle = "Message";
    public static String buttonLabel = "Close";
    public static String clearedPanelName = "list";
    public static String excludedPrefix = "TEST";
    public static String pausedLabel = "Paused - tap to go on";
    // UI scale dialog
    public static String titleText = "Display";
    public static String titleLine = "Pick the size of the interface.";
    public static String subtitleText = "You can change it later.";
    public static String labelA = "Small";
    public static String labelB = "Medium";
    public static String labelC = "Large";
    public static String labelD = "Extra large";
    public static String labelE = "Don't show again";
    public static String labelF = "Use this interface size?";
    public static String[] labels = { "Small", "Large", "Small", "Medium", "Large", "Medium", "Large", "Extra large" };
    public static String[] toggleLabels = { "Smaller size", "Go back to the normal size?", "Use the smaller size?" };
}
