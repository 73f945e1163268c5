/*
 * Builds a settings window whose list view holds toggles for fullscreen, windowed and sound, radio
 * buttons for scale mode, and a second group of five resolution radio buttons. The constructor
 * reads each control's start state from Settings and Config. Later changes arrive through
 * onLayerSetting by id and are written back to Settings, the Window or the saved config. The field
 * resolutionIndex remembers the last applied resolution option, so a resolution change runs only
 * when the chosen option differs from it.
 */
package unnamed;

import java.util.Arrays;
import java.util.Vector;

/**
 * Settings screen for window mode, sound, scaling and screen resolution.
 */
public class ResolutionScreen extends Screen {
	/**
	 * Set from resolutionItem at the end of the constructor, so the default of 2 never decides a
	 * change.
	 */
	private int resolutionIndex = 2; //store current resolution so changes can be detected and applied
	private ItemListView menuList;
	private ToggleButton fullscreenItem;
	private ToggleButton windowedItem;
	private ToggleButton soundItem;
	private IntSetting scaleItem;
	private IntSetting resolutionItem;

	public ResolutionScreen(Display display) {
		
		this.display = display;
		int infoHeight = 0;
		// On desktop the window is 20 pixels taller and every row moves down by infoHeight (15) to
		// make room.
		if(GameContext.app.getType() == ApplicationHost.ApplicationType.Desktop) {
			setSize(240, 186 );
			infoHeight = 15;
		} else {
			setSize(240, 166);
		}
		
		menuList = new ItemListView(new Message(2000, Strings.resolutionTitle), 4, getContentTop(), width - 8, 23, 60, this);

		this.fullscreenItem = createMenuItem(15, infoHeight+45, Strings.fullscreenLabel, 1001);
		this.fullscreenItem.checked = Settings.getInstance().getBool(1);
		this.windowedItem = createMenuItem(15, infoHeight + 65, Strings.windowedLabel, 1002);
		this.windowedItem.checked = Settings.getInstance().getBool(0);
		this.soundItem = createMenuItem(130, infoHeight+45, Strings.soundLabel, 1004);
		this.soundItem.checked = Settings.getInstance().getBool(11);
		
		scaleItem = new IntSetting(1000, Settings.getInstance().getInt(9));
		// Starts at option 1 (800x480), which stays selected when the stored resolution matches
		// none of the five pairs below.
		resolutionItem = new IntSetting(1005, 1);
		short [] res = Config.getResolution();
		
		if(res[0] == 400 && res[1] == 240) {
			resolutionItem.value = 0;
		} else if(res[0] == 800 && res[1] == 480) {
			resolutionItem.value = 1;
		} else if(res[0] == 960 && res[1] == 640) {
			resolutionItem.value = 2;
		} else if(res[0] == 1024 && res[1] == 600) {
			resolutionItem.value = 3;
		} else if(res[0] == 1200 && res[1] == 720) {
			resolutionItem.value = 4;
		}

		RadioButton scaleAutomatic = createWidget(15, infoHeight+90, Strings.scaleLabelOn, this, scaleItem);
		RadioButton scaleManual = createWidget(15, infoHeight+115, Strings.scaleLabelOff, this, scaleItem);
		RadioButton scaleAutomaticDesktop = null;
		if(GameContext.app.getType() == ApplicationHost.ApplicationType.Desktop) {
			scaleAutomaticDesktop = createWidget(15, infoHeight+140, Strings.scaleLabelDesktop, this, scaleItem);
		}
		
		RadioButton res400 = createWidget(15, infoHeight+60, Strings.resolutionLabels[0], this, resolutionItem);
		RadioButton res800 = createWidget(15, infoHeight+82, Strings.resolutionLabels[1], this, resolutionItem);
		RadioButton res960 = createWidget(15, infoHeight+104, Strings.resolutionLabels[2], this, resolutionItem);
		RadioButton res1024 = createWidget(15, infoHeight+126, Strings.resolutionLabels[3], this, resolutionItem);
		RadioButton res1200 = createWidget(15, infoHeight+148, Strings.resolutionLabels[4], this, resolutionItem);
		// Taken after the stored resolution is matched, so opening the screen does not count as a
		// resolution change.
		resolutionIndex = resolutionItem.value;
		ItemListView list = menuList;
		if(list != null) {
		// The second argument puts the toggles and scale options in group 0 and the resolution
		// options in group 1.
		list.addItem(fullscreenItem, 0);
		list.addItem(windowedItem, 0);
		list.addItem(soundItem, 0);
		list.addItem(scaleAutomatic, 0);
		list.addItem(scaleManual, 0);
		// The desktop-only scale option is null elsewhere, so it is added only when created.
		if(scaleAutomaticDesktop != null)
			list.addItem(scaleAutomaticDesktop, 0);
		
		list.addItem(res400, 1);
		list.addItem(res800, 1);
		list.addItem(res960, 1);
		list.addItem(res1024, 1);
		list.addItem(res1200, 1);
		
		list.setSelectedIndex(0);
		}

	}
	
