/*
 * Exercises the mailbox window: each test connects the client, opens the mailbox from a fed
 * MAILBOX packet of three mails and drives the window either with clicks or by sending Events
 * straight to its onEvent. Mail expiry times are built from the test's own clock, so one mail is
 * already expired when the box opens. After each action the test reads the client's request from
 * the socket or, through assertNothingSent, checks that nothing arrived.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 19: the mailbox, reading, rewards, deleting and writing. */
public class MailTest extends ClientTest {
    /**
     * Seconds, not milliseconds, so expiresIn adds seconds: -10 gives a time already past.
     */
    long now = System.currentTimeMillis() / 1000;

    @BeforeEach
    void start() throws Exception {
        launch();
        AppController.getInstance().scene.canvases.clear();
        listen(5);
        connect();
        PlayerState.get().userId = 7;
        // The 100 coins are what the writing test's amount plus fee is checked against.
        PlayerState.get().coins = 100;
    }

    // One mail: id, sender, subject, expiry (seconds from now), read, coins.
    void mail(DataOutputStream o, int id, String subject, long expiresIn, boolean read, int coins) throws Exception {
        o.writeInt(id);
        o.writeUTF("Bo");
        o.writeUTF(subject);
        o.writeUTF("Hello there");
        // Expiry is absolute: the fixed now plus the offset.
        o.writeLong(now + expiresIn);
        o.writeBoolean(read);
        o.writeInt(coins);
        o.writeInt(0);
        o.writeInt(0);
        o.writeInt(0);
        o.writeLong(0);
        o.writeBoolean(false);
    }

    // Opens the mailbox as the server's message does: 1 unread with coins, 2 read, 3 expired.
    MessageListPage openBox() throws Exception {
        feed(Dispatcher.MAILBOX, o -> {
            o.writeBoolean(true);
            o.writeShort(3);
            mail(o, 1, "Gift", 3600, false, 50);
            mail(o, 2, "Hi", 3600, true, 0);
            mail(o, 3, "Old", -10, true, 0);
        });
        return MessageListPage.find();
    }

    void assertNothingSent() throws Exception {
        // Waits 200 ms so that a late request would be in the stream before it is checked to be
        // empty.
        Thread.sleep(200);
        assertEquals(0, in.available());
    }

    void fire(Display w, int id) {
        // The Event is sent straight to onEvent as a 1 by 1 area at the origin with no source, so
        // no screen position is needed.
        w.onEvent(new Event(id, 0, 0, 1, 1, null, w), 0, 0);
        host.step();
    }

    // The confirm box on top answers yes, its id.
    void confirm(int id) {
        // The top display must be a CountdownScreen or the cast fails.
        CountdownScreen box = (CountdownScreen)AppController.getInstance().scene.top();
        box.onEvent(new Event(id, 0, 0, 1, 1, null, box), 0, 0);
        host.step();
    }

    @Test
    void inboxListsTheMailsAndOpeningOneMarksItReadOnce() throws Exception {
        MessageListPage box = openBox();
        assertEquals(3, Game.getInstance().playerStats.size());
        // A list scroller whose pending row 0 makes the 1005 event open the first mail.
        Scroller rows = new Scroller((byte)1, 0, 0, 10, 10, 10, 3);
        rows.pendingIndex = 0;
        box.onEvent(new Event(1005, 0, 0, 1, 1, rows, box), 0, 0);
        assertTrue(box.popup instanceof StatusScreen);
        // Opening the unread mail sends 96 with its id 1 and marks it.
        assertEquals(1, sent(96).readInt());
        assertTrue(((PlayerStats)Game.getInstance().playerStats.elementAt(0)).marked);
        // A second open of the now marked mail sends nothing.
        box.onEvent(new Event(1005, 0, 0, 1, 1, rows, box), 0, 0);
        assertNothingSent();
    }

