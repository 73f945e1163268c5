package unnamed;

import java.util.Vector;

/**
 * Modal dialog asking how to place a profile into a slot. It cannot be closed except through its
 * button.
 */
public class ConfirmDialog extends Display {

    // fields
    private Node profile;
    private int slotIndex;
    private IntSetting choice;

    // methods
    public ConfirmDialog(Display context, int slotID, Node profileToSlot) {

        // store variables
        profile = profileToSlot;
        slotIndex = slotID;
        style = 2;
        this.context = context;
        closable = false;

        // store dimensions
        setSize(190, 137);

        // add choices
        choice = new IntSetting(1000, 0);
        // Type 19 offers one option and any other type offers two. All of them share choice.
        switch(profileToSlot.type) {
        case 19:
            createWidget(20, 50, Strings.singleOptionLabel, this, choice);
            break;
        default:
            createWidget(20, 45, Strings.optionLabels[0], this, choice);
            createWidget(20, 70, Strings.optionLabels[1], this, choice);
            break;
        }

        // add buttons
        addButton(this.width / 2 - 25, this.height - 35, Strings.okLabel, this, 1001, -8);
    }

    @Override
    public void paint(FrameGraphics g) {

        // paint background
        fillArea(g, 0, 0, width, height, 80, 55, 56);

        // show message
        if( profile.type == 19 )
            TextStyle.drawRight(TextStyle.modeNormal, g, Strings.singleOptionPrompt, 15, 30, 0, 0xFFFFFFFF, 0xFF000000);
        else
            TextStyle.drawRight(TextStyle.modeNormal, g, Strings.optionsPrompt, 15, 30, 0, 0xFFFFFFFF, 0xFF000000);
    }

    @Override
    public void onEvent(Event event, int x, int y) {
        switch(event.id) {

        // send selection
        case 1001:
            try {
                // Sends the slot and whether choice is 1. On a send failure the user is told and
                // the dialog stays open to try again.
                Packet packet = Packet.create((byte) -28);
                packet.writeInt(slotIndex);
                packet.writeBoolean(choice.value == 1);
                packet.send();
            } catch( Exception e ) {
                Log.logException(e);
                AppController.getInstance().scene.showMessage(Strings.choiceSendError, -1);
                break;
            }
            // $FALL-THROUGH$
        case 1002:
            // 1002 closes without sending anything.
            close();
            break;
        }
    }

    @Override
    public void onDispose() {}

    @Override
    public void onLayerSetting(int code, Object data, AbstractLayer sender) {}

    @Override
    public Vector getChildren() {

        // put blocker
        super.getChildren();
        Vector elements = new Vector();
        // One event covering the whole dialog on its layer blocks input to whatever lies below.
        // The super result is discarded.
        Event blocker = new Event(0, 0, 0, width, height, null, this);
        elements.addElement(blocker);

        return elements;
    }
}
