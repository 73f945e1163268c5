package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 23: the army windows (army, formation, training, battle line-up, recruit market). */
public class ArmyTest extends ClientTest {
    @BeforeEach
    void start() throws Exception {
        launch();
        // the world, the scene that the army windows open over
        AppController.getInstance().changeScene(Game.getInstance());
        host.step();
        listen(5);
        connect();
        // templates: 1 and 2 battle units (worth thresholds[1], [2]), 30 of kind 1, 31 of kind 2,
        // 40 a worn sword with options, 658 the formation material
        template(1, 20, 0, "Recruit");
        template(2, 20, 0, "Veteran");
        template(30, 20, 1, "Banner");
        template(31, 20, 2, "Drum");
        template(40, 0, 0, "Sword");
        template(658, 20, 0, "Whetstone");
        GameOptions.pendingInit = false;
        PlayerUnit.getInstance().gold = 100;
    }

    static void template(int id, int type, int kind, String name) {
        ItemTemplate t = new ItemTemplate(id);
        t.type = (byte)type;
        t.kind = (byte)kind;
        t.name = name;
        ItemTemplate.put(t);
    }

    // The bag: items by template id in slot order (0: empty); bound ones are the other side.
    static Item[] bag(int... ids) {
        Item[] bag = new Item[Math.max(10, ids.length)];
        for (int i = 0; i < ids.length; ++i) {
            if (ids[i] != 0) {
                bag[i] = new Item(Math.abs(ids[i]), ids[i] < 0);
                bag[i].slot = i;
            }
        }
        PlayerUnit u = PlayerUnit.getInstance();
        u.inventory = bag;
        PlayerState.get().link(new Item[][] { u.inventory, u.deposit, u.slots, u.secondLayers, u.buffs });
        return bag;
    }

    // Opens the army window of kind as the server's offer does.
    ItemWindow open(int kind, Body rest) throws Exception {
        feed(Dispatcher.ARMY_WINDOW, o -> {
            o.writeByte(kind);
            rest.write(o);
        });
        return (ItemWindow)top();
    }

    void tab(ItemWindow w, int i) {
        click(w.x + w.tabBar.left + i * w.tabBar.cellSize + 5, w.y + w.tabBar.top + 5);
        assertEquals(i, w.getSelectedIndex());
    }

    // Taps the item in bag slot on the window's last tab: the item popup opens.
    ItemMenu tapBagItem(ItemWindow w, int slot) {
        tab(w, w.getLastIndex());
        int i = Arrays.asList(w.cells).indexOf(PlayerState.get().inventory[slot]);
        click(w.x + w.bagGrid.left + i % 9 * 32 + 5, w.y + w.bagGrid.top + i / 9 * 32 + 5);
        return (ItemMenu)w.popup;
    }

    static boolean has(ItemMenu menu, int id) {
        for (Button b : menu.buttons) {
            if (b.id == id) {
                return true;
            }
        }
        return false;
    }

    void press(ItemMenu menu, int id) {
        for (Button b : menu.buttons) {
            if (b.id == id) {
                Display w = menu.parent;
                click(w.x + menu.x + b.x + 3, w.y + menu.y + b.y + 3);
                return;
            }
        }
        fail("no button " + id);
    }

    // Places the item of bag slot in the window through the popup's button id.
    void place(ItemWindow w, int slot, int id) {
        press(tapBagItem(w, slot), id);
    }

    // The text of the message box on top (null: none); a yes/no box asks the window w.
    String told() {
        return top() instanceof CountdownScreen ? ((CountdownScreen)top()).text : null;
    }

    void ok() {
        top().close();
        host.step();
    }

    boolean asks(ItemWindow w) {
        return top() instanceof CountdownScreen && ((CountdownScreen)top()).child == w;
    }

    // Answers yes to the window's yes/no box: the box closes and sends id.
    void yes(ItemWindow w, int id) {
        assertTrue(asks(w));
        ok();
        fire(w, id);
    }

    // The window's own event of that id, as its button or area sends it.
    void fire(ItemWindow w, int id) {
        w.onEvent(new Event(id, 0, 0, 0, 0, null, w), 0, 0);
        host.step();
    }

