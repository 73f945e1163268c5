/*
 * Moves a projectile from a source point toward a target entity one tick at a time. It draws the
 * projectile as a rotated head sprite with a trail of sprites at its past positions. The
 * constructor derives a guidance mode from the shared config that configIndex selects. Modes 1 and
 * 2 first fly toward a waypoint entity, turning at most 15 degrees per tick, and then switch to
 * the real target; other modes close in on both axes at once. tick advances position, spin and
 * animation frame, while isFinished detects a hit or loss of range, queues the hit effect and ends
 * the waypoint phase. Headings are integer degrees from the lookup tables, with 90 pointing toward
 * increasing y.
 */
package unnamed;

import java.util.Vector;

public class GuidedMissile extends Entity {
    // --- Lookup tables; sin/cos/tan are scaled by 1000 in one-degree steps ---
    public static byte[] cycle      = {0,1,2,1,0,1,2,1,0,1,2,1,0,1,2,1,0,1,2,1,0,1,2,1,0,1,2,1};
    public static int[]  stepOffsets = {0,15,37,52,75,105,127,142,165,195,217,232,255,285,307,322,345,370};
    public static int[]  shiftValues = {0,0,0,7,6,6,6,2,2,3,3,4,5,5,5,1};
    /**
     * Indexed by whole degree from 0 to 90; tableValue extends these quarter-wave tables to all
     * four quadrants.
     */
    public static int[]  sinTable    = {0,17,34,52,69,87,104,121,139,156,173,190,207,224,241,258,275,292,309,325,342,358,374,390,406,422,438,453,469,484,499,515,529,544,559,573,587,601,615,629,642,656,669,681,694,707,719,731,743,754,766,777,788,798,809,819,829,838,848,857,866,874,882,891,898,906,913,920,927,933,939,945,951,956,961,965,970,974,978,981,984,987,990,992,994,996,997,998,999,999,1000};
    public static int[]  cosTable    = {1000,999,999,998,997,996,994,992,990,987,984,981,978,974,970,965,961,956,951,945,939,933,927,920,913,906,898,891,882,874,866,857,848,838,829,819,809,798,788,777,766,754,743,731,719,707,694,681,669,656,642,629,615,601,587,573,559,544,529,515,500,484,469,453,438,422,406,390,374,358,342,325,309,292,275,258,241,224,207,190,173,156,139,121,104,87,69,52,34,17,0};
    public static int[]  tanTable    = {0,17,34,52,69,87,105,122,140,158,176,194,212,230,249,267,286,305,324,344,363,383,404,424,445,466,487,509,531,554,577,600,624,649,674,700,726,753,781,809,839,869,900,932,965,999,1035,1072,1110,1150,1191,1234,1279,1327,1376,1428,1482,1539,1600,1664,1732,1804,1880,1962,2050,2144,2246,2355,2475,2605,2747,2904,3077,3270,3487,3732,4010,4331,4704,5144,5671,6313,7115,8144,9514,11430,14300,19081,28636,57289,Integer.MAX_VALUE};

    private int frameCount;
    /**
     * Once set by isFinished it stays set, except when ending the waypoint phase clears it again.
     */
    private boolean finished;
    /**
     * Starts at -1 so the first tick shows frame 0; it stays -1 when headFrames is null.
     */
    private byte frameIndex = -1;
    /**
     * Used in place of the target bearing when spinHead or spinTrail is set.
     */
    private int spinAngle = 0;
    /**
     * Holds one int[]{x, y} per move, oldest first; draw walks it from the newest end.
     */
    private Vector trail = new Vector();
    public short configIndex;
    private Entity target;
    /**
     * Effect id queued on a hit on the real target; 0 or less queues nothing.
     */
    private int impact;
    private int variant;
    /**
     * Equals the config type, except type 4, which picks 0, 1 or 2 at random.
     */
    private int guidance;
    /**
     * True while the missile chases the waypoint in decoy rather than target.
     */
    private boolean decoyActive;
    /**
     * Heading in degrees for modes 1 and 2; it carries over when the chase switches to the real
     * target.
     */
    private int decoyHeading;
    private Entity decoy;

