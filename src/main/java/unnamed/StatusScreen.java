package unnamed;

import java.util.Vector;

/**
 * Message detail window showing sender, subject and wrapped body, plus a reward list and a claim
 * button when the message has rewards.
 */
public class StatusScreen extends WidgetBatch
{
	private PlayerStats stats;
	
	private Button[] buttons;
	private Scroller[] buttonWidgets; 
	
	private String[] lines;
	private Scroller listBox;
	private Scroller rewardSlot;
	
	private int mode;
	
	public StatusScreen (int x,int y,int m,Display p,PlayerStats s)
	{
		mode=m;
		
		parent=p;
		
		stats=s;
		
    	setPosition(x,y);
    	
    	// The height grows by one line for each reward, with at least one line.
    	if (stats.hasRewards())
    	{
    		int ht=0;
    		
    		if (s.firstResource>0)
    			ht+=15;
    		
    		if (s.secondResource>0)
    			ht+=15;
    	
    		if (s.thirdResource>0)
    			ht+=15;
    		
    		if (s.fourthResource>0)
    			ht+=15;
    		
    		if (s.credits>0)
    			ht+=15;
    		
    		if (ht<15)
    			ht=15;
    		
    		// Each positive reward adds 15, so ht runs from 15 to 75; two rewards give a height of
    		// 190. The size must be set before the buttons, which are placed from width and
    		// height.
    		setSize(230,160+ht);
    	}
    	else
    	{
    		setSize(230,165);
    	}
    	
    	// Define buttons.
    	buttons=new Button[4];
    	
    	// The OK and Submit buttons sit 26 pixels above the bottom edge, so they follow whichever
    	// height was chosen above.
    	buttons[0]=new Button(width-53,this.height-26,0,0,Strings.LABEL_OK,p,1000,7);
    	buttons[0].setSize(49,22);
    	
    	buttons[1]=new Button(width-17, 3,0,0,"",p,1001,52);
    	
    	buttons[2]=new Button(width-104,this.height-26,0,0,Strings.LABEL_SUBMIT,p,1002,7);
    	buttons[2].setSize(49,22);
    	
    	if (stats.hasRewards())
    	{
    		// With no rewards, buttons[3] stays null; getChildren skips that slot and prepare keeps
    		// it cleared.
    		buttons[3]=new Button(8,148,0,0,Strings.LABEL_CLAIM,p,1003,7);
        	buttons[3].setSize(41,18);
    	}
    	
    	buttonWidgets=WidgetBatch.createWidgets(buttons);
    	
    	// The body wraps at 18 pixels less than the window width, which is 212 at width 230.
    	lines=TextStyle.wrapToArray(TextStyle.modeNormal,s.body,width-18);
    	
    	listBox=new Scroller((byte)1,2,40,width-4,84,14,lines.length);
    	
    	// This area marks the reward slot; its hit event 1011 brings up the reward tooltip.
    	rewardSlot=new Scroller((byte)1,54,137,28,28,28,1);
	}
	
	/**
	 * Shows a notice when rewards are attached; otherwise asks for confirmation
	 * (true) or deletes the message (false).
	 */
	private void deleteMessage(boolean confirm)
	{
		try
		{
			if (stats.hasRewards())
			{
				AppController.getInstance().scene.showMessage(Strings.MSG_REWARDS_PENDING,0xffff0000);
			}
			else if (confirm)
			{
				AppController.getInstance().scene.showConfirm(Strings.MSG_CONFIRM_SUBMIT,2002,this);
			}
			else
			{
				// deleteMessages takes a list, so the single message is wrapped in one.
				Vector list=new Vector();
				
				list.add(stats);
				
				MessageListPage.deleteMessages(list);
			}
		}
		catch (Exception e) { }
	}
	
