/*
 * A buff on a unit. applyEffectAt finds or creates the buff for an effect row of table 7, restarts
 * its duration and calls update, which adds the bonuses of every buff not yet applied to the
 * unit's arrays. Unit.tickTimer counts durations down and undoes an expired buff with apply(-1)
 * before dropping it.
 */
package com.privozo.data;

import java.util.Vector;

import com.privozo.engine.Actor;
import com.privozo.game.GameManager;
import com.privozo.util.ByteUtil;

/**
 * 单位身上的增益/状态(buff). 效果行在表 7(/add.dat): shorts [0]种类 [1]等级 [2]特效动作(-1无)
 * [3]持续秒数 之后每两项(码, 加值)一组, 码同复制表: 小于1000为 flags, 小于2000为 attrs, 小于3000为 stats.
 * state: [0] 已加到单位上 [1] 特效位置; values: [0] 效果行 [1] 剩余回合.
 */
public class ActionCallback {
	public UnitData data = new UnitData();
	public byte[] state = new byte[2];
	public int[] values = new int[2];
	public Vector targets = new Vector();

	/**
	 * Sharing these arrays with data lets a saved UnitData carry the buff's state.
	 */
	public ActionCallback() {
		data.bytes = state;
		data.ints = values;
	}

	/**
	 * 存档读回后重新指向 data 的数组
	 */
	public final void load() {
		state = data.bytes;
		values = data.ints;
	}

	/**
	 * 种类 kind, 等级 level(-1 为任意)的效果行, 没有时 -1
	 */
	public static int findEffect(int kind, int level) {
		// Returns the first matching row; a missing table gives -1.
		UnitData[] rows = GameDataLoader.getTable(7);
		for (int i = 0; rows != null && i < rows.length; i++) {
			if (rows[i].shorts[0] == kind && (level == -1 || rows[i].shorts[1] == level)) {
				return i;
			}
		}
		return -1;
	}

	public static void applyEffect(int id, Unit unit) {
		applyEffectAt(id, (byte) 0, unit);
	}

	/**
	 * 给单位加上效果 id(同一效果只保留一个, 重新计时); goPoint 0 脚下 1 身体 2 头顶
	 */
	public static void applyEffectAt(int id, byte goPoint, Unit unit) {
		if (id == -1 || unit == null) {
			return;
		}
		short[] row = GameDataLoader.getTable(7)[id].shorts;
		ActionCallback buff = null;
		// Scanning for a buff with the same row keeps one buff per effect, so a refresh only
		// restarts its timer.
		for (int i = 0; i < unit.buffList.size(); i++) {
			if (((ActionCallback) unit.buffList.elementAt(i)).values[0] == id) {
				buff = (ActionCallback) unit.buffList.elementAt(i);
			}
		}
		if (buff == null) {
			buff = new ActionCallback();
			buff.values[0] = id;
			buff.state[1] = goPoint;
			unit.buffList.addElement(buff);
			// The effect sprite starts only for a new buff, so refreshing does not stack sprites.
			if (row[2] >= 0) {
				unit.hit(row[2], buff);
			}
		}
		// Seconds become ticks: 3 seconds with frameRate 50 gives 3000 / 50 = 60 ticks.
		buff.values[1] = row[3] * 1000 / GameManager.frameRate;
		update(unit);
	}

	/**
	 * source 施放给 target 的效果, 特效在 target 的身体上
	 */
	public static void applyEffectFrom(int id, Unit target, Unit source) {
		applyEffectAt(id, (byte) 1, target);
	}

	/**
	 * 事件 code 触发种类为 code 的效果
	 */
	public static void trigger(int code, Unit unit, Object source) {
		applyEffect(findEffect(code, -1), unit);
	}

	/**
	 * 把还没加上的增益加到单位数值上(loadStats 之后全部重新加)
	 */
	public static void update(Unit unit) {
		for (int i = 0; i < unit.buffList.size(); i++) {
			ActionCallback buff = (ActionCallback) unit.buffList.elementAt(i);
			if (buff.state[0] == 0) {
				buff.apply(unit, 1);
			}
		}
	}

	/**
	 * sign 1 加上, -1 撤销
	 */
	final void apply(Unit unit, int sign) {
		short[] row = GameDataLoader.getTable(7)[values[0]].shorts;
		// Pairs start at index 4; a trailing code without a value is ignored.
		for (int i = 4; i + 1 < row.length; i += 2) {
			int code = row[i];
			int value = row[i + 1] * sign;
			// Example: the pair (1015, 2) with sign 1 adds 2 to attrs[15], and (2009, 5) adds 5 to
			// stats[9].
			if (code < 1000) {
				ByteUtil.setByte(unit.flags, code, (byte) (ByteUtil.getByte(unit.flags, code) + value));
			} else if (code < 2000) {
				ByteUtil.setShort(unit.attrs, code % 1000, (short) (ByteUtil.getShort(unit.attrs, code % 1000) + value));
			} else if (code < 3000) {
				ByteUtil.setInt(unit.stats, code % 1000, ByteUtil.getInt(unit.stats, code % 1000) + value);
			}
		}
		// state[0] records whether the bonus is currently in the unit's numbers, so update does
		// not add it a second time.
		state[0] = (byte) (sign > 0 ? 1 : 0);
	}

	/**
	 * 过一回合, 到期时为真
	 */
	final boolean tick() {
		// A buff with 0 ticks left expires on its first tick.
		values[1]--;
		return values[1] <= 0;
	}

	final byte getGoPoint() {
		return state[1];
	}
}