    public GuidedMissile(int configIndex, int srcX, int srcY, Entity target, int impact, int variant) {
        this.configIndex = (short)configIndex;
        this.target = target;
        this.impact = impact;
        this.variant = variant;
        this.guidance = this.getConfig().type;
        if (this.guidance == 7) {
            // Mode 7 ignores the given source and spawns above the target, offset sideways around
            // target.x.
            srcX = target.x - (60 - Log.randomInt(120));
            srcY = target.y - 200 - Log.randomInt(200);
        } else if (this.getConfig().type == 4) {
            this.guidance = Log.randomChoice(new int[]{0, 1, 2});
        }

        this.setDimensions(srcX, srcY);
        int dx = target.x - srcX;
        int dy = target.y - srcY;
        if (this.guidance == 1 || this.guidance == 2) {
            // Bearing of (-dx, dy) used to choose between the waypoint above or below the source.
            int decoyOffset = atan2Degrees(-dx, dy);
            this.decoyActive = true;
            if (dx > dy) {
                this.decoyHeading = atan2Degrees(dx, -dy);
            } else {
                this.decoyHeading = atan2Degrees(-dx, dy);
            }

            // The PlayerUnit serves only as a position, 100 units above or below the source at the
            // target's x.
            this.decoy = new PlayerUnit();
            if (this.guidance == 1) {
                this.decoy.setDimensions(target.x, srcY - 100);
                // For a target straight to the right (dx=100, dy=0) decoyOffset is 180, so mode 1
                // starts at heading 180 instead of 0 and uses the waypoint below the source.
                if (decoyOffset >= 90 && decoyOffset < 270) {
                    if (dx > dy) {
                        this.decoyHeading = atan2Degrees(-dx, dy);
                    } else {
                        this.decoyHeading = atan2Degrees(dx, -dy);
                    }

                    this.decoy.setDimensions(target.x, srcY + 100);
                }
            } else if (this.guidance == 2) {
                this.decoy.setDimensions(target.x, srcY + 100);
                if (decoyOffset >= 90 && decoyOffset < 270) {
                    if (dx > dy) {
                        this.decoyHeading = atan2Degrees(-dx, dy);
                    } else {
                        this.decoyHeading = atan2Degrees(dx, -dy);
                    }

                    this.decoy.setDimensions(target.x, srcY - 100);
                }
            }
        }

    }

    // ── Internal helpers ────────────────────────────────────────────────────

    /**
     * Finds the smallest angle (0..90) whose tanTable entry reaches the given value.
     * Uses a linear scan against the tanTable up to angle 90.
     */
    private static int angleToIndex(int distance) {
        // tanTable[90] is Integer.MAX_VALUE, so the scan stops by index 90 for any input.
        for (int i = 0; i <= 90; i++) {
            if (tanTable[i] >= distance) return i;
        }
        return 0;
    }

    /**
     * Computes the heading to rotate toward in order to face the target,
     * turning at most 15 degrees per call.
     */
    private int aimAt(int dx, int dy, int current) {
        int heading;
        if (dx != 0) {
            // dy << 10 scales the slope by 1024 before the lookup; the sign checks then map the
            // first-quadrant angle into 0..359.
            heading = angleToIndex(Math.abs((dy << 10) / dx));
            if (dy >= 0 && dx < 0) heading = 180 - heading;
            if (dy <  0 && dx < 0) heading = heading + 180;
            if (dy <  0 && dx >= 0) heading = 360 - heading;
        } else {
            heading = (dy > 0) ? 90 : 270;
        }

        int diff = heading - current;
        // Within 64 units (64 squared is 4096), a turn of 90 degrees or more is taken at once, so
        // the missile doesn't keep turning 15 degrees per tick around a point next to it.
        if (Math.abs(diff) >= 90 && dx * dx + dy * dy <= 4096) return heading;
        if (Math.abs(diff) < 15) return heading;
        // Turns 15 degrees the shorter way. For current=350 and heading=10, diff is -340, which is
        // below -180, so the result is 365, normalized to 5.
        return normalizeDegrees((diff >= 0 && diff < 180 || diff < -180) ? current + 15 : current - 15);
    }

    /**
     * Retrieves the sin/cos table value for an arbitrary angle, applying
     * quadrant symmetry; sign is applied in the second and fourth quadrants.
     */
    private int tableValue(int[] table, int angle, int sign) {
        // Only one wrap is corrected, so angle must lie in -360..719.
        int normalized = normalizeDegrees(angle);
        if (normalized >= 0 && normalized < 90) {
            return table[normalized];
        } else if (normalized >= 90 && normalized < 180) {
            // Angle 120 with cosTable and sign -1 gives -cosTable[60] = -500; with sinTable and
            // sign 1 it gives sinTable[60] = 866.
            return sign * table[180 - normalized];
        } else if (normalized >= 180 && normalized < 270) {
            return -table[normalized - 180];
        } else {
            return -table[360 - normalized] * sign;
        }
    }

    private static int normalizeDegrees(int angle) {
        if (angle >= 360) angle -= 360;
        if (angle < 0) angle += 360;
        return angle;
    }

