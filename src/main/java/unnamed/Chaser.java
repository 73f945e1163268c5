/*
 * Draws an item's icon flying from a source point toward a target point, and takes it out of the
 * game's entity list when ticksLeft counts down to 1 or, if removable, on arrival. setTarget must
 * be called first. It places the chaser at the source and fixes a per-axis step of one sixth of
 * the starting distance, which update applies each tick until the position snaps onto the target.
 * Removable chasers fade in from alpha 70 while moving, and item 224 also cycles through three
 * overlay frames.
 */
package unnamed;

public class Chaser extends Entity {

    public Item item;
    public short targetX;
    public short targetY;
    public short stepX;
    public short stepY;
    public boolean removable;
    public int layer;

    private byte alpha = 70;
    private int[] frames = { 41, 42, 43 };
    private int frameIndex = 0;
    public int ticksLeft = 0;

    public Chaser () {
        setScreenSize(25, 25);
        // Height 17 is the distance getTop subtracts from y, and the overlay places the name and
        // marker relative to that top edge.
        height = 17;
    }

    @Override
    public int getLeft() {
        // Horizontal bounds are centred on x, while y is the bottom edge.
        return x - size / 2;
    }

    @Override
    public void draw(FrameGraphics g) {
        Graphics.drawImage(g, item.getTemplate().iconId, 0, x, y, alpha, 33);

        // animated frame, only for item 224
        if (item.id == 224)
            Graphics.drawImage(g, frames[frameIndex], 0, x, y, 33);
    }

    @Override
    public int getRight() {
        return x + size / 2;
    }

    @Override
    public void drawOverlay(FrameGraphics g) {
        // draw name
        if (Game.getInstance().selected != null && Game.getInstance().selected.equals(this)) {
            // The name sits 8 pixels above the sprite's top edge and the selection marker 20
            // pixels above it, both only while this chaser is the game's selected entity.
            TextStyle.drawRight(TextStyle.modeNormal, g, item.getName(), x, y - height - 8, 2, -16646423, -16777216);

            int top = y - height;

            Game.getInstance().selectionMarker.setDimensions(
                    x,
                    (top - 20));
            Game.getInstance().selectionMarker.drawAt(g, 0, 0);
        }
    }

    @Override
    public int getTop() {
        return y - height;
    }

    @Override
    public int getBottom() {
        return y;
    }

    @Override
    public int getLayer() {
        return 3;
    }

    @Override
    public String getName() {
        return item.getName();
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public void setTarget (int targetX, int targetY, int sourceX, int sourceY) {
        this.targetX = (short) targetX;
        this.targetY = (short) targetY;
        setDimensions(sourceX, sourceY);

        int diffX = Math.abs(targetX - sourceX);
        int diffY = Math.abs(targetY - sourceY);

        // Example: source (0,0) and target (30,5) give stepX 5 and stepY 0, which the clamp below
        // raises to 1, so x arrives in six updates and y in five.
        this.stepX = (short)(diffX / 6);
        this.stepY = (short)(diffY / 6);

        // A zero step would never close the gap, so each axis moves at least one unit per update.
        if (stepX <= 0) stepX = 1;
        if (stepY <= 0) stepY = 1;
    }

    public void update() {
        // count down; removed when the counter reaches 1
        if (ticksLeft > 0) {
            // Removal does not end this update, so the movement and animation below still run once
            // more.
            if (--ticksLeft == 1) {
                Game.getInstance().entities.remove(this);
            }
        }

        int x = this.x;
        int y = this.y;

        if (x != targetX) {
            int diffX = Math.abs(x - targetX);
            // Snapping when the remaining gap is smaller than one step keeps the position from
            // overshooting the target; a gap exactly equal to the step lands on it through the
            // branch below.
            if (diffX < stepX) {
                this.x = targetX;
            } else {
                if (this.x > targetX) {
                    this.x = (short) (this.x - stepX);
                } else {
                    this.x = (short) (this.x + stepX);
                }
            }
        }

        if (y != targetY) {
            int diffY = Math.abs(y - targetY);
            if (diffY < stepY) {
                this.y = targetY;
            } else {
                if (this.y > targetY) {
                    this.y -= stepY;
                } else {
                    this.y += stepY;
                }
            }
        }

        if (this.removable) {
            if (this.x == targetX && this.y == targetY) {
                Game.getInstance().entities.remove(this);
            } else {
                // Alpha rises by 5 per update from 70 and is capped at 100, which it reaches after
                // six moving updates.
                if ((alpha += 5) > 100)
                    alpha = 100;
            }
        }

        if (item != null && item.id == 224) {

            // Frames advance only when tickCount is a multiple of 3, cycling through the three
            // frames.
            if (AppController.getInstance().tickCount % 3 == 0) {
                if (++frameIndex >= frames.length)
                    frameIndex = 0;
            }
        }
    }
}
