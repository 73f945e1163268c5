package unnamed;
import java.util.Vector;

/**
 * Unit whose per-slot item arrays are indexed by fixed positions (1, 2, 10, 12, 14..18), so every
 * item array passed in needs at least 19 entries.
 */
public class Unit2 extends Entity {
    private int savedSpeed;
    public boolean blocked;
    private long accelStep;
    public int castMode;
    public short moveCost;
    public short endOffset;
    public short height;
    public BasicBlock grid;
    public int extraCount;
    public Board target;
    public Board board;
    public Attachment attachment;
    private int frame;
    public byte facing2;
    public BattleUnit controller;
    public byte kind2;
    public int cooldownTicks;
    public int elapsed;
    public int cooldown2;
    public byte iconSet;
    private Control currentOp;
    public long ageTicks;
    private Control hookB;
    public String label;
    private Control hookC;
    public boolean flagged2;
    public byte activeIndex2 = -1;
    private int lastIndex = -1;
    private int lastLevel = -1;
    /**
     * Second item layer with the same slot indices as the items array; only slots 12 and 15 are
     * read here.
     */
    public Item[] secondLayers = new Item[19];
    public int prevHp = -1;
    public int prevMp = -1;
    public int lastBranch = -1;
    public Vector listeners = new Vector<>();
    public Vector queue = new Vector<>();
    public Vector pending = new Vector<>();
    /**
     * -1 means no pooled extra action; a value of 0 or more selects an entry of the controller's
     * extraActions.
     */
    public int poolIndex = -1;
    public byte priority;

    public boolean isActive() {
        // True only for the unit that getInstance() returns.
        return getInstance().equals(this);
    }

