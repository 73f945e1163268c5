/*
 * Builds a tabbed screen with a menu, a tab list, a text input, a channel selector, buttons, an
 * auto-refresh checkbox and five GameState panels, and registers itself in Game until onDispose
 * clears it. The menu holds any notifications followed by the title. Only when the last menu index
 * is selected does the list take part: it is painted and added to the children, events and layer
 * settings are handled, and onUpdate unhides the panel at the list's selected index. Changing tab
 * goes through refreshSelection, which clears that panel, recounts every tab, refreshes it if
 * auto-refresh is on, and syncs the selector. The static lastSelected carries the chosen tab
 * across instances.
 */
package unnamed;

import java.util.Vector;

public class GameScreen extends MenuScreen {
	/**
	 * Shared by all instances: refreshSelection writes it and selectItem reads it back, so a new
	 * screen reopens on the tab used last.
	 */
	private static int lastSelected;

	public ItemListView list;
    public TextInputField input;
    public ChoiceList selector;

    private Button menuButton;
	public ToggleButton toggle;
	/**
	 * One panel per list entry, indexed by list.model.selected; saveTabStates reads tabs[i] for
	 * every list entry, so the list must not have more than five entries.
	 */
	public GameState[] tabs;
	
	public GameScreen(Display display, int startTab, String[] notifications) {
		super(display);
		// the scene that this window's dialogs and notices open on
		owner = display;
        
        Game.getInstance().gameScreen = this;
        
        closable = false;
        
        setSize(300, 220);
        
        Message message = new Message(5000);
        
        message.entries = new String[1];
        
        if(notifications != null)
        {
	        // One extra slot is reserved for the title. For example, two notifications give length
	        // 3 with the title at index 2; null notifications leave length 1 holding only the
	        // title.
	        message.entries = new String[notifications.length+1];
	        for(int i=0;i<notifications.length;i++)
	        	message.entries[i] = notifications[i];
        }
        
        message.entries[message.entries.length-1] = Strings.mainTitle;
		
		// Up to three entries use a top of 88; longer menus start higher at 66 and get 4 pixels of
		// row padding.
		if(message.entries.length <= 3)
        	setMenu(message, 170, 88, message.entries.length);
        else
        {
        	setMenu(message, 170, 66, message.entries.length);
        	rowPadding = 4;
        }
        
        list = new ItemListView(new Message(5005, Strings.chatTabLabels), 4, height-49, width-8, 23, 50, this, false);
        
        input = createTextField(25, height-25, width-111, "", this, 5002, 0); input.maxLength = 80; input.height = 20; input.setBordered(false); input.submitOnEnter = true; addItem(input, getLastIndex());
        
        // The start tab is written straight into the selector's selected index.
        selector = ChoiceList.createChoiceList(5, height-24, 10, this, 6001); selector.model.selected = startTab; addItem(selector, getLastIndex());
		addItem(createButton(width-23, height-23, "", this, 5002, 33), getLastIndex());
		addItem(createButton(width-43, height-23, "", this, 5003, 38), getLastIndex());
		addItem(createButton(width-23, height-45, "", this, 5004, 39), getLastIndex());
		addItem(createButton(width-83, height-23, "", this, 5006, -25), getLastIndex());
		
		// the pending entry is dropped once its time has run out
		if(Log.serverTime() > Game.getInstance().expiryTime)
		{
			// Same reset as the expiry check in the 5006 event: id -1 and empty text.
			Game.getInstance().pendingId = -1;
			Game.getInstance().pendingText = "";
		}
		
		menuButton = createButton(width-63, height-23, "", this, 5555, 942); addItem(menuButton, getLastIndex());
		
		toggle = createCheckBox(width-43, height-45, "", this, 6002); toggle.checked = Game.getInstance().autoRefresh; addItem(toggle, getLastIndex());
		
        // All five panels share the same bounds; onUpdate hides every one and then shows at most
        // the selected one.
        tabs = new GameState[5];
        tabs[0] = new GameState(4, getContentTop()+6, width-8, 128, this, (byte) 0, 5006, 16);
        tabs[1] = new GameState(4, getContentTop()+6, width-8, 128, this, (byte) 1, 5006, 16);
        tabs[2] = new GameState(4, getContentTop()+6, width-8, 128, this, (byte) 2, 5006, 16);
        tabs[3] = new GameState(4, getContentTop()+6, width-8, 128, this, (byte) 3, 5006, 16);
        tabs[4] = new GameState(4, getContentTop()+6, width-8, 128, this, (byte) 4, 5006, 16);
        
        for(int i=0;i<tabs.length;i++)
        	addWidget(tabs[i]);
        
        // Goes through the override below, so the list is restored to lastSelected when index 0 is
        // also the last index.
        selectItem(0);
	}
	
	
    @Override
	public void paint(FrameGraphics g)
    {
    	// With no menu index above 0, only a plain frame with the title is drawn; getChildren
    	// drops its first element in the same case.
    	if(getLastIndex() <= 0)
    		drawFrame(g, x, y, width, height, Strings.mainTitle, (byte) 2, closable);
		else
    		super.paint(g);
		
        if(getSelectedIndex() == getLastIndex())
        	list.paint(g);
    }
    
    
	@Override
	public void onEvent(Event event, int a, int b)
	{
		super.onEvent(event, a, b);
		
		// super.onEvent always runs first; the cases below only apply while the last menu item is
		// selected.
		if(getSelectedIndex() == getLastIndex())
		{
	        switch(event.id)
	        {
	        case 5002:
	        	// The channel is stored before submitting so submitText sees the selector's
	        	// current choice.
	        	Game.getInstance().chatChannel = selector.getSelection();
	        	Game.getInstance().submitText(input);
	    		break;
	    		
	        case 5003: {Component anchor;
	    		addWidget(popup = new IconGridScreen((anchor=event.anchor).x-86,anchor.y-88, 6003, this));}
	    		break;
    		
	        case 5004: owner.showDialog(new DebugSettingsScreen(5001, owner)); break;
	        
	        case 5005:
    			// The parameter a is reused for the source's pending index; a negative value means
    			// nothing was picked and the event is ignored.
    			a = event.source.pendingIndex;
    			if(a >= 0)
    			{
    				list.setSelectedIndex(a);
    				refreshSelection();
    				// Only for list entry 1: if GameState.selectedKey still matches an item key,
    				// onEvent returns and keeps it; otherwise the first item becomes selected. An
    				// empty tab leaves selectedKey untouched.
    				if(list.model.selected == 1)
    				{
    					GameState w = tabs[list.model.selected];
    					
    					// keep the current selection if it is still listed, else take the first entry
    					for(a=0;a<w.items.size();a++)
    						if(((MenuItem) w.items.elementAt(a)).key.equals(GameState.selectedKey))
    							return;
    					if(w.items.size() > 0)
    					{
    						GameState.selectedKey = ((MenuItem)w.items.firstElement()).key;
	    					w.select(GameState.selectedKey);
    					}
    				}
				}
				break;
				
	        case 5006:
	        	// An expired pending entry is cleared and a notice shown instead of opening the
	        	// popup.
	        	if(Log.serverTime() > Game.getInstance().expiryTime)
				{
					Game.getInstance().pendingId = -1;
					Game.getInstance().pendingText = "";
					owner.showMessage(Strings.expiredNotice, -1);
				}
	        	else {Component anchor; addWidget(popup = new QuickActionPopup((anchor=event.anchor).x-40,anchor.y-88, 6010, this));}
				break;
	            
	        case 5555:
	     	    MainMenu.getInstance().open();
	     	    break;
	        }
		}
    }


