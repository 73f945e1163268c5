/*
 * Adds press, drag, release and easing logic for a second axis driven by y, beside Scroller's
 * first axis driven by x. selectAt snapshots both positions at a press, updatePositionFromDelta
 * moves them in whole cells or steps from that snapshot, updateSelection reports a tap through
 * pendingIndex and pressedRow only when neither position moved, and consumeChange clears the
 * snapshot and says whether a drag happened, so selectAt must come first. configure picks the
 * active axes from orientation, and animate clamps rowPosition to the range layoutScroll computed
 * and eases scrollOffset toward it.
 */
package unnamed;

/**
 * Adds a second scroll axis on top of Scroller. rowPosition counts steps of stepSize, and scrollOffset
 * is the animated pixel offset for that axis.
 */
public class ScrollLayout extends Scroller {
    public int scrollOffset;
    public int stepSize;
    public int rowCount;
    /**
     * subPixelRemainder carries sixteenths of a pixel between animate calls, kept between 0 and 15
     * by the mask.
     */
    private int subPixelStep;
    private int subPixelRemainder;
    private int minOffset;
    private int maxOffset;
    private int clampedOffset;
    public int rowPosition;
    /**
     * These hold -1 while no press is in progress; savedOffset is the rowPosition captured by
     * selectAt.
     */
    public int pressedRow = -1;
    public int pressedIndex = -1;
    public int savedOffset = -1;

    public ScrollLayout(byte orientation, int x, int y, int width, int height, int contentWidth, int contentHeight) {
        super(orientation, x, y, width, height, contentWidth, contentHeight);
        // Starts with direction 0, which adds no extra step past either end.
        configure(0, contentWidth, contentHeight);
    }

    /**
     * Sets the pixel range for scrollOffset. With 10 items of 20 pixels, a 50-pixel view and
     * direction 0, maxOffset is 150, rounded up to 160; direction 1 makes the range -20 to 180.
     * Content that fits gives a negative maxOffset, clamped to 0.
     */
    private void layoutScroll(int itemPixels, int itemCount) {
        stepSize = itemPixels;
        rowCount = itemCount;
        short viewHeight = this.height;
        if (viewHeight < itemCount * itemPixels) {
            this.minOffset = -(itemPixels * this.direction);
            this.maxOffset = (itemCount * itemPixels) - viewHeight;
            // Rounds maxOffset up to a whole multiple of itemPixels so it lands on a step
            // boundary.
            if (this.maxOffset % itemPixels != 0) {
                this.maxOffset = ((this.maxOffset / itemPixels) * itemPixels) + itemPixels;
            }
            this.maxOffset += itemPixels * this.direction;
        } else {
            this.minOffset = 0;
            this.maxOffset = (itemCount * itemPixels) - viewHeight;
        }
        if (this.maxOffset < 0) {
            this.maxOffset = 0;
        }
    }

    @Override
    public void selectAt(int x, int y) {
        this.pressedRow = -1;
        this.pendingIndex = -1;
        this.clampPosition();
        this.lastPosition = this.position;
        this.savedOffset = this.rowPosition;
        if (this.cellSize != 0) {
            this.hoverIndex = (this.offset + x) / this.cellSize;
        }
        if (this.stepSize != 0) {
            // For example, scrollOffset 40, y 25 and stepSize 20 give pressedIndex 3.
            this.pressedIndex = (this.scrollOffset + y) / this.stepSize;
        }
    }

    @Override
    public void configure(int direction, int contentWidth, int contentHeight) {
        this.direction = direction;
        // Orientation 1 scrolls only rows, in 1-pixel steps over contentHeight; 0 only the first
        // axis, with stepSize 0, which turns off every stepSize-guarded branch; 2 both.
        if (this.orientation == 1) {
            this.configureRange(0, 0);
            this.layoutScroll(1, contentHeight);
        } else if (this.orientation == 0) {
            this.configureRange(1, contentWidth);
            this.layoutScroll(0, 0);
        } else if (this.orientation == 2) {
            this.configureRange(1, contentWidth);
            this.layoutScroll(1, contentHeight);
        }
    }

    @Override
    public void drawScrolled(FrameGraphics g, int xOff, int yOff, int clipW, int clipH) {
        super.drawScrolled(g, xOff, yOff, clipW, clipH);
        // After the base drawing, only orientation 2 shifts the origin by minus both offsets.
        if (this.orientation == 2) {
            g.translate(-this.offset, -this.scrollOffset);
        }
    }

