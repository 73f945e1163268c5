/*
 * Shows a four-tab menu screen: a weekly timetable of recurring events, a scrolling text page, a
 * list of entries with item icons and a detail view, and a guide list with its own detail view. A
 * static block builds the whole week's ScheduleEntry list once and sorts it; itemsForDay filters
 * that shared list for one day, and findCurrentItem picks the first active entry of today. The
 * constructor reads an intro string, then a count and that many title/text pairs from the Packet,
 * and builds the scrollers kept in panels, indexed by tab. getChildren turns the visible scrollers
 * into events with fixed ids, and onEvent dispatches on those ids, setting the detail flags and
 * selections that paint and getChildren read on later frames. Choices from the location popup
 * arrive in onLayerSetting.
 */
package unnamed;

import java.util.Collections;
import java.util.Vector;

public class ScheduleScreen extends MenuScreen
{

    /**
     * Shared by every instance and filled once by the static block; kept sorted by
     * ScheduleEntry.comparator so each per-day slice comes out in that order.
     */
    private static Vector   entries = new Vector();
    /**
     * Reassigned on every pass of the static loop, so after it these four refer to the entries
     * created for day 6; chooseItem and the main-event checks in onEvent test isActive on them.
     */
    private static ScheduleEntry slotA;
    private static ScheduleEntry slotB;
    private static ScheduleEntry slotC;
    private static ScheduleEntry slotD;
    /**
     * Grid of the selected day's entries, seven per row; rebuilt whenever selectedDay changes so
     * its row count matches that day.
     */
    private GridPanel        scheduleGrid;
    /**
     * Written during paint as the x of the day tab being drawn; nothing else in this class reads
     * it.
     */
    private int             columnX;
    /**
     * Chooses between the entry list and one entry's detail on tab 2; set by event 9980 and
     * cleared by 9981, and read by paint, getChildren and onUpdate.
     */
    private boolean         detailOpen;
    /**
     * Same role as detailOpen for tab 3, toggled by events 8980 and 8981.
     */
    private boolean         altDetailOpen;
    /**
     * Row index into leftNames and optionGrid of the entry opened on tab 2; also picks the
     * destination for the Go button in case 1011.
     */
    private int             selectedEntry;
    private int             secondarySelection;
    /**
     * Parallel to the rows of leftNames; a row is null when buildOptionGrid has no id list for
     * that entry.
     */
    private Item[][]        optionGrid;
    /**
     * Tap areas matching optionGrid cell for cell, turned into event 3000 by getChildren.
     */
    private Scroller[][]      optionRegions;
    /**
     * Item last tapped in the detail view; drawOptionPanel highlights the slot equal to it.
     */
    private Item            heldOption;
    /**
     * Wrapped lines of the intro text for tab 1, one per scroller row.
     */
    private Vector          leftLines = new Vector();
    private Vector          detailLines = new Vector();
    private Vector          altDetailLines = new Vector();
    private int             selectedDay;
    private int             columnWidth;
    private int             contentHeight;
    private int             rowHeight;
    private int             margin;
    private int             topOffset;
    /**
     * First index is the tab from getSelectedIndex; on tabs 2 and 3, slot 0 is the list, 1 the
     * detail text and 2 the one-row header of the opened entry.
     */
    private Scroller[][]      panels;
    /**
     * Row 0 holds titles and row 1 the matching detail texts, both read from the packet in the
     * constructor.
     */
    private String[][]      leftNames;
    /**
     * Same two-row layout as leftNames, taken from Strings.guideTexts for tab 3.
     */
    private String[][]      rightNames;
    /**
     * Go button sending event 1011; onUpdate shows it only while an entry from 2 to 11 is open on
     * tab 2.
     */
    private Button         controls;

    static
    {
        // Each day gets one eventNames[0] entry, three eventNames[1] entries and five
        // eventNames[2] entries; days 0 to 5 then alternate by parity, even days adding
        // eventNames[3] and [7] (day 2 also [5]) and odd days [4] and [8], while day 6 adds [6]
        // and [5]. For example day 0 ends with 4 + 5 + 2 = 11 entries.
        for(int day = 0; day < 7; day++)
        {
            slotA = new ScheduleEntry(day, Strings.eventNames[0], 64800, 67500, -1, 30);
            entries.add(slotA);
            slotB = new ScheduleEntry(day, Strings.eventNames[1], 32400, 36000, 57, -1);
            entries.add(slotB);
            slotC = new ScheduleEntry(day, Strings.eventNames[1], 50400, 54000, 57, -1);
            entries.add(slotC);
            slotD = new ScheduleEntry(day, Strings.eventNames[1], 68400, 72000, 57, -1);
            entries.add(slotD);
            entries.add(new ScheduleEntry(day, Strings.eventNames[2], 24600, 25200, -1, 99));
            entries.add(new ScheduleEntry(day, Strings.eventNames[2], 35400, 36000, -1, 99));
            entries.add(new ScheduleEntry(day, Strings.eventNames[2], 46200, 46800, -1, 99));
            entries.add(new ScheduleEntry(day, Strings.eventNames[2], 57000, 57600, -1, 99));
            entries.add(new ScheduleEntry(day, Strings.eventNames[2], 67800, 68400, -1, 99));

            if(day < 6)
            {
                if(day % 2 == 0)
                {
                    entries.add(new ScheduleEntry(day, Strings.eventNames[3], 73200, 73800, -1, 32));
                    entries.add(new ScheduleEntry(day, Strings.eventNames[7], 77400, 78000, -1, 105));

                    if(day == 2)
                    {
                        entries.add(new ScheduleEntry(day, Strings.eventNames[5], 61200, 63000, -1, -2));
                    }
                }
                else
                {
                    entries.add(new ScheduleEntry(day, Strings.eventNames[4], 72000, 72600, -1, 32));
                    entries.add(new ScheduleEntry(day, Strings.eventNames[8], 75600, 76200, -1, 93));
                }
            }

            if(day == 6)
            {
                entries.add(new ScheduleEntry(day, Strings.eventNames[6], 39600, 41400, 85, 57));
                entries.add(new ScheduleEntry(day, Strings.eventNames[5], 61200, 63000, -1, -2));
            }
        }

        // itemsForDay keeps list order, so this sort fixes the order of every day's grid.
        Collections.sort(entries, ScheduleEntry.comparator);
    }

