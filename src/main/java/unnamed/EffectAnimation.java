/*
 * Plays a multi-part effect whose parts come from the Block at Game.getInstance().blocks[typeId].
 * Each step moves frameIndex forward and creates an AnimatedSprite for each BlockFrame whose
 * startFrame equals that index. frameCount grows to the longest span seen so far. tick hands the
 * new sprites to Game's effects list and clears its own list. stepFrame and hitTarget keep the
 * sprites in activeHits, advance them and drop the finished ones. repeatCount counts whole cycles
 * down to zero, which means finished. The default -1 never reaches zero, because only positive
 * counts are decremented.
 */
package unnamed;

import java.util.Vector;

public class EffectAnimation extends Entity
{
	public short typeId;
	public boolean facingLeft;
	public byte repeatCount = -1;
	/**
	 * Starts at -1 so the first increment lands on frame 0.
	 */
	public byte frameIndex = -1;
	private int pauseTimer;
	private Vector activeHits = new Vector();
	private Vector pendingHits = new Vector();
	/**
	 * Only ever grows, to a sprite's frame count plus its BlockFrame index. Until the first step
	 * it is zero, so the wrap checks are skipped.
	 */
	private int frameCount = 0;

	public EffectAnimation(int typeId, int x, int y)
	{
		initialize(typeId, x, y, 1);
	}

	public EffectAnimation(int typeId, int x, int y, int repeat)
	{
		initialize(typeId, x, y, repeat);
	}

	private void initialize(int typeId, int x, int y, int repeat)
	{
		repeatCount = (byte) repeat;
		this.typeId = (short) typeId;

		setDimensions(x, y);
	}

	@Override
	public void draw(FrameGraphics g)
	{
		// Nothing is drawn while a random pause from tick is running or once the cycles have run
		// out.
		if (isFinished() || pauseTimer > 0)
		{
		} else
		{
			for (int i = 0; i < activeHits.size(); ++i)
			{
				((AnimatedSprite) activeHits.elementAt(i)).draw(g, 0, 0);
			}
		}
	}

	@Override
	public void drawOverlay(FrameGraphics g)
	{
	}

	@Override
	public int getLayer()
	{
		return 2;
	}

	@Override
	public String getName()
	{
		return null;
	}

	@Override
	public String getLabel()
	{
		return null;
	}

	@Override
	public String getTitle()
	{
		return null;
	}

	public void reset()
	{
		frameIndex = -1;

		activeHits.clear();
		pendingHits.clear();
	}

	public void drawAt(FrameGraphics g, int offsetX, int offsetY)
	{
		// Unlike draw, this ignores pauseTimer.
		if (isFinished())
		{
		} else
		{
			for (int i = 0; i < activeHits.size(); ++i)
			{
				((AnimatedSprite) activeHits.elementAt(i)).draw(g, offsetX, offsetY);
			}
		}
	}

	@Override
	public int getLeft()
	{
		// x and y are the centre, so the bounds extend half the width and height each way.
		return x - width / 2;
	}

	@Override
	public int getRight()
	{
		return x + width / 2;
	}

	@Override
	public int getTop()
	{
		return y - height / 2;
	}

	@Override
	public int getBottom()
	{
		return y + height / 2;
	}

	private Block currentFrameData()
	{
		return Game.getInstance().blocks[typeId];
	}

