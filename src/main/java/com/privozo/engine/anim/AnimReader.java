/*
 * Reads an animation file from a stream into AnimData. It fills only the short tables
 * (frameTableA, shortOps, shortRegion), so the byte variants stay null. Each part pool is appended
 * to one flat shortOps array, and opRanges records where that pool starts and ends. An IOException
 * prints the path and returns null.
 */
package com.privozo.engine.anim;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 读取动画文件(/man/N.bin), 全部数值为大端i16:
 * [variant][u8 effectEnabled],
 * [方向数] 每方向(起始帧, 结束帧),
 * [帧数] 每帧(帧组下标, 时长, dx, dy),
 * [帧组数] 每组[部件数] 每部件(区域下标, x, y, 标志),
 * [区域数] 每区域(x, y, 宽, 高),
 * [高度][x偏移]
 */
public class AnimReader {
	public static AnimData read(String path, DataInputStream in) {
		AnimData data = new AnimData();
		try {
			data.variant = in.readShort();
			// Any nonzero byte counts as enabled.
			data.effectEnabled = in.readUnsignedByte() != 0;
			data.seqTable = readShorts(in, 2);
			data.frameTableA = readShorts(in, 4);
			int pools = in.readShort();
			data.opRanges = new short[pools * 2];
			short[] ops = new short[0];
			for (int i = 0; i < pools; i++) {
				short[] parts = readShorts(in, 4);
				// Example: pools of 2 and 3 parts give 20 shorts in shortOps and opRanges {0, 8,
				// 8, 20}.
				short[] joined = new short[ops.length + parts.length];
				System.arraycopy(ops, 0, joined, 0, ops.length);
				System.arraycopy(parts, 0, joined, ops.length, parts.length);
				data.opRanges[i * 2] = (short) ops.length;
				data.opRanges[i * 2 + 1] = (short) joined.length;
				ops = joined;
			}
			data.shortOps = ops;
			data.shortRegion = readShorts(in, 4);
			data.extents = new short[] { in.readShort(), in.readShort() };
			in.close();
		} catch (IOException e) {
			System.out.println("动画文件读取失败：" + path);
			return null;
		}
		return data;
	}

	/**
	 * [i16 n] 然后n组, 每组size个i16
	 */
	private static short[] readShorts(DataInputStream in, int size) throws IOException {
		// A count of zero yields an empty array.
		short[] values = new short[in.readShort() * size];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readShort();
		}
		return values;
	}
}
