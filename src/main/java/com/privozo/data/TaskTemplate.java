/*
 * A task template read from task.fat. load fills the numbers, the texts and the grouped event
 * lists in one pass over the buffer, and the constants name positions within those arrays. Several
 * constants are aliases for the same slot.
 */
package com.privozo.data;

import com.privozo.util.ByteUtil;

/**
 * 任务模板(task.fat中的一项): 数值(data), 文字(texts)和各阶段插入剧情队列的事件(events)
 */
public class TaskTemplate {
	/** data中的下标 */
	public static final int ID = 0;
	/** 模板在GameDataLoader.taskTemplates中的位置, 加载时写入 */
	public static final int INDEX = 1;
	public static final int idIndex = INDEX;
	/** 前置任务id, <=0为没有 */
	public static final int PREREQUISITE = 2;
	/** 发布任务的NPC */
	public static final int GIVER_NPC = 3;
	public static final int NPC_INDEX = GIVER_NPC;
	/** 任务类型: 0 按目标id, 1 按事件键, 4 拜访NPC */
	public static final int TYPE = 4;
	public static final int TARGET_ID = 5;
	public static final int EVENT_KEY = 6;
	/** 类型4要拜访的NPC, -1为没有 */
	public static final int TARGET_NPC_1 = 7;
	public static final int TARGET_NPC_2 = 8;
	public static final int TARGET_NPC_3 = 9;
	/** 交任务的NPC, -1为没有 */
	public static final int FINISH_NPC = 10;
	/** 完成后切换的地图, -1为不切换 */
	public static final int TARGET_MAP = 11;
	/** 完成后尝试开始的任务, -1为没有 */
	public static final int NEXT_TASK = 12;

	/** texts中的下标 */
	public static final int NAME = 0;
	public static final int NAME_INDEX = NAME;
	public static final int nameIndex = NAME;
	public static final int descIndex = 1;

	/** events中的下标 */
	public static final int START_EVENTS = 0;
	public static final int FINISH_EVENTS = 1;
	public static final int TARGET_1_EVENTS = 2;
	public static final int TARGET_2_EVENTS = 3;
	public static final int TARGET_3_EVENTS = 4;

	public short[] data;
	public String[] texts;
	public EventPacket[][] events;

	/**
	 * 按位置取模板
	 */
	public static TaskTemplate byIndex(int index) {
		// Takes the position recorded at INDEX, not the task ID.
		return (TaskTemplate) GameDataLoader.taskTemplates.elementAt(index);
	}

	public short get(int index) {
		return data[index];
	}

	public String getText(int index) {
		return texts[index];
	}

	/**
	 * 读取模板. 格式: [i16 n][n个i16 data], [i16 n][n个([i16 len][len字节文字])],
	 * [i16 事件组数][每组: [i16 n][n个([i16 len][len字节事件])]], 事件格式见EventPacket.readFrom
	 */
	public void load(byte[] buf, int off, int len) {
		// pos moves forward from off through three counted sections, and each count is a two-byte
		// short.
		int pos = off;
		int n = ByteUtil.readShort(buf, pos);
		pos += 2;
		data = new short[n];
		for (int i = 0; i < n; i++) {
			data[i] = ByteUtil.readShort(buf, pos);
			pos += 2;
		}
		n = ByteUtil.readShort(buf, pos);
		pos += 2;
		texts = new String[n];
		for (int i = 0; i < n; i++) {
			// Each text advances pos by its 2-byte length prefix plus its bytes, so a 5-byte name
			// moves pos 7 bytes.
			int length = ByteUtil.readShort(buf, pos);
			texts[i] = ByteUtil.decodeString(buf, pos + 2, length);
			pos += 2 + length;
		}
		n = ByteUtil.readShort(buf, pos);
		pos += 2;
		// Groups are indexed by START_EVENTS and the other event constants; a count of 0 gives an
		// empty group.
		events = new EventPacket[n][];
		for (int i = 0; i < n; i++) {
			int count = ByteUtil.readShort(buf, pos);
			pos += 2;
			events[i] = new EventPacket[count];
			for (int j = 0; j < count; j++) {
				int length = ByteUtil.readShort(buf, pos);
				// Each event is copied into its own array because EventPacket.readFrom reads its
				// type at index 0.
				byte[] entry = new byte[length];
				System.arraycopy(buf, pos + 2, entry, 0, length);
				events[i][j] = new EventPacket();
				events[i][j].readFrom(entry);
				pos += 2 + length;
			}
		}
	}
}
