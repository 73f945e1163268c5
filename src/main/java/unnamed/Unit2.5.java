package unnamed;
import java.util.Vector;

// Unit2 类：游戏中的单位实体，继承自 Entity。
// 负责单位按动作队列移动、跳跃与下落等逻辑。
public class Unit2 extends Entity {
	private int prevX;
	private int prevY;
	public short drawX;
	public short drawY;
	public int cooldownTicks;
	public short height;
	public boolean trailEnabled; // 每 20 帧生成一个 Trail
	private byte carriedSpeed; // 连续下行时累积的速度
	public int elapsed;
	public Effect effect;
	public Action target;
	public Action board;
	private short endOffset;
	private int lastAnimFrame;
	public int pathLength;
	public Actor actor;
	public int cooldown;
	public int frameIndex;
	public int moveCost;
	public String label;
	public byte animState; // 1: 悬空, 2: 上移, 3: 有支撑, 4: 下移
	public byte fatigue = -1;
	public Item[] slots = new Item[19];
	public Vector queue = new Vector<>(); // 动作队列
	public Vector pending = new Vector<>();
	public int defaultPhase = 1;

	// 每帧推进移动：朝当前目标动作移动，处理上升、下落与下行阶段；
	// 玩家未斜向移动且位置与 Tracker 不同时返回 true
	private boolean advance() {
		try {
			prevX = posX;
			prevY = this.posY;
			// 每行动1次，耐力变化
			Item equipment = this.slots[10];
			// Fatigue counts up from -1 to at most 51 while slot 10 is filled.
			if (equipment != null && this.fatigue <= 50) {
				this.fatigue++;
			}
			Action action = this.target;
			int dx;
			int dy;
			int movedDiagonally;
			if (action != null) {
				updateSpeedState(action);
				Action current = this.target;
				byte speed = current.speed;
				if (speed != 0) {
					// A longer queue makes the unit move faster.
					dx = speed + queue.size();
					dy = this.target.speed + queue.size();
				} else {
					dx = current.stepX;
					dy = current.stepY;
				}
				Action step = this.target;
				int phase = step.phase;
				if (phase <= 0) {
					short selfX = posX;
					short targetX = step.posX;
					if (selfX != targetX && this.posY != step.posY) {
						// 两个方向都有偏移：按比例斜向移动
						int distX = StringUtil.absDiff(selfX, targetX);
						int distY = StringUtil.absDiff(this.posY, this.target.posY);
						if (distX < dx) {
							dx = distX;
						}
						if (distY < dy) {
							dy = distY;
						}
						if (distX > distY) {
							// Scales the shorter axis by integer division. With distX 30, distY 10
							// and dx 4, dy is 10 / (30 / 4) = 1.
							dy = distY / (distX / dx);
						} else if (distY > distX) {
							dx = distX / (distY / dy);
						}
						MapObject goal = this.target;
						if (goal.posX < posX) {
							dx = -dx;
						}
						if (goal.posY < this.posY) {
							dy = -dy;
						}
						movedDiagonally = 1;
					} else {
						if (StringUtil.distance(selfX, this.posY, targetX, step.posY) < 20) {
							short selfY = this.posY;
							MapObject goal = this.target;
							short targetY = goal.posY;
							if (selfY < targetY) {
								dx = 0;
							} else if (selfY <= targetY) {
								short fromX = posX;
								short toX = goal.posX;
								if (fromX < toX) {
									dy = 0;
								} else if (fromX > toX) {
									dx = -dx;
									dy = 0;
								} else {
									dy = 0;
									dx = 0;
								}
							} else {
								dy = -dy;
								dx = 0;
							}
						} else {
							short selfY = this.posY;
							MapObject goal = this.target;
							short targetY = goal.posY;
							if (selfY < targetY) {
								dx = 0;
							} else if (selfY <= targetY) {
								short fromX = posX;
								short toX = goal.posX;
								if (fromX < toX) {
									dy = 0;
								} else if (fromX > toX) {
									dx = -dx;
									dy = 0;
								} else {
									dy = 0;
									dx = 0;
								}
							} else {
								dy = -dy;
								dx = 0;
							}
						}
						// 不越过目标
						int distX = StringUtil.absDiff(posX, this.target.posX);
						int distY = StringUtil.absDiff(this.posY, this.target.posY);
						// Clamps each axis so the unit stops exactly on the target.
						if (distX < StringUtil.abs(dx)) {
							dx = dx <= 0 ? -distX : distX;
						}
						if (distY < StringUtil.abs(dy)) {
							if (dy > 0) {
								dy = distY;
							} else {
								dy = -distY;
							}
						}
						movedDiagonally = 0;
					}
				} else {
					if (phase > 0) {
						step.destY = step.posY;
						// Quick mode ends the phase at once unless the step is forced.
						if (Settings.getInstance().quickMode && !step.forced) {
							step.phase = 0;
						} else {
							int offsetX = step.posX - posX;
							int offsetY;
							if (step.isRising()) {
								// 上升阶段：逐帧减速，到达顶点后进入下一阶段
								int destY = step.destY;
								short currentY = this.posY;
								// Rise speed is kept in sixteenths. A gap of -3 gives velocity
								// -12, so offsetY is -1 (the shift rounds down) and the remainder
								// is 4. The low four bits carry over to the next tick.
								int velocity = step.velocity = destY - currentY << 2;
								int accumulated = step.remainder + velocity;
								offsetY = accumulated >> 4;
								step.remainder = accumulated & 0xf;
								// Beyond range from baseY the climb is capped by speed; within it,
								// by 10 per tick.
								int maxRise = -(StringUtil.abs(step.baseY - currentY) > step.range ? step.speed : 10);
								if (offsetY < maxRise) {
									offsetY = maxRise;
								}
								// A rise always moves at least one pixel up, so it reaches destY
								// even when the gap is tiny.
								if (offsetY >= 0) {
									offsetY = -1;
								}
								if (this.posY + offsetY <= step.destY) {
									if (step.stopAtPeak) {
										step.phase = 0;
									} else {
										step.delay = 8;
										step.destY = step.posY;
										step.remainder = 0;
										step.velocity = 0;
										step.phase++;
										offsetY = 0;
									}
								}
							} else if (step.isFalling()) {
								// 下落阶段：逐帧加速，落地时生成效果
								MapObject ground = objectAt(posX, this.posY);
								if (ground != null) {
									step.posY = (short) (ground.posY - 1);
								}
								// Fall speed grows by one each tick: 1, 2, 3…
								offsetY = step.velocity + 1;
								step.velocity = offsetY;
								short currentY = this.posY;
								short groundY = step.posY;
								if (currentY + offsetY >= groundY) {
									offsetY = groundY - currentY;
									step.phase = 0;
									Game.getInstance().effects
											.add(new Effect(131, posX, this.posY));
									if (isPlayer()) {
										Vibrator.get().vibrate();
									}
								}
							} else if (step.isDescending()) {
								int delay = step.delay;
								if (delay > 0) {
									// Counts delay down from 8, giving offsets -3, -2, … 4, a
									// small dip and recovery that sums to +4.
									offsetY = 4 - (step.delay = delay - 1);
								} else {
									int destY = step.destY;
									short currentY = this.posY;
									offsetY = destY - currentY;
									MapObject ground = objectAt(posX, currentY + offsetY);
									if (ground != null) {
										step.posY = (short) (ground.posY - 1);
										step.restart(step.baseY, step.range);
									} else {
										step.phase = 0;
									}
								}
							} else {
								offsetY = 0;
							}
							long nextX = posX + offsetX;
							short currentY = this.posY;
							// A blocked cell cancels only the horizontal part; the vertical offset
							// still applies.
							int shiftX = Game.getInstance().map.isBlocked((int) nextX,
									currentY + offsetY) ? 0 : offsetX;
							short newX = (short) (posX + shiftX);
							posX = newX;
							// 横向限制在地图边界内
							if (newX <= 16) {
								posX = 16;
							} else if (newX >= Game.getInstance().mapWidth - 16) {
								posX = (short) (Game.getInstance().mapWidth - 16);
							}
							this.posY += offsetY;
						}
					}
					syncPosition();
					// Phase movement has already changed posX/posY, so the shared step below must
					// add nothing.
					dy = 0;
					movedDiagonally = 0;
					dx = 0;
				}
			} else {
				dy = 0;
				movedDiagonally = 0;
				dx = 0;
			}
			short newX = posX += dx;
			short newY = this.posY += dy;
			drawX = newX;
			drawY = newY;
			if (dy < 0 && dx == 0) {
				animState = 2;
				endFall();
				if (!isPlayer()) {
					facing = 1;
				}
			} else if (dy > 0 && dx == 0) {
				Footsteps.update();
				animState = 4;
				if (!isPlayer()) {
					facing = 0;
				}
				if (objectBelow() == null) {
					Game.getInstance().effects
							.add(new Effect(131, posX, this.posY));
					beginFall();
				}
			} else {
				MapObject below = objectBelow();
				Footsteps.update();
				if (below != null) {
					animState = 3;
					endFall();
				} else {
					animState = 1;
					beginFall();
				}
			}
			MapObject reached = this.target;
			if (reached != null
					&& posX == reached.posX
					&& this.posY == reached.posY || reached == null && queue.size() == 0) {
				this.target = null;
				onTargetReached();
			}
			// 取出队列中的下一个动作
			if (this.target == null && queue.size() > 0) {
				Action next = (Action) queue.firstElement();
				this.target = next;
				// Straight-down steps keep the highest speed seen so far and gain 1 with a 2-in-3
				// chance. Any other step resets it.
				if (posX == next.posX && next.posY > this.posY) {
					byte carried = carriedSpeed;
					byte nextSpeed = next.speed;
					if (carried < nextSpeed) {
						carriedSpeed = nextSpeed;
					}
					if (StringUtil.getRandomInt(3) < 2) {
						carriedSpeed++;
					}
					this.target.speed = carriedSpeed;
				} else {
					carriedSpeed = 0;
				}
				queue.removeElement(this.target);
				updateSpeedState(this.target);
			}
			if (++tickCounter >= 20) {
				tickCounter = 0;
				if (trailEnabled) {
					Trail trail = new Trail(this);
					particles.addElement(trail);
				}
			}
			// True only when both x and y differ from Tracker.
			if (movedDiagonally == 0 && isPlayer()
					&& posX != Tracker.x
					&& this.posY != Tracker.y) {
				return true;
			}
		} catch (Exception e) {}
		return false;
	}
}
