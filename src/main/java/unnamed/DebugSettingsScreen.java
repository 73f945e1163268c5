/*
 * Builds a panel of fourteen toggles that switch log channels and several boolean settings on or
 * off, and keeps them in step with stored state. Slots 0 to 7 read and write Log.levels, where a
 * negative level means the channel is off, and slots 8 to 13 read and write Settings flags. A
 * toggle click reaches onLayerSetting, which updates the backing value, calls applySettings to
 * reset every checkbox from that state, and writes the channel levels to Config under the key
 * loadSettings reads. The toggle array and defaults are static, so loadSettings can run before any
 * screen exists.
 */
package unnamed;

import java.util.Vector;

public class DebugSettingsScreen extends Display {
    private static ToggleButton[] items;
    public static byte[] defaults;

    public DebugSettingsScreen(int _revealX, Display owner) {
        this.style = 2;
        this.closable = false;
        this.setSize(250, 200);
        this.context = owner;
        Button b = this.addButton(Strings.resetLabel, 2001);
        b.setPosition(b.left, b.top - 5);
        // The array is static and replaced on each construction, so applySettings always updates
        // the toggles of the most recently built screen.
        items = new ToggleButton[14];
        for (int i = 0; i < items.length / 2; i++) {
            // Rows 0 to 2 put slot i on the left and slot i+4 on the right. Row 3 puts slot 7 on
            // the left and slot 3 on the right, each with its own label.
            if (i == 3) {
                int y = 25 + i * 18;
                items[i+4] = this.createMenuItem(20, y, Strings.debugToggleLabels[i+4], i+4);
                items[i] = this.createMenuItem(135, y, Strings.debugToggleLabels[i], i);
            } else if (i == 4 || i == 5) {
                // In rows 4 and 5 the left toggle sits one row lower than the right: at i = 4 slot
                // 8 lands at y 118 and slot 9 at y 100, giving a staggered option block.
                items[i * 2] = this.createMenuItem(20, 28 + (i + 1) * 18, Strings.debugToggleLabels[i*2], i*2);
                items[i * 2 + 1] = this.createMenuItem(135, 28 + i * 18, Strings.debugToggleLabels[i*2+1], i*2+1);
            } else if (i == 6) {
                items[i * 2] = this.createMenuItem(20, 28 + (i + 1) * 18, Strings.debugToggleLabels[i*2], i*2);
                // Setting enabled makes ToggleButton skip drawing and add no hit area, so slot 12
                // is neither shown nor clickable.
                items[i * 2].enabled = true;
                items[i * 2 + 1] = this.createMenuItem(135, 28 + i * 18, Strings.debugToggleLabels[i*2+1], i*2+1);
            } else {
                items[i] = this.createMenuItem(20, 25 + i * 18, Strings.debugToggleLabels[i], i);
                items[i + 4] = this.createMenuItem(135, 25 + i * 18, Strings.debugToggleLabels[i+4], i+4);
            }
        }
        // Slot 9 is hidden and inert in the same way, though applySettings still sets its checked
        // state from flag 16.
        items[9].enabled = true;
        // Loading runs after every toggle exists, so applySettings can set each checkbox.
        loadSettings();
    }

    public static void loadSettings() {
        try {
            // Defaults are restored first so that a missing or mismatched stored record still
            // leaves nine valid levels.
            resetDefaults();

            byte[] rms = Config.read("chanels");
            // A stored record is used only when its length equals the level count, nine entries;
            // any other length is ignored.
            if (rms != null && rms.length == Log.levels.length) {
                for (int i = 0; i < rms.length; i++)
                    Log.levels[i] = rms[i];
            }
        } catch (Exception e) {
            Log.logException(e);
        }
        // Runs even after an exception, so the checkboxes match whatever levels ended up in place.
        applySettings();
    }

    private static void resetDefaults() {
        // defaults holds the level each channel gets back when switched on; here channel i returns
        // to level i.
        defaults = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
        // Channels 3 to 6 start switched off.
        Log.levels = new byte[]{0, 1, 2, -1, -1, -1, -1, 7, 8};
        applySettings();
    }

