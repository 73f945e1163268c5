/*
 * Runs a screen for picking one of the account's pages or creating a new one, in two modes that
 * setMode switches between: a list mode showing pages in a three-column carousel with empty slots,
 * and a creation mode with slot icons, a description scroller, a preview and a name field. receive
 * takes a server packet, reuses or installs this scene and calls loadPages, which fills the static
 * items array and pageList before layoutItems rebuilds the panel. On each update onUpdate steps
 * animations and sets button states; paint draws the current mode; getChildren rebuilds hit areas
 * whose ids onEvent and onLayerSetting dispatch. Picking a page sends openItem's packet and
 * confirming a name sends submitInput's packet, both followed by the loading screen.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public class PageMenu extends Display {

    /**
     * Shared by every PageMenu because it is static; loadPages replaces it with max(pageCount, 3)
     * entries, null marking an empty slot, and its length sets the list panel's cell count and the
     * confirm button's full check.
     */
    private static ItemSlot[] items = new ItemSlot[3];

    /**
     * False for the page list, true for creation; only setMode changes it, and paint, getChildren,
     * onUpdate and the button handlers branch on it.
     */
    private boolean inMenu;

    /**
     * Left x of the confirm button in list mode (back sits 82 to its right), recomputed on every
     * setMode call.
     */
    private int selectionX;
    /**
     * Set only in creation mode, to width - 110; before that it is 0, so back is first made at x
     * 17 and then moved by setMode.
     */
    private int labelX;
    private int spacing;

    /**
     * In list mode a 348-wide strip of 116-pixel cells, one per items slot; in creation mode
     * setSlot replaces it with the 110x84 description scroller whose rows are the title and the
     * wrapped lines.
     */
    private Scroller panel;
    private Button confirmButton;
    private Button backButton;
    private Button extraButton;

    /**
     * Exists only in creation mode; setMode(false) pops it from the layers and nulls it, so code
     * reached in list mode checks it for null.
     */
    private TextInputField input;
    private int selected;

    /**
     * Slot chosen in creation mode, 0 to 8 from the icon events; it indexes the slot titles and
     * the highlighted icon, and it is the byte submitInput sends.
     */
    private int currentSlot;
    private int cursorIndex;
    /**
     * Index into items read by clearSelection and refreshState; setMode(false) and loadPages set
     * it to 0.
     */
    private int pageIndex;
    /**
     * Rebuilt on each setMode; while either list reports moving, pages, the preview and most hit
     * areas are held back and onUpdate changes the buttons' enabled flags.
     */
    private ScrollState menuList;
    private ScrollState iconList;

    /**
     * How far pageList is rotated in the carousel, kept in 0..size-1 by the 2005/2006 handlers;
     * paint and the 3000 handler add it to cell indexes.
     */
    private int carouselOffset;
    /**
     * 15 in alt mode, else 0; moves the Exit label and its 4000 hit area down by that many pixels.
     */
    private int offsetY;

    /**
     * Time of the last auto-select attempt in onUpdate, keeping attempts more than 5000 ms apart.
     */
    private long lastUpdate;

    private short delay = 22;
    /**
     * Passed as image ids to the icon cells in creation mode: row 0 for the left half of all five
     * cells, row 1 for the right half of the first four, so nine choices are drawn.
     */
    private byte[][] keyCodes = {{'D','E','F','G','H'}, {'W','X','Y','Z'}};

    /**
     * Wrapped description lines from setSlot; paint draws line i in scroller row i + 1, below the
     * title row.
     */
    private String[] labels = null;

    private float scale = 1.0f;

    /**
     * The pages loadPages read, in server order and with no empty slots; carousel drawing,
     * auto-select and the indexes sent by openItem all refer to it.
     */
    private Vector pageList = new Vector();
    /**
     * Preview of the slot being created, rebuilt by each setSlot and drawn only once the creation
     * frame has finished growing.
     */
    private ItemSlot focusedPage = null;

    /**
     * Progress of the creation frame animation; paint adds 10 per frame, and setMode and slot
     * events reset it to 0 so the frame grows again.
     */
    private int scrollOffset = 0;

    /**
     * Its entries, the names of the AppController pages after the first, only bound the random
     * pick in setMode.
     */
    private Message message;
    private BackgroundEffect[] sprites;

    /**
     * Made in the constructor after setMode(false) has built the list panel, so their positions
     * follow that panel; onUpdate sets their enabled flags on every update.
     */
    private Button leftArrow;
    private Button rightArrow;

    /**
     * Builds the description scroller for the slot: slots 5 and up reuse the description of slot -
     * 5 (slot 7 uses entry 2) while titles use the slot itself, and the cell count is the wrapped
     * line count plus one for the title row. A fresh preview unit carrying the slot is made with
     * facing 1, frame 1 and state 0.
     */
    private void setSlot(int slot){
        currentSlot = slot;
        panel = new Scroller((byte) 1, width - 119, 9, 110, 84, 14,
                (labels = TextStyle.wrapToArray(TextStyle.modeNormal, (AppController.altMode ? Strings.slotDescriptionsAlt : Strings.slotDescriptions)[slot - (slot < 5 ? 0 : 5)], 110)).length + 1);
        focusedPage = new ItemSlot(this, null);
        focusedPage.unit = new PlayerUnit();
        focusedPage.unit.slot = (byte) currentSlot;
        focusedPage.unit.facing = 1;
        focusedPage.unit.frame = 1;
        focusedPage.unit.state = 0;
    }

    // The widgets of the open window of that name are taken off (none open: nothing happens).
    private void clearPanel(String name) {
        Display panel = findByName(name);
        if (panel != null) {
            panel.children.clear();
        }
    }

    // After a request that takes the player on (a character picked or made), the answer is awaited.
    private void reconnect() {
        Game.showLoading();
    }

    /**
     * Switches mode and lays the screen out again; since it runs on every switch, confirm and back
     * are made only the first time and only moved afterwards. scrollOffset returns to 0 so the
     * creation frame grows again.
     */
    private void setMode(boolean mode){
        inMenu = mode;
        scrollOffset = 0;
        refreshState();
        if (confirmButton == null) {
            confirmButton = addButton(0, 0, Strings.confirm, this, 2007, 15);
            confirmButton.setSize(48, 20);
        }
        if (backButton == null) {
            backButton = addButton(labelX + 17, height - 28, Strings.back, this, 2008, 15);
            backButton.setSize(48, 20);
        }

        if (!mode) {
            pageIndex = 0;
            selectionX = ClientContext.getInstance().margin + 20;

            // Windows narrower than 350 put the confirm button at x 5 instead of after the margin.
            if (AppController.getInstance().width < 350){
                selectionX = 5;
            }

            spacing = 8;

            confirmButton.setPosition(selectionX, height - 23);
            backButton.setPosition(selectionX + 82, height - 23);

            // One list cell per items slot, so the slot count from loadPages decides how many
            // columns exist.
            menuList = new ScrollState(0, 0, AppController.getInstance().height + 100, 1, (byte) 7, items.length, 80);
            // The name field is popped from the layers before layoutItems so it stops taking input
            // in list mode.
            if (this.input != null) {
                popLayer(this.input);
                this.input = null;
            }
            layoutItems();

        } else {
            delay = 16;
            // A random entry index seeds both selected and cursorIndex.
            this.selected = cursorIndex = Log.randomInt(this.message.entries.length);
            selected = (selected != 2 ? 1 : 0);
            refreshState();
            spacing = 20;
            selectionX = 15 + ClientContext.getInstance().margin;
            labelX = width - 110;
            input = addTextField(AppController.getInstance().width / 2 - 50, height - 29, 100, Strings.namePrompt, this, 0);
            // the name's length, set after the field is made as every other field's maxLength is;
            // the field keeps its place, clear of Back
            input.maxLength = 12;
            confirmButton.setPosition(AppController.getInstance().width - 57, height - 26);
            backButton.setPosition(ClientContext.getInstance().margin + 9, height - 26);

            // Creation mode uses a single list cell and a five-cell icon column of 34-pixel cells
            // at the margin; each icon cell holds two choices side by side.
            menuList = new ScrollState(0, 0, AppController.getInstance().height + 100, 1, (byte) 7, 1, 80);
            iconList = new ScrollState(ClientContext.getInstance().margin, 0, 0, 2, (byte) 1, 5, 34);

            layoutItems();
        }
    }

    /**
     * Asks the server to take the page at the given pageList index. It blocks the calling thread
     * in 100 ms sleeps until the controller is ready, then writes the index byte and, when the
     * last message is of kind 5, an int parsed from its second part. If parsing or sending throws,
     * the error is only logged and the loading screen is not shown; the packet is closed in
     * finally either way.
     */
    private void openItem(final int index){
        Packet packet = null;
        try {
            // Wait until the connection is ready
            while (!AppController.getInstance().isReady()){
                Thread.sleep(100);
            }
            // The pending flag is cleared before Placeable.resetAll, so the reset runs once.
            if (AppController.getInstance().resetPending) {
                AppController.getInstance().resetPending = false;
                Placeable.resetAll();
            }

            packet = Packet.create((byte) -127);
            packet.writeByte(index);

            if (AppController.getInstance().lastMessage.kind == 5) {
                packet.writeInt(Integer.parseInt(AppController.getInstance().lastMessage.parts[1].trim()));
            }

            packet.send();

            reconnect();
        } catch (Exception e) {
            Log.logException(e);
        } finally {
            if (packet != null) {
                packet.close();
            }
        }
    }

    /**
     * Copies the skin of the page at pageIndex into cursorIndex; an empty slot leaves cursorIndex
     * unchanged.
     */
    private void clearSelection(){
        if (items[pageIndex] != null) {
            cursorIndex = items[pageIndex].unit.skin;
            refreshState();
        }
    }

    /**
     * In list mode builds a 348-wide panel of 116-pixel cells, 80 above the bottom, and centres
     * it: a 480-wide window puts it at x 66. Clearing each page's dirty flag makes paint load
     * every page's view again. In creation mode a random slot is chosen through setSlot instead.
     */
    private void layoutItems(){
        if (!inMenu){
            panel = new Scroller((byte) 0, 0, AppController.getInstance().height - 80, 348, 80, 116, items.length);
            panel.setPosition((AppController.getInstance().width - panel.width) / 2, panel.y);
            clearSelection();
            for (int i = 0; i < items.length; i++){
                if (items[i] != null){
                    items[i].dirty = false;
                }
            }
        } else {
            setSlot(Log.randomInt(9));
        }
    }

    private void refreshState() {
        if (!inMenu && items[pageIndex] != null) {
            PlayerUnit selected = items[pageIndex].unit;
        }
    }

    /**
     * Draws one frame and ends by asking for the next repaint, so it keeps running while the scene
     * is shown.
     */
    @Override
    public void paint(FrameGraphics g){
        // The exit and back actions set the countdown to 50; it loses one per frame, and at zero
        // the app shuts down and nothing more is drawn.
        if (ClientContext.getInstance().exitCountdown > 0){
            ClientContext.getInstance().exitCountdown--;
            if (ClientContext.getInstance().exitCountdown == 0){
                AppController.getInstance().shutdown();
                return;
            }
        }
        g.drawRegion(ClientContext.background, 0, 0, ClientContext.background.width, ClientContext.background.height, 0, AppController.getInstance().width / 2, AppController.getInstance().height / 2, FrameGraphics.getViewWidth(), FrameGraphics.getViewHeight(), 3);

        for (int i = 0; i < sprites.length; i++) {
            sprites[i].draw(g);
        }

        if (!inMenu){
            Graphics.drawImage(g, 29, -360, 32, AppController.getInstance().height - (60 - offsetY), 33);
            TextStyle.drawRight(TextStyle.modeNormal, g, "Exit", 36, AppController.getInstance().height - (112 - offsetY), 2, 0xffffFFff, 0xFFFFF600);
            // Coordinates after this are relative to the panel's origin.
            translateBy(g, panel.x, panel.y);

            for (int i = 0; i < menuList.cells.size() && i < 3; i ++){
                Placeable button = (Placeable) menuList.cells.elementAt(i);
                Graphics.drawImage(g, 16, 0, panel.cellSize * i + panel.cellSize / 2, button.y + panel.height, 33);
            }

            for (int i = 0; i < menuList.cells.size(); i ++){
                Placeable button = (Placeable) menuList.cells.elementAt(i);

                // Cells 0, 1 and 2 land in the middle, right and left columns: with cellSize 116,
                // x is 174, 290 and 58.
                int pageX = panel.cellSize * (i + 1) + panel.cellSize / 2;
                int nameY = button.y + 8;

                if (i == 2) pageX = panel.cellSize / 2;

                // Pages are not drawn while the list is still sliding.
                if (!menuList.moving) {
                    if (i < pageList.size()) {
                        // One subtraction suffices because both i and carouselOffset are below the
                        // size: with three pages and offset 2, cell 1 draws page 0.
                        int drawIndex = i + carouselOffset;
                        if (drawIndex >= pageList.size()) {
                            drawIndex -= pageList.size();
                        }
                        ItemSlot page = (ItemSlot) pageList.get(drawIndex);

                        page.unit.setPosition(pageX, nameY);
                        // The dirty flag makes each page load its view once, until layoutItems
                        // clears the flag.
                        if (!page.dirty) {
                            page.dirty = true;
                            page.load();
                        }

                        if (page.view.tryRotate()) {
                            // Рендерим название страницы
                            TextStyle.drawRight(TextStyle.modeBold, g, page.unit.name, pageX, page.unit.y - 56, 2, 0xffffFFff, 0xff000000);

                            // Рендерим описание
                            TextStyle.drawRight(TextStyle.modeNormal, g, Strings.iconPrefix + page.unit.getIcon(), pageX, page.unit.y - 66, 2, 0xFFFFF600, 0xff000000);

                            Graphics.drawImage(g, 642, 0, page.unit.x, page.unit.y, 3);
                            page.unit.draw(g);
                        } else {
                            page.view.draw(g);
                        }
                    }
                    else {
                        // Cells past the pages that were read show the empty-slot picture and
                        // label.
                        Graphics.drawImage(g, 57, 0, pageX, button.y + 48, 3);
                        TextStyle.drawRight(TextStyle.modeBold, g, Strings.emptySlot, pageX, button.y + 63, 2, 0xffffFFff, 0xff000000);
                    }
                }
            }
        } else {
            Placeable button = (Placeable) menuList.cells.firstElement();
            Graphics.drawImage(g, 16, 0, AppController.getInstance().width / 2, AppController.getInstance().height + button.y, 33);

            for (int i = 0; i < iconList.cells.size(); i ++) {
                Placeable cell = (Placeable) iconList.cells.elementAt(i);
                int keyCode = keyCodes[0][i];
                Graphics.drawImage(g, keyCode, 0, cell.x + 5, cell.y + 6, 20);
                if (i < 4) {
                    keyCode = keyCodes[1][i];
                    Graphics.drawImage(g, keyCode, 0, cell.x + 45, cell.y + 6, 20);
                }
            }

            // Slots 0-4 highlight the left half of cell currentSlot, slots 5 and up the right half
            // of cell currentSlot - 5: slot 7 marks the right half of cell 2.
            if (currentSlot < 5) {
                Placeable header = (Placeable) iconList.cells.get(currentSlot);
                Graphics.drawImage(g, 97, 0, header.x + 4, header.y + 5, 20);
            } else {
                Placeable header = (Placeable) iconList.cells.get(currentSlot - 5);
                Graphics.drawImage(g, 97, 0, header.x + 44, header.y + 5, 20);
            }

            // Grow the frame by 10 per frame until it covers the panel
            int frameWidth = scrollOffset < panel.width + 10 || scrollOffset < panel.height + 10 ? scrollOffset + 10 : scrollOffset;
            scrollOffset = frameWidth;
            // With the 110x84 panel the offset climbs 10, 20 and so on up to 120 and then stops,
            // since growth lasts until it reaches both width + 10 and height + 10; the drawn width
            // is capped at 120 and the height at 94.
            frameWidth = frameWidth > panel.width + 10 ? panel.width + 10 : frameWidth;
            int frameHeight = scrollOffset > panel.height + 10 ? panel.height + 10: scrollOffset;

            fillArea(g, panel.x - 5, panel.y - 5, frameWidth, frameHeight, 0x3D, 0x37, 0x38);

            // Contents appear only with both lists at rest and the frame complete, so each slot
            // change replays the frame before any text shows.
            if (!menuList.moving && !iconList.moving && scrollOffset >= panel.width + 10 && scrollOffset >= panel.height + 10) {
                int centerX = AppController.getInstance().width / 2;
                int centerY = AppController.getInstance().height - 72;
                focusedPage.unit.setPosition(centerX, centerY);
                if (!focusedPage.dirty) {
                    focusedPage.dirty = true;
                    focusedPage.load();
                }
                if (focusedPage.view.tryRotate()) {
                    Graphics.drawImage(g, 642, 0, focusedPage.unit.x, focusedPage.unit.y, 3);
                    focusedPage.unit.draw(g);
                } else {
                    focusedPage.view.draw(g);
                }

                // The title takes the first scroller row at cellSize / 2; line i goes in row i + 1
                // and is drawn only when the scroller reports it near, which skips rows scrolled
                // away.
                renderTo(g, panel);
                String description = (AppController.altMode ? Strings.slotTitlesAlt : Strings.slotTitles)[currentSlot];
                int titleY = panel.cellSize / 2;
                TextStyle.drawRight(TextStyle.modeBold, g, description, 3, titleY, 0, 0xFFCC00FF, 0);

                for (int i = 0; i < labels.length; i++) {
                    if (panel.isNear(i)) {
                        TextStyle.drawRight(TextStyle.modeNormal, g, labels[i], 3, panel.cellSize * (i + 1) + panel.cellSize / 2, 0, 0xFFFFE6A8, 0);
                    }
                }

                drawFrame(g);
            }
        }

        // Рисуем табличку по центру снизу
        if (Placeable.showSign) {
            int centerX = AppController.getInstance().width / 2;
            int signY = AppController.getInstance().height - 52;
            int textColor = 0xFFFFF600;
            TextStyle.drawFramed(TextStyle.modeNormal, g, Strings.signText, centerX, signY, 2, textColor, 2, 1, 0);
        }

        // Requesting the next frame keeps the animations and the exit countdown moving.
        Game.repaintAll();
    }

    /**
     * Dispatches the hits built by getChildren: 4000 starts the exit countdown, 1000 + n picks
     * slot n in creation mode, 3000 maps a tapped column to a page or to creation, and 3001 opens
     * the page whose area was hit.
     */
    @Override
    public void onEvent(final Event event, final int left, final int top) {
        final int id = event.id;
        // the buttons (confirm/back 2007/2008, the carousel arrows 2005/2006) are answered by the
        // callback
        if (id >= 2005 && id <= 2008) {
            onLayerSetting(id, event.data, event.layer);
            return;
        }
        if (id == 4000) {
            clearPanel(Strings.exitTitle);
            Flags.closeRequested = true;
            ClientContext.getInstance().exitCountdown = 50;
            Game.repaintAll();
        } else if (id >= 1000 && id < 2000) {
            final int n = id - 1000;
            // Only n from 0 to 8 changes the slot; a 1009 hit is ignored.
            if (n < 9) {
                setSlot(n);
                // The frame restarts for the new slot.
                scrollOffset = 0;
            }
            Game.repaintAll();
        } else if (id == 3000) {
            final int index = event.source.pendingIndex;
            if (index >= 0) {
                int realIndex;
                // Column 0 shows cell 2 and columns 1 and 2 show cells 0 and 1, so the index maps
                // back through carouselOffset: with offset 1, column 2 gives page 2.
                if (index == 0) {
                    realIndex = index + carouselOffset + 2;
                } else {
                    realIndex = index + carouselOffset - 1;
                }
                // Wrapping applies only with more than three pages; otherwise an index past the
                // end counts as an empty column, so with two pages and offset 0 the left column
                // gives 2, which opens creation mode.
                if (pageList.size() > 3 && realIndex >= pageList.size()){
                    realIndex -= pageList.size();
                }
                if (realIndex >= 0 && realIndex < pageList.size()) {
                    openItem(realIndex);
                } else {
                    setMode(true);
                }
            }
        } else if (id == 3001) {
            // The event carries the ItemSlot, and its position in pageList is the index sent.
            openItem(pageList.indexOf(event.data));
        }
    }

    @Override
    public void onUpdate(){
        try {
            long now = Log.currentTimeMillis();
            // Every 5 seconds try to pick the page matching the player's name
            if (AppController.autoSelect > 0 && now - lastUpdate > 5000){
                lastUpdate = now;
                // With no player name the first page is taken; otherwise the first page whose name
                // matches ignoring case. autoSelect becomes 2 before the request, and any
                // exception here is swallowed so the animation steps below still run.
                if (PlayerUnit.getInstance().name.length() == 0 && pageList.size() > 0) {
                    AppController.autoSelect = 2;
                    openItem(0);
                } else for (int i = 0; i < pageList.size(); i++){
                    if (((ItemSlot) pageList.get(i)).unit.name.toLowerCase().equals(PlayerUnit.getInstance().name.toLowerCase())) {
                        AppController.autoSelect = 2;
                        openItem(i);
                        break;
                    }
                }
            }
        } catch (Exception ignored){}

        for (int i = 0; i < sprites.length; i++) {
            sprites[i].animate();
        }

        if (panel != null) panel.animate();
        if (menuList != null) {
            // Speed is forced to 5 before each step.
            menuList.speed = 5;
            menuList.step();
        }
        if (iconList != null) {
            iconList.speed = 5;
            iconList.step();
        }

        // A Button's enabled flag greys it and takes its area away. So the 2005/2006 arrows are
        // live only in list mode with the list at rest and more than three pages to turn over.
        if (!inMenu && menuList != null && !menuList.moving) {
            if (pageList.size() > 3) {
                leftArrow.setEnabled(false);
                rightArrow.setEnabled(false);
            } else {
                leftArrow.setEnabled(true);
                rightArrow.setEnabled(true);
            }
        } else {
            leftArrow.setEnabled(true);
            rightArrow.setEnabled(true);
        }

        // With the same flag: while either list is missing or still moving, both buttons are
        // greyed; once both lists are at rest, confirm and back are live in menu mode only (the
        // name field does not read the flag).
        if (menuList == null || menuList.moving || iconList == null || iconList.moving){
            if (input != null){
                input.setEnabled(true);
            }
            if (backButton != null){
                backButton.setEnabled(true);
            }
            if (confirmButton != null){
                confirmButton.setEnabled(true);
            }
            if (extraButton != null){
                extraButton.setEnabled(inMenu);
            }
        } else {
            if (input != null) {
                input.setEnabled(false);
            }
            if (backButton != null) {
                backButton.setEnabled(!inMenu);
            }
            if (confirmButton != null) {
                confirmButton.setEnabled(!inMenu);
            }
            if (extraButton != null) {
                extraButton.setEnabled(inMenu);
            }
        }

        // Every page unit is parked at (-100, -100) before refresh; paint gives a visible position
        // only to the pages it draws in that frame.
        for (int i = 0; i < items.length; i++){
            if (items[i] != null){
                items[i].unit.setPosition(-100, -100);
                items[i].refresh(i);
            }
        }

        if (focusedPage != null) {
            // The preview refreshes with index 3 and is held in pose 2.
            focusedPage.refresh(3);
            focusedPage.unit.pose = 2;
        }

    }

    /**
     * Rebuilds the hit areas on every call from current positions; areas inside a moving list are
     * left out, so taps during a slide do nothing.
     */
    @Override
    public Vector getChildren(){
        Vector events = new Vector();
        int i;
        int x1;
        int y1;
        int x2;
        int y2;
        if (!inMenu){
            x1 = 5;
            // The Exit area runs from 123 to 103 above the bottom, around the label drawn 112
            // above it, and moves with offsetY like the label.
            y1 = AppController.getInstance().height - (123 - offsetY);
            x2 = 60;
            y2 = AppController.getInstance().height - (103 - offsetY);
            events.addElement(new Event(4000, x1, y1, x2, y2, null, this, null));
            if (!menuList.moving) {
                events.addElement(panel.createEvent(3000, this));
                for (i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        PlayerUnit unit = items[i].unit;
                        // Each page's box comes from its unit's bounds shifted by the panel
                        // origin, with the unit's y as the bottom edge.
                        x1 = panel.x + unit.getLeft();
                        y1 = panel.y + unit.getTop();
                        x2 = panel.x + unit.getRight();
                        y2 = panel.y + unit.y;
                        events.addElement(new Event(3001, x1, y1, x2, y2, panel, this, items[i]));
                    }
                }
            }
        } else {
            x1 = panel.x;
            y1 = panel.y;
            x2 = x1 + panel.width;
            y2 = y1 + panel.height;
            // The panel area has id 2001, which onEvent does not act on.
            events.addElement(new Event(2001, x1, y1, x2, y2, panel, this));
            if (!iconList.moving) {
                for (i = 0; i < iconList.cells.size(); i++) {
                    Placeable cell = (Placeable) iconList.cells.elementAt(i);
                    // Each icon cell gives two areas, 1000 + i from cell.x + 5 and 1005 + i from
                    // cell.x + 42, matching the two images paint draws in the cell.
                    x1 = cell.x + 5;
                    y1 = cell.y + 5;
                    x2 = ClientContext.getInstance().margin + 5 + cell.width;
                    y2 = cell.y + 5 + cell.height;
                    events.addElement(new Event(1000 + i, x1, y1, x2, y2, null, this));
                    x1 = cell.x + 42;
                    y1 = cell.y + 5;
                    x2 = ClientContext.getInstance().margin + 42 + cell.width;
                    y2 = cell.y + 5 + cell.height;
                    events.addElement(new Event(1005 + i, x1, y1, x2, y2, null, this));
                }
            }
        }
        return events;
    }

    @Override
    public void onPause() {
    }

    /**
     * Whenever Keys.pressed[12] is set at release, the mode flips.
     */
    @Override
    public void release() {
        if (Keys.pressed[12])
            setMode(!inMenu);
    }

    /**
     * The account's characters from the server (the answer to the login or to a new character):
     * a login's account is kept for the saved accounts, and the character choice becomes the
     * scene unless it is already.
     */
    public static void receive(Packet packet) throws IOException {
        ClientContext.cancelWaiting();
        LoginScreen login = LoginScreen.getInstance();
        // Only a -124 packet with a stored login name saves the account.
        if (packet.command == -124 && login != null && login.username != null) {
            LoginScreen.saveAccount(login.username, login.password);
        }
        PageMenu menu;
        if (AppController.getInstance().scene instanceof PageMenu) {
            menu = (PageMenu) AppController.getInstance().scene;
        } else {
            menu = new PageMenu();
            AppController.getInstance().changeScene(menu);
        }
        menu.loadPages(packet);
        // a new character was made: the list shows it
        if (menu.inMenu) {
            menu.setMode(false);
        }
    }

    /**
     * Reads a count byte and then that many pages, each an int id followed by the unit's own
     * fields. The slot array is at least three long, so one page gives [page, null, null] and five
     * pages give five slots; a count of zero or below leaves three empty slots. pageList is
     * cleared first, so the pages replace the old ones.
     */
    public void loadPages(Packet packet) throws IOException {
        byte pageCount = packet.reader.readByte();
        final byte slotCount = (byte)((pageCount >= 3) ? pageCount : 3);
        pageList.clear();
        items = new ItemSlot[slotCount];
        for(byte i = 0; i < pageCount; ++i){
            try {
                items[i] = new ItemSlot(this, null);
                items[i].unit = new PlayerUnit(packet.reader.readInt());
                items[i].unit.read(packet);
                items[i].unit.facing = 1;
                items[i].unit.frame = 1;
                items[i].unit.state = 0;
                items[i].dirty = false;
                pageList.add(items[i]);
            } catch (Exception e) {
                // A page that fails to read is logged, its slot left empty, and ends the loop;
                // pages read before it stay in pageList.
                Log.logException(e);
                items[i] = null;
                break;
            }
        }
        this.pageIndex = 0;
        // layoutItems rebuilds the panel for the new slot count.
        layoutItems();
    }

    @Override
    public void onSetting(final int id, final Object o) {
    }

    /**
     * Answers the buttons: 2008 is back, 2007 confirm, and 2005 and 2006 turn the carousel.
     */
    @Override
    public void onLayerSetting(final int id, final Object o, final AbstractLayer e) {
        switch (id) {
            case 2008: {
                // In the list, back starts the same exit countdown as the Exit area; in creation
                // it returns to the list.
                if (!inMenu){
                    clearPanel(Strings.backTitle);
                    Flags.closeRequested = true;
                    ClientContext.getInstance().exitCountdown = 50;

                } else {
                    setMode(false);
                }
                break;
            }
            case 2007: {
                try {
                    if (!inMenu) {
                        // Confirm in the list opens creation only while a slot is empty: three
                        // pages in three slots show the full message in red instead.
                        int count = 0;
                        for (int i = 0; i < items.length; i++) {
                            if (items[i] != null) {
                                count++;
                            }
                        }
                        if (count != items.length) {
                            setMode(true);
                        } else
                            AppController.getInstance().scene.showMessage(Strings.slotsFull, 0xFFFF0000);
                        break;
                    }

                    // An empty name shows a hint at the field; otherwise the name is sent and the
                    // method returns.
                    if (this.input.getText().length() == 0) {
                        BoxRenderer.showHint(this.input, "", "", this.input.x, this.input.y, false);
                    } else {
                        this.submitInput();
                        return;
                    }
                } catch (Exception ex) {
                    // Any exception ends the handler without notice.
                    break;
                }
                break;
            }
            case 2005:{
                // Rotation wraps: with four pages, offset 3 becomes 0 on 2005, and 0 becomes 3 on
                // 2006.
                carouselOffset++;
                if (carouselOffset >= pageList.size()) {
                    carouselOffset = 0;
                }
                break;
            }
            case 2006:{
                carouselOffset--;
                if (carouselOffset < 0) {
                    carouselOffset = pageList.size() - 1;
                }
                break;
            }
        }
    }

    /**
     * Sends the chosen slot byte and the cleaned name, then shows loading; a failure is logged and
     * reported with a message, and the packet is closed either way.
     */
    public void submitInput(){
        Packet packet = null;
        try {
            // Collapse repeated spaces in the entered name
            String text = input.getText().trim();
            while (text.contains("  ")) {
                // Each pass shortens runs of spaces, so four spaces become two and then one.
                text = text.replaceAll("  ", " ");
            }
            // The field then shows the cleaned name that is sent.
            input.setText(text);
            packet = Packet.create((byte) -128);
            packet.writeByte(currentSlot);
            packet.writeString(text);
            packet.send();
            reconnect();
        } catch (Exception e){
            Log.logException(e);
            AppController.getInstance().scene.showMessage(Strings.nameSendError, -1);
        } finally {
            if (packet != null) {
                packet.close();
            }
        }
    }

    /**
     * Same as the back button: the exit countdown in list mode, a return to the list in creation
     * mode.
     */
    @Override
    public void onBack(){
        if (!inMenu) {
            clearPanel(Strings.backTitle);
            Flags.closeRequested = true;
            ClientContext.getInstance().exitCountdown = 50;
        } else {
            setMode(false);
        }
    }


    /**
     * Sets the scene up in list mode: it resizes the game, marks the menu as shown, fills the
     * random-pick entries, makes five background sprites, lays out the list and then places the
     * carousel arrows against the list panel.
     */
    public PageMenu(){
        super();
        if (AppController.altMode) {
            this.offsetY = 15;
        }
        Game.getInstance().resize(ClientContext.getInstance().size.getWidth(), ClientContext.getInstance().size.getHeight());
        Game.getInstance().refresh();
        Flags.menuShown = true;

        this.message = new Message(0);
        // One entry per AppController page after the first, so six pages give five entries.
        this.message.entries = new String[AppController.getInstance().pages.length - 1];
        for (int i = 0; i < this.message.entries.length; i++) {
            this.message.entries[i] = AppController.getInstance().pages[i + 1].name;
        }
        this.message.values = new String[this.message.entries.length];


        // Each of the five sprites gets its index and the count, across the full width and half
        // the height.
        this.sprites = new BackgroundEffect[5];
        for (int i = 0; i < this.sprites.length; i++) {
            this.sprites[i] = new BackgroundEffect(
                    1,
                    3,
                    0,
                    0,
                    i,
                    this.sprites.length,
                    AppController.getInstance().width,
                    AppController.getInstance().height / 2
            );
        }

        try {
            this.refreshState();
            // setMode(false) builds the list panel that the arrows below are placed against.
            this.setMode(false);

            this.leftArrow = addButton(this.panel.x - 2, this.panel.y - 27, "", this, 2005, 59);
            this.leftArrow.y = -360;
            this.rightArrow = addButton(this.panel.x - 2 + this.panel.width - 20, this.panel.y - 27, "", this, 2006, 59);

        } catch (Exception ignored) {}
    }


}
