/*
 * Lets the player gather up to 16 bag units into a group, shows the group's summed cost against
 * the thresholds table, and sends the group's slots to the server as packet 108. Units move out of
 * PlayerUnit's inventory into units by auto-fill (initPanels) and are written back by
 * releaseItems. receive clears the group after the server answers and puts the resulting unit in
 * the held slot. onUpdate recomputes unitCount, waveCost and waveIndex on tab 0, and paint and
 * showMenu read those values, so they reflect the latest update. The selector, shared by two bar
 * widgets, picks which side (isLocked or not) is gathered and sent.
 */
package unnamed;

import java.util.Vector;

public class BattleScreen extends ItemWindow {

	/**
	 * grids[0] is the held-unit slot and grids[1] the group grid whose cells index units;
	 * getChildren turns their array index into event ids 1001 and 1002.
	 */
	private GridPanel[] grids = new GridPanel[2];
	/**
	 * Sum of the thresholds entries picked by each stored unit's id; while it is 0, paint hides
	 * the level and progress text.
	 */
	private long waveCost = 0;
	/**
	 * Index of the highest threshold below waveCost, or -1 when none is; paint and showMenu treat
	 * waveIndex + 1 as the next level.
	 */
	private int waveIndex = 0;
	private int unitCount = 0;
	private Widget[] bars = new Widget[2];
	/**
	 * Set to 50 when a submit is refused at the last threshold and counted down in onUpdate; while
	 * nonzero the max-level text blinks.
	 */
	private int blinkTimer = 0;

	private Button topButton;
	private Button bottomButton;
	public OptionList spawnList;
	public Item[] units = new Item[16];
	public Item heldUnit;
	/**
	 * One value shared by both bars, so they act as a single two-way choice: 0 gathers units whose
	 * isLocked is false, 1 those whose isLocked is true, and it becomes the packet's first field.
	 */
	private IntSetting selector;
	public EffectAnimation banner;

	public BattleScreen(Display display) {
		super(display, new String[] { Strings.formTitles[0] });

		grids[0] = new GridPanel((byte) 1, 193, getContentTop() + 20, 30, 30, 30, 1, 1);
		grids[1] = new GridPanel((byte) 1, 14, getContentTop() + 20, 128, 128, 32, 4, 4);
		topButton = createButton(width - 70, height - 33, Strings.submitLabel, this, 0, -8);
		addWidget(topButton, 0);
		bottomButton = createButton(109, height - 33, Strings.autoFillLabel, this, 2002, -8);
		addWidget(bottomButton, 0);

		Message message = new Message(2000, Strings.costLimitLabels);
		int len = message.entries.length;
		// On displays 240 high or less, the last three cost-limit entries are not offered.
		if (AppController.getInstance().height <= 240) {
			len -= 3;
		}
		spawnList = addOptionList(14, height - 32, 90, len, message, this, 1);
		// Restores the limit saved under setting 7 by onLayerSetting.
		spawnList.setSelected(Settings.getInstance().getInt(7));
		addWidget(spawnList, 0);
		selector = new IntSetting(0, 1);
		bars[0] = createWidget(149, getContentTop() + 58, Strings.firstSideLabel, this, selector);
		bars[1] = createWidget(149, getContentTop() + 78, Strings.secondSideLabel, this, selector);
		addWidget(bars[0], 0);
		addWidget(bars[1], 0);

		// A one-shot flag: the screen built while it is set auto-fills the group and clears it.
		if (GameOptions.pendingInit) {
			GameOptions.pendingInit = false;
			initPanels();
		}
	}

	/**
	 * Both grids lose their lit cell before index is lit in grid, so at most one cell across the
	 * two panels is marked.
	 */
	private void selectCell(Scroller grid, int index) {
		for (int i = 0; i < grids.length; ++i) {
			grids[i].pendingIndex = -1;
		}
		grid.pendingIndex = index;
	}

	/**
	 * Picks the bag item at slot in the item tabs (its cell lit), as the held unit is let go back
	 * to the bag there.
	 */
	public void setSelectedIndex(int slot) {
		syncCells();
		bagGrid.reset();
		for (int i = 0; i < cells.length; ++i) {
			if (cells[i] != null && cells[i].slot == slot) {
				bagGrid.pendingIndex = i;
				break;
			}
		}
	}

