/*
 * Exercises the item windows end to end: each test launches the client, connects it, feeds it the
 * item tables and a twelve-slot bag as encoded packets, then clicks screen points worked out from
 * the windows' grids, tabs and buttons and reads back what the client sent. TEMPLATES and BAG are
 * shared static tables, so a slot number in a test is a row index of BAG. Every feed hands one
 * packet to Dispatcher.handle and steps the host once, so the assertions after it see the window
 * already updated. Most clicks land 3 or 5 px inside a cell or button so that they hit it rather
 * than its edge.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 20-22: the item popup, the bag and storage windows and the crafting windows. */
public class ItemsTest extends ClientTest {
    @BeforeEach
    void start() throws Exception {
        launch();
        // the scale dialog of a first start is not wanted here
        AppController.getInstance().scene.canvases.clear();
        listen(5);
        connect();
        // The tables go in before the bag, and every id in BAG has a row in TEMPLATES.
        feed(Dispatcher.ITEM_TABLES, tables());
        // the bag: 0 potions x10, 1 a sword, 2 a blank letter, 3 a bound cap, 4 a ring above the
        // player's level, 5 an upgrade stone, 6 fire stones x5, 7 a fusion charm, 8 clovers x2,
        // 9 a second sword, 10 an upgrade stone, 11 map pieces x3
        feed(Dispatcher.ITEMS, items(12, BAG));
    }

    // --- the server's side

    // id|type|level|stackable: 40 potion, 20 sword, 21 sword, 30 letter, 22 cap, 23 ring (level
    // 5), 1 stone, 300 fire stone, 25 charm, 162 clover, 200 bow, 157 fusion crystal
    static final int[][] TEMPLATES = { { 40, 20, 0, 1 }, { 20, 0, 0, 0 }, { 21, 0, 0, 0 }, { 30, 99, 0, 0 }, { 22, 1, 0, 0 },
        { 23, 6, 5, 0 }, { 1, 20, 0, 0 }, { 2, 20, 0, 0 }, { 300, 20, 0, 1 }, { 25, 20, 0, 1 }, { 162, 20, 0, 1 }, { 200, 13, 0, 0 }, { 171, 20, 0, 1 },
        { 157, 20, 0, 1 } };

    /**
     * Each row is id, count, then an optional level and an optional bound flag (1), as item()
     * reads them. The row index is the slot, so { 21, 1, 2 } is a level-2 sword in slot 9 and {
     * 22, 1, 0, 1 } a bound cap in slot 3.
     */
    static final int[][] BAG = { { 40, 10 }, { 20, 1 }, { 30, 1 }, { 22, 1, 0, 1 }, { 23, 1 }, { 1, 1 }, { 300, 5 }, { 25, 1 },
        { 162, 2 }, { 21, 1, 2 }, { 1, 1 }, { 171, 3 } };

    /**
     * Writes the length as a short before the ints, so an array must stay within a short's range;
     * the 101-entry tables below fit.
     */
    static void ints(DataOutputStream o, int[] a) throws Exception {
        o.writeShort(a.length);
        for (int v : a) o.writeInt(v);
    }

