/*
 * Shows a window of server-side options, split into tabs and filtered by type, with a per-row menu
 * to apply, reset or show an option. Choosing a tab sends packet -53 with the tab and filter
 * indices. receive stores the reply in every open OptionsScreen and calls rebuildOptions, which
 * filters allOptions into visibleOptions and builds a new Scroller sized to match. paint reads
 * visibleOptions by row, and each row menu carries the row index that onLayerSetting uses to find
 * the option again.
 */
package unnamed;

import java.util.Vector;

public class OptionsScreen extends Screen {
	private static int lastTab;
	private Scroller list;
	public Option[] allOptions = new Option[0];
	public Option[] visibleOptions = new Option[0];
	private ItemListView toggle;
	private OptionList selector;

	public OptionsScreen(Display display) {
		this.display = display;
		setSize(316, 213);
		closable = false;
		final int tabHeight = 23;
		toggle = new ItemListView(new Message(1001, Strings.optionTabs), 4, getContentTop(), this.width - 8, tabHeight, 76, this);
		int selectorY = toggle.getPreferredHeight() + 4;
		selector = addOptionList(225, selectorY, 80, 3, new Message(1002, Strings.filterLabel), this, 0);
		// rebuildOptions reads the selector's choice and the tab strip's height, so both controls
		// must exist first; it also creates list, which paint and onUpdate use.
		rebuildOptions();
		// lastTab is static, so a new screen reopens on the last chosen tab.
		selectTab(lastTab);
	}

	private void selectTab(int index) {
		toggle.setSelectedIndex(index);
		// The type filter works only on tab 0; every other tab disables it.
		if (index != 0) {
			selector.enabled = false;
		} else {
			selector.enabled = true;
		}
		sendSelection();
	}

