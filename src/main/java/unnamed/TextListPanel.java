package unnamed;

import java.util.Vector;

public class TextListPanel extends WidgetBatch {

	private Scroller listWidget;
	public String[] items;

	public TextListPanel(int x,int y,Display canvas,String itemString) {
		this.parent = canvas;
		setPosition(x,y);
		items = TextStyle.wrapToArray(TextStyle.modeNormal,itemString,120 - 14);
		int maxItems = items.length > 8 ? 8 : items.length;
		// Height is 8*13+10 = 114 for 8 or more lines. Two lines give 36, with no minimum.
		setSize(120,(items.length > 8 ? 8 : items.length) * 13 + 10);
		listWidget = new Scroller((byte) 1,0,5,width,maxItems*13,13,items.length);
	}
									   
	@Override
	public void drawBody(FrameGraphics g) {
		fillArea(g,0,0,width,height,-12,0x17c,-12);
		renderTo(g,listWidget);
		for (int i = 0; i < items.length; i++) {
			TextStyle.drawWithOffset(TextStyle.modeNormal,g,items[i],8,5 + listWidget.cellSize * i,0,-6488,0);
		}
		drawFrame(g);		
	}
	
	@Override
	public void drawPart(Event e,int x,int y) {

	}

	@Override
	public void prepare() {
		listWidget.animate();
	}
	
	@Override
	public Vector getChildren() {
		Vector v = new Vector();
		return v;
	}
}
