package unnamed;
import java.util.Collections;
import java.util.Vector;

public class Unit2 extends Entity {
    public Tile2[] tiles = new Tile2[4];
    public int blockState;
    public byte flags;

    public String label;
    public int phaseThree = 3;
    public int phaseTwo = 2;
    public int phaseOne = 1;
    public byte priority;


    public byte defaultGroup;


    private int frame;
    public byte animState;
    public BattleUnit controller;
    public byte kind;


    public byte kind2;
    public int elapsed;
    public boolean flagged;
    public byte alertLevel;



    public int defaultPhase = 1;


    public boolean skipDraw;

    public short minX;
    public short spawnY;
    public Board board;
    public boolean frozen;

    public boolean flashing;
    public byte charges;
    private Control currentOp;
    private Control hookC;
    public int cooldownTicks;
    public short height;
    public byte facing2;
    public int currentHealth;
    public int maxMana;
    public int currentMana;
    public int pauseTicks;
    public int jumpTarget;
    public ChatBubble body;

    public boolean marked;
    public boolean clipped;
    public boolean active;

    public int xOffset;
    public Board target;
    private short moveFlag;
    public boolean hasFloatConst;
    public short moveCost;

    public Item[] attackBoxes;
    public Vector children2 = new Vector();
    public byte iconSet;


    public boolean hasCall;

    public Attachment attachment;
    public Vector pending = new Vector();
    public Vector listeners = new Vector();
    public Vector queue = new Vector();