	/**
	 * Auto-fill: the held unit first goes back to the bag, then bag units on the chosen side that
	 * fit this screen and whose template rank is within the limit are moved into free group slots,
	 * at most 16; onUpdate then refreshes the totals.
	 */
	private void initPanels() {
		if (heldUnit != null) {
			setSelectedIndex(heldUnit.slot);
		}
		heldUnit = null;
		// The list's selected index itself is used as the rank ceiling.
		int maxCost = spawnList.model.selected;
		boolean wantEnemy = selector.value != 0;
		int got = 0;
		for (int j = 0; j < PlayerUnit.getInstance().inventory.length && got < 16; ++j) {
			if (PlayerUnit.getInstance().inventory[j] == null) {
				continue;
			}
			if (PlayerUnit.getInstance().inventory[j].isLocked != wantEnemy) {
				continue;
			}
			if (!PlayerUnit.getInstance().inventory[j].fitsBattleScreen()) {
				continue;
			}
			if (PlayerUnit.getInstance().inventory[j].getTemplate().rank <= maxCost) {
				storeUnit(PlayerUnit.getInstance().inventory[j]);
				got++;
			}
		}
		onUpdate();
	}

	private void storeUnit(Item unit) {
		try {
			for (int i = 0; i < units.length; ++i) {
				if (units[i] == null) {
					units[i] = unit;
					// The unit moves rather than being copied. Its inventory entry is cleared, and
					// releaseUnits writes it back by the same slot; with no free slot it stays.
					PlayerUnit.getInstance().inventory[unit.slot] = null;
					break;
				}
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	private void showMenu(boolean startBattle) {
		try {
			// Refusals come before anything is sent: fewer than two units shows a message, and a
			// group already at the last threshold starts the blink instead.
			if (unitCount < 2) {
				AppController.getInstance().scene.showMessage(Strings.tooFewUnitsText, -65536);
				return;
			}
			if ((waveIndex + 1) >= AppController.getInstance().thresholds.length) {
				blinkTimer = 50;
				return;
			}
			// Ends true when any stored unit is on the other side from the selector: a locked unit
			// for selector 0, an unlocked one for 1.
			boolean enemyOnly = false;
			if (selector.value == 0) {
				for (int i = 0; i < units.length; ++i) {
					if (units[i] == null) {
						continue;
					}
					if (units[i].isLocked) {
						enemyOnly = true;
						break;
					}
				}
			} else {
				for (int i = 0; i < units.length; ++i) {
					if (units[i] == null) {
						continue;
					}
					if (!units[i].isLocked) {
						enemyOnly = true;
						break;
					}
				}
			}
			// A mixed group asks for confirmation; the answer arrives as event 2001, which calls
			// back with startBattle false so this check is skipped and the packet goes out.
			if (startBattle && enemyOnly) {
				AppController.getInstance().scene.showConfirm(Strings.mixedSidesPrompt, 2001, this);
				return;
			}
			// Layout: side flag, unit count, then each stored unit's bag slot in group order;
			// receive handles the reply.
			Packet pkt = new Packet((byte) 108);
			pkt.writeBool(selector.value != 0);
			int total = 0;
			for (int i = 0; i < units.length; ++i) {
				if (units[i] != null) {
					total++;
				}
			}
			pkt.writeCount(total);
			for (int i = 0; i < units.length; ++i) {
				if (units[i] == null) {
					continue;
				}
				pkt.writeId(units[i].slot);
			}
			pkt.send();
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	@Override
	public void paint(FrameGraphics g) {
		try {
			// When getLastIndex is 0 or less, a frame with the empty caption replaces the base
			// class's painting.
			if (getLastIndex() <= 0) {
				drawFrame(g, x, y, width, height, Strings.emptyText, (byte) 2, closable);
			} else {
				super.paint(g);
			}
			if (getSelectedIndex() == 0) {
				TextStyle.drawRight(TextStyle.modeNormal, g, Strings.formationHeading, 14, getContentTop() + 9, 0, 0xff5ab9b4, 0xff000000);
				{
					GridPanel panel = grids[0];
					Placeable.drawSlot(g, panel.x, panel.y, heldUnit, panel.pendingIndex >= 0, Strings.heldSlotCaption);
				}
				// The subtracted term cycles 0, 1, 2 as tickCount grows, moving the icon by one
				// pixel per step.
				Graphics.drawImage(g, 95, 0, 158 - (AppController.getInstance().tickCount / 3) % 3, getContentTop() + 25, 20);
				// Cost text appears only when at least two units add up to a positive cost.
				if (waveCost > 0 && unitCount > 1) {
					if ((waveIndex + 1) >= AppController.getInstance().thresholds.length) {
						// While counting down, blinkTimer % 10 above 5 shows the text on 4 of
						// every 10 updates (49 to 46 shown, 45 to 40 hidden); at 0 it stays on.
						if (blinkTimer == 0 || (blinkTimer % 10) > 5) {
						TextStyle.drawRight(TextStyle.modeNormal, g, Strings.maxLevelText, 149, getContentTop() + 108, 0, 0xffff8700, 0xff000000);
						}
					} else {
						TextStyle.drawRight(TextStyle.modeNormal, g, Strings.levelLabel + " " + (waveIndex + 2), 149, getContentTop() + 108, 0, 0xffff8700, 0xff000000);
						// Progress is waveCost as a share of the next threshold: with thresholds
						// {10, 50, 200} and waveCost 60, waveIndex is 1, level 3 is shown, and 60
						// * 100 / 200 gives 30%.
						TextStyle.drawRight(TextStyle.modeNormal, g, Strings.progressLabel + " " + (waveCost * 100 / AppController.getInstance().thresholds[waveIndex + 1]) + "%", 149, getContentTop() + 124, 0, 0xffff8700, 0xff000000);
						TextStyle.drawRight(TextStyle.modeNormal, g, (selector.value == 0 ? Strings.firstSideCostLabel : Strings.secondSideCostLabel) + " " + Log.formatNumber(AppController.getInstance().offsets[waveIndex + 1]), 149, getContentTop() + 140, 0, 0xffff8700, 0xff000000);
					}
				}
				renderTo(g, grids[1]);
				// Each cell shows units[row * columns + col], lit when that index equals the
				// grid's pendingIndex.
				for (int row = 0; row < grids[1].cellCount; ++row) {
					for (int col = 0; col < grids[1].columns; ++col) {
						if ((col % 2) == 0) {
							Placeable.drawSlot(g, col * grids[1].cellSize, row * grids[1].cellSize, units[row * grids[1].columns + col], (row * grids[1].columns + col) == grids[1].pendingIndex, "");
						} else if ((col % 2) == 1) {
							Placeable.drawSlot(g, col * grids[1].cellSize, row * grids[1].cellSize, units[row * grids[1].columns + col], (row * grids[1].columns + col) == grids[1].pendingIndex, "");
						} else {
							Placeable.drawSlot(g, col * grids[1].cellSize, row * grids[1].cellSize, units[row * grids[1].columns + col], (row * grids[1].columns + col) == grids[1].pendingIndex);
						}
					}
				}
				drawFrame(g);
				if (banner != null) {
					// Centred on the held-unit slot; onUpdate drops the banner once it has
					// finished.
					banner.drawAt(g, grids[0].x + (grids[0].cellSize / 2), grids[0].y + (grids[0].cellSize / 2));
				}
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	@Override
	public void onEvent(Event c, int i, int j) {
		// Stored units go back to inventory before the base class handles the event.
		if ((getSelectedIndex() == getLastIndex()) && (c.id == 0)) {
			releaseItems();
		}
		super.onEvent(c, i, j);
		if (getSelectedIndex() == 0) {
			switch (c.id) {
			case 0:
				showMenu(true);
				break;
			case 2001:
				showMenu(false);
				break;
			case 1001:
				// 1001 comes from grids[0], the held slot; with nothing held, the screen switches
				// to the bag tab so a unit can be picked.
				selectCell(c.source, c.source.pendingIndex);
				popup = Placeable.openItemMenu(c, this, heldUnit);
				if (heldUnit == null) {
					selectItem(1);
					AppController.getInstance().scene.showMessage(Strings.noUnitSelectedText, -1);
				}
				break;
			case 1002:
				selectCell(c.source, c.source.pendingIndex);
				// The menu acts on the group unit under the chosen cell, which may be null for an
				// empty cell.
				popup = Placeable.openItemMenu(c, this, units[c.source.pendingIndex]);
				break;
			case 2002:
				initPanels();
				break;
			}
		}
	}

	/**
	 * The server's answer to a submit (108): a notice and the bag slot of the unit that the group
	 * became (-1 when it became none). The group's units are used up; the new unit is held.
	 */
	public static void receive(Packet packet) {
		String text = packet.readString();
		short slot = packet.readShort();
		BattleScreen screen = (BattleScreen) find(BattleScreen.class);
		// Unlike releaseItems, this clears the group without writing units back to inventory. With
		// no open screen or a negative slot, group and held unit stay as they were, but the notice
		// is shown either way.
		if (screen != null && slot >= 0) {
			for (int i = 0; i < screen.units.length; ++i) {
				screen.units[i] = null;
			}
			screen.heldUnit = PlayerState.get().inventory[slot];
		}
		AppController.getInstance().scene.showMessage(text, -1);
	}

	@Override
	public void releaseItems() {
		super.releaseItems();
		for (int i = 0; i < units.length; ++i) {
			if (units[i] != null) {
				// Each unit returns to the inventory index stored in its own slot, which is the
				// entry storeUnit cleared.
				PlayerUnit.getInstance().inventory[units[i].slot] = units[i];
				units[i] = null;
			}
		}
	}

	@Override
	public void onUpdate() {
		try {
			super.onUpdate();
			if (getSelectedIndex() == 0) {
				unitCount = 0;
				waveCost = 0;
				waveIndex = 0;
				for (int i = 0; i < units.length; ++i) {
					if (units[i] == null) {
						continue;
					}
					unitCount++;
					// Ids above 11 index thresholds at id - 993; the others index it at id
					// directly.
					if (units[i] != null && units[i].id > 11) {
						waveCost += AppController.getInstance().thresholds[units[i].id - 993];
					} else {
						waveCost += AppController.getInstance().thresholds[units[i].id];
					}
				}
				if (waveCost > 0) {
					// highest threshold that the total cost exceeds
					for (waveIndex = AppController.getInstance().thresholds.length - 1; waveIndex >= 0; waveIndex--) {
						if (waveCost > AppController.getInstance().thresholds[waveIndex]) {
							break;
						}
					}
				}
				for (int i = 0; i < grids.length; ++i) {
					grids[i].animate();
				}
			} else {
				// Off tab 0, the bag cells are rebuilt from inventory on every update.
				syncCells();
			}
			if (banner != null) {
				banner.stepFrame();
				if (banner.isFinished()) {
					banner = null;
				}
			}
			if (blinkTimer > 0) {
				blinkTimer--;
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	@Override
	public void selectItem(int i) {
		super.selectItem(i);
		// Opening tab 1 drops the held unit and lights its bag cell.
		if (i == 1) {
			if (heldUnit != null) {
				setSelectedIndex(heldUnit.slot);
			}
			heldUnit = null;
		}
	}

	@Override
	public Vector getChildren() {
		Vector v = super.getChildren();
		if (getSelectedIndex() == 0) {
			for (int i = 0; i < grids.length; ++i) {
				v.addElement(grids[i].createEvent(1001 + i, this));
			}
		}
		return v;
	}

	@Override
	public void onLayerSetting(int id, Object data, AbstractLayer caller) {
		// 2000 is the cost list's message id; its selection is saved under setting 7 and read back
		// by the constructor.
		if (id == 2000) {
			Settings.getInstance().set(7, spawnList.model.selected);
		}
	}

	@Override
	public void syncCells() {
		// Living units are packed to the front; the rest of the array stays null.
		cells = new Item[PlayerUnit.getInstance().inventory.length];
		int i = 0;
		for (int j = 0; j < PlayerUnit.getInstance().inventory.length; ++j) {
			if (PlayerUnit.getInstance().inventory[j] != null && PlayerUnit.getInstance().inventory[j].fitsBattleScreen()) {
				cells[i] = PlayerUnit.getInstance().inventory[j];
				i++;
			}
		}
	}
}
