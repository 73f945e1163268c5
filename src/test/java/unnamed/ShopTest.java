/*
 * Drives the client's shop, catalogue, item-shop and event screens against a scripted server. Each
 * test feeds binary server messages with feed, clicks window areas or widgets at absolute screen
 * coordinates, and checks commands with sent or their absence with nothingSent. start resets the
 * singleton state these screens read and write (Game, PlayerUnit, ActionSender), so each test
 * begins on the bare game scene with an empty stock and zero balances. item and offer write the
 * item and offer records field by field, and stock, openItemShop, openSchedule and wheel build
 * whole messages from them.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 24 and 25: the shops, the purchase dialog, the catalogue, the item shop and the events. */
public class ShopTest extends ClientTest {
    @BeforeEach
    void start() throws Exception {
        launch();
        // the shops and events open over the game, as after the entry into the world
        AppController.getInstance().changeScene(Game.getInstance());
        // Closing every window above the game scene makes top() the scene itself, so the casts of
        // top() in the tests only see windows the test opened.
        while (top() != scene()) {
            top().close();
        }
        listen(1);
        // Clearing the queue before the connection is reset drops anything queued during launch or
        // the scene change, so the first sent() in a test reads that test's own command.
        ActionSender.getInstance().queue.clear();
        Connection.getInstance().disconnect();
        useServer();
        // Stock, gems, card flag, pending travel and both PlayerUnit balances are shared singleton
        // fields that earlier tests change; zeroing them keeps the tests independent of their
        // order.
        Game.getInstance().shopItems.clear();
        Game.getInstance().gems = 0;
        Game.getInstance().hasCard = false;
        Game.getInstance().pendingAction = null;
        PlayerUnit.getInstance().lastHitTime = 0;
        PlayerUnit.getInstance().gold = 0;
    }

    // what this test left queued is not sent in the next one
    @AfterEach
    void stop() throws Exception {
        ActionSender.getInstance().queue.clear();
    }

    // Nothing more was sent within a short wait.
    void nothingSent() throws Exception {
        host.step();
        Thread.sleep(200);
        // With a peer connected, any sent bytes would show as available input; with none, a send
        // would first have to connect, so an accept that times out shows nothing went out.
        if (peer != null) {
            assertEquals(0, peer.getInputStream().available());
        }
        else {
            server.setSoTimeout(200);
            assertThrows(java.net.SocketTimeoutException.class, () -> server.accept());
        }
    }

    // A click inside the area of the window's event id, dx, dy from its top-left corner.
    void click(Display w, int id, int dx, int dy) {
        // Areas are Event children whose left/top are relative to the window, so the window origin
        // is added; click(w, 1001, 10, 5) hits 10 right and 5 below that area's corner.
        for (Object o : w.getChildren()) {
            Event e = (Event)o;
            if (e.id == id) {
                click(w.x + e.left + dx, w.y + e.top + dy);
                return;
            }
        }
        // Reached only when no child carries the id, so a layout change fails the test by name
        // instead of clicking empty space.
        fail("no area " + id);
    }

    // at the middle of the widget
    void click(Display w, BaseWidget b) {
        // Integer halves: a widget at x 40 with width 31 is clicked at w.x + 55.
        click(w.x + b.x + b.width / 2, w.y + b.y + b.height / 2);
    }

    // The stock of a shop tab: n offers paid with money A; tab 2 adds each bundle, tab 3 the bounds.
    void stock(int command, int n) throws Exception {
        // Offers get ids 10, 11, ... at price 100 in money A; for 39 each offer is followed by a
        // count byte of 2, items 30 and 31 and a true flag, and 40 ends with two longs of 100.
        feed(command, m -> {
            m.writeShort(n);
            for (int i = 0; i < n; ++i) {
                offer(m, 10 + i, 100, 0);
                if (command == 39) {
                    m.writeByte(2);
                    item(m, 30, 1);
                    item(m, 31, 1);
                    m.writeBoolean(true);
                }
            }
            if (command == 40) {
                m.writeLong(100);
                m.writeLong(100);
            }
        });
    }

