package unnamed;

/**
 * A value that slides towards its target a step at a time, one step per advance.
 */
public class SlideAnimator {
    public int value;
    public int target;
    public int step = 1;

    public SlideAnimator(int value, int target, int step) {
        this.value = value;
        this.target = target;
        this.step = Math.max(1, step);
    }

    public boolean isDone() {
        return this.value == this.target;
    }

    public void advance() {
        if (this.value < this.target) {
            this.value = Math.min(this.target, this.value + this.step);
        } else if (this.value > this.target) {
            this.value = Math.max(this.target, this.value - this.step);
        }
    }
}
