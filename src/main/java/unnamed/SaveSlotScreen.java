/*
 * A non-closable dialog that lists saved slots read from a packet as a table with slot, name,
 * level and score columns, with three action buttons below. The constructor creates the buttons
 * before calling loadEntries, which sets their highlight and then builds slotList, the scroller
 * used by paint, onUpdate and getChildren. onEvent maps button ids 100, 101 and 102 to opening
 * StatsScreen, opening WelcomeScreen, or sending a packet with code -87.
 */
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
		this.dialogType = 1;
		this.display = display;
		this.closable = false;
		this.setSize(300, 220);
		// Each button sits 27 px above the bottom of the content area, and its id is the value
		// onEvent switches on.
		this.continueButton = this.addButton(8, this.getContentTop() + this.getContentHeight() - 27, Strings.continueText, this, 100, 15);
		this.continueButton.setSize(60, this.continueButton.height);
		Button resumeButton = this.addButton(71, this.getContentTop() + this.getContentHeight() - 27, Strings.resumeText, this, 101, 15);
		resumeButton.setSize(60, resumeButton.height);
		this.newGameButton = this.addButton(this.width - 74, this.getContentTop() + this.getContentHeight() - 27, Strings.newGameText, this, 102, 15);
		// The new-game button is 64 px wide and takes its height from resumeButton, so all three
		// buttons share one height.
		this.newGameButton.setSize(64, resumeButton.height);
		this.loadEntries(packet);
	}

	@Override
	public void paint(FrameGraphics graphics)
	{
		this.drawFrame(graphics, this.x, this.y, this.width, this.height, Strings.saveSlotTitle, (byte) 2, this.closable);
		this.fillArea(graphics, 4, this.getContentTop(), this.width - 8, 28, 4, 55, 56);
		TextStyle.drawRight(TextStyle.modeBold, graphics, Strings.slotColumnHeader, 19, this.getContentTop() + 13, 0, -10831436, -16777216);
		TextStyle.drawRight(TextStyle.modeBold, graphics, Strings.nameColumnHeader, 59, this.getContentTop() + 13, 0, -10831436, -16777216);
		TextStyle.drawRight(TextStyle.modeBold, graphics, Strings.levelColumnHeader, 129, this.getContentTop() + 13, 0, -10831436, -16777216);
		TextStyle.drawRight(TextStyle.modeBold, graphics, Strings.scoreColumnHeader, 209, this.getContentTop() + 13, 0, -10831436, -16777216);
		this.renderTo(graphics, this.slotList);
		int index = 0;
		while(index < this.entries.size())
		{
			SaveSlot slot = (SaveSlot)this.entries.get(index);
			// Slots are shown numbered from 1, so index 0 is drawn as "1".
			String number = "" + (index + 1);
			// Rows are 18 px apart, matching the scroller's row height, with a 7 px offset; for
			// example, index 2 is drawn at y 43.
			int rowY = index * 18 + 7;
			TextStyle.drawAndMeasure(TextStyle.modeNormal, graphics, number, 24, rowY, 2, -1, -16777216);
			TextStyle.drawAndMeasure(TextStyle.modeNormal, graphics, slot.name, 74, rowY, 2, -1, -16777216);
			TextStyle.drawAndMeasure(TextStyle.modeNormal, graphics, Log.formatNumber(slot.level), 154, rowY, 2, -1, -16777216);
			TextStyle.drawAndMeasure(TextStyle.modeNormal, graphics, Log.formatNumber(slot.score) + Strings.scoreSuffix, 229, rowY, 2, -1, -16777216);
			index++;
		}
		this.drawFrame(graphics);
	}

	@Override
	public void onEvent(Event event, int x, int y)
	{
		switch(event.id)
		{
			case 100:
				Display target = this.display;
				target.showDialog(new StatsScreen(target));
				break;
			case 101:
				target = this.display;
				target.showDialog(new WelcomeScreen(target));
				break;
			case 102:
				try
				{
					Packet.create((byte) -87).send();
				}
				catch(Exception e)
				{
					Log.logException(e);
					// A failed send is logged and reported to the user, and the dialog stays open.
					AppController.getInstance().scene.showMessage(Strings.newGameSendError, -1);
				}
		}
	}

	@Override
	public void onLayerSetting(int type, Object source, AbstractLayer layer)
	{
	}

	@Override
	public void onUpdate()
	{
		this.slotList.animate();
	}

	// Reads the continue flag and the saved slots from the packet, then rebuilds the list
	public void loadEntries(Packet packet)
	{
		int count;
		try
		{
			// The list is cleared first, so a reload replaces the old entries instead of appending
			// to them.
			this.entries.clear();
			boolean canContinue = packet.reader.readBoolean();
			this.continueButton.highlighted = canContinue;
			this.newGameButton.highlighted = !canContinue;
			// readByte is signed, so a negative count skips the loop and leaves the list empty.
			count = packet.reader.readByte();
			int index = 0;
			while(index < count)
			{
				// Each slot's fields are read in packet order: name, level, score, then play time.
				SaveSlot slot = new SaveSlot();
				slot.name = packet.reader.readUTF();
				slot.level = packet.reader.readInt();
				slot.score = packet.reader.readInt();
				slot.playTime = packet.reader.readInt();
				this.entries.add(slot);
				index++;
			}
		}
		catch(Exception ignored)
		{
		}
		// This runs even after a read failure and keeps any slots already read, sizing the 126 px
		// scroller to the current entry count.
		this.slotList = new Scroller((byte) 1, 4, this.getContentTop() + 30, this.width - 8, 126, 18, this.entries.size());
	}

	@Override
	public Vector getChildren()
	{
		super.getChildren();
		Vector components = new Vector();
		// Only the scroller's 1003 event is returned, so it is the one child this dialog exposes.
		components.addElement(this.slotList.createEvent(1003, this));
		return components;
	}
}
