/*
 * A modal message box that draws its lines of text centred on a filled panel above one button, and
 * dispatches events by id. Ids 2000 to 3000 close it and pass the event to child. Ids 10000 to
 * 10008 close it, or send a packet, submit text from the first text-input child, leave the game or
 * disconnect. Any other id goes to the superclass handler.
 */
package unnamed;

import java.util.Vector;

public class OptionsMenu extends Display  {
	public AbstractLayer child;
	public String title = Strings.defaultTitle;
	public byte resultCode;
	private byte mode;
	private String[] items;
	private Button button;
/**
 * Popups on the parent and on its dialog are closed first. The button sits 37 px left of centre
 * and 29 px above the bottom of the 200x140 box.
 */
public OptionsMenu(String[] menuItems, Display parent, int itemH, int buttonId)
	{
	  // keep the state of the display and of its canvas
	  parent.closePopup(parent.popup);
	  Display dialog = parent.dialog;
	  if(dialog != null) dialog.closePopup(dialog.popup);
	  style = 4;
	  display = parent; 
	  items = menuItems;
	  mode = 0;
	  setSize(200, 140);
	  button = addButton(width / 2 - 37, height - 29, Strings.buttonLabel, this, buttonId, -24);
	}


	@Override
	public void onLayerSetting(int type, Object value, AbstractLayer target)
	{
	}

	@Override
	public void paint(FrameGraphics g)
	{
		fillArea(g, 2, 19, width - 3, height - 29, -11, 55, 56);	
		g.setColor(-10275328);
		g.fillRect(6, 23, width - 12, height - 38);
		// Example: 3 items and a content height of 100 give rows at y = 50 + i*12 - 18, so 32, 44
		// and 56.
		translateBy(g, x + 4, y + getContentTop());
		// message lines, centred around the middle of the inner area
		for (int i = 0; i < items.length; i++) 
		TextStyle.drawPlain(g, items[i], width / 2, getContentHeight() / 2 + i * 12 - (items.length * 6), 2, -1);

	}
	/**
	 * Sends the text of the first text-input child, or an empty string if there is none, under the
	 * given packet id, and clears the field. Exceptions are logged, not thrown.
	 */
	private void submitInput(byte packetId) {
		try {
			TextInputField input = this.findTextInput();
			String text = "";
			if (input != null) {
				text = input.getText();
				input.setText("");
			}
			Packet p = Packet.create(packetId);
			p.writeString(text);
			p.send();
		} catch (Exception ex) {
			Log.logException(ex);
		}
	}

	private TextInputField findTextInput() {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof TextInputField) {
				return (TextInputField) children.get(i);
			}
		}
		return null;
	}
	@Override
	public void onEvent(Event e, int type, int key) {
		if (e.id >= 2000 && e.id <= 3000) {
			close();
			child.drawPart(e,  type,  key);
		} else if (e.id == 10000) {
			
			close();
		} else if (e.id == 10001) {
			close();
		} else if (e.id == 10002) {
			
			try {
				
				// The packet carries only resultCode and no payload.
				Packet.create(resultCode).send();
				
			} catch (Exception ex) {
				Log.logException(ex);
			}
			close();
		} else if (e.id == 10003) {
			close();
			if (display.dialog instanceof Screen) {
				Screen screen = (Screen)display.dialog;
				screen.onEvent(e, type,  key);
			}
		} else if (e.id == 10004) {
			// The cast wraps 128 to the byte -128, and 129 below to -127.
			submitInput((byte) 128);
		}else if (e.id == 10005) {
			
			submitInput((byte) 129);
			
		} else if (e.id == 10006) {
			
			try {

				Packet.create((byte) -122).send();
				if (AppController.getInstance().scene instanceof Game) {
					((Game) AppController.getInstance().scene).exitGame();
				}
			} catch (Exception ex) {
				Log.logException(ex);
			}
			close();
		} else if (e.id == 10007) {
			if (display instanceof Game) {
				((Game) display).exitGame();
			} else if (display instanceof MenuScene) {
				((MenuScene) display).goBack();
			}
			close();
		} else if (e.id == 10008) {
			close();
			if (Connection.getInstance().isConnected()) {
				// The flag is set before the disconnect call, and only while connected.
				AppController.getInstance().disconnecting = true;
				Connection.getInstance().disconnect();
			}
		} else {
			super.onEvent(e, type, key);
		}
		
		
	}
	@Override
	public void onDispose() {
	}
	public void setText(String str) {
		this.button.text = str;
		
	}
	@Override
	public Vector getChildren() {
		return super.getChildren();
	}
}
