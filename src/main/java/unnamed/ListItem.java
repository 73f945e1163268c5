/*
 * Marks an exit place on the map with a sprite and a name label of one or two lines. setEntry
 * looks up the place's name in AppController.exitPlaces by entryIndex and splits it for display,
 * while setBounds only stores a rectangle and its centre. draw reads the split lines, so setEntry
 * must have run before the first draw. draw can also move y to a visible player unit at the item's
 * position, and the get methods' hit box follows that anchor.
 */
package unnamed;

public class ListItem extends Entity {

    public short kind, entryIndex;
    public short left, top, right, bottom;

    private String[] lines = null;
    public int labelStyle = 0;
    public int labelColor = 0;

    /**
     * The item starts at 0,0 with no label lines until setBounds or setEntry places it.
     */
    public ListItem(int entryIndex, int listIndex) {
        setDimensions(0, 0);
    }

    public void setBounds(short kind, short entryIndex, short left, short top, short right, short bottom) {
        this.kind = kind;
        this.entryIndex = entryIndex;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // The anchor is the rectangle's centre: left 100, right 140, top 50, bottom 80 gives 120,
        // 65.
        setDimensions(left + (right - left) / 2, top + (bottom - top) / 2);
    }

    public void setEntry(short kind, short entryIndex, short left, short top, short right, short bottom, short labelStyle, short labelColor) {
        this.kind = kind;
        this.entryIndex = entryIndex;
        // The stored rectangle is the given one grown by 5 on every side, cast back to short, so
        // values near the short range wrap. The anchor below uses the unpadded arguments, which
        // shadow the fields: left 100, right 140, bottom 80 gives 120, 80, the bottom centre.
        this.left = (short) (left - 5);
        this.top = (short) (top - 5);
        this.right = (short) (right + 5);
        this.bottom = (short) (bottom + 5);
        setDimensions(left + (right - left) / 2, bottom);

        // entryIndex must be a valid index into exitPlaces, and that place's name must be non-null.
        GameEntry place = AppController.getInstance().exitPlaces[entryIndex];
        String name = place.name;
        // Long names are split over two lines
        if (name.length() <= 13) {
            lines = new String[]{name};
        } else {
            // Names of 14 or more characters are split, and an empty name stays a single empty
            // line.
            lines = TextStyle.splitTwoLines(name, 2);
        }
        this.labelStyle = labelStyle;
        this.labelColor = labelColor;
    }

    @Override
    public int getLeft() {
        // The hit box is 56 wide and 15 tall, from y-61 to y-46, which covers the label rows that
        // draw places between y-57 and y-49.
        return x - 28;
    }

    @Override
    public int getRight() {
        return x + 28;
    }

    @Override
    public int getTop() {
        return y - 61;
    }

    @Override
    public int getBottom() {
        return y - 46;
    }

    @Override
    public void draw(FrameGraphics g) {
        Placeable unit = PlayerUnit.findVisibleUnit(x, y);
        if (unit != null) {
            // This overwrites y for good, so the label and the hit box stay with the unit's row on
            // later frames too.
            y = unit.y;
        }

        // Sprite orientation and label offset depend on which side of x = 300 the item is
        short baseX = x;
        int labelX = baseX - 5;
        // Left of 300 the label shifts 5 right of the anchor, otherwise 5 left, and the sprite
        // call differs only in its third argument.
        if (baseX < 300) {
            labelX = baseX + 5;
            Graphics.drawImage(g, 29, -360, baseX, y, 33);
        } else {
            Graphics.drawImage(g, 29, 0, baseX, y, 33);
        }

        // Only the first two entries are drawn: two lines sit 8 apart at y-57 and y-49, and a
        // single line sits at y-54, between them.
        if (lines.length > 1) {
            TextStyle.drawPlainAt(TextStyle.modeOutline, g, lines[0], labelX, y - 57, 2, -2560, -11184811);
            TextStyle.drawPlainAt(TextStyle.modeOutline, g, lines[1], labelX, y - 49, 2, -2560, -11184811);
        } else {
            TextStyle.drawPlainAt(TextStyle.modeOutline, g, lines[0], labelX, y - 54, 2, -2560, -11184811);
        }
    }

    @Override
    public void drawOverlay(FrameGraphics g) {
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getLayer() {
        return 4;
    }
}
