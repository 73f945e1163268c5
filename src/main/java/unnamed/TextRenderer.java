package unnamed;

import java.util.Vector;

/**
 * Text in a given font, as the event calendar draws it: a regular font (the normal style's face)
 * and a small one for the calendar cells, lines wrapped to a width in the normal style's
 * measure, and the draws of TextStyle that take a font.
 */
public class TextRenderer {
    public static final Font regularFont = TextMetrics.fonts[0];
    public static final Font smallFont = FrameGraphics.fontOfSize(12.0f);

    // The height of one line in font, in logical units.
    public static int lineHeight(Font font) {
        return font.height + 2;
    }

    public static Vector wrap(Font font, String text, int width) {
        return TextStyle.wrapLines(TextStyle.modeNormal, text, width);
    }

    public static String[] wrapLines(Font font, String text, int width) {
        return TextStyle.wrapToArray(TextStyle.modeNormal, text, width);
    }

    // Plain text in the regular font.
    public static void drawString(FrameGraphics g, String text, int x, int y, int align, int color) {
        TextStyle.drawPlain(g, text, x, y, align, color);
    }

    // Text in font at x, y with the alignment given (0 left, 1 right, 2 centre); a border colour
    // other than 0 outlines it.
    public static void drawText(Font font, FrameGraphics g, String text, int x, int y, int align, int color, int borderColor) {
        g.drawString(0, font, text, x, y, align, color, borderColor != 0 ? 1.0F : 0.0F);
    }
}