	@Override
	public void onDispose()
    {
    	Game.getInstance().gameScreen = null;
    }
    
	
	@Override
	public void onUpdate()
    {
		super.onUpdate();
		
		// Every panel keeps updating each frame even while hidden; only tabs[list.model.selected]
		// is made visible again below.
		for(int i=0;i<tabs.length;i++)
		{
			tabs[i].hidden = true;
			tabs[i].onUpdate();
		}
		
		if(getSelectedIndex() == getLastIndex())
		{
			list.resetScroll();
			tabs[list.model.selected].hidden = false;
		}
    }
    
    
    @Override
	public void selectItem(int index)
    {
    	super.selectItem(index);
    	
    	if(getSelectedIndex() == getLastIndex())
		{
    		// Restores the tab remembered in lastSelected and rebuilds its contents.
    		list.setSelectedIndex(lastSelected);
    		refreshSelection();
    	}
    }
    
    
    @Override
	public Vector getChildren()
    {
    	Vector vector = super.getChildren();
    	
		if(getLastIndex() <= 0)
    		vector.removeElementAt(0);
		
		if(getSelectedIndex() == getLastIndex())
			vector.addElement(list.getSelectedRect());
    	
    	return vector;
	}
    
    public void reloadSelection()
    {
    	// Re-applies the current tab, which clears and recounts it.
    	list.setSelectedIndex(list.model.selected);
    	refreshSelection();
    }
    
    
    public void resetList()
    {
    	AbstractTextField.focus = null;
    	// Clears text focus and replaces the scroll bar with one sized to the number of list
    	// entries.
    	list.scrollBar = new ScrollBar(0, 0, 0, 0, (byte) 7, list.model.entries.length);
    }
    
    
    @Override
    public void onLayerSetting(int id, Object value, AbstractLayer layer)
    {
    	if(getSelectedIndex() == getLastIndex())
    	{
    		// Focus goes back to the input after every id except 6002 and 6009.
    		if(id != 6002 && id != 6009)
        		requestFocus(input);
        	
            switch(id)
            {
        	// Stores the checkbox in option 6 and in Game.autoRefresh; switching it on also
        	// refreshes the current tab at once.
        	case 6002: Settings.getInstance().setOption(6, toggle.checked); if(toggle.checked) {tabs[list.model.selected].refresh(); owner.showMessage(Strings.toggleOnNotice, -1);} else owner.showMessage(Strings.toggleOffNotice, -1); Game.getInstance().autoRefresh = toggle.checked; break;
        	
            case 6004:
				try
				{
					Game.getInstance();
					// Any exception here, including a null GameState.selectedEntry, is logged
					// instead of propagated; the same holds for 6005, 6006 and 6008.
					Game.viewEntry(GameState.selectedEntry.key);
				}
				catch(Exception ex)
				{
					Log.logException(ex);
				}
            	break;
            	
            case 6001:
                // The filter is kept only for list entry 0 and only for selector values 0, 1, 2, 7
                // and 8; refreshSelection restores it when entry 0 is chosen.
                if(list.model.selected == 0)
                	if(selector.model.selected == 1 || selector.model.selected == 8 || selector.model.selected == 7 || selector.model.selected == 0 || selector.model.selected == 2)
                		Game.getInstance().firstTabFilter = (byte) selector.model.selected;
                break;
            	
            case 6003:
        		// The value's text is appended to whatever is already typed.
        		input.setText(input.getText() + value.toString());
                break;
            	
            case 6005:
            	try
				{
	            	Game.getInstance();
					Game.acceptEntry(GameState.selectedEntry.key);
				}
				catch(Exception ex)
				{
					Log.logException(ex);
				}
				break;
				
            case 6006:
				try
				{
					Game.getInstance().openEntryMenu(GameState.selectedEntry.key, this);
				}
				catch(Exception ex)
				{
					Log.logException(ex);
				}
				break;
				
            case 6007:
				Game.getInstance();
				Game.removeEntry(GameState.selectedEntry.key);
            	break;
            	
            case 6008:
				try
				{
					Game.getInstance();
					Game.reportEntry(GameState.selectedEntry.key);
				}
				catch(Exception ex)
				{
					Log.logException(ex);
				}
				break;
			}
    	}
    }
    
    
    /**
     * Maps list indices 1 to 4 to selector values 6, 4, 5 and 3; any other index leaves the
     * selector unchanged.
     */
    private void syncSelectorFromIndex(int startTab)
    {
    	if(startTab == 1)
			selector.setSelection((byte) 6);
    	else if(startTab == 2)
    		selector.setSelection((byte) 4);
    	else if(startTab == 3)
    		selector.setSelection((byte) 5);
    	else if(startTab == 4)
			selector.setSelection((byte) 3);
    }
    
    private void refreshSelection()
    {
    	// The order matters: the tab is cleared before the counts are rebuilt, so saveTabStates
    	// records it as cleared, and any refresh happens only after the counts are taken.
    	tabs[list.model.selected].clearItems();
        
		list.model.counts = new short[list.model.entries.length];
		
		saveTabStates();
		
		if(toggle.checked)
			tabs[list.model.selected].refresh();
		
		if(list.model.selected == 0)
			selector.setSelection(Game.getInstance().firstTabFilter);
		else syncSelectorFromIndex(list.model.selected);
		
		lastSelected = list.model.selected;
    }
    
    
    private void saveTabStates()
    {
    	for(int i = 0; i<list.model.entries.length; i++)
    		list.model.counts[i] = tabs[i].getCount();
    }
}
