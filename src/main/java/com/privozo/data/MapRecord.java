package com.privozo.data;

/**
 * 存档中的一条地图记录(GameDataLoader.pendingList), 内容保存在data中
 */
public class MapRecord {
	public UnitData data;

	/**
	 * 读档后调用; 记录直接放在data中, 没有要重新指向的数组
	 */
	public void load() {
	}
}