	@Override
	public void paint(FrameGraphics g) {
		// the settings close by their close box (back), as the window has no other button
		drawFrame(g, x, y, width, height, Strings.backgroundImages[3], (byte) 2, true);
		
		if(GameContext.app.getType() == ApplicationHost.ApplicationType.Desktop) {
			menuList.paint(g);
			// When group 1 is selected, the label of the current resolution is drawn, for example
			// Strings.resolutionLabels[2] when option 2 (960x640) is chosen.
			if(menuList.model.selected == 1)
			TextStyle.drawRight(TextStyle.modeNormal, g,  Strings.resolutionLabels[resolutionItem.value], 14, 65, 0, 0xFFFFFFFF, 0xFF000000);
		}
	}


	@Override
	public void onEvent(Event event, int x, int y) {
		switch(event.id) {
		case 2000:
			// A negative pendingIndex means no entry was picked, so the selection is left
			// unchanged.
			int index = event.source.pendingIndex;
			if(index >= 0) {
				menuList.setSelectedIndex(index);
			}
			break;
		}
	}
	
	@Override
	public void onDispose() {
		if(menuList != null)
			menuList.resetScroll();
	}

	@Override
	public Vector getChildren() {
		Vector v = super.getChildren();
		if(GameContext.app.getType() == ApplicationHost.ApplicationType.Desktop) {
			// On desktop the rectangle of the selected list entry is reported as an extra child.
			v.addElement(menuList.getSelectedRect());
		}
		return v;
	}

	@Override
	public void onLayerSetting(int id, Object src, AbstractLayer alayer) {
		switch(id) {
		case 1000:
			Settings.getInstance().setInt(9, scaleItem.value);
			break;
			
		case 1001:
			Window.get().setFullscreen(fullscreenItem.checked);
			// The windowed toggle is reloaded from stored setting 0 after the fullscreen change,
			// so both toggles show the stored state. Case 1002 does the same for fullscreen.
			windowedItem.checked = Settings.getInstance().getBool(0);
			break;
		case 1002:
			Window.get().setWindowed(windowedItem.checked);
			fullscreenItem.checked = Settings.getInstance().getBool(1);
			break;
		case 1004:
			Settings.getInstance().setBool(11, soundItem.checked);
			break;
			
		case 1005:
			if(resolutionIndex != resolutionItem.value) {
				resolutionIndex = resolutionItem.value;
				// This is the fallback size if the option value lies outside 0 to 4. In that case
				// no case matches, the window is not resized, and 1024x600 is still saved.
				short [] newSize = new short [] { 1024, 600 };
				// option values 0..4 map to the resolutions listed in the constructor
				switch(resolutionItem.value - 1) {
				case 3:
					Window.get().setSize(newSize[0] = 1200, newSize[1] = 720);
					break;
				case 2:
					Window.get().setSize(newSize[0] = 1024, newSize[1] = 600);
					break;
				case 1:
					Window.get().setSize(newSize[0] = 960, newSize[1] = 640);
					break;
				case 0:
					Window.get().setSize(newSize[0] = 800, newSize[1] = 480);
					break;
				case -1:
					Window.get().setSize(newSize[0] = 400, newSize[1] = 240);
					break;
					
				}

				Packet writer = null;
				try {
					// The width and height are written as two shorts under the key "arr_screen"
					// and saved. Any exception is ignored, and the packet is closed in every case.
					writer = new Packet((byte) 0);
					writer.writeShort(newSize[0]);
					writer.writeShort(newSize[1]);
					Config.write("arr_screen", writer.buffer.toByteArray());
					Config.save();
				} catch (Exception e) { 
				} finally {if(writer != null) writer.close();}
				// the game is laid out again for the new view size
				Game.getInstance().resize(newSize[0], newSize[1]);
				}
	
			
			break;
			
			
		}
	}


}
