package unnamed;

/**
 * What a character card (ItemSlot) shows until its character's images are ready: a wait sign
 * that turns one step a frame where the character will stand.
 */
public class LoadingView {
    // the image of the wait sign; its frames are the turning steps
    public static final int WAIT_IMAGE = 650;
    public static final int STEPS = 8;
    public boolean ready;
    public int step;
    public int x;
    public int y;

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** True once the character can be drawn; until then the sign turns a step. */
    public boolean tryRotate() {
        if (this.ready) {
            return true;
        }
        this.step = (this.step + 1) % STEPS;
        return false;
    }

    public void draw(FrameGraphics g) {
        Graphics.drawImage(g, WAIT_IMAGE, this.step, this.x, this.y, 3);
    }
}
