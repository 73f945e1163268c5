/*
 * Shows a server message in a fixed 240 by 150 dialog that can only be dismissed with its single
 * button. Closing it sends a packet and clears the game's pending message.
 */
package unnamed;

public class ServerMessageDialog extends Screen
{
    private String[] lines;

    public ServerMessageDialog(String message, Display sourceDisplay)
    {
        this.display = sourceDisplay;
        this.setSize(240, 150);
        this.closable = false;
        this.addButton(Strings.title, 100);
        // The text is wrapped once here to the width minus 40, leaving margins on both sides of
        // the 10-pixel text start.
        this.lines = TextStyle.wrapToArray(TextStyle.modeNormal, message, this.width - 40);
    }

    @Override
    public void paint(FrameGraphics g)
    {
        this.drawFrame(g, this.x, this.y, this.width, this.height, Strings.messageHeader, (byte)2, this.closable);
        this.fillArea(g, 6, 33, this.width - 12, this.height - 48, -11, 55, 56);

        for (int i = 0; i < this.lines.length; ++i)
        {
            // Lines are 12 apart and centred: with content height 100 and 3 lines, they start at
            // 50+12-18 = 44, then 56 and 68.
            TextStyle.drawAndMeasure(TextStyle.modeNormal, g, this.lines[i], 10, this.getContentHeight()/2 + 12 + i* 12 - this.lines.length*6, 0, -1, -16777216);
        }
    }

    @Override
    public void onEvent(Event input, int x, int y)
    {
        if (input.id == 100)
        {
            this.close();
        }
    }

    @Override
    public void onDispose()
    {
        (new Packet((byte)-89)).send();
        // Clearing pendingMessage after the packet goes out means the same message is not queued
        // again.
        Game.getInstance().pendingMessage = "";
    }

    @Override
    public void onUpdate()
    {
    }

    @Override
    public void onLayerSetting(int messageId, Object param, AbstractLayer senderLayer)
    {
    }
}
