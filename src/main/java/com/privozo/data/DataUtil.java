/*
 * Builds a menu item's frames by taking, in order, the first entry of each table numbered in the
 * row.
 */
package com.privozo.data;

/**
 * 数据辅助: 把一行编号转成菜单项的帧列表.
 */
public final class DataUtil {

	private DataUtil() {
	}

	/**
	 * 每个编号取对应数据表的第一条记录, 作为一帧 (MenuItem.frames).
	 */
	public static UnitData[] toSprites(short[] row) {
		UnitData[] frames = new UnitData[row.length];
		for (int i = 0; i < row.length; i++) {
			frames[i] = GameDataLoader.getFirstEntry(row[i]);
		}
		return frames;
	}
}