    /**
     * Reads from the packet in a fixed order (intro string, count byte, then title/text string
     * pairs), so the sender must write them the same way; any failure past the intro is logged by
     * the outer catch and stops the rest of the setup.
     */
    public ScheduleScreen( Display d, Packet h )
    {
        super(d);

        try
        {
            Message choice = new Message(5000);
            
            choice.entries = Strings.scheduleTabs;
            
            this.setMenu(choice, 170, 74, 4);
            this.closable = false;

            this.setSize(348, 216);

            // The timetable opens on today's day, the same day findCurrentItem checks.
            this.selectedDay = Log.dayOfWeek();

            int entryCount = 7;

            // Seven day columns share the width less 10 pixels of border; with the width of 348
            // set above this is 338 / 7 = 48.
            columnWidth = (this.width - 10) / entryCount;

            // Six columns' width is used only as the wrap width for entry names: 338 / 6 = 56,
            // minus 12 gives 44 pixels per line.
            int tabWidth = (this.width - 10) / 6;

            contentHeight = this.getContentHeight() - 30;

            rowHeight = 35;

            margin = 6;

            topOffset = this.getContentTop() + 2;

            this.panels = new Scroller[4][];
            this.panels[0] = new Scroller[1];
            // Day-tab strip: seven cells of columnWidth side by side, 18 pixels high; its taps
            // come back as event 1020.
            this.panels[0][0] = new Scroller((byte) 0, margin, topOffset, columnWidth * 7, 18, columnWidth, 7);

            // Wraps each entry's name once per screen and stores the lines on the shared entry,
            // where paint reads y.lines.
            for(int day = 0; day < 7; day++)
            {
                Vector dayEntries = itemsForDay(day);

                for(ScheduleEntry y : (Vector<ScheduleEntry>) dayEntries)
                {
                    y.lines = TextRenderer.wrapLines(TextRenderer.smallFont, y.name, tabWidth - 12);
                }
            }

            Collections.sort(entries, ScheduleEntry.comparator);

            // Needs columnWidth and selectedDay set first, since both size the grid.
            this.buildScheduleGrid();

            try
            {
                // The intro text is split at the line separator and each part wrapped to the width
                // less 54, so one string can fill many scroller rows.
                String[] parts = Log.split(h.readString(), "\\n");
                leftLines.clear();

                for(int s = 0; s < parts.length; s++)
                {
                    leftLines.addAll(TextRenderer.wrap(TextRenderer.regularFont, parts[s], this.width - 54));
                }

                this.panels[1] = new Scroller[1];
                // Built only after leftLines is filled, so its row count equals the number of
                // wrapped lines that drawSelectList indexes.
                this.panels[1][0] = new Scroller((byte) 1, 14, this.getContentTop() + 14, this.width - 28, 154, 14, leftLines.size());
            }
            catch(Exception e)
            {
            }

            // Entry count, followed by that many title/detail string pairs.
            byte something = h.readByte();
            leftNames = new String[2][something];

            for(int k = 0; k < leftNames[0].length; k++)
            {
                leftNames[0][k] = h.readString();
                leftNames[1][k] = h.readString();
            }

            // Must follow the reads above because buildOptionGrid sizes its arrays by leftNames.
            this.buildOptionGrid();

            this.panels[2] = new Scroller[3];
            // Entry list with one 27-pixel row per title.
            this.panels[2][0] = new Scroller((byte) 1, 13, this.getContentTop() + 11, this.width - 26, 162, 27, leftNames[0].length);
            // Detail text starts with zero rows; event 9980 replaces it with one sized to the
            // wrapped text of the chosen entry.
            this.panels[2][1] = new Scroller((byte) 1, 13, this.getContentTop() + 45, this.width - 26, 105, 15, 0);
            // One-row header that shows the opened entry's title and, when tapped, sends the back
            // event.
            this.panels[2][2] = new Scroller((byte) 1, 13, this.getContentTop() + 11, this.width - 26, 27, 27, 1);

            rightNames = Strings.guideTexts;

            this.panels[3] = new Scroller[3];
            // Same three scrollers as tab 2, sized for the guide list; the detail area is 15
            // pixels taller because tab 3 has no item row.
            this.panels[3][0] = new Scroller((byte) 1, 13, this.getContentTop() + 11, this.width - 26, 162, 27, rightNames[0].length);
            this.panels[3][1] = new Scroller((byte) 1, 13, this.getContentTop() + 45, this.width - 26, 120, 15, 0);
            this.panels[3][2] = new Scroller((byte) 1, 13, this.getContentTop() + 11, this.width - 26, 27, 27, 1);

            // Records on the game object whether no entry of today is active right now.
            Game.getInstance().noActiveEvent = this.findCurrentItem() == null;
            // Placed near the bottom-right corner; its visibility is decided each frame in
            // onUpdate.
            this.controls = createButton(this.width - 75, this.height - 37, Strings.goButton, this, 1011, -8);
            this.addItem(this.controls, 2);
            this.selectItem(0);
        }
        catch(Exception e2)
        {
            Log.logException(e2);
        }
    }