    @Test
    void armyWindowPlacesItemsAndSubmitsThemByType() throws Exception {
        Item[] bag = bag(30, 31, 30);
        ArmyScreen w = (ArmyScreen)open(0, o -> {
            o.writeByte(61);
            o.writeUTF("Army");
        });
        place(w, 0, 135);
        place(w, 2, 135);
        assertNull(bag[0]);
        assertFalse(has(tapBagItem(w, 1), 135));
        tab(w, 0);
        fire(w, 5002);
        DataInputStream p = sent(-34);
        assertEquals(61, p.readByte());
        assertEquals(2, p.readByte());
        assertEquals(0, p.readByte());
        assertEquals(0, p.readShort());
        assertEquals(0, p.readByte());
        assertEquals(2, p.readShort());
        feed(-34, o -> o.writeUTF("Sent"));
        assertNull(w.slots[0]);
    }

    @Test
    void armyPacketLayoutFollowsTheType() throws Exception {
        bag(30, 31);
        ArmyScreen w = (ArmyScreen)open(0, o -> {
            o.writeByte(69);
            o.writeUTF("Army");
        });
        place(w, 0, 135);
        tab(w, 0);
        fire(w, 5002);
        DataInputStream p = sent(-39);
        assertEquals(69, p.readByte());
        assertEquals(1, p.readByte());
        p.readByte();
        assertEquals(0, p.readShort());
        assertEquals(0, p.readByte());
        // leaving hands the item back
        tab(w, w.getLastIndex());
        click(w.x + w.leaveButton.x + 3, w.y + w.leaveButton.y + 3);
        assertNotNull(PlayerState.get().inventory[0]);
        assertFalse(AppController.getInstance().scene.canvases.contains(w));

        bag(31);
        w = (ArmyScreen)open(0, o -> {
            o.writeByte(78);
            o.writeUTF("Army");
        });
        tab(w, 0);
        fire(w, 5002);
        p = sent(-20);
        assertEquals(0, p.readByte());
        assertEquals(0, p.available());
    }

    @Test
    void formationListsTheOptionsAndConfirmsTheMaterial() throws Exception {
        Item[] bag = bag(40, 0, 658);
        bag[0].setAttributes("5,10,1;6,3,3;7,2,2");
        Item sword = bag[0], material = bag[2];
        FormationScreen w = (FormationScreen)open(1, o -> { });
        place(w, 0, 165);
        DataInputStream p = sent(-39);
        assertEquals(0, p.readByte());
        assertEquals(0, p.readShort());
        assertEquals(2, w.unitList.model.entries.length);
        tab(w, 0);
        // the material is missing until 102 fills it from the bag
        fire(w, 100);
        assertEquals(Strings.missingItemsMessage, told());
        ok();
        fire(w, 102);
        assertSame(material, w.party[2]);
        assertNull(bag[2]);
        fire(w, 100);
        yes(w, 2001);
        p = sent(-38);
        assertEquals(0, p.readByte());
        assertEquals(0, p.readShort());
        assertEquals(2, p.readShort());
        assertEquals(0, p.readByte());
        bag[0] = sword;
        feed(-38, o -> {
            o.writeUTF("Formed");
            o.writeShort(0);
        });
        assertSame(sword, w.party[1]);
        assertNull(w.party[0]);
        fire(w, 102);
        assertSame(sword, w.party[0]);
    }

    @Test
    void trainingSavesTheGridWithItsMainItemFirst() throws Exception {
        AppController.getInstance().effectTypes = new EffectType[10];
        for (int i = 8; i < 10; ++i) {
            AppController.getInstance().effectTypes[i] = new EffectType(i);
        }
        AppController.getInstance().effectTypes[8].name = "Banner";
        AppController.getInstance().effectTypes[9].name = "Recruit";
        Item[] bag = bag(31, 30, 1);
        TrainingPanel w = (TrainingPanel)open(2, o -> { });
        place(w, 0, 150);
        tab(w, 0);
        // one item gives no tier: nothing to save
        fire(w, 0);
        assertEquals(Strings.selectPrompt, told());
        ok();
        place(w, 1, 150);
        place(w, 2, 150);
        assertNull(bag[1]);
        tab(w, 0);
        // the drum first: the banner and the recruit add a tier each
        assertEquals(31, w.selectedUnit.id);
        assertEquals(2, w.selectedUnit.upgradeLevel);
        click(w.x + 14 + 32 + 5, w.y + w.getContentTop() + 20 + 5);
        press((ItemMenu)w.popup, 152);
        assertEquals(30, w.selectedUnit.id);
        assertEquals(1, w.selectedUnit.upgradeLevel);
        fire(w, 0);
        yes(w, 2001);
        DataInputStream p = sent(-50);
        assertEquals(3, p.readInt());
        assertEquals(0, p.readInt());
        assertEquals(1, p.readShort());
    }

