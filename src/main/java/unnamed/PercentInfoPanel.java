/*
 * Shows a fixed-size, non-closable dialog with a StatusPanel input and a confirm button, painting
 * the stored percent beside its labels. Pressing confirm writes the StatusPanel's value into a
 * packet and sends it, and a failure while doing so shows an error message instead.
 */
package unnamed;

import java.util.Vector;

public class PercentInfoPanel extends Screen
{
	private int percent;
	private StatusPanel button;
	
	public PercentInfoPanel(Display context_, int percent)
	{
		this.percent = percent;
		dialogType = 2;
		context = context_;
		closable = false;
		setSize(220, 125);
		button = new StatusPanel(95, 50, 100, "", this, 0, 2, 0);
		button.spacing = 12;
		addWidget(button);
		addButton(Strings.confirmLabel, 100);
	}
	
	@Override
	public void paint(FrameGraphics g)
	{
		fillArea(g, 0, 0, width, height, 80, 55, 56);
		TextStyle.drawRight(TextStyle.modeNormal, g, Strings.percentTitle, 90, 20, 1, -1, -16777216);
		// The percent comes from the constructor and is only formatted here; this panel never
		// changes it.
		TextStyle.drawRight(TextStyle.modeNormal, g, Log.formatPercent(percent) + Strings.percentSuffix, 95, 20, 0, -1, -16777216);
		TextStyle.drawRight(TextStyle.modeNormal, g, Strings.percentLabel, 90, 38, 1, -1, -16777216);
		TextStyle.drawRight(TextStyle.modeNormal, g, "1%", 95, 38, 0, -3089954, -16777216);
		TextStyle.drawRight(TextStyle.modeNormal, g, Strings.percentHint, 90, 56, 1, -1, -16777216);
	}
	
	@Override
	public void onEvent(Event event, int x, int y)
	{
		try
		{
			// 100 is the id given to the confirm button in the constructor, so other events do
			// nothing; the dialog stays open after sending.
			if (event.id == 100)
			{
				try
				{
					Packet packet = Packet.create((byte)-94);
					packet.writeInt(button.getValue());
					packet.send();
				}
				catch (Exception e)
				{
					AppController.getInstance().scene.showMessage(Strings.percentSendError, -1);
				}
			}
		}
		catch (Exception ex) {}
	}
	
	@Override
	public void onResume() { }
	
	@Override
	public Vector getChildren()
	{
		super.getChildren();
		Vector controls = new Vector();
		// Returns one Event spanning the whole panel instead of the list from super.
		controls.addElement(new Event(0, 0, 0, width, height, null, this));
		return controls;
	}
	
	@Override
	public void onLayerSetting(int messageId, Object messageObj, AbstractLayer sender) { }
}
