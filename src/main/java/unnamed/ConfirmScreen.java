/*
 * A dialog that takes up to 200 characters of text and, when its button (id 100) is pressed, sends
 * that text in a packet of type -93. If building or sending the packet fails, it shows a failure
 * message on the current scene.
 */
package unnamed;

import java.util.Vector;

public class ConfirmScreen extends Screen
{
	private TextInputField inputField;
	
	public ConfirmScreen(Display parent)
	{
		dialogType=2;
		
	    context=parent;
	    
	    closable=false;
	    
	    setSize(220,125);
	    
	    inputField=addTextField(10,40,170,"",this,3);
	    
	    inputField.maxLength=200;
	    
	    addButton(Strings.LABEL_MERGE,100);
	}
	
	@Override
	public void paint(FrameGraphics g)
	{
		fillArea(g,0,0,width,this.height,80,55,56);
		
		TextStyle.drawRight(TextStyle.modeNormal,g,Strings.MSG_MERGE_PROMPT,10,28,0,-1,0xff000000);
	}
	
	@Override
	public void onEvent(Event e,int mx,int my)
	{
		try
		{
			if(e.id==100)
			{
				try
				{
					// Any exception while creating, writing or sending the packet ends in the
					// failure message, so the dialog itself is left open.
					Packet out=Packet.create((byte)-93);
					{
						out.writeString(inputField.getText());
					}
					out.send();
				}
				catch (Exception ee)
				{
					AppController.getInstance().scene.showMessage(Strings.MSG_MERGE_FAILED,-1);
				}
			}
		}
		catch (Exception ee) { }
	}
	
	@Override
	public void onLayerSetting(int i,Object o,AbstractLayer e) { }
	
	@Override
	public void onUpdate() { }
	
	@Override
	public Vector getChildren()
    {
		super.getChildren();
		
    	Vector v=new Vector();
    	
    	v.addElement(new Event(0,0,0,width,height,null,this));
    	
    	return v;
    }
}
