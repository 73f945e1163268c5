/*
 * Holds one playing animation at a centre point; the animation is looked up by spriteId in the
 * game's animation table. advanceFrame moves the frame index and a three-step timer forward and
 * counts down loops. draw renders the current frame, with an optional tint, mirroring or rotation,
 * and stores the drawn size as width and height, which the edge getters then use. Once
 * loopsRemaining reaches zero, isFinished is true and draw renders nothing.
 */
package unnamed;

/**
 * Animation drawn at a position. Plays through the frames of its animation a
 * given number of times, optionally mirrored or outlined in a colour.
 */
public class AnimatedSprite extends Entity {

	public byte outlineStyle;

	/** Index into currentFrame().frames, -1 = not yet started. */
	private byte frameIndex = -1;

	public boolean flipped;

	/**
	 * Cycles through 30, 60 and 0 as advanceFrame runs, and is passed as the rotation argument
	 * only for the rotated image.
	 */
	private byte frameTimer = 0;

	/**
	 * Drops by one after each full pass through the frames, and 0 means finished; a negative value
	 * never reaches 0, because advanceFrame only decrements positive values.
	 */
	private byte loopsRemaining = 1;

	public short spriteId;

	public Animation currentFrame() {
		// Returns null when the table is not loaded or spriteId is past its end, so every use
		// checks for null before reading frames.
		return Game.getInstance().animations != null && spriteId < Game.getInstance().animations.length
				? Game.getInstance().animations[spriteId]
				: null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getLabel() {
		return null;
	}

	public AnimatedSprite(int spriteId, int x, int y) {
		this.spriteId = (short) spriteId;
		setDimensions(x, y);
	}

	@Override
	public String getTitle() {
		return null;
	}

	public boolean isFinished() {
		return this.loopsRemaining == 0;
	}

	/**
	 * Starting from frameIndex -1, a three-frame animation with one loop shows frames 0, 1 and 2;
	 * the fourth call wraps to 0 and drops loopsRemaining to 0.
	 */
	public void advanceFrame() {
		frameTimer = (byte) (frameTimer + 30);
		if (frameTimer >= (1 + 2) * 30) {
			frameTimer = 0;
		}
		frameIndex++;
		if (currentFrame() != null && frameIndex >= currentFrame().frames.length) {
			frameIndex = 0;
			if (loopsRemaining > 0) {
				loopsRemaining--;
			}
		}
	}

	@Override
	public void draw(FrameGraphics g) {
		draw(g, 0, 0);
	}

	@Override
	public void drawOverlay(FrameGraphics g) {
	}

	@Override
	public int getLayer() {
		return currentFrame() != null ? currentFrame().layer : 0;
	}

	@Override
	public int getLeft() {
		return x - width / 2;
	}

	@Override
	public int getRight() {
		return x + width / 2;
	}

	@Override
	public int getTop() {
		return y - height / 2;
	}

	@Override
	public int getBottom() {
		return y + height / 2;
	}

	public void draw(FrameGraphics g, int vOffsetX, int vOffsetY) {
		try {
			// With this setting on, a sprite is drawn only if its id equals mainEffect.
			if (Settings.getInstance().getBool(11)) {
				if (spriteId != Game.getInstance().mainEffect) {
					return;
				}
			}
			if (!isFinished() && currentFrame() != null) {
				// Skips drawing before the first advanceFrame, while frameIndex is still -1.
				if (frameIndex >= 0 && frameIndex < currentFrame().frames.length) {
					if (outlineStyle > 0) {
						switch (outlineStyle) {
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
							break;
						}
					}
					// Image 5672 is drawn rotated by the frame timer instead of a mirror transform.
					short[] drawnSize;
					if (currentFrame().frames[frameIndex].imageId == 5672) {
						g.rotationMode = true;
						drawnSize = Graphics.drawPart(g, currentFrame().frames[frameIndex].imageId, frameTimer,
								vOffsetX + x
								+ currentFrame().frames[frameIndex].offsetX,
						vOffsetY + y + currentFrame().frames[frameIndex].offsetY, 3);
						g.rotationMode = false;
					} else {
						// Mirroring negates the horizontal offset and uses the mirrored form of
						// the frame's transform.
						if (flipped) {
							drawnSize = Graphics.drawPart(g, currentFrame().frames[frameIndex].imageId,
									StringUtil.toMirroredTransform(currentFrame().frames[frameIndex].transform),
									vOffsetX + x - currentFrame().frames[frameIndex].offsetX,
									vOffsetY + y + currentFrame().frames[frameIndex].offsetY, 3);
						} else {
							drawnSize = Graphics.drawPart(g, currentFrame().frames[frameIndex].imageId,
									StringUtil.toTransform(currentFrame().frames[frameIndex].transform),
									vOffsetX
									+ x
									+ currentFrame().frames[frameIndex].offsetX,
									vOffsetY + y + currentFrame().frames[frameIndex].offsetY, 3);
						}
					}
					this.width = drawnSize[0];
					this.height = drawnSize[1];
					if (outlineStyle > 0) {
						g.resetTint();
					}
				}
			}
		} catch (Exception ex) {
			// Errors are logged and that frame is skipped instead of being passed to the caller.
			Log.logException(ex);
		}
	}

	public AnimatedSprite(int spriteId, int x, int y, int loopCount) {
		// The byte cast keeps only the low eight bits, and a count of 0 makes the sprite finished
		// at once.
		this.loopsRemaining = (byte) loopCount;
		this.spriteId = (short) spriteId;
		setDimensions(x, y);
	}
}
