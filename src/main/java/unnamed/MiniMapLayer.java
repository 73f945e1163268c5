package unnamed;

/**
 * The mini map layer, over the HUD.
 */
public class MiniMapLayer extends HudLayer {
    private static MiniMapLayer instance = new MiniMapLayer();

    public static MiniMapLayer getInstance() {
        return instance;
    }
}
