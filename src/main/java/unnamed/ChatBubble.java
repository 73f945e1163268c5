/*
 * Builds a speech bubble for a chat message: the constructor trims excess symbols, wraps the text
 * and sizes the box, and draw paints the box, tail and lines. isExpired sets the x and y that draw
 * uses, so it runs before draw.
 */
package unnamed;

import java.util.Vector;

public class ChatBubble extends Placeable {
    private Vector items = new Vector();

    private int lineSpacing = 8;
    private long startTime;
    private String[] lines;
    /**
     * Text wraps to width minus 10, width shrinks to the widest line plus 10, and height is one
     * spacing per line plus one (3 lines give 32), with a floor of 40 by 20.
     */
    public ChatBubble(String chat) {
        setScreenSize(80, 20);
        // Keep at most four symbols in the text; every further one is stripped from the message
        outer:
        while (true) {
            try {
                String tempChat = chat.toLowerCase();
                int at = 0;
                int rule = 0;
                int count = 0;
                // Each find is cut from the lowercase copy and rule resets to -1, so repeats count
                // too. The fifth find removes that symbol's first occurrence from chat and
                // restarts with a fresh count, so five copies leave four.
                while (rule < SymbolRule.rules.length) {
                    at = tempChat.indexOf(SymbolRule.rules[rule].symbol);
                    if (at >= 0) {
                        if (++count > 4) {
                            at = chat.toLowerCase().indexOf(SymbolRule.rules[rule].symbol);
                            chat = chat.substring(0, at) + chat.substring(at + SymbolRule.rules[rule].symbol.length(),
                                chat.length());
                            continue outer;
                        }
                        tempChat = tempChat.substring(0, at) + tempChat.substring(
                            at + SymbolRule.rules[rule].symbol.length(), tempChat.length());
                        rule = -1;
                    }
                    rule++;
                }
            } catch (Exception ex) {
            }
            // A full scan, or any exception, ends trimming with chat as cut so far.
            break;
        }
        int w = items.size() * 20;
        startTime = Log.currentTimeMillis();
        this.lines = TextStyle.wrapToArray(TextStyle.modeOutline, chat, width - 10);
        int textWidth = TextStyle.maxWidth(TextStyle.modeOutline, lines);
        textWidth += 10;
        if (textWidth < width) {
            width = (short) textWidth;
        }
        if (width < w) {
            width = (short) w;
        }
        height = (short) (lines.length * lineSpacing + lineSpacing);

        if (lines.length * lineSpacing + lineSpacing > 20) {
            height = (short) (lines.length * lineSpacing + lineSpacing);
        }
        if (items.size() > 0)
            this.height += 16;

        if (width < 40)
            width = 40;
        if (height < 20)
            height = 20;
    }

    public void draw(FrameGraphics g) {
        // the restore below comes back to the place where the bubble is drawn
        g.save();
        g.setColor(0xff94521e);
        BoxRenderer.drawBox(g, -12, 380, x, y, width, height);
        Graphics.drawImage(g, 381, 0, x + width / 2 + 3, y + height + 7, 33);
        g.restore();
        // Lines are centred on the bubble, each one spacing below the last.
        for (int k = 0; k < lines.length; k++) {
            TextStyle.drawAndMeasure(TextStyle.modeOutline, g, lines[k], x + width / 2, y + lineSpacing + k * lineSpacing,
                2, -1, 0);

        }
    }

    public boolean isExpired(int centerX, int top) {
        // Centres the bubble on centerX and leaves 7 pixels above top, where draw puts the tail.
        x = (short) (centerX - width / 2);
        y = (short) (top - height - 7);


        // Age counts from construction.
        if (Log.currentTimeMillis() - startTime > 10000) {
            return true;
        }
        return false;
    }
}
