/*
 * A prize-wheel dialog driven by server packets. Opening it sends packet -10, and pressing the
 * button starts a local spin and sends packet -11. receive stores the server's reply: the stop
 * zone takes effect at once, and the prize and phase wait in pending fields. onUpdate turns the
 * wheel and slows it into that zone. Once the wheel is still, each tick shows the pending state
 * and rebuilds eight item slots, which two four-cell panels display as slots 0–3 and 4–7.
 */
package unnamed;

import java.util.Vector;

public class SpinWheelScreen extends Screen {
    private Zone[] zones;
    private boolean spinning;
    public int activeZone;
    public int angle = 0;
    public int speed = 50;
    public int frame = 0;
    public int startAngle = 0;
    private Item[] slots;
    private int buttonY;
    private int panelY;
    public int choiceIndex;
    public int choiceCount;
    public int phase;
    public int slotSize;
    public int lives;
    private Button statusLabel;
    private GridPanel[] tabs;
    public int pendingIndex;
    public int pendingCount;
    public int pendingPhase;

    public SpinWheelScreen(Display parent) {
        // Five 72-degree angle ranges that together cover 0 to 360; activeZone indexes into this
        // array.
        this.zones = new Zone[]{new Zone(this, 0, 72), new Zone(this, 73, 144), new Zone(this, 145, 216), new Zone(this, 217, 288), new Zone(this, 289, 360)};
        this.slotSize = 32;
        this.slots = new Item[8];
        this.tabs = new GridPanel[2];
        this.dialogType = 1;
        this.parent = parent;
        this.closable = false;
        setSize(250, 230);
        this.panelY = 84;
        this.buttonY = getContentTop() + 75;
        this.statusLabel = addButton((this.width / 2) - 30, this.height - 36, Strings.wheelTexts[1], this, 1001, -8);
        // Two single-column panels of four slotSize cells each: one near the left edge and one 15
        // pixels in from the right edge.
        this.tabs[0] = new GridPanel((byte) 1, 14, getContentTop() + 22, this.slotSize, this.slotSize * 4, this.slotSize, 4, 1);
        this.tabs[1] = new GridPanel((byte) 1, (this.width - 15) - this.slotSize, getContentTop() + 22, this.slotSize, this.slotSize * 4, this.slotSize, 4, 1);
        new Packet((byte) -10).send();
    }

    @Override
    public void paint(FrameGraphics g) {
        drawFrame(g, this.x, this.y, this.width, this.height, Strings.wheelTexts[0], (byte) 2, this.closable);
        // The wheel image is drawn at frame angle, so it turns as the wheel spins.
        Graphics.drawImage(g, 306, this.angle, (this.width - 8) / 2 + 4, getContentTop() + 85, 3);
        Graphics.drawImage(g, 301, 0, (this.width - 8) / 2 + 4, getContentTop() + 88, 33);
        TextStyle.drawAligned(TextStyle.modeNormal, g, Strings.livesPrefix + this.lives, 15, this.height - 40, 0, -1);
        // The chosen item and its count appear only after phase has moved past 0.
        if (this.phase > 0) {
            TextStyle.drawAligned(TextStyle.modeNormal, g, Strings.choicePrefix + ItemTemplate.get(this.choiceIndex).name, 15, this.height - 28, 0, -1);
            TextStyle.drawAligned(TextStyle.modeNormal, g, Strings.countPrefix + this.choiceCount, 15, this.height - 16, 0, -1);
        }
        renderTo(g, this.tabs[0]);
        // The left panel shows slots 0 to 3; the selected cell is the panel's pendingIndex.
        for (int i = 0; i < this.tabs[0].cellCount; i++) {
            Placeable.drawSlot(g, 2, (this.tabs[0].cellSize * i) + 1, this.slots[i], i == this.tabs[0].pendingIndex, Strings.itemCellText);
        }
        drawFrame(g);
        renderTo(g, this.tabs[1]);
        // The right panel shows slots 4 to 7, hence the offset of 4.
        for (int i2 = 0; i2 < this.tabs[1].cellCount; i2++) {
            Placeable.drawSlot(g, 2, (this.tabs[1].cellSize * i2) + 1, this.slots[i2 + 4], i2 == this.tabs[1].pendingIndex, Strings.itemCellText);
        }
        drawFrame(g);
        translateBy(g, this.x + 4, this.y + getContentTop());
    }

