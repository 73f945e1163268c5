/*
 * Dialog that asks for a player name. OK (1001) with non-blank text shows loading and passes the
 * text to Game.addFriend. Cancel (1002) closes the dialog.
 */
package unnamed;

import java.util.Vector;

public class NameInputScreen extends Screen{

    private TextInputField nameField;
    public FriendListScreen owner;
    public NameInputScreen(Display parent, FriendListScreen friendList){
        this.style =2;
        this.display = parent;
        this.closable = false;
        owner =friendList;
        setSize(180,112);
        nameField = addTextField(10,40,100,"",this,0);
        addButton(26,this.height -35, Strings.ok, this,1001, -8);
        addButton(this.width - 86,this.height -35, Strings.cancel, this,1002,-8);
    }

    @Override
    public void paint(FrameGraphics g) {
        fillArea(g,0,0,this.width,this.height,80,55,56);
        TextStyle.drawRight(TextStyle.modeNormal,g, Strings.namePrompt,10,25,0,-1,0xff000000);
    }

    @Override
    public void onEvent(Event event, int i, int i1) {
        switch(event.id){
            case 1001:
                try{
                    String txt = this.nameField.getText();
                    // The check trims the text, but the untrimmed text is what gets passed on, and
                    // OK leaves the dialog open.
                    if (txt.trim().length() != 0) {
                        Game.showLoading();
                        Game.getInstance().addFriend(this.nameField.getText());
                    }
                }catch(Exception e){
                    Log.logException(e);
                }
                break;
            case 1002:
                close();
                break;
        }
    }

    @Override
    public void onDispose() {

    }

    @Override
    public Vector getChildren() {
        // The parent's children are built but discarded, and the only child is an Event that spans
        // the whole dialog.
        super.getChildren();
        Vector v = new Vector();
        v.addElement(new Event(0,0,0,this.width,this.height,null,this));
        return v;
    }

    @Override
    public void onLayerSetting(int i, Object o, AbstractLayer e) {

    }
}
