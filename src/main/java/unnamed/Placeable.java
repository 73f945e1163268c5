package unnamed;

/**
 * Base of things placed on screen: a position (left/top, also read as x/y), a size, a draw order
 * and an optional hint text.
 */
public abstract class Placeable {
    public int left;
    public int top;
    public short width;
    public short height;
    // short, as the world code keeps its coordinates (PlayerUnit and its companions)
    public short x;
    public short y;
    public int margin;
    public int order;
    public String hint;
    // the start shows a sign with Strings.signText at its bottom (an announcement of the server)
    public static boolean showSign;

    public void setDimensions(int x, int y) {
        this.left = this.x = (short)x;
        this.top = this.y = (short)y;
    }

    // A window or widget centres or lays itself out here; a plain thing only takes the position.
    public void setPosition(int x, int y) {
        this.setDimensions(x, y);
    }

    // A window centres itself at its size (Display); a plain thing only takes the size.
    public void setSize(int width, int height) {
        this.setScreenSize(width, height);
    }

    public void setLocation(int x, int y) {
        this.setDimensions(x, y);
    }

    public void setScreenSize(int width, int height) {
        this.width = (short)width;
        this.height = (short)height;
    }

    /** Makes x, y the absolute origin of later drawing. */
    public void translateBy(FrameGraphics g, int x, int y) {
        g.translate(-g.originX, -g.originY);
        g.translate(x, y);
    }

    public void paint(FrameGraphics g, int x, int y) {
        this.translateBy(g, x, y);
    }

    /**
     * One item cell, 30 by 30 at x, y: the item's icon, its count and upgrade level, a light frame
     * when selected; an empty cell shows its label.
     */
    public static void drawSlot(FrameGraphics g, int x, int y, Item item, boolean selected, String label) {
        g.setColor(selected ? 0xFF5080C0 : 0xFF203040);
        g.fillRect(x + 1, y + 1, 30, 30);
        g.setColor(0xFF101820);
        g.fillRect(x + 3, y + 3, 26, 26);
        if (item == null) {
            if (label != null && label.length() > 0) {
                // a caption wider than the cell is drawn whole in the small face, as Button draws a long label
                if (TextStyle.measureUnits(TextStyle.modeNormal, label) > 26) {
                    TextRenderer.drawText(TextRenderer.smallFont, g, label, x + 16, y + 10, 2, 0xFF808080, 0);
                } else {
                    TextStyle.drawAligned(TextStyle.modeNormal, g, label, x + 16, y + 10, 2, 0xFF808080);
                }
            }
            return;
        }
        Graphics.drawImage(g, item.getTemplate().iconId, 0, x + 16, y + 16, 3);
        if (item.upgradeLevel > 0) {
            TextStyle.drawAligned(TextStyle.modeNormal, g, "+" + item.upgradeLevel, x + 4, y + 3, 0, 0xFFFFD040);
        }
        if (item.quantity > 1) {
            TextStyle.drawAligned(TextStyle.modeNormal, g, Log.formatNumber(item.quantity), x + 29, y + 18, 1, -1);
        }
        // a bound or preview item is greyed
        if (item.isLocked || item.preview) {
            g.setColor(0x60000000);
            g.fillRect(x + 3, y + 3, 26, 26);
        }
    }

    public static void drawSlot(FrameGraphics g, int x, int y, Item item, boolean selected) {
        drawSlot(g, x, y, item, selected, null);
    }

    /**
     * Opens the item popup (ItemMenu) for an item that a window shows, at the tapped area e, and
     * returns it; null for no item.
     */
    public static Widget openItemMenu(Event e, Display window, Item item) {
        if (item == null) {
            return null;
        }
        window.closePopup(window.popup);
        // beside the tapped area, kept inside the window (the popup is 250 x 142)
        int x = Math.max(0, Math.min(e.right, window.width - 250));
        int y = Math.max(0, Math.min(e.top, window.height - 142));
        ItemMenu menu = new ItemMenu(x, y, 0, window, item);
        window.addWidget(menu);
        return menu;
    }

    /** The item popup for an item drawn in a size x size cell at x, y of the window. */
    public static Widget createTooltip(Display window, int x, int y, int size, Item item) {
        return openItemMenu(new Event(0, x, y, x + size, y + size, null, window), window, item);
    }

    // Drops cached measurements, for instance after the draw scale changed.
    public static void resetAll() {
        TextStyle.entryCache.clear();
        TextStyle.resetStates();
    }

    /**
     * Opens a popup menu of message's labels on window at x, y (window coordinates), in place of
     * the window's open popup. A pick goes back as window.onLayerSetting(action id, message, window).
     */
    public static Widget openPopup(Display window, int x, int y, Message message) {
        window.closePopup(window.popup);
        Player menu = new Player(x, y, window, message);
        window.addWidget(menu);
        window.popup = menu;
        return menu;
    }

    /** A text popup (ListScreen) of width w on window at x, y, in place of its open popup. */
    public static Widget textPopup(String text, Display window, int x, int y, int w) {
        window.closePopup(window.popup);
        ListScreen box = new ListScreen(x, y, w, window, text);
        // kept inside the window, as the item popup is, so its close box can be reached
        box.setPosition(Math.max(0, Math.min(x, window.width - w)), Math.max(0, Math.min(y, window.height - box.height)));
        window.addWidget(box);
        window.popup = box;
        return box;
    }

    /** The icon of a money or resource kind, just right of the text drawn at x, y. */
    public static void drawLabel(FrameGraphics g, int x, int y, String text, byte kind) {
        Graphics.drawImage(g, 700 + kind, 0, x + TextStyle.measureUnits(TextStyle.modeNormal, text) + 2, y, 6);
    }

    public static Widget showMessage(String text, Display window, int x, int y, int w) {
        return textPopup(text, window, x, y, w);
    }
}
