package unnamed;

import java.util.Vector;

public class Unit2 extends Entity {

    public BattleUnit controller;
    public boolean active2 = false;
    public Vector children2 = new Vector();
    public Vector effects = new Vector();
    public Frame2[] entries = new Frame2[0];
    public Vector pending = new Vector();
    public long ageTicks;
    public byte elemShort;
    public AttackMove channel;
    public Board board;
    public StatusEffect blocker;
    public int elapsed, count, cooldown2;
    public boolean flashing, frozen, hasFloatConst, hasCall, drawChildren;
    public byte priority;
    public byte alertLevel;
    public byte alternateShade;
    public int yOffset;
    public boolean clipped;
    public byte flags;
    public long cooldownEnd;
    public byte fadeLevel, defaultGroup;
    public int pauseTicks;
    public short height;
    public int xOffset;
    public Attachment attachment;

    @Override
    public void draw(Graphics2 g) {
        try {

            // Nothing is drawn while the blocker is at stage 10 or below, or while loading is in
            // progress.
            if ((blocker == null || blocker.stage > 10) && !StringUtil.isLoading()) {
                if (mode != 3) {
                    Game.getInstance();
                }
                // An inactive unit is hidden on the client screen when config flag 10 is on,
                // unless it is the selected unit or state 10 is shown with a nonzero alertLevel.
                if (!isActive() && (Game.getInstance().currentScreen instanceof Client) &&
                        Config.getInstance().isEnabled(10) && (Client.getInstance().selectedUnit == null ||
                        !Client.getInstance().selectedUnit.equals(this)) &&
                        (Client.getInstance().getState().id != 10 ||
                        alertLevel == 0)) {
                    return;
                }
                // hasCall takes precedence over the elapsed countdown; elapsed drops by one per
                // draw call and forces shade 15 until it reaches zero.
                byte alpha = defaultGroup;
                if (hasCall) {
                    alpha = alternateShade;
                } else if (elapsed > 0) {
                    --elapsed;
                    alpha = 15;
                }
                int childCount = 0;
                if (drawChildren) {
                    for (int i = 0; i < children2.size(); i++) {
                        Unit2 child = (Unit2) children2.get(i);
                        if (child.posX != posX || child.posY != posY) {
                            childCount++;
                            g.setAlphaPercent(80);
                            child.drawFrames(g, child.posX, child.posY, effects, defaultGroup, child.flags, isLocked());
                            g.alpha = 1.0F;
                        }
                    }
                    // Any child drawn away from this unit's position zeroes cooldown2, which
                    // suppresses the side copies below.
                    if (childCount > 0) {
                        cooldown2 = 0;
                    }
                }
                // Only one tint applies, in order: flashing, then frozen, then hasFloatConst or
                // hasCall.
                if (flashing) {
                    g.setTint(-1090781674);
                } else if (frozen) {
                    g.setTint(-419606318);
                } else if (hasFloatConst || hasCall) {
                    g.setTint(-263996674);
                }
                if (blocker != null) {
                    // A blocker without an animation replaces the normal frames with an image up
                    // to stage 15; past that, the frames draw with shade 2.
                    if (blocker.animation == null) {
                        if (blocker.stage <= 15) {
                            if (blocker.animation != null) {
                                blocker.animation.draw(g, posX, posY);
                                blocker.animation.advanceFrame();
                            }
                            Painter.drawImage(g, 4336, isLocked() ? -360 : 0, posX, posY, 33);
                            return;
                        }
                        alpha = 2;
                    } else if (blocker.animation.isFinished()) {
                        return;
                    }
                }
                // A clipped unit is drawn at 40% only while active, otherwise not at all.
                if (clipped) {
                    if (isActive()) {
                        g.setAlphaPercent(40);
                    } else {
                        return;
                    }
                }
                drawFrames(g, posX, posY, effects, alpha, flags, isLocked());
                // extra copies 40 to each side while cooldown2 is set
                if (childCount == 0 && cooldown2 > 0) {
                    // Priority 2 puts the first copy on the right. With cooldown2 at 92, only that
                    // first copy is drawn.
                    if (priority == 2) {
                        if (cooldown2 < 95) {
                            drawFrames(g, posX + 40, posY, effects, alpha, flags, isLocked());
                        }
                        if (cooldown2 < 90) {
                            drawFrames(g, posX - 40, posY, effects, alpha, flags, isLocked());
                        }
                    } else {
                        if (cooldown2 < 95) {
                            drawFrames(g, posX - 40, posY, effects, alpha, flags, isLocked());
                        }
                        if (cooldown2 < 90) {
                            drawFrames(g, posX + 40, posY, effects, alpha, flags, isLocked());
                        }
                    }
                }
                // Alpha and tint are reset first so the blocker animation is drawn without them.
                g.alpha = 1.0F;
                g.clearTint();
                if (blocker != null && blocker.animation != null) {
                    blocker.animation.draw(g, posX, posY);
                    blocker.animation.advanceFrame();
                }

            }
        } catch (Exception e) {
            StringUtil.logException(e);
        }
    }

}
