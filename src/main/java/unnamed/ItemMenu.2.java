package unnamed;

public class ItemMenu extends Popup {

    Item item;

    private static String buildStatLine(int expertise, int skill) {
        try {
            switch (expertise) {
                case 0:
                    // skill is 1-based: skill 1 reads gradeNames[0], and skill 0 or above the
                    // array length throws, which the catch below turns into an empty line. Both
                    // stats of a pair always show the same grade.
                    return Strings.statNames[3] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[4] + " (" + Strings.gradeNames[skill - 1] + ")";
                case 1:
                    return Strings.pairFirstStat + " (" + Strings.gradeNames[skill - 1] + ") " +
                            Strings.pairSecondStat + " (" + Strings.gradeNames[skill - 1] + ")";
                case 2:
                    return Strings.statNames[7] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[8] + " (" + Strings.gradeNames[skill - 1] + ")";
                case 3:
                    return Strings.statNames[0] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[4] + " (" + Strings.gradeNames[skill - 1] + ")";
                case 4:
                    return Strings.statNames[0] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[3] + " (" + Strings.gradeNames[skill - 1] + ")";
                case 5:
                    return Strings.statNames[6] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[9] + " (" + Strings.gradeNames[skill - 1] + ")";
                case 6:
                    return Strings.statNames[5] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[9] + " (" + Strings.gradeNames[skill - 1] + ")";
                case 7:
                    return Strings.statNames[2] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[8] + " (" + Strings.gradeNames[skill - 1] + ")";
                case 8:
                    return Strings.statNames[2] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[7] + " (" + Strings.gradeNames[skill - 1] + ")";
                case 9:
                    return Strings.statNames[6] + " (" + Strings.gradeNames[skill - 1] + "), " +
                            Strings.statNames[5] + " (" + Strings.gradeNames[skill - 1] + ")";
                default:
                    return "";
            }
        } catch (Exception e) {
            // Lookup failures are logged, not rethrown, so callers always get a String and never
            // null.
            ErrorLog.report(e);
            return "";
        }
    }

    private static int rarityColor(int charges) {
        // Thresholds are tested from highest to lowest and the first match wins, so gaps fall to
        // the band below: 21 gives the 20 color, 3 gives the >0 color. Zero or negative charges
        // give white.
        if (charges >= 28) return -3407668;
        if (charges >= 26) return -13816531;
        if (charges >= 24) return -16776961;  // blue
        if (charges >= 22) return -8388480;   // violet
        if (charges >= 20) return -25600;
        if (charges >= 19) return -13333639;
        if (charges >= 18) return -7995113;
        if (charges >= 17) return -720386;
        if (charges >= 16) return -2560;      // yellow
        if (charges >= 14) return -10618832;
        if (charges >= 12) return -16551185;  // light blue
        if (charges >= 10) return -65024;
        if (charges >= 8)  return -391263;
        if (charges >= 4)  return -1602278;
        if (charges > 0)   return -16609665;
        return -1;                             // white
    }

    private void storeInFirstFreeBagSlot() {
        try {
            BagPanel bp = (BagPanel) target;
            for (int i = 0; i < bp.units.length; i++) {
                if (bp.units[i] == null) {
                    bp.units[i] = item;
                    // Clearing the deposit after the bag write leaves the item in exactly one
                    // place.
                    Player.playerState().deposit[item.slot] = null;
                    return;
                }
            }
            // Reached only when every slot is filled; the deposit entry stays untouched, so
            // nothing is lost.
            Game.getInstance().hud.showMessage(Strings.bagFull, -65536);
        } catch (Exception e) {
            ErrorLog.report(e);
        }
    }

    private void removeFromBagSlot() {
        BagPanel bp = (BagPanel) target;
        // A held item is only released and re-selected at its slot; the deposit entry is not
        // restored on this path. There is no catch here, so a wrong target type throws to the
        // caller.
        if (bp.heldUnit != null && item.equals(bp.heldUnit)) {
            bp.setSelectedIndex(item.slot);
            bp.heldUnit = null;
            return;
        }
        for (int i = 0; i < bp.units.length; i++) {
            if (bp.units[i] != null && bp.units[i].equals(item)) {
                // Only the first equal entry is moved back; if no entry matches, nothing changes.
                Player.playerState().deposit[item.slot] = item;
                bp.units[i] = null;
                return;
            }
        }
    }

