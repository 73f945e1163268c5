/*
 * Shows 35 icons from SymbolRule.rules in a 5-column grid and reports the chosen icon's code to
 * the parent display. A click goes to drawPart. If the grid's pendingIndex is valid there, it
 * starts a four-tick countdown. prepare counts this down once per tick. At zero it passes slotId
 * and the code to parent.onLayerSetting and pops this layer.
 */
package unnamed;

import java.util.Vector;

public class IconGridScreen extends WidgetBatch {
	
	private int slotId;
	private int cellSize = 20;
	private int iconCount = 35;
	private GridPanel iconGrid;
	// ticks left before the chosen icon is sent
	private int cooldown;

	public IconGridScreen(int x,int y,int slotId,Display canvas) {		
		this.slotId = slotId;
		this.parent = canvas;
		setPosition(x,y);
		setSize(100,80);	
		// ceilDiv(35, 5) gives 7 rows of 5 cells, each 20 pixels square.
		iconGrid = new GridPanel((byte) 1,0,0,width,height,cellSize,Log.ceilDiv(iconCount,5),5);
	}
									   
	@Override
	public void drawBody(FrameGraphics g) {
		drawPanel(g,-6,-6,width+12,height+12,-11,0x54,5,1,1);
		renderTo(g,iconGrid);
		int y = 0;
		int x = 0;
		for (int i = 0; i < iconCount; i++) {
			// the grid takes a row index, not the pixel y
			if (iconGrid.isNear(y / cellSize)) {
				if (i == iconGrid.hoverIndex) {
					Graphics.drawImage(g,SymbolRule.rules[i].icon,0,x+3,y+3,0);
				}
				else {
					Graphics.drawImage(g,SymbolRule.rules[i].icon,0,x+2,y+2,0);
				}
			}
			x += 20;
			// With width 100, x takes 0, 20, 40, 60, 80. The next step to 100 exceeds 80, so x
			// wraps to the next row, giving 5 icons per row.
			if (x > width - 20) {
				y += 20;
				x = 0;
			}
		}
		drawFrame(g);		
	}
	
	@Override
	public void drawPart(Event e,int x,int y) {
		if (cooldown > 0) return;
		int selectedIndex = iconGrid.pendingIndex;
		if (selectedIndex >= 0 && selectedIndex < iconCount) {
			cooldown = 4;
		}
	}

	@Override
	public void prepare() {
		iconGrid.animate();
		int time = cooldown;
		if (time > 0) {
			time -= 1;
			cooldown = time;
			if (time == 0) {
				parent.onLayerSetting(slotId,SymbolRule.rules[iconGrid.pendingIndex].code,this);
				parent.popLayer(this);				
			}
		}
	}
	
	@Override
	public Vector getChildren() {
		Vector v = new Vector();
		// The whole grid area is one child event, id -1002.
		v.addElement(new Event(-1002,iconGrid.left,iconGrid.top,iconGrid.left+iconGrid.width,iconGrid.top+iconGrid.height,iconGrid,this));
		return v;
	}
}
