/*
 * Supplies the default combat rules for a unit, each delegating to BattleLogic or updating
 * movement flags from the unit's stored target. Calculate_two overrides all six.
 */
package com.privozo.engine;

import com.privozo.data.Unit;
import com.privozo.util.ByteUtil;

public abstract class Calculator {
    public int calcDirection(Unit unit, int targetX, int targetY) {
        return BattleLogic.directionToward(unit, targetX, targetY);
    }

    public int calcDamage(Unit unit, Unit target, int power) {
        return BattleLogic.computeBaseDamage(unit, target, power);
    }

    public void resetTargets(Unit unit) {
        int targetX = ByteUtil.getInt(unit.stats, Unit.TARGET_X);
        int targetY = ByteUtil.getInt(unit.stats, Unit.TARGET_Y);
        // A zero in either coordinate means no target, so short-circuiting skips stepAi and the
        // movement flags are cleared. Otherwise they are cleared only when stepAi returns true.
        if (targetX == 0 || targetY == 0 || BattleLogic.stepAi(unit, targetX, targetY)) {
            ByteUtil.setByte(unit.flags, Unit.MOVE_STATE, (byte) 0);
            ByteUtil.setByte(unit.flags, Unit.MOVE_MODE, (byte) 0);
        }
    }

    public boolean canAttack(Unit unit, Unit target) {
        return BattleLogic.isInRange(unit, target, -11, ByteUtil.getShort(unit.attrs, Unit.ATTACK_RANGE) * 2, 11);
    }

    public void onTurnEnd(Unit unit) {
        int targetX = ByteUtil.getInt(unit.stats, Unit.TARGET_X);
        int targetY = ByteUtil.getInt(unit.stats, Unit.TARGET_Y);
        // Only a set target clears the movement flags and any positive wait counter.
        if (targetX != 0 && targetY != 0) {
            ByteUtil.setByte(unit.flags, Unit.MOVE_STATE, (byte) 0);
            ByteUtil.setByte(unit.flags, Unit.MOVE_MODE, (byte) 0);
            if (ByteUtil.getShort(unit.attrs, Unit.WAIT_TICKS) > 0) {
                ByteUtil.setShort(unit.attrs, Unit.WAIT_TICKS, (short) 0);
            }
        }
    }

    public boolean canAct(Unit unit) {
        return BattleLogic.attackNearestEnemy(unit);
    }
}
