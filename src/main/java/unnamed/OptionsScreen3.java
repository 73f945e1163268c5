package unnamed;

import java.util.Vector;

/**
 * Scrolling message panel with a close button and optional apply and clear buttons. With apply,
 * the text is typed in a field, and apply writes it on the item window's picked item.
 */
public class OptionsScreen3 extends WidgetBatch
{
	private Button[] buttons = new Button[3];
	private Scroller textView;
	private Scroller[] buttonViews;
	public String[] lines;
	// the text that Apply writes on the picked item, typed here while Apply is on
	public TextInputField field;
	
	public OptionsScreen3(int x, int y, int width, Display parent, String message, boolean clearOff, boolean applyOff, boolean withActions)
	{
		this.parent = parent;
		this.setPosition(x, y);
		String[] wrappedLines = TextStyle.wrapToArray(TextStyle.modeNormal, message, width - 10 * 2);
		this.lines = wrappedLines;
		// At most 10 lines of 13 units are counted. With 4 lines: 52 + 10 = 62, raised to the 100
		// minimum.
		int textHeight = (wrappedLines.length > 10 ? 10 : wrappedLines.length) * 13;
		int height = textHeight + 5 * 2;
		if (height < 100) {
			height = 100;
		}

		this.setSize(width, height);

		this.buttons[0] = new Button(width + -12 - 5, 3, 0, 0, "", parent, 2001, 52);

		byte buttonHeight = 20;
		this.buttons[1] = new Button(width + -40 - 5, this.height - 6 - buttonHeight, 0, 0, Strings.applyLabel, parent, 3001, 7);
		this.buttons[1].setSize(40, buttonHeight);
		// drawPart ignores a highlighted button, so these flags turn the actions off.
		this.buttons[1].setHighlighted(applyOff);
		this.buttons[2] = new Button(width + -85 - 5, this.height - 6 - buttonHeight, 0, 0, Strings.clearLabel, parent, 3000, 7);
		this.buttons[2].setSize(40, buttonHeight);
		this.buttons[2].setHighlighted(clearOff);

		// Built before the action buttons may be nulled, so buttonViews keeps three entries and
		// stays aligned with buttons.
		this.buttonViews = WidgetBatch.createWidgets(this.buttons);
		// Sized from the panel, which is at least 100 tall, so short texts still get a view above the buttons.
		this.textView = new Scroller((byte)1, 0, 5, width, this.height - 5 - buttonHeight - 6, 13, lines.length);

		if (!withActions) {
			// Without actions, the action buttons are dropped and the button row is cut off;
			// getChildren skips the nulls.
			this.buttons[2] = this.buttons[1] = null;
			this.setSize(width, this.height - 6 - buttonHeight);
		} else if (!applyOff) {
			// The field takes the text view's place, starting with the text (the cursor after it),
			// and takes the keys.
			this.field = new TextInputField(x + 5, y + 5, width - 30, "", parent, 0, 4);
			this.field.replaceRange(message, 0, message.length());
			this.field.focus();
			this.lines = new String[0];
		}
	}

	@Override
	public void drawBody(FrameGraphics g) {
		byte margin = 5;
		this.fillArea(g, 0, 0, this.width, this.height, -11, 55, 56);
		int originX = g.originX;
		int originY = g.originY;
		this.renderTo(g, this.textView);

		int line = 0;
		while (line < this.lines.length) {
			TextStyle.drawAndMeasure(TextStyle.modeNormal, g, this.lines[line], 3 + margin, textView.cellSize * line + margin, 0, -1, -16777216);
			++line;
		}

		this.drawFrame(g);
		// Returns to the origin saved before renderTo, so the scrollbar and buttons are not drawn
		// at the text view's offset.
		this.translateBy(g, originX, originY);
		this.textView.drawAt(g, -21, 0);
		if (this.field != null) {
			this.field.paint(g);
		}
		this.drawAll(g, this.buttons, originX, originY);
	}
	
	@Override
	public void drawPart(Event event, int offsetX, int offsetY)
	{
		switch (event.id)
		{
		case 2001:
			this.parent.popLayer(this);
			break;
		case 3000:
			
			if (!this.buttons[2].highlighted) {
				GameClient.getInstance().clearSelected();
				this.parent.popLayer(this);
			}
			break;
		case 3001:
			if (!this.buttons[1].highlighted) {
				GameClient.getInstance().applySelected(this.field.getText());
				this.parent.popLayer(this);
			}
			break;
		}
	}
	
	@Override
	public void prepare() {
		this.textView.animate();
		WidgetBatch.updateVisibility(this.buttons, this.buttonViews);
		if (this.field != null) {
			this.field.prepare();
		}
	}
	
	@Override
	public Vector getChildren()
	{
		Vector v = new Vector();

		int i;
		
		for (i = 0; i < this.buttons.length; i++) {
			Button button = this.buttons[i];
			
			if (button != null && !button.enabled && !button.highlighted) {
				v.addElement(this.buttonViews[i].createEvent(button.id, this));
			}
		}

		v.add(this.textView.createEvent(2000, this));
		v.addElement(new Event(1011, 0, 0, this.width, this.height, this.textView, this));

		return v;
	}
}
