package unnamed;

import java.util.Vector;

public class WelcomeScreen extends Screen2 {
    private StatusPanel statusPanel;

    public WelcomeScreen(ScreenContext context) {
        mode = 2;
        this.context = context;
        hidden = false;
        resize(220, 125);
        // State 0 makes the panel draw statusLabels[2] after its value.
        statusPanel = new StatusPanel(85, 40, 100, "", this, 0, 2, 0);
        statusPanel.fontSize = 12;
        addComponent(statusPanel);
        addButton(Strings.enterLabel, 100);
    }

    @Override
    public void draw(Graphics g) {
        drawBackground(g, 0, 0, width, height, 80, 55, 56);
        TextRenderer.drawRight(TextRenderer.modeNormal, g, Strings.timePrefix + StringUtil.formatTime(Client2.getInstance().startTick) + Strings.timeSuffix, 10, 28, 0, -1, 0xff000000);
        TextRenderer.drawRight(TextRenderer.modeNormal, g, Strings.welcomeNote, 10, 50, 0,-1, 0xff000000);
    }

    @Override
    public void onMessage(int msgType, Object data, Channel channel) {
    }

    @Override
    public void onAction(Event event, int x, int y) {
        try {
            if (event.type == 100) {
                try {
                    // The panel's current value is sent as an int; any failure while building or
                    // sending shows sendFailedText instead.
                    ByteReader out = ByteReader.create((byte) -95);
                    int zone = statusPanel.getValue();
                    out.writeInt(zone);
                    out.send();
                } catch (Exception e) {
                    Game.getInstance().scene.showMessage(Strings.sendFailedText, -1);
                }
                return;
            }
        } catch (Exception exception) {
        }
    }

    @Override
    public void tick() {
    }

    @Override
    public Vector buildButtons() {
        super.buildButtons();
        Vector list = new Vector();
        // One type-0 event covers the whole screen; onAction acts only on type 100, the enter
        // button.
        list.addElement(new Event(0, 0, 0, width, height, flags, this));
        return list;
    }
}