    @Test
    void shopFillsItsTabsFromTheStockAndBuys() throws Exception {
        // The stock is fed before the menu opens, so the shop built from the menu choice finds
        // four offers for tab 0.
        stock(6, 4);
        ListMenu menu = new ListMenu(scene(), "NPC", new String[] { "Shop" }, new int[] { 900 });
        scene().showDialog(menu);
        host.step();
        click(menu, 1001, 10, 5);
        // The steps let the menu choice be processed until the shop screen is on top.
        for (int i = 0; i < 5; ++i) {
            host.step();
        }
        ShopScreen shop = (ShopScreen)top();
        assertEquals(4, shop.items[0].length);
        // tab 2 asks for its stock (39) and is built from the answer
        click(shop, 1001, 2 + 2 * 62 + 20, 10);
        sent(39);
        // Tab 2 stays empty until the answer to 39 arrives.
        assertNull(shop.items[2]);
        stock(39, 3);
        assertEquals(3, shop.items[2].length);
        // options[0] is the first offer's bundle, items 30 and 31.
        assertEquals(2, shop.options[0].items.length);
        // a bundle is bought at once: 121 with the item and 1
        click(shop, 2000, 3, 3);
        DataInputStream buy = sent(121);
        // The buy names the first offer, id 10, and quantity 1.
        assertEquals(10, buy.readInt());
        assertEquals(1, buy.readInt());
        // tab 0's buy opens the purchase dialog; an icon opens the item popup
        click(shop, 1001, 2 + 20, 10);
        click(shop, 2000, 3, 3);
        assertTrue(top() instanceof ItemPurchaseScreen);
        top().close();
        click(shop, 3001, 5, 5);
        assertTrue(shop.popup instanceof ItemMenu);
        // the popup's Select opens the purchase screen too
        for (Button b : ((ItemMenu)shop.popup).buttons) {
            // The popup sits relative to the shop and its buttons relative to the popup, so both
            // origins are added before the 3-pixel inset.
            if (b.id == 101) click(shop.x + shop.popup.x + b.x + 3, shop.y + shop.popup.y + b.y + 3);
        }
        assertTrue(top() instanceof ItemPurchaseScreen);
    }

    TextInputField field(Display w) {
        // Returns the first text field among the children, or null when the window has none.
        for (Object o : w.children) {
            if (o instanceof TextInputField) {
                return (TextInputField)o;
            }
        }
        return null;
    }

    String message() {
        // null when the top window is not a CountdownScreen, so a missing message fails an
        // equality check instead of throwing.
        return top() instanceof CountdownScreen ? ((CountdownScreen)top()).text : null;
    }

    @Test
    void purchaseKeepsTheQuantityInBoundsAndSendsOnlyWhatTheBalanceCovers() throws Exception {
        stock(6, 1);
        Item item = (Item)Game.getInstance().shopItems.elementAt(0);
        // lastHitTime holds the balance here: 250 at price 100 covers a quantity of 2 but not 3.
        PlayerUnit.getInstance().lastHitTime = 250;
        ItemPurchaseScreen dialog = new ItemPurchaseScreen(scene(), item, (byte)6);
        scene().showDialog(dialog);
        TextInputField quantity = field(dialog);
        // After 1001 the quantity is 1, two clicks on 1002 make it 3, and the later 1001 brings it
        // back to 2.
        click(dialog, button(dialog, 1001));
        assertEquals(1, quantity.getValue());
        click(dialog, button(dialog, 1002));
        click(dialog, button(dialog, 1002));
        assertEquals(3, quantity.getValue());
        // 300 is more than the 250 held: OK sends nothing
        click(dialog, button(dialog, 1003));
        // 3 × 100 = 300 exceeds 250, so OK must queue nothing.
        nothingSent();
        click(dialog, button(dialog, 1001));
        click(dialog, button(dialog, 1003));
        // 2 × 100 = 200 fits in 250, so the buy goes out for offer 10 with quantity 2.
        DataInputStream buy = sent(121);
        assertEquals(10, buy.readInt());
        assertEquals(2, buy.readInt());
        // The reply is five longs; the first becomes lastHitTime (50) and the last becomes gems
        // (7).
        feed(121, m -> {
            for (long v : new long[] { 50, 0, 0, 0, 7 }) {
                m.writeLong(v);
            }
        });
        assertEquals(50, PlayerUnit.getInstance().lastHitTime);
        assertEquals(7, Game.getInstance().gems);
        // a money update (a mail's fee) is the balance that the screen shows next
        feed(Dispatcher.MONEY, m -> {
            m.writeByte(0);
            m.writeLong(30);
        });
        assertEquals(30, PlayerUnit.getInstance().lastHitTime);
        // Button -7 closes the dialog.
        click(dialog, button(dialog, -7));
        assertNotSame(dialog, top());
    }

