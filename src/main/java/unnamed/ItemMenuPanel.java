/*
 * Shows a description, wrapped into lines, in a scrolling list with a close button and a confirm
 * button, as a layer over a Display. getChildren turns the buttons, the list and the whole panel
 * area into events. drawPart handles the close and confirm ids. The confirm path treats the parent
 * as a Harbor and, in its mode 5, checks money and level before asking the player to confirm a
 * node purchase.
 */
package unnamed;

import java.util.Vector;

public class ItemMenuPanel extends WidgetBatch {

	private Button[] buttons = new Button[2];
	public String[] items;
	private Scroller listView;

	private Scroller[] buttonViews;

	@Override
	public Vector getChildren() {
		Vector _events = new Vector<>();
		for (int l = 0; l < buttons.length; l++) {
			// Only buttons that are neither enabled nor highlighted get an event here.
			if (buttons[l] != null && !buttons[l].enabled && !buttons[l].highlighted) {
				_events.addElement(buttonViews[l].createEvent(buttons[l].id, this));
			}
		}
		_events.add(listView.createEvent(2000, this));
		int _w = (this.width);
		int _h = (this.height);
		_events.addElement(new Event(1011, 0, 0, _w, _h, listView, this));
		return _events;
	}

	public ItemMenuPanel(int x, int y, int width, Display p, String description, boolean hideButton) {
		this.parent = p;
		setPosition(x, y);

		String[] _lines = TextStyle.wrapToArray(TextStyle.modeNormal, description, (width) - (20));
		items = _lines;
		// at most 10 visible lines of 13 pixels each
		int _listHeight = (_lines.length <= 10 ? _lines.length : 10) * 13;
		setSize(width, hideButton ? _listHeight + 10 : _listHeight + 28);
		buttons[0] = new Button((width) - (17), 3, 0, 0, "", p, 2001, 52);
		// Reads height, so this must come after setSize to place the button near the panel's
		// bottom.
		buttons[1] = new Button((width) - (55), (height) - (26), 0, 0, Strings.confirm, p, 3001,
				7);
		buttons[1].setSize(50, 20);
		buttons[1].setEnabled(hideButton);
		buttonViews = WidgetBatch.createWidgets(buttons);
		listView = new Scroller((byte) 1, 0, 5, width, _listHeight, 13, items.length);
	}

	@Override
	public void drawBody(FrameGraphics g) {
		int _x = 0;
		int _y = 0;
		fillArea(g, _x, _y, width, height, -11, 55, 56);

		int _tx = (g.originX);
		// The origin is saved before the list is rendered and is handed to drawAll and translateBy
		// afterwards.
		int _ty = (g.originY);
		renderTo(g, listView);
		for (int i = 0; i < items.length; i++) {
			TextStyle.drawAndMeasure(TextStyle.modeNormal, g, items[i], (8) + (_x),
					(_y) + (5) + (listView.cellSize * i), 0, -1, -16777216);
		}
		drawFrame(g);
		drawAll(g, buttons, _tx, _ty);
		translateBy(g, _tx, _ty);
	}

	@Override
	public void prepare() {
		listView.animate();
		WidgetBatch.updateVisibility(buttons, buttonViews);
	}

	@Override
	public void drawPart(Event c, int x, int y) {
		switch (c.id) {
		case 2001:
			parent.popLayer(this);
			break;
		case 3001:
			parent.popLayer(this);
			// The cast requires the parent to be a Harbor, and the node id comes from its third
			// item.
			Harbor g = (Harbor) parent;
			try {
				if (g.mode == 5) {
					int _nodeId = g.items[2].value;
					Node _node = Game.getInstance().nodes[_nodeId];
					// A failed money or level check shows a message and returns without a dialog;
					// otherwise the confirm with id 2003 goes back to the harbor.
					if (g.money < _node.price) {
						AppController.getInstance().scene.showMessage(Strings.notEnoughMoney, -65536);
						return;
					}
					if (g.level < _node.requiredLevel) {
						AppController.getInstance().scene.showMessage(Strings.requirementNotMet, -65536);
						return;
					}
					AppController.getInstance().scene.showConfirm(Log.format(Strings.confirmPurchase,
							Log.formatNumber(_node.price)), 2003, g);
					return;
				}
			} catch (Exception ex) {
			}
			break;
		}
	}

}