	public void tick()
	{
		// Every 20 ticks, if not already paused, these types may randomly start a pause of
		// Log.randomBetween(10, 100) ticks.
		if (typeId >= 273 && typeId <= 275 && AppController.getInstance().tickCount % 20 == 0 && pauseTimer == 0
				&& Log.randomChance())
		{
			pauseTimer = Log.randomBetween(10, 100);
		}

		if (pauseTimer > 0)
		{
			--pauseTimer;
		} else
		{
			++frameIndex;

			// For example, with frameCount 5 the index steps from 4 to 5, wraps to 0, and a
			// positive repeatCount loses one cycle.
			if (frameCount > 0 && frameIndex >= frameCount)
			{
				frameIndex = 0;

				if (repeatCount > 0)
				{
					--repeatCount;
				}
			}

			BlockFrame frames[] = currentFrameData().frames;
			AnimatedSprite hit;

			for (int i = 0; i < frames.length; ++i)
			{
				if (facingLeft)
				{
					hit = new AnimatedSprite(currentFrameData().frames[i].animationId, x - currentFrameData().frames[i].offsetX, y + currentFrameData().frames[i].offsetY);
				} else
				{
					hit = new AnimatedSprite(currentFrameData().frames[i].animationId, x + currentFrameData().frames[i].offsetX, y + currentFrameData().frames[i].offsetY);
				}

				hit.flipped = facingLeft;

				if (frameIndex == currentFrameData().frames[i].startFrame)
				{
					activeHits.addElement(hit);
				}

				// For example, a sprite with 6 frames at index 2 raises frameCount to 8. Every
				// part is measured, not just those that start on this frame.
				if (hit.currentFrame().frames.length + i > frameCount)
				{
					frameCount = hit.currentFrame().frames.length + i;
				}

				// This is set after the sprite may already be in activeHits, but it still applies
				// because the list holds the same object.
				if (currentFrameData().maxLayers > 2)
				{
					hit.outlineStyle = (byte) (currentFrameData().maxLayers - 2);
				}
			}

			// Once repeatCount hits zero, no more sprites are handed over. Clearing afterwards
			// means tick never keeps sprites between calls.
			if (repeatCount != 0)
			{
				Game.getInstance().effects.addAll(activeHits);
			}

			activeHits.clear();
		}
	}

	public void stepFrame()
	{
		int i;

		++frameIndex;

		// Wraps here only for endless effects. Counted effects instead reset to -1 at the end of
		// the method.
		if (frameCount > 0 && repeatCount == -1 && frameIndex >= frameCount)
		{
			frameIndex = 0;
		}

		for (i = 0; i < currentFrameData().frames.length; ++i)
		{
			AnimatedSprite hit;

			if (facingLeft)
			{
				hit = new AnimatedSprite(currentFrameData().frames[i].animationId, x - currentFrameData().frames[i].offsetX, y + currentFrameData().frames[i].offsetY);
			} else
			{
				hit = new AnimatedSprite(currentFrameData().frames[i].animationId, x + currentFrameData().frames[i].offsetX, y + currentFrameData().frames[i].offsetY);
			}

			hit.flipped = facingLeft;

			if (frameIndex == currentFrameData().frames[i].startFrame)
			{
				activeHits.addElement(hit);
			}

			if (hit.currentFrame().frames.length + i > frameCount)
			{
				frameCount = hit.currentFrame().frames.length + i;
			}
		}

		// Walks backwards so that removing an element does not skip the next one.
		for (i = activeHits.size() - 1; i >= 0; --i)
		{
			((AnimatedSprite) activeHits.elementAt(i)).advanceFrame();

			if (((AnimatedSprite) activeHits.elementAt(i)).isFinished())
			{
				activeHits.removeElement(activeHits.elementAt(i));
			}
		}

		if (frameIndex >= frameCount)
		{
			frameIndex = -1;

			if (repeatCount > 0)
			{
				--repeatCount;
			}
		}
	}

	public boolean isFinished()
	{
		return repeatCount == 0;
	}

	private boolean isSpecialType()
	{
		return typeId == 72 || typeId == 112 || typeId == 113 || typeId == 182 || typeId == 133
				|| typeId == 134;
	}

