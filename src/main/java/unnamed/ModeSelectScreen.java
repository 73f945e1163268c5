package unnamed;

public class ModeSelectScreen extends Screen2 {
    public ModeSelectScreen(ScreenContext context) {
        this.context = context;
        resize(240, 170);
        hidden = false;
        // Level-4 profiles get the alternate button with id 103, which sends a request; everyone
        // else gets id 100, which only closes.
        if (Client.getInstance().getProfile().level == 4)
            addComponent(createButton(width / 2 - 37, 70, Strings.modeButtonAltLabel, this, 103, 7));
        else
            addComponent(createButton(width / 2 - 37, 70, Strings.modeButtonLabels[0], this, 100, 7));
        // New players see a different label, but both buttons use id 101 and behave the same.
        if (Client.getInstance().isNewPlayer())
            addComponent(createButton(width / 2 - 37, 100, Strings.modeButtonLabels[2], this, 101, 7));
        else
            addComponent(createButton(width / 2 - 37, 100, Strings.modeButtonLabels[1], this, 101, 7));
        addComponent(createButton(width / 2 - 37, 130, Strings.modeButtonLabels[3], this, 102, 7));
    }

    public static void requestFirstMode() {
        // Requests are skipped while the current screen is an Instance.
        if (!(Client.getInstance().currentScreen instanceof Instance))
            (new ByteReader((byte) 48)).send();
    }

    public static void requestSecondMode() {
        if (!(Client.getInstance().currentScreen instanceof Instance))
            (new ByteReader((byte) 49)).send();
    }

    @Override
    public void draw(Graphics g) {
        drawPanel(g, x, y, width, height, Strings.modeSelectTitle, (byte) 2, hidden);
        if (Client.playerName.length() > 0)
            TextRenderer.drawRight(TextRenderer.modeNormal, g, Strings.namePrefix + Client.playerName + Strings.nameSuffix, width / 2, 44, 2, -2560, 0xff000000);
        else
            TextRenderer.drawRight(TextRenderer.modeNormal, g, Strings.noNameText, width / 2, 44, 2, -2560, 0xff000000);
        TextRenderer.drawRight(TextRenderer.modeNormal, g, Strings.modeSelectNote, width / 2, 57, 2, -2560, 0xff000000);
    }

    @Override
    public void onAction(Event event, int x, int y) {
        switch (event.type) {
            case 100:
                close();
                return;
            case 101:
                // The screen closes before the request is sent, then GameState is disabled.
                close();
                requestFirstMode();
                GameState.getInstance().setEnabled(false);
                return;
            case 103:
                try {
                    // Same Instance check as the static requests; send failures are ignored.
                    if (!(Client.getInstance().currentScreen instanceof Instance))
                        ByteReader.create((byte) -41).send();
                } catch (Exception exception) {
                }
                return;
            // 2003 is the id given to the confirm dialog in case 102, so this runs only after
            // confirmation; the screen is not closed here.
            case 2003:
                GameState.getInstance().setEnabled(false);
                requestSecondMode();
                return;
            case 102:
                Game.getInstance().scene.showDialog(Strings.confirmText, 2003, this);
                return;
        }
    }

    @Override
    public void onMessage(int msgType, Object data, Channel channel) {
    }

    @Override
    public void tick() {
    }
}
