package unnamed;

public class MessageDialog2 extends Screen
{
    private String[] lines;

    public MessageDialog2(String message, Display sourceDisplay)
    {
        this.display = sourceDisplay;
        this.resize(240, 150);
        this.filled = false;
        this.setTitle(Strings.title, 100);
        this.buildControls();
        // Wrapping uses the width set by resize, so resize must run first.
        this.lines = TextStyle.wrapToArray(TextStyle.modeNormal, message, this.width - 40);
    }

    @Override
    public void paint(Graphics2 g)
    {
        this.drawBackground(g, this.originX, this.originY, this.width, this.height, Strings.messageHeader, (byte)2, this.filled);
        this.drawBorder(g, 6, 33, this.width - 12, this.height - 48, -11, 55, 56);

        for (int i = 0; i < this.lines.length; ++i)
        {
            // Lines are 12 pixels apart and centred as a block. Example: content height 100, 3
            // lines: 50 + 12 - 18 = 44, then 56 and 68.
            TextStyle.drawAndMeasure(TextStyle.modeNormal, g, this.lines[i], 10, this.getContentHeight()/2 + 12 + i* 12 - this.lines.length*6, 0, -1, -16777216);
        }
    }

    @Override
    public void handleInput(Event input, int x, int y)
    {
        // Only code 100 closes the dialog.
        if (input.code == 100)
        {
            this.close();
        }
    }

    @Override
    public void onExit()
    {
        (new Packet((byte)-89)).send();
        // Cleared after the packet is sent.
        Game.getInstance().pendingMessage = "";
    }

    @Override
    public void onTick()
    {
    }

    @Override
    public void onMessage(int messageId, Object param, AbstractLayer senderLayer)
    {
    }
}
