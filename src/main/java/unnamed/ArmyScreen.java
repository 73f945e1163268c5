/*
 * Lets the player place up to 16 items in a grid and submit them for an army action whose kind is
 * the type byte t. The slots array is the shared state: paint reads it for charge totals and bonus
 * fees, the submit event (5002) writes its filled entries to the server, receive empties it after
 * the server answers, and releaseItems puts its items back in the player's bag. The static open
 * reads a server packet and decides which army window to show. Most drawing and event handling
 * happens only while tab 0 is selected.
 */
package unnamed;

import java.util.Vector;

public class ArmyScreen extends ItemWindow{
    private GridPanel grid;

    public byte type;
    private OptionList extraButton;
    private Button saveButton;
    public Item[] slots;
    public ArmyScreen(Display d, String[] options,byte t){
        super(d,options);
        slots = new Item[16];
        // The type also picks the hint text in paint and the opcode of the submit packet.
        type = t;
        saveButton = addButton(this.width/2 -35,this.height - 33, Strings.submitLabel,this,5002,-8);
        addWidget(saveButton,0);
        // The row count is Log.ceilDiv(slots.length, 4), so 16 slots give 4 rows.
        grid = new GridPanel((byte) 1,7,(3+getContentTop()),128,128,32,Log.ceilDiv(slots.length,4),4);
        // Only types 68 to 71 get the option list, and its selection becomes the last byte of
        // their submit packet.
        if((t == 68) || (t == 69) || (t == 70) || (t == 71)){
            extraButton = addOptionList(142, 72, 100, 5, new Message(5003, Strings.armyOptionLabels), this, 0);
            addWidget(extraButton,0);
        }
    }
    @Override
    public void paint(FrameGraphics j){
        super.paint(j);
        if(getSelectedIndex() == 0){
            renderTo(j,grid);
            int total = 0;
            // A slot's index is row * columns + column, so with 4 columns the cell in row 2,
            // column 1 shows slot 9.
            for(int i=0;i< grid.cellCount;i++){
                for(int n=0;n<grid.columns;n++){
                    // Rows for which isNear is false are skipped.
                    if (grid.isNear(i)) {
                        // The last argument is true only for the cell at grid.pendingIndex.
                        Placeable.drawSlot(j, n * grid.cellSize, i * grid.cellSize, slots[i * grid.columns + n], (i * grid.columns + n == grid.pendingIndex));
                    }
                }
            }
            drawFrame(j);
            // Moves the origin to the content area, and the text coordinates below are relative to
            // it.
            translateBy(j,x +4,y + getContentTop());
            int feeToAllocate = 0;
            int feeWalk = 0;
            int feeSearch = 0;
            int feeHorse =0;
            int feeAttack = 0;
            for(int i=0;i<slots.length;i++){
                if(slots[i] != null){
                    // total is the sum of chargeCount over all filled slots, and it is the first
                    // amount the cost block lists.
                    total += slots[i].chargeCount();
                    if(slots[i].hasBonusCharge() || slots[i].hasDoubleBonusCharge()){
                        // 100 per full ten levels minus 100, fixed at 600 for the sixth tier
                        int fee = 100*(slots[i].getTemplate().level / 10) - 100;
                        // Example: level 45 gives 45 / 10 = 4, so the fee is 300, or 600 with a
                        // double bonus charge. Level 65 is tier 6, so the fee is 600 instead of
                        // the formula's 500, or 1200 when doubled.
                        if(slots[i].getTemplate().level / 10 == 6){
                            fee = 600;
                        }
                        if(slots[i].hasDoubleBonusCharge()){
                            fee*=2;
                        }
                        // The four kind checks are separate ifs, so one item can add its fee to
                        // more than one sum.
                        if(slots[i].isFirstBonusKind()){
                            feeToAllocate += fee;
                        }
                        if(slots[i].isSecondBonusKind()){
                            feeWalk += fee;
                        }
                        if(slots[i].isThirdBonusKind()){
                            feeSearch += fee;
                        }
                        if(slots[i].isFourthBonusKind()){
                            feeHorse += fee;
                        }
                    }
                }
            }
            // The hint text depends on the type. For types 68 to 71 a cost line follows it (350
            // for 68, 200 for the others), and then a note.
            if(this.type == 78){
                TextStyle.drawRight(TextStyle.modeNormal,j, Strings.hint78, this.grid.width+10, 10, 0, -1, 0xff000000);
            }else if(this.type == 61){
                TextStyle.drawRight(TextStyle.modeNormal,j, Strings.hint61, this.grid.width+10, 10, 0, -1, 0xff000000);
            }else if(this.type == 60){
                TextStyle.drawRight(TextStyle.modeNormal,j, Strings.hint60, this.grid.width+10, 10, 0, -1, 0xff000000);
            }else if(this.type == 62){
                TextStyle.drawRight(TextStyle.modeNormal,j, Strings.hint62, this.grid.width+10, 10, 0, -1, 0xff000000);
            }else if(this.type == 63){
                TextStyle.drawRight(TextStyle.modeNormal,j, Strings.hint63, this.grid.width+10, 10, 0, -1, 0xff000000);
            }else if((this.type == 68) || (this.type == 69) || (this.type == 70) || (this.type == 71)){
                if(this.type == 69){
                    TextStyle.drawRight(TextStyle.modeNormal,j, Strings.hint69, this.grid.width+10, 10, 0, -1, 0xff000000);
                    TextStyle.drawRight(TextStyle.modeNormal,j, Log.format(Strings.costFormat,"200"), this.grid.width+10, 22, 0, -1, 0xff000000);
                }else if(this.type == 71){
                    TextStyle.drawRight(TextStyle.modeNormal,j, Strings.hint71, this.grid.width+10, 10, 0, -1, 0xff000000);
                    TextStyle.drawRight(TextStyle.modeNormal,j, Log.format(Strings.costFormat,"200"), this.grid.width+10, 22, 0, -1, 0xff000000);
                }else if(this.type == 70){
                    TextStyle.drawRight(TextStyle.modeNormal,j, Strings.hint70, this.grid.width+10, 10, 0, -1, 0xff000000);
                    TextStyle.drawRight(TextStyle.modeNormal,j, Log.format(Strings.costFormat,"200"), this.grid.width+10, 22, 0, -1, 0xff000000);
                }else if(this.type == 68){
                    TextStyle.drawRight(TextStyle.modeNormal,j, Strings.hint68, this.grid.width+10, 10, 0, -1, 0xff000000);
                    TextStyle.drawRight(TextStyle.modeNormal,j, Log.format(Strings.costFormat,"350"), this.grid.width+10, 22, 0, -1, 0xff000000);
                }
                TextStyle.drawRight(TextStyle.modeNormal,j, Strings.costNote, this.grid.width+10, 34, 0, -1, 0xff000000);
            }
            // The cost block appears only when total is positive. Each fee line appears only when
            // its sum is positive, and it sits yWalk (15) below the line before it.
            if (total > 0) {
                int yWalk = 15;
                // These locals shadow the window's x and y fields inside this block.
                int x = this.grid.width+10;
                int y = 25;
                TextStyle.drawRight(TextStyle.modeNormal,j, Strings.costsHeader, x, y, 0, -1, 0xff000000);
                y+=yWalk;
                // The total is drawn at the fixed y of 40, the same height y has after the header
                // step (25 + 15). drawLabel draws the same text at that spot with kind 5.
                TextStyle.drawRight(TextStyle.modeNormal,j, "- "+ Log.formatNumber(total)+ " ", this.grid.width+10, 40, 0, -1, 0xff000000);
                Placeable.drawLabel(j,this.grid.width+10,40,  "- "+ Log.formatNumber(total)+ " ", (byte) 5);

                if(feeToAllocate > 0){
                    y+=yWalk;
                    // The fee names come from fixed entries of AppController's itemTemplates.
                    TextStyle.drawRight(TextStyle.modeNormal,j, "- "+Log.formatNumber(feeToAllocate)+ " "+ AppController.getInstance().itemTemplates[353].name+" "+Strings.feeSuffix, this.grid.width+10, y, 0, -1, 0xff000000);
                }
                if(feeWalk > 0){
                    y+=yWalk;
                    TextStyle.drawRight(TextStyle.modeNormal,j, "- "+Log.formatNumber(feeWalk)+ " "+ AppController.getInstance().itemTemplates[565].name+" "+Strings.feeSuffix, this.grid.width+10, y, 0, -1, 0xff000000);
                }
                if(feeSearch > 0){
                    y+=yWalk;
                    TextStyle.drawRight(TextStyle.modeNormal,j, "- "+Log.formatNumber(feeSearch)+ " "+ AppController.getInstance().itemTemplates[563].name+" "+Strings.feeSuffix, this.grid.width+10, y, 0, -1, 0xff000000);
                }
                if(feeHorse > 0){
                    y+=yWalk;
                    TextStyle.drawRight(TextStyle.modeNormal,j, "- "+Log.formatNumber(feeHorse)+ " "+ AppController.getInstance().itemTemplates[567].name+" "+Strings.feeSuffix, this.grid.width+10, y, 0, -1, 0xff000000);
                }
            }
        }
    }
    @Override
    public void onEvent(Event c,int i,int i1){
        // On the last tab, an event with id 0 returns the slotted items to the bag before the
        // parent handles the event.
        if(getSelectedIndex() == getLastIndex()){
            if(c.id == 0){
                releaseItems();
            }
        }
        super.onEvent(c,i,i1);
        if(getSelectedIndex() == 0){
            switch(c.id){
                case 5001:
                    // An event from the grid opens the item menu for the slot at the grid's
                    // pending index.
                    popup = Placeable.openItemMenu(c,this,slots[c.source.pendingIndex]);
                    break;
                case 5002:
                    try{
                        // The opcode depends on the type: 78 sends -20 without the type, 60 to 63
                        // send -34 followed by the type, and 68 to 71 send -39 followed by the
                        // type. For any other type h stays null, so the first writeByte throws,
                        // the catch logs it and nothing is sent.
                        Packet h = null;
                        if(this.type == 78){
                            h = new Packet((byte)-20);
                        }else if(this.type == 61 || this.type == 60 || (this.type == 62) || (this.type == 63)){
                            h = new Packet((byte)-34);
                            h.writeByte(this.type);
                        }else if((this.type == 68) || (this.type == 69) || (this.type == 70) || (this.type == 71)){
                            h = new Packet((byte)-39);
                            h.writeByte(this.type);
                        }
                        // The count is written before the entries. With slots 2 and 7 filled, the
                        // body is the count 2 and then a container byte and a slot short for each
                        // of the two items.
                        int total = 0;
                        for (int i2=0; i2<slots.length; i2++){
                            if (slots[i2] != null){
                                total++;
                            }
                        }
                        h.writeByte(total);
                        for(int i2=0;i2<slots.length;i2++){
                            if(slots[i2] != null){
                                h.writeByte(slots[i2].container);
                                h.writeShort(slots[i2].slot);
                            }
                        }
                        // extraButton exists only for types 68 to 71, so only their packets carry
                        // the chosen option.
                        if(this.extraButton != null){
                            h.writeByte(extraButton.model.selected);
                        }
                        h.send();
                    }catch(Exception e){
                        Log.logException(e);
                    }
                    break;
            }
        }
    }
    /**
     * Opens the army window that the server offers (Dispatcher.ARMY_WINDOW): kind 0 the army window
     * of a type with its title, 1 formation, 2 training, 3 the battle line-up with each level's
     * threshold and price, 4 the recruit market with its categories.
     */
    public static void open(Packet packet){
        Display scene = AppController.getInstance().scene;
        // Kind 0 also carries the type and the window title. Any kind other than 0 to 3 is read as
        // the recruit market.
        byte kind = packet.readByte();
        if(kind == 0){
            byte t = packet.readByte();
            scene.showDialog(new ArmyScreen(scene, new String[] { packet.readString() }, t));
        }else if(kind == 1){
            scene.showDialog(new FormationScreen(scene));
        }else if(kind == 2){
            scene.showDialog(new TrainingPanel(scene));
        }else if(kind == 3){
            // Kind 3 carries a count byte and then an int threshold and a long for each entry.
            // Both arrays are stored on AppController before BattleScreen is built.
            int[] thresholds = new int[packet.readByte()];
            long[] offsets = new long[thresholds.length];
            for(int i=0;i<thresholds.length;i++){
                thresholds[i] = packet.readInt();
                offsets[i] = packet.readLong();
            }
            AppController.getInstance().thresholds = thresholds;
            AppController.getInstance().offsets = offsets;
            scene.showDialog(new BattleScreen(scene));
        }else{
            String[] categories = new String[packet.readByte()];
            for(int i=0;i<categories.length;i++){
                categories[i] = packet.readString();
            }
            // The categories become the only list, with index 0 selected.
            AppController.getInstance().categoryLists = new String[][] { categories };
            AppController.getInstance().categoryIndex = 0;
            scene.showDialog(new RecruitScreen(scene));
        }
    }

