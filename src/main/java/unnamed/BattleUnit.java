package unnamed;

import java.util.Vector;

public class BattleUnit extends Entity {

    public short code;
    public byte rank, element, team, slot;
    public short attackCode, deathCode, baseY, jitterY, anchorX, speed, speed0;
    public boolean lungesRight, isTamed;
    public int currentHealth, hitPoints, exp, minPower;
    public int maxPower, baseDelay, cooldown;
    public boolean flipped, focused, leavesAfterimages, alive;
    public String animationName;
    public ChatBubble chatBubble;
    public int phase, teleportTimer, jumpTimer, hitCount2, hitCount3;
    public boolean dodging, hidden, locked;
    public int hitCount4;
    public byte sign = -1;
    public short accel = 0;
    public short lungeStep = 0, alpha = 100;
    public short movePhase = 0;
    public Vector drops = new Vector<>();
    public Vector effects = new Vector<>();
    public boolean enabled = true;
    public int attackIndex = -1;
    public int baseY0 = -1, jitterY1 = -1, baseY1 = -1;
    public int minX0 = -1, maxX0 = -1, minX1 = -1, maxX1 = -1;

    private boolean isAirborne() {
        return getData().kind == 11 || getData().kind == 9;
    }

    /**
     * facing is used as a counter here. Every 20th call while leavesAfterimages resets it to 0 and adds one
     * Projectile.
     */
    private void spawnParticle() {
        if (!leavesAfterimages) return;
        facing++;
        if (facing < 20) return;
        facing = 0;
        Game.getInstance().entities.addElement(new Projectile(this));
    }

    /**
     * movePhase: 0 and 1 swing out and back, 2 closes in on anchorX,
     * and 3 means settled. Type 2 never moves. lungeStep is the step added each call.
     */
    private void updateMovement() {
        try {
        if (getData().kind != 2 && movePhase != 3) {
            if (lungesRight) {
                switch (movePhase) {
                    // Speed up while moving forward
                    case 0:
                        lungeStep = (short)(lungeStep + 2);
                        x = (short)(x + lungeStep);
                        if (lungeStep >= 4) {
                            movePhase = 1;
                        }
                        break;
                    // Slow down and swing back
                    case 1:
                        // Steps run 2, 0, -2, -4. lungeStep is not reset, so phase 2 starts from -4
                        // and its first steps still move backward.
                        lungeStep = (short)(lungeStep - 2);
                        x = (short)(x + lungeStep);
                        if (lungeStep < -3) {
                            movePhase = 2;
                        }
                        break;
                    case 2: // accelerate until anchorX is reached
                        lungeStep = (short)(lungeStep + 1);
                        if (x + lungeStep < anchorX) {
                            x = (short)(x + lungeStep);
                        } else {
                            // Snapping to anchorX keeps the last step from overshooting it.
                            x = anchorX;
                            movePhase = 3;
                        }
                        break;
                }
            } else {
                switch (movePhase) {
                    // Mirror of the forward movement
                    case 0:
                        lungeStep = (short)(lungeStep - 2);
                        x = (short)(x + lungeStep);
                        if (lungeStep <= -4) {
                            movePhase = 1;
                        }
                        break;
                    case 1:
                        // Steps run -2, 0, 2, 4, 6. lungeStep is then reset, so phase 2 starts with
                        // a step of 1.
                        lungeStep = (short)(lungeStep + 2);
                        x = (short)(x + lungeStep);
                        if (lungeStep > 4) {
                            movePhase = 2;
                            lungeStep = 0;
                        }
                        break;
                    case 2: // move back until anchorX is reached
                        lungeStep = (short)(lungeStep + 1);
                        if (x - lungeStep > anchorX) {
                            x = (short)(x - lungeStep);
                        } else {
                            x = anchorX;
                            movePhase = 3;
                        }
                        break;
                }
            }
        }
            // Halfway through the current frame table the pending action is queued
            if (timer != getData().frames[mode].length / 2 || missile == null) return;
            // This runs only on the exact middle frame, e.g. timer 3 for a 7-frame table. It runs
            // even when movement was skipped.
            Game.getInstance().entities.add(missile);
            if (code == 219 || code == 220) cooldown = 30;
        } catch (Exception e) {}
    }

