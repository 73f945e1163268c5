package unnamed;

import java.util.Vector;

public class BattleUnit extends Entity {
    public short code;
    public byte rank, element, team, slot;
    public short attackCode, deathCode, baseY, jitterY, anchorX, speed, speed0;
    public boolean active, isTamed;
    public int curValue, hitPoints, exp, minPower;
    public Animator starAni;
    public BattleAction battle;
    public int maxPower, baseDelay, cooldown;
    public boolean flipped, focused, active2, alive;
    public String animationName;
    public ChatBubble chatBubble;
    public int phase, teleportTimer, jumpTimer, hitCount2, hitCount3;
    public boolean dodging, hidden, locked;
    public int hitCount4;
    public byte sign = -1;
    public short accel = 0;
    public short hitCount = 0, alpha = 100;
    public short guardTurns = 0;
    public Vector events = new Vector<>();
    public Vector effects = new Vector<>();
    public boolean enabled = true;
    public int attackIndex = -1;
    public int baseY0 = -1, jitterY1 = -1, baseY1 = -1;
    public int minX0 = -1, maxX0 = -1, minX1 = -1, maxX1 = -1;

    private boolean isAirborne() {
        return getData().type == 11 || getData().type == 9;
    }

    /**
     * facing is used as a counter here. Every 20th call while active2 resets it to 0 and adds one
     * Projectile.
     */
    private void spawnParticle() {
        if (!active2) return;
        facing++;
        if (facing < 20) return;
        facing = 0;
        Projectile p = new Projectile(this);
        children.addElement(p);
    }

    /**
     * guardTurns acts as the movement phase: 0 and 1 swing out and back, 2 closes in on anchorX,
     * and 3 means settled. Type 2 never moves. hitCount is the step added each call.
     */
    private void updateMovement() {
        try {
        if (getData().type != 2 && guardTurns != 3) {
            if (active) {
                switch (guardTurns) {
                    // Speed up while moving forward
                    case 0:
                        hitCount = (short)(hitCount + 2);
                        position = (short)(position + hitCount);
                        if (hitCount >= 4) {
                            guardTurns = 1;
                        }
                        break;
                    // Slow down and swing back
                    case 1:
                        // Steps run 2, 0, -2, -4. hitCount is not reset, so phase 2 starts from -4
                        // and its first steps still move backward.
                        hitCount = (short)(hitCount - 2);
                        position = (short)(position + hitCount);
                        if (hitCount < -3) {
                            guardTurns = 2;
                        }
                        break;
                    case 2: // accelerate until anchorX is reached
                        hitCount = (short)(hitCount + 1);
                        if (position + hitCount < anchorX) {
                            position = (short)(position + hitCount);
                        } else {
                            // Snapping to anchorX keeps the last step from overshooting it.
                            position = anchorX;
                            guardTurns = 3;
                        }
                        break;
                }
            } else {
                switch (guardTurns) {
                    // Mirror of the forward movement
                    case 0:
                        hitCount = (short)(hitCount - 2);
                        position = (short)(position + hitCount);
                        if (hitCount <= -4) {
                            guardTurns = 1;
                        }
                        break;
                    case 1:
                        // Steps run -2, 0, 2, 4, 6. hitCount is then reset, so phase 2 starts with
                        // a step of 1.
                        hitCount = (short)(hitCount + 2);
                        position = (short)(position + hitCount);
                        if (hitCount > 4) {
                            guardTurns = 2;
                            hitCount = 0;
                        }
                        break;
                    case 2: // move back until anchorX is reached
                        hitCount = (short)(hitCount + 1);
                        if (position - hitCount > anchorX) {
                            position = (short)(position - hitCount);
                        } else {
                            position = anchorX;
                            guardTurns = 3;
                        }
                        break;
                }
            }
        }
            // Halfway through the current frame table the pending action is queued
            if (timer != getData().frameTable[mode].length / 2 || battle == null) return;
            // This runs only on the exact middle frame, e.g. timer 3 for a 7-frame table. It runs
            // even when movement was skipped.
            Game.getInstance().pending.add(battle);
            if (code == 219 || code == 220) cooldown = 30;
        } catch (Exception e) {}
    }
}