    private void storeInFirstFreeChestSlot() {
        try {
            ChestPanel t2 = (ChestPanel) target;
            for (int i = 0; i < t2.leftSlots.length; i++) {
                if (t2.leftSlots[i] == null) {
                    t2.leftSlots[i] = item;
                    Player.playerState().deposit[item.slot] = null;
                    return;
                }
            }
            Game.getInstance().hud.showMessage(Strings.chestFull, -65536);
        } catch (Exception e) {
            ErrorLog.report(e);
        }
    }

    private void returnFromChestSlot() {
        ChestPanel t2 = (ChestPanel) target;
        for (int i = 0; i < t2.leftSlots.length; i++) {
            if (t2.leftSlots[i] != null && t2.leftSlots[i].equals(item)) {
                Player.playerState().deposit[item.slot] = item;
                t2.leftSlots[i] = null;
                return;
            }
        }
    }

    private void sendDropPacket() {
        try {
            // Opcode 36 carries just the slot index. A send failure is only logged and changes no
            // local state.
            Packet p = new Packet((byte) 36);
            p.write(item.slot);
            p.send();
        } catch (Exception e) {
            ErrorLog.report(e);
        }
    }

    private void storeInFirstFreeDepotSlot() {
        try {
            DepotPanel depot = (DepotPanel) target;
            for (int i = 0; i < depot.items.length; i++) {
                if (depot.items[i] == null) {
                    depot.items[i] = item;
                    Player.playerState().deposit[item.slot] = null;
                    return;
                }
            }
            Game.getInstance().hud.showMessage(Strings.noFreeSlot, -65536);
        } catch (Exception e) {
            ErrorLog.report(e);
        }
    }


    private void equipToEquipmentSlot() {
        try {
            EquipmentPanel eq = (EquipmentPanel) target;
            Item[] arrows = eq.selectTab(item);
            byte wtype = eq.type;
            // Types 68 to 71 share the single slot slots4[0]. The previous occupant goes back to
            // chestFor(its type) at its own slot, overwriting that entry.
            if (wtype == 68 || wtype == 69 || wtype == 70 || wtype == 71) {
                if (eq.slots4[0] != null) {
                    Item prev = eq.slots4[0];
                    // prev.slot must be a valid index in the chest for its type, or the catch
                    // below drops the equip after it has been logged.
                    Player.playerState().chestFor(eq.slots4[0].type)[prev.slot] = prev;
                }
                eq.slots4[0] = item;
            } else {
                boolean placed = false;
                for (int i = 0; i < eq.slots4.length; i++) {
                    if (eq.slots4[i] == null) { eq.slots4[i] = item; placed = true; break; }
                }
                // Returning here skips clearing the source, so the item stays put when every slot
                // is taken.
                if (!placed) {
                    Game.getInstance().hud.showMessage(Strings.noFreeSlot, -65536);
                    return;
                }
            }
            // item.slot indexes the array selectTab returned, which must be the array the item
            // came from.
            arrows[item.slot] = null;
        } catch (Exception e) {
            ErrorLog.report(e);
        }
    }

    private void unequipFromEquipmentSlot() {
        try {
            LoadoutPanel eq = (LoadoutPanel) target;
            for (int i = 0; i < eq.items.length; i++) {
                if (eq.items[i] != null && eq.items[i].equals(item)) {
                    // The item goes back to the chest array for its type, not to the deposit, at
                    // its own slot index.
                    Player.playerState().chestFor(item.type)[item.slot] = item;
                    eq.items[i] = null;
                    return;
                }
            }
        } catch (Exception e) {
            ErrorLog.report(e);
        }
    }

    private void storeInFirstFreeBackpackSlot() {
        try {
            BackpackPanel bp = (BackpackPanel) target;
            for (int i = 0; i < bp.quiverSlots.length; i++) {
                if (bp.quiverSlots[i] == null) {
                    bp.quiverSlots[i] = item;
                    Player.playerState().deposit[item.slot] = null;
                    return;
                }
            }
            Game.getInstance().hud.showMessage(Strings.noFreeSlot, -65536);
        } catch (Exception e) {
            ErrorLog.report(e);
        }
    }