    /**
     * Queues travel to one of the five locations offered for the entries with the location popup;
     * a blocked request only shows a message and queues nothing.
     */
    private static void chooseItem( int idx, int amount, int skill )
    {
        // Travel is refused when none of the three tracked eventNames[1] entries is active.
        if(!slotB.isActive() && !slotC.isActive() && !slotD.isActive())
        {
            Game.getInstance().showMessage(Strings.slotsClosedMessage, -1);
        }
        else if(Game.getInstance().currentMapId == idx)
        {
            // Asking for the map the player is already on is reported instead of queued.
            Game.getInstance().showMessage(Strings.alreadyOnMapMessage, -2560);
        }
        else
        {
            Game.getInstance().pendingAction = new TravelAction(idx, amount, skill);
        }
    }

    /**
     * Linear scan of the shared list keeping its sorted order; returns a new, possibly empty,
     * Vector each call.
     */
    private static Vector itemsForDay( int day )
    {
        Vector items = new Vector();
        for(int k = 0; k < entries.size(); k++)
        {
            if(((ScheduleEntry) entries.get(k)).day == day)
            {
                items.add(entries.get(k));
            }
        }

        return items;
    }

    /**
     * Returns the first entry of today, in sorted order, whose isActive is true, or null when none
     * is; the constructor stores that null test on the game object.
     */
    public static ScheduleEntry findCurrentItem()
    {
        int day = Log.dayOfWeek();
        Vector daily = itemsForDay(day);

        for(int k = 0; k < daily.size(); k++)
        {
            ScheduleEntry w = (ScheduleEntry) daily.get(k);

            if(w.isActive())
            {
                return w;
            }
        }

        return null;
    }

    /**
     * Tab 1: draws only the rows that isNear reports for the intro scroller, so long texts do not
     * draw off-screen lines.
     */
    private void drawSelectList( FrameGraphics g )
    {
        fillArea(g, 9, this.getContentTop() + 5, width - 18, this.getContentHeight() - 10, 4, 55, 56);
        this.renderTo(g, this.panels[this.getSelectedIndex()][0]);

        for(int k = 0; k < this.panels[this.getSelectedIndex()][0].cellCount; k++)
        {
            if(this.panels[this.getSelectedIndex()][0].isNear(k))
            {
                // Row k's line sits cellSize * k + 6 pixels down inside the scroller's area.
                TextRenderer.drawString(g, (String) leftLines.get(k), 5, this.panels[this.getSelectedIndex()][0].cellSize * k + 6, 0, -1);
            }
        }

        this.drawFrame(g);
    }

    /**
     * Builds, for each entry that has an id list, one Item per id plus a 28-pixel tap region for
     * it. Needs at least 18 entries in leftNames, because the list is filled up to index 17.
     */
    private void buildOptionGrid()
    {
        int count = leftNames[0].length;
        // Item ids shown under each entry; entries without a row show none
        int[][] spec = new int[count][];
        spec[3] = new int[]{ 164, 174, 5 };
        spec[4] = new int[]{ 164, 175, 4 };
        spec[5] = new int[]{ 164, 248, 6 };
        spec[6] = new int[]{ 564, 428, 218 };
        spec[7] = new int[]{ 164, 562, 5 };
        spec[8] = new int[]{ 163, 5 };
        spec[9] = new int[]{ 7, 163 };
        spec[10] = new int[]{ 164, 310, 6 };
        spec[11] = new int[]{ 216, 4, 163 };
        spec[12] = new int[]{ 191, 599, 218 };
        spec[13] = new int[]{ 163, 192 };
        spec[14] = new int[]{ 163, 476 };
        spec[15] = new int[]{ 6, 163 };
        spec[16] = new int[]{ 8, 163, 354 };
        spec[17] = new int[]{ 6, 163 };
        // Entries whose spec row stays null keep null rows here and in optionRegions;
        // drawOptionPanel and getChildren both check for that.
        optionGrid = new Item[count][];

        optionRegions = new Scroller[count][];

        for(int k = 0; k < count; k++)
        {
            if(spec[k] == null)
            {
                continue;
            }

            optionGrid[k] = new Item[spec[k].length];
            optionRegions[k] = new Scroller[spec[k].length];

            for(int j = 0; j < spec[k].length; j++)
            {
                optionGrid[k][j] = new Item(spec[k][j], true);

                int id = optionGrid[k][j].id;

                // And binds tighter than or, so an item is unmarked when its entry is 3 or 6
                // (every such row has three ids, so j < 4 always holds), when its entry is 8, or
                // when its id is one of the three listed; for example entry 5 unmarks 164 and
                // leaves 248 and 6 as the Item constructor set them.
                if((k == 3 || k == 6) && j < 4 || k == 8 || id == 685 || id == 164 || id == 698)
                {
                    optionGrid[k][j].marked = false;
                }

                // Region j sits at x = j * 35 + 75, the same x that drawOptionPanel uses for slot
                // j, so the third item's region starts at 145.
                optionRegions[k][j] = new Scroller((byte) 1, j * 35 + 75, this.getContentTop() + this.height - 63, 28, 28, 1, 1);
            }
        }
    }

