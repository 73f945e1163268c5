package unnamed;

/**
 * Opens a web address in the system's browser, where there is one. The last address asked for is
 * kept, also when no browser can open it (no desktop, or running without a window).
 */
public class Browser {
    public static String lastOpened;

    public static boolean open(String url) {
        lastOpened = url;
        try {
            if (!java.awt.GraphicsEnvironment.isHeadless() && java.awt.Desktop.isDesktopSupported()
                    && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
                java.awt.Desktop.getDesktop().browse(new java.net.URI(url));
                return true;
            }
        } catch (Exception e) {
            Log.logException(e);
        }
        return false;
    }
}
