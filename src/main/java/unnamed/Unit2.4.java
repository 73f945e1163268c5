package unnamed;
import java.util.Vector;

public class Unit2 extends Entity {

	public byte kind;
	public byte charges;
	public boolean flagged;
	public Vector children2 = new Vector();
	public Board board;
	public byte alertLevel;
	public Attachment attachment;
	public long deadline;
	public int cooldownTicks;
	public byte activeIndex2 = -1;
	public Frame2[] entries = new Frame2[0];
	public Item[] slots = new Item[19];
	public int cooldown2;
	public byte priority;
	public byte defaultGroup;
	public short baseValue;
	public short targetX;
	public short targetY;
	public Detail detail;
	public long startTime;
	public long lastTime;
	public long endTime;
	public byte stage;
	public Track primaryTrack;
	public Track secondaryTrack;
	public int selectedIndex = -1;
	public Vector extras = new Vector();
	public Vector effects = new Vector();
	public Vector attachments = new Vector();

	private long accelStep;
	private int frame;
	private Control currentOp;

	public int blockState;
	private short moveFlag;

	private int drawTargetLabel(Graphics2 g, int x, int y) {
		if (this.attachment != null) {
			String label = "";
			// Types other than 3, 4 and 5 draw the name with no prefix.
			switch (this.attachment.type) {
			case 5:
				label = "TT-";
				break;
			case 4:
				label = "TP-";
				break;
			case 3:
				label = "TL-";
				break;
			}
			TextStyle.drawRight(TextStyle.modeNormal, g, label + this.attachment.name, x,
					(y - 10), 2, 0xFFFFF600, 0xFF000000);
			return 10;
		} else
			return 0;
	}

	public static Component findVisibleUnit(int x, int y) {
		try {
			Component found = Game.getInstance().map.findAt(x, y);
			// A unit is returned only when its posY differs from y by more than 1. Any exception
			// from the lookup yields null.
			if (found != null && StringUtil.abs(y - found.posY) > 1)
				return found;
		} catch (Exception e) {
		}
		return null;
	}