    /**
     * Tab 2: either the entry list with item icons or, when detailOpen, the opened entry's header,
     * wrapped detail text and item slots.
     */
    private void drawOptionPanel( FrameGraphics g )
    {
        fillArea(g, 7, this.getContentTop() + 5, width - 14, this.getContentHeight() - 10, 4, 55, 56);

        if(!detailOpen)
        {
            this.renderTo(g, this.panels[this.getSelectedIndex()][0]);

            for(int k = 0; k < this.panels[this.getSelectedIndex()][0].cellCount; k++)
            {
                if(this.panels[this.getSelectedIndex()][0].isNear(k))
                {
                    // Each visible row gets its own framed bar across the scroller width.
                    drawPanel(g, 0, k * this.panels[this.getSelectedIndex()][0].cellSize, this.panels[this.getSelectedIndex()][0].width, 26, -17, 84, 5, 1, 1);
                    Graphics.drawImage(g, 395, 0, 6, this.panels[this.getSelectedIndex()][0].cellSize * k + 8, 20);

                    if(this.panels[this.getSelectedIndex()][0].hoverIndex == k)
                    {
                        // A hovered row draws its title one pixel lower than the plain row below.
                        TextRenderer.drawString(g, leftNames[0][k], 22, this.panels[this.getSelectedIndex()][0].cellSize * k + 13, 0, -1);
                    }
                    else
                    {
                        TextRenderer.drawString(g, leftNames[0][k], 22, this.panels[this.getSelectedIndex()][0].cellSize * k + 12, 0, -1);
                    }

                    if(this.optionGrid != null && this.optionGrid[k] != null)
                    {
                        for(int j = 0; j < this.optionGrid[k].length; j++)
                        {
                            if(this.optionGrid[k][j] != null)
                            {
                                // Icons are right-aligned: with n items, icon j starts at width -
                                // n * 25 + j * 25, so three icons sit 75, 50 and 25 pixels from
                                // the right edge.
                                BarRenderer.drawFrame(g, 53, 0, this.panels[this.getSelectedIndex()][0].width - this.optionGrid[k].length * 25 + j * 25, k * this.panels[this.getSelectedIndex()][0].cellSize + 2, 22, 22);
                                BarRenderer.drawSprite(g, this.optionGrid[k][j].getTemplate().iconId, 0, this.panels[this.getSelectedIndex()][0].width - this.optionGrid[k].length * 25 + j * 25 + 12, k * this.panels[this.getSelectedIndex()][0].cellSize + 13, 95, (byte) 3);

                                if(this.optionGrid[k][j].marked)
                                {
                                    // Marked items get an extra overlay on top of their icon.
                                    BarRenderer.drawOverlay(g, 44, 0, this.panels[this.getSelectedIndex()][0].width - this.optionGrid[k].length * 25 + j * 25 + 2, k * this.panels[this.getSelectedIndex()][0].cellSize + 4, 80);
                                }
                            }
                        }
                    }
                }
            }

            this.drawFrame(g);
            // Drawn after the frame so it lies outside the list's clipped area.
            this.panels[this.getSelectedIndex()][0].drawAt(g, -4, -10);
        }
        else
        {
            this.renderTo(g, this.panels[this.getSelectedIndex()][2]);
            int k = this.panels[this.getSelectedIndex()][2].cellSize;

            drawPanel(g, 0, 0, this.panels[this.getSelectedIndex()][2].width, 26, -17, 84, 5, 1, 1);

            // Hovering the header lowers the title a pixel and dims the back image, the same
            // feedback the list rows give.
            if(this.panels[this.getSelectedIndex()][2].hoverIndex == 0)
            {
                TextRenderer.drawString(g, leftNames[0][selectedEntry], 22, 13, 0, -1);
                g.setAlpha(30);
                Graphics.drawImage(g, 398, 0, this.panels[this.getSelectedIndex()][2].width - 21, 5, 20);
                g.resetAlpha();
            }
            else
            {
                TextRenderer.drawString(g, leftNames[0][selectedEntry], 22, 12, 0, -1);
                Graphics.drawImage(g, 398, 0, this.panels[this.getSelectedIndex()][2].width - 22, 4, 20);
            }

            k = this.panels[this.getSelectedIndex()][2].cellSize;
            Graphics.drawImage(g, 396, 0, 6, 8, 20);

            this.drawFrame(g);

            this.renderTo(g, this.panels[this.getSelectedIndex()][1]);

            // The detail scroller was built in case 9980 with one row per entry of detailLines, so
            // j stays in range.
            for(int j = 0; j < this.panels[this.getSelectedIndex()][1].cellCount; j++)
            {
                TextRenderer.drawText(TextRenderer.regularFont, g, (String) detailLines.get(j), 2, this.panels[this.getSelectedIndex()][1].cellSize * j + 6, 0, -1, 0);
            }

            this.drawFrame(g);
            this.panels[this.getSelectedIndex()][1].drawAt(g, -12, -10);

            // The item slots appear only for entries whose optionGrid row exists.
            if(this.optionGrid != null && this.optionGrid.length > 0 && this.optionGrid[selectedEntry] != null)
            {
                TextRenderer.drawString(g, Strings.itemsTitle, 16, this.getContentTop() + this.height - 52, 0, -1);

                for(int j = 0; j < this.optionGrid[selectedEntry].length; j++)
                {
                    if(this.optionGrid[selectedEntry][j] != null)
                    {
                        // The slot equal to heldOption is drawn as selected.
                        BaseWidget.drawSlot(g, j * 35 + 75, this.getContentTop() + this.height - 72, this.optionGrid[selectedEntry][j], heldOption != null && heldOption.equals(this.optionGrid[selectedEntry][j]));
                    }
                }
            }
        }
    }