    @Test
    void claimSendsTheMailAndTheNewMailboxReplacesTheList() throws Exception {
        MessageListPage box = openBox();
        StatusScreen popup = new StatusScreen(0, 0, 0, box, (PlayerStats)Game.getInstance().playerStats.elementAt(0));
        box.addWidget(popup);
        // 1003 on the mail's popup claims it: 95 with mail id 1.
        popup.drawPart(new Event(1003, 0, 0, 1, 1, null, popup), 0, 0);
        assertEquals(1, sent(95).readInt());
        // A reply with a false first flag keeps the same page and only replaces the list; the
        // mail, now with 0 coins, has no rewards.
        feed(Dispatcher.MAILBOX, o -> {
            o.writeBoolean(false);
            o.writeShort(1);
            mail(o, 1, "Gift", 3600, true, 0);
        });
        assertSame(box, MessageListPage.find());
        assertFalse(((PlayerStats)Game.getInstance().playerStats.elementAt(0)).hasRewards());
    }

    @Test
    void deletingCheckedMailsIsBlockedByAnExpiredOneAndReadMailsGoAfterTheConfirm() throws Exception {
        MessageListPage box = openBox();
        // With the expired mail among the checked ones, delete 1001 shows a message box and sends
        // nothing.
        fire(box, 8000);
        fire(box, 8002);
        fire(box, 1001);
        assertTrue(AppController.getInstance().scene.top() instanceof CountdownScreen);
        assertNotNull(((CountdownScreen)AppController.getInstance().scene.top()).lines);
        assertNothingSent();
        AppController.getInstance().scene.top().close();
        // A second 8002 leaves only mail 1 checked; 88 then carries a count of 1 and mail id 1.
        fire(box, 8002);
        fire(box, 1001);
        confirm(2001);
        DataInputStream p = sent(88);
        assertEquals(1, p.readInt());
        assertEquals(1, p.readInt());
        // the read ones: mail 2 (mail 3 has expired)
        fire(box, 1002);
        confirm(2002);
        p = sent(88);
        assertEquals(1, p.readInt());
        assertEquals(2, p.readInt());
    }

    @Test
    void writingAMailSendsItsFieldsAndKeepsTheReceiver() throws Exception {
        MessageListPage box = openBox();
        fire(box, 1003);
        assertEquals(1, box.getSelectedIndex());
        box.addressField.setText("Al");
        box.subjectField.setText("Hi");
        box.contentField.setText("See you");
        box.amountField.setText("95");
        // 95 coins and the fee of 10 are more than the 100 held
        fire(box, 1);
        assertNothingSent();
        box.amountField.setText("90");
        fire(box, 1);
        DataInputStream p = sent(87);
        assertEquals("Al", p.readUTF());
        assertEquals("Hi", p.readUTF());
        assertEquals("See you", p.readUTF());
        assertEquals(90, p.readInt());
        // 87 carries the three fields, the amount and a short -1.
        assertEquals(-1, p.readShort());
        feed(87, o -> {
            o.writeBoolean(true);
            o.writeUTF("Sent");
        });
        // A freshly built page already lists "Al", so the receiver is kept beyond this page.
        assertTrue(new MessageListPage(AppController.getInstance().scene).receivers.contains("Al"));
        // the saved receivers open over the scene and a pick fills the field; the empty slot says so
        scene().canvases.removeIf(d -> d instanceof CountdownScreen);
        box.addressField.setText("");
        click(box, box.receiversButton);
        Dialog list = (Dialog)top();
        // The first row of the receivers list is at 10, 10 inside it.
        click(list.x + 10, list.y + 10);
        assertEquals("Al", box.addressField.getText());
        // This point on the box is the empty receiver slot.
        click(box.x + 220, box.y + 145);
        assertTrue(top() instanceof CountdownScreen);
    }

    @Test
    void closingTheBoxAsksAndTheAnswerClosesIt() throws Exception {
        MessageListPage box = openBox();
        // 1004 asks first; after 2003 the client sends -50, and an empty -50 reply removes the
        // page.
        fire(box, 1004);
        confirm(2003);
        sent(-50);
        feed(-50, o -> { });
        assertNull(MessageListPage.find());
    }
}
