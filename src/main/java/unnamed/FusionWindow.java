/*
 * Runs a tabbed window where the player places two equipment items and a material into three slots
 * and asks for them to be fused. Tab 0 draws the slots and hints and turns slot clicks (events
 * 1001 to 1003) into popups. The fuse button (event 0) goes through a confirmation dialog (event
 * 2001) before packet 104 is sent, and other tabs refresh the list of available inventory items.
 * The reply lands in answer, which puts the fused item in the first slot and sets fusionDone until
 * a tab is selected again.
 */
package unnamed;

import java.util.Vector;

public class FusionWindow extends ItemWindow
{
	/**
	 * Slots in order: first equipment, second equipment, material; null means empty. Indices match
	 * slotButtons, and selectedSlot is the index plus one.
	 */
	public Item[] items = new Item[3];
	private GridPanel[] slotButtons = new GridPanel[3];
	/**
	 * One-based index (1 to 3) of the last clicked slot, set in onEvent; 0 until a slot is
	 * clicked.
	 */
	public int selectedSlot;
	private Button fuseButton;
	/**
	 * Counts down by one per onUpdate and stops at zero.
	 */
	private int cooldown;
	/**
	 * Set by answer after a fusion reply; while true tryFuse refuses, and selectItem(int) clears
	 * it together with all three slots.
	 */
	public boolean fusionDone;
	/**
	 * Drawn centred on the second slot; onUpdate steps it and drops it once it reports finished.
	 */
	public EffectAnimation resultEffect;

	public FusionWindow(Display display) 
	{
		super(display, new String[] { Strings.fuse, Strings.equipment });
		// The two equipment slots sit side by side 80 pixels apart, and the material slot sits
		// centred below them, matching the slot order in items.
		slotButtons[0] = new GridPanel((byte) 1, 94, getContentTop() + 20, 30, 30, 30, 1, 1);
		slotButtons[1] = new GridPanel((byte) 1, 174, getContentTop() + 20, 30, 30, 30, 1, 1);
		slotButtons[2] = new GridPanel((byte) 1, 134, getContentTop() + 65, 30, 30, 30, 1, 1);
		this.fuseButton = createButton(this.width - 70, this.height - 33, Strings.fuse, this, 0, -8);
		this.addComponent(fuseButton, 0);
	}

	/**
	 * Clears pendingIndex on all three slot buttons, then sets it on the clicked one, so paint
	 * highlights only that slot.
	 */
	private void selectItem(Scroller scroller, int c) 
	{
		for (int i = 0; i < this.slotButtons.length; i++)
		{
			this.slotButtons[i].pendingIndex = -1;
		}
		scroller.pendingIndex = c;
	}

	/**
	 * Checks run in order, and the first failure shows a message and stops: already fused, any
	 * slot empty, category mismatch, then the first item's level above the second's, then the
	 * material rules. With confirm it only opens a dialog whose answer comes back as event 2001;
	 * without it, it sends the container and slot of both equipment items but only the slot of the
	 * material.
	 */
	private void tryFuse(boolean confirm) 
	{
		try
		{
			if (this.fusionDone)
			{
				AppController.getInstance().scene.showMessage(Strings.alreadyFused, -2560);
				return;
			}
			if (this.items[0] == null || this.items[1] == null || this.items[2] == null)
			{
				AppController.getInstance().scene.showMessage(Strings.slotsEmpty, -65536);
				return;
			}
			if (this.items[0].getTemplate().category != this.items[1].getTemplate().category)
			{
				AppController.getInstance().scene.showMessage(Strings.categoryMismatch, -65536);
				return;
			}
			if ((this.items[0].getTemplate().level > this.items[1].getTemplate().level))
			{
				AppController.getInstance().scene.showMessage(Strings.levelTooHigh, -65536);
				return;
			}
			// Above +14 only material 0x9e passes; for +11 to +14 the next check also allows 0x9d.
			// Example: upgradeLevel 12 with 0x9d passes both checks, while upgradeLevel 15 with
			// 0x9d fails here.
			if (this.items[0].upgradeLevel > 14 && this.items[2].id != 0x9e)
			{
				AppController.getInstance().scene.showMessage(Strings.needMaterialAbove14, -65536);
				return;
			}
			if (this.items[0].upgradeLevel > 10 && (this.items[2].id != 0x9e && this.items[2].id != 0x9d))
			{
				AppController.getInstance().scene.showMessage(Strings.needMaterialAbove10, -65536);
				return;
			}
			if (confirm)
				AppController.getInstance().scene.showDialog(Strings.confirmFusion, 2001, this);
			else
			{
				Packet packet = new Packet((byte)104);
				packet.writeKey(this.items[0].container);
				packet.writeSlot(this.items[0].slot);
				packet.writeKey(this.items[1].container);
				packet.writeSlot(this.items[1].slot);
				packet.writeSlot(this.items[2].slot);
				packet.send();
			}
		}
		catch (Exception e)
		{
			Log.logException(e);
		}
	}

