/*
 * Runs a buy dialog for one item. The player picks a quantity, and each onUpdate multiplies it by
 * the item's unit value and checks the total against one of the player's balances. Confirm sends
 * packet 121 with the item id and the quantity. The first of currencyA to currencyE above zero
 * picks the label tier, the balance compared and shown, and the requirement text. When hasCard is
 * set, the tokens balance takes over the shown text and adds its own check. The static receive
 * writes the server's reply into those balances, and the next onUpdate compares against them.
 */
package unnamed;

import java.util.Vector;

public class ItemPurchaseScreen extends Screen {
    /**
     * Quantity times item.getStock(), recomputed on every onUpdate and held as a long so the
     * product cannot overflow.
     */
    private long totalCost;
    public boolean selecting;
    /**
     * Starts true so the warning stays hidden until the first update has compared balances.
     */
    private boolean affordable = true;
    private String costText = "";
    /**
     * Frames left for the blinking warning after a refused confirm. It is set to 50 and counted
     * down once per onUpdate.
     */
    private int cooldown = 0;
    public byte mode;
    private Item item;
    /**
     * Label style that drawLabel uses for the price, need and total amounts.
     */
    private byte tier;
    private TextInputField quantityField;
    private GridPanel icon;

    public ItemPurchaseScreen(Display display, Item item, byte mode) {
        this.mode = mode;
        this.dialogType = 2;
        this.display = display;
        this.item = item;
        this.closable = false;
        // The checks run in A to E order, so an item priced in several currencies uses the first.
        // currencyC gives tier 7 with the card and 0 without. If no currency is set, the tier
        // stays 0.
        if (item.currencyA > 0) {
            this.tier = 2;
        } else if (item.currencyB > 0) {
            this.tier = 3;
        } else if (item.currencyC > 0) {
            if (Game.getInstance().hasCard) {
                this.tier = 7;
            } else {
                this.tier = 0;
            }
        } else if (item.currencyD > 0) {
            this.tier = 1;
        } else if (item.currencyE > 0) {
            this.tier = 4;
        }
        this.setSize(220, 155);
        this.quantityField = this.addTextField(54, 43, 60, "", this, 2);
        // Four digits fit the 9999 ceiling, and the field starts at the minimum of 1.
        this.quantityField.maxLength = 4;
        this.quantityField.minValue = 1;
        this.quantityField.maxValue = 9999;
        this.quantityField.setText("1");
        this.addWidget(this.quantityField);
        // The decrement button raises 1001 and the increment button raises 1002; onEvent steps the
        // quantity on each.
        Button decrementButton = this.createButton(119, 46, "", this, 1001, 58);
        Button incrementButton = this.createButton(140, 46, "", this, 1002, 57);
        Button confirmButton = this.addButton(Strings.buttonOk, 1003);
        confirmButton.setOffsetY(-8);
        // Confirm moves 26 left and cancel moves 40 right, so the two buttons sit apart on the
        // bottom row.
        confirmButton.setPosition(confirmButton.x - 26, confirmButton.y);
        // Cancel raises -7, which onEvent answers by closing the dialog.
        Button cancelButton = this.addButton(Strings.buttonCancel, -7);
        cancelButton.setOffsetY(-8);
        cancelButton.setPosition(cancelButton.x + 40, cancelButton.y);
        this.icon = new GridPanel((byte) 1, 9, 9, 30, 30, 30, 1, 1);
        // Only mode 40 enables the arrow buttons and highlights the quantity field.
        if (mode == 40) {
            decrementButton.setEnabled(true);
            incrementButton.setEnabled(true);
            this.quantityField.setHighlighted(true);
        }
    }

