/*
 * Shows a 220 by 125 dialog with the player's start tick formatted as a time, a note, a
 * digits-only amount field and an enter button that sends the typed amount to the server as packet
 * -95.
 */
package unnamed;

import java.util.Vector;

public class WelcomeScreen extends Display {
    private StatusPanel statusPanel;

    public WelcomeScreen(Display context) {
        dialogType = 2;
        this.context = context;
        closable = false;
        setSize(220, 125);
        // State 0 selects the third unit label for the value shown under the field. The larger
        // fontSize makes the field's edit button 30 pixels square once refresh runs.
        statusPanel = new StatusPanel(85, 40, 100, "", this, 0, 2, 0);
        statusPanel.fontSize = 12;
        addWidget(statusPanel);
        addButton(Strings.enterLabel, 100);
    }

    @Override
    public void paint(FrameGraphics g) {
        fillArea(g, 0, 0, width, height, 80, 55, 56);
        TextStyle.drawRight(TextStyle.modeNormal, g, Strings.timePrefix + Log.formatSeconds(PlayerState.get().startTick) + Strings.timeSuffix, 10, 28, 0, -1, 0xff000000);
        TextStyle.drawRight(TextStyle.modeNormal, g, Strings.welcomeNote, 10, 50, 0,-1, 0xff000000);
    }

    @Override
    public void onLayerSetting(int msgType, Object data, AbstractLayer channel) {
    }

    @Override
    public void onEvent(Event event, int x, int y) {
        try {
            if (event.id == 100) {
                try {
                    Packet out = Packet.create((byte) -95);
                    out.writeInt(statusPanel.getValue());
                    out.send();
                } catch (Exception e) {
                    // A failed send only shows a message, and the dialog stays open either way.
                    AppController.getInstance().scene.showMessage(Strings.sendFailedText, -1);
                }
                return;
            }
        } catch (Exception exception) {
        }
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public Vector getChildren() {
        // The inherited children are not kept: the returned list holds one hit area, id 0,
        // covering the whole dialog.
        super.getChildren();
        Vector list = new Vector();
        list.addElement(new Event(0, 0, 0, width, height, null, this));
        return list;
    }
}