	@Override
	public void paint(FrameGraphics g) 
	{
		try
		{
			// At tab index 0 or below, a background with the fusion title is drawn instead of the
			// superclass frame.
			if (this.getLastIndex() <= 0)
				this.drawBackground(g, this.x, this.y, this.width, this.height, Strings.fusionTitle, (byte) 2,  
						this.closable);
			else
				super.paint(g);
			if (this.getSelectedIndex() == 0)
			{
				TextStyle.drawRight(TextStyle.modeNormal, g, Strings.fusionHeader, 4 + (this.width - 8) / 2, this.getContentTop() + 9, 
					2, -10831436, -16777216);
				GridPanel slot = slotButtons[0];
				Placeable.drawSlot(g, slot.x, slot.y, this.items[0], slot.pendingIndex >= 0, Strings.equipment);
				slot = slotButtons[1];
				Placeable.drawSlot(g, slot.x, slot.y, this.items[1], slot.pendingIndex >= 0, Strings.equipment);
				slot = slotButtons[2];
				Placeable.drawSlot(g, slot.x, slot.y, this.items[2], slot.pendingIndex >= 0, Strings.materialLabel);
				// The image value cycles every three ticks: tickCount 0 to 2 gives 142, 3 to 5
				// gives 141, 6 to 8 gives 140, then it repeats.
				Graphics.drawImage(g, 42 + 53, 0, 142 - AppController.getInstance().tickCount / 3 % 3, this.getContentTop() + 25, 20);
				if (this.items[0] != null)
					TextStyle.drawRight(TextStyle.modeNormal, g, "(+" + this.items[0].upgradeLevel + ")", 30 + 71, this.getContentTop() + 60, 33, -1, -16777216);
				if (this.items[1] != null)
					TextStyle.drawRight(TextStyle.modeNormal, g, "(+" + this.items[1].upgradeLevel + ")", 30 + 151, this.getContentTop() + 60, 33, -1, -16777216);
				if (this.fusionDone)
				{
					TextStyle.drawAndMeasure(TextStyle.modeNormal, g, Strings.fusionDoneLine1, 24, this.getContentTop() + 108,
							0, -2560, -16777216);
					TextStyle.drawAndMeasure(TextStyle.modeNormal, g, Strings.fusionDoneLine2, 24, this.getContentTop() + 124,
							0, -2560, -16777216);
				}
				else
				{
					TextStyle.drawAndMeasure(TextStyle.modeNormal, g, Strings.fusionHintLine1, 24, this.getContentTop() + 108,
							0, -1, -16777216);
					TextStyle.drawAndMeasure(TextStyle.modeNormal, g, Strings.fusionHintLine2, 24, this.getContentTop() + 124,
							0, -1, -16777216);
				}
				if (this.resultEffect != null)
				{
					slot = slotButtons[1];
					this.resultEffect.drawAt(g, slot.x + slot.cellSize / 2, slot.y + slot.cellSize / 2);
				}
			}
		}
		catch (Exception e)
		{
			Log.logException(e);
		}
	}

