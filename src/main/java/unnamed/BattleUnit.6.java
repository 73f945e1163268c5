package unnamed;

import java.util.Vector;

public class BattleUnit extends Entity {
   
   public int X8 = -1;
   public int Y8 = -1;
   public int X9 = -1;
   public int Y9 = -1;
   
    public short code;
    public boolean friendly;

	public byte dirY;
    
    public short baseX;
    public short baseY;
    
    public short targetX;
    public short targetY;
    public short alignment;
   
    public short drawY;
    
    public int timer;
    
    public Vector events = new Vector();
    public Vector effects = new Vector();
    
    public int curValue;
    public int hitPoints;
     
    public int frameCount; 
    public Unit2 frameData;
    
    public int delay;
    public int loopCount;
    public int cooldown;
    
    public boolean flipped;
    public boolean focused;
    public boolean invulnerable;
    
    public boolean attacking;
    public String animationName;
    
    public ChatBubble inventory;
    public int count;
    
    public int cooldown2;
    
    public int forwardSpeed;
    public int defense;
    
    public boolean mirrored;
    
    public boolean normalMode = true;
    
    public boolean done;
    public boolean alive;
   
   public void tick() {
	   
	   if( this.mirrored ) {
		   
			this.mirrored = false;
			this.refreshPosition();
		}

     if( this.cooldown > 0 )
     {
         --cooldown;
     }
     
     if( this.cooldown2 > 0 )
     {
         --cooldown2;
     }


     
      // Clamping is skipped while in mode 4 or 5 and for move types 9 and 11. Each clamp also
      // overwrites the target and the draw copy, so the unit stops rather than walking back out of
      // bounds.
      if (this.mode != 4 && this.mode != 5 && this.getData().moveType != 9 && this.getData().moveType != 11) {
         if (this.drawX < this.minX() || this.targetX < this.minX()) {
            this.drawX = (this.alignment = (this.targetX = this.minX()));
         }
         if (this.drawX > this.maxX() || this.targetX > this.maxX()) {
            this.drawX = (this.alignment = (this.targetX = this.maxX()));
         }
         if (this.posY < this.minY() || this.targetY < this.minY()) {
            this.posY = (this.drawY = (this.targetY = this.minY()));
         }
         if (this.posY > this.maxY() || this.targetY > this.maxY()) {
            this.posY = (this.drawY = (this.targetY = this.maxY()));
         }
      }
      try {
         // These per-tick flags are reset before the effect scan, so they reflect only the effects
         // present on this tick.
         this.loopCount = 1;
         this.attacking = false;
         this.invulnerable = false;
         this.focused = false;
         this.flipped = false;
         if (this.inventory != null && this.inventory.isExpired(this.getCenterX(), this.posY - this.height + 2)) {
            this.inventory = null;
         }
         boolean moveCheck = false;

               Control control;
	            for (int i = 0; i < this.effects.size(); ++i) {
		            control = (Control) this.effects.elementAt(i);
		            switch (control.type) {
			            case 8:
				            this.flipped = true;
				            break;
		            case 12:
			            moveCheck = true;
			            break;
		            case 9:
			            this.focused = true;
			            break;
		            case 10:
			            this.invulnerable = true;
			            // With loopCount 3, updateAi and advance run only on ticks divisible by 3,
			            // a third of the normal rate.
			            this.loopCount = 3;
			            break;
		            case 38:
			            this.attacking = true;
			            moveCheck = true;
			            break;
		            // these effect types also block regular movement
		            case 35:
		            case 36:
		            case 78:
		            case 75:
		            case 71:
			            moveCheck = true;
			            break;
		            default:
			            break;
	            }

		            // Every effect is applied, including types that only set flags above.
		            control.apply(this);

	            }

         // A unit already in mode 4 or 5 keeps that mode.
         if (this.hitPoints <= 0) {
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
         if (ModInfo.hasFlag(11) && this.code != 30 && Game.getInstance().inventory.contains(this) && this.mode != 0 && !this.isLocked()) {
            this.drawX = this.baseX;
            this.posY = this.baseY;
         }
         else {
            switch (this.mode) {
               case 0: {
                  // normalMode makes the first tick in mode 0 always call updateState.
                  if (Log.nextInt(80) == 0 || this.normalMode) {
                     this.normalMode = false;
                     this.updateState();
                  }
                  break;
               }
               case 2: {
                  // The loopCount == 0 test avoids a modulo by zero.
                  if (!moveCheck && (loopCount == 0 || AppController.getInstance().tick % this.loopCount == 0)) {
                     this.updateAi();
                  }
                  this.alignment = this.drawX;
                  this.drawY = this.posY;
                  if ((this.getData().moveType == 9 || this.getData().moveType == 11) && Unit2.findVisibleUnit(this.drawX, this.posY) != null) {
                     this.mode = 7;
                     break;
                  }
                  break;
               }
               case 1: {
                  // The position from before this step is kept so constrainToBounds can compare
                  // old and new.
                  final short drawX = this.drawX;
                  final short posY = this.posY;
                  if (this.getData().frames != null && this.frameIndex < this.getData().frames[1].length - 1) {
                     this.drawX += this.forwardSpeed;
                     if( this.getData().moveType == 3 ) {
                     	
                     	this.posY+= this.defense;
                     }
                  }
                  else if (this.shouldResume()) {
                     this.mode = 2;
                  }
                  else {
                     this.updateState();
                  }
                  this.constrainToBounds(drawX, posY);
                  break;
               }
               case 3: {
                  this.updateMovement();
                  break;
               }
               case 5: {
                  this.updateMovement2();
                  break;
               }
               case 7: {
                  if (!moveCheck && (loopCount == 0 || AppController.getInstance().tick % this.loopCount == 0)) {
                     this.updateAi();
                  }
                  if (Unit2.findVisibleUnit(this.alignment = this.drawX, this.drawY = this.posY) == null) {
                     this.mode = 2;
                     break;
                  }
                  break;
               }
            }
            // For these move types and modes, y is pinned to baseY on every tick.
            if (this.getData().moveType != 3 && this.getData().moveType != 4 && this.getData().moveType != 11 && this.getData().moveType != 9 && this.mode != 5 && this.mode != 4) {
               this.drawY = (this.posY = this.baseY);
            }
            if (this.mode == 5 || this.mode == 4) {
               // The loop runs backwards because each chaser is removed from events inside it.
               for (int j = this.events.size() - 1; j >= 0; --j) {
                  final Chaser chaser = (Chaser)this.events.elementAt(j);
                  chaser.setTarget(chaser.targetX, chaser.targetY, this.getCenterX(), this.getCenterY());
                  this.events.remove(chaser);
                  Game.getInstance().chasers.addElement(chaser);
               }
            }
            if (this.mode != 5 && this.mode != 1 && this.mode != 3 && this.isRestricted()) {
               this.drawX = this.baseX;
               this.posY = this.baseY;
            }
            // Effect 38 sets attacking, which suppresses advance for the tick.
            if (!this.attacking && (this.loopCount == 0 || AppController.getInstance().tick % this.loopCount == 0)) {
               this.advance(moveCheck);
            }
         }
      }
      catch (Exception ex) {
         Log.report(ex);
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
         byte phase = Game.getInstance().getBattle().phase;
         boolean selectable = true;
         if ((phase != 6 || Game.getInstance().turnSide != 1 || !this.isTeamOne()) && (Game.getInstance().getBattle().phase != 6 || Game.getInstance().turnSide != 2 || !this.isTeamTwo())) {
            return selectable;
         }
      }
      return false;
   }

   
   
}
