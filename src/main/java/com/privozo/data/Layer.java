package com.privozo.data;

/**
 * 存档中的一组层数据(GameDataLoader.vectorGroups[0]), 内容保存在data中
 */
public class Layer {
	public UnitData data;

	/**
	 * 读档后调用; 层数据直接放在data中, 没有要重新指向的数组
	 */
	public void load() {
	}
}