	private void sendSelection() {
		try {
			Packet packet = new Packet((byte) -53);
			// Two bytes follow the -53 id, the tab index and then the filter index; a failed send
			// is only logged.
			packet.writeByte(toggle.model.selected);
			packet.writeByte(selector.model.selected);
			packet.send();
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	@Override
	public void paint(FrameGraphics g) {
		drawFrame(g, x, y, this.width, height, Strings.optionsTitle, (byte) 2, closable);
		toggle.paint(g);
		drawChild(g, list);
		// A 28-pixel header strip with the column titles sits above the list, and the value column
		// appears only on tab 0, matching the rows below.
		fillArea(g, 0, -28, list.width, 28, -11, 55, 56);
		TextStyle.drawRight(TextStyle.modeBold, g, Strings.numberHeader, 20, -15, 2, -6488, -10275328);
		TextStyle.drawRight(TextStyle.modeBold, g, Strings.nameHeader, 70, -15, 2, -6488, -10275328);
		if (toggle.model.selected == 0) {
			TextStyle.drawRight(TextStyle.modeBold, g, Strings.valueHeader, 130, -15, 2, -6488, -10275328);
		}
		TextStyle.drawRight(TextStyle.modeBold, g, Strings.descriptionHeader, 190, -15, 2, -6488, -10275328);
		renderTo(g, list);
		int i = 0;
		while (i < list.cellCount) {
			// Only rows near the visible window are drawn, and the pending row gets a filled
			// highlight first.
			if (list.isNear(i)) {
				if (i == list.pendingIndex) {
					g.setColor(13136426);
					g.fillRect(0, i * list.cellSize, list.width, list.cellSize);
				}


				// This relies on list.cellCount matching visibleOptions.length, because
				// rebuildOptions always builds the list from the new array.
				Option option = visibleOptions[i];
				TextStyle.drawRight(TextStyle.modeNormal, g, i+1+"", 20,8 + list.cellSize * i,2, -3604601, -16777216);
				TextStyle.drawRight(TextStyle.modeNormal, g, option.name, 70, 8 + list.cellSize * i, 2, -3604601, -16777216);

				if (toggle.model.selected == 0) {
					TextStyle.drawRight(TextStyle.modeNormal, g, Log.formatNumber(option.value), 130, 8 + list.cellSize * i, 2, -3604601, -16777216);
				}
				TextStyle.drawRight(TextStyle.modeNormal, g, option.description, 190, 8 + list.cellSize * i, 2, -3604601, -16777216);

				// Types 6 and 7 get a type label in the last column; other types show none.
				if (option.type == 6) TextStyle.drawRight(TextStyle.modeNormal, g, Strings.integerTypeLabel,255 , 8 + list.cellSize * i,2, -3604601, -16777216);
				else if (option.type == 7) TextStyle.drawRight(TextStyle.modeNormal, g, Strings.booleanTypeLabel,255 , 8 + list.cellSize * i,2, -3604601, -16777216);

			}




			++i;
		}
		drawFrame(g);
	}

	@Override
	public void onEvent(Event event, int x, int y) {
		switch (event.id) {
			case 1003: {
				int row = event.source.pendingIndex;
				if (row >= 0) {
					final Vector entries = new Vector();
					entries.addElement(new MenuItem(2002, Strings.applyOptionLabel));
					entries.addElement(new MenuItem(2003, Strings.resetOptionLabel));
					entries.addElement(new MenuItem(2004, Strings.showOptionLabel));
					if (entries.size() > 0) {
						final String[] labels = new String[entries.size()];
						final short[] ids = new short[entries.size()];
						for (int k = 0; k < entries.size(); ++k) {
							final MenuItem item = (MenuItem) entries.elementAt(k);
							labels[k] = item.label;
							ids[k] = (short) item.id;
						}
						// The row index becomes the popup Message id, so the chosen action in
						// onLayerSetting can find the option again in visibleOptions.
						popup = Placeable.openPopup(this, x + 25, y, new Message(row, ids, labels));
					}
				}
				break;
			}
			case 1001: {
				int tab = event.source.pendingIndex;
				if (tab >= 0) {
					lastTab = tab;
					selectTab(tab);
				}
				break;
			}
		}
	}

	@Override
	public void onUpdate() {
		toggle.resetScroll();
		list.animate();
	}

	@Override
	public Vector getChildren() {
		final Vector children = super.getChildren();

		children.addElement(toggle.getSelectedRect());
		// Registers the list so that a click on it arrives in onEvent as event 1003.
		children.addElement(list.createEvent(1003, this));
		int value = toggle.model.selected;


		return children;
	}

	@Override
	public void onLayerSetting(int code, Object data, AbstractLayer layer) {
		switch (code) {
			case 1002:
				// A filter change only refilters the options already held; no new request is sent.
				rebuildOptions();
				return;
			case 2002: {
				Message message = (Message) data;
				try {
					// A failure here is logged and also shown to the player, unlike the show
					// action below, which only logs it.
					Game.getInstance().applyOption(visibleOptions[message.id].name);
				} catch (Exception e) {
					Log.logException(e);
					AppController.getInstance().scene.showMessage(Strings.optionSendError, -1);
				}
				break;
			}
			case 2003: {
				Message message = (Message) data;
				try {
					Game.getInstance().resetOption(visibleOptions[message.id].name);
				} catch (Exception e) {
					Log.logException(e);
					AppController.getInstance().scene.showMessage(Strings.optionSendError, -1);
				}
				break;
			}
			case 2004: {
				Message message = (Message) data;
				try {
					String name = visibleOptions[message.id].name;
					GameState.selectedName = name;
					Game.getInstance().openChat(name, new ChannelChatScreen(Game.getInstance(), 6));
				} catch (Exception e) {
					Log.logException(e);
				}
				break;
			}
		}
	}

	public void rebuildOptions() {
		Vector filtered;
		int i;
		int filterMode = selector.model.selected;
		// Filter 0 shares the allOptions array itself, while 1 keeps only type 6 options and 2
		// only type 7, in their original order. Any other value leaves visibleOptions as it was.
		if (filterMode == 0) {
			visibleOptions = allOptions;
		} else if (filterMode == 1) {
			filtered = new Vector();
			for (i = 0; i < allOptions.length; i++) {
				Option option = allOptions[i];
				if (option.type == 6) filtered.add(option);
			}
			visibleOptions = new Option[filtered.size()];
			for (i = 0; i < visibleOptions.length; i++)
				visibleOptions[i] = (Option)filtered.get(i);
		} else if (filterMode == 2) {
			filtered = new Vector();
			for (i = 0; i < allOptions.length; i++) {
				Option option = allOptions[i];
				if (option.type == 7) filtered.add(option);
			}
			visibleOptions = new Option[filtered.size()];
			for (i = 0; i < visibleOptions.length; i++)
				visibleOptions[i] = (Option)filtered.get(i);
		}


		// A new Scroller on every rebuild, so scroll position and selection start over, and a row
		// menu still open, which names a row of the old list, goes with it.
		closePopup(popup);
		// Rows are 18 pixels high in a 126-pixel view placed 24 pixels below the tab strip, with
		// one cell for each visible option.
		list = new Scroller((byte) 1,4 ,4 + toggle.getPreferredHeight() + 24, this.width - 8, 126, 18, visibleOptions.length);
	}

	/**
	 * The server's answer to -53: the options of the picked tab (byte count, then per option its
	 * name, long value, description and byte type). The open options window shows them.
	 */
	public static void receive(Packet packet) {
		// The count is read as an unsigned byte from 0 to 255, so a byte of -1 means 255 options.
		Option[] options = new Option[packet.readByte() & 0xFF];
		for (int i = 0; i < options.length; i++) {
			options[i] = new Option();
			options[i].name = packet.readString();
			options[i].value = packet.readLong();
			options[i].description = packet.readString();
			options[i].type = packet.readByte();
		}
		Vector windows = AppController.getInstance().scene.canvases;
		// Every open OptionsScreen in the scene gets the same array; if none is open, the reply is
		// dropped.
		for (int i = 0; i < windows.size(); i++) {
			if (windows.elementAt(i) instanceof OptionsScreen) {
				OptionsScreen screen = (OptionsScreen) windows.elementAt(i);
				screen.allOptions = options;
				screen.rebuildOptions();
			}
		}
	}
}
