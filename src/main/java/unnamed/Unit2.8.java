package unnamed;
import java.util.Vector;

public class Unit2 extends Entity
{
	private static int[] stepOffsets = {-10, -10, -10, -10, -10, -8, -5, -5, -3, -2, -2, -1, -1, -1, -1, -1};
	public int index;
	public int count;
	public int blockState;
	public int offset;
	public byte kind;
	public short code;
	public short spawnY;
	public short direction;
	public Item[] attackBoxes;
	public Grid grid;
	public Blocker blocker;
	public Board target;
	public Board home;
	public Effect effect;
	public Path path;
	public int total;
	public int limit;
	public int amount;
	public boolean selected = false;
	public Vector listeners = new Vector<>();
	public Marker[] markers = new Marker[0];
	public Vector pending = new Vector<>();
	public int speed = 2;
	public byte priority;

	/**
	 * Reads a count byte, then that many (id, value) byte pairs. Each id takes a copy of the first
	 * item in itemsZ with that id and sets its level to the value; unknown ids are skipped. Any
	 * exception ends reading silently, keeping the entries added so far.
	 */
	public void readCommands(Packet packet) {
		int i;
		try {
			pending.clear();
			byte ncmds = packet.readByte();
			int i_ = 0;
			while (i_ < ncmds) {
				byte id = packet.readByte();
				byte value = packet.readByte();
				int classs = 0;
				while (classs < AppController.getInstance().itemsZ.size()) {
					Level e = (Level) AppController.getInstance().itemsZ.get(classs);
					if (e.id == id) {
						Level e_;
						e_ = e.copy();
						e_.setLevel(value);
						pending.add(e_);
						break;
					} else {
						i = classs+1;
						classs = i;
					}
				}

				i = i_+1;
				i_ = i;
			}

			if(GameClient.getInstance() != null)
			{
				GameClient.getInstance().splitItems();
				// Modes 0 and 1 both refresh the description; other modes only split items.
				if(GameClient.getInstance().mode5 == 0) {
					GameClient.getInstance().updateDescription();
					return ;
				}
				if(GameClient.getInstance().mode5 == 1)
					GameClient.getInstance().updateDescription();
			}
		}
		catch (Exception exception) {

		}
	}

	/**
	 * Returns false when a tooltip was shown, an action was queued, or the unit is blocked. An
	 * exception returns true.
	 */
	public boolean tryMoveTo(int x, int y, byte newState) {
		byte first = priority;
		try
		{
			if(!Game.getSession().menuOpen && (x <= 15 || x >= Game.getSession().screenWidth-15)) {
				for(int j = 0; j < Game.getSession().listItems.size(); j++) {
					ListItem def;
					if((def = (ListEntry)Game.getSession().listItems.elementAt(j)) != null &&
							def.posX-50 <= this.posX && this.posX <= def.posX+5 && Log.measure(def.range, x) < 300) {

						Game.getSession().showTooltip(targetX, this.posX);
						return false;
					}
				}
			}
			Game.getSession().selectedItem = null;
			Game.getSession().busy = false;

			if(getInstance().canAct()) {
				getInstance();
				queueFirstAction();
				return false;
			}
			if(grid != null || needsBarrier(false) || blockState == 1 || blocker != null) {
				return false;
			}
			getInstance().updateTarget();
			// states 2 and 3 first only take over the priority
			if(newState == 3 || newState == 2) {
				if(this.priority != newState) {
					this.priority = newState;
					return true;
				}
			}
			this.state = newState;
			moveMode = 2;
			Game.getSession().input.flag = true;
			if(blockState == 0)
				AppController.getInstance();
			target = resolveOperand(new Board((short)x, (short)y, this.spawnY, this.spawnY));
			return true;

		}
		catch(Exception _ex)
		{
				return true;
		}
		finally
		{
			// notify listeners when the priority changed
			if(first != this.priority)
				for(int i=0; i < this.listeners.size(); i++) {
					((Control)this.listeners.elementAt(i)).update();
				}
		}
	}

	public void clearTarget()
	{
		if(!isActive())
			return;
		target = null;
		clearPending();
		updateTarget();
		Log2.reset();
	}

	@Override
	public int getRight() {
		// Integer division rounds down, so width 7 adds 3.
		return centerX + width/2;
	}

	/**
	 * A null box makes the result false at once, even with a null attacker. An empty array gives
	 * true.
	 */
	public boolean isFree(Chaser atk)
	{
		for(int i=0; i < this.attackBoxes.length; i++) {
			Item b = this.attackBoxes[i];
			if(b == null)
				return false;
			if(atk == null || atk.scene.layer != b.layer || !b.getBody().solid || b.row != atk.scene.row)
				continue;
			return false;
		}
		return true;
	}
}
