package unnamed;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Measures and draws the text of one style with an AWT font. Widths are in frame pixels.
 */
public class TextMetrics {
    // One face a style: normal, bold, italic, underline, strike, outline, shadow.
    public static Font[] fonts = new Font[] {
        new Font("normal", java.awt.Font.PLAIN, 11), new Font("bold", java.awt.Font.BOLD, 11),
        new Font("italic", java.awt.Font.ITALIC, 11), new Font("underline", java.awt.Font.PLAIN, 11),
        new Font("strike", java.awt.Font.PLAIN, 11), new Font("outline", java.awt.Font.BOLD, 11),
        new Font("shadow", java.awt.Font.PLAIN, 11) };
    private static java.awt.Graphics2D measurer = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
    public int id;
    public int gap;
    public int charWidth;
    public int lineHeight;
    public Hashtable widthCache = new Hashtable();

    public TextMetrics(int id) {
        this.id = id;
    }

    public static FontMetrics metricsOf(java.awt.Font font) {
        return measurer.getFontMetrics(font);
    }

    private FontMetrics metrics() {
        return metricsOf(fonts[this.id].scaled());
    }

    // A style is active once the draw scale is known, so its sizes follow drawScale.
    public boolean isActive() {
        if (AppController.getInstance().drawScale <= 0) {
            return false;
        }
        FontMetrics m = this.metrics();
        this.gap = AppController.getInstance().drawScale;
        this.charWidth = m.charWidth(' ');
        this.lineHeight = m.getHeight();
        return true;
    }

    public int measure(String text) {
        return this.metrics().stringWidth(text);
    }

    /** Splits text into lines no wider than maxWidth layout units, breaking at spaces. */
    public Vector wrapWords(String text, int maxWidth) {
        // the text is measured in frame pixels, drawScale to a unit
        maxWidth *= AppController.getInstance().drawScale;
        Vector lines = new Vector();
        String[] paragraphs = Log.split(text, "\n");
        for (int p = 0; p < paragraphs.length; ++p) {
            String line = "";
            String[] words = Log.split(paragraphs[p], " ");
            for (int i = 0; i < words.length; ++i) {
                String next = line.length() == 0 ? words[i] : line + " " + words[i];
                if (line.length() > 0 && this.measure(next) > maxWidth) {
                    lines.addElement(line);
                    line = words[i];
                }
                else {
                    line = next;
                }
            }
            lines.addElement(line);
        }
        return lines;
    }

    /** Draws the text in runs: words as text, emoticon codes as their icons (TextStyle's layout). */
    public void drawLayout(Font font, int color, int borderColor, FrameGraphics g, String text, int x, int y, int align) {
        // the colour tag c#yellow before a text (the group leader's row) draws it yellow
        if (text != null && text.startsWith("c#yellow")) {
            text = text.substring("c#yellow".length());
            color = -2560;
        }
        if (font == null || text == null || TextMetrics.matchSymbol(text.toLowerCase()) == null) {
            g.drawString(this.id, font, text, x, y, align, color, borderColor != 0 ? 1.0F : 0.0F);
            return;
        }
        int units = AppController.getInstance().drawScale;
        TextLayout layout = TextStyle.instances[this.id].getCachedLayout(text, align, font);
        int cx = align == 2 ? x - (int)layout.width / units / 2 : align == 1 ? x - (int)layout.width / units : x;
        for (int i = 0; i < layout.runs.size(); ++i) {
            MessageLine run = (MessageLine)layout.runs.elementAt(i);
            if (run.text != null) {
                g.drawString(this.id, font, run.text, cx, y, 0, color, borderColor != 0 ? 1.0F : 0.0F);
            }
            else {
                Graphics.drawImage(g, run.index, 0, cx, y, 20);
            }
            cx += (int)run.offset / units;
        }
    }

    public void drawBase(int color, int borderColor, FrameGraphics g, String text, int x, int y, int align) {
        this.drawLayout(fonts[this.id], color, borderColor, g, text, x, y, align);
    }

    /** Draws the character at index over the text drawn by drawBase, in highlightColor. */
    public void drawChar(int color, int highlightColor, int borderColor, int index, FrameGraphics g, String text, int x, int y, int align) {
        if (index < 0 || index >= text.length()) {
            return;
        }
        int units = AppController.getInstance().drawScale;
        int left = align == 2 ? x - this.measure(text) / units / 2 : align == 1 ? x - this.measure(text) / units : x;
        g.drawString(this.id, fonts[this.id], text.substring(index, index + 1), left + this.measure(text.substring(0, index)) / units, y, 0, highlightColor, 0.0F);
    }

    public void drawTitleText(int color, int borderColor, FrameGraphics g, String text, int x, int y, int align, boolean outlined) {
        g.drawString(this.id, fonts[5], text, x, y, align, color, outlined ? 1.0F : 0.0F);
    }

    /** Draws the text and returns its width in logical units. */
    public int drawAndMeasure(TextStyle style, Font font, int color, int borderColor, FrameGraphics g, String text, int x, int y, int align) {
        this.drawLayout(font, color, borderColor, g, text, x, y, align);
        return this.measure(text) / AppController.getInstance().drawScale;
    }

    public static SymbolRule matchRule(String text) {
        for (int i = 0; i < SymbolRule.rules.length; ++i) {
            if (text.startsWith(SymbolRule.rules[i].text)) {
                return SymbolRule.rules[i];
            }
        }
        return null;
    }

    /** The first rule found in text: {rule index, position}, or null. */
    public static int[] matchSymbol(String text) {
        int[] best = null;
        for (int i = 0; i < SymbolRule.rules.length; ++i) {
            int at = text.indexOf(SymbolRule.rules[i].text);
            if (at >= 0 && (best == null || at < best[1])) {
                best = new int[] { i, at };
            }
        }
        return best;
    }

    public static boolean lookup(String text) {
        return SymbolRule.rulesByKey.containsKey(text);
    }
}
