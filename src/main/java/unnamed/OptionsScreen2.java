package unnamed;

import java.util.Vector;

public class OptionsScreen2 extends Screen {

	private TextInputField topField;
	private TextInputField bottomField;

	public OptionsScreen2(Display display) {
		dialogType = 2;
		this.display = display;
		closable = false;
		setSize(200,120);
		
		topField = addTextField(60,40,100,"",this,0);
		topField.maxLength = 12;
		
		bottomField = addTextField(60,65,100,"",this,0);
		bottomField.maxLength = 3;
		bottomField.setEnabled(true);
		
		addButton(Strings.back,100);
	}

	@Override
	public void paint(FrameGraphics g) {
		drawFrame(g,x,y,width,height,Strings.footer,(byte)2,true);
		TextStyle.drawAndMeasure(TextStyle.modeNormal,g,Strings.heading,10,getContentTop()+20,0,-1,0xff000000);

	}

    @Override
    public void onUpdate() {
    }

	@Override
	public Vector getChildren() {
		super.getChildren();
		Vector v = new Vector();
		v.addElement(new Event(0,0,0,width,height,null,this));
		return v;
	}

	@Override
	public void onEvent(Event e,int x,int y) {			
		try {
			// Id 100 is the command added in the constructor. It sends both field texts, top
			// first, in one packet. A failure while building or sending is told to the user.
			if ( e.id == 100) {
				Packet p = Packet.create((byte) -106);
				p.writeString(topField.getText());
				p.writeString(bottomField.getText());
				p.send();
			}
		}
		catch (Exception ex) {
			Log.logException(ex);
			AppController.getInstance().scene.showMessage(Strings.valuesSendError, -1);
		}
	}	

	@Override
	public void onLayerSetting(int code,Object data,AbstractLayer source) {}

}
