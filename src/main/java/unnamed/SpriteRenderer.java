package unnamed;

/**
 * Draws one image of a map character's animation frame (Creature) with its transform.
 */
public class SpriteRenderer {
    public static void drawSprite(FrameGraphics g, int spriteId, int transform, int x, int y, int anchor) {
        Graphics.drawPart(g, spriteId, transform, x, y, anchor);
    }
}
