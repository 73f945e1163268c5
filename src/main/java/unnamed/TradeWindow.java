/*
 * Runs a two-sided trade. The left grid holds this player's 12 offer slots and the right grid the
 * other side's. Each side moves from stage 0 (editing) to 1 (offered, sending packet 82 with gold
 * and item slots) to 2 (confirmed, packet 81). answer reads the other side's stage, gold and
 * items, or closes on packet 83. Once both sides have offered, onUpdate shows a countdown toward
 * deadline on the confirm button. onDispose puts the offered items back into their containers and
 * sends packet 83.
 */
package unnamed;

import java.util.Vector;

public class TradeWindow extends ItemWindow
{
	/**
	 * Set to 1 when an item menu is opened from the left grid and to 2 from the right.
	 */
	public int selectedSide;
	
	public int ownStage = 0;
	public int otherStage = 0;
	public int ownGold = 0;
	public int otherGold = 0;
	/**
	 * Cell size of both grids, which have 4 columns each.
	 */
	private int slotSize = 32;
	
	public Item[] leftSlots = new Item[12];
	public Item[] rightSlots = new Item[12];
	
	public String title = "";
	/**
	 * Six seconds ahead; reset to 5999 ms ahead whenever both sides reach the same stage.
	 */
	public long deadline = Log.currentTimeMillis() + 6000L;
	
	private Button confirmButton;
	private Button goldButton;
	private GridPanel leftGrid;
	private GridPanel rightGrid;
	private Button actionButton;
	
