package unnamed;

import java.util.Vector;

/**
 * The front end: the start's backdrop scene (Screen) with the start menu over it. The menu (a
 * ListMenu in code mode) offers the login box, the server list and the saved accounts. A server
 * picked in the list (1005) becomes the server played on and is saved as "arr_server"; a saved
 * account picked (1014) logs in with it. The menu opens again whenever no window is open over the
 * scene and no answer is awaited.
 */
public class FrontEnd extends Screen {
    // the start menu's codes: 200 opens the login box (ListMenu), the others the lists below
    public static final int LOGIN = 200;
    public static final int SERVERS = 210;
    public static final int ACCOUNTS = 211;

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (this.canvases.size() == 1 && ClientContext.getInstance().waitTicks == 0 && AppController.getInstance().scene == this) {
            this.openScreen(new ListMenu(this, Strings.startMenuTitle, Strings.startMenuItems, new int[] { LOGIN, SERVERS, ACCOUNTS }));
        }
    }

    @Override
    public void onLayerSetting(int id, Object value, AbstractLayer layer) {
        switch (id) {
            case 1005: {
                // a server picked in the server list
                ServerEntry entry = (ServerEntry) value;
                Connection.getInstance().disconnect();
                AppController.getInstance().applyConfig(entry);
                Config.write("arr_server", (entry.host + ":" + entry.port).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                break;
            }
            case 1014:
                // a saved account picked (none left: null)
                if (value != null) {
                    String[] account = (String[]) value;
                    new LoginScreen(this).login(account[0], account[1]);
                }
                break;
            default:
                super.onLayerSetting(id, value, layer);
        }
    }

    /** The saved accounts ("arr_acc": int count, then per account the encoded name and password). */
    public static Vector loadAccounts() {
        Vector accounts = new Vector();
        Packet p = Packet.open("arr_acc");
        if (p == null) {
            return accounts;
        }
        try {
            int n = p.readInt();
            for (int i = 0; i < n; ++i) {
                accounts.addElement(new String[] { Log.decode(p.readString()), Log.decode(p.readString()) });
            }
        }
        catch (Exception e) {
            Log.logException(e);
        }
        finally {
            p.close();
        }
        return accounts;
    }

    /** Keeps an account that logged in: it goes first, replacing an older entry of the same name. */
    public static void saveAccount(String name, String password) {
        Vector accounts = loadAccounts();
        for (int i = accounts.size() - 1; i >= 0; --i) {
            if (((String[]) accounts.elementAt(i))[0].equals(name)) {
                accounts.removeElementAt(i);
            }
        }
        accounts.insertElementAt(new String[] { name, password }, 0);
        Packet s = new Packet((byte) 0);
        try {
            s.writeInt(accounts.size());
            for (int i = 0; i < accounts.size(); ++i) {
                String[] entry = (String[]) accounts.elementAt(i);
                s.writeString(Log.encode(entry[0]));
                s.writeString(Log.encode(entry[1]));
            }
            s.saveRecord("arr_acc");
        }
        catch (Exception e) {
            Log.logException(e);
        }
        finally {
            s.close();
        }
    }
}
