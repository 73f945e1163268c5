/*
 * Shows a row of tabs built from a Message's entries and keeps one widget list per tab, putting
 * only the selected tab's widgets into the owning Display's children. initialize works out how
 * many cells fit in the width and sizes the Scroller to that count. paint repeats the same
 * fits-or-overflows test to decide where highlight boxes go, then draws each nearby label, adding
 * counts when the owner is a GameScreen. Widgets are registered with addItem or addItems before
 * setSelectedIndex shows one tab. clearItems takes them off the display but keeps them in the
 * per-tab lists.
 */
package unnamed;

import java.util.Vector;

public class ItemListView extends Placeable
{
    public Scroller table;
    public Message model;
    // the model under the name the friend screen reads its tab by (selection.index)
    public Message selection;
    public ScrollBar scrollBar;
    /**
     * One Vector per model entry, indexed like the tabs, holding the widgets shown while that tab
     * is selected.
     */
    private Vector[] itemLists;
    private Display owner;
    private short rowHeight = 21;

    public ItemListView(Message message, int x, int y, int width, int height, int cellSize, Display canvas)
    {
        // The height argument is not passed on; the view is always 23 high, which gives a Scroller
        // 20 high in initialize.
        this.initialize(message, x, y, width, 23, cellSize, canvas, false);
    }

    private void initialize(Message message, int x, int y, int width, int height, int cellSize, Display canvas, boolean noScrollBar)
    {
        this.setDimensions(x, y);
        this.setScreenSize(width, height);
        this.owner = canvas;
        this.model = message;
        this.selection = message;
        String[] namesArray = this.model.entries;
        int actualTableWidth = namesArray.length * cellSize;
        int maxVisibleWidth = width - 4;
        // Cells that fit, for example 5 entries of 50 in width 200: 250 exceeds 196, so 196/50 = 3
        // cells are visible and the render width is 150.
        int visibleWidth = actualTableWidth > maxVisibleWidth ? maxVisibleWidth / cellSize : namesArray.length;
        int tableRenderWidth = visibleWidth * cellSize;
        table = new Scroller((byte)0, 2, 2, tableRenderWidth, height - 3, cellSize, namesArray.length);

        // Both constructors pass false, so the ScrollBar is built with 0 as its third argument.
        if (noScrollBar)
        {
            scrollBar = new ScrollBar(0, 0, 25, 2, (byte)7, model.entries.length);
        }
        else
        {
            scrollBar = new ScrollBar(0, 0, 0, 2, (byte)7, model.entries.length);
        }

        itemLists = new Vector[model.entries.length];

        for (int index = 0; index < itemLists.length; ++index)
        {
            itemLists[index] = new Vector<Component>();
        }
    }

    public void setSelectedIndex(int newSelectedIndex)
    {
        model.selected = newSelectedIndex;
        // The selected tab is written into several model fields, which other screens read (the
        // friend screen reads index).
        model.index = model.mode = model.page = newSelectedIndex;
        int index = 0;

        int i;
        // Every tab's widgets are removed first, so a widget never stays on the display from a tab
        // that was selected before.
        for (i = 0; i < itemLists.length; ++i)
        {
            for (int count = 0; count < itemLists[i].size(); ++count)
            {
                this.owner.children.removeElement(itemLists[i].elementAt(count));
            }
        }

        // i stays fixed at the selected tab and index walks its list; a selection outside the
        // entries array throws here.
        for (i = model.selected; index < itemLists[i].size(); ++index)
        {
            this.owner.children.addElement(itemLists[i].elementAt(index));
        }
    }