    @Override
    public void paint(FrameGraphics g) {
        drawBackground(g, 0, 0, this.width, this.height, 80, 55, 56);
        Placeable.drawSlot(g, this.icon.x, this.icon.y, this.item, this.selecting);
        TextStyle.drawRight(TextStyle.modeNormal, g, this.item.getName(), 44, 15, 0, -1, -16777216);
        TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labelPrice, 44, 30, 0, -10831436, -16777216);
        TextStyle.drawRight(TextStyle.modeNormal, g, "" + this.item.getStock(), 64, 30, 0, -1, -16777216);
        Placeable.drawLabel(g, 64, 30, "" + this.item.getStock(), this.tier);
        TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labelOwned, 9, 20 + 35, 0, -10831436, -16777216);
        TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labelNeed, 9, 20 + 55, 0, -10831436, -16777216);
        TextStyle.drawRight(TextStyle.modeNormal, g, "" + this.totalCost, 54, 20 + 55, 0, -1, -16777216);
        Placeable.drawLabel(g, 54, 20 + 55, "" + this.totalCost, this.tier);
        TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labelTotal, 9, 20 + 75, 0, -10831436, -16777216);
        TextStyle.drawRight(TextStyle.modeNormal, g, this.costText, 54, 20 + 75, 0, -2560, -16777216);
        Placeable.drawLabel(g, 54, 20 + 75, this.costText, this.tier);
        // While cooldown runs, the warning shows only when cooldown % 10 is 6 to 9, so it blinks 4
        // frames in every 10. Once cooldown reaches 0 it stays on for as long as the player cannot
        // afford the purchase.
        if (!this.affordable && (this.cooldown == 0 || this.cooldown % 10 > 5)) {
            // The card comes first, then the A to E order, matching how onUpdate chose the
            // balance.
            TextStyle.drawRight(TextStyle.modeNormal, g, Strings.labelRequires + " " + (Game.getInstance().hasCard ? "Thẻ Lục Đạo" : this.item.currencyA > 0 ? Strings.requirementNames[0] : this.item.currencyB > 0 ? Strings.requirementNames[1] : this.item.currencyC > 0 ? Strings.requirementNames[2] : this.item.currencyD > 0 ? Strings.requirementNames[3] : this.item.currencyE > 0 ? Strings.requirementNames[4] : ""), 9, 20 + 93, 0, -65536, -16777216);
        }
    }

    @Override
    public void onEvent(Event event, int eventType, int parameter) {
        // Every event clears the slot highlight; only the icon event 1000 sets it again and opens
        // the item tooltip.
        this.selecting = false;
        switch (event.id) {
            case -7:
                // Cancel
                this.close();
                break;
            case 1000:
                this.selecting = true;
                this.popup = Placeable.createTooltip(this, 39, 10, 30, this.item);
                break;
            case 1001:
                // Stepping below minValue is pulled back to it, so pressing decrement at 1 leaves
                // 1.
                this.quantityField.setValue(this.quantityField.getValue() - 1);
                if (this.quantityField.getValue() < this.quantityField.minValue) {
                    this.quantityField.setValue(this.quantityField.minValue);
                    break;
                }
                break;
            case 1002:
                this.quantityField.setValue(this.quantityField.getValue() + 1);
                break;
            case 1003:
                // A zero total sends nothing. This happens before the first update has run, or
                // when the unit value is 0.
                if (this.totalCost < 1) {
                    return;
                }
                if (!this.affordable) {
                    // Starts the 50-frame blinking warning instead of sending.
                    this.cooldown = 50;
                    return;
                }
                try {
                    // If building or sending fails, the error is only logged and the dialog stays
                    // open.
                    Packet packet = new Packet((byte) 121);
                    packet.writeInt(this.item.id);
                    packet.writeInt(this.quantityField.getValue());
                    packet.send();
                    break;
                } catch (Exception e) {
                    Log.logException(e);
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void onUpdate() {
        // Reset on every update so the flag follows the current quantity and balances.
        this.affordable = true;
        // The cast happens before the multiply. For example, 9999 × 500000 = 4999500000, which is
        // past the int range.
        this.totalCost = (long) this.quantityField.getValue() * this.item.getStock();
        // costText shows the chosen balance, not the cost. The player compares it against the need
        // line drawn from totalCost.
        if (this.item.currencyA > 0) {
            this.costText = "" + PlayerUnit.getInstance().lastHitTime;
            if (PlayerUnit.getInstance().lastHitTime < this.totalCost) {
                this.affordable = false;
            }
        } else if (this.item.currencyB > 0) {
            this.costText = "" + PlayerUnit.getInstance().cooldownEnd;
            if (PlayerUnit.getInstance().cooldownEnd < this.totalCost) {
                this.affordable = false;
            }
        } else if (this.item.currencyC > 0) {
            this.costText = "" + PlayerUnit.getInstance().startTick;
            if (PlayerUnit.getInstance().startTick < this.totalCost) {
                this.affordable = false;
            }
        } else if (this.item.currencyD > 0) {
            this.costText = "" + PlayerUnit.getInstance().deadline;
            if (PlayerUnit.getInstance().deadline < this.totalCost) {
                this.affordable = false;
            }
        } else if (this.item.currencyE > 0) {
            this.costText = "" + Game.getInstance().gems;
            if (Game.getInstance().gems < this.totalCost) {
                this.affordable = false;
            }
        }
        // With the card, costText shows tokens instead, and a tokens shortfall also marks the
        // purchase unaffordable. A shortfall found above still stands, because this branch only
        // ever sets the flag to false.
        if (Game.getInstance().hasCard) {
            this.costText = "" + Game.getInstance().tokens;
            if (Game.getInstance().tokens < this.totalCost) {
                this.affordable = false;
            }
        }
        // Counts down the blink window that a refused confirm started.
        if (this.cooldown > 0) {
            this.cooldown--;
        }
        // Point the guide hint at the confirm or the quantity controls depending on the cost
        if (Game.getInstance().phase == 3 && Game.getInstance().subPhase == 0) {
            // For example, a quantity of 1 at a unit value of 2 gives 2. That is below 3, so the
            // hint stays on the arrow row at x + 150, y + 48.
            if (this.totalCost >= 3) {
                int hintX = this.x + 75;
                AppController.getInstance().guideHint.setPosition(hintX,
                        this.y + 140);
            } else {
                int hintX = this.x + 150;
                AppController.getInstance().guideHint.setPosition(hintX,
                        this.y + 48);
            }
            AppController.getInstance().guideHint.visible = true;
        }
    }

    @Override
    public Vector getChildren() {
        // The base result is discarded. The list holds the icon's hit area, raising 1000, and one
        // event covering the whole dialog.
        super.getChildren();
        Vector<Event> buttons = new Vector<Event>();
        buttons.addElement(this.icon.createEvent(1000, this));
        buttons.addElement(new Event(0, 0, 0, this.width, this.height, null, this));
        return buttons;
    }

    // The answer to a purchase (121): the player's five moneys after it, in the A to E order.
    public static void receive(Packet packet) {
        // Five longs are read in a fixed order, and each lands in a field that onUpdate compares
        // against the cost.
        PlayerUnit.getInstance().lastHitTime = packet.readLong();
        PlayerUnit.getInstance().cooldownEnd = packet.readLong();
        PlayerUnit.getInstance().startTick = packet.readLong();
        PlayerUnit.getInstance().deadline = packet.readLong();
        Game.getInstance().gems = packet.readLong();
        // the other windows read the coins and the gold under these names
        PlayerState.get().balance = PlayerState.get().coins = PlayerUnit.getInstance().lastHitTime;
        // The int cast drops the high bits of any deadline value beyond the int range.
        PlayerUnit.getInstance().gold = (int) PlayerUnit.getInstance().deadline;
    }

    @Override
    public void onLayerSetting(int interval, Object delay, AbstractLayer y) {
    }

    @Override
    public void onSetting(int id, Object data) {
    }
}
