package com.privozo.data.com;

import com.privozo.game.GameScreen;

/**
 * 另一种存档方式(GameCore.dataStore): 负责它自己的存档编号, 其余编号由SaveManager存取
 */
public abstract class DataStore {
	/** 保存当前游戏 */
	public abstract void save();

	/** 该编号不属于本存档时返回true */
	public abstract boolean isOtherRecord(int recordId);

	/** 读取存档, 没有存档时返回null */
	public abstract GameScreen load();
}