  public short baseX;
  public short targetX;
  public short targetY;
  public int nextPos;
  public short offsetY;
  public boolean flag;
  public int count;
  public int aiPause;
  public short driftX = 0;
  public Vector entries = new Vector<>();
  public int selectedIndex = -1;

  /**
   * Moves one tick along the current path. Kinds 3 and 2 slide right and left 5 per tick. Other
   * kinds arc, with movePhase as the phase (0 rising, 1 falling). Every path ends by snapping to
   * the target and setting mode 4.
   */
  private void updateFall() {
    if (isStaticType()) {
      if (--movePhase == 0) {
        mode = 4;
      }
    }
    else if (dirY == 3) {
      // Steps are 5, so stopping within 3 and snapping avoids overshoot: from 100 toward 107 it
      // steps to 105, then snaps to 107.
      if (x + 3 < targetX) {
        // Until past anchorX by more than half of alpha, y keeps dropping by at most 5 per
        // tick; after that it rises by up to 9 and is clamped at targetY.
        if (x - alpha/2 < anchorX) {
          if (--accel < -5) {
            accel = -5;
          }
          y += accel;
        }
        else {
          if ((accel += 3) > 9) {
            accel = 9;
          }
          y += accel;
          if (y > targetY) {
            y = targetY;
          }
        }
        x = (short)(x + 5);
        nextPos = x;
        offsetY = targetY;
      }
      else {
        x = targetX;
        nextPos = x;
        offsetY = targetY;
        y = offsetY;
        mode = 4;
      }
    }
    else if (dirY == 2) {
      if (x - 3 > targetX) {
        if (x + alpha/2 > anchorX) {
          if ((accel -= 2) < -5) {
            accel = -5;
          }
          y += accel;
        }
        else {
          if ((accel += 3) > 9) {
            accel = 9;
          }
          y += accel;
          if (y > targetY) {
            y = targetY;
          }
        }
        x = (short)(x - 5);
        nextPos = x;
        offsetY = targetY;
      }
      else {
        x = targetX;
        nextPos = x;
        offsetY = targetY;
        y = offsetY;
        mode = 4;
      }
    }
    else if (dirY == 1) {
      if (movePhase == 0) {
        y += accel;
        offsetY += 2;
        // The rise ends once accel reaches -12; the fall then starts at 18 and slows to no less
        // than 2 per tick.
        if (--accel <= -12) {
          movePhase = 1;
          accel = 18;
        }
      }
      else if (movePhase == 1) {
        if (y + accel < targetY) {
          y += accel;
          offsetY += accel/2;
          accel--;
          if (accel < 2) {
            accel = 2;
          }
          // flag sets the drift side; drift is capped at 2 per tick either way.
          if (flag) {
            if (--driftX < -2) {
              driftX = -2;
            }
          }
          else if (++driftX > 2) {
            driftX = 2;
          }
          nextPos += driftX;
          x += driftX;
        }
        else {
          nextPos = x = targetX;
          offsetY = targetY;
          y = offsetY;
          mode = 4;
        }
      }
    }
    else if (movePhase == 0) {
      y += accel;
      offsetY -= 4;
      if (--accel <= -8) {
        movePhase = 1;
        accel = -12;
      }
    }
    else if (movePhase == 1) {
      if (y + accel > targetY) {
        y += accel;
        if (accel < -8) {
          offsetY += accel/2;
        }
        else {
          offsetY += accel*2;
        }
        if (offsetY < targetY) {
          offsetY = targetY;
        }
        accel++;
        if (accel > -2) {
          accel = -2;
        }
        if (flag) {
          if (--driftX < -2) {
            driftX = -2;
          }
        }
        else if (++driftX > 2) {
          driftX = 2;
        }
        nextPos += driftX;
        x += driftX;
      }
      else {
        x = targetX;
        nextPos = x;
        offsetY = targetY;
        y = offsetY;
        mode = 4;
      }
    }
  }

