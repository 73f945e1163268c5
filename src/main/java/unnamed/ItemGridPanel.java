/*
 * Shows the item slots of a set tab in an item window: when the window's selected index is 1, a
 * tab strip picks one of two pages, and each page lays out sixteen slots as two five-slot columns,
 * a four-slot bottom row and two single slots. Page 0 reads PlayerState container 2 and page 1
 * reads container 3. getChildren registers each slot grid as an event source with id grid index +
 * 1010, and onEvent turns that id and the grid's pendingIndex back into the same item position
 * that drawSlots uses. setSelection resets pendingIndex on every grid, so at most one slot is
 * highlighted across all grids.
 */
package unnamed;

import java.util.Vector;

public class ItemGridPanel extends ItemWindow {
     private TabStrip list;
     /**
      * Indexed [page][grid]: grid 0 is the left column, 1 the right column, 2 the bottom row, and
      * 3 and 4 the single slots; only pages 0 and 1 are built.
      */
     private GridPanel[][] slots;
     /**
      * Side of one square slot in pixels, so a five-slot column is 160 high.
      */
     private int cellSize = 32;

     public ItemGridPanel(Display context, String[] names) {
          super(context, names);
          // the slots lie under the tab strip, which ends 50 below the content's top: the window
          // grows by the strip
          this.setSize(this.width, this.height + 44);
          Message choices = new Message(500);
          choices.entries = Strings.slotTabNames;
          // The strip's message.selected is the page number read by paint, drawSlots, onEvent,
          // getChildren and selectTab.
          this.list = new TabStrip(choices, this.width, 1, this.getContentTop() - 3, 87, this.getContentHeight() + 6, 33, this);
          // The left column starts 8 past the strip's right edge and the right column at 168, so
          // their left edges are 160 (five cells) apart.
          int baseX = this.list.getRight();
          int leftX = baseX + 8;
          Game.getInstance();
          int topY = this.getContentTop() + 55;
          Game.getInstance();
          // per tab: two slot columns, a bottom row of four and two single slots
          this.slots = new GridPanel[Strings.slotPages.length][];
          // Page 0 geometry, with cellSize 32: the bottom row spans leftX+32 to leftX+160 on the
          // columns' last row (topY+128), and the singles sit one row higher above its first and
          // last cells.
          this.slots[0] = new GridPanel[5];
          this.slots[0][0] = new GridPanel((byte) 1, leftX, topY, this.cellSize, 5 * this.cellSize, this.cellSize, 5, 1);
          this.slots[0][1] = new GridPanel((byte) 1, baseX + 168, topY, this.cellSize, 5 * this.cellSize, this.cellSize, 5, 1);
          this.slots[0][2] = new GridPanel((byte) 1, leftX + this.cellSize, topY + 4 * this.cellSize, 4 * this.cellSize, this.cellSize, this.cellSize, 1, 4);
          this.slots[0][3] = new GridPanel((byte) 1, leftX + this.cellSize, topY + 3 * this.cellSize, this.cellSize, this.cellSize, this.cellSize, 1, 1);
          this.slots[0][4] = new GridPanel((byte) 1, leftX + 4 * this.cellSize, topY + 3 * this.cellSize, this.cellSize, this.cellSize, this.cellSize, 1, 1);
          // Page 1 repeats page 0's geometry exactly.
          this.slots[1] = new GridPanel[5];
          this.slots[1][0] = new GridPanel((byte) 1, leftX, topY, this.cellSize, 5 * this.cellSize, this.cellSize, 5, 1);
          this.slots[1][1] = new GridPanel((byte) 1, baseX + 168, topY, this.cellSize, 5 * this.cellSize, this.cellSize, 5, 1);
          this.slots[1][2] = new GridPanel((byte) 1, leftX + this.cellSize, topY + 4 * this.cellSize, 4 * this.cellSize, this.cellSize, this.cellSize, 1, 4);
          this.slots[1][3] = new GridPanel((byte) 1, leftX + this.cellSize, topY + 3 * this.cellSize, this.cellSize, this.cellSize, this.cellSize, 1, 1);
          this.slots[1][4] = new GridPanel((byte) 1, leftX + 4 * this.cellSize, topY + 3 * this.cellSize, this.cellSize, this.cellSize, this.cellSize, 1, 1);
     }

     // clears the selection of every slot grid, then selects index on the given grid
     private void setSelection(Scroller grid, int index) {
          // The null checks skip pages past the two that are built when Strings.slotPages is
          // longer.
          for( int row = 0; row < this.slots.length; ++row ) {
               if (this.slots[row] != null) {
                    for( int col = 0; col < this.slots[row].length; ++col ) {
                         Scroller cell = this.slots[row][col];
                         if(cell != null )
                         cell.pendingIndex = -1;
                    }
               }
          }

          // This runs after the reset, so the clicked grid keeps its index; passing -1 leaves no
          // slot selected.
          grid.pendingIndex = index;
     }

