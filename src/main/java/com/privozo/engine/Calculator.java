package com.privozo.engine;

import com.privozo.data.Unit;
import com.privozo.util.ByteUtil;

/**
 * These are the default battle rules. Calculate_two overrides all five methods.
 */
public abstract class Calculator {
    public int calcDirection(Unit unit, int targetX, int targetY) {
        return BattleLogic.directionToward(unit, targetX, targetY);
    }

    public int calcDamage(Unit unit, Unit unit2, int i) {
        return BattleLogic.computeBaseDamage(unit, unit2, i);
    }

    public void resetTargets(Unit unit) {
        int a2 = ByteUtil.getInt(unit.stats, Unit.TARGET_X);
        int a3 = ByteUtil.getInt(unit.stats, Unit.TARGET_Y);
        // A zero coordinate means no target. The move flags are cleared when there is no target or
        // when stepAi returns true.
        if (a2 == 0 || a3 == 0 || BattleLogic.stepAi(unit, a2, a3)) {
            ByteUtil.setByte(unit.flags, Unit.MOVE_STATE, (byte) 0);
            ByteUtil.setByte(unit.flags, Unit.MOVE_MODE, (byte) 0);
        }
    }

    public boolean canAttack(Unit unit, Unit unit2) {
        return BattleLogic.isInRange(unit, unit2, -11, ByteUtil.getShort(unit.attrs, (int) Unit.ATTACK_RANGE) * 2, 11);
    }

    public void onTurnEnd(Unit unit) {
        int a2 = ByteUtil.getInt(unit.stats, Unit.TARGET_X);
        int a3 = ByteUtil.getInt(unit.stats, Unit.TARGET_Y);
        // When a target is set, the move flags and any remaining wait ticks are cleared.
        if (a2 != 0 && a3 != 0) {
            ByteUtil.setByte(unit.flags, Unit.MOVE_STATE, (byte) 0);
            ByteUtil.setByte(unit.flags, Unit.MOVE_MODE, (byte) 0);
            if (ByteUtil.getShort(unit.attrs, (int) Unit.WAIT_TICKS) > 0) {
                ByteUtil.setShort(unit.attrs, Unit.WAIT_TICKS, (short) 0);
            }
        }
    }

    public boolean canAct(Unit unit) {
        return BattleLogic.attackNearestEnemy(unit);
    }
}