    public Vector buildCommands(Item[] items, boolean suppress) {
        Vector cap = new Vector<>();
        // While hookB is set, the list holds only operation 114 and no slot is looked at.
        if (hookB != null) {
            addOperation(cap, 114, 0);
            return cap;
        }
        Item weapon = items[16];
        // When blocked, the slot 16 primary is ignored and only the slot 14 primary can be added.
        if (weapon != null && weapon.getDef().primaryAction > 0 && !blocked) {
            if (!flagged2) {
                Item shield = items[14];
                if (shield != null && shield.getDef().secondaryAction > 0) {
                    short action = items[16].getDef().primaryAction;
                    Item other = items[14];
                    // Paired with a slot 14 secondary, the slot 16 primary gets flag 10 when the
                    // slot 14 item is special, otherwise 9.
                    addOperationFlagged(cap, action, 0, other != null && other.isSpecial() ? 10 : 9);
                } else {
                    addOperation(cap, items[16].getDef().primaryAction, 0);
                }
            } else {
                addOperation(cap, items[16].getDef().primaryAction, 0);
            }
        } else {
            Item shield = items[14];
            if (shield != null && shield.getDef().primaryAction > 0) {
                addOperation(cap, items[14].getDef().primaryAction, 0);
            }
        }
        Item mainHand = items[16];
        if (mainHand != null && mainHand.getDef().secondaryAction > 0 && !blocked) {
            addOperation(cap, items[16].getDef().secondaryAction, 0);
        } else {
            Item shield;
            // flagged2 stops the slot 14 secondary from being used here and in the later
            // fallbacks.
            if (!flagged2 && (shield = items[14]) != null && shield.getDef().secondaryAction > 0) {
                addOperation(cap, items[14].getDef().secondaryAction, 0);
            } else {
                Item ring = items[2];
                if (ring != null) {
                    // suppress only drops this fallback: the slot 2 secondary, or the zero action
                    // when slot 2 is empty.
                    if (!suppress) {
                        addOperation(cap, ring.getDef().secondaryAction, 0);
                    }
                } else if (!suppress) {
                    addOperation(cap, 0, 0);
                }
            }
        }
        Item extra = items[10];
        if (extra != null && extra.getDef().secondaryAction > 0) {
            addOperation(cap, items[10].getDef().secondaryAction, 0);
        }
        Item charm = items[18];
        if (charm != null && charm.getDef().secondaryAction > 0) {
            addOperation(cap, items[18].getDef().secondaryAction, 0);
        }
        Item trinket = items[17];
        if (trinket != null && trinket.getDef().secondaryAction > 0) {
            addOperation(cap, items[17].getDef().secondaryAction, 0);
        }
        // A pooled extra action takes the place of every off-hand and ranged choice below.
        if (poolIndex >= 0 && AppController.getInstance().extraActions[poolIndex].secondaryAction > 0) {
            addOperation(cap, AppController.getInstance().extraActions[poolIndex].secondaryAction, 0);
        } else {
            Item offHand = items[15];
            int id;
            // ids 908..911 mark off-hand items that work together with the ranged slot
            if (offHand != null && (id = offHand.id) >= 908 && id <= 911) {
                Item ranged = items[1];
                // With castMode 4 and a slot 1 item, the slot 1 secondary is added as a range
                // operation using its rangeMin and its definition's rangeMax.
                if (ranged != null && castMode == 4) {
                    short action = ranged.getDef().secondaryAction;
                    Item source = items[1];
                    addRangeOperation(cap, action, source.rangeMin, 0, source.getDef().rangeMax);
                } else {
                    addOperation(cap, offHand.getDef().primaryAction, 0);
                }
            } else {
                Item layered = secondLayers[15];
                int layeredId;
                if (layered != null && (layeredId = layered.id) >= 908 && layeredId <= 911) {
                    Item ranged = items[1];
                    if (ranged != null && castMode == 4) {
                        short action = ranged.getDef().secondaryAction;
                        Item source = items[1];
                        addRangeOperation(cap, action, source.rangeMin, 0, source.getDef().rangeMax);
                    } else {
                        addOperation(cap, layered.getDef().primaryAction, 0);
                    }
                } else if (offHand != null && offHand.getDef().primaryAction > 0) {
                    Item ranged = items[1];
                    if (ranged != null && castMode == 4) {
                        short action = ranged.getDef().secondaryAction;
                        Item source = items[1];
                        addRangeOperation(cap, action, source.rangeMin, 0, source.getDef().rangeMax);
                    } else {
                        Item mainSlot = items[16];
                        if (mainSlot != null && mainSlot.getDef().secondaryAction > 0) {
                            // All branches add the slot 15 primary with flag 9.
                            addOperation(cap, items[15].getDef().primaryAction, 9);
                        } else {
                            Item shield;
                            if (!flagged2 && (shield = items[14]) != null && shield.getDef().secondaryAction > 0) {
                                addOperation(cap, items[15].getDef().primaryAction, 9);
                            } else {
                                addOperation(cap, items[15].getDef().primaryAction, 9);
                            }
                        }
                    }
                } else {
                    Item second = items[15];
                    int secondId;
                    if (second != null && (secondId = second.id) >= 908 && secondId <= 911) {
                        Item ranged = items[1];
                        if (ranged != null && castMode == 4) {
                            short action = ranged.getDef().secondaryAction;
                            Item source = items[1];
                            addRangeOperation(cap, action, source.rangeMin, 0, source.getDef().rangeMax);
                        } else {
                            addOperation(cap, second.getDef().primaryAction, 0);
                        }
                    } else if (items[1] != null) {
                        Item mainSlot = items[16];
                        if (mainSlot != null && mainSlot.getDef().secondaryAction > 0) {
                            short action = items[1].getDef().secondaryAction;
                            Item source = items[1];
                            addRangeOperation(cap, action, source.rangeMin, 9, source.getDef().rangeMax);
                        } else {
                            Item shield;
                            if (!flagged2 && (shield = items[14]) != null && shield.getDef().secondaryAction > 0) {
                                short action = items[1].getDef().secondaryAction;
                                Item source = items[1];
                                addRangeOperation(cap, action, source.rangeMin, 9, source.getDef().rangeMax);
                            } else {
                                short action = items[1].getDef().secondaryAction;
                                Item source = items[1];
                                addRangeOperation(cap, action, source.rangeMin, 0, source.getDef().rangeMax);
                            }
                        }
                    }
                }
            }
        }
        Item layeredHead = secondLayers[12];
        // A slot 12 second-layer item with id 127 takes priority over the regular slot 12 item.
        if (layeredHead != null && layeredHead.id == 127) {
            addOperation(cap, layeredHead.getDef().secondaryAction, 0);
        } else {
            Item head = items[12];
            if (head != null) {
                if (!blocked) {
                    Item mainSlot = items[16];
                    // Leaves out the head action when not blocked and slot 16 holds id 861; the
                    // list built so far is still returned.
                    if (mainSlot != null && mainSlot.id == 861) {
                        return cap;
                    }
                }
                addOperation(cap, head.getDef().secondaryAction, 0);
            }
        }
        return cap;
    }

    public void updateTarget() {
        if (grid != null) {
            // The mode is set before finishPlacement runs; without a grid the target is cleared.
            mode = 3;
            finishPlacement();
        } else {
            mode = 0;
            target = null;
        }
    }

    public void setClock(long xSiheymo, boolean _log, boolean r) {
        // Only the difference from the instance's current value is reported. From 100 to 130 this
        // shows "+30"; from 100 to 70 the message says 30 and the floating text "-30", because the
        // sign comes with the number. An equal value shows nothing but is still stored.
        if (xSiheymo - getInstance().inventory > 0L) {
            String obtener_post_fijo_abilidad_rpg_deparada_new = Strings.gainText + " " + GameUtil.formatNumber(xSiheymo - getInstance().inventory) + " " + Strings.unitNames[2];
            if (isNotSpecialFrame()) {
                GameState.postEvent(7, Strings.messageTitle, obtener_post_fijo_abilidad_rpg_deparada_new);
            }
            if (_log) {
                AppController.getInstance().scene.showMessage(obtener_post_fijo_abilidad_rpg_deparada_new, -1);
            }
            if (r) {
                FloatingText.add("+" + (xSiheymo - getInstance().inventory), getInstance(), getInstance().anchorY, 7);
            }
        } else if (xSiheymo - getInstance().inventory < 0L) {
            String perdida_entrenamiento_bobo = Strings.lossText + " " + GameUtil.formatNumber(-(xSiheymo - getInstance().inventory)) + " " + Strings.unitNames[2];
            if (isNotSpecialFrame()) {
                GameState.postEvent(7, Strings.messageTitle, perdida_entrenamiento_bobo);
            }
            if (_log) {
                AppController.getInstance().scene.showMessage(perdida_entrenamiento_bobo, -1);
            }
            if (r) {
                FloatingText.add("" + (xSiheymo - getInstance().inventory), getInstance(), getInstance().anchorY, 7);
            }
        }
        getInstance().inventory = xSiheymo;
    }