    private void buildScheduleGrid()
    {
        // Square cells of columnWidth, seven columns and three rows' height visible; the row count
        // comes from Log.ceilDiv of the day's entry count and 7.
        this.scheduleGrid = new GridPanel((byte) 1, 6, this.getContentTop() + 25, columnWidth * 7, columnWidth * 3, columnWidth, Log.ceilDiv(itemsForDay(selectedDay).size(), 7), 7);
    }

    /**
     * Tab 3: the guide list or, when altDetailOpen, one guide text; mirrors drawOptionPanel
     * without item icons or slots.
     */
    private void drawDetailPanel( FrameGraphics g )
    {
        fillArea(g, 7, this.getContentTop() + 5, width - 14, this.getContentHeight() - 10, 4, 55, 56);

        if(!altDetailOpen)
        {
            this.renderTo(g, this.panels[this.getSelectedIndex()][0]);

            for(int k = 0; k < this.panels[this.getSelectedIndex()][0].cellCount; k++)
            {
                if(this.panels[this.getSelectedIndex()][0].isNear(k))
                {
                    drawPanel(g, 0, k * this.panels[this.getSelectedIndex()][0].cellSize, this.panels[this.getSelectedIndex()][0].width, 26, -17, 84, 5, 1, 1);
                    Graphics.drawImage(g, 395, 0, 6, this.panels[this.getSelectedIndex()][0].cellSize * k + 8, 20);

                    if(this.panels[this.getSelectedIndex()][0].hoverIndex == k)
                    {
                        // Hovered rows draw their title one pixel lower, as on tab 2.
                        TextRenderer.drawString(g, rightNames[0][k], 22, this.panels[this.getSelectedIndex()][0].cellSize * k + 13, 0, -1);
                    }
                    else
                    {
                        TextRenderer.drawString(g, rightNames[0][k], 22, this.panels[this.getSelectedIndex()][0].cellSize * k + 12, 0, -1);
                    }
                }
            }

            this.drawFrame(g);
        }
        else
        {
            this.renderTo(g, this.panels[this.getSelectedIndex()][2]);
            int k = this.panels[this.getSelectedIndex()][2].cellSize;
            drawPanel(g, 0, 0, this.panels[this.getSelectedIndex()][2].width, 26, -17, 84, 5, 1, 1);

            if(this.panels[this.getSelectedIndex()][2].hoverIndex == 0)
            {
                TextRenderer.drawString(g, rightNames[0][secondarySelection], 22, 13, 0, -1);
                g.setAlpha(30);
                Graphics.drawImage(g, 398, 0, this.panels[this.getSelectedIndex()][2].width - 21, 5, 20);
                g.resetAlpha();
            }
            else
            {
                TextRenderer.drawString(g, rightNames[0][secondarySelection], 22, 12, 0, -1);
                Graphics.drawImage(g, 398, 0, this.panels[this.getSelectedIndex()][2].width - 22, 4, 20);
            }

            k = this.panels[this.getSelectedIndex()][2].cellSize;
            Graphics.drawImage(g, 396, 0, 6, 8, 20);

            this.drawFrame(g);
            this.renderTo(g, this.panels[this.getSelectedIndex()][1]);

            // Rows come from altDetailLines, which case 8980 sized the scroller to.
            for(int j = 0; j < this.panels[this.getSelectedIndex()][1].cellCount; j++)
            {
                TextRenderer.drawText(TextRenderer.regularFont, g, (String) altDetailLines.get(j), 2, this.panels[this.getSelectedIndex()][1].cellSize * j + 6, 0, -1, 0);
            }

            this.drawFrame(g);
            this.panels[this.getSelectedIndex()][1].drawAt(g, -12, -10);
        }
    }

