/*
 * Scrolls a list of equal-sized cells vertically or horizontally, tracking the chosen cell as
 * position and the drawn scroll as the pixel offset. configure or configureRange sets the pixel
 * bounds minPos and maxPos from cell size, cell count and view size. animate, called repeatedly,
 * clamps position and eases offset toward position times cellSize. Touch handling needs selectAt
 * first, which stores the anchor lastPosition and the touched cell; then updatePositionFromDelta
 * during a drag, updateSelection to turn an unmoved tap into pendingIndex, and consumeChange to
 * report and clear the movement. drawScrolled sets up clipping and translation for the cells, and
 * drawAt draws a fading scrollbar for vertical lists.
 */
package unnamed;

public class Scroller extends Placeable
{
  public int cellSize;
  public int cellCount;
  /**
   * Index of the cell the list scrolls to; animate turns it into the pixel target position *
   * cellSize.
   */
  public int position;
  public boolean hidden;
  private int offsetX;
  private int offsetY;
  private long lastUpdateTime;
  public int velocity;
  /**
   * Sixteenths of a pixel left over by animate's easing, kept between 0 and 15 and carried into
   * the next step.
   */
  public int fraction;
  public int target;
  /**
   * Pixel bounds for the target offset, set by configure or configureRange.
   */
  public int minPos;
  public int maxPos;
  public int offset;
  /**
   * Extra cells of slack allowed beyond each end when content overflows; the constructor passes 1.
   */
  public int direction;
  public int pendingIndex = -1;
  public int hoverIndex = -1;
  /**
   * Position recorded by selectAt as the drag anchor, -1 once consumeChange has run.
   */
  public int lastPosition = -1;
  public byte orientation;
  private int trackLength;

  // orientation: 1 scrolls vertically, 0 scrolls horizontally
  public Scroller(byte orientation, int x, int y, int width, int height, int cellSize, int cellCount)
  {
    this.orientation = orientation;
    setDimensions(x, y);
    setScreenSize(width, height);
    configure(1, cellSize, cellCount);
    // The track is 20 pixels shorter than the list, matching the 20-pixel downward shift used when
    // drawing it.
    this.trackLength = (height - 20);
  }

  public Event createSizedEvent(int type, int dx, int dy, AbstractLayer layer)
  {
    // Same bounds as createEvent, moved by dx, dy.
    return new Event(type, this.left + dx, this.top + dy, this.left + dx + this.width, this.top + dy + this.height, this, layer);
  }

  public Event createEvent(int type, AbstractLayer layer)
  {
    return new Event(type, this.left, this.top, this.left + this.width, this.top + this.height, this, layer);
  }

  // The same areas as createEvent and createEventWithData, for the item windows.
  public Event createComponent(int type, AbstractLayer layer) {
    return createEvent(type, layer);
  }

  public Event createComponent(int type, AbstractLayer layer, Object data) {
    return createEventWithData(type, layer, data);
  }

  public Event createEventWithData(int type, AbstractLayer layer, Object data) {
    return new Event(type, this.left, this.top, this.left + this.width, this.top + this.height, this, layer, data);
  }

  public void setPosition(int position) {
    try {
      this.position = position;
      // Exceptions from clamping, such as division by a zero cellSize, are logged rather than
      // thrown.
      clampPosition();
    } catch (Exception e) {
      Log.logException(e);
    }
  }

  public void selectAt(int x, int y) {
    // Starts a touch: clears any earlier tap, anchors lastPosition for updatePositionFromDelta and
    // records the cell under the point in scrolled coordinates, e.g. offset 80, y 50, cellSize 40
    // gives cell 3.
    this.pendingIndex = -1;
    clampPosition();
    this.lastPosition = this.position;
    if (this.orientation == 1) {
      if (this.cellSize != 0) {
        this.hoverIndex = ((this.offset + y) / this.cellSize);
      }
    }
    else if (this.orientation == 0)
      if (this.cellSize != 0)
        this.hoverIndex = ((this.offset + x) / this.cellSize);
  }

