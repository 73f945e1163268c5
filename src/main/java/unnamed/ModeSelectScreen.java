/*
 * Shows a 240 by 170 mode dialog with no close control. Its three stacked buttons report to
 * onEvent by event id: 100 just closes, 101 closes and asks for the first mode, 103 sends its own
 * request, and 102 asks for confirmation, whose 2003 reply asks for the second mode. Both mode
 * requests go out only when the stage is not an Instance.
 */
package unnamed;

public class ModeSelectScreen extends Display {
    public ModeSelectScreen(Display context) {
        this.context = context;
        setSize(240, 170);
        closable = false;
        // At level 4 the top button gets the other label and id 103 instead of 100, so it sends a
        // request rather than closing.
        if (PlayerUnit.getInstance().level == 4)
            addButton(width / 2 - 37, 70, Strings.modeButtonAltLabel, this, 103, 7);
        else
            addButton(width / 2 - 37, 70, Strings.modeButtonLabels[0], this, 100, 7);
        // Only the label differs here; both branches give the button id 101.
        if (PlayerUnit.getInstance().computeLevel() == 0)
            addButton(width / 2 - 37, 100, Strings.modeButtonLabels[2], this, 101, 7);
        else
            addButton(width / 2 - 37, 100, Strings.modeButtonLabels[1], this, 101, 7);
        addButton(width / 2 - 37, 130, Strings.modeButtonLabels[3], this, 102, 7);
    }

    /**
     * The flag is set even on an Instance stage, where no packet goes out. Send errors are not
     * caught here, so they reach the caller.
     */
    public static void requestFirstMode() {
        if (Game.getInstance().stageType != Game.STAGE_INSTANCE)
            Packet.create((byte) 48).send();
        // asked once: the player's taps move it again (PlayerUnit.canAct)
        Game.getInstance().firstModeShown = true;
    }

    public static void requestSecondMode() {
        if (Game.getInstance().stageType != Game.STAGE_INSTANCE)
            Packet.create((byte) 49).send();
    }

    @Override
    public void paint(FrameGraphics g) {
        drawFrame(g, x, y, width, height, Strings.modeSelectTitle, (byte) 2, closable);
        // An empty player name shows the fallback text instead of the prefixed name. Both text
        // lines sit above the first button at y 70.
        if (Game.getInstance().playerName.length() > 0)
            TextStyle.drawRight(TextStyle.modeNormal, g, Strings.namePrefix + Game.getInstance().playerName + Strings.nameSuffix, width / 2, 44, 2, -2560, 0xff000000);
        else
            TextStyle.drawRight(TextStyle.modeNormal, g, Strings.noNameText, width / 2, 44, 2, -2560, 0xff000000);
        TextStyle.drawRight(TextStyle.modeNormal, g, Strings.modeSelectNote, width / 2, 57, 2, -2560, 0xff000000);
    }

    @Override
    public void onEvent(Event event, int x, int y) {
        switch (event.id) {
            case 100:
                close();
                return;
            case 101:
                close();
                requestFirstMode();
                // Both mode paths, 101 here and 2003 below, turn GameFlags off.
                GameFlags.getInstance().setEnabled(false);
                return;
            case 103:
                try {
                    // Same Instance check as the static requests; a send failure is told.
                    if (Game.getInstance().stageType != Game.STAGE_INSTANCE)
                        Packet.create((byte) -41).send();
                } catch (Exception exception) {
                    Log.logException(exception);
                    AppController.getInstance().scene.showMessage(Strings.modeSendError, -1);
                }
                return;
            case 2003:
                GameFlags.getInstance().setEnabled(false);
                requestSecondMode();
                return;
            case 102:
                // The menu is handed id 2003 and this screen, and case 2003 above handles that id,
                // so choosing 102 alone sends nothing.
                AppController.getInstance().scene.showMenu(Strings.confirmText, 2003, 10001, this);
                return;
        }
    }

    @Override
    public void onLayerSetting(int msgType, Object data, AbstractLayer channel) {
    }

    @Override
    public void onUpdate() {
    }
}