    @Override
    public void paint( FrameGraphics g )
    {
        // The base menu is painted first, then the body of the selected tab.
        super.paint(g);

        switch(this.getSelectedIndex())
        {
            case 0:
                this.renderTo(g, this.panels[this.getSelectedIndex()][0]);
                int j;

                for(j = 0; j < this.panels[this.getSelectedIndex()][0].cellCount; j++)
                {
                    // This local hides the field of the same name for the rest of this case; both
                    // hold the same value.
                    int selectedDay = this.selectedDay;
                    // Day names use this colour, switched to -1 for the selected day, whose tab
                    // also gets panel style -20 instead of -19.
                    int len = -6488;

                    if(selectedDay == j)
                    {
                        len = -1;
                    }

                    drawPanel(g, this.columnX = j * this.columnWidth + 2, 0, this.columnWidth - 4, 18, selectedDay == j ? -20 : -19, 84, 5, 1, 1);
                    TextRenderer.drawText(TextRenderer.regularFont, g, Strings.dayNames[j], this.columnX + this.columnWidth / 2 - 2, TextRenderer.lineHeight(TextRenderer.regularFont) / 2 + 2, 2, len, -10275328);
                }

                this.drawFrame(g);

                Vector items = itemsForDay(selectedDay);

                if(items.size() > 0)
                {
                    // Counts cells row by row, so the entry at loc is in row loc / 7 and column
                    // loc % 7; for example entry 9 is drawn in row 1, column 2.
                    int loc = 0;
                    this.renderTo(g, this.scheduleGrid);

                    for(int r = 0; r < this.scheduleGrid.cellCount; r++)
                    {
                        for(int c = 0; c < this.scheduleGrid.columns; c++)
                        {
                            try
                            {
                                // Cells past the last entry of the day stay empty.
                                if(loc < items.size())
                                {
                                    ScheduleEntry y = (ScheduleEntry) items.get(loc);

                                    if(this.scheduleGrid.isNear(r))
                                    {
                                        // Every entry here already belongs to selectedDay, so this
                                        // amounts to isActive; active entries get panel style -21
                                        // and text colour -2560.
                                        boolean selected = y.isActive() && y.day == selectedDay;
                                        int white = selected ? -2560 : -6488;

                                        if(selected)
                                        {
                                            drawPanel(g, c * this.scheduleGrid.cellSize + 2, r * this.scheduleGrid.cellSize + 7, this.columnWidth - 6, this.rowHeight + 5, -21, 84, 5, 1, 1);
                                        }
                                        else
                                        {
                                            drawPanel(g, c * this.scheduleGrid.cellSize + 2, r * this.scheduleGrid.cellSize + 7, this.columnWidth - 6, this.rowHeight + 5, -14, 84, 5, 1, 1);
                                        }

                                        int tabs = y.lines.length;

                                        for(j = 0; j < tabs; j++)
                                        {
                                            // Wrapped name lines go first, one small-font line
                                            // apart, starting 15 pixels below the cell top.
                                            TextRenderer.drawText(FrameGraphics.fontById(75), g, y.lines[j], c * this.scheduleGrid.cellSize + this.columnWidth / 2 - 1, r * this.scheduleGrid.cellSize + 15 + j * TextRenderer.lineHeight(TextRenderer.smallFont), 2, white, -10275328);
                                        }

                                        // The time range is drawn on the line after the last name
                                        // line.
                                        TextRenderer.drawText(FrameGraphics.fontById(75), g, Log.formatTimeOfDay(y.startTime) + " - " + Log.formatTimeOfDay(y.endTime), c * this.scheduleGrid.cellSize + this.columnWidth / 2 - 1, r * this.scheduleGrid.cellSize + 15 + tabs * TextRenderer.lineHeight(TextRenderer.smallFont), 2, white, -10275328);

                                        // Outlines the cell whose index the grid holds as
                                        // pendingIndex, the same index onEvent uses to pick the
                                        // entry.
                                        if(loc == this.scheduleGrid.pendingIndex)
                                        {
                                            g.setColor(-1);
                                            g.drawRect(c * this.scheduleGrid.cellSize + 1, r * this.scheduleGrid.cellSize + 6, this.columnWidth - 5, this.rowHeight + 6);
                                        }
                                    }
                                }
                            }
                            catch(Exception e)
                            {
                            }

                            // Advanced outside the try so cell numbering stays in step even when a
                            // cell fails.
                            loc++;
                        }
                    }

                    this.drawFrame(g);
                }

                break;

            case 1:
                this.drawSelectList(g);
                break;

            case 2:
                this.drawOptionPanel(g);
                break;

            case 3:
                this.drawDetailPanel(g);
                break;
        }
    }

