/*
 * Lays out, measures and draws text in seven style slots, each a shared TextStyle instance paired
 * with the TextMetrics at the same index. The static block builds both arrays and the mode fields.
 * resetStates then gives each instance its index as styleId only when its metrics report active;
 * until then currentState returns null, so the measuring and drawing methods rely on that call
 * having run. Pixel widths from TextMetrics become tiles by dividing by AppController's drawScale.
 * Every draw method first asks isBlocked and draws nothing when it answers true, and the layout,
 * entry and width caches are cleared once they hold more than 500 entries.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class TextStyle {
    public static String alphabet = " 0123456789+-*='\"\\/_?.,ˋˊ~ˀ:;|<>[]{}!@#\u0024%^&*()aáàảãạâấầẩẫậăắằẳẵặbcdđeéèẻẽẹêếềểễệfghiíìỉĩịjklmnoóòỏõọôốồổỗộơớờởỡợpqrstuúùủũụưứừửữựvxyýỳỷỹỵzwAÁÀẢÃẠÂẤẦẨẪẬĂẮẰẲẴẶBCDĐEÉÈẺẼẸÊẾỀỂỄỆFGHIÍÌỈĨỊJKLMNOÓÒỎÕỌÔỐỒỔỖỘƠỚỜỞỠỢPQRSTUÚÙỦŨỤƯỨỪỬỮỰVXYÝỲỶỸỴZW";
    /**
     * Metrics for each style slot, indexed in step with instances, so states[i] belongs to
     * instances[i].
     */
    public static TextMetrics[] states = new TextMetrics[7];
    /**
     * One TextStyle per slot; the mode fields below point at these same objects.
     */
    public static TextStyle[] instances = new TextStyle[7];

    /**
     * Index into states, or -1 while the slot is inactive; only resetStates changes it, and
     * currentState returns null for -1.
     */
    public byte styleId = -1;

    /**
     * Per-instance cache for getCachedLayout, keyed by font name, align and text.
     */
    public Hashtable layouts = new Hashtable();

    /**
     * Shared CacheEntry map keyed by "styleId#text", which lets drawSpacedText centre text from a
     * stored width instead of measuring each character again.
     */
    public static Hashtable entryCache = new Hashtable();

    private TextStyle(byte id) {
    }

    static {
        // Slot i gets a fresh TextStyle with styleId -1, the matching mode field and a TextMetrics
        // built from i. The mode fields are declared below without initializers, so these
        // assignments stay in place.
        for (int i = 0; i < instances.length; i++) {
            instances[i] = new TextStyle((byte) -1);

            switch (i) {
                case 0:
                    modeNormal = instances[i];
                    break;

                case 1:
                     modeBold = instances[i];
                     break;

                case 2:
                     modeItalic = instances[i];
                     break;

                case 3:
                     modeUnderline = instances[i];
                     break;

                case 4:
                     modeStrike = instances[i];
                     break;

                case 5:
                     modeOutline = instances[i];
                     break;

                case 6:
                     modeShadow = instances[i];
                     break;
            }

            states[i] = new TextMetrics(i);
        }
    }

    public static TextStyle modeNormal;
    public static TextStyle modeBold;
    public static TextStyle modeItalic;
    public static TextStyle modeUnderline;
    public static TextStyle modeStrike;
    public static TextStyle modeOutline;
    public static TextStyle modeShadow;

    /**
     * Returns null for an out-of-range styleId, which is the case for every instance until
     * resetStates marks its slot active.
     */
    private TextMetrics currentState() {
        return styleId >= 0 && styleId < states.length ? states[styleId] : null;
    }

    /**
     * Breaks text into rows no wider than maxWidth tiles, treating newlines as forced breaks and
     * carrying a pending symbol into the next row. Words are first measured and cut, then rejoined
     * with single spaces, and a second pass walks the joined string with index while it sums
     * rowWidth per segment. Each row is the substring of joined from lastIndex to index at the
     * moment a break happens.
     */
    public static Vector wrapText(TextStyle style, String text, int maxWidth) {
        TextMetrics metrics = style.currentState();
        String source = text;
        // Each real newline is padded with spaces so that the space split below turns it into a
        // segment of its own, "\n".
        source = source.replaceAll("\\n", " \n ");
        text = "";
        for (int i = 0; i < source.length(); i++) {
            // A backslash followed by 'n' is replaced in the same way, and i skips the 'n'.
            if (source.charAt(i) == '\\' && i + 1 < source.length() && source.charAt(i + 1) == 'n') {
                text += " \n ";
                i++;
            } else {
                text += source.charAt(i);
            }
        }
        // maxWidth is in tiles. For example, a drawScale of 8 and a maxWidth of 20 give a row
        // width of 160.
        int desiredWidth = AppController.getInstance().drawScale * maxWidth;
        Vector result = new Vector();
        String joined = text;

        // Get segments
        boolean lastLineNewline = false;
        String[] segments = Log.split(joined, " ");
        Vector tmp = new Vector();
        // Words narrower than the row are kept whole; wider ones are cut below into pieces that
        // each fit.
        for (int i = 0; i < segments.length; i++) {
            joined = segments[i];
            if (metrics.measure(joined) < desiredWidth) {
                tmp.add(joined);
                continue;
            }

            // Big word !!!
            text = "";
            // Characters are added until the piece reaches the row width, and then the last
            // character starts the next piece. For example, if "abcd" first reaches the width,
            // "abc" is kept and "d" begins the next piece; a single character that is already too
            // wide is kept alone.
            for (int j = 0; j < joined.length(); j++) {
                text = text + joined.charAt(j);
                if (metrics.measure(text) >= desiredWidth) {
                    if (text.length() > 1) {
                        tmp.add(text.substring(0, text.length() - 1));
                        text = "" + joined.charAt(j);
                    } else {
                        tmp.add(text);
                        text = "";
                    }
                }
            }
            if (text.length() > 0) {
                tmp.add(text);
            }
        }
        segments = new String[tmp.size()];
        // joined is rebuilt from the split segments joined by single spaces, so index can walk joined
        // in step with segments.
        joined = "";
        for (int i = 0; i < tmp.size(); i++) {
            segments[i] = (String) tmp.get(i);
            joined += tmp.get(i);
            if (i < tmp.size() - 1) {
                joined += " ";
            }
        }
        // Split into rows
        int rowWidth = 0, lastIndex = 0, index = 0;
        SymbolRule lastSymbol = null;
        // A row ends before segment i when that segment is a newline or when its width would push
        // rowWidth past desiredWidth. For example, with a width of 160, a rowWidth of 150 and a
        // segment measuring 20, the total of 170 breaks the row.
        for (int i = 0; i < segments.length; i++) {
            // Check line width
            if (segments[i].equals("\n") || rowWidth + metrics.measure(segments[i]) > desiredWidth) {
                // A row that follows a newline break is trimmed with String.trim, and any other
                // row with Log.trimText.
                if (lastLineNewline) // New Line
                {
                    result.addElement(joined.substring(lastIndex, index).trim());
                    lastLineNewline = false;
                } else {
                    result.addElement(Log.trimText(joined.substring(lastIndex, index)));
                }

                if (lastSymbol != null) {
                    if (segments[i].equals("\n")) {
                        // The carried symbol replaces the space after the newline, so it opens the
                        // next row. joined is then re-split so that segments and index stay aligned.
                        joined = joined.substring(0, index) + joined.substring(index, index + 1) + lastSymbol.text + joined.substring(index + 2, joined.length());
                    } else {
                        // The carried symbol is inserted before the segment that did not fit, so
                        // it opens the next row. Re-splitting keeps segments aligned with joined.
                        joined = joined.substring(0, index) + lastSymbol.text + joined.substring(index, joined.length());
                    }
                    segments = Log.split(joined, " ");
                    lastSymbol = null;
                }

                // startsWith is used instead of equals because a symbol carried past a newline is
                // now joined to it, as in "\n" followed by the symbol text.
                if (segments[i].startsWith("\n")) {
                    rowWidth = 0;
                    lastLineNewline = true;
                } else {
                    rowWidth = 0;
                }
                // The next row begins where this segment begins.
                lastIndex = index;
            }

            int j = 0;
            // Walks the segment from index. A matching SymbolRule adds its cells in tiles times
            // drawScale plus the gap and is stepped over; the first plain text measures the rest
            // of the segment at once and ends the loop.
            while (j < segments[i].length()) {
                // Check symbol
                SymbolRule rule = TextMetrics.matchRule(joined.substring(index));
                if (rule != null) {
                    rowWidth += rule.cells * AppController.getInstance().drawScale
                            + metrics.gap;
                    j += rule.text.length();
                    index += rule.text.length();

                    // Save last symbol
                    if (rule.index <= 0) {
                        lastSymbol = rule;
                    }
                    continue;
                }
                // Matching is limited to the text before the next newline; a match also becomes
                // the symbol carried into the next row.
                int[] match = TextMetrics.matchSymbol(joined.substring(index).split("\n")[0]);
                if (match != null) {
                    lastSymbol = SymbolRule.rules[match[0]];
                }
                // end is index plus the characters of the segment still unread, which is its
                // length minus j.
                int end = segments[i].length() + index - j;
                rowWidth += metrics.measure(joined.substring(index, end));
                index = end;
                break;
            }
            // the joining space, counted here alone
            rowWidth += metrics.charWidth + metrics.gap;
            // This skips the single joining space that joined has between segments.
            index++;
            // The last segment closes the final row, which runs from lastIndex to the end of
            // joined.
            if (i == segments.length - 1) {
                result.addElement(Log.trimText(joined.substring(lastIndex, joined.length())));
            }
        }
        return result;
    }

    /**
     * Marks slot i active by setting its styleId to i when states[i].isActive() holds, and
     * otherwise sets it to -1. Any exception is swallowed, which leaves the slots after it
     * unchanged.
     */
    public static void resetStates() {
        try {
            for (byte i = 0; i < states.length; i++) {

                if (states[i].isActive()) {
                    instances[i].styleId = i;
                } else {
                    instances[i].styleId = -1;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws with the font that is passed in, using the outline slot's metrics. It always centres
     * with align 2, whatever align is given, and needs the outline slot to be active.
     */
    public static void drawText(Font font, FrameGraphics g, String text, int x, int y, int align, int color, int borderColor) {
        if (isBlocked()) {
            return;
        }
        TextMetrics metrics = modeOutline.currentState();
        metrics.drawLayout(font, color, borderColor,
                g, text, x, y, 2);
    }

    /**
     * Draws straight through FrameGraphics with style 0 and its font, without any metrics.
     */
    public static void drawPlain(FrameGraphics g, String text, int x, int y, int align, int color) {
        if (isBlocked()) {
            return;
        }
        g.drawString(0, FrameGraphics.fontFor(0), text, x, y, align,
                color, 0.0F);
    }

    /**
     * Same as drawWithOffset, but with a border color of 0.
     */
    public static void drawAligned(TextStyle style, FrameGraphics g, String text, int x, int y, int align, int color) {
        if (isBlocked()) {
            return;
        }
        TextMetrics metrics = style.currentState();
        metrics.drawLayout(FrameGraphics.fontFor(style.styleId), color, 0,
                g, text, x, y, align);
    }

    public static void drawWithOffset(TextStyle style, FrameGraphics g, String text, int x, int y, int align, int color, int borderColor) {
        if (isBlocked()) {
            return;
        }
        TextMetrics metrics = style.currentState();
        metrics.drawLayout(FrameGraphics.fontFor(style.styleId), color, borderColor,
                g, text, x, y, align);
    }

    /**
     * Draws one highlighted character that moves forward through the text over time.
     */
    public static void drawStyled(TextStyle style, FrameGraphics g, String text, int x, int y, int align, int color, int speed, int offsetY) {
        if (isBlocked()) {
            return;
        }
        drawSpacedText(style, g, text, x, y, align, color, speed, offsetY, 0, 1);
    }

    /**
     * Passes fixed values on to drawSpacedText: centred, color -2560, speed 2, offset 1, direction
     * 0 and a run of 3. Of its own parameters, only style, g, text, x and y are used.
     */
    public static void drawFramed(TextStyle style, FrameGraphics g, String text, int x, int y, int align, int color, int speed, int offsetY, int direction) {
        if (isBlocked()) {
            return;
        }

        drawSpacedText(style, g, text, x, y, 2, -2560, 2, 1, 0, 3);
    }

    // Draws the text with a run of highlighted characters that moves over time
    public static void drawSpacedText(TextStyle style, FrameGraphics g, String text, int x, int y, int align, int color, int speed, int offsetY, int direction, int count) {
        if (isBlocked()) {
            return;
        }
        int cyclePos = cycleIndex(text, speed, direction);

        Font font = FrameGraphics.fontFor(style.styleId);
        // Without a font, the metrics draw the whole text first and then redraw each highlighted
        // character in color -1.
        if (font == null) {
            TextMetrics textMetrics = style.currentState();

            textMetrics.drawBase(color, 0, g, text, x, y, align);

            for (int j = 0; j < count; j++) {
                int pos = (direction == 0) ? cyclePos - j : cyclePos + j;
                textMetrics.drawChar(color, -1, 0, pos, g, text, x, y, align);
            }
        } else {
            // Precompute highlighted positions
            int[] cursorPositions = new int[count];
            for (int k = 0; k < count; k++) {
                int pos = (direction == 0) ? cyclePos - k : cyclePos + k;
                cursorPositions[k] = pos;
            }

            String cacheKey = (style.styleId) + "#" + text;
            CacheEntry cacheEntry = (CacheEntry) entryCache.get(cacheKey);
            int totalWidth = 0;

            // Align 2 centres the text by shifting x left by half its width: the width of its
            // characters one by one, as they are drawn below and kept in the cache.
            if (align == 2) {
                int textWidth = 0;
                if (cacheEntry != null) textWidth = cacheEntry.width;
                else for (int i = 0; i < text.length(); i++) textWidth += measureUnits(style, text.substring(i, i + 1));
                x -= textWidth / 2;
            }

            // Characters are drawn one at a time. Highlighted ones sit offsetY lower in color -1,
            // and x advances by each character's measureUnits.
            for (int i = 0; i < text.length(); i++) {
                String token = text.substring(i, i + 1);
                boolean charMatches = false;

                for (int j = 0; j < count; j++) {
                    if (i == cursorPositions[j]) {
                        g.drawString(style.styleId, font, token, x + totalWidth, y + offsetY,
                                0, -1, 0.0F);
                        charMatches = true;
                    }
                }

                if (!charMatches) {
                    g.drawString(style.styleId, font, token, x + totalWidth, y,
                            0, color, 0.0F);
                }
                totalWidth += measureUnits(style, token);
            }

            // Update cache if new token
            if (cacheEntry == null) {
                cacheEntry = new CacheEntry(style.styleId, cacheKey, totalWidth);
            }

            // The whole cache is cleared once it holds more than 500 entries, before the current
            // entry is stored again.
            if (entryCache.size() > 500) {
                entryCache.clear();
            }
            entryCache.put(cacheEntry.key, cacheEntry);
        }
    }

    /**
     * Draws with fixed colors, y fixed at 8, align 2 and a true flag. The y, align, color and
     * borderColor parameters are not used.
     */
    public static void drawTitle(TextStyle style, FrameGraphics g, String text, int x, int y, int align, int color, int borderColor) {
        if (isBlocked()) {
            return;
        }
        TextMetrics metrics = style.currentState();
        metrics.drawTitleText(-3476028, -16777216, g, text, x, 8, 2, true);
    }

    // mode 1 moves back and forth over the text instead of wrapping around
    private static int cycleIndex(String text, int speedFactor, int mode) {
        int intervalpoint = AppController.getInstance().tickCount / speedFactor;
        int point = intervalpoint % text.length();
    
        if (mode == 1) {
            intervalpoint = AppController.getInstance().tickCount / speedFactor;
            point = intervalpoint % (text.length() * 2);
            point = point % text.length();
            // Reverse on second half
            if (AppController.getInstance().tickCount / speedFactor % (text.length() * 2) >= text.length()) {
                point = text.length() - 1 - point;
            }
        }
        return point;
    }

    /**
     * Splits input into words and then fills two lines, half the word count each. For example, 5
     * words give half = 2: the first line gets words 1 and 2, and the second line gets the rest
     * and keeps a trailing space. A single word leaves output[1] null, and runs of spaces produce
     * empty words.
     */
    public static String[] splitTwoLines(String input, int maxWidth) {
        Vector tokens = new Vector();
        String str = input;
        // Get words
        String temp;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ' ') {
                temp = str.substring(0, i);
                tokens.addElement(temp.trim());
                // The space stays at the front of str, and i restarts so that the next loop step
                // begins just after it.
                str = str.substring(i);
                i = 0;
            }
        }
        tokens.addElement(str.trim());

        // Split two lines
        String[] output = new String[2];
        int index = 0;
        for (int i = 0, j = 0; i < tokens.size(); i++) {
            if (output[j] == null) {
                output[j] = "";
            }
            output[j] += tokens.elementAt(i).toString() + " ";
            index++;
            // Each time index reaches half the word count the line is trimmed. Later words all go
            // into output[1], which gets an extra space first.
            if (index == tokens.size() / 2) {
                output[j] = output[j].trim();
                j++;
                if (j >= 2) {
                    output[1] += " ";
                    j = 1;
                }
                index = 0;
            }
        }

        return output;
    }

    /**
     * Returns true only when setting 18 is above 1. Every path through the try ends in the catch,
     * which returns false.
     */
    private static boolean isBlocked() {
        if (Settings.getInstance().getInt(18) > 1) {
            return true;
        }
        try {
            ClientContext.getInstance().getClass();
            throw null;
        } catch (Exception e) {
            return false;
        }
    }

    // Tile helpers

    /**
     * Calculates the width of a string in tiles, rounded up.
     */
    public static int measureUnits(TextStyle style, String text) {
        TextMetrics metrics = style.currentState();
        int width = metrics.measure(text);
        // Ceiling division. For example, a width of 17 with a drawScale of 8 gives 2 + 1 = 3
        // tiles.
        return width / AppController.getInstance().drawScale
                + (width % AppController.getInstance().drawScale != 0 ? 1 : 0);
    }

    /**
     * Rounds down, unlike the width helpers. For example, lineHeight 20 with drawScale 8 gives 2.
     */
    public static int lineUnits(TextStyle style) {
        TextMetrics metrics = style.currentState();
        return metrics.lineHeight / AppController.getInstance().drawScale;
    }

    /**
     * Calculates the width of a string in tiles, rounded up, caching the pixel width.
     */
    public static int measureCachedUnits(TextStyle style, String text) {
        TextMetrics metrics = style.currentState();
        Object cached = metrics.widthCache.get(text);
        int width;
        if (cached != null) {
            width = (Integer) metrics.widthCache.get(text);
        } else {
            int rawWidth = FrameGraphics.textWidth(metrics.id, text);
            if (text.length() > 1) {
                width = rawWidth - metrics.gap;
            } else {
                width = rawWidth;
            }
            if (metrics.widthCache.size() > 500) {
                metrics.widthCache.clear();
            }
            if (rawWidth > 0) {
                metrics.widthCache.put(text, width);
            }
        }
        return width / AppController.getInstance().drawScale
                + (width % AppController.getInstance().drawScale == 0 ? 0 : 1);
    }

    /**
     * Calculates the width of a string in tiles, rounded up.
     */
    public static int measureLines(TextStyle style, String text) {
        TextMetrics metrics = style.currentState();
        int width = metrics.measure(text);
        return width / AppController.getInstance().drawScale
                + (width % AppController.getInstance().drawScale != 0 ? 1 : 0);
    }

    /**
     * Calculates the widest string of the array in tiles
     */
    public static int maxWidth(TextStyle style, String[] texts) {
        int maxWidth = 0;
        for (int i = 0; i < texts.length; i++) {
            int width = measureLines(style, texts[i]);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }

    /**
     * Wraps text to the given width in tiles
     */
    public static Vector wrapLines(TextStyle style, String text, int maxTileLength) {
        return style.currentState().wrapWords(text, maxTileLength);
    }

    /**
     * Wraps text to the given width in tiles, as an array
     */
    public static String[] wrapToArray(TextStyle style, String text, int maxTileLength) {
        Vector words = style.currentState().wrapWords(text, maxTileLength);
        String[] out = new String[words.size()];
        words.copyInto(out);
        return out;
    }

    /**
     * Same as drawWithOffset.
     */
    public static void drawRight(TextStyle style, FrameGraphics g, String text, int x, int y, int align, int color, int borderColor) {
        if (isBlocked()) {
            return;
        }
        TextMetrics metrics = style.currentState();
        metrics.drawLayout(FrameGraphics.fontFor(style.styleId), color, borderColor,
                g, text, x, y, align);
    }

    /**
     * Draws the text centered, switching between white and the given color over time
     */
    public static void drawRounded(TextStyle style, FrameGraphics g, String text, int x, int y, int align, int color, int blinkColor, int borderColor, int period) {
        if (isBlocked()) {
            return;
        }
        TextMetrics metrics = style.currentState();
        if (Log.fraction(AppController.getInstance().tickCount
                % period) >= period / 2) {
            metrics.drawLayout(FrameGraphics.fontFor(style.styleId), -1, 0,
                    g, text, x, y, 2);
        } else {
            metrics.drawLayout(FrameGraphics.fontFor(style.styleId), blinkColor, 0,
                    g, text, x, y, 2);
        }
    }

    /**
     * Like drawAndMeasure, but with the font looked up by id 75 instead of the style's own font.
     * Returns 0 when blocked.
     */
    public static int drawPlainAt(TextStyle style, FrameGraphics g, String text, int x, int y, int align, int color, int borderColor) {
        if (isBlocked()) {
            return 0;
        }
        return style.currentState().drawAndMeasure(style,
                FrameGraphics.fontById(75), color, borderColor,
                g, text, x, y, align);
    }

    public static int drawAndMeasure(TextStyle style, FrameGraphics g, String text, int x, int y, int align, int color, int borderColor) {
        if (isBlocked()) {
            return 0;
        }
        return style.currentState().drawAndMeasure(style,
                FrameGraphics.fontFor(style.styleId), color, borderColor,
                g, text, x, y, align);
    }

    /**
     * Gets or creates a cached TextLayout for the given text and font.
     */
    public TextLayout getCachedLayout(String text, int align, Font font) {
        String key = font.name() + "_" + align + "_" + text;

        TextLayout layout
                = (TextLayout) this.layouts.get(key);

        if (layout == null) {

            layout = new TextLayout();
            layout.key = key;
            layout.width = 0;

            String lower = text.toLowerCase();
            String original = text;
            // Scanning stops once more than 10 runs exist, and the last character never starts a
            // key because keys are at least two characters long. The rest is added as a final run.
            for (int i = 0; i < lower.length() - 1 && layout.runs.size() <= 10; i++) {
                for (int j = 2; j <= 8; j++) {
                    int n = i + j;
                    if (n > original.length()) {
                        n = original.length();
                    }
                    SymbolRule r = (SymbolRule) SymbolRule.rulesByKey.get(lower.substring(i,
                            n));
                    if (r != null) {
                        // Add text
                        String before = original.substring(0, i);
                        MessageLine run;
                        if (before.length() > 0) {
                            run = new MessageLine(this.styleId, font, before,
                                    align);
                            layout.width += run.offset;
                            layout.runs.add(run);
                        }
                        if (r.iconId > 0) {
                            run = new MessageLine(r.iconId, r.cells);
                            layout.width += run.offset;
                            layout.runs.add(run);
                        } else {
                            align = r.align;
                        }

                        // Update
                        n = r.text.length();
                        original = original.substring(n + i, original.length());
                        lower = lower.substring(i + r.text.length(), lower.length());
                        i = -1;
                        break;
                    }
                }
            }
            if (original.length() > 0) {
                MessageLine run = new MessageLine(this.styleId, font, original.substring(0,
                        original.length()), align);
                layout.width += run.offset;
                layout.runs.add(run);
            }

            // The whole layout cache is cleared once it holds more than 500 entries, before the
            // new layout is stored.
            if (this.layouts.size() > 500) {
                this.layouts.clear();
            }
            this.layouts.put(key, layout);
        }
        return layout;
    }

    // declared after the static block, which sets the styles first
    // the fonts of a shop entry's title and of its description lines
    public static final Font titleStyle = FrameGraphics.fontOfSize(22.0f);
    public static final Font bodyStyle = FrameGraphics.fontOfSize(20.0f);
    public static final TextStyle regular = modeNormal;
    public static final TextStyle normal = modeNormal;
    public static final TextStyle title = modeItalic;

    /**
     * The same as drawWithOffset with these arguments.
     */
    public static void drawStyled(TextStyle style, FrameGraphics g, String text, int x, int y, int align, int color, int borderColor) {
        drawWithOffset(style, g, text, x, y, align, color, borderColor);
    }

}