    @Test
    void catalogueAsksForEachTabAndLoadsItsPage() throws Exception {
        // the server sends the first page, then opens the catalogue on it
        feed(Game.SHOP_CATEGORY_ITEMS, m -> {
            m.writeShort(4);
            for (int i = 0; i < 4; ++i) {
                offer(m, 20 + i, 50, 4);
            }
        });
        // The open message carries category 9, the title and a byte 0.
        feed(Dispatcher.OPEN_CATALOGUE, m -> {
            m.writeByte(9);
            m.writeUTF("Potions");
            m.writeByte(0);
        });
        ItemGridView view = (ItemGridView)top();
        assertEquals(4, view.items[0].length);
        click(view, 3001, 5, 5);
        assertTrue(view.popup instanceof ItemMenu);
        click(view, 2003, 3, 3);
        // The purchase screen opened from the popup takes the catalogue's 9 as its mode.
        assertEquals(9, ((ItemPurchaseScreen)top()).mode);
        top().close();
        // 2 + 57 + 20 lands inside the second tab, tabs being 57 wide here.
        click(view, 1001, 2 + 57 + 20, 10);
        DataInputStream ask = sent(Game.SHOP_CATEGORY_ITEMS);
        // The request carries the catalogue's 9 and then 2 for the clicked tab.
        assertEquals(9, ask.readByte());
        assertEquals(2, ask.readByte());
        // The tab has no items until its page arrives.
        assertNull(view.items[1]);
        feed(Game.SHOP_CATEGORY_ITEMS, m -> {
            m.writeShort(1);
            offer(m, 40, 50, 4);
        });
        assertEquals(40, view.items[1][0].id);
    }

    // An item shop of n tabs, each with one pack (id 100 + tab) that may be bought and holds
    // two entries (ids tab * 2 + 1 and + 2), the first of them claimable.
    void openItemShop(int n) throws Exception {
        // Each tab holds its name, one pack (name, id, an @-split title, buyable flag, two entries
        // with id, label, short 0, one item 164 and the claimable flag), then a closing false.
        feed(Dispatcher.OPEN_ITEM_SHOP, m -> {
            m.writeByte(n);
            for (int tab = 0; tab < n; ++tab) {
                m.writeUTF("Tab " + tab);
                m.writeByte(1);
                m.writeUTF("Pack");
                m.writeInt(100 + tab);
                m.writeUTF("Title@Subtitle");
                m.writeBoolean(true);
                m.writeByte(2);
                for (int k = 1; k <= 2; ++k) {
                    m.writeShort(tab * 2 + k);
                    m.writeUTF("Reward");
                    m.writeShort(0);
                    item(m, 164, 1);
                    m.writeBoolean(k == 1);
                }
                m.writeBoolean(false);
            }
        });
    }

    @Test
    void itemShopClaimsBuysAndCloses() throws Exception {
        openItemShop(4);
        ItemShopScreen shop = (ItemShopScreen)top();
        // Opening the item shop raises the shop badge.
        assertTrue(Game.getInstance().shopBadge);
        click(shop, 2000, 3, 3);
        // Area 2000 is tab 0's first entry, id 0 * 2 + 1 = 1, so the claim carries 1.
        assertEquals(1, sent(-70).readShort());
        // The echoed id 1 clears that entry's claimable flag.
        feed(-70, m -> m.writeShort(1));
        assertFalse(shop.itemData[0][0][0].claimable);
        // the second entry cannot be claimed: nothing is sent for it
        shop.onEvent(new Event(2000, 0, 0, 1, 1, null, shop, shop.itemData[0][0][1]), 0, 0);
        nothingSent();
        // buy: a confirm box, whose yes sends the pack's id
        ItemShopScreen.ShopItem pack = shop.tabs[0].items.get(0);
        click(shop, pack.buyButton);
        Display box = top();

        // Button 2908 is the confirm box's yes.
        click(box, button(box, 2908));
        // Tab 0's pack id is 100 + 0.
        assertEquals(100, sent(-66).readInt());
        feed(-66, m -> m.writeInt(100));
        // The echoed pack id marks it purchased and relabels its button.
        assertTrue(pack.purchased);
        assertEquals(Strings.boughtLabel, pack.buyButton.text);
        click(shop, 3000, 3, 3);
        assertTrue(shop.popup instanceof ItemMenu);
        // Events 1204 and 1207 each replace the item popup with a list popup.
        shop.onEvent(new Event(1204, 0, 0, 1, 1, null, shop), 0, 0);
        assertTrue(shop.popup instanceof ListScreen);
        shop.onEvent(new Event(1207, 0, 0, 1, 1, null, shop), 0, 0);
        assertTrue(shop.popup instanceof ListScreen);
        // Button 1206 closes the shop.
        click(shop, button(shop, 1206));
        assertNotSame(shop, top());
    }