  private void updateAi() {
    if (aiPause > 0) {
      return;
    }
    if (isDisabled()) {
      mode = 0;
      return;
    }
    // A new target is picked only on arrival. Choices 0-8 form a 3x3 grid around the base, spaced
    // by range; 4 is the base itself.
    if (x == targetX && y == targetY) {
      int choice = Log.randomInt(10);
      if (isAirborne()) {
        choice = 9;
      }
      // Kept so that units whose move type is not 3 keep their row.
      short previousY = targetY;
      switch (choice) {
        case 9:
          mode = 0;
          break;
        case 0:
          targetX = (short)(baseX - getData().range);
          targetY = (short)(baseY - getData().range);
          break;
        case 1:
          targetX = baseX;
          targetY = (short)(baseY - getData().range);
          break;
        case 2:
          targetX = (short)(baseX + getData().range);
          targetY = (short)(baseY - getData().range);
          break;
        case 3:
          targetX = (short)(baseX - getData().range);
          targetY = baseY;
          break;
        case 4:
          targetX = baseX;
          targetY = baseY;
          break;
        case 5:
          targetX = (short)(baseX + getData().range);
          targetY = baseY;
          break;
        case 6:
          targetX = (short)(baseX - getData().range);
          targetY = (short)(baseY + getData().range);
          break;
        case 7:
          targetX = baseX;
          targetY = (short)(baseY + getData().range);
          break;
        case 8:
          targetX = (short)(baseX + getData().range);
          targetY = (short)(baseY + getData().range);
          break;
        default:
          break;
      }

      // Unless the move type is 3, the row stays and the new column is
      // approached in steps of 5, stopping before a blocked cell.
      if (getData().kind != 3) {
        targetY = previousY;
        int stepX = x;
        if (targetX < stepX) {
          // The loop always takes at least one step, even when targetX equals x.
          do {
            stepX = (short)(stepX - 5);
            // Unit 208 takes one 10-wide step and skips the blocking check.
            if (code == 208) {
              stepX = (short)(stepX - 5);
              break;
            }

            if (PlayerUnit.findVisibleUnit(stepX, targetY) != null) {
              stepX = (short)(stepX + 5);
              break;
            }
          } while(stepX > targetX);
        }
        else {
          do {
            stepX = (short)(stepX + 5);
            if (code == 208) {
              stepX = (short)(stepX + 5);
              break;
            }

            if (PlayerUnit.findVisibleUnit(stepX, targetY) != null) {
              stepX = (short)(stepX - 5);
              break;
            }
          } while(stepX < targetX);
        }
        targetX = (short)stepX;
      }
    }
    else if (code == 207
            ? Game.getInstance().gameHeight % 5 == 0
            : getData().kind == 1 && Game.getInstance().gameHeight % 2 == 0
              || getData().kind != 1) {
      moveTowardTarget();
    }

    spawnParticle();
  }

   // where the unit stood after its last move (PlayerUnit compares it to see whether a companion moved)
   public short lastX;
   public short lastY;
   public GuidedMissile missile;
   public int delay;
   public boolean attacking;

   private void moveTowardTarget() {
      // Each axis steps by speed and is clamped to the target, so it never overshoots: x 10,
      // target 7, speed 5 lands on 7.
      if (this.x > this.targetX) {
         this.x -= this.speed;
         if (this.x < this.targetX) {
            this.x = this.targetX;
         }

         // State 3 means moving toward smaller X and 2 toward larger X. It stays unchanged when X
         // already matches, even while Y moves.
         this.state = 3;
      } else if (this.x < this.targetX) {
         this.x += this.speed;
         if (this.x > this.targetX) {
            this.x = this.targetX;
         }

         this.state = 2;
      }

      if (this.y > this.targetY) {
         this.y -= this.speed;
         if (this.y < this.targetY) {
            this.y = this.targetY;
         }
      } else if (this.y < this.targetY) {
         this.y += this.speed;
         if (this.y > this.targetY) {
            this.y = this.targetY;
         }
      }

   }

   private short minX() {
      // The short cast wraps if the result leaves the short range. With baseX 100 and range 20 the
      // bounds are 80 and 120.
      return (short)(this.baseX - this.getData().range);
   }

   private short maxX() {
      return (short)(this.baseX + this.getData().range);
   }

   private short minY() {
      return (short)(this.baseY - this.getData().range);
   }