    @Override
    public void drawOverlay(Graphics2 g) {

        try {

            if (!this.active) {
                if ((isActive()) || !this.clipped) {
                    if (!(Game.getInstance().hideOverlays)) {
                        if (!this.skipDraw) {
                            short dX = posX;
                            int level = 0;
                            // Mode 4 with no pause lifts the whole overlay 8 pixels higher than
                            // the usual offset.
                            if (mode == 4 && pauseTicks == 0) {
                                level = -20;
                            } else {
                                level = -12;
                            }
                            int index;


                            if (isActive()) {
                                index = this.bottomY - level - 65;
                            } else {
                                // Inactive units get a 30x4 black frame with a 2-pixel fill of
                                // scaledWidth(28) inside it.
                                g.setColor(0xff000000);
                                g.fillRect(dX - 15, this.bottomY - level - 68, 30, 4);


                                if (Game.getInstance().isHighlighted(this)) {
                                    g.setColor(0xffcc00ff);
                                } else {
                                    if (alertLevel == 2) {
                                        if (((Game.getInstance().allies) != null) && ((Game.getInstance().allies.contains(label)))) {
                                            g.setColor(0xff00ffff);
                                        } else {
                                            g.setColor(0xff684975);
                                        }
                                    } else if ((alertLevel == 3) || ((getInstance().alertLevel) == 3)) {
                                        if (((Game.getInstance().allies) != null) && ((Game.getInstance().allies.contains(label)))) {
                                            g.setColor(0xff00ffff);
                                        } else {
                                            g.setColor(0xff684975);
                                        }
                                    } else {
                                        g.setColor(0xffff0000);
                                    }

                                }


                                g.fillRect(dX - 14, this.bottomY - level - 67, scaledWidth(28), 2);

                                index = this.bottomY - level - 70;
                            }


                            index = drawHeader(g, dX, index, 2);


                            if (alertLevel == 2) {
                                // The added term cycles through six consecutive images, changing
                                // once for every three units of gameHeight.
                                Painter.drawImage(g, 722 + AppController.getInstance().gameHeight / 3 % 6, 0, dX + 2 + cooldownTicks / 2, index, 6);
                            } else if (alertLevel == 3) {
                                Painter.drawImage(g, 728 + AppController.getInstance().gameHeight / 3 % 6, 0, dX + 2 + cooldownTicks / 2, index, 6);
                            }
                            index -= drawTargetLabel(g, dX, index);
                            if ((iconSet > 0) && (iconSet <= 25)) {
                                // iconSet runs from 1 to 25 and the table is zero-based.
                                int imgIdx = iconSet - 1;
                                int[] indArray = {661, 662, 663, 664, 665, 666, 667, 668, 669, 670, 1301, 1306, 1307, 1308, 1309, 40000, 40001, 40002, 40003, 40004, 40005, 40006, 40007, 40008, 40009};
                                int imgInd = indArray[imgIdx];

                                index -= 9;
                                Painter.drawImage(g, imgInd, 0, dX, index, 3);

                            }
                            index = drawStatusLabel(g, dX, index);
                            index = drawStatusIcons(g, dX, index);
                            Vector displayed = new Vector();
                            for (int i = 0; i < this.listeners.size(); i++) {
                                Control l = (Control) this.listeners.elementAt(i);
                                if (l.isVisible()) {
                                    displayed.add(l);
                                }
                            }

                            if (displayed.size() > 0) {
                                // visible listener icons are centred in a row above the unit
                                int s1 = -(displayed.size() - 1) * 17 / 2;

                                for (int i = 0; i < displayed.size(); i++) {
                                    ((Control) displayed.elementAt(i)).draw(g, posX + s1 - 7 + i * 17, index - 7, this);


                                }

                                index -= 16;
                            }
                            if ((Game.getInstance().selectedEntity != null) && (Game.getInstance().selectedEntity.equals(this))) {
                                Game.getInstance().selectionMarker.setPosition(posX, index + 4);


                                Game.getInstance().selectionMarker.draw(g);
                            }
                            if (this.body != null) {
                                this.body.draw(g);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }


        } catch (Exception e) {
            // Any failure while drawing is logged here, so a broken overlay never stops the
            // caller's frame.
            Log.error(e);
        }
    }


    /**
     * Picks among type-1 items of this unit's kind2 with a level no higher than computeLevel().
     * After sorting with Item.ORDER, the first item wins. Returns null when nothing qualifies.
     */
    public int[] findBestSlotPosition() {
        Vector temp = new Vector();
        for (int i = ((getInstance().attackBoxes.length) - 1); i >= 0; i--) {
            if (((this.attackBoxes[i]) != null) && (((((this.attackBoxes[i]).getTemplate().type) == 1) && (((this.attackBoxes[i]).getTemplate().level) <= (computeLevel()))) && (this.attackBoxes[i].getTemplate().kind == (this.kind2)))) {
                temp.add((this.attackBoxes[i]));
            }
        }
        if ((temp.size()) == 0) {
            return null;
        }
        Collections.sort(temp, Item.ORDER);
        Item highestItem = (Item) temp.get(0);

        for (int i = ((getInstance().attackBoxes.length) - 1); i >= 0; i--) {
            if ((((this.attackBoxes[i]) != null) && ((this.attackBoxes[i]) == highestItem))) {
                // Slots form a grid nine wide with 32-pixel cells, so slot 20 maps to {64, 64}.
                return new int[]{i % 9 * 32, i / 9 * 32};
            }
        }
        return null;
    }


    @Override
    public int getTop() {

        // A selected unit reports its top 5 pixels higher, leaving room above the sprite.
        if (isSelected()) {
            return (this.bottomY - this.spriteHeight - 5);
        }
        return this.bottomY - this.spriteHeight;
    }

    /**
     * Scans from the last slot down, so the highest-index type-1 item whose tier matches is
     * returned.
     */
    public Item findTierItem() {
        int i = (getInstance().attackBoxes.length) - 1;
        while (i >= 0) {
            if (((this.attackBoxes[i]) != null) && (((this.attackBoxes[i]).getTemplate().type) == 1)) {
                if ((getInstance().tier) == ((this.attackBoxes[i]).tier)) {
                    return this.attackBoxes[i];
                }
            }
            i--;
        }
        return null;
    }

    @Override
    public int getBottom() {
        return this.bottomY;
    }

    public boolean hasCastTarget() {
        if (isActive()) {
            return (Game.getInstance().castTarget != null);
        }
        return false;
    }

    @Override
    public int getLayer() {
        return 3;
    }

    @Override
    public String getName() {
        return this.label + " (Lv " + computeLevel() + ")";
    }


    /**
     * An id found in a group is compared against existing listeners in list order. The first one
     * whose id is in the same group gets the new control in its grouped list, and the control is
     * not added to listeners. Ids 70 and 73 sit in two groups, and the earlier group is checked
     * first.
     */
    public void registerListener(Control control) {
        // a listener whose type shares a group with an existing one is chained onto that one
        int[][] protectiveIds = new int[][]{
                {51, 52}, {53, 54},
                {55, 56, 76}, {57, 58},
                {59, 60}, {34, 61}, {62, 63},
                {64, 65}, {69, 70}, {68, 70},
                {72, 73}, {31, 73}, {74, 77},
                {100, 104, 105}};
        for (int g = 0; g < protectiveIds.length; g++) {

            for (int i = 0; i < protectiveIds[g].length; i++) {
                if (protectiveIds[g][i] == control.getDefinition().id) {
                    for (int j = 0; j < listeners.size(); j++) {
                        Control listener = (Control) listeners.get(j);
                        int checkType = -1;
                        for (int k = 0; k < protectiveIds[g].length; k++) {
                            if (protectiveIds[g][k] == listener.getDefinition().id) {
                                checkType = protectiveIds[g][k];
                                break;
                            }
                        }
                        if (checkType == -1) {
                            continue;
                        }
                        // A duplicate of an existing id also ends up here, so one id never appears
                        // twice in listeners.
                        listener.grouped.add(control);
                        return;
                    }
                }
            }
        }
        listeners.add(control);
    }

    @Override
    public void revive() {
        // Only when Log.randomInt(5) returns 0 is elapsed set to 6.
        if ((Log.randomInt(5)) == 0) {
            this.elapsed = 6;
        }
    }


    @Override
    public void updateRelation(Entity l) {
        // Relations update only when no barrier is needed. priority then mirrors state, and
        // isLocked reads it as 3.
        if (!needsBarrier(false)) {
            super.updateRelation(l);
            this.priority = this.state;
        }
    }


    public void advanceAnimation() {
        if (!this.isSelected()) {
            if ((this.target) != null) {
                if ((this.target.isMoving())) {
                    this.animState = 2;
                } else if ((this.target.isAttacking())) {
                    this.animState = 4;
                } else if ((this.target.isCasting())) {
                    this.animState = 6;
                }
            }
        }
        this.timer++;
        if (isJumping()) {
            this.animState = 0;
        }

        // The wrap check runs after every change to animState, including the jump reset. This
        // keeps timer inside the row read on the next line.
        if ((this.timer) >= ((AppController.getInstance().keyBlocks)[this.animState].length)) {
            this.timer = 0;
        }

        // defaultGroup and flags always hold the same key-block value after each step.
        this.defaultGroup = this.flags = AppController.getInstance().keyBlocks[this.animState][this.timer];
    }


    @Override
    public String getLabel() {
        return this.currentHealth + "/" + this.jumpTarget;
    }


    @Override
    public String getTitle() {
        return this.currentMana + "/" + this.maxMana;
    }

    /**
     * Returns currentMana * amount / maxMana, capped at amount and floored at 0. For example, mana
     * 30 of 120 with amount 50 gives 1500 / 120 = 12. A maxMana of 0 throws inside the try, is
     * logged, and returns 0.
     */
    public int clampByRatio(int amount) {
        int result = 0;
        try {
            final int topp = ((this.currentMana) * amount) / (this.maxMana);
            result = ((topp) <= amount) ? topp : amount;
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ((result) >= 0) ? result : 0;
    }

    @Override
    public boolean isLocked() {
        return this.priority == 3;
    }


    public boolean tryStep() {
        // The idle timer resets even when the step is refused.
        IdleTimer.reset();
        if (hasActiveOwner()) {
            // While an owner is active, the step is spent as 5 off the target's countdown instead
            // of a move.
            target.countdown -= 5;
            return false;
        }
        // Moves left by moveCost pixels at the current bottom line.
        return this.tryMoveTo(posX - moveCost, this.bottomY, (byte) 3);
    }
}
