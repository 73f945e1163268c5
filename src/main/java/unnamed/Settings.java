package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Numbered settings, kept in the data folder. Ids: 2 UI scale, 8 scale dialog seen, 15 smaller
 * scale tier, 17 loaded once, 18 render path.
 */
public class Settings {
    private static Settings instance;
    public int[] values = new int[64];
    // jumps and falls of the player are cut short (no rise and fall phases)
    public boolean quickMode;

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
            instance.load();
        }
        return instance;
    }

    public int getInt(int id) {
        return this.values[id];
    }

    public void setInt(int id, int value) {
        this.values[id] = value;
    }

    public boolean getBool(int id) {
        return this.values[id] != 0;
    }

    public void setBool(int id, boolean value) {
        this.values[id] = value ? 1 : 0;
    }

    // A switch that the player sets in a window: kept at once.
    public void setOption(int id, boolean on) {
        this.setBool(id, on);
        this.save();
    }

    public void load() {
        this.values = new int[this.values.length];
        byte[] data = Config.read("settings");
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
            int n = in.readInt();
            for (int i = 0; i < n && i < this.values.length; ++i) {
                this.values[i] = in.readInt();
            }
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    public void save() {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(this.values.length);
            for (int i = 0; i < this.values.length; ++i) {
                out.writeInt(this.values[i]);
            }
            Config.write("settings", bytes.toByteArray());
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    public void set(int id, boolean value) {
        this.setOption(id, value);
    }

    // A value that the player picks in a window (a list's choice): kept at once.
    public void set(int id, int value) {
        this.setInt(id, value);
        this.save();
    }
}