	@Override
	public void drawBody(FrameGraphics g)
	{
		int x=g.originX;
		int y=g.originY;
		
		fillArea(g,0,0,width,this.height,-11,55,56);
		
		TextStyle.drawRight(TextStyle.modeNormal,g,Strings.LABEL_FROM,50,12,1,-6488,-10275328);
		TextStyle.drawRight(TextStyle.modeNormal,g,stats.sender,55,12,0,-1,-10275328);
		
		TextStyle.drawRight(TextStyle.modeNormal,g,Strings.LABEL_SUBJECT,50,26,1,-6488,-10275328);
		TextStyle.drawRight(TextStyle.modeNormal,g,stats.subject,55,26,0,-22360,-10275328);
		
		if (stats.hasRewards())
		{
			TextStyle.drawRight(TextStyle.modeNormal,g,Strings.LABEL_REWARDS,8,140,0,-10831436,0x00000000);
			
			// Each present reward raises rowY by 15 before drawing, so rows start at 140 and grow in
			// the same steps the constructor added to the height.
			int rowY=125;
			
			if (stats.firstResource>0)
			{
				TextStyle.drawRight(TextStyle.modeNormal,g,Log.formatNumber(stats.firstResource),90,rowY+=15,0,-1,0x00000000);
				
				Placeable.drawLabel(g,90,rowY-2,Log.formatNumber(stats.firstResource),(byte)0);
			}
			
			if (stats.secondResource>0)
			{
				TextStyle.drawRight(TextStyle.modeNormal,g,Log.formatNumber(stats.secondResource),90,rowY+=15,0,-1,0x00000000);
				
				Placeable.drawLabel(g,90,rowY-2,Log.formatNumber(stats.secondResource),(byte)1);
			}
			
			if (stats.thirdResource>0)
			{
				TextStyle.drawRight(TextStyle.modeNormal,g,Log.formatNumber(stats.thirdResource),90,rowY+=15,0,-1,0x00000000);
				
				Placeable.drawLabel(g,90,rowY-2,Log.formatNumber(stats.thirdResource),(byte)2);
			}
			
			if (stats.fourthResource>0)
			{
				TextStyle.drawRight(TextStyle.modeNormal,g,Log.formatNumber(stats.fourthResource),90,rowY+=15,0,-1,0x00000000);
				
				Placeable.drawLabel(g,90,rowY-2,Log.formatNumber(stats.fourthResource),(byte)3);
			}
			
			if (stats.credits>0)
			{
				TextStyle.drawRight(TextStyle.modeNormal,g,Log.formatNumber(stats.credits),90,rowY+=15,0,-1,0x00000000);
				
				Placeable.drawLabel(g,90,rowY-2,Log.formatNumber(stats.credits),(byte)6);
			}
			
			// Draw the reward.
			Placeable.drawSlot(g,rewardSlot.x,rewardSlot.y,stats.reward,false);
		}
		
		// Text Box
		fillArea(g,2,listBox.y-5,width-4,listBox.height+10,3,55,56);
		
		// Clipping keeps partly scrolled rows inside the text box.
		renderTo(g,listBox);
		
		for (int i=0;i<lines.length;i++)
		{
			if (listBox.isNear(i))
				TextStyle.drawRight(TextStyle.modeNormal,g,lines[i],10,listBox.cellSize*i+7,0,-1,0x00000000);
		}
		
		drawFrame(g);
		
		// Base and buttons are painted last so they sit over the frame and text.
		translateBy(g,x,y);
		drawAll(g,buttons,x,y);
	}
	
	@Override
	public void drawPart(Event e,int mx,int my)
	{
		switch (e.id)
		{
			// OK closes the window and opens the reply to this message; parent must be a
			// MessageListPage here.
			case 1000:
				close();
				
				((MessageListPage)parent).openReply(stats);
			break;
			case 1001:
				close();
			break;
			case 1002:
				close();
				
				// The confirmation's reply comes back as event 2002, which then deletes the
				// message.
				deleteMessage(true);
			break;
			case 1003:
				close();
				
				try
				{
					if (stats.hasRewards())
					{
						// Claim sends request 95 with the message id as an int, like 88 and 96;
						// the window is closed already, so a failure is told on the scene.
						Packet out=new Packet((byte)95);
						{
							out.writeInt(stats.id);
						}
						out.send();
					}
				}
				catch (Exception ee)
				{
					Log.logException(ee);
					AppController.getInstance().scene.showMessage(Strings.MSG_CLAIM_FAILED,0xffff0000);
				}
			break;
			// The tooltip is placed 68 pixels above the reward slot.
			case 1011:
				// Tooltip for the reward.
				parent.popup=Placeable.createTooltip(parent,e.source.x,e.source.y-68,28,stats.reward);
			break;
			case 2002:
				deleteMessage(false);
			break;
		}
	}
	
	@Override
	public void prepare()
	{
		listBox.animate();
		rewardSlot.animate();
		
		// Clearing the claim button must come before updateVisibility so the update sees the empty
		// slot.
		if (!stats.hasRewards()) buttons[3]=null;

		WidgetBatch.updateVisibility(buttons,buttonWidgets);
	}
	
	@Override
	public Vector getChildren()
    {
    	Vector children=new Vector();
    	
    	//
    	// Widget bounds
    	//
    	for (int i=0;i<buttonWidgets.length;i++)
    	{
			if (buttonWidgets[i]!=null && buttons[i]!=null)
    			children.addElement(buttonWidgets[i].createEvent(buttons[i].id,this));
    	}
    	
    	children.addElement(listBox.createEvent(1010,this));
    	
    	children.addElement(rewardSlot.createEvent(1011,this));
    	
    	// Added after the controls, this area spans the whole window.
    	children.addElement(new Event(1500,0,0,width,this.height,null,this));
    	
    	return children;
    }
	
	public void close()
	{
		parent.popLayer(this);
	}
}