     /**
      * items needs at least 16 entries; any exception, such as a short array or an unbuilt page,
      * is logged and the remaining slots are not drawn.
      */
     private void drawSlots(FrameGraphics g, Item[] items) {

          int index = 0;

          try {
               Item item = null;

               GridPanel cell = this.slots[this.list.message.selected][0];

               // left column uses the even item indices
               for( index = 0; index < cell.rows; ++index){
                    // Row r maps to items[2r], so row 3 draws items[6]; the right column below
                    // maps row r to items[2r+1].
                    if(index == 0){
                         item = items[0];
                    }else if(index == 1){
                         item = items[2];
                    }else if(index == 2){
                         item = items[4];
                    }else if(index == 3){
                         item = items[6];
                    }else if(index == 4){
                         item = items[8];
                    }

                    // The slot is highlighted when its row equals the grid's pendingIndex, which
                    // setSelection sets on a click.
                    Placeable.drawSlot(g, cell.x, cell.y + cell.cellSize * index, item, index == cell.pendingIndex, Strings.leftSlotNames[index]);
               }
               // right column uses the odd item indices
               for( index = 0; index < (cell = this.slots[this.list.message.selected][1]).rows; ++index) {
                    if(index == 0){
                         item = items[1];
                    }else if(index == 1){
                         item = items[3];
                    }else if(index == 2){
                         item = items[5];
                    }else if(index == 3){
                         item = items[7];
                    }else if(index == 4){
                         item = items[9];
                    }
                    Placeable.drawSlot(g, cell.x, cell.y + cell.cellSize * index, item, index == cell.pendingIndex, Strings.rightSlotNames[index]);
               }
               GridPanel[] cells;
               // The bottom row steps along x by cellSize, and column c draws items[10 + c].
               for( index = 0; index < (cells = this.slots[this.list.message.selected])[2].columns; ++index) {
                    if(index == 0){
                         item = items[10];
                    }else if(index == 1){
                         item = items[11];
                    }else if(index == 2){
                         item = items[12];
                    }else if(index == 3){
                         item = items[13];
                    }
                    Placeable.drawSlot(g, cells[2].x + this.cellSize * index, cells[2].y, item, index == cells[2].pendingIndex, Strings.bottomSlotNames[index]);
               }
               cell = cells[3];
               // Single-slot grids have one cell, so pendingIndex 0 means this slot is selected.
               Placeable.drawSlot(g, cell.x, cell.y, items[14], cell.pendingIndex == 0, Strings.extraSlotNames[0]);
               cell = this.slots[this.list.message.selected][4];
               Placeable.drawSlot(g, cell.x, cell.y, items[15], cell.pendingIndex == 0, Strings.extraSlotNames[1]);
               PlayerState player = PlayerState.get();
               Game.getInstance();
               Game.getInstance();
               // The total drawn is the sum over this page's items; the fifth argument is always 0
               // or 1 because of the % 2.
               player.drawTotal(g, 190, 164, PlayerState.get().sumItems(items, false), Game.getInstance().gameHeight / 8 % 2, PlayerState.get().totalCap, false);
               player = PlayerState.get();
               Game.getInstance();
               Game.getInstance();
               player.drawMarker(g, 190, 112, 2);
          } catch (Exception e) {
               Log.logException(e);
          }
     }

     private int getTab() {
          return this.list.message.selected;
     }

     @Override
     public void paint(FrameGraphics g) {
          try {
               super.paint(g);
               // Selected index 1 is the set tab; other tabs draw only what the parent draws.
               if (this.getSelectedIndex() == 1) {
                    this.list.drawContents(g, 61);
                    this.list.translateBy(g, x, y);
                    // A page other than 0 or 1 draws no slots.
                    int tab = this.list.message.selected;
                    if (tab == 0) {
                         this.drawSlots(g, PlayerState.get().getContainer(2));
                    } else if (tab == 1) {
                         this.drawSlots(g, PlayerState.get().getContainer(3));
                    }
               }
          } catch (Exception e) {
               Log.logException(e);
          }
     }