    @Override
    public void updatePositionFromDelta(int deltaX, int deltaY) {
        if (this.cellSize != 0) {
            // Integer division moves in whole cells counted from the press: a 45-pixel drag with
            // cellSize 20 moves 2 cells, -45 moves -2.
            this.position = this.lastPosition - (deltaX / this.cellSize);
        }
        if (this.stepSize != 0) {
            this.rowPosition = this.savedOffset - (deltaY / this.stepSize);
        }
    }

    @Override
    public boolean consumeChange() {
        // Both branches clear the same press state; the result tells whether the press moved
        // either position.
        if (this.lastPosition == this.position && this.savedOffset == this.rowPosition) {
            this.hoverIndex = -1;
            this.lastPosition = -1;
            this.pressedIndex = -1;
            this.savedOffset = -1;
            return false;
        }
        this.hoverIndex = -1;
        this.lastPosition = -1;
        this.pressedIndex = -1;
        this.savedOffset = -1;
        return true;
    }

    @Override
    public void updateSelection(int x, int y) {
        this.clampPosition();
        // Releasing outside the bounds cancels the tap on both axes.
        if (!StringUtil.inRect(0, 0, this.width, this.height, x, y)) {
            this.hoverIndex = -1;
            this.pendingIndex = -1;
            this.pressedIndex = -1;
            this.pressedRow = -1;
        } else if (this.lastPosition == this.position && this.savedOffset == this.rowPosition) {
            // A tap counts when the release is still over the cell, or else the row, that was
            // pressed; either way both indices are copied.
            if (this.cellSize != 0 && this.hoverIndex < this.cellCount && this.hoverIndex == (this.offset + x) / this.cellSize) {
                this.pendingIndex = this.hoverIndex;
                this.pressedRow = this.pressedIndex;
            } else if (this.stepSize != 0 && this.pressedIndex < this.rowCount && this.pressedIndex == (this.scrollOffset + y) / this.stepSize) {
                this.pendingIndex = this.hoverIndex;
                this.pressedRow = this.pressedIndex;
            }
        } else {
            this.pressedRow = -1;
            this.pendingIndex = -1;
        }
        // Feedback plays only when both a cell and a row were resolved.
        if (this.pendingIndex >= 0 && this.pressedRow >= 0) {
            Feedback.getInstance().play();
        }
    }

    @Override
    public void clampPosition() {
        try {
            super.clampPosition();
            if (this.rowPosition < 0) {
                this.rowPosition = 0;
            }
            // This upper bound is one step below animate's: maxOffset 160 with stepSize 20 allows
            // at most 7 here. With stepSize 0 the division throws and the catch skips the row
            // clamp after the base clamp has run.
            if (this.rowPosition > (this.maxOffset / this.stepSize) - 1) {
                this.rowPosition = (this.maxOffset / this.stepSize) - 1;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void animate() {
        try {
            super.animate();
            // With direction 1, minOffset / stepSize is -1, letting rowPosition sit one step
            // before the start.
            if (this.rowPosition < this.minOffset / this.stepSize) {
                this.rowPosition = this.minOffset / this.stepSize;
            }
            if (this.rowPosition > this.maxOffset / this.stepSize) {
                this.rowPosition = this.maxOffset / this.stepSize;
            }
            this.clampedOffset = this.rowPosition * this.stepSize;
            if (this.clampedOffset < this.minOffset) {
                this.clampedOffset = this.minOffset;
            }
            if (this.clampedOffset > this.maxOffset) {
                this.clampedOffset = this.maxOffset;
            }
            // Moves a quarter of the remaining distance per call, keeping the fraction in subPixelRemainder
            if (this.scrollOffset != this.clampedOffset) {
                // Example: target 100 from 0 moves 25 with remainder 0, then 18 with remainder 12,
                // then 15. Moving down by 10 adds -40, which shifts to -3 and masks the remainder
                // to 8.
                this.subPixelStep = (this.clampedOffset - this.scrollOffset) << 2;
                this.subPixelRemainder += this.subPixelStep;
                this.scrollOffset += this.subPixelRemainder >> 4;
                this.subPixelRemainder &= 15;
            }
        } catch (Exception e) {
        }
    }
}
