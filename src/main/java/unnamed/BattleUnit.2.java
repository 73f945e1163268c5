package unnamed;

import java.util.Vector;

public class BattleUnit extends Entity {
  public short unitId;
  public short baseX;
  public short baseY;
  public short targetX;
  public short targetY;
  public short anchorX;
  public short nextPos;
  public short offsetY;
  public boolean flag;
  public int hitPoints;
  public int exp;
  public Client2 frameData;
  public Sprite battle;
  public int count;
  public int cooldown2;
  public boolean alive;
  public short accel = 0;
  public short driftX = 0;
  public short alpha = (short)100;
  public short guardTurns = 0;
  public Vector entries = new Vector<>();
  public int selectedIndex = -1;

  /**
   * Moves one tick along the current path. Kinds 3 and 2 slide right and left 5 per tick. Other
   * kinds arc, with guardTurns as the phase (0 rising, 1 falling). Every path ends by snapping to
   * the target and setting mode 4.
   */
  private void updateMovement2() {
    if (isGuarding()) {
      if (--guardTurns == 0) {
        mode = 4;
      }
    }
    else if (moveKind == 3) {
      // Steps are 5, so stopping within 3 and snapping avoids overshoot: from 100 toward 107 it
      // steps to 105, then snaps to 107.
      if (posX + 3 < targetX) {
        // Until past anchorX by more than half of alpha, posY keeps dropping by at most 5 per
        // tick; after that it rises by up to 9 and is clamped at targetY.
        if (posX - alpha/2 < anchorX) {
          if (--accel < -5) {
            accel = -5;
          }
          posY += accel;
        }
        else {
          if ((accel += 3) > 9) {
            accel = 9;
          }
          posY += accel;
          if (posY > targetY) {
            posY = targetY;
          }
        }
        posX = (short)(posX + 5);
        nextPos = posX;
        offsetY = targetY;
      }
      else {
        posX = targetX;
        nextPos = posX;
        offsetY = targetY;
        posY = offsetY;
        mode = 4;
      }
    }
    else if (moveKind == 2) {
      if (posX - 3 > targetX) {
        if (posX + alpha/2 > anchorX) {
          if ((accel -= 2) < -5) {
            accel = -5;
          }
          posY += accel;
        }
        else {
          if ((accel += 3) > 9) {
            accel = 9;
          }
          posY += accel;
          if (posY > targetY) {
            posY = targetY;
          }
        }
        posX = (short)(posX - 5);
        nextPos = posX;
        offsetY = targetY;
      }
      else {
        posX = targetX;
        nextPos = posX;
        offsetY = targetY;
        posY = offsetY;
        mode = 4;
      }
    }
    else if (moveKind == 1) {
      if (guardTurns == 0) {
        posY += accel;
        offsetY += 2;
        // The rise ends once accel reaches -12; the fall then starts at 18 and slows to no less
        // than 2 per tick.
        if (--accel <= -12) {
          guardTurns = 1;
          accel = 18;
        }
      }
      else if (guardTurns == 1) {
        if (posY + accel < targetY) {
          posY += accel;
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
          posX += driftX;
        }
        else {
          nextPos = posX = targetX;
          offsetY = targetY;
          posY = offsetY;
          mode = 4;
        }
      }
    }
    else if (guardTurns == 0) {
      posY += accel;
      offsetY -= 4;
      if (--accel <= -8) {
        guardTurns = 1;
        accel = -12;
      }
    }
    else if (guardTurns == 1) {
      if (posY + accel > targetY) {
        posY += accel;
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
        posX += driftX;
      }
      else {
        posX = targetX;
        nextPos = posX;
        offsetY = targetY;
        posY = offsetY;
        mode = 4;
      }
    }
  }

  private void updateAi() {
    if (cooldown2 > 0) {
      return;
    }
    if (isRestricted()) {
      mode = 0;
      return;
    }
    // A new target is picked only on arrival. Choices 0-8 form a 3x3 grid around the base, spaced
    // by range; 4 is the base itself.
    if (posX == targetX && posY == targetY) {
      int choice = StringUtil.randomInt(10);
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
      if (getData().moveType != 3) {
        targetY = previousY;
        int stepX = posX;
        if (targetX < stepX) {
          // The loop always takes at least one step, even when targetX equals posX.
          do {
            stepX = (short)(stepX - 5);
            // Unit 208 takes one 10-wide step and skips the blocking check.
            if (unitId == 208) {
              stepX = (short)(stepX - 5);
              break;
            }

            if (Client2.queue(stepX, targetY) != null) {
              stepX = (short)(stepX + 5);
              break;
            }
          } while(stepX > targetX);
        }
        else {
          do {
            stepX = (short)(stepX + 5);
            if (unitId == 208) {
              stepX = (short)(stepX + 5);
              break;
            }

            if (Client2.queue(stepX, targetY) != null) {
              stepX = (short)(stepX - 5);
              break;
            }
          } while(stepX < targetX);
        }
        targetX = (short)stepX;
      }
    }
    else if (unitId == 207
            ? Game.getInstance().gameHeight % 5 == 0
            : getData().moveType == 1 && Game.getInstance().gameHeight % 2 == 0
              || getData().moveType != 1) {
      moveTowardTarget();
    }

    spawnParticle();
  }

}
