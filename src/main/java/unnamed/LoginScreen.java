/*
 * Login form. OK (1002) reads the username and password fields and sends request -124, which
 * buildRequest fills with those values, the email field's text and the client version and build
 * from AppController. login sends the same request for a given name and password. Accounts that
 * logged in are kept in the record "arr_acc" by saveAccount and read back by loadAccounts, with
 * each name and password passed through Log.encode and Log.decode.
 */
package unnamed;

public class LoginScreen extends Screen{
    private static LoginScreen instance;

    private int originX;
    private int originY;
    private TextInputField usernameField;
    private TextInputField emailField;
    private TextInputField passwordField;
    public String username;
    public String password;
    public LoginScreen(Display parent){
        this.display = parent;
        // getInstance returns the most recently built screen, or null before any has been built.
        instance =this;
        setSize(210,147);
        originX = 68;
        originY = 35;
        usernameField = addTextField(originX + 6,originY -1,124,"",this,0);
        // Only the username field is limited, to 16 characters.
        usernameField.maxLength=16;
        emailField = addTextField(originX + 6,originY + 25,124,"",this,1);
        passwordField = addTextField(originX + 6,originY + 51,124,"",this,1);
        addButton(Strings.ok,1002);
    }
    public static LoginScreen getInstance(){
        return instance;
    }

    /** The saved accounts ("arr_acc": int count, then per account the encoded name and password). */
    public static java.util.Vector loadAccounts() {
        java.util.Vector accounts = new java.util.Vector();
        Packet p = Packet.open("arr_acc");
        // A missing record gives an empty list.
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
            // A read error keeps the accounts read so far, and the finally block closes the record
            // either way.
            Log.logException(e);
        }
        finally {
            p.close();
        }
        return accounts;
    }

    /** Keeps an account that logged in: it goes first, replacing an older entry of the same name. */
    public static void saveAccount(String name, String password) {
        java.util.Vector accounts = loadAccounts();
        // The loop walks backwards so that removing an entry does not skip the next one, and it
        // removes every entry with the same name.
        for (int i = accounts.size() - 1; i >= 0; --i) {
            if (((String[]) accounts.elementAt(i))[0].equals(name)) {
                accounts.removeElementAt(i);
            }
        }
        // The newest account goes first, and the whole list is rewritten with each string encoded.
        accounts.insertElementAt(new String[] { name, password }, 0);
        Packet packet = new Packet((byte) 0);
        try {
            packet.writeInt(accounts.size());
            for (int i = 0; i < accounts.size(); ++i) {
                String[] entry = (String[]) accounts.elementAt(i);
                packet.writeString(Log.encode(entry[0]));
                packet.writeString(Log.encode(entry[1]));
            }
            packet.saveRecord("arr_acc");
        }
        catch (Exception e) {
            Log.logException(e);
        }
        finally {
            packet.close();
        }
    }

    /** Logs in with a saved account: the OK button's request, with no email. */
    public void login(String name, String pass){
        username = name;
        password = pass;
        Game.showLoading();
        // buildRequest returns null when Packet.create fails, and then nothing is sent.
        Packet packet = buildRequest();
        if(packet != null){
            packet.send();
            packet.close();
        }
    }
    /**
     * The fields are written in this order: username, email text, password, version, build. If a
     * write fails, the packet built so far is returned.
     */
    private Packet buildRequest(){
        Packet packet = null;
        try{
            packet = Packet.create((byte)-124);
            packet.writeString(username);
            packet.writeString(emailField.getText());
            packet.writeString(password);
            packet.writeInt(AppController.getInstance().clientVersion);
            packet.writeInt(AppController.getInstance().clientBuild);
            return packet;
        }catch(Exception e){
            Log.logException(e);
            return packet;
        }
    }

    @Override
    public void paint(FrameGraphics g) {
        drawFrame(g, x, y, width, height, Strings.loginTitle, (byte) 2, true);
        TextStyle.drawAligned(TextStyle.modeNormal,g, Strings.usernameLabels[0],15,originY+10,0,-1);
        TextStyle.drawAligned(TextStyle.modeNormal,g, Strings.emailLabel,15,originY+35,0,-1);
        TextStyle.drawAligned(TextStyle.modeNormal,g, Strings.passwordLabel,15,originY+60,0,-1);
    }

    @Override
    public void onEvent(Event event, int i, int i1) {
        if(event.id== 1002){
            // Two screens are popped before the request is sent.
            display.popScreen();
            display.popScreen();
            username = usernameField.getText();
            password = passwordField.getText();
            Game.showLoading();
            Packet packet = null;
            try{
                // If buildRequest returns null, send throws; the catch logs the error and the
                // finally block skips close.
                packet = buildRequest();
                packet.send();
            }catch(Exception e){
                Log.logException(e);
            }finally{
                if(packet!= null){
                    packet.close();
                }
            }
        }
    }

    @Override
    public void onDispose() {

    }

    @Override
    public void onLayerSetting(int i, Object o, AbstractLayer e) {

    }
}
