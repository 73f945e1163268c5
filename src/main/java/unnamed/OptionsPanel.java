/*
 * Builds an options dialog where a set of choice widgets picks one stored index (setting 2) and
 * two toggles mirror boolean settings 8 and 15. The app's baseScale decides how many choice
 * widgets there are and where they sit. The constructor creates the widgets and sizes the panel,
 * paint draws the frame and one label beside each widget, and widget commands arrive in
 * onLayerSetting. Changes to the index and to setting 15 are not applied at once: onLayerSetting
 * opens a confirmation menu, and its answers come back to onEvent as 2002/2003 or 2004/2005, which
 * store and save or roll back. selectedIndex carries the pending index between those two calls.
 */
package unnamed;

public class OptionsPanel extends Screen {

    /**
     * One entry per choice for the current baseScale; paint and every selection loop rely on the
     * order the constructor builds, and buttons[0].x also aligns the title lines.
     */
    private Widget[] buttons;
    /**
     * Created only when setting 15 is already on or the client area is at least 1120 by 840;
     * otherwise it stays null.
     */
    private ToggleButton fullscreenToggle;
    private ToggleButton vsyncToggle;
    private IntSetting setting;
    /**
     * Index awaiting confirmation between onLayerSetting and onEvent; after a confirm or cancel it
     * equals the stored choice.
     */
    private int selectedIndex;

