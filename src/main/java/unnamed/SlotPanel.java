/*
 * A dialog of four item slots filled from a packet. The constructor adds a close button, a
 * full-size layer and four slot scrollers, then reads one item per slot. paint draws a background
 * and every slot, highlighting the selected one. getChildren turns each slot into a component that
 * sends event 300 with its index, and onEvent answers that with a tooltip. Event 1000 from the
 * button closes the dialog and resumes the game.
 */
package unnamed;

import java.util.Vector;

public class SlotPanel extends Screen {

    private Scroller[] slots = new Scroller[4];
    private Item[] items = new Item[4];
    private int selectedIndex = -1;
    private ScreenLayer layer;

    public SlotPanel(Display display, Packet packet) {
        this.display = display;
        this.dialogType = 2;
        this.setSize(269, 170);
        addButton(width / 2 - 33, height - 33, "", this, 1000, 0x2a0);
        layer = new ScreenLayer((byte) 0, 0, 0, width, height, 1, 1);
        layer.owner = this;

        for (int i = 0; i < slots.length; i++) {
            // The slots start at x 20 and sit 34 pixels apart, so slot 3 lands at x 122. Each slot
            // is 30 by 30.
            slots[i] = new Scroller((byte) 1, 20 + i * 34, 100, 30, 30, 1, 1);
        }
        // A failed read stops the loop and leaves the later entries null, but the exception is
        // dropped and the panel is still built.
        try {
            for (int i = 0; i < items.length; i++) {
                items[i] = new Item();
                items[i].read(packet);
                // The quantity read from the packet is replaced by a fixed value for each slot: 8,
                // 12, 14 and 16.
                switch (i) {
                    case 0:
                        items[i].quantity = 8;
                        break;
                    case 1:
                        items[i].quantity = 12;
                        break;
                    case 2:
                        items[i].quantity = 14;
                        break;
                    case 3:
                        items[i].quantity = 16;
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void paint(FrameGraphics g) {
        Graphics.drawImage(g, 671, 0, 0, 0, 20);
        for (int i = 0; i < slots.length; i++) {
            Placeable.drawSlot(g, slots[i].x, slots[i].y, items[i], selectedIndex == i);
        }
    }

    @Override
    public void onLayerSetting(int id, Object data, AbstractLayer source) {
    }

    @Override
    public void onEvent(Event event, int x, int y) {
        // Selection is cleared before every event, so a slot stays highlighted only while event
        // 300 keeps setting it.
        selectedIndex = -1;
        super.onEvent(event, x, y);
        switch (event.id) {
            case 300:
                selectedIndex = (Integer) event.data;
                // The tooltip shows a copy with quantity zeroed, so the stored item keeps its
                // quantity.
                Item item = items[selectedIndex].copy();
                item.quantity = 0;
                Scroller slot = slots[selectedIndex];
                popup = Placeable.createTooltip(this, slot.x + 32, slot.y, 30, item);
                break;
            case 1000:
                close();
                Game.resume();
                Game.repaintAll();
                break;
        }
    }

    @Override
    public void onUpdate() {
        for (int i = 0; i < slots.length; i++) {
            slots[i].animate();
        }
    }

    @Override
    public Vector getChildren() {
        Vector v = new Vector();
        for (int i = 0; i < slots.length; i++) {
            v.addElement(slots[i].createComponent(300, this, i));
        }
        v.addElement(layer.createComponent(-9999, this));
        return v;
    }
}
