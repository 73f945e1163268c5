/*
 * Runs a training window whose first view shows a base-unit preview slot, a 5 by 5 grid of
 * material units and a save button; other views list the inventory items that fit it. Each update
 * while the grid is not finished picks the first placed material as the base and builds a merged
 * preview from all materials through selectUnit. Pressing the button asks for confirmation; the
 * answer re-enters saveUnits to send packet -50. The server's reply comes back through receive,
 * which empties the grid and shows the trained item. releaseItems puts units still in the grid
 * back into their bag slots.
 */
package unnamed;

import java.util.Vector;

public class TrainingPanel
  extends ItemWindow
{
  public int selectionMode;
  public EffectAnimation overlay;
  public Item selectedUnit;
  public boolean finished;
  public Item[] selection;
  public Item[] materials;
  /**
   * Index 0 is the preview slot and index 2 the material grid. getChildren turns index i into
   * event 1001 + i and skips index 1.
   */
  private GridPanel[] grids = new GridPanel[3];
  
  private Button scrollPanel;
  
  public TrainingPanel(Display panel)
  {
    super(panel, new String[] { Strings.titles[7], Strings.subTitle });
    
    this.selection = new Item[1];
    this.materials = new Item[25];
    this.grids[0] = new GridPanel((byte)1, 202, getContentTop() + 20, 30, 30, 30, 1, 1);
    this.grids[1] = new GridPanel((byte)1, 242, getContentTop() + 20, 30, 30, 30, 1, 1);
    // A 128 by 160 area of 32-pixel cells, 5 columns by 5 rows, one cell per entry of materials.
    this.grids[2] = new GridPanel((byte)0, 14, getContentTop() + 20, 128, 160, 32, 5, 5);
    
    // onEvent handles this button's event, id 0, as the save request.
    this.scrollPanel = createButton(this.width - 70, this.height - 33, Strings.buttonLabel, this, 0, -8);
    
    addButton(this.scrollPanel, 0);
  }
  
  // Clears the selection of every grid, then selects cell i of w.
  private void selectCell(Scroller w, int i)
  {
    for (int i2 = 0; i2 < this.grids.length; i2++) {
      this.grids[i2].pendingIndex = -1;
    }
    w.pendingIndex = i;
  }
  
  // When confirmed is true a confirmation dialog is shown; its answer arrives as event 2001,
  // which calls this again with false to send the request.
  private void saveUnits(boolean confirmed)
  {
    try
    {
      // upgradeLevel is set by selectUnit to the number of matched tiers, so saving needs at least
      // one material other than the base that matches an effect type.
      if ((this.selectedUnit != null) && (this.selectedUnit.upgradeLevel > 0))
      {
        if (!confirmed)
        {
          // Opcode -50 is the request whose reply receive reads.
          Packet p = new Packet((byte)-50);
          
          // the selected unit goes first
          Vector sortedUnits = new Vector();
          for (int i = 0; i < this.materials.length; i++) {
            if (this.materials[i] != null) {
              // Every material with the base's id is moved to the front. With such materials at
              // cells 3 and 7, cell 7 ends up first.
              if (this.materials[i].id == this.selectedUnit.id) {
                sortedUnits.insertElementAt(this.materials[i], 0);
              } else {
                sortedUnits.add(this.materials[i]);
              }
            }
          }
          // The body is a count followed by one container int and one slot short per unit.
          p.writeInt(sortedUnits.size());
          for (int i = 0; i < sortedUnits.size(); i++)
          {
            p.writeInt(((Item)sortedUnits.get(i)).container);
            p.writeShort(((Item)sortedUnits.get(i)).slot);
          }
          p.send();
        }
        else
        {
          // Passing this as the listener with id 2001 makes the answer come back through onEvent.
          AppController.getInstance().scene.showConfirm(Strings.confirmMessage, 2001, this);
        }
      }
      else {
        AppController.getInstance().scene.showMessage(Strings.selectPrompt, -65536);
      }
    }
    catch (Exception e)
    {
      Log.logException(e);
    }
  }
  
  @Override
  public void paint(FrameGraphics j)
  {
    // When getLastIndex() is 0 or less, a plain frame with frameTitle replaces the base class
    // painting.
    if (getLastIndex() <= 0) {
      drawFrame(j, this.left, this.top, this.width, this.height, Strings.frameTitle, (byte)2, this.closable);
    } else {
      super.paint(j);
    }
    if (getSelectedIndex() == 0)
    {
      TextStyle.drawRight(TextStyle.modeNormal, j, Strings.selectPrompt, 14, getContentTop() + 9, 0, -10831436, -16777216);
      if (this.finished)
      {
        // blinking text
        if (AppController.getInstance().tickCount % 20 > 12) {
          TextStyle.drawRight(TextStyle.modeNormal, j, Strings.finishedText, 149, getContentTop() + 108, 0, -2560, -16777216);
        }
      }
      else if (this.selectedUnit != null)
      {
        // The cost shown is six times the tier count: two matched tiers give "12".
        TextStyle.drawRight(TextStyle.modeNormal, j, Log.format(Strings.costFormat, this.selectedUnit.upgradeLevel * 6 + ""), 149, getContentTop() + 108, 0, -30976, -16777216);
        TextStyle.drawRight(TextStyle.modeNormal, j, Strings.infoLine1, 149, getContentTop() + 124, 0, -10831436, -16777216);
        TextStyle.drawRight(TextStyle.modeNormal, j, Strings.infoLine2, 149, getContentTop() + 140, 0, -10831436, -16777216);
      }
      GridPanel btn = this.grids[0];
      // The preview slot is highlighted while its grid holds a pending selection.
      Placeable.drawSlot(j, btn.left, btn.top, this.selectedUnit, btn.pendingIndex >= 0, Strings.slotLabel);
      
      renderTo(j, this.grids[2]);
      for (int row = 0; row < this.grids[2].rows; row++) {
        for (int column = 0; column < this.grids[2].columns; column++)
        {
          // Cells are numbered row by row, so the 5 by 5 grid covers exactly the 25 entries of
          // materials.
          int s = row * this.grids[2].columns + column == this.grids[2].pendingIndex ? 1 : 0;
          // Cell positions leave out the grid's left and top, so they are relative to the grid.
          Placeable.drawSlot(j, column * this.grids[2].cellSize, row * this.grids[2].cellSize, this.materials[(row * this.grids[2].columns + column)], s != 0, "");
        }
      }
      drawFrame(j);
      if (this.overlay != null) {
        // The effect is centred on the preview slot.
        this.overlay.drawAt(j, this.grids[0].left + this.grids[0].cellSize / 2, this.grids[0].top + this.grids[0].cellSize / 2);
      }
    }
  }
  
  @Override
  public void onEvent(Event c, int i, int i1)
  {
    // Units go back to their bags before the base class handles the event, while materials still
    // holds them.
    if ((getSelectedIndex() == getLastIndex()) && (c.id == 0)) {
      releaseItems();
    }
    super.onEvent(c, i, i1);
    if (getSelectedIndex() == 0)
    {
      switch (c.id)
      {
      case 1001: 
        // The preview slot has nothing to show without a base, so the view switches to index 2 and
        // a notice appears.
        if (this.selection[0] == null)
        {
          selectItem(2);
          AppController.getInstance().scene.showMessage(Strings.noItemMessage, -1);
        }
        else
        {
          // selectionMode 1 marks a menu opened on the preview. The other grids set it to 0.
          this.selectionMode = 1;
          selectCell(c.source, c.source.pendingIndex);
          this.popup = Placeable.openItemMenu(c, this, this.selectedUnit);
        }
        return;
      case 1002: 
        this.selectionMode = 0;
        selectCell(c.source, c.source.pendingIndex);
        this.popup = Placeable.openItemMenu(c, this, this.selection[0]);
        return;
      case 1003: 
        this.selectionMode = 0;
        selectCell(c.source, c.source.pendingIndex);
        // selectCell has just stored the clicked cell, which indexes materials (0 to 24).
        int cell = c.source.pendingIndex;
        this.popup = Placeable.openItemMenu(c, this, this.materials[cell]);
        return;
      case 0: 
        saveUnits(true);
        return;
      case 2001: 
        saveUnits(false);
      }
    }
  }
  
  // The server's answer to a save (-50): a notice and the bag slot of the trained item (-1 when it
  // trained none). The grid's items are used up and the trained item shows in the preview slot.
  public static void receive(Packet packet)
  {
    String text = packet.readString();
    short slot = packet.readShort();
    TrainingPanel panel = (TrainingPanel)find(TrainingPanel.class);
    // With slot -1 the panel is left as it was, and the message is shown in every case.
    if ((panel != null) && (slot >= 0))
    {
      for (int i = 0; i < panel.materials.length; i++) {
        panel.materials[i] = null;
      }
      panel.selection[0] = null;
      panel.selectedUnit = PlayerState.get().inventory[slot];
      // finished stops onUpdate from rebuilding the preview and makes paint blink finishedText.
      // selectItem clears it again.
      panel.finished = true;
    }
    AppController.getInstance().scene.showMessage(text, -1);
  }
  
  // Puts every unit of the grid back into its bag slot.
  @Override
  public void releaseItems()
  {
    super.releaseItems();
    for (int i = 0; i < this.materials.length; i++) {
      if (this.materials[i] != null)
      {
        // container picks the bag array, and the unit's own slot is its place in that array.
        Item[] slots = PlayerUnit.getInstance().getSlotsFor(this.materials[i].container);
        Item unit = this.materials[i];
        slots[unit.slot] = unit;
        this.materials[i] = null;
      }
    }
  }
  
  @Override
  public void onUpdate()
  {
    super.onUpdate();
    if (getSelectedIndex() == 0)
    {
      // As long as the base stays in the grid, the preview is not rebuilt. When the base is gone,
      // selectUnit(null) clears it, and a later update picks the first remaining material.
      if (!this.finished) {
        if (this.selection[0] == null)
        {
          for (int i = 0; i < this.materials.length; i++) {
            if (this.materials[i] != null)
            {
              selectUnit(this.materials[i]);
              break;
            }
          }
        }
        else
        {
          int i;
          for (i = 0; i < this.materials.length; i++) {
            if ((this.materials[i] != null) && 
              (this.materials[i].equals(this.selection[0]))) {
              break;
            }
          }
          if (i < this.materials.length)
          {
            boolean anyPlaced = false;
            for (int i1 = 0; i1 < this.materials.length; i1++) {
              if (this.materials[i1] != null) {
                anyPlaced = true;
              }
            }
            if (!anyPlaced) {
              selectUnit(null);
            }
          }
          else
          {
            selectUnit(null);
          }
        }
      }
      for (int i = 0; i < this.grids.length; i++) {
        this.grids[i].animate();
      }
    }
    else
    {
      // Views other than index 0 refresh their item list from the inventory on each update.
      syncCells();
    }
    if (this.overlay != null)
    {
      this.overlay.stepFrame();
      // Once the effect has played through, it is dropped and no longer drawn.
      if (this.overlay.isFinished()) {
        this.overlay = null;
      }
    }
  }
  
  @Override
  public void selectItem(int i)
  {
    super.selectItem(i);
    // Changing the view resets finished, so the blinking text stops and preview rebuilding starts
    // again.
    this.finished = false;
  }
  
  @Override
  public Vector getChildren()
  {
    Vector children = super.getChildren();
    if (getSelectedIndex() == 0) {
      for (int i = 0; i < this.grids.length; i++) {
        if (i != 1) {
          children.addElement(this.grids[i].createEvent(i + 1001, this));
        }
      }
    }
    return children;
  }
  
  // Builds a preview of the unit with the merged options of all units in the grid.
  public void selectUnit(Item unit)
  {
    this.selection[0] = unit;
    if (unit != null)
    {
      // A copy keeps the grid's base unit unchanged while the preview gets merged attributes.
      this.selectedUnit = unit.copy();
      
      // This counts the materials beyond the first, with a floor of 0. The value is replaced by
      // the tier count further down.
      this.selectedUnit.upgradeLevel = -1;
      for (int  i = 0; i < this.materials.length; i++) {
        if (this.materials[i] != null) {
          this.selectedUnit.upgradeLevel++;
        }
      }
      if (this.selectedUnit.upgradeLevel < 0) {
        this.selectedUnit.upgradeLevel = 0;
      }
      Vector options = new Vector();
      
      Vector tiers = new Vector();
      for (int i = 0; i < this.materials.length; i++) {
        if (this.materials[i] != null)
        {
          ItemOption[] itemOptions = this.materials[i].getOptions();
          if (itemOptions != null)
          {
            // A material other than the base whose template name equals an effect type's name,
            // ignoring case and outer spaces, adds one "id,0,0" tier for the first such type.
            if (!this.materials[i].equals(this.selection[0])) {
              for (int i3 = 0; i3 < AppController.getInstance().effectTypes.length; i3++) {
                if (AppController.getInstance().effectTypes[i3] != null && AppController.getInstance().effectTypes[i3].name.trim().toLowerCase().equals(this.materials[i].getTemplate().name.trim().toLowerCase()))
                {
                  tiers.add(new ItemOption((int) AppController.getInstance().effectTypes[i3].id + ",0,0"));
                  break;
                }
              }
            }
            // options with the same id are summed up
            for (int j = 0; j < itemOptions.length; j++)
            {
              boolean add = true;
              for (int i1 = 0; i1 < options.size(); i1++) {
                // fields[0] is the option id and fields[1] its value. Options from the base and
                // every material are summed, so a base with option 5 at 10 and a material with
                // option 5 at 4 give option 5 at 14.
                if (((ItemOption)options.get(i1)).fields[0] == itemOptions[j].fields[0])
                {
                  ((ItemOption)options.get(i1)).setValue(((ItemOption)options.get(i1)).fields[1] + itemOptions[j].fields[1]);
                  add = false;
                  break;
                }
              }
              if (add) {
                // A new option parsed from the text means later sums change only this copy, not
                // the material's own options.
                options.add(new ItemOption(itemOptions[j].toString()));
              }
            }
          }
        }
      }
      // Tiers are appended after the summed options without being merged into them.
      options.addAll(tiers);
      this.selectedUnit.setAttributes(Item.joinOptions(options));
      // With a base and three materials of which two match effect types, the level is 2.
      this.selectedUnit.upgradeLevel = ((byte)tiers.size());
      this.selectedUnit.preview = true;
    }
    else
    {
      this.selectedUnit = null;
    }
  }
  
  @Override
  public void syncCells()
  {
    // Fitting items are packed at the front of cells, and the rest of the inventory-sized array
    // stays null.
    this.cells = new Item[PlayerUnit.getInstance().inventory.length];
    int  j = 0;
    for (int i = 0; i < PlayerUnit.getInstance().inventory.length; i++) {
      if ((PlayerUnit.getInstance().inventory[i] != null) && (PlayerUnit.getInstance().inventory[i].fitsTrainingPanel()))
      {
        this.cells[(j++)] = PlayerUnit.getInstance().inventory[i];
      }
    }
  }
}
