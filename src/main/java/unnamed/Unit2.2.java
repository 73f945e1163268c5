package unnamed;
import java.util.Vector;

public class Unit2 extends Entity {
    public short landingX;
    public short landingY;
    public short endOffset;
    public int limit;
    public int pauseTicks;
    public Board target;
    public Board board;
    public int jumpTarget;
    public int cooldown;
    public int cooldown2;
    public int blockState;
    public int cooldownTicks;
    public int elapsed;
    private int moveTicks;
    private int movePhase;

    public int defaultPriority = 2;
    public int defaultPhase = 1;
    public byte animState;
    public boolean active;

    public byte frameId;
    public BattleUnit controller;
    public Item[] attackBoxes;
    public Item[] hurtBoxes;

    public Item[] buffs = new Item[3];
    private long accelStep;
    private long stepX;
    public short homeX;
    public short homeY;
    public ChatBubble body;
    public Vector queue = new Vector<>();

    private long lastStepTime = 0L;

    private void spawnEffect() {
        // Throttles the step sound to at most one every 850 ms. The timestamp advances even when
        // the unit is inactive and no sound plays.
        if (GameUtil.currentTimeMillis() - lastStepTime > 850L && !isFinished()) {
            lastStepTime = GameUtil.currentTimeMillis();
            if (isActive()) {
                EffectBank.stepEffect()
                        .play(0.7F);
            }
        }
    }

    public static void queueFirstAction() {
        if (Game.instance().currentScreen instanceof Game && Game.instance().getStage().type != 10) {
            Game.instance().setScreen(new ModeSelectScreen(Game.instance()));
        }
    }

    private void refreshState() {
        positionX = homeX;
        positionY = homeY;

        if (isActive()) {
            Game.instance().focus = null;
        }

        Component selected = selectedComponent();
        if (selected != null) {
            // A selected component overrides the home point and becomes the new home.
            positionX = homeX = selected.positionX;
            positionY = homeY = selected.positionY;
        } else if (isActive()) {
            if (Config2.get().isSecondModeEnabled() && Game.instance().getStage().type != 10 && (getInstance().cooldownEnd > 0L || getInstance().lastHitTime > 0L)) {
                ModeSelectScreen.requestSecondMode();
            } else if ((Game.instance().firstModePending ||
                    (Config2.get().isFirstModeEnabled()
                            && Config2.get().firstModeUnlocked
                            && !Game.instance().isFirstModeShown()))
            ) {
                // Once set, the pending flag alone satisfies this branch on later calls.
                Game.instance().firstModePending = true;
                Game.instance().firstModeDelay = 120;
                ModeSelectScreen.requestFirstMode();
            }
        }
    }

    private void advanceFrame() {
        ++timer;
        // A finished unit falls back to animation row 0 before the index check below, so the frame
        // lookup stays within that row.
        if (isFinished()) {
            animState = 0;
        }

        // Wraps the frame counter so it loops over the current row. This also covers a switch to a
        // shorter row.
        if (timer >= AppController.getInstance().keyBlocks[animState].length) {
            timer = 0;
        }

        frameId = AppController.getInstance().keyBlocks[animState][timer];
    }

    private void moveTowardTarget() {
        ++moveTicks;
        if (movePhase == 0) {
            // Glide toward a point 60 above the home position
            int newY = homeY - 60;
            long distanceX = GameUtil.abs(homeX - positionX);
            long distanceY = GameUtil.abs(newY - positionY);
            // Each tick covers a quarter of the remaining distance, so the unit eases in without
            // overshooting. For example, 40 gives steps of 10, 7, 5 and so on.
            stepX = distanceX / 4L;
            accelStep = distanceY / 4L;
            // A minimum step of 1 keeps small distances from stalling at zero.
            if (stepX <= 0L) {
                stepX = 1L;
            }
            if (accelStep <= 0L) {
                accelStep = 1L;
            }

            if (positionX > homeX) {
                positionX = (short) (positionX - stepX);
            } else {
                if (positionX < homeX) {
                    positionX = (short) (positionX + stepX);
                }
            }

            if (positionY > newY) {
                positionY = (short) (positionY - accelStep);
            } else {
                if (positionY < newY) {
                    positionY = (short) (positionY + accelStep);
                }
            }

            // The glide ends on arrival or after more than 10 ticks, whichever comes first.
            if (positionX == homeX && positionY == newY || moveTicks > 10) {
                movePhase = 1;
                // The fall starts from rest and gains 1 pixel per tick.
                accelStep = 0L;
            }
        } else {
            // Fall with increasing speed until the home position is reached
            positionY = (short) (positionY + accelStep);
            ++accelStep;
            positionX = homeX;
            // Clamping to homeY makes the equality check below fire instead of the unit passing
            // the target.
            if (positionY > homeY) {
                positionY = homeY;
            }

            if (positionY == homeY) {
                pauseTicks = 10;
                finishLayout();
                Game.instance().effects.addElement(new AnimatedSprite(206, getCenterX(), positionY));
            }
        }
    }

    private void updatePhase() {
        spawnEffect();
        if (blockState == 1) {
            placeAt(landingX, landingY);
            if (target != null || queue.size() > 0) {
                mode = 2;
            }

            animState = 2;
        } else if (blockState == 2) {
            positionY = (short) (positionY + accelStep);
            accelStep++;
            // Same clamp as the home fall, so the landing check can match exactly.
            if (positionY > landingY) {
                positionY = landingY;
            }

            animState = 4;
            if (positionX == landingX && positionY == landingY) {
                Game.instance().attacks.add(new AttackMove(
                        131,
                        positionX,
                        positionY)
                );
                onLanding();
                blockState = 0;
                updateTarget();
                resetTimers();
            }
        }

        refreshLayout();
    }


}