    // The server's answer to a submit: its notice. The items sent have left the slots; the bag
    // as the server keeps it comes with the player's items.
    public static void receive(Packet packet){
        String text = packet.readString();
        // When no ArmyScreen is open, only the message is shown.
        ArmyScreen screen = (ArmyScreen) find(ArmyScreen.class);
        if(screen != null){
            for(int i=0;i<screen.slots.length;i++){
                screen.slots[i] = null;
            }
        }
        AppController.getInstance().scene.showMessage(text, -1);
    }

    @Override
    public void releaseItems(){
        super.releaseItems();
        for(int i=0;i<slots.length;i++){
            if(slots[i] != null){
                // Each item goes back to the bag position recorded in its container and slot, and
                // the slot is then emptied, so a second call moves nothing.
                PlayerUnit.getInstance().getBag(slots[i].container)[slots[i].slot] = slots[i];
                slots[i] = null;
            }
        }
    }
    @Override
    public void onDispose(){
        super.onDispose();
        if(getSelectedIndex() == 0){
            // The grid is reset only while tab 0 is selected, the only tab that draws it.
            grid.reset();
        }
    }
    @Override
    public Vector getChildren(){
        Vector v = super.getChildren();
        if(getSelectedIndex() == 0){
            // The grid's event carries id 5001, which onEvent handles by opening the item menu.
            v.addElement(grid.createEvent(5001,this));
        }
        return v;
    }
}