    /**
     * Uses the same lookup as aimAt without the turn limit. For dx=10, dy=10 the ratio is 1024,
     * the first entry at or above it is tanTable[46] = 1035, so it returns 46; dx=-10 gives 134,
     * and dx=0, dy=0 gives 270.
     */
    public static int atan2Degrees(int dx, int dy) {
        int heading;
        if (dx != 0) {
            heading = angleToIndex(Math.abs((dy << 10) / dx));
            if (dy >= 0 && dx < 0) heading = 180 - heading;
            if (dy <  0 && dx < 0) heading = heading + 180;
            if (dy <  0 && dx >= 0) heading = 360 - heading;
        } else {
            heading = (dy > 0) ? 90 : 270;
        }
        return heading;
    }

    /**
     * Advances one step toward the waypoint while it is active, otherwise toward the target, and
     * records the new position.
     */
    private void move() {
        ++this.frameCount;
        Entity obj = this.target;
        if (this.decoyActive) {
            obj = this.decoy;
        }

        if (obj != null) {
            if (this.guidance == 1 || this.guidance == 2) {
                this.decoyHeading = aimAt(obj.x - this.x, obj.y - this.y, this.decoyHeading);
                // The table value times speed is shifted down by 10: heading 0 at speed 8 gives vx
                // = 1000*8 >> 10 = 7 and vy = 0.
                int vx = tableValue(cosTable, this.decoyHeading, -1) * this.getConfig().speed >> 10;
                int vy = tableValue(sinTable, this.decoyHeading, 1) * this.getConfig().speed >> 10;
                this.x += vx;
                this.y += vy;
            } else {
                // Straight mode aims at the object's centre, while steering mode aims at its x and
                // y.
                int xRem = Math.abs(obj.getCenterX() - this.x);
                int yRem = Math.abs(obj.getCenterY() - this.y);
                int stepX = this.getConfig().speed;
                int stepY;
                try {
                    if (yRem > xRem) {
                        // The axis with more distance left moves by speed and the other by its
                        // share: xRem=100, yRem=40, speed=10 gives stepX=10 and
                        // stepY=40/(100/10)=4.
                        int ratio = xRem / (yRem / stepX);
                        stepY = stepX;
                        stepX = ratio;
                    } else {
                        stepY = yRem / (xRem / stepX);
                    }
                } catch (Exception e) {
                    stepY = stepX;
                }

                // Each axis gets at least 1, so a small share doesn't stall it.
                if (stepX <= 0) {
                    stepX = 1;
                }
                if (stepY <= 0) {
                    stepY = 1;
                }
                // An axis already at the centre doesn't move.
                if (this.x > obj.getCenterX()) {
                    this.x -= stepX;
                } else if (this.x < obj.getCenterX()) {
                    this.x += stepX;
                }
                if (this.y > obj.getCenterY()) {
                    this.y -= stepY;
                } else if (this.y < obj.getCenterY()) {
                    this.y += stepY;
                }
            }
        }
        this.trail.addElement(new int[]{this.x, this.y});
    }

    @Override
    public int getLeft() {
        // x and y are the centre; the bounds span half the width and height on each side.
        return this.x - this.width / 2;
    }

