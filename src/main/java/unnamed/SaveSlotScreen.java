package unnamed;

import java.util.Vector;

public class SaveSlotScreen extends Screen
{
	private Scroller slotList;
	private Vector entries;
	private Button continueButton;
	private Button newGameButton;

	public SaveSlotScreen(Display display, Packet packet)
	{
		this.entries = new Vector();
		this.mode = 1;
		this.display = display;
		this.hidden = false;
		this.resize(300, 220);
		// Ids 100 to 102 given to these buttons are the cases handled in handleClick.
		this.continueButton = this.createButton(8, this.getTopY() + this.getBodyHeight() - 27, Strings.continueText, this, 100, 15);
		this.continueButton.setSize(60, this.continueButton.height);
		Painter2 resumeButton = this.createButton(71, this.getTopY() + this.getBodyHeight() - 27, Strings.resumeText, this, 101, 15);
		resumeButton.setSize(60, resumeButton.height);
		this.newGameButton = this.createButton(this.width - 74, this.getTopY() + this.getBodyHeight() - 27, Strings.newGameText, this, 102, 15);
		this.newGameButton.setSize(64, resumeButton.height);
		this.loadEntries(packet);
	}

	@Override
	public void render(Graphics2 graphics)
	{
		this.drawPanel(graphics, this.backdrop, this.left, this.width, this.height, Strings.saveSlotTitle, (byte) 2, this.hidden);
		this.drawBorder(graphics, 4, this.getTopY(), this.width - 8, 28, 4, 55, 56);
		TextStyle.drawRight(TextStyle.modeBold, graphics, Strings.slotColumnHeader, 19, this.getTopY() + 13, 0, -10831436, -16777216);
		TextStyle.drawRight(TextStyle.modeBold, graphics, Strings.nameColumnHeader, 59, this.getTopY() + 13, 0, -10831436, -16777216);
		TextStyle.drawRight(TextStyle.modeBold, graphics, Strings.levelColumnHeader, 129, this.getTopY() + 13, 0, -10831436, -16777216);
		TextStyle.drawRight(TextStyle.modeBold, graphics, Strings.scoreColumnHeader, 209, this.getTopY() + 13, 0, -10831436, -16777216);
		this.renderTo(graphics, this.slotList);
		int index = 0;
		while(index < this.entries.size())
		{
			SaveSlot slot = (SaveSlot)this.entries.get(index);
			TextStyle style = TextStyle.modeNormal;
			// Slots are numbered from 1 for display.
			String number = "" + (index + 1);
			// Rows are 18 apart, starting at 7, so the third row (index 2) sits at 43.
			int rowY = index * 18 + 7;
			TextStyle.drawAndMeasure(style, graphics, number, 24, rowY, 2, -1, -16777216);
			TextStyle.drawAndMeasure(TextStyle.modeNormal, graphics, slot.name, 74, rowY, 2, -1, -16777216);
			TextStyle.drawAndMeasure(TextStyle.modeNormal, graphics, Log.formatNumber(slot.level), 154, rowY, 2, -1, -16777216);
			TextStyle.drawAndMeasure(TextStyle.modeNormal, graphics, Log.formatNumber(slot.score) + Strings.scoreSuffix, 229, rowY, 2, -1, -16777216);
			index++;
		}
		this.drawFrame(graphics);
	}

	@Override
	public void handleClick(Event event, int x, int y)
	{
		switch(event.id)
		{
			case 100:
				Display target = this.display;
				target.setScreen(new StatsScreen(target));
				break;
			case 101:
				target = this.display;
				target.setScreen(new ContinueScreen(target));
				break;
			case 102:
				try
				{
					Packet request = Packet.obtain((byte) -87);
					request.send();
				}
				catch(Exception ignored)
				{
				}
		}
	}

	@Override
	public void handleEvent(int type, Object source, AbstractLayer layer)
	{
	}

	@Override
	public void refreshList()
	{
		this.slotList.animate();
	}

	// Reads the continue flag and the saved slots from the packet, then rebuilds the list
	public void loadEntries(Packet packet)
	{
		int count;
		try
		{
			// Cleared first so a reload replaces the slots instead of appending to them.
			this.entries.clear();
			boolean canContinue = packet.data.reader.readBoolean();
			// Exactly one of the two buttons is highlighted, depending on the flag.
			this.continueButton.highlighted = canContinue;
			this.newGameButton.highlighted = !canContinue;
			count = packet.data.reader.readByte();
			int index = 0;
			// A count of zero or less adds no slots.
			while(index < count)
			{
				SaveSlot slot = new SaveSlot();
				slot.name = packet.data.reader.readString();
				slot.level = packet.data.reader.readInt();
				slot.score = packet.data.reader.readInt();
				// Read even though it is not displayed, so the next slot's fields start at the
				// right place in the packet.
				slot.playTime = packet.data.reader.readInt();
				this.entries.add(slot);
				index++;
			}
		}
		catch(Exception ignored)
		{
		}
		// Built after the try block so the list exists even when reading fails partway; it then
		// holds only the slots read before the failure. Row height 18 matches the row spacing in
		// render.
		this.slotList = new Scroller((byte) 1, 4, this.getTopY() + 30, this.width - 8, 126, 18, this.entries.size());
	}

	@Override
	public Vector getComponents()
	{
		super.getComponents();
		Vector components = new Vector();
		components.addElement(this.slotList.createComponent(1003, this));
		return components;
	}
}