	@Override
	public void onEvent(Event event, int x, int y) 
	{
		// Checked before the superclass handles the event, so an event 0 on the last tab returns
		// the placed items to the player.
		if (this.getSelectedIndex() == this.getLastIndex())
		{
			if (event.id == 0)
				releaseItems();
		}
		super.onEvent(event, x, y);
		// Checked after super.onEvent, so a tab change it makes decides whether the slot cases
		// run.
		if (this.getSelectedIndex() == 0)
		{
			switch (event.id)
			{
				case 0:
					tryFuse(true);
					break;
				// 2001 is the dialog id passed by tryFuse(true), so a confirmed fuse arrives here
				// and sends the packet.
				case 2001:
					tryFuse(false);
					break;
				// Slot events carry ids 1001 plus the slot index, as set in getChildren. An empty
				// slot shows a hint popup beside it, while a filled one opens that item's menu.
				case 1001:
					selectedSlot = 1;
					Scroller slot = event.source;
					selectItem(slot, slot.pendingIndex);
					if (this.items[0] == null)
					{
						slot = event.source;
						this.popup = Placeable.textPopup(Strings.firstSlotHint, this, slot.x + 32, slot.y, 100);
					}
					else
						this.popup = Placeable.openItemMenu(event, this, this.items[0]);
					return;
				case 1002:
					selectedSlot = 2;
					slot = event.source;
					selectItem(slot, slot.pendingIndex);
					if (this.items[1] == null)
					{
						slot = event.source;
						this.popup = Placeable.textPopup(Strings.secondSlotHint, this, slot.x + 32, slot.y, 100);
					}
					else
						this.popup = Placeable.openItemMenu(event, this, this.items[1]);
					return;
				case 1003:
					selectedSlot = 3;
					slot = event.source;
					selectItem(slot, slot.pendingIndex);
					if (this.items[2] == null)
					{
						slot = event.source;
						this.popup = Placeable.textPopup(Strings.materialSlotHint, this, slot.x + 32, slot.y, 100);
					}
					else
						this.popup = Placeable.openItemMenu(event, this, this.items[2]);
					break;
			}
		}
	}

	@Override
	public void releaseItems() 
	{
		// Each placed item goes back to its recorded slot in the player's array for its container,
		// and then the window's slot is emptied.
		super.releaseItems();
		for (int i = 0; i < items.length; i++)
		{
			if (this.items[i] != null)
			{
				Item[] temp = PlayerUnit.getInstance().getItemsOfType(this.items[i].container);
				temp[this.items[i].slot] = this.items[i];
				this.items[i] = null;
			}
		}
	}

	@Override
	public void onUpdate() 
	{
		try
		{
			super.onUpdate();
			// Only tab 0 animates the slot buttons; any other tab rebuilds cells from the
			// inventory on every update.
			if (this.getSelectedIndex() == 0)
			{
				for (int i = 0; i < this.slotButtons.length; i++)
					this.slotButtons[i].animate();
			}
			else
				this.syncCells();
			if (this.resultEffect != null)
			{
				this.resultEffect.stepFrame();
				if (this.resultEffect.isFinished())
					this.resultEffect = null;
			}
			if (this.cooldown > 0)
				this.cooldown--;
		}
		catch (Exception e)
		{
			Log.logException(e);
		}
	}

	@Override
	public void selectItem(int index) 
	{
		super.selectItem(index);
		// Selecting any tab after a finished fusion discards the result from all three slots and
		// allows a new fusion.
		if (this.fusionDone)
		{
			this.fusionDone = false;
			for (int i = 0; i < this.items.length; i++)
				this.items[i] = null;
		}
	}

	@Override
	public Vector getChildren() 
	{
		Vector vector = super.getChildren();
		if (this.getSelectedIndex() == 0)
		{
			for (int i = 0; i < this.slotButtons.length; i++)
			{
				// Ids become 1001, 1002 and 1003, which the cases in onEvent match.
				vector.addElement(slotButtons[i].createEvent(1001 + i, this));
			}

		}
		return vector;
	}

	@Override
	public void syncCells() 
	{
		// Packs the available inventory items to the front of cells, keeping their order. The
		// array keeps the inventory's length, so trailing entries stay null; for example,
		// inventory [A, null, B] with B unavailable gives [A, null, null].
		cells = new Item[PlayerUnit.getInstance().inventory.length];
		int c = 0;
		for(int i = 0; i < PlayerUnit.getInstance().inventory.length;i++)
		{
			if(PlayerUnit.getInstance().inventory[i] != null)
				if(PlayerUnit.getInstance().inventory[i].isAvailable())
				{
					cells[c] = PlayerUnit.getInstance().inventory[i];
					c++;
				}
		}
	}

	// The fusion is done (104): the first slot shows the fused item, the second and the material
	// are spent.
	@Override
	public void answer(Packet p)
	{
		Item item = new Item();
		item.read(p);
		// Copying the first item's container lets releaseItems later put the result back into the
		// right array.
		item.container = this.items[0].container;
		this.items[0] = item;
		this.items[1] = null;
		this.items[2] = null;
		this.fusionDone = true;
	}
}