    @Override
    public void draw(FrameGraphics g) {
        // isFinished runs hit detection, so drawing can also queue the hit effect or end the
        // waypoint phase.
        if (!this.isFinished() && !Game.getInstance().paused && !Settings.getInstance().getBool(11)) {
            // The tint set here for type 6 is cleared after the head is drawn.
            if (this.getConfig().type == 6) {
                switch (this.getConfig().colorIndex) {
                    case 1:
                        g.setTint(-2303742);
                        break;
                    case 2:
                        g.setTint(-16663468);
                        break;
                    case 3:
                        g.setTint(-16744706);
                        break;
                    case 4:
                        g.setTint(-2031616);
                        break;
                    case 5:
                        g.setTint(-9942667);
                }
            }

            if (this.getConfig().trailFrames != null && this.getConfig().trailFrames.length > 0) {
                // Each skipped point subtracts speed, so cursor tracks distance back along the
                // path. With spacing 20, colorIndex 0 and speed 10, two points are skipped, the
                // third is drawn, and then every third point after that.
                int cursor = this.getConfig().trailSpacing + this.getConfig().colorIndex;
                int index = 0;

                for(int i = this.trail.size() - 1; i >= 0; --i) {
                    if (cursor > 0) {
                        cursor -= this.getConfig().speed;
                    } else {
                        // Stops once every trail frame has been placed.
                        if (index >= this.getConfig().trailFrames.length) {
                            break;
                        }

                        int[] obj = (int[])this.trail.elementAt(i);
                        int rot = atan2Degrees(this.target.getCenterX() - obj[0], this.target.getCenterY() - obj[1]);
                        if (this.getConfig().spinTrail) {
                            rot = this.spinAngle;
                        }

                        g.rotationMode = true;
                        short spriteId = this.getConfig().trailFrames[index][0];

                        try {
                            // A frameIndex of -1, or one past this row's length, throws and leaves
                            // column 0.
                            spriteId = this.getConfig().trailFrames[index][this.frameIndex];
                        } catch (Exception e) {
                        }

                        // Mode 3 draws the sprite mirrored when it faces left (91..269) and passes
                        // the angle as -(360 - rot).
                        if (this.guidance == 3 && rot >= 91 && rot <= 269) {
                            Graphics.drawRotatedFlipped(g, spriteId, -(360 - rot), obj[0], obj[1], 3);
                        } else {
                            Graphics.drawRotated(g, spriteId, rot, obj[0], obj[1], 3);
                        }

                        g.rotationMode = false;
                        ++index;
                        if (cursor <= 0) {
                            cursor = this.getConfig().trailSpacing;
                        }
                    }
                }
            }

            if (this.getConfig().headFrames != null && this.getConfig().headFrames.length > 0) {
                // Drawn before the first tick (frameIndex -1), the head shows frame 0.
                short headSprite = this.getConfig().headFrames[Math.max(0, this.frameIndex)];
                int dx = this.target.getCenterX() - this.x;
                int dy = this.target.getCenterY() - this.y;
                g.rotationMode = true;
                int rot = atan2Degrees(dx, dy);
                int rotation = this.getConfig().spinHead ? this.spinAngle : rot;
                short[] dims;
                if (this.guidance == 3 && rotation >= 91 && rotation <= 269) {
                    dims = Graphics.drawRotatedFlipped(g, headSprite, -(360 - rotation), this.x, this.y, 3);
                } else {
                    dims = Graphics.drawRotated(g, headSprite, rotation, this.x, this.y, 3);
                }

                g.rotationMode = false;
                // The drawn sprite size updates the screen size on every frame.
                this.setScreenSize(dims[0], dims[1]);
            }

            if (this.getConfig().type == 6) {
                g.resetTint();
            }

        }
    }

    @Override
    public int getRight() {
        return this.x + this.width / 2;
    }

    @Override
    public void drawOverlay(FrameGraphics g) {
    }

    @Override
    public int getTop() {
        return this.y - this.height / 2;
    }

    @Override
    public int getBottom() {
        return this.y + this.height / 2;
    }

    @Override
    public int getLayer() {
        return 2;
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

    public SpriteFrame getConfig() {
        // Read from the shared missileTypes array on every call, so the config isn't held per
        // missile.
        return AppController.getInstance().missileTypes[this.configIndex];
    }

    public boolean isFinished() {
        // The cached flag makes the hit effect queue at most once.
        if (this.finished) {
            return this.finished;
        } else {
            Entity obj = this.target;
            if (this.decoyActive) {
                obj = this.decoy;
            }

            // With no object to chase the flight ends; otherwise a 20 by 20 box around x, y that
            // touches the object's bounds counts as a hit.
            if (obj == null) {
                this.finished = true;
            } else if (Log.intersects(
                this.x - 10,
                this.y - 10,
                this.x + 10,
                this.y + 10,
                obj.getLeft(), obj.getTop(),
                obj.getRight(), obj.getBottom())) {

                // The hit effect is queued only on the real target, never on the decoy.
                if (this.impact > 0 && !this.decoyActive) {
                    EffectAnimation hit = new EffectAnimation(this.impact, obj.x, obj.y);
                    // Variant 1 aims the attack at the target's center instead of its x/y.
                    if (this.variant == 1) {
                        hit = new EffectAnimation(this.impact, obj.getCenterX(), obj.getCenterY());
                    }

                    // The effect joins the game's shared attack list.
                    Game.getInstance().attacks.add(hit);
                }
                this.finished = true;
            } else if (Log.distance(this.x, this.y, obj.getLeft(), obj.getTop()) > 800) {
                // Moving more than 800 units from the object's top-left corner also ends the
                // flight, with no effect.
                this.finished = true;
            }

            if (this.finished) {
                // An end reached while chasing the waypoint instead switches to the real target
                // and reports not finished.
                if (this.decoyActive) {
                    this.decoyActive = false;
                    this.finished = false;
                }
            }

            return this.finished;
        }
    }

    public void tick() {
        // Moving first records this tick's trail point before the spin and frame advance.
        this.move();
        // 20 divides 360, so the angle cycles through 18 values.
        this.spinAngle += 20;
        if (this.spinAngle >= 360) {
            this.spinAngle = 0;
        }

        if (this.getConfig().headFrames != null) {
            int length = this.getConfig().headFrames.length;
            // The frame wraps to 0 at the end of headFrames.
            ++this.frameIndex;
            if (this.frameIndex >= length) {
                this.frameIndex = 0;
            }
        }
    }
}