    private static void applySettings(){
        try{
            // items stays null until a screen has been constructed, and until then no checkbox is
            // touched.
            if(items != null){
                for (int i = 0; i < items.length; i++) {
                    ToggleButton t = items[i];
                    boolean active = false;
                    if(t == null) continue;
                    switch (i) {
                        case 8:
                            active = Settings.getInstance().getBool(20);
                            break;
                        case 9:
                            active = Settings.getInstance().getBool(16);
                            break;
                        case 10:
                            active = Settings.getInstance().getBool(21);
                            break;
                        case 11:
                            active = Settings.getInstance().getBool(1);
                            break;
                        case 12:
                            active = Settings.getInstance().getBool(22);
                            break;
                        case 13:
                            active = Settings.getInstance().getBool(0);
                            break;
                        default:
                            // Example: with the default levels, slot 3 reads -1 and shows
                            // unchecked, while slot 7 reads 7 and shows checked.
                            active = Log.levels[i] >= 0;
                    }
                    t.checked = active;
                }
            }
        }
        catch(Exception e){
            Log.logException(e);
        }
    }

    private static void saveSettings() {
        // Only the channel levels are written, under the same key, spelling included, that
        // loadSettings reads.
        Config.write("chanels", Log.levels);
    }

    @Override
    public void paint(FrameGraphics g) {
        this.fillArea(g, 0, 0, this.width, this.height, 80, 55, 56);
        TextStyle.drawAligned(TextStyle.modeNormal, g, Strings.channelsHeader, 15, 15, 0, -1);
        TextStyle.drawAligned(TextStyle.modeNormal, g, Strings.optionsHeader, 15, 105, 0, -1);
    }

    @Override
    public void onEvent(Event e, int x, int y) {
        // Event 2001 is the reset button's id. The flags are set before resetDefaults because its
        // applySettings call reads them back to refresh the checkboxes; flags 1 and 0 are left as
        // they are.
        if (e.id == 2001) {
            Settings.getInstance().setBool(16, false);
            Settings.getInstance().setBool(20, true);
            Settings.getInstance().setBool(21, false);
            Settings.getInstance().setBool(22, false);
            resetDefaults();
            saveSettings();
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
    }

    @Override
    public Vector getChildren() {
        super.getChildren();
        Vector v = new Vector();
        // The screen exposes one event area, id 0, covering its whole surface.
        v.addElement(new Event(0, 0, 0, this.width, this.height, null, this));
        return v;
    }

    // Toggles 8 to 13 map to config flags, the others to log channels.
    @Override
    public void onLayerSetting(int id, Object value, AbstractLayer channel) {
        // id indexes items, so it must lie between 0 and 13.
        switch (id) {
            case 8:
                Settings.getInstance().setBool(20, items[id].checked);
                break;
            case 9:
                Settings.getInstance().setBool(16, items[id].checked);
                break;
            case 10:
                Settings.getInstance().setBool(21, items[id].checked);
                break;
            case 11:
                Settings.getInstance().setBool(1, items[id].checked);
                // Flags 1 and 0 also refresh the current game state when there is one and pass the
                // new value to the device layout or display.
                if (GameState.current() != null) GameState.current().refresh();
                Device.getInstance().updateLayout(items[id].checked);
                break;
            case 12:
                Settings.getInstance().setBool(22, items[id].checked);
                break;
            case 13:
                Settings.getInstance().setBool(0, items[id].checked);
                if (GameState.current() != null) GameState.current().refresh();
                Device.getInstance().updateDisplay(items[id].checked);
                break;
            default:
                // Example: checking slot 4 sets its level to defaults[4], which is 4; unchecking
                // sets -1, which applySettings reads as off.
                Log.levels[id] = items[id].checked ? defaults[id] : -1;
                break;
        }
        // Re-syncing all toggles and then saving keeps the checkboxes, the levels and the stored
        // record in step after each click.
        applySettings();
        saveSettings();
    }
}
