package unnamed;

public class BattleUnit extends Entity {
    public byte frame;
    public byte flags;
    public int value;
    public String name;
    public int count;
    /**
     * -1 means no variant is chosen; state 3 picks one and it is cleared when its frames run out.
     */
    public byte variant = -1;
    public int targetId = -1;
    public int linkId = -1;

    private void updateAnimation(boolean resetIdle) {
        try {
            byte state = this.state;
            // States 4 and 6 hold the current frame without advancing.
            if (state != 4 && state != 6) {
                byte index = ++this.frameIndex;
                // States 1 and 5 share frame set 1 and loop it.
                if (state != 1 && state != 5) {
                    if (resetIdle && state == 2) {
                        this.frameIndex = 0;
                        this.state = 0;
                    }
                    if (variant > 0) {
                        // A finished variant is dropped so the next state-3 cycle draws a new one.
                        if (this.frameIndex >= getData().frames[variant].length) {
                            this.frameIndex = 0;
                            variant = -1;
                            if (this.state == 3) {
                                endAction();
                            }
                        }
                    } else {
                        byte current = this.frameIndex;
                        byte[][] bs = getData().frames;
                        byte currentState = this.state;
                        if (current >= bs[currentState].length) {
                            this.frameIndex = 0;
                            if (currentState == 3) {
                                endAction();
                            }
                        }
                    }
                    // State 3 picks a random animation variant when extra frame sets exist
                    if (this.state == 3 && getData().frames.length > 4) {
                        if (variant == -1) {
                            // With 6 frame sets in state 3, the random bound is 6 - 3 = 3.
                            variant = (byte) (this.state
                                    + MathUtil.random(getData().frames.length - this.state));
                        }
                        frame = getData().frames[variant][this.frameIndex];
                        return;
                    }
                    frame = getData().frames[this.state][this.frameIndex];
                } else {
                    if (index >= getData().frames[1].length) {
                        this.frameIndex = 0;
                    }
                    frame = getData().frames[1][this.frameIndex];
                }
            }
        } catch (Exception e) {}
    }

    private void endAction() {
        // Types 2, 8 and 10, and locked units, return to state 0 after an action; others go to
        // state 2.
        if (!isStaticType() && !isLocked()) {
            state = 2;
        } else {
            state = 0;
        }
    }

    private boolean isStaticType() {
        return getData().type == 2 || getData().type == 10 || getData().type == 8;
    }

    @Override
    public int getLeft() {
        // posX is the horizontal centre.
        return posX - width / 2;
    }
}