    ItemWindow battle() throws Exception {
        return open(3, o -> {
            o.writeByte(4);
            for (int i = 0; i < 4; ++i) {
                o.writeInt(i * 10);
                o.writeLong(i * 1000);
            }
        });
    }

    @Test
    void battleLineUpNeedsTwoUnitsAndAsksAboutTheOtherSide() throws Exception {
        Item[] bag = bag(-1, -2, 1, 40);
        Item sword = bag[3];
        BattleScreen w = (BattleScreen)battle();
        tab(w, 1);
        assertFalse(Arrays.asList(w.cells).contains(sword));
        place(w, 0, 110);
        tab(w, 0);
        fire(w, 0);
        assertEquals(Strings.tooFewUnitsText, told());
        ok();
        place(w, 2, 110);
        tab(w, 0);
        // a unit of the other side: the prompt answers 2001
        fire(w, 0);
        yes(w, 2001);
        DataInputStream p = sent(108);
        assertTrue(p.readBoolean());
        assertEquals(2, p.readByte());
    }

    @Test
    void battleAutoFillLeavesInTheBagWhatFindsNoSlot() throws Exception {
        int[] ids = new int[17];
        Arrays.fill(ids, -1);
        Item[] bag = bag(ids);
        BattleScreen w = (BattleScreen)battle();
        tab(w, 0);
        // the first fill takes sixteen; the second finds the seventeenth but no free slot
        fire(w, 2002);
        fire(w, 2002);
        assertEquals(16, Arrays.stream(w.units).filter(u -> u != null).count());
        assertNotNull(bag[16]);
    }

    // A market listing: id, seller, price, end (seconds), the item (a recruit).
    static void listing(DataOutputStream o, long id, int price) throws Exception {
        o.writeLong(id);
        o.writeUTF("Bo");
        o.writeInt(price);
        o.writeLong(Log.currentTimeMillis() / 1000 + 3600);
        o.writeShort(1);
        o.writeInt(1);
        o.writeLong(-1);
        o.writeByte(0);
        o.writeByte(0);
        o.writeByte(0);
        o.writeBoolean(false);
        o.writeUTF("");
    }

    @Test
    void recruitMarketListsBuysAndSells() throws Exception {
        Item[] bag = bag(30, 31);
        Item drum = bag[1];
        RecruitScreen w = (RecruitScreen)open(4, o -> {
            o.writeByte(2);
            o.writeUTF("All");
            o.writeUTF("Units");
        });
        DataInputStream p = sent(101);
        assertEquals(0, p.readInt());
        sent(100);
        feed(101, o -> {
            o.writeShort(0);
            o.writeShort(2);
            for (int i = 0; i < 2; ++i) {
                listing(o, 50 + i, 80 + i * 40);
            }
        });
        assertEquals(2, w.units.length);
        fire(w, 7001);
        assertEquals(Strings.cannotAfford, told());
        ok();
        fire(w, 7000);
        yes(w, 2000);
        assertEquals(50, sent(98).readLong());
        feed(98, o -> {
            o.writeUTF("Bought");
            o.writeInt(20);
        });
        assertEquals(20, PlayerUnit.getInstance().gold);
        assertEquals("Bought", told());
        ok();
        sent(100);
        sent(101);
        // the sell form: an item, a price and a fee the gold covers
        w.tabs.setSelectedIndex(1);
        w.selectList();
        fire(w, 1010);
        assertEquals(Strings.noItemSelected, told());
        ok();
        place(w, 1, 120);
        assertSame(drum, w.selectedHero);
        // the form's widgets show on the form alone
        tab(w, 1);
        assertFalse(w.children.contains(w.inputField));
        tab(w, 0);
        fire(w, 1010);
        assertEquals(Strings.invalidAmount, told());
        ok();
        w.inputField.content = "500";
        PlayerUnit.getInstance().gold = 5;
        fire(w, 1010);
        assertEquals(Strings.notEnoughGold, told());
        ok();
        PlayerUnit.getInstance().gold = 20;
        fire(w, 1010);
        p = sent(99);
        assertEquals(1, p.readShort());
        assertEquals(0, p.readInt());
        assertEquals(500, p.readInt());
        // an own listing: its detail withdraws it after a yes
        feed(100, o -> {
            o.writeInt(10);
            o.writeShort(1);
            listing(o, 77, 500);
        });
        assertEquals(10, PlayerUnit.getInstance().gold);
        w.tabs.setSelectedIndex(1);
        w.selectList();
        fire(w, 8000);
        press((ItemMenu)w.popup, 132);
        yes(w, 2010);
        assertEquals(77, sent(-19).readLong());
    }
}
