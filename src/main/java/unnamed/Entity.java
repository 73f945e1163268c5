/*
 * Defines the common base for world objects: subclasses supply their bounds, layer, names and
 * drawing. The base holds the mode, timer, health and state fields, a shared z-order comparator
 * and a child list, plus helpers built on the abstract bounds.
 */
package unnamed;

import java.util.Comparator;
import java.util.Vector;

public abstract class Entity extends Placeable {
	public static Comparator comparator = new ZOrderComparator();
	public int size = 10;
	public Vector children = new Vector();

	public byte mode;
	public byte timer;
	public byte facing;
	public int health;
	public boolean visible;


	public static final byte STATE_LOCKED = 2;
	public static final byte STATE_ATTACHMENT = 3;
	public byte state;


	public abstract int getBottom();
	public abstract int getTop();
	public abstract int getRight();
	public abstract int getLeft();
	public abstract void draw(FrameGraphics g);
	public abstract void drawOverlay(FrameGraphics g);

	public abstract int getLayer();
	public abstract String getName();
	public abstract String getLabel();
	public abstract String getTitle();

	/**
	 * Returns true at once for an inactive player unit or while a modal popup is open. Otherwise a
	 * point gives true only if it is at least 10 pixels from the left, right and bottom edges and
	 * 30 from the top, outside both top corner zones, and off the HUD. With gameWidth 800, x 750
	 * and y 50 falls in the top-right zone, so the result is false.
	 */
	public boolean isBlocked(int x, int y) {
		if (this instanceof PlayerUnit) {
			PlayerUnit u = (PlayerUnit) this;
			if (!u.isActive() || GameOptions.getInstance().modal && Game.getInstance().popup != null) return true;
		}

		if (x < 10 || y < 30) return false;
		if (x > Game.getInstance().gameWidth - 10) return false;
		if (y > Game.getInstance().gameHeight - 10) return false;
		// corner areas are kept free
		if (x < 125 && y < 70)
			return false;
		if (x > Game.getInstance().gameWidth - 100 && y < 100) return  false;
		if (Game.getInstance().hud.hitTest(x, y)) return false;
		return true;
	}
	public boolean isLocked() {
		return state == STATE_LOCKED;
	}

	// Only a player unit can be hidden (PlayerUnit.isHidden); effects on it stay in the world's list.
	public boolean isHidden() {
		return this instanceof PlayerUnit && ((PlayerUnit) this).isHidden;
	}
	
	public boolean isBusy() {
		return mode == 4 || mode == 5 || mode == 6;
	}

	/**
	 * Modes 4, 5 and 6 count as busy, and revive leaves them untouched.
	 */
	public void revive() {
		if (mode != 4 && mode != 5 && mode != 6) {
			timer = 0;
			mode = 1;
		}
	}

	public int getCenterX(){
		// Integer division rounds down: left 10 and right 15 give 12.
		return getLeft() + (getRight() - getLeft()) / 2;
	}

	public int getCenterY(){
		return getTop() + (getBottom() - getTop()) / 2;
	}


	public void updateRelation(Entity other) {
		if (other != null) {
			// A lower order gives STATE_LOCKED and an equal or higher one gives STATE_ATTACHMENT;
			// a null other leaves state unchanged.
			if (order < other.order) {
				state = STATE_LOCKED;
			} else {
				state = STATE_ATTACHMENT;
			}
		}
	}
}
