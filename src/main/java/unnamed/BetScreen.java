/*
 * Shows a fixed-size bet dialog with an amount field and two buttons, and sends the amount to the
 * server. onEvent checks the entered number against zero and against the player's gold. If both
 * checks pass, it builds packet 122 with sub-code 101, the bet type given to the constructor and
 * the amount. The dialog closes after either button.
 */
package unnamed;

import java.util.Vector;

public class BetScreen extends Screen {

    private TextInputField betInput;
    private int bet;

    public BetScreen(Display parentDisplay, int betType) {
        this.bet = betType;
        this.dialogType = 2;
        this.display = parentDisplay;
        this.closable = false;

       
        this.setSize(180, 112);

        short cx = width;
        // For a 180 by 112 screen, x is 90 - 130/2 = 25 and y is 56 - 24 = 32. The next line then
        // moves the field 30 to the right, to x 55.
        betInput = addTextField(cx / 2 - (cx / 2 + 40) / 2, height / 2 - 24, 100, "", this, 2);
        betInput.setPosition(betInput.x + 30, betInput.y);
        betInput.maxLength = 9;

        addButton(26, height - 35, "Đặt Cược", this, 2907, -8);
        addButton(width - 86, height - 35, Strings.cancel, this, 2908, -8);
    }

    @Override
    public void paint(FrameGraphics g) {
        byte r = 80; // 0x50
        byte b = 55; // 0x37
        byte g_ = 56; // 0x38
        fillArea(g, 0, 0, width, height, r, b, g_);
        String msg = "Nhập số bạc muốn đặt cược:";
        TextStyle.drawRight(TextStyle.modeNormal, g, msg, width / 2, (height / 2) - 30, 2, -1, 0xFF000000);
    }

    @Override
    public void onEvent(Event boundButton, int pendingIndex, int anchorDx) {
        int id = boundButton.id;
        if (id != 2907) {
            if (id == 2908) {
                this.close();
            }

        } else {
            // Zero or negative amounts are rejected first, then amounts above the player's gold.
            // In both cases nothing is sent.
            if (betInput.getNumber() <= 0) {
                String msg = Strings.invalidBetAmount;
                AppController.getInstance().scene.showMessage(msg, 0xFFFF0000); // 0xFFFF0000 là mã màu đỏ của Java
            }
            
            else if (betInput.getNumber() > PlayerUnit.getInstance().gold) {
                // -65536 is the same 0xFFFF0000 used for the message above.
                AppController.getInstance().scene.showMessage("Bạn không đủ bạc để đặt cược", -65536);
            }
            
            else
            {

                try {
                    Packet message = new Packet((byte) 122);
                    message.writeByte(101);
                    message.writeByte(this.bet);
                    message.writeInt(betInput.getNumber());
                    message.send();
                } catch (Exception e) {
                    Log.logException(e);
                    AppController.getInstance().scene.showMessage(Strings.betSendError, -65536);
                }

            }
            // Runs after every branch, so a rejected or failed bet also dismisses the dialog.
            this.close();
        }
    }

 

    @Override
    public void onUpdate() {

    }

        @Override
        public void onLayerSetting(int tag, Object value, AbstractLayer control) {
        }
        
        @Override
    public Vector getChildren() {
        super.getChildren();

        Vector list = new Vector();
        byte top = 0;
        // The returned list holds only this one event, which spans the whole screen from 0,0.
        list.addElement(new Event(0, 0 , top, width, height, null, this));
        return list;
    }
        
}
