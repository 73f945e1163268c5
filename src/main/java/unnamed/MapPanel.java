/*
 * Button-based panel that draws an optional box for its renderer area and a square box centred on
 * its cursor, exposing the cursor through a single full-panel event. The constructor centres the
 * cursor and sizes the renderer to the panel; resetScroll returns scroll, renderer and cursor to
 * their start.
 */
package unnamed;

import java.util.Vector;

public class MapPanel extends Button {
	private short slot;
	public MapCursor cursor;
	public Placeable renderer;
	public SlideAnimator timer;
	public short scrollX;
	public short scrollY;

	public MapPanel(int x, int y, int width, int height, String label, Display canvas, int parentId, int actionId, int prefix) {
		// the panel keeps the size it is given
		super(x, y, width, height, label, canvas, parentId, actionId);
		slot = (short) prefix;
		cursor = new MapCursor((byte) 0, this.width / 2, this.height / 2, this.width, this.height, 1, 1, this);
		renderer = new Placeable() {};
		renderer.setScreenSize(this.width, this.height);
	}

	@Override
	public void drawBody(FrameGraphics g) {
		int x = left;
		// The stored slot value is passed as the x argument of the cursor box, where the renderer
		// box uses left.
		short y = slot;
		int size = 30;
		if (isFocused(0)) g.beginEffect(size);
		if (Settings.getInstance().getBool(12) || isFocused(0)) {
			BoxRenderer.drawBox(g, x, top, renderer.x, renderer.y, renderer.width, renderer.height);
		}
		if (Settings.getInstance().getBool(15)) size = 40;
		// Subtracting half the size centres the square: with size 30 and the cursor at (60, 40) it
		// spans 45..75 across and 25..55 down.
		BoxRenderer.drawBox(g, y, top, cursor.left - (size / 2), cursor.top - (size / 2), size, size);
		// the effect ends only where it began
		if (isFocused(0)) g.endEffect();
		if (selected) g.opacity = 1.0F;
	}

	@Override
	public void prepare() {
		super.prepare();
		if (timer != null) {
			timer.advance();
		}
	}

	@Override
	public Vector getChildren() {
		Vector children = new Vector();
		children.addElement(new Event(id, 0, 0, width, height, cursor, this));
		return children;
	}

	// after the panel is laid out again
	public void onLayout() {
		resetScroll();
	}

	public void resetScroll() {
		scrollX = 0;
		scrollY = 0;
		renderer.setDimensions(0, 0);
		if (cursor != null) cursor.reset();
	}
}
