/*
 * Tests the map's combat path end to end without a window. Setup empties the shared Game lists,
 * puts the game scene alone on screen, resets the player and feeds the combat tables, so units,
 * skills and level thresholds come from known records. Each test then builds server messages with
 * the helpers here and hands them straight to the dispatcher, taps the map, reads what the client
 * sent from the local socket, and steps frames to watch units walk, missiles fly and effects play.
 * Game and PlayerUnit are singletons kept across tests, which is why setup clears and resets them
 * before each one.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 10: the map's units, the player's hits on them, their attacks, drops and the map's exits. */
public class CombatTest extends ClientTest {
    /**
     * The Game singleton outlives a test, so start clears its lists: units, missiles or effects
     * left by another test would break the size and firstElement checks here.
     */
    Game game;
    PlayerUnit player;

    @BeforeEach
    void start() throws Exception {
        // The server listens and the client is pointed at it before launch; connect() is not
        // called, so the first sent() accepts the client's connection through ClientTest.read.
        listen(5);
        useServer();
        launch();
        game = Game.getInstance();
        game.mapUnits.clear();
        game.entities.clear();
        game.attacks.clear();
        game.effects.clear();
        game.listItems.clear();
        // no map character of another test stands where a unit is tapped
        game.creatures.clear();
        // Cleared so the exit test's check of BoxRenderer.current sees only the box its own tap
        // opened.
        BoxRenderer.current = null;
        AppController.getInstance().changeScene(game);
        // no window of another test stays over the map
        game.canvases.removeAllElements();
        game.canvases.addElement(game);
        player = PlayerUnit.getInstance();
        // The player stands on row 200, where placeWolf puts every wolf; a wolf at x 300 is then
        // to the player's right, so the attack test expects it to lunge left.
        player.setDimensions(100, 200);
        player.defaultSkill = new Skill();
        // Reset so the no-skill test can see that the grid stays null and the cooldown test can
        // compare the grid its first cast set.
        player.grid = null;
        // The tables go in before any test so that unit type 0, skill types 0 and 1 and the level
        // thresholds exist.
        feed(Dispatcher.COMBAT_TABLES, tables());
    }

    // An incoming message, as the connection hands it to the dispatcher (no frame after it).
    void feed(int command, ByteArrayOutputStream payload) {
        // Unlike ClientTest.feed this runs no frame, so a test sees the state the message alone
        // left: the drop test counts two drops on the unit before one step moves them off.
        Dispatcher.handle(new Packet((byte)command, payload.toByteArray()));
    }

    // A tap at map x, y, as the window sends it (the view starts at the map's left top here).
    void tap(int x, int y) {
        // One frame after the touch lets the game act on it before the test reads what was sent.
        touch(x, y);
        host.step();
    }

    /**
     * One animation record; the image number is its only field the tables vary, 2000 to 2003, one
     * per frame row.
     */
    static void animation(DataOutputStream o, int image) throws Exception {
        o.writeByte(3);
        o.writeByte(1);
        o.writeShort(image);
        o.writeByte(0);
        o.writeShort(0);
        o.writeShort(0);
    }

