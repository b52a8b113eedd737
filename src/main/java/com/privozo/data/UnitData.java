/*
 * Holds one record as typed arrays, one plain and one of rows for each numeric kind, plus strings;
 * every field starts null.
 */
package com.privozo.data;

/**
 * 通用数据记录: 数据表(ResourceManager.parseCellArray)的一行, 也是单位/技能/任务状态的存档块(SaveManager)
 */
public class UnitData {
	public byte[] bytes;
	public short[] shorts;
	public int[] ints;
	public long[] longs;
	public String[] strings;
	public byte[][] byteRows;
	public short[][] shortRows;
	public int[][] intRows;
	public long[][] longRows;
}
