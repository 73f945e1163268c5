package unnamed;
import java.util.Vector;

public class Unit2 extends Entity {
   public boolean rooted;
   public boolean disarmed;
   public int bonusAmount;
   public byte facing;
   public byte lockedFacing;
   public short originX;
   public short originY;
   public short destX;
   public short destY;
   public boolean poisoned;
   public boolean burning;
   public boolean frozen;
   public boolean snared;
   public Sprite[] extraFrames;
   public boolean shielded;
   public boolean reflecting;
   public boolean silenced;
   public boolean marked;
   public BasicBlock grid;
   public int stateTimer;
   public Board activePath;
   public Board currentPath;
   public int frameIndex;
   public int frameCount;
   public Animation animation;
   public int tickCount;
   public int idleTicks;
   private Control activeControl;
   public boolean hasEffect;
   public byte teamIndex = -1;
   private int selectedIndex = -1;
   public Sprite[] frames = new Sprite[19];
   public Sprite[] shadowFrames = new Sprite[19];
   public Sprite[] hitFrames = new Sprite[3];
   public Sprite[] attackFrames = new Sprite[6];
   public Sprite[] deathFrames = new Sprite[4];
   public int targetId = -1;
   public Vector listeners = new Vector<>();
   public Vector queue = new Vector<>();
   public Vector effects = new Vector<>();
   public int moveSpeed = 2;
   public int attackSpeed = 1;
   private Vector events = new Vector<>();

   private void advanceQueue() {
      Board next = currentPath;
      if (next != null) {
         // The queued path is moved to active and cleared before advance(), so advance() sees it
         // as active and it is never consumed twice.
         activePath = next;
         currentPath = null;
         advance();
      } else {
         BasicBlock block = grid;
         if (block != null) {
            block.updateDrawing();
         } else {
            updateTarget();
         }
         advanceFrame();
      }
   }

   private void flushPending() {
      // Copy before clearing, because clearing first would lose the pending events.
      queue.addAll(events);
      mode = 2;
      events.clear();
   }

   private void finishLayout() {
      mode = 4;
      // Destination and origin both reset to the current tile, so no move is pending after layout.
      short x = destX = tileX;
      short y = destY = tileY;
      originX = x;
      originY = y;
      // On a timed session the first action is queued only while neither a cooldown end nor a last
      // hit time is set.
      if (isActive() && (!Session.getInstance().isTimed() || getInstance().cooldownEnd <= 0L && getInstance().lastHitTime <= 0L)) {
         queueFirstAction();
      }
   }

   private boolean hasRootingControl() {
      boolean found = false;
      for (int i = 0; i < listeners.size(); i++) {
         int type = ((Control) listeners.elementAt(i)).type;
         if (type == 12 || type == 38 || type == 106 || type == 35 || type == 36) {
            found = true;
            break;
         }
      }
      return found;
   }

   private void playControlEffect() {
      // Only types 59 and 100 are ever stored as the active control, and other variants of type
      // 100 add no effect.
      if (hasActiveControl()) {
         Control control = this.activeControl;
         int type = control.type;
         if (type == 59) {
            addEffect(effects, 46, 0);
            return;
         }
         if (type == 100) {
            int variant = control.variant;
            if (variant == 1056) {
               addEffect(effects, 132, 0);
               return;
            }
            if (variant == 1031) {
               addEffect(effects, 129, 0);
               return;
            }
            if (variant == 1094) {
               addEffect(effects, 146, 0);
               return;
            }
            if (variant == 1117) {
               // Exactly two targets give effect 156, and any other count gives 152.
               if (control.targets.size() == 2) {
                  addEffect(effects, 156, 0);
                  return;
               }
               addEffect(effects, 152, 0);
            }
         }
      }
   }