     @Override
     public void onEvent(Event c, int id, int effectId) {
          try {
               super.onEvent(c, id, effectId);
               if (this.getSelectedIndex() == 1) {
                    // The array is picked by page the same way paint does it, so a click maps to
                    // the item drawn in that slot.
                    Item[] items = PlayerState.get().getContainer(2);
                    if (this.list.message.selected == 1) {
                         items = PlayerState.get().getContainer(3);
                    }

                    switch(c.id) {
                         case 500:
                              // After selecting the strip entry, the case falls through to default
                              // and breaks.
                              if ((id = ((Scroller)c.source).pendingIndex) >= 0) {
                                   this.list.selectEntry(id);
                              }
                         default:
                              break;
                         // Left column click: row r opens the menu for items[2r], matching
                         // drawSlots; a pendingIndex outside 0..4 opens nothing.
                         case 1010:
                              this.setSelection((Scroller)c.source, ((Scroller)c.source).pendingIndex);
                              switch(((Scroller)c.source).pendingIndex) {
                                   case 0:
                                        this.popup = Placeable.openItemMenu(c, this, items[0]);
                                        break;
                                   case 1:
                                        this.popup = Placeable.openItemMenu(c, this, items[2]);
                                        break;
                                   case 2:
                                        this.popup = Placeable.openItemMenu(c, this, items[4]);
                                        break;
                                   case 3:
                                        this.popup = Placeable.openItemMenu(c, this, items[6]);
                                        break;
                                   case 4:
                                        this.popup = Placeable.openItemMenu(c, this, items[8]);
                              }

                              return;
                         // Right column click: row r opens items[2r+1], so row 2 opens items[5].
                         case 1011:
                              this.setSelection((Scroller)c.source, ((Scroller)c.source).pendingIndex);
                              switch(((Scroller)c.source).pendingIndex) {
                                   case 0:
                                        this.popup = Placeable.openItemMenu(c, this, items[1]);
                                        break;
                                   case 1:
                                        this.popup = Placeable.openItemMenu(c, this, items[3]);
                                        break;
                                   case 2:
                                        this.popup = Placeable.openItemMenu(c, this, items[5]);
                                        break;
                                   case 3:
                                        this.popup = Placeable.openItemMenu(c, this, items[7]);
                                        break;
                                   case 4:
                                        this.popup = Placeable.openItemMenu(c, this, items[9]);
                              }

                              return;
                         // Bottom row click: column c opens items[10 + c].
                         case 1012:
                              this.setSelection((Scroller)c.source, ((Scroller)c.source).pendingIndex);
                              switch(((Scroller)c.source).pendingIndex) {
                                   case 0:
                                        this.popup = Placeable.openItemMenu(c, this, items[10]);
                                        break;
                                   case 1:
                                        this.popup = Placeable.openItemMenu(c, this, items[11]);
                                        break;
                                   case 2:
                                        this.popup = Placeable.openItemMenu(c, this, items[12]);
                                        break;
                                   case 3:
                                        this.popup = Placeable.openItemMenu(c, this, items[13]);
                              }

                              return;
                         // The two single grids map straight to items[14] and items[15], whatever
                         // their pendingIndex is.
                         case 1013:
                              this.setSelection((Scroller)c.source, ((Scroller)c.source).pendingIndex);
                              this.popup = Placeable.openItemMenu(c, this, items[14]);
                              return;
                         case 1014:
                              this.setSelection((Scroller)c.source, ((Scroller)c.source).pendingIndex);
                              this.popup = Placeable.openItemMenu(c, this, items[15]);
                    }
               }
          } catch (Exception e) {
               Log.logException(e);
          }
     }

     @Override
     public Vector getChildren() {
          Vector children = super.getChildren();
          if (this.getSelectedIndex() == 1) {
               // the sets take the place of the bag list on this tab: only the tab bar stays
               children.setSize(1);
               // The strip's entry is added first, then the slot grids for pages 0 and 1.
               children.addElement(this.list.createEntry());
               int tab;
               if ((tab = this.list.message.selected) == 0 || tab == 1) {
                    for( int index = 0; index < this.slots[this.list.message.selected].length; ++index) {
                         // Grid index 0..4 becomes event id 1010..1014, which are the ids onEvent
                         // switches on.
                         children.addElement(this.slots[this.list.message.selected][index].createEvent(index + 1010, this));
                    }
               }
          }

          return children;
     }

     // The sets' tab lists no bag items; the other item tabs list the bag.
     @Override
     public void syncCells() {
          super.syncCells();
          if (this.getSelectedIndex() == 1) {
               this.cells = new Item[0];
          }
     }

     @Override
     public int getMode() {
          // On the set tab the mode is 0; every other tab keeps the parent's mode.
          return this.getSelectedIndex() == 1 ? 0 : super.getMode();
     }

     /**
      * Returns the item array that belongs to the current tab and marks item with its container:
      * page 0 gives 2 and any other page gives 3, and on the last index the container is set to 0.
      * On set tabs each non-null item in the page gets ownerId set to this game's playerId. Any
      * other tab returns PlayerState's inventory and leaves item unchanged.
      */
     public Item[] selectTab(Item item) {
          Item[] result = PlayerState.get().inventory;
          int index;
          Item[] tabItems;
          if (this.getSelectedIndex() == 1) {
               if (this.getTab() == 0) {
                    tabItems = PlayerState.get().getContainer(2);
                    item.container = 2;
               } else {
                    tabItems = PlayerState.get().getContainer(3);
                    item.container = 3;
               }

               for( index = 0; index < tabItems.length; ++index) {
                    if (tabItems[index] != null) {
                         tabItems[index].ownerId = Game.getInstance().playerId;
                    }
               }

               result = tabItems;
          } else if (this.getSelectedIndex() == this.getLastIndex()) {
               item.container = 0;
          }

          return result;
     }
}
