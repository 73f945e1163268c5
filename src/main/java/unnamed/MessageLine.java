package unnamed;

/**
 * Строка сообщения со смещением по ширине.
 */
public class MessageLine
{
    public int index;
    public float offset;
    public String text;
    public int length;
    public MessageLine(int indent, Font f, String t, int length)
    {
        text = t;
        this.length = length;
        // Adds one drawScale to the measured width of the text.
        offset = FrameGraphics.measure(indent, f, t).width
                + (AppController.getInstance()).drawScale;
    }
    public MessageLine(int index, int indent)
    {
        this.index = index;
        // For example, indent 1 and drawScale 8 give 24.
        offset = (indent + 2) *
                (AppController.getInstance()).drawScale;
    }
}