   private short maxY() {
      return (short)(this.baseY + this.getData().range);
   }

   private boolean isGroupOne() {
      return this.code == 94 || this.code == 95 || this.code == 98 || this.code == 100 || this.code == 240;
   }

   private boolean isGroupTwo() {
      return this.code == 99 || this.code == 101 || this.code == 102 || this.code == 103 || this.code == 241;
   }

   private void constrainToBounds(short x, short y) {
      // Only one axis is clamped per call.
      if (this.x < this.baseX - this.getData().range + 1) {
         this.x = (short)(this.baseX - this.getData().range + 1);
      } else if (this.y < this.baseY - this.getData().range) {
         this.y = (short)(this.baseY - this.getData().range);
      } else if (this.x > this.baseX + this.getData().range - 1) {
         this.x = (short)(this.baseX + this.getData().range - 1);
      } else if (this.y > this.baseY + this.getData().range) {
         this.y = (short)(this.baseY + this.getData().range);
      }

      // Unless the move mode is 3, an occupied x reverts to the given coordinates.
      if (this.getData().kind != 3 && PlayerUnit.findVisibleUnit(this.x, this.y) != null) {
         // This revert can undo the clamp just applied.
         this.x = x;
         this.y = y;
      }

      // These are recorded after any revert, so they always match the final x.
      this.lastX = this.x;
      this.lastY = this.y;
   }

    public byte frame;
    public byte flags;
    public int value;
    public String name;
    /**
     * -1 means no variant is chosen; mode 3 picks one and it is cleared when its frames run out.
     */
    public byte variant = -1;
    public int targetId = -1;
    public int linkId = -1;

