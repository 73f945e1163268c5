/*
 * Represents a map creature whose size, stats, frame sequences and sprites come from a shared
 * template picked by its type index, with its position kept as a bottom-centre point. The
 * constructor sets mode and type, places the creature, then sizes it from the template. Each
 * update advances the frame from the template's sequence for the current mode and runs attached
 * effects, then draw and drawOverlay paint sprites and labels at the stored x values. Mode 6 hides
 * it: update returns before animating and neither drawing method paints. Type 72 borrows the
 * player's name and the player's sprite set.
 */
package unnamed;

import java.util.Vector;

public class Creature
extends Entity {
    public short type;
    public byte frame;
    public ChatBubble bubble;
    public Vector effects = new Vector();
    // where the character stands: the middle of its feet and its bottom; its images, badge, labels
    // and selection marker are drawn at that x (anchorX, badgeX, textX, overlayX)
    public int centerX;
    public int anchorX;
    public int badgeX;
    public int textX;
    public int overlayX;
    public int bottom;

    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        // The entity's x is copied into all five horizontal fields, so a separate shift of any one
        // of them is undone by the next call.
        this.centerX = this.anchorX = this.badgeX = this.textX = this.overlayX = this.x;
        this.bottom = this.y;
    }

    public Creature(byte mode, int type, int x, int y) {
        this.mode = mode;
        this.type = (short)type;
        this.setPosition(x, y);
        // Sizing follows placement, and getLeft, getRight and getTop need both the width and
        // height and the bottom-centre point.
        this.setSize(this.getTemplate().width, this.getTemplate().height);
        // The state is 3 when randomInt(2) returns 0, otherwise 2.
        this.state = (byte)(Log.randomInt(2) == 0 ? 3 : 2);
        if (type == 28) {
            this.effects.addElement(new EffectAnimation(182, 0, 0, -1));
        }
    }

    @Override
    public int getLeft() {
        // Integer halving centres the box, e.g. centerX 100 and width 20 give 90 to 110, while
        // width 21 still gives 90 to 110.
        return this.centerX - this.width / 2;
    }

    @Override
    public int getRight() {
        return this.centerX + this.width / 2;
    }

    @Override
    public int getTop() {
        return this.bottom - this.height;
    }

    @Override
    public int getBottom() {
        return this.bottom;
    }

    @Override
    public int getLayer() {
        return this.type == 47 ? 4 : 3;
    }

    @Override
    public String getName() {
        return this.type == 72 ? Game.getInstance().playerName : this.getTemplate().name;
    }

    @Override
    public String getLabel() {
        // Maximum health appears on both sides of the slash, e.g. "100/100".
        return this.getTemplate().maxHealth + "/" + this.getTemplate().maxHealth;
    }

    @Override
    public String getTitle() {
        return this.getTemplate().maxStamina + "/" + this.getTemplate().maxStamina;
    }

    public Template getTemplate() {
        // The type is used directly as an array index, so a type outside the array throws.
        return AppController.getInstance().animations[this.type];
    }

    public void refreshPosition() {
        if (this.mode != 6) {
            // Unless the creature is hidden, its bottom snaps to the y of the unit found at its
            // feet, and setPosition then realigns every x field.
            Placeable unit = PlayerUnit.findVisibleUnit(this.centerX, this.bottom);
            if (unit != null) {
                this.bottom = unit.y;
            }
        }
        this.setPosition(this.centerX, this.bottom);
    }

    public void update() {
        try {
            // type 72 takes the player's name; it stays hidden while that name is empty
            if (this.type == 72) {
                this.mode = (byte)(Game.getInstance().playerName.length() > 0 ? 0 : 6);
            }
            // A zero or negative value is written back to the shared template, so every creature
            // of this type sees 100 afterwards.
            if (this.getTemplate().maxHealth <= 0) {
                this.getTemplate().maxHealth = 100;
            }
            if (this.getTemplate().maxStamina <= 0) {
                this.getTemplate().maxStamina = 100;
            }
            if (this.mode == 6) {
                return;
            }
            if (this.bubble != null && this.bubble.isExpired(this.getCenterX(), this.bottom - this.height + 2)) {
                this.bubble = null;
            }
            // The timer wraps within the current mode's sequence, e.g. with length 4 it goes 3,
            // then 4, which resets it to 0.
            if (++this.timer >= this.getTemplate().sequences[this.mode].length) {
                this.timer = 0;
            }
            this.frame = this.getTemplate().sequences[this.mode][this.timer];
            // Walking backwards means removing a finished effect does not skip the element after
            // it.
            int m = this.effects.size() - 1;
            while (m >= 0) {
                EffectAnimation effect = (EffectAnimation)this.effects.elementAt(m);
                effect.hitTarget(this);
                if (effect.isFinished()) {
                    this.effects.removeElement(effect);
                }
                --m;
            }
            return;
        }
        catch (Exception ex) {
            // Any exception ends this tick quietly and leaves the previous frame in place.
            return;
        }
    }

    @Override
    public void draw(FrameGraphics g) {
        try {
            int transform;
            if (this.mode == 6 || GameUtil.isRenderingPaused()) {
                return;
            }
            Animation animation = this.getTemplate().animations[this.frame];
            if (this.type == 72) {
                // The frame index from this creature's own sequence is reused against the player's
                // template.
                animation = AppController.getInstance().animations[Game.getInstance().playerType].animations[this.frame];
            }
            int i = 0;
            while (i < animation.frames.length) {
                if (this.type == 72) {
                    transform = StringUtil.toTransform(animation.frames[i].code);
                    SpriteRenderer.drawSprite(g, animation.frames[i].spriteId, transform, this.anchorX + animation.frames[i].offsetX, this.bottom + animation.frames[i].offsetY, 33);
                } else if (this.isLocked() || this.getTemplate().id == 235 || this.type == 72) {
                    // Mirroring flips both the sprite transform and the horizontal offset around
                    // anchorX.
                    transform = StringUtil.toMirroredTransform(animation.frames[i].code);
                    SpriteRenderer.drawSprite(g, animation.frames[i].spriteId, transform, this.anchorX - animation.frames[i].offsetX, this.bottom + animation.frames[i].offsetY, 33);
                } else {
                    transform = StringUtil.toTransform(animation.frames[i].code);
                    SpriteRenderer.drawSprite(g, animation.frames[i].spriteId, transform, this.anchorX + animation.frames[i].offsetX, this.bottom + animation.frames[i].offsetY, 33);
                }
                ++i;
            }
            if (this.type == 47) {
                // Type 47 gets an extra sprite 30 pixels right of badgeX at its feet.
                SpriteRenderer.drawSprite(g, 4139, 0, this.badgeX + 30, this.bottom, 33);
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    @Override
    public void drawOverlay(FrameGraphics g) {
        if (this.getTemplate().id != 235 && !Game.getInstance().dialogOpen) {
            if (this.mode == 4 || this.mode == 6) {
                return;
            }
            // Labels stack upward, and labelY ends on the highest one so the selection marker sits
            // 10 pixels above it. For example, with top 50 and a subtitle, the name is drawn at
            // 42, the subtitle at 32 and the marker at 22. Types below 2 draw no labels, and their
            // marker goes at top minus 8.
            int top = this.bottom - this.height;
            int labelY = top + 2;
            if (this.type >= 2) {
                if (this.type == 72) {
                    TextStyle.drawPlain(g, Game.getInstance().playerName, this.textX, top - 8, 2, -1);
                    labelY = top - 18;
                    TextStyle.drawStyled(TextStyle.modeStrike, g, this.getTemplate().name, this.textX, labelY, 2, -16648198, 3, 0);
                } else {
                    labelY = top - 8;
                    TextStyle.drawPlain(g, this.getTemplate().name, this.textX, labelY, 2, -1);
                    if (this.getTemplate().subtitle.length() > 0) {
                        top -= 18;
                        TextStyle.drawPlain(g, this.getTemplate().subtitle, this.textX, top, 2, -7812062);
                        labelY = top;
                    }
                }
            }
            if (Game.getInstance().selected != null && Game.getInstance().selected.equals(this)) {
                labelY -= 10;
                Game.getInstance().selectionMarker.setDimensions(this.overlayX, labelY);
                Game.getInstance().selectionMarker.drawAt(g, 0, 0);
            }
            if (this.bubble != null) {
                this.bubble.draw(g);
            }
        }
    }

    public int getVariant() {
        // This gives a value from 1 to 5 for a non-negative type, e.g. type 13 gives 13 % 5 + 1 =
        // 4.
        return this.type % 5 + 1;
    }
}
