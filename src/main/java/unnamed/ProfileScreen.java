package unnamed;

public class ProfileScreen extends Screen{

    private int originY;
    private TextField passwordField;
    private TextField nameField;
    private OptionList selected;
    private int[] optionValues;

    @Override
    public void render(Graphics2 j) {
        drawFrame(j, frameX, Listener, width, height, Strings.profileTitle, (byte) 2, true);
        TextStyle.drawAligned(TextStyle.modeNormal, j, Strings.profileNameLabel, 15, originY + 10, 0, -1);
        TextStyle.drawAligned(TextStyle.modeNormal, j, Strings.profileTypeLabel, 15, originY + 55, 0, -1);
        // Option id 0 labels the middle field as a password. Other ids use altLabels[2]. The
        // field's text is sent in the same position either way.
        if(selected.selected.id == 0){
            TextStyle.drawAligned(TextStyle.modeNormal, j, Strings.profilePasswordLabel, 15, originY + 35, 0, -1);
        }else{
            TextStyle.drawAligned(TextStyle.modeNormal, j, Strings.altLabels[2], 15, originY + 35, 0, -1);
        }
    }

    @Override
    public void handleEvent(Event c, int i, int i1) {
        switch(c.id) {
            case 1002:
                try {
                    Packet h = Packet.create((byte)-111);
                    // The selected option id indexes optionValues and must be within its range.
                    // The short is followed by the name and password strings.
                    h.writeShort(this.optionValues[this.selected.selected.id]);
                    h.writeString(this.nameField.getText());
                    h.writeString(this.passwordField.getText());
                    h.send();
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onUpdate(int i, Object o, AbstractLayer e) {

    }
}
