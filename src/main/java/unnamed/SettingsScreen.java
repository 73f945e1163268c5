/*
 * Dialog with two choices that share one IntSetting. Button id 1001 sends settingIndex and whether
 * the value is 1, then closes. Id 1002 closes without sending. getChildren adds a single event
 * covering the whole dialog.
 */
package unnamed;

import java.util.Vector;

public class SettingsScreen extends Screen {

    private int settingIndex;
    private IntSetting choiceState;

	public SettingsScreen(Display display,int settingIndex) {
		this.settingIndex = settingIndex;
		dialogType = 2;
		this.display = display;
		closable = false;
		setSize(190,137);

        // Both choice widgets below take this same setting object, so they work on one shared
        // value.
        choiceState = new IntSetting(1000,0);
        createWidget(20,45,Strings.choices[0],this,choiceState);
        createWidget(20,70,Strings.choices[1],this,choiceState);
        addButton(width/2-25,height - 35,Strings.close,this,1001,-8);
	}

	@Override
	public void paint(FrameGraphics g) {	
		fillArea(g,0,0,width,height,80,55,56);
		TextStyle.drawRight(TextStyle.modeNormal,g,Strings.title,15,30,0,-1,0xff000000);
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
		switch (e.id) {
		case 1001:
			try {
                Packet p = Packet.create((byte) -26);
                p.writeInt(settingIndex);
                // Sends true only when the value is exactly 1. Any other value sends false.
                p.writeBoolean(choiceState.value == 1);
                p.send();
			}
			catch (Exception ex) {}
			close();
			break;
		case 1002:
			close();
			break;
		}
	}	

	@Override
	public void onLayerSetting(int code,Object data,AbstractLayer source) {}

}