  public void configure(int direction, int cellSize, int cellCount)
  {
    this.direction = direction;
    if (this.orientation == 1) {
      this.cellSize = cellSize;
      this.cellCount = cellCount;
      // Overflowing content allows direction cells beyond each end, e.g. cellSize 40, 10 cells,
      // height 150 gives minPos -40 and maxPos 250, rounded to 280, plus 40 = 320.
      if (this.height < cellSize * cellCount) {
        this.minPos = (-(cellSize * direction));

        this.maxPos = (this.cellCount * this.cellSize - this.height);
        if (this.maxPos % this.cellSize != 0)
        {
          // round up to a whole cell
          this.maxPos = (this.maxPos / this.cellSize * this.cellSize + this.cellSize);
        }
        this.maxPos += this.direction * this.cellSize;
      }
      else {
        // Content fits: maxPos is zero or negative here and is raised to 0 below, so the list
        // cannot scroll.
        this.minPos = 0;
        this.maxPos = (this.cellCount * this.cellSize - this.height);
      }
      if (this.maxPos < 0) {
        this.maxPos = 0;
      }
    }
    else if (this.orientation == 0) {
      // Horizontal lists reuse configureRange with width in place of height, after direction is
      // stored above.
      configureRange(cellSize, cellCount);
    }
  }
  public void drawThumb(FrameGraphics g) {
    if ((this.orientation != 1) || (this.cellCount * this.cellSize <= this.height)) {
      return;
    }
    // Fraction of the scroll range passed, capped so a thumb of cellSize pixels ends inside the
    // track.
    float start = (float)this.offset / (this.maxPos - this.cellSize);
    if (start < 0.0F) {
      start = 0.0F;
    }
    if (start > 1.0F - (float)this.cellSize / this.trackLength) {
      start = 1.0F - (float)this.cellSize / this.trackLength;
    }
    int trackTop = this.top;
    if (trackTop < 0) {
      trackTop = 0;
    }
    int thumbTop = (int)(trackTop + start * this.trackLength);
    if (thumbTop < 0) {
      thumbTop = 0;
    }
    // the bar fades out within a second after the last scroll movement
    float elapsed = (float)(System.currentTimeMillis() - this.lastUpdateTime) / 1000.0F;

    // Opacity drops 100 per second since animate last moved the offset, e.g. 0.5 s gives 50, and
    // never goes below 30.
    int opacity = (int)(100.0F - elapsed * 100.0F);
    if (opacity < 30) {
      opacity = 30;
    }
    g.setOpacity(opacity);
    g.setColor(1345395720);
    g.fillRect(this.left + this.width + 10 + this.offsetX, trackTop + 20 + this.offsetY, 2, this.trackLength);
    // The computed opacity is used for the track only; the thumb is drawn after the opacity field
    // is set to 1.0.
    g.opacity = 1.0F;
    g.setColor(1358542432);
    g.fillRect(this.left + this.width + 10 + this.offsetX, thumbTop + 20 + this.offsetY, 2, this.cellSize);
  }

  public void drawScrolled(FrameGraphics g, int x, int y, int clipWidth, int clipHeight)
  {
    // Paints itself, then clips and shifts the graphics by the scroll offset so whatever the
    // caller draws next appears scrolled.
    paint(g, x + this.left, y + this.top);
    g.setClip(0, 0, clipWidth, clipHeight);
    if (this.orientation == 1) {
      g.translate(0, -this.offset);
    }
    else if (this.orientation == 0)
      g.translate(-this.offset, 0);
  }

  public void updatePositionFromDelta(int dx, int dy)
  {
    // larger cells scroll faster per pixel dragged
    if (this.cellSize > 30) {
      // The scale rises with cell size up to 55, e.g. cellSize 50 gives divisor 20, so a 100-pixel
      // drag counts as 250, which is 5 cells.
      int speed = this.cellSize > 55 ? 55 : this.cellSize;
      int divisor = 30 - (speed - 30) / 2;
      divisor = divisor <= 0 ? 1 : divisor;
      dx = dx * speed / divisor;
      dy = dy * speed / divisor;
    }

    if ((this.orientation == 1) && (this.cellSize != 0)) {
      // Dragging down (positive dy) moves to earlier cells, counted from the anchor that selectAt
      // stored.
      this.position = (this.lastPosition - dy / this.cellSize);
    }
    else if ((this.orientation == 0) && (this.cellSize != 0))
      this.position = (this.lastPosition - dx / this.cellSize);
  }

  public void drawAt(FrameGraphics g, int x, int y)
  {
    // Stored for drawThumb, which adds them to the track position.
    this.offsetX = x;
    this.offsetY = y;
    drawThumb(g);
  }

  public void drawOffset(FrameGraphics g, int x, int y, int clipWidth, int clipHeight)
  {
    paint(g, x + this.left, y + this.top);
  }

  public boolean consumeChange() {
    // Tells whether the drag moved the list since selectAt; either way the touch state is cleared
    // for the next one.
    if (this.lastPosition != this.position) {
      this.hoverIndex = -1;
      this.lastPosition = -1;
      return true;
    }
    this.hoverIndex = -1;
    this.lastPosition = -1;
    return false;
  }

