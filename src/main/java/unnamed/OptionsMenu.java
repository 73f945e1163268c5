package unnamed;

import java.util.Vector;

public class OptionsMenu extends BaseScreen  {
	public AbstractLayer child;
	public String title = Strings.defaultTitle;
	public byte resultCode;
	private byte mode;
	private String[] items;
	private Button inputField;
public OptionsMenu(String[] menuItems, Display d, int itemH, int field)
	{
	  // keep the state of the display and of its canvas
	  d.pushState(d.currentState);
	  GameCanvas gc = d.canvas;
	  if(gc != null) gc.saveState(gc.state);
	  style = 4;
	  display = d; 
	  items = menuItems;
	  mode = 0;
	  // setSize must run before addButton, since the button is placed from width and height: with
	  // 200 by 140 it lands at 63, 111.
	  setSize(200, 140);
	  inputField = addButton(width / 2 - 37, height - 29, Strings.buttonLabel, this, field, -24);
	  initLayout();
	}


	@Override
	public void handleResponse(int type, Object value, AbstractLayer target)
	{
	}

	@Override
	public void paint(Graphics2 g)
	{
		drawFrame(g, 2, 19, width - 3, height - 29, -11, 55, 56);	
		g.setColor(-10275328);
		g.fillRect(6, 23, width - 12, height - 38);
		drawTitle(g, x + 4, y + getTitleOffset());
		// message lines, centred around the middle of the inner area
		for (int i = 0; i < items.length; i++) 
		TextStyle.drawPlain(g, items[i], width / 2, getInnerHeight() / 2 + i * 12 - (items.length * 6), 2, -1);

	}
	private void submitInput(byte packetId) {
		try {
			TextField input = this.findTextInput();
			// Without a TextField child an empty string is still sent; a found field is cleared
			// after reading.
			String text = "";
			if (input != null) {
				text = input.getText();
				input.setText("");
			}
			Packet p = Packet.createForText(packetId);
			p.writeString(text);
			p.send();
		} catch (Exception ex) {
			Log.error(ex);
		}
	}

	/**
	 * First TextField child, or null when there is none.
	 */
	private TextField findTextInput() {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof TextField) {
				return (TextField) children.get(i);
			}
		}
		return null;
	}
	@Override
	public void handleEvent(Event e, int type, int key) {
		// Ids 2000 to 3000 inclusive go to child, which must be set first.
		if (e.id >= 2000 && e.id <= 3000) {
			close();
			child.drawPart(e,  type,  key);
		} else if (e.id == 10000) {
			
			close();
		} else if (e.id == 10001) {
			close();
		} else if (e.id == 10002) {
			
			try {
				
				// The menu closes even if sending resultCode fails.
				Packet.create(resultCode).send();
				
			} catch (Exception ex) {
				Log.error(ex);
			}
			close();
		} else if (e.id == 10003) {
			close();
			if (display.canvas instanceof Screen) {
				Screen s = (Screen)display.canvas;
				s.handleEvent(e, type,  key);
			}
		} else if (e.id == 10004) {
			// The byte cast wraps, so 128 is sent as -128 and 129 as -127.
			submitInput((byte) 128);
		}else if (e.id == 10005) {
			
			submitInput((byte) 129);
			
		} else if (e.id == 10006) {
			
			try {

				Packet.create((byte) -122).send();
				// quit runs only if the send did not throw; close runs either way.
				if (AppController.getInstance().scene instanceof GamePlay) {
					((GamePlay) AppController.getInstance().scene).quit();
				}
			} catch (Exception ex) {
				Log.error(ex);
			}
			close();
		} else if (e.id == 10007) {
			if (display instanceof GamePlay) {
				((GamePlay) display).quit();
			} else if (display instanceof MenuScene) {
				((MenuScene) display).dismiss();
			}
			close();
		} else if (e.id == 10008) {
			close();
			if (Connection.getInstance().isConnected()) {
				AppController.getInstance().disconnecting = true;
				Connection.getInstance().disconnect();
			}
		} else {
			super.handleEvent(e, type, key);
		}
		
		
	}
	@Override
	public void dispose() {
	}
	public void setText(String str) {
		this.inputField.text = str;
		
	}
	@Override
	public Vector getEntries() {
		return super.getEntries();
	}
}