    /**
     * Builds the widgets for the current baseScale and reconciles the stored index with how many
     * widgets exist.
     */
    public OptionsPanel(Display display) {
        this.display = display;
        // An offset of 12 makes room for the fullscreen toggle row at y 68, and every widget below
        // it shifts down by that amount.
        int heightOffset;
        if (Settings.getInstance().getBool(15) || (ClientContext.getInstance().size.width >= 1120
            && ClientContext.getInstance().size.height >= 840)) {
            fullscreenToggle = createMenuItem(25, 68, Strings.toggleLabels[0], 102);
            fullscreenToggle.checked = Settings.getInstance().getBool(15);
            heightOffset = 12;
        } else {
            heightOffset = 0;
        }
        if (AppController.getInstance().baseScale == 3) {
            setSize(230, 224 + heightOffset);
        } else {
            setSize(230, 210 + heightOffset);
        }
        // 100 matches the command handled in onLayerSetting, and every choice widget shares this
        // one setting.
        this.setting = new IntSetting(100);
        // Both start from the stored index, so a callback reacts only to a real change.
        this.setting.value = selectedIndex = Settings.getInstance().getInt(2);
        switch (AppController.getInstance().baseScale) {
            case 1:
                buttons = new Widget[1];
                buttons[0] = createWidget(25, 75 + heightOffset, Strings.labelA, this, setting);
                break;
            case 2:
                buttons = new Widget[3];
                buttons[0] = createWidget(25, 110 + heightOffset, Strings.labelB, this, setting);
                buttons[1] = createWidget(25, 145 + heightOffset, Strings.labelA, this, setting);
                buttons[2] = createWidget(25, 75 + heightOffset, Strings.labelC, this, setting);
                break;
            case 3:
                buttons = new Widget[4];
                buttons[0] = createWidget(25, 105 + heightOffset, Strings.labelC, this, setting);
                buttons[1] = createWidget(25, 135 + heightOffset, Strings.labelB, this, setting);
                buttons[2] = createWidget(25, 165 + heightOffset, Strings.labelA, this, setting);
                buttons[3] = createWidget(25, 75 + heightOffset, Strings.labelD, this, setting);
                break;
            case 4:
            case 5:
            case 6:
                buttons = new Widget[3];
                buttons[0] = createWidget(25, 75 + heightOffset, Strings.labelC, this, setting);
                buttons[1] = createWidget(25, 110 + heightOffset, Strings.labelB, this, setting);
                buttons[2] = createWidget(25, 145 + heightOffset, Strings.labelA, this, setting);
                break;
        }
        // A stored index outside the widget range is reset to 0 and written back, for example 3
        // when only indexes 0 to 2 exist. A stored 0 also enters here, which just stores 0 again
        // and marks the first widget.
        if (setting.value <= 0 || setting.value >= buttons.length) {
            setting.value = 0;
            selectedIndex = 0;
            Settings.getInstance().setInt(2, selectedIndex);
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].selected = false;
            }
            buttons[setting.value].selected = true;
        }
        // Must follow setSize because it sits 30 pixels above the final height, e.g. y 180 for a
        // 210-high panel without the offset.
        vsyncToggle = createMenuItem(25, height - 30, Strings.labelE, 101);
        vsyncToggle.checked = Settings.getInstance().getBool(8);
    }

    @Override
    public void paint(FrameGraphics g) {
        // Each label below is drawn 18 right and 21 down from its widget, in the same per-scale
        // order the constructor used.
        drawFrame(g, x, y, width, this.height, Strings.titleText, (byte) 2, true);
        TextStyle.drawRight(TextStyle.modeNormal, g, Strings.titleLine, this.buttons[0].x, 47, 0, -2560, -16777216);
        TextStyle.drawRight(TextStyle.modeNormal, g, Strings.subtitleText, this.buttons[0].x, 60, 0, -2560, -16777216);
        switch (AppController.getInstance().baseScale) {
            case 1:
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labels[0], this.buttons[0].x + 18,
                    this.buttons[0].y + 21, 0, -6488, -10275328);
                break;
            case 2:
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labels[2], this.buttons[0].x + 18,
                    this.buttons[0].y + 21, 0, -6488, -10275328);
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labels[3], this.buttons[1].x + 18,
                    this.buttons[1].y + 21, 0, -6488, -10275328);
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labels[1], this.buttons[2].x + 18,
                    this.buttons[2].y + 21, 0, -6488, -10275328);
                break;
            case 3:
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labels[3], this.buttons[0].x + 18,
                    this.buttons[0].y + 21, 0, -6488, -10275328);
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labels[4], this.buttons[1].x + 18,
                    this.buttons[1].y + 21, 0, -6488, -10275328);
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labels[5], this.buttons[2].x + 18,
                    this.buttons[2].y + 21, 0, -6488, -10275328);
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labels[1], this.buttons[3].x + 18,
                    this.buttons[3].y + 21, 0, -6488, -10275328);
                break;
            case 4:
            case 5:
            case 6:
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labels[5], this.buttons[0].x + 18,
                    this.buttons[0].y + 21, 0, -6488, -10275328);
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labels[6], this.buttons[1].x + 18,
                    this.buttons[1].y + 21, 0, -6488, -10275328);
                TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labels[7], this.buttons[2].x + 18,
                    this.buttons[2].y + 21, 0, -6488, -10275328);
                break;
        }
    }

    /**
     * Receives the answers from the confirmation menus opened in onLayerSetting.
     */
    @Override
    public void onEvent(Event event, int command, int value) {
        try {
            switch (event.id) {
                // Cancel of the index prompt: onLayerSetting already put setting.value back to the
                // stored index, so this drops the pending choice.
                case 2003:
                    selectedIndex = setting.value;
                    break;
                // Confirm of the index prompt: persists the pending selectedIndex, moves the
                // selection mark to it and saves the config.
                case 2002:
                    for (int i = 0; i < buttons.length; i++) {
                        buttons[i].selected = false;
                    }
                    Settings.getInstance().setInt(2, selectedIndex);
                    buttons[Settings.getInstance().getInt(2)].selected = true;
                    Config.save();
                    break;
                // Confirm of the fullscreen prompt: flips the toggle, stores and saves it, then
                // calls resize with the current client size.
                case 2004:
                    fullscreenToggle.checked = !fullscreenToggle.checked;
                    Settings.getInstance().setBool(15, fullscreenToggle.checked);
                    Config.save();
                    Game.getInstance().resize(ClientContext.getInstance().size.getWidth(), ClientContext.getInstance().size.getHeight());
                    break;
                case 2005:
                    // Cancel: re-syncs the toggle with the stored value.
                    fullscreenToggle.checked = Settings.getInstance().getBool(15);
                    break;
            }
        } catch (Exception e) {
            // Failures in any handler are logged instead of being thrown to the caller.
            Log.logException(e);
        }
    }

    @Override
    public void onDispose() {
    }

    /**
     * The command numbers match those given when the widgets were created: 100 for the choices,
     * 101 for the second toggle, 102 for the fullscreen one.
     */
    @Override
    public void onLayerSetting(int command, Object object, AbstractLayer to) {
        switch (command) {
            case 100:
                // Example: the stored index is 1 and the user picks 2. selectedIndex becomes 2,
                // buttons[1] keeps the mark and setting.value returns to 1. Answer 2002 then
                // stores 2, while 2003 restores 1.
                if (setting.value != selectedIndex) {
                    // keep the stored choice shown until the change is confirmed
                    int stored = selectedIndex;
                    selectedIndex = setting.value;
                    for (int i = 0; i < buttons.length; i++) {
                        buttons[i].selected = false;
                    }
                    buttons[Settings.getInstance().getInt(2)].selected = true;
                    setting.value = stored;
                    AppController.getInstance().scene.showMenu(Strings.labelF, 2002,
                        2003, this);
                }
                break;
            case 101:
                // This only updates the in-memory setting, with no Config.save here, so it is
                // written out only when a later branch saves.
                Settings.getInstance().setBool(8, vsyncToggle.checked);
                break;
            case 102:
                // This undoes whatever state the click left on the toggle, so only a confirmed
                // 2004 changes it. The prompt text then depends on whether the stored mode is
                // currently on.
                fullscreenToggle.checked = Settings.getInstance().getBool(15);
                if (fullscreenToggle.checked) {
                    AppController.getInstance().scene.showMenu(Strings.toggleLabels[1], 2004,
                        2005, this);
                } else {
                    AppController.getInstance().scene.showMenu(Strings.toggleLabels[2], 2004,
                        2005, this);
                }
                break;
        }
    }
}
