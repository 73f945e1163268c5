/*
 * Pops up a scrollable block of wrapped text with one button, id 2001, that pops this layer.
 * prepare advances the scroller and syncs button visibility each tick. getChildren exposes the
 * button and the list as events, the list with id 2000.
 */
package unnamed;

import java.util.Vector;

public class ListScreen extends WidgetBatch {

	private Scroller listWidget;
	public String[] items;
	private Button[] buttons;
	private Scroller[] listWidgets;

	public ListScreen(int x,int y,int width,Display canvas,String itemString) {
		buttons = new Button[1];
		this.parent = canvas;
		setPosition(x,y);
		String[] text = TextStyle.wrapToArray(TextStyle.modeNormal,itemString,width-20);
		items = text;
		int maxItems = items.length > 10 ? 10 : items.length;
		// At most 10 lines fit. For example, 3 lines give 3*13+10 = 49, which setSize raises to
		// 100, and 15 lines give 10*13+10 = 140.
		int height = (items.length > 10 ? 10 : items.length) * 13 + 10;
		setSize(width,height < 100 ? 100 : height);
		buttons[0] = new Button(width-17,3,0,0,"",canvas,2001,52);
		listWidgets = WidgetBatch.createWidgets(buttons);
		listWidget = new Scroller((byte) 1,0,5,width,maxItems*13,13,items.length);
	}
									   
	@Override
	public void drawBody(FrameGraphics g) {
		fillArea(g,0,0,width,height,-11,0x37,0x38);
		// The origin from before renderTo is kept and later handed to drawAll and translateBy, so
		// the buttons and scroller are placed from it.
		int lastOriginX = g.originX;
		int lastOriginY = g.originY;
		renderTo(g,listWidget);
		for (int i = 0; i < items.length; i++) {
			TextStyle.drawRight(TextStyle.modeNormal,g,items[i],8,5 + listWidget.cellSize * i,0,-1,0xff000000);
		}
		drawFrame(g);
		drawAll(g,buttons,lastOriginX,lastOriginY);

		translateBy(g,lastOriginX,lastOriginY);			
		listWidget.drawAt(g,-21,-5);
	}
	
	@Override
	public void drawPart(Event e,int x,int y) {
		switch (e.id) {
		case 2001:
			parent.popLayer(this);
		}
	}

	@Override
	public void prepare() {
		listWidget.animate();
		WidgetBatch.updateVisibility(buttons,listWidgets);
	}
	
	@Override
	public Vector getChildren() {
		Vector v = new Vector();
		v.addElement(listWidgets[0].createEvent(buttons[0].id,this));
		// The list's event is added after the button's.
		v.add(listWidget.createEvent(2000,this));
		return v;
	}
}