    public void paint(FrameGraphics g)
    {
        int savedX = g.originX;
        int savedY = g.originY;
        Display gameCanvas = this.owner;
        translateBy(g, gameCanvas.x + this.x, gameCanvas.y + this.y);

        int cellSize = this.table.cellSize;
        // When every tab fits, the boxes sit 2 pixels in from the frame and the selected box moves
        // by whole cells.
        if (this.model.entries.length * cellSize <= this.width - 4)
        {
            BoxRenderer.drawBox(g, 24, 0, this.model.selected * cellSize + 2, 2, cellSize, 20, 20, 20);
            BoxRenderer.drawBox(g, 60, 0, 2, 2, this.width - 4, 20, 20, 20);
        }

        Log.drawFrame(g, this.width, this.height);
        lBlock:
        {
            if (!scrollBar.hidden)
            {
                int tableWidth = this.model.entries.length * this.table.cellSize;
                int maxVisible = this.width - 4;

                // Both branches draw the table in the same way; the overflow path also draws
                // highlight boxes at offset 0 instead of 2.
                if (tableWidth <= maxVisible)
                {
                    // таблица помещается целиком
                    gameCanvas = this.owner;
                    this.table.drawOffset(g, gameCanvas.x + this.x, this.y + gameCanvas.y, this.table.width, this.table.height);
                    break lBlock;
                }
            }

            // таблица не помещается — рисуем проскроливаемую часть
            gameCanvas = this.owner;
            this.table.drawOffset(g, gameCanvas.x + this.x, this.y + gameCanvas.y, this.table.width, this.table.height);

            // рамка выделенной ячейки
            if (this.model.entries.length * this.table.cellSize > this.width - 4)
            {
                int selectedX = this.model.selected * this.table.cellSize;
                int selectedWidth = this.table.cellSize;
                int totalWidth = this.model.entries.length * this.table.cellSize;
                BoxRenderer.drawBox(g, 24, 0, selectedX, 0, selectedWidth, 20, 20, 20);
                BoxRenderer.drawBox(g, 60, 0, 0, 0, totalWidth, 20, 20, 20);
            }
        }

        // элементы
        int index = 0;

        int cellHeight;
        // Only cells for which the Scroller reports isNear get a label, which skips tabs scrolled
        // far out of view.
        while (index < this.table.cellCount)
        {
            if (this.table.isNear(index))
            {
                String text = this.model.entries[index];

                if (this.owner instanceof GameScreen)
                {
                    // A positive count is appended in brackets, so an entry "Mail" with count 3 is
                    // drawn as "Mail (3)".
                    if (this.model.counts != null && this.model.counts[index] > 0)
                    {
                        text = text+" ("+this.model.counts[index]+")";
                    }
                }

                cellHeight = scrollBar.positionOf(index);
                // текст элемента
                if (index == this.model.selected)
                {
                    // The selected label takes a different first colour argument; its position
                    // matches unselected labels.
                    TextStyle.drawRight(TextStyle.modeBold, g, text, index * this.table.cellSize+1+this.table.cellSize / 2-1, cellHeight+9, 2, -2560, -11184811);
                }
                else if (index == this.table.hoverIndex)
                {
                    // A hovered label is drawn one pixel right and one pixel down compared with
                    // the other labels.
                    TextStyle.drawRight(TextStyle.modeBold, g, text, index * this.table.cellSize+1+this.table.cellSize / 2, cellHeight+10, 2, -1, -11184811);
                }
                else
                {
                    TextStyle.drawRight(TextStyle.modeBold, g, text, index * this.table.cellSize+1+this.table.cellSize / 2-1, cellHeight+9, 2, -1, -11184811);
                }
            }

            ++index;
        }

        // сброс смещения и области отсечения
        if (scrollBar.hidden || this.model.entries.length * table.cellSize > this.width - 4)
        {
            translateBy(g, 0, 0);
            AppController controller = AppController.getInstance();
            g.setClip(0, 0, controller.width, AppController.getInstance().height);
        }

        // Restores the origin saved on entry, so the caller's translation is unchanged after
        // paint.
        translateBy(g, savedX, savedY);
    }

    public void addItem(BaseWidget uiComponent, int index)
    {
        // index picks the tab; widgets added to the current tab appear only on the next
        // setSelectedIndex.
        this.itemLists[index].addElement(uiComponent);
    }

    public void collectItems(Vector target)
    {
        for (int index = 0; index < this.itemLists.length; ++index)
        {
            for (int i = 0; i < this.itemLists[index].size(); ++i)
            {
                // Appends the widgets tab by tab, in insertion order, without clearing target.
                target.addElement(this.itemLists[index].elementAt(i));
            }
        }
    }

    public void addItems(Vector itemsVector, int x)
    {
        for (int index = 0; index < itemsVector.size(); ++index)
        {
            // Every widget goes to the first tab's list; x is not used.
            this.itemLists[0].addElement((Component)itemsVector.elementAt(index));
        }
    }

    public void setAllEnabled(boolean isEnabled)
    {
        for (int listIndex = 0; listIndex < this.itemLists.length; ++listIndex)
        {
            for (int itemIndex = 0; itemIndex < this.itemLists[listIndex].size(); ++itemIndex)
            {
                BaseWidget uiComponent = (BaseWidget)this.itemLists[listIndex].elementAt(itemIndex);
                // Buttons are enabled or disabled and text fields highlighted instead; other
                // widget types are left as they are.
                if (uiComponent instanceof Button)
                {
                    ((Button)uiComponent).setEnabled(isEnabled);
                }
                else if (uiComponent instanceof TextInputField)
                {
                    uiComponent.setHighlighted(isEnabled);
                }
            }
        }
    }

    public void resetScroll()
    {
        this.table.animate();
        this.scrollBar.reset();
    }

    public Event getSelectedRect()
    {
        // Builds the event from the table using the model's id and this view's position within the
        // owner.
        return this.table.createSizedEvent(this.model.id, this.x, this.y, this.owner);
    }

    public int getPreferredHeight()
    {
        // Returns the bottom edge in the owner's coordinates rather than the height alone.
        return this.y+this.height;
    }

    public void clearItems()
    {
        for (int index = 0; index < this.itemLists.length; ++index)
        {
            for (int i = 0; i < this.itemLists[index].size(); ++i)
            {
                // Widgets stay in itemLists, so a later setSelectedIndex can show them again.
                this.owner.children.removeElement(this.itemLists[index].elementAt(i));
            }
        }
    }

    public ItemListView(Message message, int x, int y, int w, int height, int cellSize, Display canvas, boolean isCycle){
        // isCycle is ignored; this constructor behaves like the first one.
        this.initialize(message, x, y, w, 23, cellSize, canvas, false);
    }

}