	private int drawStatusLabel(Graphics2 gfx, int x, int y) {

		if (this.activeIndex2 == 0) {
			if (this.slots[12] != null) {
				String status = this.slots[12].getInfo().name;
				status = status.replaceAll(Strings.nameStripPattern, "").trim();
				status = status.replaceAll(Strings.nameCleanupPattern, "").trim();

				switch (computeRank()) {
				case 13: {
					TextStyle.drawStyled(TextStyle.modeUnderline, gfx, "+" + status + "+", x + 1, y - 9, 2,
							0xFF032C20, 2, 0);
					TextStyle.drawStyled(TextStyle.modeUnderline, gfx, "+" + status + "+", x, y - 10, 2,
							0xFF0BCAA1, 3, 0);
				}
					break;
				case 12: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, "*" + status + "*", x, y - 10, 2, 0xFFBD0221, 3,
							0);
				}
					break;
				case 11: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, ">>" + status + "<<", x, y - 10, 2, 0xFFDF02F0, 2,
							0);
				}
					break;
				case 10: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, "<<" + status + ">>", x, y - 10, 2, 0xFFF6FF00, 3,
							0);
				}
					break;
				case 9: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, status, x, y - 10, 2, 0xFF00FFA2, 3, 0);
				}
					break;
				case 8: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, status, x, y - 10, 2, 0xFF00A8FF, 3, 0);
				}
					break;
				case 7: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, status, x, y - 10, 2, 0xFFFF0000, 4, 0);
				}
					break;
				case 6: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, status, x, y - 10, 2, 0xFFE90375, 4, 0);
				}
					break;
				case 5: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, status, x, y - 10, 2, 0xFFFF6C00, 4, 0);
				}
					break;
				case 4: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, status, x, y - 10, 2, 0xFF028E7F, 5, 0);
				}
					break;
				case 3:
				case 2:
				case 1: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, status, x, y - 10, 2, 0xFF028E7F, 5, 0);
				}
					break;
				default: {
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, status, x, y - 10, 2, 0xFF9D02FF, 2, 0);
				}
				}
				// Rank zero or below still draws the default style but returns y + 2, as if
				// nothing were drawn.
				if (computeRank() > 0) {
					return y - 10;
				}
			}
		} else if (this.activeIndex2 < this.entries.length) {
			Frame2 pendingQuest = this.entries[this.activeIndex2];
			if (pendingQuest.animated) {
				if (pendingQuest.animation != null) {
					x += pendingQuest.animation.offsetX;
					y += pendingQuest.animation.offsetY;
					// Division binds before modulo, so the frame index advances once per
					// frameDuration and wraps. With 100 ms frames and 4 frames, 1250 ms gives 12 %
					// 4 = 0.
					int index = (int) (System.currentTimeMillis() / pendingQuest.animation.frameDuration
							% pendingQuest.animation.frames.length);
					Option2 option = pendingQuest.animation.frames[index];
					if (option != null) {
						gfx.drawImage(gfx, option, 0, x, y, scaleSize(option.getWidth(),
								this.entries[this.activeIndex2].animation.scale), scaleSize(option.getHeight(), this.entries[this.activeIndex2].animation.scale));
					} else {
						IndexSet set = this.entries[this.activeIndex2].animation;
						Sprite sprite = Painter.load(set.frameIds[index]);
						if (sprite != Painter.placeholder) {
							// Once stored here, later calls draw this frame directly without going
							// through Painter again.
							this.entries[this.activeIndex2].animation.frames[index] = new Option2(sprite.getImage());
							GameLoop.cachedTextures.remove(sprite);
						}
					}
					return y;
				}
			} else {
				// A positive color is drawn negated with spaced text and moves the next line up
				// 12. Zero or negative colors are drawn as given and move it up 10.
				if (pendingQuest.color > 0) {
					TextStyle.drawSpacedText(TextStyle.modeUnderline, gfx, pendingQuest.text.trim(), x, y - 10,
							2, -this.entries[this.activeIndex2].color, 3, 1, 1, 3);
					return y - 12;
				} else {
					int color = pendingQuest.color;
					TextStyle.drawStyled(TextStyle.modeStrike, gfx, pendingQuest.text.trim(), x, y - 10, 2,
							color, 3, 0);
					return y - 10;
				}
			}
		}
		return y + 2;
	}

	// Rank of the item held in slot 12; 0 when the slot is empty.
	private int computeRank() {
		// Worked values: id 130 gives 7 and id 125 gives 2, but ids 124, 345 and 535 map to 12, 13
		// and 11 instead of 1, 222 and 412. Ids below 124 give zero or a negative rank.
		return this.slots[12] != null
				? (this.slots[12].id == 535 ? 11
						: (this.slots[12].id == 124 ? 12
								: (this.slots[12].id == 345 ? 13 : this.slots[12].id - 123)))
				: 0;
	}

	private void placeAt2(int newX, int newY) {
		this.targetX = (short) newX;
		this.targetY = (short) newY;
		// Unlike resetToDefault, this uses blockState 2 and also clears accelStep.
		this.blockState = 2;
		this.accelStep = 0L;
		this.mode = 7;
	}

	private void updateAttachments() {
		// The current attack is dropped first so it never receives hitTarget in the loop below.
		this.attachments.removeElement(this.currentAttack);

		// The loop walks backwards so removing a finished move does not skip the one after it.
		for (int index = this.attachments.size() - 1; index >= 0; --index) {
			AttackMove move = (AttackMove) this.attachments.elementAt(index);
			move.hitTarget(this);
			if (move.isFinished()) {
				this.attachments.removeElement(move);
			}
		}

	}

	private int drawStatusIcons(Graphics2 gfx, int x, int y) {
		int index = 0;

		AttackMove countdownMove = null;
		AttackMove effectMove = null;
		// The scan stops at the first move of type 84 or 85. Only that one is shown, even if the
		// other type appears later.
		for (; index < this.attachments.size(); ++index) {
			AttackMove move = (AttackMove) this.attachments.elementAt(index);
			if (move.typeId == 84) {
				countdownMove = move;
				break;
			}

			if (move.typeId == 85) {
				effectMove = move;
				break;
			}
		}

		if (effectMove != null) {
			// The label rises as frameIndex grows: above 24 it is 15 up, above 19 it is 10 up,
			// above 14 it is 5 up. At 14 or below nothing is drawn.
			if (effectMove.frameIndex > 24) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.effectLabel, x, y - 15, 2, 0xFFFFFFFF, 0xFF97F8A0,
						0, 8);
			} else if (effectMove.frameIndex > 19) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.effectLabel, x, y - 10, 2, 0xFFFFFFFF, 0xFF97F8A0, 0,
						8);
			} else if (effectMove.frameIndex > 14) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.effectLabel, x, y - 5, 2, 0xFFFFFFFF, 0xFF97F8A0, 0,
						8);
			}
		} else if (countdownMove != null) {
			if (countdownMove.frameIndex > 24) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.countdownLabel + " " + getCountdown(), x, y - 15, 2,
						0xFFFFFFFF, 0xFF00FFFF, 0, 8);
			} else if (countdownMove.frameIndex > 19) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.countdownLabel + " " + getCountdown(), x, y - 10, 2,
						0xFFFFFFFF, 0xFF00FFFF, 0, 8);
			} else if (countdownMove.frameIndex > 14) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.countdownLabel + " " + getCountdown(), x, y - 5, 2,
						0xFFFFFFFF, 0xFF00FFFF, 0, 8);
			}
		} else {
			if (this.kind == 0) {
				if (this.flagged) {
					TextStyle.drawStyled(TextStyle.modeItalic, gfx, Strings.flaggedLabel, x, y - 13, 2,
							0xFFFF33B9, 4, 1);
				} else if (this.alertLevel == 1) {
					TextStyle.drawStyled(TextStyle.modeItalic, gfx, Strings.alertLabel, x, y - 13, 2,
							0xFFFF33FF, 4, 1);
				} else if (this.charges > 0) {
					TextStyle.drawStyled(TextStyle.modeItalic, gfx, Strings.chargedLabel, x, y - 13, 2,
							0xFFFFFFFF, 4, 1);
				}
			} else if (this.kind == 1) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.firstKindLabel, x, y - 14, 2, 0xFFFFFFFF,
						0xFFFFF600, 0, 20);
			} else if (this.kind == 2) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.secondKindLabel, x, y - 14, 2, 0xFFFFFFFF,
						0xFFFFF600, 0, 20);
			} else if (this.kind == 3) {
				TextStyle.drawRounded(TextStyle.modeStrike, gfx, Strings.thirdKindLabel, x, y - 5, 2, 0xFFFFFFFF,
						0xFFFFF600, 0, 20);
			}
		}

		// The same height is returned whether or not anything was drawn.
		return y - 13;
	}

	private void resetToDefault() {
		this.mode = 7;
		this.targetX = this.holdPosX;
		this.targetY = this.holdPosY;
		this.blockState = 1;
	}

	private void captureSnapshot() {
		if (AppController.getInstance().gameHeight % 4 == 0) {
			// At most three snapshots are kept, and the oldest is dropped first. A snapshot is
			// taken only when gameHeight is a multiple of 4.
			if (this.children2.size() >= 3) {
				this.children2.remove(0);
			}

			Unit2 copy = new Unit2();
			copy.setPosition(this.holdPosX, this.holdPosY);
			copy.mode = this.mode;
			copy.state = this.state;
			copy.priority = this.priority;
			copy.defaultGroup = this.defaultGroup;
			// addAll copies references, so each snapshot shares its effect objects with this unit.
			copy.effects.addAll(this.effects);
			this.children2.add(copy);
		}

		// The cooldown drops on every call, snapshot or not, and stops at zero.
		if (this.cooldown2 > 0) {
			--this.cooldown2;
		}

	}
}