    @Override
    public void onEvent( Event c, int x, int z )
    {
        // The base class handles the event first, then the ids below.
        super.onEvent(c, x, z);

        // Ids 1020 to 1029 come from the day-tab strip; the tapped cell becomes the selected day
        // and the grid is rebuilt for its entry count.
        if(c.id >= 1020 && c.id < 1030 && c.source.pendingIndex >= 0)
        {
            this.selectedDay = c.source.pendingIndex;
            this.buildScheduleGrid();
        }

        // Fetched after any day change above, so the cases read the newly selected day.
        Vector items = this.itemsForDay(this.selectedDay);

        switch(c.id)
        {
            case 1010:

                // Only a tapped cell holding an entry is handled; taps on the grid's empty cells
                // do nothing.
                if(this.scheduleGrid.pendingIndex >= 0 && this.scheduleGrid.pendingIndex < items.size())
                {
                    // A membership of zero or below blocks joining here, as it blocks the Go button
                    // in case 1011.
                    if(PlayerState.get().membership <= 0)
                    {
                        this.popup = BaseWidget.showMessage(Strings.joinNotAllowedMessage, this, x, z, 180);
                        return;
                    }
                    else
                    {
                        ScheduleEntry y = (ScheduleEntry) items.get(scheduleGrid.pendingIndex);

                        // Entries with target -2 only show a message.
                        if(y.target == -2)
                        {
                            this.popup = BaseWidget.showMessage(Strings.cannotJoinMessage, this, x, z, 180);
                            return;
                        }
                        else if(y.mapId == 57)
                        {
                            // Entries with map 57 offer five locations; the popup returns ids 2001
                            // to 2005, handled in onLayerSetting.
                            Vector v = new Vector();
                            v.addElement(new MenuItem(2001, Strings.locationNames[0]));
                            v.addElement(new MenuItem(2002, Strings.locationNames[1]));
                            v.addElement(new MenuItem(2003, Strings.locationNames[2]));
                            v.addElement(new MenuItem(2004, Strings.locationNames[3]));
                            v.addElement(new MenuItem(2005, Strings.locationNames[4]));

                            if(v.size() > 0)
                            {
                                String[] words = new String[v.size()];
                                short[] categories = new short[v.size()];

                                // The popup Message takes parallel arrays of labels and ids built
                                // from the MenuItems in order.
                                for(int k = 0; k < v.size(); k++)
                                {
                                    MenuItem line = (MenuItem) v.elementAt(k);
                                    words[k] = line.label;
                                    categories[k] = (short) line.id;
                                }

                                this.popup = BaseWidget.openPopup(this, x, z, new Message(3000, categories, words));
                            }
                        }
                        else
                        {
                            // Any other entry asks for confirmation under action id 2001.
                            Game.getInstance().showConfirm(Log.format(Strings.joinConfirmFormat, y.name), 2001, this);
                            return;
                        }
                    }
                }

                break;

            // Reads the entry again through the grid's pendingIndex, so it relies on that index
            // still pointing at the entry that was confirmed.
            case 2001:
                ScheduleEntry y = (ScheduleEntry) items.get(scheduleGrid.pendingIndex);

                // An entry with a map travels there; otherwise a non-negative target is used, and
                // an entry with neither only closes the screen.
                if(y.mapId >= 0)
                {
                    Game.getInstance().pendingAction = new TravelAction(y.target, -1, -1, y.mapId, 0, 0);
                }
                else if(y.target >= 0)
                {
                    // Target 30 goes through the same main-event checks as the Go button's case
                    // 11.
                    if(y.target == 30)
                    {
                        if(!slotA.isActive())
                        {
                            Game.getInstance().showMessage(Strings.mainEventClosedMessage, -1);
                            // Returning here keeps the screen open after the message.
                            return;
                        }
                        else if(Game.getInstance().currentMapId == 86)
                        {
                            Game.getInstance().showMessage(Strings.alreadyAtMainEventMessage, -2560);
                        }
                        else
                        {
                            Game.getInstance().pendingAction = new TravelAction(86, 0, 0);
                        }
                    }
                    else
                    {
                        Game.getInstance().travelTo(y.target);
                    }
                }

                this.close();
                break;

            // Go button: each branch returns, so control never falls through into case 3000.
            case 1011:

                if(PlayerState.get().membership <= 0)
                {
                    Game.getInstance().showMessage(Strings.goNotAllowedMessage, -1);
                    return;
                }
                else
                {
                    // Maps the opened entry to a destination; entries without a case here just
                    // close the screen.
                    switch(this.selectedEntry)
                    {
                        case 2:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            Game.getInstance().travelTo(32);
                            break;

                        case 3:
                            Game.getInstance().travelTo(102);
                            break;

                        case 4:
                            Game.getInstance().travelTo(98);
                            break;

                        case 5:
                            Game.getInstance().travelTo(59);
                            break;

                        case 10:
                            Game.getInstance().travelTo(99);
                            break;

                        case 11:

                            if(!slotA.isActive())
                            {
                                Game.getInstance().showMessage(Strings.mainEventClosedMessage, -1);
                                return;
                            }
                            else if(Game.getInstance().currentMapId == 86)
                            {
                                Game.getInstance().showMessage(Strings.alreadyAtMainEventMessage, -2560);
                            }
                            else
                            {
                                Game.getInstance().pendingAction = new TravelAction(86, 0, 0);
                            }

                            break;
                    }

                    this.close();
                    return;
                }

            case 3000:
                // The item attached to the tapped region by createEventWithData in getChildren.
                heldOption = (Item) c.data;
                // The tooltip is anchored two pixels right of the tapped region.
                this.popup = Placeable.createTooltip(this, c.anchor.x + 2, c.anchor.y, 32, heldOption);
                TouchState.getInstance().reset();
                break;

            case 9980:

                // Ignored unless the list reports a tapped row.
                if(c.source.pendingIndex >= 0)
                {
                    this.selectedEntry = c.source.pendingIndex;

                    // The entry's text is split at the line separator and each part wrapped to the
                    // width less 48.
                    String[] details = Log.split(leftNames[1][this.selectedEntry], "\\n");
                    detailLines.clear();

                    for(int k = 0; k < details.length; k++)
                    {
                        detailLines.addAll(TextRenderer.wrap(TextRenderer.regularFont, details[k], width - 48));
                    }

                    // A new detail scroller replaces the old one so its row count matches
                    // detailLines; drawOptionPanel relies on that.
                    this.panels[2][1] = new Scroller((byte) 1, 13, this.getContentTop() + 45, width - 26, 105, 15, detailLines.size());
                    this.detailOpen = true;
                }

                break;

            case 9981:
                // Back from the header returns to the list; selectedEntry keeps its value.
                this.detailOpen = false;
                break;

            case 8980:

                // Same steps as case 9980, for the guide list on tab 3 and its own lines and
                // scroller.
                if(c.source.pendingIndex >= 0)
                {
                    this.secondarySelection = c.source.pendingIndex;

                    String[] details = Log.split(rightNames[1][this.secondarySelection], "\\n");
                    altDetailLines.clear();

                    for(int k = 0; k < details.length; k++)
                    {
                        altDetailLines.addAll(TextRenderer.wrap(TextRenderer.regularFont, details[k], width - 48));
                    }

                    this.panels[3][1] = new Scroller((byte) 1, 13, this.getContentTop() + 45, width - 26, 120, 15, altDetailLines.size());
                    this.altDetailOpen = true;
                }

                break;

            case 8981:
                // Back to the guide list.
                this.altDetailOpen = false;
                break;
        }
    }

