package unnamed;

/**
 * A point a unit walks to (its target, or one step of its queue): where (x, y), how fast, whose
 * it is, and the jump phases a step can carry (rising, falling, descending).
 */
public class Board extends Placeable {
    public static final byte PHASE_RISING = 1;
    public static final byte PHASE_FALLING = 2;
    public static final byte PHASE_DESCENDING = 3;
    public static final byte KIND_MOVE = 0;
    public static final byte KIND_ATTACK = 1;
    public static final byte KIND_CAST = 2;

    // the player id that issued it; a unit drops targets of other players
    public int owner;
    public byte kind;
    // pixels per tick; 0 uses stepX/stepY
    public byte speed;
    public short targetSpeed;
    public int stepX;
    public int stepY;
    // jump: phase (0 none), peak destY, fall velocity and sub-pixel remainder (sixteenths)
    public int phase;
    public int destY;
    public int velocity;
    public int remainder;
    public int baseY;
    public int range;
    public int delay;
    public boolean stopAtPeak;
    // a forced step keeps its jump phases in quick mode
    public boolean forced;
    public int countdown;
    public int power;

    public Board(int x, int y, int speed) {
        this(x, y, speed, speed);
    }

    public Board(int x, int y, int speed, int targetSpeed) {
        this.setDimensions(x, y);
        this.destY = y;
        this.speed = (byte)speed;
        this.targetSpeed = (short)targetSpeed;
        this.stepX = Math.max(1, speed);
        this.stepY = Math.max(1, speed);
        this.owner = Game.getInstance().playerId;
    }

    public boolean isRising() {
        return this.phase == PHASE_RISING;
    }

    public boolean isFalling() {
        return this.phase == PHASE_FALLING;
    }

    public boolean isDescending() {
        return this.phase == PHASE_DESCENDING;
    }

    /** Starts the jump again from the rise, measured from baseY with the given range. */
    public void restart(int baseY, int range) {
        this.baseY = baseY;
        this.range = range;
        this.velocity = 0;
        this.remainder = 0;
        this.phase = PHASE_RISING;
    }

    public boolean isMoving() {
        return this.kind == KIND_MOVE;
    }

    public boolean isAttacking() {
        return this.kind == KIND_ATTACK;
    }

    public boolean isCasting() {
        return this.kind == KIND_CAST;
    }
}
