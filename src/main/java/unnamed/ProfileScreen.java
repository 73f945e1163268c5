package unnamed;

/**
 * Form for a profile: a name, a password (or, for a type other than the first, the text that
 * altLabels[2] names) and a type picked from a list; OK sends them with the type's value (-111).
 */
public class ProfileScreen extends Screen{

    private int originY;
    private TextInputField passwordField;
    private TextInputField nameField;
    private OptionList selected;
    private int[] optionValues;

    // typeLabels name the types in the list; typeValues[i] is what is sent for type i.
    public ProfileScreen(Display parent, String[] typeLabels, int[] typeValues){
        this.display = parent;
        setSize(210,147);
        originY = 35;
        // The fields line up with the labels that paint draws at originY + 10, + 35 and + 55.
        nameField = addTextField(74,originY -1,124,"",this,0);
        passwordField = addTextField(74,originY + 25,124,"",this,1);
        optionValues = typeValues;
        selected = addOptionList(74,originY + 48,124,typeLabels.length,new Message(1001,typeLabels),this,0);
        addButton(Strings.ok,1002);
    }

    @Override
    public void paint(FrameGraphics g) {
        drawFrame(g, x, y, width, height, Strings.profileTitle, (byte) 2, true);
        TextStyle.drawAligned(TextStyle.modeNormal, g, Strings.profileNameLabel, 15, originY + 10, 0, -1);
        TextStyle.drawAligned(TextStyle.modeNormal, g, Strings.profileTypeLabel, 15, originY + 55, 0, -1);
        // Option id 0 labels the middle field as a password. Other ids use altLabels[2]. The
        // field's text is sent in the same position either way.
        if(selected.model.selected == 0){
            TextStyle.drawAligned(TextStyle.modeNormal, g, Strings.profilePasswordLabel, 15, originY + 35, 0, -1);
        }else{
            TextStyle.drawAligned(TextStyle.modeNormal, g, Strings.altLabels[2], 15, originY + 35, 0, -1);
        }
    }

    @Override
    public void onEvent(Event event, int i, int i1) {
        switch(event.id) {
            case 1002:
                try {
                    Packet packet = Packet.create((byte)-111);
                    // The selected option id indexes optionValues and must be within its range.
                    // The short is followed by the name and password strings.
                    packet.writeShort(this.optionValues[this.selected.model.selected]);
                    packet.writeString(this.nameField.getText());
                    packet.writeString(this.passwordField.getText());
                    packet.send();
                } catch (Exception e) {
                    Log.logException(e);
                    AppController.getInstance().scene.showMessage(Strings.profileSendError, -1);
                }
                break;
        }
    }

    @Override
    public void onDispose() {

    }

    @Override
    public void onLayerSetting(int i, Object o, AbstractLayer e) {

    }
}