    @Override
    public void onEvent(Event e, int x, int y) {
        switch (e.id) {
            case 1001:
                // A new spin starts only while phase is below 2, but packet -11 is sent either
                // way. Setting activeZone to -1 stops onUpdate from slowing the wheel until
                // receive supplies a zone.
                if (this.phase < 2) {
                    this.spinning = true;
                    this.speed = 50;
                    this.angle = 0;
                    this.activeZone = -1;
                    // A random offset of 5 to 50 degrees moves the stop window, so the wheel does
                    // not always stop at the start of the zone.
                    this.startAngle = Log.randomBetween(5, 50);
                    GridPanel[] cellSpecArr = this.tabs;
                    cellSpecArr[0].pendingIndex = -1;
                    cellSpecArr[1].pendingIndex = -1;
                }
                new Packet((byte) -11).send();
                return;
            case 5001:
                // Selecting a cell in one panel clears the selection in the other. The menu for a
                // right-panel cell reads slot index + 4.
                this.tabs[1].pendingIndex = -1;
                if (e.source.pendingIndex >= 0) {
                    this.popup = Placeable.openItemMenu(e, this, this.slots[this.tabs[0].pendingIndex]);
                    return;
                }
                return;
            case 5002:
                this.tabs[0].pendingIndex = -1;
                if (e.source.pendingIndex >= 0) {
                    this.popup = Placeable.openItemMenu(e, this, this.slots[this.tabs[1].pendingIndex + 4]);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onUpdate() {
        if (this.spinning) {
            this.statusLabel.setHighlighted(true);
            this.frame++;
            this.angle += this.speed;
            // At 360 or more the angle resets to 0 rather than carrying the overflow over.
            if (this.angle >= 360) {
                this.angle = 0;
            }
            // once the target zone is known, slow down every fourth frame
            if (this.frame % 4 != 0 || this.activeZone < 0) {
                return;
            }
            // Slowing happens only on every fourth frame once a zone is known. From 50, nine steps
            // bring speed to 5, and the tenth step clamps it back to 5 and first reaches the stop
            // test.
            this.speed -= 5;
            if (this.speed < 5) {
                this.speed = 5;
                // The wheel stops when angle - startAngle reaches the zone start and angle is
                // within the zone end. For example, zone 2 (145–216) with startAngle 20 stops on a
                // tested angle from 165 to 216.
                if (this.angle - this.startAngle >= this.zones[this.activeZone].start && this.angle <= this.zones[this.activeZone].end) {
                    this.spinning = false;
                    return;
                }
                return;
            }
            return;
        }
        // This runs on every tick while the wheel is still. State received during a spin therefore
        // appears only after the wheel stops.
        this.choiceIndex = this.pendingIndex;
        this.choiceCount = this.pendingCount;
        this.phase = this.pendingPhase;
        this.statusLabel.setHighlighted(false);
        if (this.phase == 1) {
            this.statusLabel.text = Strings.activeButtonLabel;
        } else if (this.phase == 0) {
            this.statusLabel.text = Strings.idleButtonLabel;
            // In the idle phase with no lives left, the button stays highlighted.
            if (this.lives == 0) {
                this.statusLabel.setHighlighted(true);
            }
        } else if ( this.phase == 2) {
            this.statusLabel.text = Strings.doneButtonLabel;
        }
        // The prize list grows with choiceCount: one item above 0, three more above 1, and one
        // more for each of 3, 4, 5 and 6. This caps it at 8, the slot count. For example, a count
        // of 3 yields 5 items.
        Vector displaySlots = new Vector();
        if (this.choiceCount > 0) {
            displaySlots.add(new Item(164, true, this.choiceCount));
        }
        if (this.choiceCount > 1) {
            displaySlots.add(new Item(364, true));
            displaySlots.add(new Item(265, true));
            displaySlots.add(new Item(4, true));
        }
        if (this.choiceCount > 2) {
            displaySlots.add(new Item(217, false));
        }
        if (this.choiceCount > 3) {
            displaySlots.add(new Item(218, false));
        }
        if (this.choiceCount > 4) {
            displaySlots.add(new Item(219, false));
        }
        if (this.choiceCount > 5) {
            displaySlots.add(new Item(7, false));
        }
        // Slots past the end of the list are set to null, which clears the prizes left from an
        // earlier state.
        for (int i = 0; i < this.slots.length; i++) {
            if (i >= displaySlots.size()) {
                this.slots[i] = null;
            } else {
                this.slots[i] = (Item) displaySlots.elementAt(i);
            }
        }
    }

    @Override
    public Vector getChildren() {
        // Adds the two panels' events with ids 5001 and 5002, which onEvent handles.
        Vector v = super.getChildren();
        v.addElement(this.tabs[0].createEvent(5001, this));
        v.addElement(this.tabs[1].createEvent(5002, this));
        return v;
    }

    /**
     * The wheel's state from the server (-10 on opening, -11 after a press): int lives, short the
     * prize's item, int its count, byte the phase, byte the zone where the wheel stops (-1: none).
     * The open wheel shows the state once it stands still.
     */
    public static void receive(Packet packet) {
        // Only the first open SpinWheelScreen receives the data. With none open, the packet is
        // left unread. The read order must match the sender's field order.
        Vector windows = AppController.getInstance().scene.canvases;
        for (int i = 0; i < windows.size(); i++) {
            if (windows.elementAt(i) instanceof SpinWheelScreen) {
                SpinWheelScreen wheel = (SpinWheelScreen) windows.elementAt(i);
                wheel.lives = packet.readInt();
                wheel.pendingIndex = packet.readShort();
                wheel.pendingCount = packet.readInt();
                wheel.pendingPhase = packet.readByte();
                // activeZone is written directly rather than through a pending field, so a spin
                // already in progress can start slowing at once.
                wheel.activeZone = packet.readByte();
                return;
            }
        }
    }

    @Override
    public void onLayerSetting(int i, Object obj, AbstractLayer abstractLayer) {
    }
}