    /**
     * Runs each frame: animates every scroller, then decides whether the Go button is visible.
     */
    @Override
    public void onUpdate()
    {
        for(int k = 0; k < this.panels.length; k++)
        {
            // A page whose panels were never built (panels[1] when the intro could not be read)
            // is skipped.
            for(int j = 0; this.panels[k] != null && j < this.panels[k].length; j++)
            {
                if(this.panels[k][j] != null)
                {
                    this.panels[k][j].animate();
                }
            }
        }

        if(this.scheduleGrid != null)
        {
            this.scheduleGrid.animate();
        }

        // Visible only while an entry from 2 to 11 is open on tab 2, the range case 1011 can send
        // somewhere.
        if(this.detailOpen && this.selectedEntry > 1 && this.selectedEntry < 12)
        {
            this.controls.setHidden(false);
        }
        else
        {
            this.controls.setHidden(true);
        }
    }

    /**
     * Adds one event source per interactive area of the current tab, so only the visible tab's
     * scrollers receive input.
     */
    @Override
    public Vector getChildren()
    {
        Vector components = super.getChildren();

        switch(this.getSelectedIndex())
        {
            case 0:

                // Tab 0 has a single strip scroller, so this adds id 1020, inside the 1020 to 1029
                // range onEvent checks.
                for(int k = 0; k < this.panels[this.getSelectedIndex()].length; k++)
                {
                    components.addElement(this.panels[this.getSelectedIndex()][k].createEvent(1020 + k, this));
                }

                if(this.scheduleGrid != null)
                {
                    components.addElement(this.scheduleGrid.createEvent(1010, this));
                }

                break;

            case 1:

                for(int k = 0; k < this.panels[this.getSelectedIndex()].length; k++)
                {
                    // Scrolling the intro sends 1030, which onEvent's switch has no case for,
                    // leaving it to super.onEvent.
                    components.addElement(this.panels[this.getSelectedIndex()][k].createEvent(1030, this));
                }

                break;

            case 2:

                // The list and the detail view swap inputs, so a tap on a hidden list row cannot
                // open another entry.
                if(!this.detailOpen)
                {
                    components.addElement(this.panels[this.getSelectedIndex()][0].createEvent(9980, this));
                }
                else
                {
                    components.addElement(this.panels[this.getSelectedIndex()][2].createEvent(9981, this));
                    components.addElement(this.panels[this.getSelectedIndex()][1].createEvent(1030, this));

                    // Entries without items have no regions, so only the header and text scroller
                    // take input.
                    if(this.optionRegions[this.selectedEntry] != null)
                    {
                        for(int k = 0; k < this.optionRegions[this.selectedEntry].length; k++)
                        {
                            if(this.optionRegions[this.selectedEntry][k] != null)
                            {
                                components.addElement(this.optionRegions[this.selectedEntry][k].createEventWithData(3000, this, optionGrid[this.selectedEntry][k]));
                            }
                        }
                    }
                }

                break;

            case 3:

                if(!this.altDetailOpen)
                {
                    components.addElement(this.panels[this.getSelectedIndex()][0].createEvent(8980, this));
                }
                else
                {
                    components.addElement(this.panels[this.getSelectedIndex()][2].createEvent(8981, this));
                    // The guide text scroller sends 2030, which like 1030 has no case in onEvent's
                    // switch.
                    components.addElement(this.panels[this.getSelectedIndex()][1].createEvent(2030, this));
                }

                break;
        }

        return components;
    }

    /**
     * Receives the location chosen in the popup opened by case 1010; each choice calls chooseItem
     * with its own fixed values, and the screen closes whether or not travel was queued.
     */
    @Override
    public void onLayerSetting( int actionId, Object value, AbstractLayer channel )
    {
        switch(actionId)
        {
            case 2001:
                chooseItem(57, 958, 443);
                this.close();
                break;

            case 2002:
                chooseItem(65, 906, 137);
                this.close();
                break;

            case 2003:
                chooseItem(87, 969, 150);
                this.close();
                break;

            case 2004:
                chooseItem(79, 1036, 141);
                this.close();
                break;

            case 2005:
                chooseItem(73, 751, 178);
                this.close();
                break;
        }
    }

}
