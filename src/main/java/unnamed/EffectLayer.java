package unnamed;

/**
 * The effect layer, drawn last and only in the game.
 */
public class EffectLayer extends HudLayer {
    private static EffectLayer instance = new EffectLayer();

    public static EffectLayer getInstance() {
        return instance;
    }
}