    // One walking unit type (frame rows idle, hit, walk, attack), one straight missile, one exit
    // place, one hit effect of one animation of three frames.
    static ByteArrayOutputStream tables() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // One unit type, named Wolf; its fixed fields follow, then the frame rows, each written as
        // a length byte and its bytes.
        o.writeShort(1);
        o.writeUTF("Wolf");
        o.writeByte(0);
        o.writeShort(30);
        o.writeShort(20);
        o.writeShort(60);
        o.writeShort(2);
        byte[][] rows = { { 0, 1 }, { 2, 2 }, { 0, 1 }, { 3, 3, 3, 3 } };
        o.writeByte(rows.length);
        for (byte[] r : rows) {
            o.writeByte(r.length);
            o.write(r);
        }
        // Four animations, one for each of the four frame rows.
        o.writeByte(4);
        for (int a = 0; a < 4; ++a) {
            animation(o, 2000 + a);
        }
        o.writeByte(1);
        o.writeShort(0);
        o.writeByte(1);
        o.writeShort(1);
        o.writeShort(1);
        o.writeByte(0);
        o.writeByte(10);
        o.writeByte(0);
        o.writeShort(0);
        o.writeBoolean(false);
        o.writeBoolean(false);
        o.writeByte(0);
        o.writeByte(1);
        o.writeShort(3000);
        o.writeShort(1);
        o.writeUTF("Old Harbor Gate");
        // hit effect 0 plays nothing (a missile with it only flies)
        o.writeShort(2);
        // Two hit effect records written the same way, so effect ids 0 and 1 both exist.
        for (int i = 0; i < 2; ++i) {
            o.writeByte(0);
            o.writeByte(1);
            o.writeShort(0);
            o.writeShort(0);
            o.writeShort(0);
            o.writeShort(0);
        }
        // One effect animation of three frames with images 4000, 4001 and 4002; the hit tests wait
        // a few frames for it to show and end.
        o.writeShort(1);
        o.writeByte(2);
        o.writeByte(3);
        for (int i = 0; i < 3; ++i) {
            o.writeShort(4000 + i);
            o.writeByte(0);
            o.writeShort(0);
            o.writeShort(0);
        }
        // two skills, the second at 5 mana and a minute's cooldown; the level thresholds 0, 10, 10
        o.writeShort(2);
        for (int i = 0; i < 2; ++i) {
            o.writeUTF("Skill");
            o.writeShort(0);
            o.writeByte(0);
            // Skill 0 costs 0 mana with no cooldown; skill 1 costs 5 and waits 60000, which the
            // cooldown test relies on.
            o.writeInt(5 * i);
            o.writeInt(60000 * i);
        }
        o.writeByte(3);
        for (int v : new int[] { 0, 10, 10 }) {
            o.writeShort(v);
        }
        return b;
    }

    // Map units in BattleUnit's read order: id, afterimages, caption, type, x, y, level, dirY,
    // mode, health, most health, experience, side, no auras.
    static ByteArrayOutputStream units(boolean all, int id, boolean afterimages, int type, int x, int y, int health) throws Exception {
        // Exactly one unit per message; the leading flag comes first and the placement helper
        // passes true, later updates false.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeBoolean(all);
        o.writeByte(1);
        o.writeShort(id);
        o.writeBoolean(afterimages);
        o.writeUTF("Wolf");
        o.writeShort(type);
        o.writeShort(x);
        o.writeShort(y);
        o.writeShort(3);
        o.writeByte(0);
        // A health of 0 writes mode 4, which the fallen-unit check reads back as the unit's mode.
        o.writeByte(health > 0 ? 2 : 4);
        o.writeInt(health);
        // The most health is fixed at 120, so a unit placed with 90 shows the label "90/120".
        o.writeInt(120);
        o.writeInt(0);
        o.writeByte(0);
        o.writeByte(0);
        return b;
    }

    // The server's answer to a skill: unit, missile, hit effect, damage, health left, drops.
    static ByteArrayOutputStream hit(int id, int damage, int left, int drops) throws Exception {
        // Missile 0 and hit effect 1 are fixed; each drop is four shorts, with the second spread
        // 20 apart from 340.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeShort(id);
        o.writeShort(0);
        o.writeShort(1);
        o.writeInt(damage);
        o.writeInt(left);
        o.writeByte(drops);
        for (int i = 0; i < drops; ++i) {
            o.writeShort(5);
            o.writeShort(340 + 20 * i);
            o.writeShort(200);
            o.writeShort(50);
        }
        return b;
    }

    BattleUnit placeWolf(int id, int x, int health) throws Exception {
        // Always type 0 on row 200, so the taps at y - 5 land on the unit.
        feed(Dispatcher.MAP_UNITS, units(true, id, false, 0, x, 200, health));
        return game.findUnit(id);
    }

    @Test
    void unitsArePlacedInRecordOrderShowTheirBarAndWander() throws Exception {
        BattleUnit wolf = placeWolf(7, 300, 90);
        assertEquals(1, game.mapUnits.size());
        assertEquals(300, wolf.x);
        assertEquals(200, wolf.y);
        assertEquals("Wolf", wolf.getName());
        assertEquals("Lv: 3", wolf.getTitle());
        assertEquals("90/120", wolf.getLabel());
        // The bar scales 28 by the health ratio: 28 * 90 / 120 = 21.
        assertEquals(21, wolf.scaleByRatio(28));
        boolean moved = false;
        for (int i = 0; i < 400 && !moved; ++i) {
            host.step();
            moved = wolf.x != 300;
        }
        assertTrue(moved);
        assertTrue(Math.abs(wolf.x - 300) <= 60);

        // a known id updates its unit; an unknown type keeps the unit's own
        feed(Dispatcher.MAP_UNITS, units(false, 7, false, 9, 250, 200, 40));
        assertSame(wolf, game.findUnit(7));
        assertEquals(1, game.mapUnits.size());
        // The update named type 9, which the tables lack, so the unit keeps code 0.
        assertEquals(0, wolf.code);
        assertEquals(40, wolf.currentHealth);

        // a fallen unit's record keeps it down, and a tap does not pick it
        feed(Dispatcher.MAP_UNITS, units(false, 7, false, 0, 250, 200, 0));
        assertEquals(4, wolf.mode);
        assertNull(game.findUnitAt(wolf.x, wolf.y - 5));
    }

    @Test
    void aTapOnAUnitSendsTheSkillAndTheHitFliesAMissileAndLowersItsHealth() throws Exception {
        BattleUnit wolf = placeWolf(7, 300, 120);
        player.defaultSkill.id = 4;
        tap(wolf.x, wolf.y - 5);
        DataInputStream req = sent(Game.SKILL_USE);
        // The request carries the skill id first, then the target unit's id.
        assertEquals(4, req.readShort());
        assertEquals(7, req.readShort());
        assertSame(wolf, game.castTarget);

        feed(Game.SKILL_USE, hit(7, 30, 90, 0));
        assertEquals(90, wolf.currentHealth);
        // The hit's missile is the only entity, since start emptied the list.
        GuidedMissile missile = (GuidedMissile)game.entities.firstElement();
        int before = Math.abs(missile.x - wolf.getCenterX());
        host.step();

        assertTrue(Math.abs(missile.x - wolf.getCenterX()) < before);
        for (int i = 0; i < 100 && game.entities.contains(missile); ++i) {
            host.step();
        }
        assertFalse(game.entities.contains(missile));
        boolean played = false;
        for (int i = 0; i < 5 && !played; ++i) {
            host.step();
            played = !game.effects.isEmpty();
        }
        assertTrue(played);
        steps(10);
        assertTrue(game.attacks.isEmpty() && game.effects.isEmpty());
    }

    @Test
    void aTapFindsAUnitWhereItIsDrawnAfterItWalkedOffItsRow() throws Exception {
        // Giving type 0 kind 3 lets the wolf leave row 200; the loop waits, at most 2000 frames,
        // until it is 40 or more away, then taps where it now is.
        AppController.getInstance().unitTypes[0].kind = 3;
        BattleUnit wolf = placeWolf(7, 300, 120);
        for (int i = 0; i < 2000 && Math.abs(wolf.y - 200) < 40; ++i) {
            host.step();
        }
        player.defaultSkill.id = 4;
        tap(wolf.x, wolf.y - 10);
        assertSame(wolf, game.castTarget);
    }

    @Test
    void withNoSkillTileATapShowsNoTargetAndSendsNothing() throws Exception {
        BattleUnit wolf = placeWolf(7, 300, 120);
        player.defaultSkill = null;
        tap(wolf.x, wolf.y - 5);
        assertTrue(game.top() instanceof CountdownScreen);
        assertEquals(Strings.noTargetMessage, ((CountdownScreen)game.top()).text);
        // An empty queue shows the tap sent no skill request.
        assertTrue(ActionSender.getInstance().queue.isEmpty());
        assertNull(player.grid);
    }

    @Test
    void aSkillUsedAgainBeforeItsCooldownRanOutIsRefused() throws Exception {
        BattleUnit wolf = placeWolf(7, 300, 120);
        // A copy of skill 1, which costs 5 mana and waits a minute; with 50 mana the second tap
        // can be refused by the cooldown alone.
        player.defaultSkill = AppController.getInstance().skillTypes[1].copy();
        player.currentMana = 50;
        tap(wolf.x, wolf.y - 5);
        assertEquals(1, sent(Game.SKILL_USE).readShort());
        BasicBlock first = player.grid;
        tap(wolf.x, wolf.y - 5);
        // The refused tap leaves the grid the first cast set.
        assertSame(first, player.grid);
        assertEquals(Strings.noTargetMessage, ((CountdownScreen)game.top()).text);
    }

    @Test
    void experienceFromTheServerGivesTheLevelByTheTablesThresholds() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(2);
        // An experience of 25 against the thresholds 0, 10 and 10 is expected to give level 3.
        o.writeLong(25);
        feed(Dispatcher.MONEY, b);
        assertEquals(3, player.computeLevel());
    }

    @Test
    void aUnitAtZeroFallsAndItsDropsFlyOffIt() throws Exception {
        BattleUnit wolf = placeWolf(7, 300, 20);
        // Damage 20 leaves the unit at 0 and carries two drops.
        feed(Game.SKILL_USE, hit(7, 20, 0, 2));
        assertEquals(2, wolf.drops.size());
        host.step();
        assertEquals(4, wolf.mode);
        assertTrue(wolf.drops.isEmpty());
        Chaser drop = null;
        for (Object o : game.entities) {
            if (o instanceof Chaser) {
                drop = (Chaser)o;
            }
        }
        assertNotNull(drop);
        // Twelve frames are enough for a drop to reach its target point exactly.
        steps(12);
        assertEquals(drop.targetX, drop.x);
        assertEquals(drop.targetY, drop.y);
        assertNull(game.findUnitAt(wolf.x, wolf.y - 5));
        steps(50);
        assertFalse(game.entities.contains(drop));
    }

    @Test
    void aUnitAttacksThePlayerWithItsMissile() throws Exception {
        BattleUnit wolf = placeWolf(7, 300, 120);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeShort(7);
        o.writeInt(15);
        // The attacking unit id, then the damage, then the player's health left, which the client
        // takes as given.
        o.writeInt(285);
        feed(Dispatcher.UNIT_ATTACK, b);
        assertEquals(285, player.currentHealth);
        assertEquals(3, wolf.mode);
        GuidedMissile missile = null;
        for (int i = 0; i < 10 && missile == null; ++i) {
            host.step();
            for (Object e : game.entities) {
                if (e instanceof GuidedMissile) {
                    missile = (GuidedMissile)e;
                }
            }
        }
        assertNotNull(missile);
        // it lunges toward the player on the left, and the missile closes in on the player
        assertTrue(wolf.x < 300);
        int before = Math.abs(missile.x - player.getCenterX());
        host.step();
        assertTrue(Math.abs(missile.x - player.getCenterX()) < before);
    }

    @Test
    void exitSignsShowTheirPlaceAndATapAtTheEdgeNearOneShowsItsHint() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(1);
        int w = game.screenWidth;
        // One exit of eight shorts; the sign stands at the middle of x w - 30 and w - 10, that is
        // w - 20, and at y 220.
        for (int v : new int[] { 0, 0, w - 30, 180, w - 10, 220, 0, 0 }) {
            o.writeShort(v);
        }
        feed(Dispatcher.MAP_EXITS, b);
        ListItem exit = (ListItem)game.listItems.firstElement();
        assertEquals(w - 20, exit.x);
        assertEquals(220, exit.y);
        host.step();

        // The player stands near that exit, so a tap at the map's right edge above it shows the
        // exit hint and sets no walk target.
        player.setDimensions(w - 40, 220);
        tap(w - 5, 150);
        assertNull(player.target);
        assertNotNull(BoxRenderer.current);
        assertEquals(Strings.exitTitle, BoxRenderer.current.text);
        host.step();
    }

    @Test
    void aUnitWithAfterimagesLeavesThemWhileItWalksAndTheyFade() throws Exception {
        // The unit is placed with the afterimage flag set, so its walking leaves Projectile
        // entities.
        feed(Dispatcher.MAP_UNITS, units(true, 8, true, 0, 300, 200, 120));
        Projectile image = null;
        for (int i = 0; i < 200 && image == null; ++i) {
            host.step();
            for (Object e : game.entities) {
                if (e instanceof Projectile) {
                    image = (Projectile)e;
                }
            }
        }
        assertNotNull(image);
        steps(10);
        // An afterimage's life drops within ten frames of being found.
        assertTrue(image.life < 100);
    }

    @Test
    void aDecoyMissileFliesThroughItsWaypointBeforeItTurnsToTheTarget() {
        // The only missile type: type 1 at speed 8, which this test treats as the kind that flies
        // through a waypoint first.
        SpriteFrame arc = new SpriteFrame();
        arc.type = 1;
        arc.speed = 8;
        AppController.getInstance().missileTypes = new SpriteFrame[] { arc };
        BattleUnit target = new BattleUnit();
        target.setPosition(400, 400);
        target.setScreenSize(30, 20);
        // Starts at x 100, y 400, level with a target at x 400, y 400, so any y above 400 comes
        // from the waypoint.
        GuidedMissile m = new GuidedMissile(0, 100, 400, target, 1, 1);
        int lowest = 400;
        for (int i = 0; i < 300 && !m.isFinished(); ++i) {
            m.tick();
            // Screen y grows downward, so the largest y is the lowest point of the flight.
            lowest = Math.max(lowest, m.y);
        }
        // the waypoint is 100 below the start at the target's x; the hit effect plays only at the
        // target, at its centre
        assertTrue(lowest >= 480);
        assertTrue(m.isFinished());
        // The game field set in start receives the hit effect once the missile is done.
        assertEquals(1, game.attacks.size());
        EffectAnimation hit = (EffectAnimation)game.attacks.firstElement();
        assertEquals(1, hit.typeId);
        assertEquals(target.getCenterY(), hit.y);
    }
}
