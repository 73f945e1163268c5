/*
 * Shows up to six members of the game's current group as portrait icons with "name (level)"
 * labels, inside a panel that an animated layout opens and closes. prepare caps the member count
 * at six, resizes the panel when that count changes and clears the loaded flag. The next drawBody
 * then rebuilds the shared background sprite, sets the layout's target size and expansion, and on
 * every call draws the background and labels clipped to the layout's current animated size. While
 * the panel is expanded, getChildren offers one whole-panel event with id 4000, and drawPart opens
 * the friend list screen for it.
 */
package unnamed;

import java.util.Vector;

public class InventoryPanel extends BaseWidget {	
	/**
	 * Static, so every panel draws the same sprite, and any panel whose loaded flag is false
	 * replaces it.
	 */
	public static Sprite background;

	/**
	 * Member count, capped at 6, that the current size was set for; prepare compares against it to
	 * notice changes.
	 */
	public int itemCount;
	
	/**
	 * While false, the next drawBody rebuilds the background and layout targets; prepare resets it
	 * when itemCount changes.
	 */
	private boolean loaded;
	
	public InventoryPanel(int x, int y, int width, int height, Display parent) {
		setPosition(x, y);
		// With drawScale 1 the width is fixed at 100. The starting height of 32 is replaced by
		// prepare.
		setSize((AppController.getInstance().drawScale != 1 ? width : 100), 32);
		this.parent = parent;
		this.loaded = false;
		// The list starts open; mode or setExpanded close it.
		this.layout = new LayoutPanel();
		this.layout.setExpanded(true);
	}
	
	@Override
	public void drawBody(FrameGraphics g) {
		try {
			if (!loaded) {
				// Rebuild the cached background with the unit icons
				loaded = true;
				Config.register(background);
				// Sized in scaled pixels: a width of 120 and a height of 48 at drawScale 2 give a
				// 240 by 96 sprite.
				background = Sprite.create(width*AppController.getInstance().drawScale, height*AppController.getInstance().drawScale);
				FrameGraphics brush = new FrameGraphics(background);
				Game.getInstance();
				Game.renderInto(brush, this, 0, 0, 0, 0xB3CC742B);
				
				try {
					if (Game.getInstance().group == null) {
						
					} else if (Game.getInstance().group.members.size() == 0) {
						
					} else {
						// At most 6 units, matching the cap in prepare. Icons are spaced
						// 15*drawScale apart, so with drawScale 2 the second icon is at y=33.
						for (int i=0;i < Game.getInstance().group.members.size() && i < 6;i++) {
							Unit unit = (Unit)(Game.getInstance().group.members.get(i));
							Sprite sprite = unit.portrait();
							BoxRenderer.drawBox(brush, sprite, 0, 0, sprite.width, sprite.height, 
							AppController.getInstance().drawScale*5, i*(15*AppController.getInstance().drawScale)+3, AppController.getInstance().drawScale*14, AppController.getInstance().drawScale*14, FrameGraphics.Composite.SourceOver);
							
						}
					}
				} catch (Exception e) {
					Log.logException(e);
				}
				
				LayoutPanel layout = this.layout;
				// The layout is 14 pixels taller than the panel, so a 32-high panel gives 46.
				short height = (short)(this.height+14);
				short width = this.width;
				layout.width = width;
				layout.height = height;
				layout.widthAnimator.target = width;
				layout.heightAnimator.target = height;
				layout.clipY = width;
				layout.clipWidth = height;
				
				// Mode 2 forces the panel closed and mode 1 forces it open; any other mode keeps
				// the current state and aims the animators at full size or at zero.
				if (layout.mode == 2) {
					layout.setExpanded(false);
				} else if (layout.mode == 1) {
					layout.setExpanded(true);
				} else if (layout.expanded) {
					layout.widthAnimator.target = width;
					layout.heightAnimator.target = height;
				} else {
					layout.widthAnimator.target = 0;
					layout.heightAnimator.target = 0;
				}
				
				AppController.getInstance().redrawRequested = false;
			}
			
			// Only the part that the layout shows now is drawn.
			g.save();
			// The clip follows the animated values, so during an open or close animation the
			// background is cut to the size reached so far.
			g.setClip(0, 0, layout.widthAnimator.value, layout.heightAnimator.value);
			g.drawRegion(background, 0, 0, background.width, background.height, 0, 0, 0, background.width, background.height, 20);
			if (layout.expanded) {
				if (Game.getInstance().group == null) {
					// A missing group and an empty group both show the same label with a count of
					// 0.
					TextStyle.drawPlainAt(TextStyle.modeShadow, g, Strings.emptyLabel + " (" + 0 + ")", margin + 4, 8, 0, 0xFF88CC22, 0);
				} else if (Game.getInstance().group.members.size() == 0) {
					TextStyle.drawPlainAt(TextStyle.modeShadow, g, Strings.emptyLabel + " (" + 0 + ")", margin + 4, 8, 0, 0xFF88CC22, 0);
				} else {
					for (int i=0;i < Game.getInstance().group.members.size() && i < 6;i++) {
						Unit unit = (Unit)(Game.getInstance().group.members.get(i));
						// Only the first member's label gets the colour prefix. Labels sit at x 22
						// with 15 unscaled pixels per row, so the third member is at y 39.
						if (i==0) {
							TextStyle.drawPlainAt(TextStyle.modeOutline, g, "c#yellow"+unit.name + " (" + (int) unit.level + ")", 4+18, i*15+9, 0, 0xFFFFFFFF, 0xFF633600);
							
						} else {
							TextStyle.drawPlainAt(TextStyle.modeOutline, g, unit.name + " (" + (int) unit.level + ")", 4+18, i*15+9, 0, 0xFFFFFFFF, 0xFF633600);
						}
						
					}
				}
			}
			g.restore();
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void drawPart(Event activeEvent, int x, int y) {
		if (activeEvent.id == 4000) {
			Game.getInstance().setScreen(new FriendListScreen(Game.getInstance()));
		}
	}
	
	@Override
	public void prepare() {
		// The layout animation advances on every prepare, before the size check.
		layout.update();
		int size;
		if (Game.getInstance().group != null) {
			size = Game.getInstance().group.members.size();
		} else {
			size = 0;
		}
		
		if (size > 6) {
			size = 6;
		}
		if (size != itemCount) {
			itemCount = size;
			// 16 pixels per member, with a minimum of 32: three members give 48, and one gives 16,
			// raised to 32.
			int height = size*16;
			if (height < 32) {
				height = 32;
			}
			setSize(width, height);
			loaded = false;
		}
	}
	
	@Override
	public Vector getChildren() {
		Vector list = new Vector();
		// A collapsed panel offers no event, so drawPart gets no 4000 from it.
		if (!layout.expanded) {
			return list;
		}
		list.addElement(new Event(4000, 0, 0, width, height, null, this));
		return list;
	}
	
	@Override
	public void reset() {
		super.reset();
	}
}