    /**
     * Builds the ITEM_TABLES payload: a count, one template record per TEMPLATES row, then the
     * extra tables after it.
     */
    static byte[] tables() throws Exception {
        return bytes(o -> {
            o.writeShort(TEMPLATES.length);
            for (int[] t : TEMPLATES) {
                o.writeShort(t[0]);
                // Names and descriptions are made from the id, e.g. "Item 300" for the fire stone.
                o.writeUTF("Item " + t[0]);
                o.writeUTF("About item " + t[0]);
                o.writeByte(t[1]);
                o.writeByte(0);
                o.writeByte(1);
                o.writeShort(t[2]);
                o.writeByte(0);
                o.writeByte(0);
                o.writeByte(2);
                // The fourth column becomes the stackable flag.
                o.writeBoolean(t[3] == 1);
                // Types under 10 are repeated here and the rest write 0: the ring (type 6) writes
                // 6, the potion (type 20) writes 0.
                o.writeByte(t[1] < 10 ? t[1] : 0);
                o.writeBoolean(false);
                o.writeShort(0);
                o.writeInt(100);
            }
            // One extra record for template 300, the fire stone.
            o.writeShort(1);
            o.writeShort(300);
            o.writeUTF("Fire");
            o.writeByte(32);
            o.writeShort(300);
            ints(o, new int[] { 0, 10, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
            int[] coins = new int[101];
            int[] worth = new int[101];
            for (int n = 0; n <= 100; ++n) {
                // Entry n is linear in n: n = 3 gives 300 coins and 60 worth.
                coins[n] = 100 * n;
                worth[n] = 20 * n;
            }
            // The same pair of 101-entry arrays is written three times.
            for (int k = 0; k < 3; ++k) {
                ints(o, coins);
                ints(o, worth);
            }
            // This last table matches the level costs 2, 4, 8 that
            // enchantPowerBuysTheLevelsItsSumReaches counts on.
            ints(o, new int[] { 0, 2, 4, 8 });
        });
    }

    // One full item record: id, count, expiry, level, grade, slot, bound, options.
    static void item(DataOutputStream o, int[] it, int slot) throws Exception {
        // The record layout is shared with the hand-built replies in the tests below, which must
        // keep the same field order.
        o.writeShort(it[0]);
        o.writeInt(it[1]);
        // An expiry of -1 is written for every item.
        o.writeLong(-1);
        // A row without a third entry gets level 0.
        o.writeByte(it.length > 2 ? it[2] : 0);
        o.writeByte(1);
        o.writeByte(slot);
        // Only a fourth entry equal to 1 marks the item bound.
        o.writeBoolean(it.length > 3 && it[3] == 1);
        o.writeUTF("");
    }

    // The player's items: a bag of size slots holding bag in slot order, the deposit, nothing worn.
    static byte[] items(int size, int[][] bag, int[]... deposit) throws Exception {
        // Builds the ITEMS payload. The item count is written before the records, so it is counted
        // first, with null rows skipped.
        return bytes(o -> {
            o.writeShort(size);
            int n = 0;
            for (int[] it : bag) n += it == null ? 0 : 1;
            o.writeShort(n);
            for (int i = 0; i < bag.length; ++i) {
                // A null row leaves its slot empty but keeps later items at their own indexes as
                // slots.
                if (bag[i] != null) item(o, bag[i], i);
            }
            // The deposit's length is written twice; each deposit item then takes its index as its
            // slot.
            o.writeShort(deposit.length);
            o.writeShort(deposit.length);
            for (int i = 0; i < deposit.length; ++i) item(o, deposit[i], i);
            o.writeByte(0);
            o.writeByte(0);
            o.writeByte(0);
            o.writeLong(5000);
        });
    }

    void feed(int command, byte[] payload) {
        // The command is narrowed to a byte, so negative commands such as -48 pass through as they
        // are.
        Dispatcher.handle(new Packet((byte)command, payload));
        // One host step lets the handled packet show on screen before the caller asserts.
        host.step();
    }

    // --- the user's side

    // Opens the item window of kind as the server's message does.
    ItemWindow open(int kind, int level) throws Exception {
        // The window kind comes first, then a name and a level; top() must then be an ItemWindow
        // or the cast fails.
        feed(Dispatcher.ITEM_WINDOW, bytes(o -> {
            o.writeByte(kind);
            o.writeUTF("Bo");
            o.writeByte(level);
        }));
        return (ItemWindow)top();
    }

    void tab(ItemWindow w, int i) {
        // Clicks 5 px into tab i: the tab's left edge is i cell widths past the tab bar's left.
        click(w.x + w.tabBar.left + i * w.tabBar.cellSize + 5, w.y + w.tabBar.top + 5);
        // Checks that the click actually changed the selected tab, so a missed click fails here
        // and not in a later step.
        assertEquals(i, w.getSelectedIndex());
    }

    // Taps the bag cell of the item in bag slot, on the window's bag tab.
    ItemMenu tapBagItem(ItemWindow w, int slot) {
        // An item menu still open from an earlier tap is dismissed first with its button 100, so
        // the new tap reaches the grid.
        if (w.popup instanceof ItemMenu) {
            press((ItemMenu)w.popup, 100);
        }
        tab(w, w.getLastIndex());
        // The bag cell is found by looking up the slot's Item in the window's cells with equals,
        // since the cells need not follow slot order.
        int i = java.util.Arrays.asList(w.cells).indexOf(PlayerState.get().inventory[slot]);
        // The bag grid is 9 columns of 32 px: cell 10 is column 1, row 1, clicked at (32 + 5, 32 +
        // 5) from the grid's corner.
        click(w.x + w.bagGrid.left + i % 9 * 32 + 5, w.y + w.bagGrid.top + i / 9 * 32 + 5);
        return (ItemMenu)w.popup;
    }

    static int[] ids(ItemMenu menu) {
        // The first button is left out, so the array holds only the item's actions.
        int[] ids = new int[menu.buttons.length - 1];
        for (int i = 1; i < menu.buttons.length; ++i) ids[i - 1] = menu.buttons[i].id;
        return ids;
    }

    void press(Display w, int id) {
        // The first Button child with that id is clicked 3 px inside its corner; fail() stops the
        // test if none has it.
        for (Object o : w.children) {
            if (o instanceof Button && ((Button)o).id == id) {
                click(w.x + ((Button)o).x + 3, w.y + ((Button)o).y + 3);
                return;
            }
        }
        fail("no button " + id);
    }

    // Taps the hit area id of window w, at its cell.
    void tap(Display w, int id, int cell) {
        // Hit areas are read from getChildren() as Events and found by id.
        for (Object o : w.getChildren()) {
            Event e = (Event)o;
            if (e.id == id) {
                // A GridPanel source gives its column count (at least 1); any other source is
                // treated as a single column.
                int cols = e.source instanceof GridPanel ? Math.max(1, ((GridPanel)e.source).columns) : 1;
                // With no source, the cell size is 0 and every cell clicks the area's own corner.
                int size = e.source == null ? 0 : e.source.cellSize;
                // Cell 10 of a 9-column, 32 px grid clicks (32 + 5, 32 + 5) from the area's
                // corner.
                click(w.x + e.left + cell % cols * size + 5, w.y + e.top + cell / cols * size + 5);
                return;
            }
        }
        fail("no area " + id);
    }

    // Places the item of bag slot into the window with the popup's place button.
    void place(ItemWindow w, int slot, int id) {
        press(tapBagItem(w, slot), id);
    }

    void press(ItemMenu menu, int id) {
        for (Button b : menu.buttons) {
            if (b.id == id) {
                Display w = menu.parent;
                // Menu buttons are placed relative to the menu and the menu relative to its parent
                // window, so all three offsets add up.
                click(w.x + menu.x + b.x + 3, w.y + menu.y + b.y + 3);
                return;
            }
        }
        fail("no button " + id);
    }

    @Test
    void popupUsesAnItemAndTheBagShowsTheChange() throws Exception {
        // Kind 4 opens a window that has the deposit button 114 among the potion's actions.
        ItemWindow w = open(4, 0);
        ItemMenu menu = tapBagItem(w, 0);
        assertArrayEquals(new int[] { 104, 149, 109, 102, 114 }, ids(menu));
        // Using the potion sends 112 with the ints 0 and 1.
        press(menu, 104);
        DataInputStream p = sent(112);
        assertEquals(0, p.readInt());
        assertEquals(1, p.readInt());
        // The reply's bag of ten slots replaces the bag, so the window's cells follow it: 9
        // potions, the sword, and nothing after.
        feed(Dispatcher.ITEMS, items(10, new int[][] { { 40, 9 }, { 20, 1 } }));
        assertEquals(9, w.cells[0].quantity);
        assertEquals(20, w.cells[1].id);
        assertNull(w.cells[2]);
    }

    @Test
    void popupOffersTheActionsOfItsItemAndWindow() throws Exception {
        ItemWindow w = open(8, 0);
        // a sword: equip, discard, place; a letter: write, discard, assign; a bound cap: no
        // discard; a ring above the player's level: no equip, and its level line is red
        assertArrayEquals(new int[] { 127, 109, 116 }, ids(tapBagItem(w, 1)));
        assertArrayEquals(new int[] { 131, 109, 137 }, ids(tapBagItem(w, 2)));
        assertArrayEquals(new int[] { 127, 116 }, ids(tapBagItem(w, 3)));
        // Ring in slot 4: template level 5 with no equip action.
        ItemMenu ring = tapBagItem(w, 4);
        assertArrayEquals(new int[] { 109, 116 }, ids(ring));
        Label level = null;
        // The level line is found by its text, the level prefix followed by 5.
        for (Object o : ring.entries) {
            if (((Label)o).text.equals(Strings.levelPrefix + 5)) level = (Label)o;
        }
        assertEquals(-65536, level.color);
        // on the window's own tab the sword only goes back
        place(w, 1, 116);
        tab(w, 0);
        // Area 1001 cell 0 holds the sword just placed on the window's tab.
        tap(w, 1001, 0);
        assertArrayEquals(new int[] { 117 }, ids((ItemMenu)w.popup));
    }

    @Test
    void equipWriteAndAssignSendTheirRequestsOrKeepTheShortcut() throws Exception {
        ItemWindow w = open(8, 0);
        // Equip sends 36 with the sword's slot, 1.
        press(tapBagItem(w, 1), 127);
        assertEquals(1, sent(36).readInt());
        // Writing the letter opens a text popup instead of sending.
        press(tapBagItem(w, 2), 131);
        assertTrue(w.popup instanceof OptionsScreen3);
        // Assigning the potion keeps its template id 40, not its slot, in the game and in the
        // saved config as text.
        press(tapBagItem(w, 0), 137);
        assertEquals(40, Game.getInstance().shortcutItem);
        assertEquals("40", new String(Config.read("shortcutItem")));
    }

    @Test
    void discardAsksFirstForTheListedTypesAndSplitKeepsAtLeastOne() throws Exception {
        ItemWindow w = open(8, 0);
        // The potion is discarded at once: 111 with slot 0, with no confirm box.
        press(tapBagItem(w, 0), 109);
        assertEquals(0, sent(111).readInt());
        // The clovers in slot 8 ask first; 2005 on the box goes on to send 111 with slot 8.
        press(tapBagItem(w, 8), 109);
        Display box = top();
        assertTrue(box instanceof CountdownScreen);
        press(box, 2005);
        assertEquals(8, sent(111).readInt());

        press(tapBagItem(w, 0), 102);
        Display split = top();
        assertTrue(split instanceof QuantityDialog);
        // 1001 drives the count down, and it stops at 1.
        press(split, 1001);
        assertEquals(1, ((QuantityDialog)split).getCount());
        // From 1, two presses of 1002 reach the 3 that 118 carries after slot 0.
        press(split, 1002);
        press(split, 1002);
        press(split, 1003);
        DataInputStream p = sent(118);
        assertEquals(0, p.readInt());
        assertEquals(3, p.readInt());
        // Cancel closes the dialog, back to the bag
        press(tapBagItem(w, 0), 102);
        // -7 is the dialog's cancel; nothing is sent and the item window is on top again.
        press(top(), -7);
        assertSame(w, top());
    }

    @Test
    void depositTakesThePlacedItemAndLeavingHandsHeldItemsBack() throws Exception {
        // Kind 4 here is an ItemGridScreen, which holds the placed items in its items array.
        ItemGridScreen w = (ItemGridScreen)open(4, 0);
        Item potion = PlayerState.get().inventory[0];
        place(w, 0, 114);
        // The placed potion is the same object that left the bag slot, not a copy.
        assertSame(potion, w.items[0]);
        assertNull(PlayerState.get().inventory[0]);
        tab(w, 0);
        // 5002 sends -48 with a byte 0 and the short 0.
        press(w, 5002);
        DataInputStream p = sent(-48);
        assertEquals(0, p.readByte());
        assertEquals(0, p.readShort());
        // clone() copies only the outer array, so setting bag[0] to null leaves BAG intact for the
        // other tests.
        int[][] bag = BAG.clone();
        bag[0] = null;
        feed(Dispatcher.ITEMS, items(12, bag));
        // The reply to -48 empties the window's slot, now that the new bag no longer has the
        // potion.
        feed(-48, new byte[] { 0, 1 });
        assertNull(w.items[0]);

        place(w, 5, 114);
        assertNull(PlayerState.get().inventory[5]);
        // Button 0 closes the window, and an item still held in it goes back to its bag slot 5.
        press(w, 0);
        assertFalse(AppController.getInstance().scene.canvases.contains(w));
        assertEquals(1, PlayerState.get().inventory[5].id);
    }

    @Test
    void depositTabListsTheDepositOfTheItemsMessage() throws Exception {
        // This bag brings a deposit holding one cap, template 22.
        feed(Dispatcher.ITEMS, items(12, BAG, new int[] { 22, 1 }));
        // The game scene is made current before the window opens.
        AppController.getInstance().changeScene(Game.getInstance());
        ItemWindow w = open(11, 0);
        assertEquals(22, w.cells[0].id);
        // its Use takes the item out: 37 with the template id, an id that following does not share
        tap(w, ItemWindow.CELL, 0);
        press((ItemMenu)w.popup, 128);
        assertEquals(22, sent(37).readInt());
        Game.follow("Bob");
        assertNotEquals(37, read().command);
    }

    @Test
    void drawGridSendsTheDrawAndLightsTheDrawnItem() throws Exception {
        // Two item records with a count first; the window on top must be an ItemGrid.
        feed(Dispatcher.ITEM_GRID, bytes(o -> {
            o.writeShort(2);
            item(o, new int[] { 40, 5 }, 0);
            item(o, new int[] { 1, 3 }, 1);
        }));
        ItemGrid grid = (ItemGrid)top();
        assertEquals(2, grid.slots.length);
        // Button 100 sends -85.
        press(grid, 100);
        sent(-85);
        // The reply with one byte 0 lights the select button.
        feed(-85, bytes(o -> {
            o.writeShort(1);
            o.writeByte(0);
        }));
        Button select = null;
        for (Object o : grid.children) {
            if (o instanceof Button && ((Button)o).id == 100) select = (Button)o;
        }
        assertTrue(select.highlighted);
    }

    @Test
    void weaponSlotWithoutWeaponPointsAtTheBag() throws Exception {
        ItemWindow w = open(1, 0);
        // Tapping the empty weapon cell switches to the bag tab and opens a message box.
        tap(w, 1001, 0);
        assertEquals(w.getLastIndex(), w.getSelectedIndex());
        assertTrue(top() instanceof CountdownScreen);
    }

    @Test
    void enchantSpendsTheStonesOnTheMainItemAndShowsIt() throws Exception {
        MainContainer w = (MainContainer)open(7, 0);
        // The sword in slot 1 goes into the main slot with 145.
        place(w, 1, 145);
        assertEquals(20, w.mainSlots[0].id);
        tab(w, 0);
        // 2002 fills the reserve from the bag with fire stones, template 300.
        press(w, 2002);
        assertEquals(300, w.reserve[0].id);
        press(w, 0);
        // -46 carries a byte, the sword's slot 1, a byte 1 and the fire stones' slot 6.
        DataInputStream p = sent(-46);
        assertEquals(0, p.readByte());
        assertEquals(1, p.readShort());
        assertEquals(1, p.readByte());
        assertEquals(6, p.readShort());
        feed(Dispatcher.ITEMS, items(12, BAG));
        // The reply is one item record laid out like item() writes it, with the options
        // "300,10,2", which the main slot then reads as level 2.
        feed(-46, bytes(o -> {
            o.writeShort(20);
            o.writeInt(1);
            o.writeLong(-1);
            o.writeByte(0);
            o.writeByte(1);
            o.writeByte(1);
            o.writeBoolean(false);
            o.writeUTF("300,10,2");
        }));
        assertEquals(2, w.mainSlots[0].getOptions()[0].getLevel());
        // After the reply, both the reserve slot and the sword's bag slot are empty.
        assertNull(w.reserve[0]);
        assertNull(PlayerState.get().inventory[1]);
    }

    @Test
    void enchantPowerBuysTheLevelsItsSumReaches() {
        // levels cost 2, 4, 8: five stones reach level 1 (2), six reach level 2 (2 + 4)
        Item sword = new Item(20);
        // The array reads stone id, current level, level reached, and the cost of the levels
        // bought: 5 stones buy level 1 for 2.
        assertArrayEquals(new int[] { 300, 0, 1, 2 }, sword.computeEnchant(5, 300));
        assertArrayEquals(new int[] { 300, 0, 2, 6 }, sword.computeEnchant(6, 300));
        // With the sword already at level 2, 8 stones buy level 3 for its cost of 8.
        sword.setAttributes("300,10,2");
        assertArrayEquals(new int[] { 300, 2, 3, 8 }, sword.computeEnchant(8, 300));
    }

    @Test
    void fusionSendsBothBladesAndTheCharmThenShowsItDone() throws Exception {
        // Kind 8 opens the fusion window.
        FusionWindow w = (FusionWindow)open(8, 0);
        place(w, 1, 116);
        tab(w, 0);
        // Area 1002 cell 0 is tapped before the second sword goes in, so it fills items[1].
        tap(w, 1002, 0);
        place(w, 9, 116);
        place(w, 7, 116);
        assertEquals(21, w.items[1].id);
        tab(w, 0);
        press(w, 0);
        // 2001 confirms the box that button 0 opens.
        press(top(), 2001);
        // 104 carries byte 0, short 1 (first sword), byte 0, short 9 (second sword), short 7
        // (charm).
        DataInputStream p = sent(104);
        assertEquals(0, p.readByte());
        assertEquals(1, p.readShort());
        assertEquals(0, p.readByte());
        assertEquals(9, p.readShort());
        assertEquals(7, p.readShort());
        // The reply is the fused sword at level 3: the window marks fusion done and empties the
        // second slot.
        feed(104, bytes(o -> item(o, new int[] { 20, 1, 3 }, 1)));
        assertTrue(w.fusionDone);
        assertEquals(3, w.items[0].upgradeLevel);
        assertNull(w.items[1]);
    }

    @Test
    void fusionAboveTenTakesTheCrystalAsItsMaterial() throws Exception {
        // A level-11 sword, a plain sword and the fusion crystal 157 in slots 0 to 2.
        feed(Dispatcher.ITEMS, items(12, new int[][] { { 20, 1, 11 }, { 21, 1 }, { 157, 1 } }));
        FusionWindow w = (FusionWindow)open(8, 0);
        place(w, 0, 116);
        tab(w, 0);
        tap(w, 1002, 0);
        place(w, 1, 116);
        place(w, 2, 116);
        tab(w, 0);
        press(w, 0);
        press(top(), 2001);
        DataInputStream p = sent(104);
        // Skips the byte, short, byte and short (1 + 2 + 1 + 2 = 6 bytes) that come before the
        // material's slot, here the crystal's slot 2.
        p.skipBytes(6);
        assertEquals(2, p.readShort());
    }

    @Test
    void upgradeSendsTheMaterialsAndShowsTheOutcomeAndRunsByItself() throws Exception {
        UpgradeWindow w = (UpgradeWindow)open(9, 0);
        // The sword in slot 1 goes into the upgrade slot with 112.
        place(w, 1, 112);
        tab(w, 0);
        // 2002 fills the window's bag slots with the two stones, template 1, from slots 5 and 10.
        press(w, 2002);
        assertEquals(1, w.bagSlots[1].id);
        press(w, 0);
        // 107 carries an int 0, the sword's slot 1, a short -1, the stone count 2 and their slots
        // 5 and 10.
        DataInputStream p = sent(107);
        assertEquals(0, p.readInt());
        assertEquals(1, p.readShort());
        assertEquals(-1, p.readShort());
        assertEquals(2, p.readInt());
        assertEquals(5, p.readShort());
        assertEquals(10, p.readShort());
        feed(Dispatcher.ITEMS, items(12, BAG));
        // The reply byte 1 and the level-1 sword start the animation and empty the stone slot and
        // the sword's bag slot.
        feed(107, bytes(o -> {
            o.writeByte(1);
            item(o, new int[] { 20, 1, 1 }, 1);
        }));
        assertEquals(1, w.animStage);
        assertEquals(1, w.upgradeSlots[0].upgradeLevel);
        assertNull(w.bagSlots[0]);
        assertNull(PlayerState.get().inventory[1]);
        // automatic upgrading to +3 asks first, then picks the materials and sends by itself: the
        // four stones reach the rate, so the great stone stays
        feed(Dispatcher.ITEMS, items(12, new int[][] { { 2, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 }, null, { 1, 1 } }));
        // Row 2 of the list is the target level for the automatic run.
        w.itemList.setSelected(2);
        // 2907 starts the automatic run and 2908 answers the confirm box it raises.
        press(w, 2907);
        press(top(), 2908);
        p = sent(107);
        p.readInt();
        p.readShort();
        p.readShort();
        // The count after the int and the two shorts: four stones, and no great stone.
        assertEquals(4, p.readInt());
        // a level that no stone is worth enough for ends it
        AppController.getInstance().weaponTotalCosts[2] = 1000;
        Thread.sleep(120);
        steps(1);
        assertFalse(w.upgrading);
    }

    @Test
    void fillLeavesTheMaterialsThatNoBagSlotTakesInTheBag() throws Exception {
        int[][] stones = new int[18][];
        // All 18 rows are the same array; items() only reads them, so each is written as its own
        // stone record.
        java.util.Arrays.fill(stones, new int[] { 1, 1 });
        feed(Dispatcher.ITEMS, items(24, stones));
        UpgradeWindow w = (UpgradeWindow)open(9, 0);
        // Two fills in a row.
        press(w, 2002);
        press(w, 2002);
        // Of the 18 stones, window slot 15 is filled and bag slot 17 still has its stone.
        assertNotNull(w.bagSlots[15]);
        assertNotNull(PlayerState.get().inventory[17]);
    }

    @Test
    void upgradeLessonPointsPastAnItemTheBagTabDoesNotList() throws Exception {
        // the letter is of the lesson's category but is not listed on the bag tab
        ItemTemplate.get(30).category = 21;
        UpgradeWindow w = (UpgradeWindow)open(9, 0);
        place(w, 1, 112);
        // The lesson state is set after the sword is placed, and the next step moves the arrow.
        Tutorial.state().set(9, 10, -1, 0);
        try {
            steps(1);
            assertEquals(w.x + 85, AppController.getInstance().tutorialArrow.x);
        } finally {
            // The finished state is set in finally, so a failed assertion does not leave the
            // lesson running.
            Tutorial.state().set(Tutorial.FINISHED, 0, -1, 0);
        }
    }

    @Test
    void tradeOffersThePlacedItemsShowsTheOtherSideAndEndsWithIt() throws Exception {
        // Kind 2 opens the trade window, whose left grid holds what this side offers.
        TradeWindow w = (TradeWindow)open(2, 0);
        place(w, 0, 125);
        assertEquals(40, w.leftSlots[0].id);
        tab(w, 0);
        // 1001 sends 82 with an int 0 and the one offered item's slot 0, counted by the byte 1.
        press(w, 1001);
        DataInputStream p = sent(82);
        assertEquals(0, p.readInt());
        assertEquals(1, p.readByte());
        assertEquals(0, p.readShort());
        // The other side's reply: a stage byte, 50 gold, one item, then a sword record.
        feed(82, bytes(o -> {
            o.writeByte(1);
            o.writeInt(50);
            o.writeByte(1);
            item(o, new int[] { 21, 1 }, 4);
        }));
        assertEquals(1, w.otherStage);
        assertEquals(50, w.otherGold);
        assertEquals(21, w.rightSlots[0].id);
        // the right grid is drawn at its place, 167 px into the window: a cell's inside there
        int s = AppController.getInstance().drawScale;
        assertEquals(0xFF101820, GameContext.display.frame.getRGB((w.x + 167 + 28) * s, (w.y + w.getContentTop() + 16 + 28) * s));
        // An empty 83 closes the trade and gives the potion back to bag slot 0, and the client
        // answers with 83.
        feed(83, new byte[0]);
        assertFalse(AppController.getInstance().scene.canvases.contains(w));
        assertEquals(40, PlayerState.get().inventory[0].id);
        sent(83);
    }

    @Test
    void storageUsesTheBuffOfTheTappedSlot() throws Exception {
        // A hand-built ITEMS payload with no bag items, unlike what items() writes.
        feed(Dispatcher.ITEMS, bytes(o -> {
            o.writeShort(12);
            o.writeShort(0);
            o.writeInt(0);
            o.writeByte(0);
            o.writeByte(0);
            o.writeByte(1);
            o.writeShort(40);
            o.writeBoolean(false);
            o.writeByte(1);
            o.writeLong(0);
        }));
        feed(Dispatcher.ITEM_WINDOW, bytes(o -> {
            o.writeByte(5);
            o.writeUTF("");
            o.writeByte(0);
        }));
        StorageScreen w = (StorageScreen)top();
        // Cell 1 of area 1001, not cell 0, is the slot whose use must be sent.
        tap(w, 1001, 1);
        press((ItemMenu)w.popup, 108);
        DataInputStream p = sent(112);
        assertEquals(1, p.readInt());
        // 112 carries only the slot, 1, and nothing after it.
        assertEquals(0, p.available());
    }

    @Test
    void dismantleShowsWhatTheItemBreaksIntoThenBreaksIt() throws Exception {
        // Kind 0 opens the inventory window, which has the dismantle action 153.
        InventoryWindow w = (InventoryWindow)open(0, 0);
        place(w, 1, 153);
        // -52 asks with the template id 20 and a count of 1, not the slot.
        DataInputStream p = sent(-52);
        assertEquals(20, p.readShort());
        assertEquals(1, p.readInt());
        // The answer lists two result items after their count; the results tab shows them.
        feed(-52, bytes(o -> {
            o.writeByte(2);
            item(o, new int[] { 1, 1 }, 0);
            item(o, new int[] { 300, 2 }, 0);
        }));
        tab(w, 0);
        assertEquals(300, w.results[1].id);
        press(w, 0);
        // 2001 confirms, and -51 sends the template id again.
        press(top(), 2001);
        p = sent(-51);
        assertEquals(20, p.readShort());
        // An empty -51 reply marks the window pending.
        feed(-51, new byte[0]);
        assertTrue(w.pending);
        tab(w, w.getLastIndex());
        assertNull(w.equipped[0]);
    }

    @Test
    void puzzleHandsInItsPiecesAndEmptiesItsSlots() throws Exception {
        ItemPuzzleScreen w = (ItemPuzzleScreen)open(10, 0);
        // The map pieces in slot 11 go into the puzzle with 155.
        place(w, 11, 155);
        assertEquals(171, w.slots[0].id);
        tab(w, 0);
        press(w, 5002);
        // -53 sends a byte 1 and the template id 171, and the slots are emptied at once.
        DataInputStream p = sent(-53);
        assertEquals(1, p.readByte());
        assertEquals(171, p.readShort());
        assertNull(w.slots[0]);
    }

    @Test
    void prizesPauseTheGameUntilTheirPanelCloses() throws Exception {
        // Four prize records with no count before them.
        feed(Dispatcher.ITEM_PRIZES, bytes(o -> {
            for (int i = 0; i < 4; ++i) item(o, new int[] { 40, 1 }, 0);
        }));
        Display panel = top();
        assertTrue(panel instanceof SlotPanel);
        assertTrue(Game.getInstance().paused);
        // 1000 closes the panel and unpauses the game.
        press(panel, 1000);
        assertFalse(Game.getInstance().paused);
        assertFalse(AppController.getInstance().scene.canvases.contains(panel));
    }
}
