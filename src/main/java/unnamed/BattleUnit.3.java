package unnamed;

import java.util.Vector;

public class BattleUnit extends Entity {
   public short code;
   public int count;
   public byte speed;
   public short baseX;
   public short baseY;
   public short targetX;
   public short targetY;
   public short alignment;
   public short lastY;
   public GuidedMissile battle;
   public int delay;
   public int cooldown;
   public boolean focused;
   public boolean attacking;
   public Vector effects = new Vector<>();

   private void moveTowardTarget() {
      // Each axis steps by speed and is clamped to the target, so it never overshoots: posX 10,
      // target 7, speed 5 lands on 7.
      if (this.posX > this.targetX) {
         this.posX -= (short)this.speed;
         if (this.posX < this.targetX) {
            this.posX = this.targetX;
         }

         // State 3 means moving toward smaller X and 2 toward larger X. It stays unchanged when X
         // already matches, even while Y moves.
         this.state = 3;
      } else if (this.posX < this.targetX) {
         this.posX += (short)this.speed;
         if (this.posX > this.targetX) {
            this.posX = this.targetX;
         }

         this.state = 2;
      }

      if (this.posY > this.targetY) {
         this.posY -= (short)this.speed;
         if (this.posY < this.targetY) {
            this.posY = this.targetY;
         }
      } else if (this.posY < this.targetY) {
         this.posY += (short)this.speed;
         if (this.posY > this.targetY) {
            this.posY = this.targetY;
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
      if (this.posX < this.baseX - this.getData().range + 1) {
         this.posX = (short)(this.baseX - this.getData().range + 1);
      } else if (this.posY < this.baseY - this.getData().range) {
         this.posY = (short)(this.baseY - this.getData().range);
      } else if (this.posX > this.baseX + this.getData().range - 1) {
         this.posX = (short)(this.baseX + this.getData().range - 1);
      } else if (this.posY > this.baseY + this.getData().range) {
         this.posY = (short)(this.baseY + this.getData().range);
      }

      // Unless the move mode is 3, an occupied position reverts to the given coordinates.
      if (this.getData().moveMode != 3 && Client2.queue(this.posX, this.posY) != null) {
         // This revert can undo the clamp just applied.
         this.posX = x;
         this.posY = y;
      }

      // These are recorded after any revert, so they always match the final position.
      this.alignment = this.posX;
      this.lastY = this.posY;
   }
}