   // If the target is occupied, try the neighbouring cells on this unit's row or column first.
   private Board resolveBlockedTarget(Board target) {
      Component blocker = Game.getInstance().findBlocker(target, this);
      if (blocker != null) {
         // For example, a unit on (3,5) aiming at a blocked (7,9) tries (7,5) first, then (3,9).
         Board sameRow = new Board(target.column, tileY, target.layer);
         if (Game.getInstance().findBlocker(sameRow, this) == null) {
            return sameRow;
         }
         Board sameColumn = new Board(tileX, target.row, target.layer);
         if (Game.getInstance().findBlocker(sameColumn, this) == null) {
            return sameColumn;
         }
         searchPath(blocker, 1, false);
         // When both neighbours are blocked, this starts a path search toward the blocker and
         // moves the caller's own target object onto the blocker's tile.
         target.set(blocker.tileX, blocker.tileY);
      }
      return target;
   }

   private void applyControl(Control control) {
      // Every control applies itself first, including types that set no flag below.
      control.apply(this);
      int type = control.type;
      if (type != 12) {
         if (type == 31) {
            Effects.getInstance().templates[450].spawn(effects);
            hasEffect = true;
            return;
         }
         if (type == 38) {
            rooted = true;
            snared = true;
            // The first locked facing is kept, so a repeated type 38 does not overwrite it.
            if (lockedFacing == -1) {
               lockedFacing = facing;
            }
            return;
         }
         if (type == 51) {
            shielded = true;
            return;
         }
         if (type == 53) {
            reflecting = true;
            return;
         }
         if (type == 59) {
            // Only one active control is kept, so a later type 59 or 100 replaces the earlier one.
            this.activeControl = control;
            return;
         }
         if (type == 64) {
            Effects.getInstance().templates[383].spawn(effects);
            hasEffect = true;
            return;
         }
         if (type == 74) {
            Effects.getInstance().templates[447].spawn(effects);
            hasEffect = true;
            marked = true;
            return;
         }
         if (type == 82) {
            // Repeated type 82 controls add to the bonus rather than replace it.
            bonusAmount += control.amount;
            return;
         }
         if (type != 106 && type != 35 && type != 36) {
            if (type == 68) {
               Effects.getInstance().templates[451].spawn(effects);
               disarmed = true;
               hasEffect = true;
               silenced = true;
               return;
            }
            if (type == 69) {
               Effects.getInstance().templates[448].spawn(effects);
               hasEffect = true;
               return;
            }
            if (type != 71) {
               if (type == 72) {
                  Effects.getInstance().templates[449].spawn(effects);
                  hasEffect = true;
                  return;
               }
               if (type != 100) {
                  if (type != 101) {
                     switch (type) {
                        case 8:
                           poisoned = true;
                           return;
                        case 9:
                           burning = true;
                           return;
                        case 10:
                           frozen = true;
                           return;
                        default:
                           return;
                     }
                  }
                  silenced = true;
                  return;
               }
               this.activeControl = control;
               return;
            }
         }
      }
      // Types 12, 35, 36, 71 and 106 all end up here and only set the rooted flag.
      rooted = true;
   }

   public static boolean isNotSpecialFrame() {
      // This is true only when none of these four screens is showing.
      return !(Game.getInstance().currentScreen instanceof MessageListPage) && !(Game.getInstance().currentScreen instanceof MessagePanel) && !(Game.getInstance().currentScreen instanceof PurchaseDialog)
            && !(Game.getInstance().currentScreen instanceof ShopScreen);
   }

   private boolean isMovementLocked(boolean includeType78) {
      // Stunned units, and active units under auto play, are locked without checking any controls.
      if (!isStunned() && (!Game.getInstance().autoPlay || !isActive())) {
         for (int i = 0; i < listeners.size(); i++) {
            int type = ((Control) listeners.elementAt(i)).type;
            if (type == 12 || type == 36 || type == 38 || type == 75) {
               return true;
            }
            // Type 78 locks only when the caller asks for it.
            if (type == 78 && includeType78) {
               return true;
            }
         }
         // An empty listener list means the unit is not locked.
         return false;
      }
      return true;
   }
}
