/*
 * Popup panel that builds a header-plus-suffix text from a type code, wraps it into lines and
 * shows them in a scrollable list with a close box. Event 2001 from the close box removes the
 * panel from its parent's layers; prepare animates the scroller, and getChildren exposes the close
 * box, the scroller and a full-area event bound to the scroller.
 */
package unnamed;

import java.util.Vector;

public class TextMenuPanel extends WidgetBatch {
	private Scroller scroller;
	public String[] lines;
	public TextMenuPanel(int x, int y, int width, Display canvas, int type) {
		this.parent = canvas;
		setPosition(x, y);
		StringBuilder sb = new StringBuilder();
		// Type codes other than 220 and 289..300 append nothing, so the lines come from an empty
		// string.
		switch(type) {
			case 220:
				sb.append(Strings.emptyHeader).append(Strings.emptyMessage);
				break;
			case 289:
				sb.append(Strings.itemsHeader).append(Strings.countSuffix);
				break;
			case 290:
				sb.append(Strings.weaponsHeader).append(Strings.rareSuffix);
				break;
			case 291:
				sb.append(Strings.armorHeader).append(Strings.fullSuffix);
				break;
			case 292:
				sb.append(Strings.potionsHeader).append(Strings.countSuffix);
				break;
			case 293:
				sb.append(Strings.scrollsHeader).append(Strings.rareSuffix);
				break;
			case 294:
				sb.append(Strings.ringsHeader).append(Strings.fullSuffix);
				break;
			case 295:
				sb.append(Strings.herbsHeader).append(Strings.countSuffix);
				break;
			case 296:
				sb.append(Strings.gemsHeader).append(Strings.rareSuffix);
				break;
			case 297:
				sb.append(Strings.toolsHeader).append(Strings.fullSuffix);
				break;
			case 298:
				sb.append(Strings.foodHeader).append(Strings.countSuffix);
				break;
			case 299:
				sb.append(Strings.charmsHeader).append(Strings.rareSuffix);
				break;
			case 300:
				sb.append(Strings.mapsHeader).append(Strings.fullSuffix);
				break;
		}
		// Lines are wrapped to 20 less than the panel width, and the scroller is given
		// lines.length rows.
		lines = TextStyle.wrapToArray(TextStyle.modeNormal, sb.toString(), width - 20);
		setSize(width, 80);
		scroller = new Scroller((byte) 1, 0, 5, width, 65, 13, lines.length);
	}

	@Override
	public void drawBody(FrameGraphics g) {
		fillArea(g, 0, 0, width, height, -11, 55, 56);
		renderTo(g, scroller);
		for (int i = 0;i < lines.length;i++) {
			if (i != 0) {
				TextStyle.drawRight(TextStyle.modeNormal, g, lines[i], 8, scroller.cellSize * i + 5, 0, -1, -16777216);
			} else {
				TextStyle.drawRight(TextStyle.modeItalic, g, lines[i], 8, scroller.cellSize * i + 5, 0, -1, -16777216);
			}
		}
		drawFrame(g);
		// the close box that offers event 2001
		Graphics.drawImage(g, 52, 0, width - 10, 10, 3);
	}

	@Override
	public void drawPart(Event e, int x, int y) {
		// Only the close box's id 2001 closes the panel; other ids do nothing here.
		if (e.id == 2001) parent.popLayer(this);
	}

	@Override
	public void prepare() {
		scroller.animate();
	}

	@Override
	public Vector getChildren() {
		Vector children = new Vector();
		children.addElement(new Event(2001, width - 18, 2, width - 2, 18, null, this));
		children.add(scroller.createEvent(2000, this));
		children.addElement(new Event(1011, 0, 0, width, height, scroller, this));
		return children;
	}
}
