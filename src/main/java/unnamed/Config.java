package unnamed;

import java.io.File;
import java.nio.file.Files;

/**
 * Records saved in the data folder (system property data.dir, by default data/ in the working
 * folder), one file a record.
 */
public class Config {
    public static File dir() {
        File d = new File(System.getProperty("data.dir", "data"));
        d.mkdirs();
        return d;
    }

    public static byte[] read(String name) {
        try {
            File f = new File(dir(), name);
            return f.exists() ? Files.readAllBytes(f.toPath()) : null;
        }
        catch (Exception e) {
            Log.logException(e);
            return null;
        }
    }

    public static void write(String name, byte[] data) {
        try {
            Files.write(new File(dir(), name).toPath(), data);
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }

    /** Reads a text over HTTP, trying up to tries times. */
    public static String fetch(String url, int tries) throws Exception {
        Exception last = null;
        for (int i = 0; i < tries; ++i) {
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
            catch (Exception e) {
                last = e;
            }
        }
        throw last;
    }

    // A record that holds one text.
    public static String get(String name) {
        byte[] data = read(name);
        return data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }

    // Saves the settings.
    public static void save() {
        Settings.getInstance().save();
    }

    /** The window size stored as "arr_screen" (short width, short height), else 800x600. */
    public static short[] getResolution() {
        byte[] data = read("arr_screen");
        if (data != null && data.length >= 4) {
            return new short[] { (short)((data[0] & 255) << 8 | data[1] & 255), (short)((data[2] & 255) << 8 | data[3] & 255) };
        }
        return new short[] { 800, 600 };
    }

    // A record that holds one switch (a byte 1 or 0); false until it is saved.
    public static boolean getBoolean(String name) {
        byte[] data = read(name);
        return data != null && data.length > 0 && data[0] != 0;
    }

    public static void putBoolean(String name, boolean value) {
        write(name, new byte[] { (byte)(value ? 1 : 0) });
    }

    // A drawn image that its owner replaced joins the texture cache, which frees it once it has
    // gone unused for ten seconds (GameLoop).
    public static void register(Sprite s) {
        if (s != null && !GameLoop.cachedTextures.contains(s)) {
            GameLoop.cachedTextures.addElement(s);
        }
    }
}