    @Test
    void itemShopOfFewerTabsOpensWithThem() throws Exception {
        openItemShop(2);
        ItemShopScreen shop = (ItemShopScreen)top();
        // Only the tabs the message lists are built, here two.
        assertEquals(2, shop.tabs.length);
        click(shop, 2000, 3, 3);
        assertEquals(1, sent(-70).readShort());
    }

    void openSchedule() throws Exception {
        // "\\n" writes a backslash and n, not a newline, so the screen receives the two characters
        // as sent; 18 title/detail pairs follow the text.
        feed(Dispatcher.OPEN_SCHEDULE, m -> {
            m.writeInt(1);
            m.writeUTF("News\\nof the week");
            m.writeByte(18);
            for (int i = 0; i < 18; ++i) {
                m.writeUTF("Page " + i);
                m.writeUTF("Details\\nof page " + i);
            }
        });
    }

    @Test
    void scheduleShowsTheWeekAndTheServersPages() throws Exception {
        openSchedule();
        ScheduleScreen schedule = (ScheduleScreen)top();
        assertEquals(0, schedule.getSelectedIndex());
        // an event of today: a popup, a destination menu or a confirm box
        click(schedule, 1010, 5, 5);
        assertTrue(schedule.popup != null || top() instanceof CountdownScreen);
        // The popup and any dialogs are closed so the next clicks reach the schedule.
        schedule.closePopup(schedule.popup);
        while (top() != schedule) {
            top().close();
        }
        // the server's pages: a title opens its detail with Go for pages 2 to 11
        schedule.selectItem(2);
        // Rows are 27 high here: 27 * 3 + 5 = 86 pixels below the area's top.
        click(schedule, 9980, 5, 27 * 3 + 5);
        assertFalse(button(schedule, 1011).hidden);
        click(schedule, button(schedule, 1011));
        // Go sends the travel command carrying 102 and closes the schedule.
        assertEquals(102, sent(TravelAction.COMMAND).readShort());
        assertNotSame(schedule, top());
    }

    @Test
    void scheduleTravelChoiceGoesOnlyWhileItsEventIsOpenAndElsewhere() throws Exception {
        // The hour of day decides whether the event is open: only hours 9, 14 and 19 count.
        int now = java.time.LocalTime.now().toSecondOfDay() / 3600;
        boolean open = now == 9 || now == 14 || now == 19;
        // The player stands on map 57, which differs from the destination 65.
        Game.getInstance().currentMapId = 57;
        openSchedule();
        ScheduleScreen schedule = (ScheduleScreen)top();
        // Choice 2001 sets no pending travel and closes the schedule.
        schedule.onLayerSetting(2001, null, null);
        assertNull(Game.getInstance().pendingAction);
        assertNotSame(schedule, top());
        openSchedule();
        ((ScheduleScreen)top()).onLayerSetting(2002, null, null);
        assertEquals(open, Game.getInstance().pendingAction != null);
        if (open) {
            assertEquals(65, Game.getInstance().pendingAction.mapId);
        }
    }

    // The wheel's state as the server sends it.
    void wheel(int command, int lives, int count, int phase, int zone) throws Exception {
        // Lives, item 164, choice count, phase and zone, in that order.
        feed(command, m -> {
            m.writeInt(lives);
            m.writeShort(164);
            m.writeInt(count);
            m.writeByte(phase);
            m.writeByte(zone);
        });
    }

    @Test
    void wheelAsksForItsStateSpinsAndOpensItsPrizes() throws Exception {
        feed(Dispatcher.OPEN_SPIN_WHEEL, m -> { });
        SpinWheelScreen wheel = (SpinWheelScreen)top();
        // Opening the wheel queues -10.
        sent(-10);
        wheel(-10, 3, 2, 1, -1);
        assertEquals(3, wheel.lives);
        assertEquals(2, wheel.choiceCount);
        click(wheel, button(wheel, 1001));
        sent(-11);
        wheel(-11, 2, 5, 1, 3);
        // the result shows once the wheel has stopped in zone 3
        for (int i = 0; i < 5000 && wheel.choiceCount != 5; ++i) {
            host.step();
        }
        assertEquals(5, wheel.choiceCount);
        // Zone 3 spans 217 to 288, the start-relative angle bounding the low end.
        assertTrue(wheel.angle - wheel.startAngle >= 217 && wheel.angle <= 288);
        click(wheel, 5002, 5, 5);
        assertTrue(wheel.popup instanceof ItemMenu);
    }

