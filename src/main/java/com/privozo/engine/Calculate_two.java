package com.privozo.engine;

import com.privozo.data.Unit;
import com.privozo.game.GameScreen;
import com.privozo.util.ByteUtil;

public class Calculate_two extends Calculator {
    @Override
    public final int calcDirection(Unit unit, int targetX, int targetY) {
        int direction = 0;
        if (unit == GameScreen.currentObject) {
            return BattleLogic.directionBetween(unit, unit.getCenterX(), unit.getCenterY(), targetX, targetY);
        }
        int range = unit.getRange();
        // The comparisons are strict. With center x 100 and range 20, 130 gives 15, 70 gives 12,
        // and 120 or 80 give -111.
        if (unit.getCenterX() + range < targetX) {
            direction = 15;
        } else if (unit.getCenterX() - range > targetX) {
            direction = 12;
        } else {
            direction = -111;
        }
        return direction;
    }

    @Override
    public final int calcDamage(Unit unit, Unit unit1, int i) {
        int a2 = ByteUtil.getInt(unit.stats, Unit.DAMAGE_PERCENT);
        ByteUtil.getInt(unit.stats, Unit.DAMAGE_EXTRA);
        // The percent is applied with truncating division. For example, 150 percent of 40 gives
        // 60. A negative result becomes 0.
        int i2 = (a2 * i) / 100;
        if (i2 <= 0) {
            i2 = 0;
        }
        int d = ByteUtil.random(100);
        // A crit happens when the two chance bytes together exceed the roll. For example, 60
        // damage becomes 108 + 100000000.
        if (ByteUtil.getByte(unit.flags, Unit.CRIT_CHANCE) + ByteUtil.getByte(unit.flags, Unit.CRIT_BONUS_CHANCE) > d) {
            // critical hit: 1.8x damage, marked by the large offset
            i2 = ((i2 * 18) / 10) + 100000000;
            // The bonus chance is used up by a crit and stays in place on a normal hit.
            ByteUtil.setByte(unit.flags, Unit.CRIT_BONUS_CHANCE, (byte) 0);
        }
        return i2;
    }

    @Override
    public final void resetTargets(Unit unit) {
        int a2 = ByteUtil.getInt(unit.stats, Unit.TARGET_X);
        int a3 = ByteUtil.getInt(unit.stats, Unit.TARGET_Y);
        // A zero coordinate means no target. The target and wait ticks are cleared only when both
        // coordinates are set and stepAi returns true.
        if (!(a2 == 0 || a3 == 0 || !BattleLogic.stepAi(unit, a2, a3))) {
            ByteUtil.setInt(unit.stats, Unit.TARGET_X, 0);
            ByteUtil.setInt(unit.stats, Unit.TARGET_Y, 0);
            ByteUtil.setShort(unit.attrs, Unit.WAIT_TICKS, (short) 0);
        }
    }

    @Override
    public final boolean canAttack(Unit unit, Unit unit2) {
        // This is wider than the base window (-11, 11) on the same doubled ATTACK_RANGE.
        return BattleLogic.isInRange(unit, unit2, -30, ByteUtil.getShort(unit.attrs, (int) Unit.ATTACK_RANGE) * 2, 60);
    }

    @Override
    public final void onTurnEnd(Unit unit) {
        ByteUtil.getInt(unit.stats, Unit.TARGET_X);
        ByteUtil.getInt(unit.stats, Unit.TARGET_Y);
        // Unlike the base class, the move flags are cleared even when no target is set.
        ByteUtil.setByte(unit.flags, Unit.MOVE_STATE, (byte) 0);
        ByteUtil.setByte(unit.flags, Unit.MOVE_MODE, (byte) 0);
    }

    @Override
    public final boolean canAct(Unit unit) {
        Unit unit2;
        boolean z = false;
        // Only the current object can act here. Every other unit gets false.
        if (unit == GameScreen.currentObject) {
            // In control mode 1, a pending wait uses up one tick and skips the action.
            if (ByteUtil.getByte(GameScreen.currentObject.flags, Unit.AI_MODE) == 1 && ByteUtil.getShort(unit.attrs, (int) Unit.WAIT_TICKS) > 0) {
                short a2 = ByteUtil.getShort(unit.attrs, (int) Unit.WAIT_TICKS);
                ByteUtil.setShort(unit.attrs, Unit.WAIT_TICKS, (short) (a2 - 1));
                return false;
            }
            // This is the starting best squared distance. An enemy counts only if its squared
            // distance is below it.
            int i = 2000000000;
            Unit unit3 = null;
            int i2 = 0;
            while (true) {
                unit2 = unit3;
                int i3 = i;
                if (i2 >= GameScreen.currentLevel.objects.size()) {
                    break;
                }
                Unit unit4 = (Unit) GameScreen.currentLevel.objects.elementAt(i2);
                // Busy units and units on the same team are never candidates.
                if (unit4.isBusy() || ByteUtil.getByte(unit.flags, Unit.TEAM) == ByteUtil.getByte(unit4.flags, Unit.TEAM)) {
                    unit2 = unit3;
                    i = i3;
                } else {
                    short a3 = ByteUtil.getShort(unit.attrs, (int) Unit.SIGHT_RANGE);
                    // The sight box is -s with size 2s on both axes. For example, SIGHT_RANGE 50
                    // gives -50, 100, 100.
                    if (!BattleLogic.isInRange(unit, unit4, -a3, a3 << 1, a3 << 1)) {
                        unit2 = unit3;
                        i = i3;
                    } else {
                        // Squared distance avoids a square root. For example, dx 3 and dy 4 give
                        // 25.
                        int centerX = ((unit.getCenterX() - unit4.getCenterX()) * (unit.getCenterX() - unit4.getCenterX())) + ((unit.getCenterY() - unit4.getCenterY()) * (unit.getCenterY() - unit4.getCenterY()));
                        // Strict less-than means a tie keeps the unit that comes earlier in the
                        // list.
                        if (centerX < i3) {
                            int i4 = centerX;
                            unit2 = unit4;
                            i = i4;
                        } else {
                            unit2 = unit3;
                            i = i3;
                        }
                    }
                }
                i2++;
                unit3 = unit2;
            }
            if (unit2 != null) {
                // It returns true only when a nearest enemy was found and credited with its cost.
                unit.assignTarget(unit2, unit2.getCost(), 1);
                z = true;
            }
        }
        return z;
    }
}