	public TradeWindow(Display display, String title)
	{
		super(display, new String[]{Strings.tradeTitle});
		
		this.title = title;
		
		confirmButton = addButton(width/2-29, height-31, Strings.confirmLabel, this, 1001, -8);
		goldButton = addButton(width-70, height-33, Strings.goldLabel, this, 1002, -8);
		
		int size = slotSize;
		// The left grid spans x 7 to 135 (4 × 32); the right starts at 5 × 32 + 7 = 167, leaving a
		// one-cell gap.
		leftGrid = new GridPanel((byte) 1, 7, getContentTop()+size/2, size*4, size*4, size, Log.ceilDiv(leftSlots.length,4), 4);
		rightGrid = new GridPanel((byte) 1, 5*size+7, getContentTop()+size/2, size*4, size*4, size, Log.ceilDiv(rightSlots.length,4), 4);
		actionButton = addButton(112, 145, "", this, 1002, 288);
		// The action and confirm buttons go on page 0 and the gold button on the last page.
		addWidget(actionButton, 0);
		addWidget(confirmButton, 0);
		addWidget(goldButton, getLastIndex());
		
		selectItem(0);
	}
	
	
	@Override
	public void paint(FrameGraphics j)
	{
		super.paint(j);
		
			if(getSelectedIndex() == 0)
			{
				drawChild(j, leftGrid);
				for(int i = 0; i<leftGrid.rows; i++)
					for(int k = 0; k<leftGrid.columns; k++)
					{
						// The slot index is row × columns + column; for example, row 1, column 2
						// gives 6. A slot is highlighted when it equals the grid's pending index,
						// and a box covers every cell once that side has offered.
						Placeable.drawSlot(j, k*leftGrid.cellSize, i*leftGrid.cellSize, leftSlots[i*leftGrid.columns+k], i*leftGrid.columns+k == leftGrid.pendingIndex);
						if(ownStage > 0)
						{
							BoxRenderer.drawBox(j, -13, 0, k*leftGrid.cellSize+2, i*leftGrid.cellSize+2, 25, 25);
						}
					}
				
				drawChild(j, rightGrid);
				for(int i = 0; i<rightGrid.rows; i++)
					for(int k = 0; k<rightGrid.columns; k++)
					{
						Placeable.drawSlot(j, k*rightGrid.cellSize,i*rightGrid.cellSize, rightSlots[i*rightGrid.columns + k], i*rightGrid.columns+k == rightGrid.pendingIndex);
						if(otherStage > 0)
						{
							BoxRenderer.drawBox(j, -13, 0, k*rightGrid.cellSize+2, i*rightGrid.cellSize+2, 25, 25);
						}
					}
				
				translateBy(j, x + 4, y + getContentTop());
				
				// three stage markers per side, filled up to the reached stage
				for(int i = 0; i<3; i++)
				{
					Graphics.drawSprite(j, 10, 0, 27+i*30, getContentTop()+getContentHeight()-64, 6);
					Graphics.drawSprite(j, 10, 0, 188+i*30, getContentTop()+getContentHeight()-64, 6);
					
					// Marker i is filled when the stage is at least i, so marker 0 is filled even
					// at stage 0 and stage 2 fills all three.
					if(ownStage >= i)
						Graphics.drawSprite(j, 11, 0, 31+i*30, getContentTop()+getContentHeight()-64, 6);
					if(otherStage >= i)
						Graphics.drawSprite(j, 11, 0, 192+i*30, getContentTop()+getContentHeight()-64, 6);
				}
				
				
				Graphics.drawPanel(j, 26, 27, 3, 112, 125, 21);
				Placeable.drawLabel(j, 3, 122, "", (byte) 0);
				TextStyle.drawRight(TextStyle.modeNormal, j, Log.formatNumber(ownGold), 30, 122, 20, -3089954, 0xFF000000);
				
				Graphics.drawPanel(j, 26, 27, 163, 112, 125, 21);
				Placeable.drawLabel(j, 163, 122, "", (byte) 0);
				TextStyle.drawRight(TextStyle.modeNormal, j, Log.formatNumber(otherGold), 190, 122, 20, -3089954, 0xFF000000);
				
				TextStyle.drawRight(TextStyle.modeNormal, j, PlayerUnit.getInstance().name, (width-8)/4-5, 7, 2, 0xFFFFFFFF, 0xFF000000);
				
				TextStyle.drawRight(TextStyle.modeNormal, j, title, (width-8)*3/4-10 + slotSize/2, 7, 2, 0xFFFFFFFF, 0xFF000000);
			}
	}
	
	
	@Override
	public void onEvent(Event c, int a, int b)
	{
		super.onEvent(c, a, b);
		
		if(getSelectedIndex() == 0)
		{
			switch(c.id)
			{
			case 1001:
				try
				{
					// first press offers the items, the second confirms once the countdown is over
					if(ownStage == 0)
					{
						ownStage = 1;
						
						// Only filled slots are sent. The payload is gold, then the item count,
						// then each item's slot number.
						Vector vector = new Vector();
						for(a=0;a<leftSlots.length;a++)
							if(leftSlots[a] != null)
								vector.add(leftSlots[a]);
						
						Packet h = new Packet((byte) 82);
						
						h.writeAmount(ownGold);
						h.writeCount(vector.size());
						
						for(a=0;a<vector.size();a++)
							h.writeSlot(((Item) vector.elementAt(a)).slot);
						
						h.send();
						
						// If the other side has already offered, the countdown restarts.
						if(ownStage == otherStage)
							deadline = Log.currentTimeMillis() + 5999L;
					}
					else if(ownStage == 1 && otherStage > 0)
					{
						// The second press only takes effect when less than 999 ms remain before
						// the deadline; earlier presses do nothing.
						if(deadline < Log.currentTimeMillis() + 999L)
						{
							ownStage = 2;
							
							new Packet((byte) 81).send();
						}
					}
				}
				catch(Exception ex){Log.logException(ex);}
				break;
			
			case 1002:
				// While still editing, this returns the offered gold to the player and zeroes the
				// offer.
				if(ownStage == 0)
				{
					if(ownGold > 0)
					{
						PlayerUnit.getInstance().gold+=ownGold;
						ownGold = 0;
					}
				}
				break;
			
			case 5001:
				selectedSide = 1;
					// The event's pending index picks which slot's item the menu is for.
					popup = Placeable.openItemMenu(c, this, leftSlots[c.source.pendingIndex]);
				break;
			
			case 5002:
				selectedSide = 2;
					popup = Placeable.openItemMenu(c, this, rightSlots[c.source.pendingIndex]);
				break;
			}
		}
		else if(getSelectedIndex() == getLastIndex())
		{
			switch(c.id)
			{
			case 1002:
				// On the last page, id 1002 opens the withdraw dialog instead.
				Display d = owner;
				d.showDialog(new WithdrawDialog(d,this));
				break;
			}
		}
	}
	
	
	@Override
	public void onDispose()
	{
		super.onDispose();
		
		// offered items go back into the inventory
		for(int i=0;i<leftSlots.length;i++)
			if(leftSlots[i] != null)
			{
				// Each item is written back into its container at its own slot, and the trade slot
				// is emptied.
				PlayerState.get().getContainer(leftSlots[i].container)[leftSlots[i].slot] = leftSlots[i];
				leftSlots[i] = null;
			}
		
		try
		{
			new Packet((byte) 83).send();
		}
		catch(Exception ex){Log.logException(ex);}
	}
	
	
	@Override
	public void onUpdate()
	{
		super.onUpdate();
		
		if(getSelectedIndex() == 0)
		{
			if(ownStage > 0)
			{
				// Once this side has offered, the action and gold buttons are removed on every
				// update.
				popLayer(actionButton);
				popLayer(goldButton);
			}
			
			leftGrid.animate();
			rightGrid.animate();
		}
		
		if(ownStage > 0 && otherStage > 0)
		{
			long t = Log.currentTimeMillis();
			// Shows whole seconds left: 4500 ms remaining displays 4 with the button disabled; at
			// 1000 ms or less it reads ready and is enabled.
			if(deadline > t + 1000L)
			{
				confirmButton.text = Log.format(Strings.countdownFormat, "" + ((deadline - t) / 1000L));
				confirmButton.setDisabled(true);
			}
			else
			{
				confirmButton.text = Strings.readyLabel;
				confirmButton.setDisabled(false);
			}
		}
		else if(ownStage > 0)
		{
			// After offering alone, confirm stays disabled until the other side offers.
			confirmButton.setDisabled(true);
		}
		
		if(ownStage >= 2)
		{
			confirmButton.locked = true;
		}
	}
	
	
	@Override
	public void selectItem(int index)
	{
		super.selectItem(index);
		
		// The gold button is removed on every page change and added back only on the last page
		// while still at stage 0.
		popLayer(goldButton);
		
		if(index == getLastIndex())
		{
			if(ownStage == 0)
				addWidget(goldButton);
			
			popLayer(prevButton);
			popLayer(nextButton);
		}
	}
	
	
	@Override
	public Vector getChildren()
	{
		Vector vector = super.getChildren();
		
		if(getSelectedIndex() == 0)
		{
			// Grid events carry ids 5001 and 5002, the ones onEvent handles.
			vector.addElement(leftGrid.createEvent(5001, this));
			vector.addElement(rightGrid.createEvent(5002, this));
		}
		
    	return vector;
	}
	
	// The other side's offer (82): its stage, gold and items; at equal stages the countdown starts
	// again. 83: the trade is over and the window closes.
	@Override
	public void answer(Packet p)
	{
		if(p.command == 83)
		{
			close();
			return;
		}
		otherStage = p.readByte();
		otherGold = p.readInt();
		// Each offer replaces the whole array, so items from an earlier offer vanish and slots
		// past n stay null.
		rightSlots = new Item[rightSlots.length];
		for(int i=0, n=p.readByte();i<n;i++)
		{
			rightSlots[i] = new Item();
			rightSlots[i].read(p);
		}
		if(ownStage == otherStage)
			deadline = Log.currentTimeMillis() + 5999L;
	}
}
