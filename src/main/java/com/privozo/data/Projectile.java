package com.privozo.data;

import java.util.Vector;

import com.privozo.engine.Actor;
import com.privozo.util.ByteUtil;

/**
 * 飞行道具(箭等), 存在发射者的 projectiles 里. teamData [1]阵营; params [1]发射者标签;
 * info [0]水平中心 [1]底边 [2]剩余寿命 [3]技能(-1普通攻击) [4]表23的行 [5]每回合位移 [6]还能击中的数目.
 * 表23的行: [0]动作 [1]速度 [2]寿命 [3]击中数 [4]宽 [5]高 [6]出手高度 [8]击中特效 [14]音效 [16..18]溅射.
 */
public class Projectile {
	public UnitData data = new UnitData();
	public byte[] teamData = new byte[2];
	public short[] info = new short[7];
	public int[] params = new int[2];
	public Actor actor = null;
	/** 已经击中过的单位, 每个只击中一次 */
	public Vector struck = new Vector();

	public Projectile() {
		data.bytes = teamData;
		data.shorts = info;
		data.ints = params;
	}

	/**
	 * 存档读回后重新指向 data 的数组
	 */
	public final void load() {
		teamData = data.bytes;
		info = data.shorts;
		params = data.ints;
	}

	/**
	 * 按表23的行建立飞行中的精灵
	 */
	public final void prepare() {
		actor = Actor.create(getRow()[0]);
		actor.attach(null, (short) -1);
	}

	private short[] getRow() {
		return GameDataLoader.getFirstEntry(23).shortRows[ByteUtil.getShort(info, 4)];
	}

	public final int getWidth() {
		return getRow()[4];
	}

	public final int getHeight() {
		return getRow()[5];
	}

	/**
	 * 前进一回合
	 */
	public final void step() {
		ByteUtil.setShort(info, 0, (short) (ByteUtil.getShort(info, 0) + ByteUtil.getShort(info, 5)));
		ByteUtil.setShort(info, 2, (short) (ByteUtil.getShort(info, 2) - 1));
		if (actor.active) {
			actor.update();
		}
	}
}