    @Test
    void wheelStopsInsideTheZoneThatTheServerPicked() {
        SpinWheelScreen wheel = new SpinWheelScreen(scene());
        // Five zones of about 72 degrees each.
        int[][] zones = { { 0, 72 }, { 73, 144 }, { 145, 216 }, { 217, 288 }, { 289, 360 } };
        for (int zone = 0; zone < 5; ++zone) {
            // Event 1001 starts a spin; the zone is set after the first update, as the server's
            // answer would arrive.
            wheel.onEvent(new Event(1001, 0, 0, 1, 1, null, wheel), 0, 0);
            wheel.onUpdate();
            wheel.activeZone = zone;
            int last = -1;
            // Updates run in pairs until the angle stops changing; the 10000 bound fails a wheel
            // that never stops.
            for (int frames = 0; wheel.angle != last; ++frames) {
                last = wheel.angle;
                wheel.onUpdate();
                wheel.onUpdate();
                assertTrue(frames < 10000);
            }
            assertTrue(wheel.angle - wheel.startAngle >= zones[zone][0] && wheel.angle <= zones[zone][1], zone + ": " + wheel.angle);
        }
    }

    @Test
    void betChecksTheAmountAgainstZeroAndTheSilverHeld() throws Exception {
        // With 1000 held, 0 is rejected as invalid, 1500 exceeds the silver held and only 400 goes
        // through.
        PlayerUnit.getInstance().gold = 1000;
        for (String amount : new String[] { "0", "1500", "400" }) {
            // Each amount gets a fresh bet screen, with byte 2 in the open message.
            feed(Dispatcher.OPEN_BET, m -> m.writeByte(2));
            BetScreen bet = (BetScreen)top();
            field(bet).setText(amount);
            click(bet, button(bet, 2907));
            if (!amount.equals("400")) {
                assertEquals(amount.equals("0") ? Strings.invalidBetAmount : "Bạn không đủ bạc để đặt cược", message());
                nothingSent();
                top().close();
            }
        }
        // The bet carries 101, the 2 from the open message and the amount 400.
        DataInputStream placed = sent(122);
        assertEquals(101, placed.readByte());
        assertEquals(2, placed.readByte());
        assertEquals(400, placed.readInt());
        // The reply's int replaces gold (600) and its string is shown as the message.
        feed(122, m -> {
            m.writeInt(600);
            m.writeUTF("lost");
        });
        assertEquals(600, PlayerUnit.getInstance().gold);
        assertEquals("lost", message());
    }

    @Test
    void modUpdateReadsTheVersionAndLinksTheDownload() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // An array lets the handler see the version the test changes later.
        String[] version = { ModInfo.version };
        http.createContext("/", x -> {
            // Paths ending in checkmod.txt get the version; any other path gets two lines of
            // notes.
            byte[] body = (x.getRequestURI().getPath().endsWith("checkmod.txt") ? version[0] : "Line one\nLine two").getBytes("UTF-8");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        // The properties point the update screen at the local server and its download folder.
        System.setProperty("modupdate", base);
        System.setProperty("modupdate.download", base + "/client");
        try {
            feed(Dispatcher.OPEN_MOD_UPDATE, m -> { });
            ModUpdateScreen notes = (ModUpdateScreen)top();
            click(notes, button(notes, 1011));
            // With the current version served, the screen shows its nothing-new message.
            assertEquals("Hông có gì mới :D", message());
            top().close();
            version[0] = "9.9";
            click(notes, button(notes, 1011));
            // A different version shows in the message.
            assertTrue(message().contains("9.9"));
            top().close();
            click(notes, button(notes, 2907));
            // Button 2907 opens base/client/GameClient.zip and shows a message.
            assertEquals(base + "/client/GameClient.zip", Browser.lastOpened);
            assertNotNull(message());
        }
        finally {
            // Stopping the server and clearing the properties keeps them from reaching other
            // tests.
            http.stop(0);
            System.clearProperty("modupdate");
            System.clearProperty("modupdate.download");
        }
    }

    static void item(DataOutputStream m, int id, int count) throws Exception {
        // Short id, int count, long -1, two zero bytes, byte -1, false and an empty string.
        m.writeShort(id);
        m.writeInt(count);
        m.writeLong(-1);
        m.writeByte(0);
        m.writeByte(0);
        m.writeByte(-1);
        m.writeBoolean(false);
        m.writeUTF("");
    }

    // An offer paid with money A (kind 0) or E (kind 4).
    static void offer(DataOutputStream m, int id, int price, int kind) throws Exception {
        // The price is written twice, then a count of 5 and five amounts with the price only at
        // index kind: kind 4 gives 0, 0, 0, 0, price.
        item(m, id, 1);
        m.writeInt(price);
        m.writeInt(price);
        m.writeInt(5);
        for (int k = 0; k < 5; ++k) {
            m.writeInt(k == kind ? price : 0);
        }
    }
}