    private void updateAnimation(boolean resetIdle) {
        try {
            byte state = this.mode;
            // States 4 and 6 hold the current frame without advancing.
            if (state != 4 && state != 6) {
                byte index = ++this.timer;
                // States 1 and 5 share frame set 1 and loop it.
                if (state != 1 && state != 5) {
                    if (resetIdle && state == 2) {
                        this.timer = 0;
                        this.mode = 0;
                    }
                    if (variant > 0) {
                        // A finished variant is dropped so the next state-3 cycle draws a new one.
                        if (this.timer >= getData().frames[variant].length) {
                            this.timer = 0;
                            variant = -1;
                            if (this.mode == 3) {
                                endAction();
                            }
                        }
                    } else {
                        byte currentState = this.mode;
                        if (this.timer >= getData().frames[currentState].length) {
                            this.timer = 0;
                            if (currentState == 3) {
                                endAction();
                            }
                        }
                    }
                    // Mode 3 picks a random animation variant when extra frame sets exist
                    if (this.mode == 3 && getData().frames.length > 4) {
                        if (variant == -1) {
                            // With 6 frame sets in mode 3, the random bound is 6 - 3 = 3.
                            variant = (byte) (this.mode
                                    + Log.randomInt(getData().frames.length - this.mode));
                        }
                        frame = getData().frames[variant][this.timer];
                        return;
                    }
                    frame = getData().frames[this.mode][this.timer];
                } else {
                    if (index >= getData().frames[1].length) {
                        this.timer = 0;
                    }
                    frame = getData().frames[1][this.timer];
                }
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    private void endAction() {
        // Types 2, 8 and 10, and locked units, return to mode 0 after an action; others go to
        // mode 2.
        if (!isStaticType() && !isLocked()) {
            mode = 2;
        } else {
            mode = 0;
        }
    }

    private boolean isStaticType() {
        return getData().kind == 2 || getData().kind == 10 || getData().kind == 8;
    }

    @Override
    public int getLeft() {
        // x is the horizontal centre.
        return x - width / 2;
    }

    @Override
    public int getRight() {
        return x + width / 2;
    }

    /**
     * Draws the animation of the current frame (set by updateAnimation) with its feet at x, y,
     * mirrored like a Creature while isLocked.
     */
    @Override
    public void draw(FrameGraphics g) {
        Animation[] animations = getData().animations;
        if (frame < 0 || frame >= animations.length || animations[frame] == null) {
            return;
        }
        AnimationFrame[] parts = animations[frame].frames;
        for (int i = 0; i < parts.length; ++i) {
            if (isLocked()) {
                Graphics.drawPart(g, parts[i].imageId, StringUtil.toMirroredTransform(parts[i].transform), x - parts[i].offsetX, y + parts[i].offsetY, 33);
            } else {
                Graphics.drawPart(g, parts[i].imageId, StringUtil.toTransform(parts[i].transform), x + parts[i].offsetX, y + parts[i].offsetY, 33);
            }
        }
    }

    /** Name, level and health over the unit's head, and its chat bubble; dying and dead units show none. */
    @Override
    public void drawOverlay(FrameGraphics g) {
        if (mode == 4 || mode == 5) {
            return;
        }
        int top = y - height;
        TextStyle.drawPlain(g, getName(), x, top - 24, 2, -1);
        TextStyle.drawPlain(g, getTitle(), x, top - 14, 2, -7812062);
        // the health left, as a red share of a black bar
        g.setColor(0xff000000);
        g.fillRect(x - 15, top - 6, 30, 4);
        g.setColor(0xffff0000);
        g.fillRect(x - 14, top - 5, scaleByRatio(28), 2);
        if (chatBubble != null) {
            chatBubble.draw(g);
        }
    }

    /**
     * The unit picks its next activity itself: one that can move walks (mode 2), the others idle
     * (mode 0). The animation starts again.
     */
    private void updateState() {
        mode = isStaticType() || isDisabled() ? (byte) 0 : (byte) 2;
        timer = 0;
    }

    // After a knock-back the unit walks on to its target if it had not reached it.
    private boolean shouldResume() {
        return x != targetX || y != targetY;
    }

    public byte dirY;
    public byte side;
    public short anchorY;
    public short battleStartX;
    public boolean facingLeft;
    public int maxHealth;
    public int token;
    public int level;
    public boolean highlighted;
    public String caption;
    public int forwardSpeed;
    public int defense;
    public short scale = 100;
    { visible = true; }
    public int lastIndex = -1;

    // where the unit is drawn (draw puts its feet at x, y), not its spawn row baseY: a tap finds it
    @Override
    public int getTop() {
        return y - height;
    }

    @Override
    public int getBottom() {
        return y;
    }

    @Override
    public int getLayer() {
        return 3;
    }

    @Override
    public String getName() {
        if (getData() != null) {
            return getData().name;
        }
        return "";
    }

    @Override
    public String getLabel() {
        if (maxHealth > 0) {
            String shown = "" + maxHealth;
            // Values above 1,000,000 are shown in thousands, so 2,500,000 becomes "2500k".
            if (maxHealth > 1000000) {
                shown = maxHealth / 1000 + "k";
            }

            return currentHealth + "/" + shown;
        } else {
            return "";
        }
    }

    @Override
    public String getTitle() {
        if (token > 0) {
            String shown = "" + token;
            if (token > 1000000) {
                shown = token / 1000 + "k";
            }

            return "Lv: " + level + " + " + shown + " Exp";
        } else {
            return "Lv: " + level;
        }
    }

    public int scaleByRatio(int value) {
        int totalHP = maxHealth;
        // A zero maximum returns value unscaled rather than dividing by zero.
        if (totalHP == 0) {
            return value;
        } else {
            long a = 0L;

            try {
                // Multiplies in long so currentHealth * value cannot overflow int; the result is capped
                // at value and floored at 0. Example: currentHealth 30, maxHealth 120, value 40 gives
                // 10.
                a = (long) currentHealth * (long) value / (long) totalHP;
                if (a > value) {
                    a = value;
                }
            } catch (Exception ex) {
                a = 0L;
            }

            return (int) (a >= 0L ? a : 0L);
        }
    }

    /**
     * Coordinates are truncated to short, and the x and the target, anchor and base
     * positions are all reset to the same point.
     */
    public void setPosition(int x, int y) {
        short shortX = (short) x;
        targetX = shortX;
        anchorX = shortX;
        this.x = shortX;
        baseX = shortX;
        short shortY = (short) y;
        targetY = shortY;
        anchorY = shortY;
        this.y = shortY;
        baseY = shortY;
    }

    public void startBattle(Entity enemy) {
        mode = 3;
        timer = 0;
        movePhase = 0;
        accel = 0;
        lungeStep = 0;
        battleStartX = baseX;
        updateRelation(enemy);
        int attackIndex = Log.randomInt(getData().attacks.length);
        int impactIndex = Log.randomInt(getData().impacts.length);
        this.missile = new GuidedMissile(
                getData().attacks[attackIndex],
                this.getLeft(),
                this.getTop(),
                enemy,
                getData().impacts[impactIndex],
                1);
        // Faces left when this unit stands to the right of the enemy.
        facingLeft = baseX > enemy.x;
        // the lunge of the attack (updateMovement) goes toward the enemy
        lungesRight = !facingLeft;
    }

    public UnitTemplate getData() {
        // Side 8 swaps in alternate unit types chosen by parity and kind
        if (side == 8) {
            // Even health picks 292 or 291 and odd health picks 284 or 283, depending on whether
            // the base kind is 3.
            if (health % 2 == 0) {
                return AppController.getInstance().unitTypes[code].kind == 3
                        ? AppController.getInstance().unitTypes[292]
                        : AppController.getInstance().unitTypes[291];
            }
            return AppController.getInstance().unitTypes[code].kind == 3
                    ? AppController.getInstance().unitTypes[284]
                    : AppController.getInstance().unitTypes[283];
        }
        return AppController.getInstance().unitTypes[code];
    }

    public void refreshPosition() {
        // Kind 3 units keep their own Y; others snap to the ground of the unit found at their
        // x.
        if (getData().kind != 3) {
            Placeable component = PlayerUnit.findVisibleUnit(baseX, baseY);
            if (component != null) {
                baseY = (short) component.y;
            }
        }

        setPosition(baseX, baseY);
    }

    public boolean isControllable() {
        // && binds tighter than ||, so each mode check pairs only with its own setting.
        return GameOptions.getInstance().isActive() && side == 3 || GameOptions.getInstance().ownSide && side == 0
                || GameOptions.getInstance().otherSide && side > 0;
    }

    public boolean isDisabled() {
        return getData().kind == 9 || getData().kind == 10 ||
                getData().kind == 11 || GameOptions.getInstance().isActive() && side == 3 ||
                GameOptions.getInstance().ownSide && side == 0 ||
                GameOptions.getInstance().otherSide && side > 0;
    }

    /**
     * Fields are read in the exact order they appear in the packet, so reads must not be
     * reordered.
     */
    public void readFrom(Packet packet) {
        if (Game.getInstance().isActive()) {
            updateState();
        }

        health = packet.readShort();
        // the flag that leaves afterimages behind the unit while it walks (spawnParticle)
        leavesAfterimages = isTamed = packet.readBoolean();
        caption = packet.readString();
        short newTypeId = packet.readShort();
        // An out-of-range type id is ignored and the previous code is kept.
        if (newTypeId >= 0 && newTypeId < AppController.getInstance().unitTypes.length) {
            code = newTypeId;
        }
        setPosition(packet.readShort(), packet.readShort());
        setScreenSize(getData().width, getData().height);
        level = packet.readShort();
        dirY = packet.readByte();
        mode = packet.readByte();
        currentHealth = packet.readInt();
        maxHealth = packet.readInt();
        token = packet.readInt();
        side = packet.readByte();
        byte auraCount = packet.readByte();

        // Auras are appended to the existing effects; nothing here clears the list first.
        for (int i = 0; i < auraCount; ++i) {
            Control aura = new Control(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this);
            effects.add(aura);
        }

        if (Game.getInstance().isActive()) {
            version = 3;
        } else {
            version = 2;
        }

        speed = getData().baseSpeed;
        // Mode 4 is kept as received; any other mode becomes 2.
        if (mode != 4) {
            mode = 2;
            updateAi();
        }

    }

    public int getBottomY() {
        return baseY + height;
    }

   // 3 when the record came while the game was on screen, 2 otherwise
   public byte version;
   // the owner's costume, worn by a companion that copies its owner
   public int costume0 = -1, costume1 = -1, costume2 = -1, costume3 = -1, costume4 = -1, costume5 = -1, costume6 = -1, costume7 = -1;
   // 1 while the owner of a companion stands still
   public int idle;

   public int X8 = -1;
   public int Y8 = -1;
   public int X9 = -1;
   public int Y9 = -1;
   
    public boolean friendly;

    
    public UnitTemplate frameData;
    
    public int slowdown;
    
    public boolean invulnerable;
    
    public boolean refreshPending;
    
    public boolean normalMode = true;
    
    public boolean done;
   
   public void tick() {
	   
	   if( this.refreshPending ) {
		   
			this.refreshPending = false;
			this.refreshPosition();
		}

     if( this.cooldown > 0 )
     {
         --cooldown;
     }
     
     if( this.aiPause > 0 )
     {
         --aiPause;
     }

      // Clamping is skipped while in mode 4 or 5 and for move types 9 and 11. Each clamp also
      // overwrites the target and the draw copy, so the unit stops rather than walking back out of
      // bounds.
      if (this.mode != 4 && this.mode != 5 && this.getData().kind != 9 && this.getData().kind != 11) {
         if (this.x < this.minX() || this.targetX < this.minX()) {
            this.x = (this.lastX = (this.targetX = this.minX()));
         }
         if (this.x > this.maxX() || this.targetX > this.maxX()) {
            this.x = (this.lastX = (this.targetX = this.maxX()));
         }
         if (this.y < this.minY() || this.targetY < this.minY()) {
            this.y = (this.lastY = (this.targetY = this.minY()));
         }
         if (this.y > this.maxY() || this.targetY > this.maxY()) {
            this.y = (this.lastY = (this.targetY = this.maxY()));
         }
      }
      try {
         // These per-tick flags are reset before the effect scan, so they reflect only the effects
         // present on this tick.
         this.slowdown = 1;
         this.attacking = false;
         this.invulnerable = false;
         this.focused = false;
         this.flipped = false;
         if (this.chatBubble != null && this.chatBubble.isExpired(this.getCenterX(), this.y - this.height + 2)) {
            this.chatBubble = null;
         }
         boolean moveBlocked = false;

               Control control;
	            for (int i = 0; i < this.effects.size(); ++i) {
		            control = (Control) this.effects.elementAt(i);
		            switch (control.type) {
			            case 8:
				            this.flipped = true;
				            break;
		            case 12:
			            moveBlocked = true;
			            break;
		            case 9:
			            this.focused = true;
			            break;
		            case 10:
			            this.invulnerable = true;
			            // With slowdown 3, updateAi and advance run only on ticks divisible by 3,
			            // a third of the normal rate.
			            this.slowdown = 3;
			            break;
		            case 38:
			            this.attacking = true;
			            moveBlocked = true;
			            break;
		            // these effect types also block regular movement
		            case 35:
		            case 36:
		            case 78:
		            case 75:
		            case 71:
			            moveBlocked = true;
			            break;
		            default:
			            break;
	            }

		            // Every effect is applied, including types that only set flags above.
		            control.apply(this);

	            }

         // A unit already in mode 4 or 5 keeps that mode.
         if (this.currentHealth <= 0) {
            if (this.mode != 4 && this.mode != 5) {
               this.mode = 4;
            }
         }
         // Mode 0 is forced only when the countdown passes through 1. A delay of 2 becomes 1 and
         // sets mode 0; a delay of 1 becomes 0 and leaves the mode unchanged.
         if (this.delay > 0) {
            --this.delay;
            if (this.delay == 1) {
               this.mode = 0;
            }
         }
         // This branch skips the whole mode switch and advance for this tick.
         if (Settings.getInstance().getBool(11) && this.code != 30 && Game.getInstance().mapUnits.contains(this) && this.mode != 0 && !this.isLocked()) {
            this.x = this.baseX;
            this.y = this.baseY;
         }
         else {
            switch (this.mode) {
               case 0: {
                  // normalMode makes the first tick in mode 0 always call updateState.
                  if (Log.randomInt(80) == 0 || this.normalMode) {
                     this.normalMode = false;
                     this.updateState();
                  }
                  break;
               }
               case 2: {
                  // The slowdown == 0 test avoids a modulo by zero.
                  if (!moveBlocked && (slowdown == 0 || AppController.getInstance().tickCount % this.slowdown == 0)) {
                     this.updateAi();
                  }
                  this.lastX = this.x;
                  this.lastY = this.y;
                  if ((this.getData().kind == 9 || this.getData().kind == 11) && PlayerUnit.findVisibleUnit(this.x, this.y) != null) {
                     this.mode = 7;
                     break;
                  }
                  break;
               }
               case 1: {
                  // The position from before this step is kept so constrainToBounds can compare
                  // old and new.
                  final short oldX = this.x;
                  final short oldY = this.y;
                  if (this.getData().frames != null && this.timer < this.getData().frames[1].length - 1) {
                     this.x += this.forwardSpeed;
                     if( this.getData().kind == 3 ) {
                     	
                     	this.y+= this.defense;
                     }
                  }
                  else if (this.shouldResume()) {
                     this.mode = 2;
                  }
                  else {
                     this.updateState();
                  }
                  this.constrainToBounds(oldX, oldY);
                  break;
               }
               case 3: {
                  this.updateMovement();
                  break;
               }
               case 5: {
                  this.updateFall();
                  break;
               }
               case 7: {
                  if (!moveBlocked && (slowdown == 0 || AppController.getInstance().tickCount % this.slowdown == 0)) {
                     this.updateAi();
                  }
                  if (PlayerUnit.findVisibleUnit(this.lastX = this.x, this.lastY = this.y) == null) {
                     this.mode = 2;
                     break;
                  }
                  break;
               }
            }
            // For these move types and modes, y is pinned to baseY on every tick.
            if (this.getData().kind != 3 && this.getData().kind != 4 && this.getData().kind != 11 && this.getData().kind != 9 && this.mode != 5 && this.mode != 4) {
               this.lastY = (this.y = this.baseY);
            }
            if (this.mode == 5 || this.mode == 4) {
               // The loop runs backwards because each chaser is removed from drops inside it.
               for (int j = this.drops.size() - 1; j >= 0; --j) {
                  final Chaser chaser = (Chaser)this.drops.elementAt(j);
                  chaser.setTarget(chaser.targetX, chaser.targetY, this.getCenterX(), this.getCenterY());
                  this.drops.remove(chaser);
                  Game.getInstance().entities.addElement(chaser);
               }
            }
            if (this.mode != 5 && this.mode != 1 && this.mode != 3 && this.isDisabled()) {
               this.x = this.baseX;
               this.y = this.baseY;
            }
            // Effect 38 sets attacking, which suppresses updateAnimation for the tick.
            if (!this.attacking && (this.slowdown == 0 || AppController.getInstance().tickCount % this.slowdown == 0)) {
               this.updateAnimation(moveBlocked);
            }
         }
      }
      catch (Exception ex) {
         Log.logException(ex);
      }
   }
   
   public boolean isAlive() {
	
	   // True only for codes 240 and 241.
	   return code == 240 || code == 0xf1;
   }
   
   /**
    * Maps dirY 1 to 4 onto 2 to 5 and 5 onto 1; any other value gives 0.
    */
   public int getFacingIndex() {
      switch (dirY) {
         case 1:
            return 2;
         case 2:
            return 3;
         case 3:
            return 4;
         case 4:
            return 5;
         case 5:
            return 1;
         default:
            return 0;
      }
   }
   
   /**
    * This is the inverse of getFacingIndex for dirY 1 to 5.
    */
   public int getOppositeFacingIndex() {
      switch (dirY) {
         case 1:
            return 5;
         case 2:
            return 1;
         case 3:
            return 2;
         case 4:
            return 3;
         case 5:
            return 4;
         default:
            return 0;
      }
   }
   
   /**
    * Returns false when locked, or in phase 6 when the unit's team matches turnSide; otherwise
    * returns true.
    */
   public boolean isSelectable() {
      if (!this.isLocked()) {
         byte phase = Game.getInstance().phase;
         if ((phase != 6 || Game.getInstance().turnSide != 1 || !this.isGroupOne()) && (Game.getInstance().phase != 6 || Game.getInstance().turnSide != 2 || !this.isGroupTwo())) {
            return true;
         }
      }
      return false;
   }
}
