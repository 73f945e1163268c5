package unnamed;

/**
 * The front end: the start's backdrop scene (Screen) with the start menu over it. The menu (a
 * ListMenu in code mode) offers the login box, the server list, the saved accounts and the
 * display settings. A server
 * picked in the list (1005) becomes the server played on and is saved as "arr_server"; a saved
 * account picked (1014) logs in with it. The menu opens again whenever no window is open over the
 * scene and no answer is awaited.
 */
public class FrontEnd extends Screen {
    // the start menu's codes: 200 opens the login box (ListMenu), the others the lists below
    public static final int LOGIN = 200;
    public static final int SERVERS = 210;
    public static final int ACCOUNTS = 211;
    public static final int DISPLAY = 212;

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (this.canvases.size() == 1 && ClientContext.getInstance().waitTicks == 0 && AppController.getInstance().scene == this) {
            this.showDialog(new ListMenu(this, Strings.startMenuTitle, Strings.startMenuItems, new int[] { LOGIN, SERVERS, ACCOUNTS, DISPLAY }));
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
}