    public int computeLevel() {
        // counts how many consecutive thresholds the accumulated value covers
        long attributei = ageTicks;
        int lvl = 0;
        // With thresholds {10, 20, 30} and 35 accumulated: 10 leaves 25, 20 leaves 5, and 5 < 30
        // stops at level 2. Covering every threshold returns the array length.
        while (lvl < AppController.getInstance().levelThresholds.length && attributei >= AppController.getInstance().levelThresholds[lvl]) {
            attributei -= AppController.getInstance().levelThresholds[lvl];
            lvl++;
        }
        return lvl;
    }

    public void drawFrames(Graphics2 g, int x1, int y1, Vector keys, int nr, int p, boolean flip) {
        addSimple(keys, nr);
        boolean noClip = false;
        // Integer.MIN_VALUE means no clipping. The last cell that clips sets the value, and
        // clipsLow wins over clipsHigh for the same cell.
        int threshold = Integer.MIN_VALUE;
        for (int b = 0; b < keys.size(); b++) {
            Cell2 e = (Cell2) keys.elementAt(b);
            if (e.clipsHigh()) {
                threshold = kind2 == 3 && facing2 == 1 ? 34 : 35;
            }
            if (e.clipsLow()) {
                threshold = kind2 == 3 && facing2 == 1 ? 34 : 22;
            }
            int type = e.typeCode;
            // Either type turns off clipping for every cell, whatever order the cells come in.
            if (type == 713 || type == 787) {
                noClip = true;
            }
        }
        if (noClip) {
            threshold = Integer.MIN_VALUE;
        }
        for (int b = 0; b < keys.size(); b++) {
            Cell2 e = (Cell2) keys.elementAt(b);
            int f;
            // Cells marked for the alternate frame draw frame p, the others frame nr.
            if (e.usesAltFrame()) {
                f = p;
            } else {
                f = nr;
            }
            int save = g.translateX;
            int save_y = g.translateY;
            if (e.isClipped() && threshold != Integer.MIN_VALUE) {
                // Clips to a 100 by 200 box centred on x1, starting threshold pixels above the
                // frame's vertical offset.
                g.setClip(x1 - 50, y1 + e.frames[f].offsetY - threshold, 100, 200);
            }
            int tint = e.tint;
            if (tint != 0) {
                g.pushTint(tint);
            }
            // When flipped, the horizontal offset is subtracted and the flags are mirrored.
            if (flip) {
                FramePart part = e.frames[f];
                short tile = part.tileId;
                short flags = GameUtil.mirroredFlags(part.flags);
                FramePart placed = e.frames[f];
                TileDrawer.drawTile(g, tile, flags, x1 - placed.offsetX, y1 + placed.offsetY, 33);
            } else {
                FramePart part = e.frames[f];
                short tile = part.tileId;
                short flags = GameUtil.plainFlags(part.flags);
                FramePart placed = e.frames[f];
                TileDrawer.drawTile(g, tile, flags, x1 + placed.offsetX, y1 + placed.offsetY, 33);
            }
            // Pops only what was pushed above for the same non-zero tint, so the tint stack stays
            // balanced.
            if (e.tint != 0) {
                g.popTint();
            }
            if (e.isClipped() && threshold != Integer.MIN_VALUE) {
                // restore the full-screen clip and the previous translation
                g.translate(-g.translateX, -g.translateY);
                g.translate(0, 0);
                g.setClip(0, 0, AppController.getInstance().screenWidth, AppController.getInstance().screenHeight);
                g.translate(save, save_y);
            }
        }
    }

    public void refresh() {
        reset();
        // Acts on the instance from getInstance(), which may not be this unit.
        getInstance().updateTarget();
    }

    public void updateSpeedState(Board c) {
        byte oldPriority = priority;
        short current = speed;
        short wanted = c.targetSpeed;
        // Equal speeds leave state and priority as they were.
        if (current < wanted) {
            state = 2;
            priority = 2;
        } else if (current > wanted) {
            state = 3;
            priority = 3;
        }
        // Listeners are invalidated only when the priority really changes.
        if (oldPriority != priority) {
            for (int j = 0; j < listeners.size(); j++) {
                ((Control) listeners.elementAt(j)).invalidate();
            }
        }
    }

    public boolean hasActiveOwner() {
        Board owner = target;
        // A missing target counts as having no active owner.
        return owner != null && owner.power > 0;
    }
}