    private void returnFromBackpackSlot() {
        try {
            BackpackPanel bp = (BackpackPanel) target;
            for (int i = 0; i < bp.quiverSlots.length; i++) {
                if (bp.quiverSlots[i] != null && bp.quiverSlots[i].equals(item)) {
                    Player.playerState().deposit[item.slot] = item;
                    bp.quiverSlots[i] = null;
                    return;
                }
            }
        } catch (Exception e) {
            ErrorLog.report(e);
        }
    }

    private void returnFromDepotSlot() {
        try {
            DepotPanel depot = (DepotPanel) target;
            for (int i = 0; i < depot.items.length; i++) {
                if (depot.items[i] != null && depot.items[i].equals(item)) {
                    Player.playerState().deposit[item.slot] = item;
                    depot.items[i] = null;
                    return;
                }
            }
        } catch (Exception e) {
            ErrorLog.report(e);
        }
    }

    private void unequipFromQuiverSlot() {
        try {
            EquipmentPanel eq = (EquipmentPanel) target;
            for (int i = 0; i < eq.slots4.length; i++) {
                if (eq.slots4[i] != null && eq.slots4[i].equals(item)) {
                    Player.playerState().chestFor(item.type)[item.slot] = item;
                    eq.slots4[i] = null;
                    return;
                }
            }
        } catch (Exception e) {
            ErrorLog.report(e);
        }
    }

    // -----------------------------------------------------------------------
    // Main container tab
    // -----------------------------------------------------------------------

    private void moveToMainContainer() {
        try {
            MainContainer mc = (MainContainer) target;
            Item[] src = mc.selectTab(item);
            // Non-stackable items go to the first free reserve slot; stackable ones always take
            // slots6[0], displacing whatever was there.
            if (!item.isStackable()) {
                // Reserve already holds an item of another group
                boolean groupMismatch = false;
                for (int i = 0; i < mc.reserve.length; i++) {
                    if (mc.reserve[i] != null && mc.reserve[i].group != item.group) { groupMismatch = true; break; }
                }
                // initPanels runs before the free-slot search whenever any reserved item has a
                // different group, so that search sees the state it leaves behind.
                if (groupMismatch) mc.initPanels();
                boolean placed = false;
                for (int i = 0; i < mc.reserve.length; i++) {
                    if (mc.reserve[i] == null) { mc.reserve[i] = item; placed = true; break; }
                }
                if (!placed) {
                    Game.getInstance().hud.showMessage(Strings.bagFull, -65536);
                    return;
                }
            } else {
                if (mc.slots6[0] != null) {
                    Item prev = mc.slots6[0];
                    Player.playerState().chestFor(mc.slots6[0].type)[prev.slot] = prev;
                }
                mc.slots6[0] = item;
            }
            // The source entry is cleared only after a placement succeeds, so a full reserve
            // leaves the item where it was.
            src[item.slot] = null;
        } catch (Exception e) {
            ErrorLog.report(e);
        }
    }

    private void returnFromMainContainerSlots() {
        MainContainer mc = (MainContainer) target;
        for (int i = 0; i < mc.slots6.length; i++) {
            if (mc.slots6[i] != null && mc.slots6[i].equals(item)) {
                Player.playerState().chestFor(item.type)[item.slot] = item;
                mc.slots6[i] = null;
                break;
            }
        }
        // This loop runs even when the slots6 loop found the item, so an item equal to entries in
        // both arrays is written back to both its chest and the deposit.
        for (int i = 0; i < mc.reserve.length; i++) {
            if (mc.reserve[i] != null && mc.reserve[i].equals(item)) {
                Player.playerState().deposit[item.slot] = item;
                mc.reserve[i] = null;
                return;
            }
        }
    }

    // -----------------------------------------------------------------------
    // Trunk tab
    // -----------------------------------------------------------------------

    private void storeInFirstFreeTrunkSlot() {
        try {
            TrunkPanel trunk = (TrunkPanel) target;
            for (int i = 0; i < trunk.slots.length; i++) {
                if (trunk.slots[i] == null) {
                    trunk.slots[i] = item;
                    // Same first-free-slot rule as the other panels: the deposit is cleared only
                    // once a trunk slot is taken.
                    Player.playerState().deposit[item.slot] = null;
                    return;
                }
            }
            Game.getInstance().hud.showMessage(Strings.noFreeSlot, -65536);
        } catch (Exception e) {
            ErrorLog.report(e);
        }
    }

}
