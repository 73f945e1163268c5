package unnamed;

/**
 * The client's art set. There is no art, so the backdrop is a blank image of the view size.
 */
public class ModInfo {
    // The version of the running client: the build's version, or the setting mod.version.
    public static String version = System.getProperty("mod.version", ModInfo.class.getPackage() != null && ModInfo.class.getPackage().getImplementationVersion() != null ? ModInfo.class.getPackage().getImplementationVersion() : "1.0");

    public static Sprite loadBackground() {
        return new Sprite(FrameGraphics.getViewWidth(), FrameGraphics.getViewHeight());
    }
}