  public boolean isNear(int index) {
    // Cells that fit in the view plus one, e.g. height 150, cellSize 40, position 5 accepts 4
    // through 9; cellSize must be nonzero.
    int span = (this.orientation == 1 ? this.height / this.cellSize : this.width / this.cellSize) + 1;
    return (this.position - 1 <= index) && (index <= this.position + span);
  }

  public void reset() {
    // Clears selection state but keeps lastPosition, so a following consumeChange still compares
    // against the anchor.
    clampPosition();
    this.pendingIndex = -1;
    this.hoverIndex = -1;
  }

  public void updateSelection(int x, int y) {
    clampPosition();
    // A tap only counts if the list did not move and the point is still over the cell recorded by
    // selectAt; feedback plays only when one was chosen.
    if (this.lastPosition != this.position) {
      this.pendingIndex = -1;
    }
    else if ((this.orientation == 1) && (this.cellSize != 0) && (this.hoverIndex < this.cellCount) && (this.hoverIndex == (this.offset + y) / this.cellSize)) {
      this.pendingIndex = this.hoverIndex;
    }
    else if ((this.orientation == 0) && (this.cellSize != 0) && (this.hoverIndex < this.cellCount) && (this.hoverIndex == (this.offset + x) / this.cellSize)) {
      this.pendingIndex = this.hoverIndex;
    }
    if (this.pendingIndex >= 0)
      Feedback.getInstance().play();
  }

  public boolean isOffsetVisible(int pos)
  {
    // Accepts pixel positions up to one cell beyond either edge of the view.
    return (this.offset - this.cellSize <= pos) && (pos <= this.offset + this.cellSize + this.height);
  }

  public void clampPosition()
  {
    try {
      if (this.position < 0) {
        this.position = 0;
      }
      // The upper bound is one cell below animate's limit, e.g. maxPos 320 and cellSize 40 allow
      // positions 0 through 7, while animate accepts up to 8.
      if (this.position > this.maxPos / this.cellSize - 1)
        this.position = (this.maxPos / this.cellSize - 1);
    }
    catch (Exception e) {
      Log.logException(e);
    }
  }

  public void configureRange(int cellSize, int cellCount) {
    this.cellSize = cellSize;
    this.cellCount = cellCount;
    if (this.width < cellSize * cellCount) {
      // direction comes from the last configure call; the constructor sets it to 1.
      this.minPos = (-(cellSize * this.direction));

      this.maxPos = (this.cellCount * this.cellSize - this.width);
      if (this.maxPos % this.cellSize != 0)
      {
        // round up to a whole cell
        this.maxPos = (this.maxPos / this.cellSize * this.cellSize + this.cellSize);
      }
      this.maxPos += this.direction * this.cellSize;
    }
    else {
      this.minPos = 0;
      this.maxPos = (this.cellCount * this.cellSize - this.width);
    }
    if (this.maxPos < 0)
      this.maxPos = 0;
  }

  public void animate()
  {
    try {
      // Brings position into the cell range first, then its pixel target into minPos..maxPos.
      if (this.position < this.minPos / this.cellSize) {
        this.position = (this.minPos / this.cellSize);
      }
      if (this.position > this.maxPos / this.cellSize) {
        this.position = (this.maxPos / this.cellSize);
      }
      this.target = (this.position * this.cellSize);
      if (this.target < this.minPos) {
        this.target = this.minPos;
      }
      if (this.target > this.maxPos) {
        this.target = this.maxPos;
      }
      if (this.offset != this.target) {
        // ease towards the target in 1/16 pixel steps, keeping the remainder
        this.velocity = (this.target - this.offset << 2);
        this.fraction += this.velocity;
        this.offset += this.fraction >> 4;
        this.fraction &= 15;

        // Restarts the scrollbar fade in drawThumb.
        this.lastUpdateTime = System.currentTimeMillis();
      }
    }
    catch (Exception e) {
      Log.logException(e);
    }
  }

  // The list's area as an event at posX, posY (a row check box moved there by its list).
  public Event hitArea(int type, AbstractLayer layer) {
    // Built from the x, y fields instead of left, top, so it can differ from createEvent's area.
    return new Event(type, this.x, this.y, this.x + this.width, this.y + this.height, this, layer);
  }

  // The same at x, y.
  public Event toTouchArea(int type, AbstractLayer layer) {
    return new Event(type, this.x, this.y, this.x + this.width, this.y + this.height, this, layer);
  }

  // A row that exists and is near the visible part: it is drawn and can be tapped.
  public boolean isSelectable(int index) {
    return index >= 0 && index < this.cellCount && isNear(index);
  }

}
