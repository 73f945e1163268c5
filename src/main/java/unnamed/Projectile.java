/*
 * A short-lived entity drawn at another entity's position, which fades as its life counts down
 * from 100 and then removes itself from the game's entity list. tick lowers life, and draw uses
 * life as the opacity.
 */
package unnamed;

public class Projectile extends Entity {

    public int life;
    public int value;
    public int imageId;

    public Projectile(Entity unit) {
        setDimensions(unit.x, unit.y);
        value = unit.state;
        life = 100;
        imageId = 553;
    }

    @Override
    public int getTop() {
        return 0;
    }

    @Override
    public int getLeft() {
        return 0;
    }

    @Override
    public int getRight() {
        return 0;
    }

    @Override
    public int getBottom() {
        return 0;
    }

    @Override
    public int getLayer() {
        return 4;
    }

    @Override
    public void draw(FrameGraphics g) {
        g.setOpacity(life);
        Graphics.drawImage(g, imageId, 0, x, y, 3);
        // Opacity goes back to full after drawing so that later drawing on the same graphics is
        // not faded.
        g.opacity = 1.0F;
    }

    @Override
    public void drawOverlay(FrameGraphics g) {
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    // fades out on every other frame, then removes itself
    public void tick() {
        // Life drops by 2 only on odd tick counts, so from 100 it reaches 0 after 50 drops, about
        // 100 ticks. The removal happens on the tick after that.
        if (life > 0) {
            if (AppController.getInstance().tickCount % 2 == 1)
                life -= 2;
        } else {
            Game.getInstance().entities.remove(this);
        }
    }
}
