package unnamed;

/**
 * The chat layer, over the mini map.
 */
public class ChatLayer extends HudLayer {
    private static ChatLayer instance = new ChatLayer();

    public static ChatLayer getInstance() {
        return instance;
    }
}
