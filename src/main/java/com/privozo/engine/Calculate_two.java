/*
 * Overrides the default unit combat rules with alternatives: a coarse left or right direction for
 * non-current units, percent-based damage with a one-shot critical bonus, and a wider attack
 * window. canAct runs a target search only for GameScreen.currentObject, picking the nearest enemy
 * within sight among the current level's objects.
 */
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
    public final int calcDamage(Unit unit, Unit target, int power) {
        int percent = ByteUtil.getInt(unit.stats, Unit.DAMAGE_PERCENT);
        ByteUtil.getInt(unit.stats, Unit.DAMAGE_EXTRA);
        int damage = (percent * power) / 100;
        if (damage <= 0) {
            damage = 0;
        }
        int roll = ByteUtil.random(100);
        if (ByteUtil.getByte(unit.flags, Unit.CRIT_CHANCE) + ByteUtil.getByte(unit.flags, Unit.CRIT_BONUS_CHANCE) > roll) {
            // critical hit: 1.8x damage, marked by the large offset
            damage = ((damage * 18) / 10) + 100000000;
            // Clearing the bonus chance means it helps at most one critical roll.
            ByteUtil.setByte(unit.flags, Unit.CRIT_BONUS_CHANCE, (byte) 0);
        }
        return damage;
    }

    @Override
    public final void resetTargets(Unit unit) {
        int targetX = ByteUtil.getInt(unit.stats, Unit.TARGET_X);
        int targetY = ByteUtil.getInt(unit.stats, Unit.TARGET_Y);
        // Only a nonzero target that stepAi reports true for is cleared, together with the wait
        // counter. The base class clears movement flags instead.
        if (!(targetX == 0 || targetY == 0 || !BattleLogic.stepAi(unit, targetX, targetY))) {
            ByteUtil.setInt(unit.stats, Unit.TARGET_X, 0);
            ByteUtil.setInt(unit.stats, Unit.TARGET_Y, 0);
            ByteUtil.setShort(unit.attrs, Unit.WAIT_TICKS, (short) 0);
        }
    }

    @Override
    public final boolean canAttack(Unit unit, Unit target) {
        // This is the same check as the base class, but with a -30 and 60 window instead of -11
        // and 11.
        return BattleLogic.isInRange(unit, target, -30, ByteUtil.getShort(unit.attrs, Unit.ATTACK_RANGE) * 2, 60);
    }

    @Override
    public final void onTurnEnd(Unit unit) {
        ByteUtil.getInt(unit.stats, Unit.TARGET_X);
        ByteUtil.getInt(unit.stats, Unit.TARGET_Y);
        // Movement flags are cleared on every turn end here, whether or not a target is set.
        ByteUtil.setByte(unit.flags, Unit.MOVE_STATE, (byte) 0);
        ByteUtil.setByte(unit.flags, Unit.MOVE_MODE, (byte) 0);
    }

    @Override
    public final boolean canAct(Unit unit) {
        Unit nearest;
        boolean found = false;
        if (unit == GameScreen.currentObject) {
            // In AI mode 1, a positive wait counter uses up the call: it drops by one and the unit
            // does not act.
            if (ByteUtil.getByte(GameScreen.currentObject.flags, Unit.AI_MODE) == 1 && ByteUtil.getShort(unit.attrs, Unit.WAIT_TICKS) > 0) {
                short waitTicks = ByteUtil.getShort(unit.attrs, Unit.WAIT_TICKS);
                ByteUtil.setShort(unit.attrs, Unit.WAIT_TICKS, (short) (waitTicks - 1));
                return false;
            }
            // This starts above any expected squared distance, so the first in-range enemy wins.
            int nearestDistance = 2000000000;
            Unit nearestSoFar = null;
            int index = 0;
            while (true) {
                nearest = nearestSoFar;
                int distanceSoFar = nearestDistance;
                if (index >= GameScreen.currentLevel.objects.size()) {
                    break;
                }
                Unit other = (Unit) GameScreen.currentLevel.objects.elementAt(index);
                // Busy units and units on the unit's own team are never candidates.
                if (other.isBusy() || ByteUtil.getByte(unit.flags, Unit.TEAM) == ByteUtil.getByte(other.flags, Unit.TEAM)) {
                    nearest = nearestSoFar;
                    nearestDistance = distanceSoFar;
                } else {
                    short sightRange = ByteUtil.getShort(unit.attrs, Unit.SIGHT_RANGE);
                    if (!BattleLogic.isInRange(unit, other, -sightRange, sightRange << 1, sightRange << 1)) {
                        nearest = nearestSoFar;
                        nearestDistance = distanceSoFar;
                    } else {
                        // Squared distance avoids a square root: for offsets 3 and 4 it is 25. The
                        // strict comparison keeps the earliest object when two are equally near.
                        int distance = ((unit.getCenterX() - other.getCenterX()) * (unit.getCenterX() - other.getCenterX())) + ((unit.getCenterY() - other.getCenterY()) * (unit.getCenterY() - other.getCenterY()));
                        if (distance < distanceSoFar) {
                            nearest = other;
                            nearestDistance = distance;
                        } else {
                            nearest = nearestSoFar;
                            nearestDistance = distanceSoFar;
                        }
                    }
                }
                index++;
                nearestSoFar = nearest;
            }
            if (nearest != null) {
                // Only the nearest candidate is assigned. Non-current units and empty searches
                // leave found false.
                unit.assignTarget(nearest, nearest.getCost(), 1);
                found = true;
            }
        }
        return found;
    }
}