	public void hitTarget(Entity target)
	{
		// Works on a copy of the target's position, shifted for some types, before it becomes this
		// effect's anchor.
		int x = target.x;
		int y = target.y;
		int dx;
		int dy;

		if (typeId == 112 || typeId == 113)
		{
			y -= target.height + 14;

			if (target instanceof Creature && ((Creature) target).getTemplate().subtitle.length() > 0)
			{
				y -= 10;
			}
		}

		if (typeId == 109)
		{
			y -= target.height;
		}

		if (typeId == 170)
		{
			if (target instanceof PlayerUnit)
			{
				y -= 17;
			} else
			{
				y -= target.height / 2;
			}
		}

		if (typeId == 98 && target.state == 2)
		{
			switch (target.mode)
			{
			case 3:
				x -= 12;
				break;

			case 2:
				x += 12;
				break;

			case 0:
				y += 4;
				break;

			case 1:
				y -= 12;
				break;
			}
		}

		// The anchor's move is applied below to the sprites already running, so they follow the
		// target.
		dx = x - this.x;
		dy = y - this.y;
		// Except for the listed types, the effect faces the same way that target.isLocked reports.
		if (!isSpecialType())
		{
			facingLeft = target.isLocked();
		}
		this.x = (short) x;
		this.y = (short) y;
		++frameIndex;

		if (frameCount > 0 && repeatCount == -1 && frameIndex >= frameCount)
		{
			frameIndex = 0;
		}

		for (int i = activeHits.size() - 1; i >= 0; --i)
		{
			AnimatedSprite hit;

			hit = (AnimatedSprite) activeHits.elementAt(i);
			hit.x += dx;
			hit.y += dy;
			hit.advanceFrame();

			if (hit.isFinished())
			{
				activeHits.removeElement(hit);
			}
		}

		// New parts are placed relative to the adjusted x and the updated this.y.
		BlockFrame frames[] = currentFrameData().frames;

		for (int i = 0; i < frames.length; ++i)
		{
			AnimatedSprite hit;

			if (facingLeft)
			{
				hit = new AnimatedSprite(currentFrameData().frames[i].animationId, x - currentFrameData().frames[i].offsetX, this.y + currentFrameData().frames[i].offsetY);
			} else
			{
				hit = new AnimatedSprite(currentFrameData().frames[i].animationId, x + currentFrameData().frames[i].offsetX, this.y + currentFrameData().frames[i].offsetY);
			}

			hit.flipped = facingLeft;

			if (currentFrameData().maxLayers > 2)
			{
				hit.outlineStyle = (byte) (currentFrameData().maxLayers - 2);
			}

			if (frameIndex == currentFrameData().frames[i].startFrame)
			{
				activeHits.addElement(hit);
			}

			if (hit.currentFrame().frames.length + i > frameCount)
			{
				frameCount = hit.currentFrame().frames.length + i;
			}
		}

		for (int i = pendingHits.size() - 1; i >= 0; --i)
		{
			AnimatedSprite hit;

			hit = (AnimatedSprite) pendingHits.elementAt(i);

			if (currentFrameData().maxLayers > 2)
			{
				hit.outlineStyle = (byte) (currentFrameData().maxLayers - 2);
			}

			hit.flipped = facingLeft;

			if (hit.isFinished())
			{
				pendingHits.remove(hit);
			}
		}

		for (int i = activeHits.size() - 1; i >= 0; --i)
		{
			AnimatedSprite hit;

			hit = (AnimatedSprite) activeHits.elementAt(i);

			if (currentFrameData().maxLayers > 2)
			{
				hit.outlineStyle = (byte) (currentFrameData().maxLayers - 2);
			}

			// When the target is visible, these sprites are removed from Game's effects list, so
			// this object alone keeps and draws them.
			if (!target.isHidden())
			{
				Game.getInstance().effects.remove(activeHits.elementAt(i));
			}
		}

		// At the end of a cycle the index returns to -1 and a positive repeatCount loses one
		// cycle. This is what moves a counted effect towards isFinished.
		if (frameIndex >= frameCount)
		{
			frameIndex = -1;

			if (repeatCount > 0)
			{
				--repeatCount;
			}
		}
	}

}
