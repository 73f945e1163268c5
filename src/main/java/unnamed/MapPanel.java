package unnamed;

import java.util.Vector;

public class MapPanel extends Button {
	private short slot;
	public MapCursor cursor;
	public Painter2 renderer;
	public SlideAnimator timer;
	public short scrollX;
	public short scrollY;

	public MapPanel(int x, int y, int width, int height, String label, GameCanvas canvas, int parentId, int actionId, int prefix) {
		super(x, y, 0, 0, label, canvas, parentId, actionId);
		slot = (short) prefix;
		cursor = new MapCursor((byte) 0, this.width / 2, this.height / 2, this.width, this.height, 1, 1, this);
		renderer = new Painter2();
		renderer.setSize(this.width, this.height);
	}

	@Override
	public void paint(Graphics2 Gfx) {
		short x = left;
		short y = slot;
		int size = 30;
		if (isActive(0)) Gfx.pushState(size);
		if (Settings.getInstance().isEnabled(12) || isActive(0)) {
			boxRenderer.drawBox(Gfx, x, top, renderer.posX, renderer.posY, renderer.width, renderer.height);
		}
		// The cursor box is centred by offsetting half its size, so a size of 40 starts 20 left of
		// and above the cursor.
		if (Settings.getInstance().isEnabled(15)) size = 40;
		boxRenderer.drawBox(Gfx, y, top, cursor.left - (size / 2), cursor.top - (size / 2), size, size);
		Gfx.popState();
		if (pressTicks > 0) Gfx.alpha = 1.0F;
	}

	@Override
	public void update() {
		super.update();
		// The timer stays null until something assigns it, so it only advances once set.
		if (timer != null) {
			timer.advance();
		}
	}

	@Override
	public Vector getChildren() {
		Vector children = new Vector();
		children.addElement(new Event(actionId, 0, 0, width, height, cursor, this));
		return children;
	}

	@Override
	public void onLayout() {
		super.onLayout();
		// Any relayout returns the view to the origin.
		resetScroll();
	}

	public void resetScroll() {
		scrollX = 0;
		scrollY = 0;
		renderer.setPos(0, 0);
		// Cursor is checked for null because resetScroll is public.
		if (cursor != null) cursor.reset();
	}
}
