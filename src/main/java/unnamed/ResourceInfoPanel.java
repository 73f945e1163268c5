/*
 * Shows a non-closable dialog for one of four resource amounts, chosen by kind, with a StatusPanel
 * input and a confirm button. Paint picks the amount and resource name that match kind, and
 * confirm sends kind plus the StatusPanel's value in one packet, then closes the dialog. All four
 * amounts are stored though only one is drawn, and a kind outside 0 to 3 paints only the
 * background.
 */
package unnamed;

import java.util.Vector;

public class ResourceInfoPanel extends Screen
{
	/**
	 * Chooses the case in paint, is the first packet field on confirm and is also handed to the
	 * StatusPanel.
	 */
	private byte kind;
	public long amountA;
	public long amountB;
	public long amountC;
	public long amountD;
	private StatusPanel button;
	
	public ResourceInfoPanel(Display context_, byte kind, long amountA, long amountB, long amountC, long amountD)
	{
		this.kind = kind;
		this.amountA = amountA;
		this.amountB = amountB;
		this.amountC = amountC;
		this.amountD = amountD;
		dialogType = 2;
		context = context_;
		closable = false;
		setSize(220, 125);
		button = new StatusPanel(85, 40, 100, "", this, 0, 2, kind);
		button.spacing = 12;
		addWidget(button);
		addButton(Strings.confirmLabel, 100);
	}
	
	@Override
	public void paint(FrameGraphics g)
	{
		fillArea(g, 0, 0, width, height, 80, 55, 56);
		// Kinds are not in field order: 0 shows amountC with name index 2, 1 shows amountD with
		// index 3, 2 shows amountA with index 0 and 3 shows amountB with index 1.
		switch (kind)
		{
		case 0:
			TextStyle.drawRight(TextStyle.modeNormal, g, Strings.amountPrefix + Log.formatNumber(amountC) + " " + Strings.resourceNames[2], 10, 28, 0, -1, -16777216);
			// The description is resourceDescriptions formatted with the same resource name as the
			// amount line above it.
			TextStyle.drawRight(TextStyle.modeNormal, g, Log.format(Strings.resourceDescriptions, Strings.resourceNames[2]), 10, 50, 0, -1, -16777216);
			break;
		case 1:
			TextStyle.drawRight(TextStyle.modeNormal, g, Strings.amountPrefix + Log.formatNumber(amountD) + " " + Strings.resourceNames[3], 10, 28, 0, -1, -16777216);
			TextStyle.drawRight(TextStyle.modeNormal, g, Log.format(Strings.resourceDescriptions, Strings.resourceNames[3]), 10, 50, 0, -1, -16777216);
			break;
		case 2:
			TextStyle.drawRight(TextStyle.modeNormal, g, Strings.amountPrefix + Log.formatNumber(amountA) + " " + Strings.resourceNames[0], 10, 28, 0, -1, -16777216);
			TextStyle.drawRight(TextStyle.modeNormal, g, Log.format(Strings.resourceDescriptions, Strings.resourceNames[0]), 10, 50, 0, -1, -16777216);
			break;
		case 3:
			TextStyle.drawRight(TextStyle.modeNormal, g, Strings.amountPrefix + Log.formatNumber(amountB) + " " + Strings.resourceNames[1], 10, 28, 0, -1, -16777216);
			TextStyle.drawRight(TextStyle.modeNormal, g, Log.format(Strings.resourceDescriptions, Strings.resourceNames[1]), 10, 50, 0, -1, -16777216);
			break;
		}
	}
	
	@Override
	public void onEvent(Event event, int x, int y)
	{
		try
		{
			if (event.id == 100)
			{
				try
				{
					Packet packet = Packet.create((byte)-45);
					// The packet holds the kind as a byte, then the chosen value as an int.
					packet.writeByte(kind);
					packet.writeInt(button.getValue());
					packet.send();
					// close runs only once send returns, so if any step throws, the catch shows
					// the error and the dialog stays open for another try.
					close();
				}
				catch (Exception e)
				{
					AppController.getInstance().scene.showMessage(Strings.resourceSendError, -1);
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
