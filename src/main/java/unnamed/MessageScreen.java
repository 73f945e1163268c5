/*
 * Message window with two buttons. Confirm (1001) closes it and then either resumes the scene,
 * when that scene is a Flags, or resets Flags.current and switches to Game. Quit (1002) closes it,
 * disconnects and shows the login screen. showMessage must run before paint, because it fills
 * lines.
 */
package unnamed;

public class MessageScreen extends Display {
    public String message;
    private String[] lines;
    public String titleLabel;
    public MessageScreen(){
        titleLabel = Strings.messageTitle;
    }

    @Override
    public void paint(FrameGraphics g) {
        drawFrame(g, x, y, width, height, titleLabel, (byte) 2, closable);
        drawPanel(g, 6, 33, this.width - 12, this.height - 33 -15, -11, 84, 5, 1, 1);
        translateBy(g, x + 4, y + getContentTop());
        for (int i=0;i<lines.length;i++) {
            // Lines are centred 12 pixels apart. With 3 lines, the first starts at half the
            // content height minus 24.
            TextStyle.drawPlain(g,lines[i], (this.width - 8) / 2, this.getContentHeight() / 2 - 6 + i*12 - lines.length*6, 2, -1);
        }
    }

    @Override
    public void onEvent(Event c, int x, int y) {
        switch(c.id) {
            case 1001:
                close();
                if(AppController.getInstance().scene instanceof Flags){
                    AppController.getInstance().resumeScene();
                }else{
                    Flags.current = Flags.initial;
                    AppController.getInstance().changeScene(Game.getInstance());
                }
                break;
            case 1002:
                close();
                ClientContext.disconnect();
                ClientContext.showLogin();
                break;
        }
    }


    @Override
    public void onDispose() {

    }


    public void showMessage(String m,Display dis){
        // First closes any open popup of the target display and of its dialog, then clears the
        // widget focus.
        dis.closePopup(dis.popup);
        if(dis.dialog != null){
            dis.dialog.closePopup(dis.dialog.popup);
        }
        Widget.focused = null;
        style = 4;
        display = dis;
        message = m;
        setSize(200, 140);
        // Old children are dropped before the two buttons are added.
        children.clear();
        lines = m.split("\n");
        setLeftButton(Strings.confirmLabel, 1001);
        setRightButton(Strings.quitLabel,1002);
    }

    @Override
    public void onLayerSetting(int i, Object o, AbstractLayer e) {

    }
}
