package unnamed;

import java.util.Vector;

public class BattleUnit extends Entity {

    public short typeId;
    public byte dirY;
    public byte mode9;
    public short speed;
    public short originX;
    public short originY;
    public short anchorX;
    public short anchorY;
    public short battleStartX;
    public short targetX;
    public short targetY;
    public boolean facingLeft;
    public boolean isTamed;
    public int curValue;
    public int maxValue;
    public int token;
    public int frameCount;
    public GameMap gameMap;
    public GuidedMissile battle;
    public boolean highlighted;
    public String caption;
    public ChatBubble chatBubble;
    public int count;
    public int cooldown2;
    public int hitCount2;
    public int forwardSpeed;
    public int defense;
    public short accel = 0;
    public short hitCount = 0;
    public short scale = 100;
    public short guardTurns = 0;
    public Vector effects = new Vector<>();
    public boolean visible = true;
    public int lastIndex = -1;

    @Override
    public int getTop() {
        return baseY - halfHeight;
    }

    @Override
    public int getBottom() {
        return baseY;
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
        if (maxValue > 0) {
            String move = "" + maxValue;
            // Values above 1,000,000 are shown in thousands, so 2,500,000 becomes "2500k".
            if (maxValue > 1000000) {
                move = maxValue / 1000 + "k";
            }

            return curValue + "/" + move;
        } else {
            return "";
        }
    }

    @Override
    public String getTitle() {
        if (token > 0) {
            String move = "" + token;
            if (token > 1000000) {
                move = token / 1000 + "k";
            }

            return "Lv: " + frameCount + " + " + move + " Exp";
        } else {
            return "Lv: " + frameCount;
        }
    }

    public int scaleByRatio(int value) {
        int totalHP = maxValue;
        // A zero maximum returns value unscaled rather than dividing by zero.
        if (totalHP == 0) {
            return value;
        } else {
            long a = 0L;

            try {
                // Multiplies in long so curValue * value cannot overflow int; the result is capped
                // at value and floored at 0. Example: curValue 30, maxValue 120, value 40 gives
                // 10.
                a = (long) curValue * (long) value / (long) totalHP;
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
     * Coordinates are truncated to short, and the target, anchor, origin and base positions are
     * all reset to the same point.
     */
    public void setPosition(int x, int y) {
        short shortX = (short) x;
        targetX = shortX;
        anchorX = shortX;
        originX = shortX;
        baseX = shortX;
        short shortY = (short) y;
        targetY = shortY;
        anchorY = shortY;
        originY = shortY;
        baseY = shortY;
    }

    public void startBattle(Entity enemy) {
        state = 3;
        timer = 0;
        guardTurns = 0;
        accel = 0;
        hitCount = 0;
        battleStartX = baseX;
        updateRelation(enemy);
        int attackIndex = Log.randomInt(getData().attacks.length);
        int impactIndex = Log.randomInt(getData().impacts.length);
        this.battle = new GuidedMissile(
                getData().attacks[attackIndex],
                this.getLeft(),
                this.getRight(),
                enemy,
                getData().impacts[impactIndex],
                1);
        // Faces left when this unit stands to the right of the enemy.
        facingLeft = baseX > enemy.baseX;
    }

    public Unit2 getData() {
        // Mode 8 swaps in alternate unit types chosen by parity and kind
        if (mode9 == 8) {
            // Even health picks 292 or 291 and odd health picks 284 or 283, depending on whether
            // the base kind is 3.
            if (health % 2 == 0) {
                return GameData.getInstance().unitTypes[typeId].kind == 3
                        ? GameData.getInstance().unitTypes[292]
                        : GameData.getInstance().unitTypes[291];
            }
            return GameData.getInstance().unitTypes[typeId].kind == 3
                    ? GameData.getInstance().unitTypes[284]
                    : GameData.getInstance().unitTypes[283];
        }
        return GameData.getInstance().unitTypes[typeId];
    }

    public void refreshPosition() {
        // Kind 3 units keep their own Y; others snap to the ground of the unit found at their
        // position.
        if (getData().kind != 3) {
            Component component = GameMap.findVisibleUnit(baseX, baseY);
            if (component != null) {
                baseY = component.groundY;
            }
        }

        setPosition(baseX, baseY);
    }

    public boolean isControllable() {
        // && binds tighter than ||, so each mode check pairs only with its own setting.
        return Config2.getInstance().isActive() && mode9 == 3 || Game.getInstance().settings.ownSide && mode9 == 0
                || Game.getInstance().settings.otherSide && mode9 > 0;
    }

    public boolean isDisabled() {
        return getData().kind == 9 || getData().kind == 10 ||
                getData().kind == 11 || Config2.getInstance().isActive() && mode9 == 3 ||
                Game.getInstance().settings.ownSide && mode9 == 0 ||
                Game.getInstance().settings.otherSide && mode9 > 0;
    }

    /**
     * Fields are read in the exact order they appear in the packet, so reads must not be
     * reordered.
     */
    public void readFrom(Packet packet) {
        if (Log.isEnabled()) {
            updateState();
        }

        health = packet.readShort();
        isTamed = packet.readBoolean();
        caption = packet.input.readString();
        short newTypeId = packet.readShort();
        // An out-of-range type id is ignored and the previous typeId is kept.
        if (newTypeId >= 0 && newTypeId < GameData.getInstance().unitTypes.length) {
            typeId = newTypeId;
        }
        setPosition(packet.readShort(), packet.readShort());
        updateAttachments(getData().width, getData().height);
        frameCount = packet.readShort();
        dirY = packet.readByte();
        state = packet.readByte();
        curValue = packet.readInt();
        maxValue = packet.readInt();
        token = packet.readInt();
        mode9 = packet.readByte();
        byte auraCount = packet.readByte();

        // Auras are appended to the existing effects; nothing here clears the list first.
        for (int i = 0; i < auraCount; ++i) {
            Control aura = new Control(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this);
            effects.add(aura);
        }

        if (Log.isEnabled()) {
            version = 3;
        } else {
            version = 2;
        }

        speed = getData().speed;
        // State 4 is kept as received; any other state becomes 2.
        if (state != 4) {
            state = 2;
            updateAi();
        }

    }

    public int getBottomY() {
        return baseY + halfHeight;
    }

}
