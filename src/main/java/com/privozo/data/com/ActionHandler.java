package com.privozo.data.com;

import com.privozo.data.Unit;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;

/**
 * Base for unit actions. Subclasses must supply execute, the damage and kill hooks, draw, isValid and the
 * enter, exit and death hooks. The other hooks do nothing unless overridden.
 */
public abstract class ActionHandler {
    public static int defaultDuration = 5000;

    public abstract void execute();

    public static void init() {
    }

    public static void resetState(Unit self) {
        // Writes 1 into the unit's ACTION_STATE int slot. Nothing else about the unit is touched.
        ByteUtil.setInt(self.stats, Unit.ACTION_STATE, 1);
    }

    public void onStart(Unit self) {
    }

    public void addExperience(Unit self, int exp) {
    }

    public abstract void onKilled(Unit self, Unit killer);

    public abstract void onDamaged(Unit attacker, Unit self, int damage);

    public abstract void draw(Graphics g, Unit self, int x, int y);

    public void onEnd(Unit self) {
    }

    public abstract void onKill(Unit self, Unit victim);

    public void onHit(Unit self) {
    }

    public void onMiss(Unit self) {
    }

    public abstract boolean isValid(Unit unit);

    public abstract void onEnter(Unit unit);

    public abstract void onExit(Unit unit);

    public abstract void onDeath(Unit unit);

    public void onRespawn(Unit unit) {
    }

    public int getCost(Unit self) {
        // The cost comes from the acting unit's own COST slot, not from the handler.
        return ByteUtil.getInt(self.stats, Unit.COST);
    }
}
