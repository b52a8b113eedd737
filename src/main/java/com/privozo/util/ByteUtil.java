/*
 * Static helpers and global state. Most methods are thin aliases that read or write one array
 * element. The rest cover GameDataLoader table lookups, a modulo random, rectangle and point hit
 * tests, big-endian packing and reading, UTF-8 string conversion, and array append or remove that
 * returns new arrays. A few platform queries return fixed answers. The fields hold the font
 * metrics, the pause and mute flags, the screen profile and one shared Random, all as plain
 * unsynchronized statics.
 */
package com.privozo.util;

import java.util.Random;

import com.privozo.data.GameDataLoader;
import com.privozo.data.UnitData;

/**
 * 公共工具类: 数组读写, 大端字节打包与读取, 随机数, 矩形判断, 以及全局的字体和声音设置 (旧名 GameConfig).
 */
public final class ByteUtil {

	/** 当前字体 (FontManager.getInstance()) */
	public static FontManager font = null;
	/** 一个汉字的宽度 */
	public static int charWidth = 0;
	/** 字体高度 */
	public static byte fontHeight = 0;
	/** 暂停标志 */
	public static boolean paused = false;
	/** 音效/音乐静音标志, true 为静音 */
	public static boolean soundMuted = false;
	public static boolean musicMuted = false;
	/** 按屏幕尺寸选定的机型编号 0..11 */
	public static int profile = 0;
	public static boolean slot0Hidden = false;
	public static boolean slot1Hidden = false;
	/**
	 * Created without a seed, so the sequence differs from run to run.
	 */
	public static Random random = new Random();

	/**
	 * The constructor is private, so the class is used only through its static members.
	 */
	private ByteUtil() {
	}

	// ---------------- 数组元素读写 ----------------

	public static byte getByte(byte[] a, int i) {
		// All accessors index directly: a bad index throws ArrayIndexOutOfBoundsException and a
		// null array throws NullPointerException.
		return a[i];
	}

	public static void setByte(byte[] a, int i, byte v) {
		a[i] = v;
	}

	public static short getShort(short[] a, int i) {
		return a[i];
	}

	public static void setShort(short[] a, int i, short v) {
		a[i] = v;
	}

	public static int getInt(int[] a, int i) {
		return a[i];
	}

	public static void setInt(int[] a, int i, int v) {
		a[i] = v;
	}

	public static int get(int[] a, int i) {
		return a[i];
	}

	public static short get(short[] a, int i) {
		return a[i];
	}

	public static void set(short[] a, int i, short v) {
		a[i] = v;
	}

	public static void set(int[] a, int i, int v) {
		a[i] = v;
	}

	public static void set(byte[] a, int i, byte v) {
		a[i] = v;
	}

	public static void set(byte[] a, int i, boolean v) {
		// True stores 1 and false stores 0; the boolean readers below treat any nonzero byte as
		// true.
		a[i] = (byte) (v ? 1 : 0);
	}

	public static short getValue(short[] a, int i) {
		return a[i];
	}

	public static int getValue(int[] a, int i) {
		return a[i];
	}

	public static void setValue(byte[] a, int i, byte v) {
		a[i] = v;
	}

	public static void setValue(short[] a, int i, short v) {
		a[i] = v;
	}

	public static short getAttr(short[] a, int i) {
		return a[i];
	}

	public static void setAttr(short[] a, int i, short v) {
		a[i] = v;
	}

	public static int getStat(int[] a, int i) {
		return a[i];
	}

	public static void setStat(int[] a, int i, int v) {
		a[i] = v;
	}

	public static boolean getFlag(byte[] a, int i) {
		return a[i] != 0;
	}

	public static byte readFlag(byte[] a, int i) {
		// Unlike getFlag, this returns the raw byte, so values other than 0 and 1 come through
		// unchanged.
		return a[i];
	}

	public static boolean hasFlag(byte[] a, int i) {
		return a[i] != 0;
	}

	public static boolean isSet(byte[] a, int i) {
		return a[i] != 0;
	}

	public static boolean getBit(byte[] a, int i) {
		return a[i] != 0;
	}

	public static boolean getBool(byte[] a, int i) {
		return a[i] != 0;
	}

	public static void setFlag(byte[] a, int i, boolean v) {
		a[i] = (byte) (v ? 1 : 0);
	}

	public static void setBit(byte[] a, int i, boolean v) {
		a[i] = (byte) (v ? 1 : 0);
	}

	public static void setBit(byte[] a, int i, byte v) {
		a[i] = v;
	}

	public static void setBoolean(byte[] a, int i, boolean v) {
		a[i] = (byte) (v ? 1 : 0);
	}

	public static void setBits(byte[] a, int i, boolean v) {
		a[i] = (byte) (v ? 1 : 0);
	}

	public static String getString(String[] a, int i) {
		return a[i];
	}

	public static String readString(String[] a, int i) {
		return a[i];
	}

	public static Object payloadAt(Object[] a, int i) {
		return a[i];
	}

	public static int valueAt(short[] a, int i) {
		return a[i];
	}

	public static int toInt(short v) {
		// Widening keeps the sign: (short) -1 becomes -1, not 65535.
		return v;
	}

	// ---------------- 数据表单元 ----------------

	public static byte getByteAttr(int table, int row, int idx) {
		// Indexes the table by row and then the field array; a row whose array is null throws
		// NullPointerException.
		return GameDataLoader.getTable(table)[row].bytes[idx];
	}

	public static short getShortAttr(int table, int row, int idx) {
		return GameDataLoader.getTable(table)[row].shorts[idx];
	}

	public static int getIntAttr(int table, int row, int idx) {
		return GameDataLoader.getTable(table)[row].ints[idx];
	}

	public static short[] getShortArrayAttr(int table, int row, int idx) {
		return GameDataLoader.getTable(table)[row].shortRows[idx];
	}

	/**
	 * 记录位置: a[i] = index
	 */
	public static void putIndex(short[] a, int i, short index) {
		a[i] = index;
	}

	// ---------------- 数学 ----------------

	public static int abs(int v) {
		// abs(Integer.MIN_VALUE) stays negative because its negation overflows.
		return v < 0 ? -v : v;
	}

	/**
	 * [0, n) 内的随机整数
	 */
	public static int random(int n) {
		// Masking the sign bit makes the value nonnegative before the %. For example, nextInt -5
		// masks to 2147483643, which gives 3 for n 10. n must be positive; n 0 throws
		// ArithmeticException.
		return (random.nextInt() & 0x7FFFFFFF) % n;
	}

	public static int randomInt(int n) {
		return random(n);
	}

	public static int randomBelow(int n) {
		return random(n);
	}

	/**
	 * 布局坐标: v 为 total 的百分比
	 */
	public static int scale(short v, int total) {
		// Multiplying before dividing keeps precision: v 25 with total 960 gives 240. Negative
		// results round toward zero.
		return v * total / 100;
	}

	/**
	 * 两个矩形是否相交 (右/下边不含)
	 */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// The strict comparisons make touching edges miss: a rectangle at x 0 of width 10 and one
		// at x 10 of width 5 do not intersect.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public static boolean hitTest(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return intersects(x1, y1, w1, h1, x2, y2, w2, h2);
	}

	public static boolean inRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return intersects(x1, y1, w1, h1, x2, y2, w2, h2);
	}

	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return intersects(x1, y1, w1, h1, x2, y2, w2, h2);
	}

	/**
	 * 点(px,py)是否在矩形内 (右/下边不含); 宽或高为0时不命中
	 */
	public static boolean hitTest(int px, int py, int rx, int ry, int w, int h) {
		return px >= rx && px < rx + w && py >= ry && py < ry + h;
	}

	// ---------------- 大端字节读取 ----------------

	public static short readShort(byte[] b, int off) {
		// Masking each byte with 0xFF stops sign extension. Bytes 0x12 0x34 give 0x1234, and 0xFF
		// 0xFE give -2 after the short cast.
		return (short) (((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF));
	}

	public static short readCount(byte[] b, int off) {
		return readShort(b, off);
	}

	public static int readInt(byte[] b, int off) {
		return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
	}

	public static long readLong(byte[] b, int off) {
		// The low word is masked to unsigned so its sign bit does not fill the high 32 bits with
		// ones.
		return ((long) readInt(b, off) << 32) | (readInt(b, off + 4) & 0xFFFFFFFFL);
	}

	public static String decodeString(byte[] b) {
		return decodeString(b, 0, b.length);
	}

	public static String decodeString(byte[] b, int off, int len) {
		try {
			// UTF-8 is a standard charset on every JVM, so the platform-default fallback is not
			// taken there.
			return new String(b, off, len, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return new String(b, off, len);
		}
	}

	public static String readString(byte[] b, int off, int len) {
		return decodeString(b, off, len);
	}

	// ---------------- 大端字节打包 ----------------

	public static byte[] packShort(int v) {
		// Only the low 16 bits are kept: 0x12345 packs to 0x23 0x45.
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	public static byte[] packInt(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	public static byte[] intToBytes(int v) {
		return packInt(v);
	}

	public static byte[] packLong(long v) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Byte i takes the bits from 56 - 8i upward, so the most significant byte comes first,
			// matching readLong.
			b[i] = (byte) (v >> (56 - i * 8));
		}
		return b;
	}

	public static byte[] encode(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	/**
	 * 字符串转字节; null 返回 null
	 */
	public static byte[] packString(String s) {
		return s == null ? null : encode(s);
	}

	// ---------------- 数组增删 ----------------

	public static byte[] append(byte[] a, byte[] b) {
		// If one side is null, the other array is returned itself, not a copy, so writes to the
		// result reach the caller's array. Both null gives null.
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	public static byte[] appendBytes(byte[] a, byte[] b) {
		return append(a, b);
	}

	public static short[] append(short[] a, short v) {
		if (a == null) {
			// A null array starts a new one-element array; otherwise the copy is one element
			// longer.
			return new short[] { v };
		}
		short[] r = new short[a.length + 1];
		System.arraycopy(a, 0, r, 0, a.length);
		r[a.length] = v;
		return r;
	}

	public static short[] appendShort(short[] a, short v) {
		return append(a, v);
	}

	public static byte[] appendByte(byte[] a, byte v) {
		return append(a, new byte[] { v });
	}

	public static short[] removeAt(short[] a, int idx) {
		return removeRange(a, idx, 1);
	}

	public static short[] removeRange(short[] a, int pos, int count) {
		// Copies the elements before pos and after pos + count. For example, {1,2,3,4,5} with pos
		// 1 and count 2 gives {1,4,5}. An out-of-range pos or count throws.
		short[] r = new short[a.length - count];
		System.arraycopy(a, 0, r, 0, pos);
		System.arraycopy(a, pos + count, r, pos, a.length - pos - count);
		return r;
	}

	// ---------------- 平台 ----------------

	public static int getStringWidth(String s) {
		return FontManager.stringWidth(s);
	}

	/**
	 * 触屏界面
	 */
	public static boolean isModal() {
		// Always true, and hasExtraUi and showCounters likewise return a fixed true.
		return true;
	}

	public static boolean hasExtraUi() {
		return true;
	}

	public static boolean showCounters() {
		return true;
	}

	public static void clear() {
		// This only asks the JVM to run garbage collection; onLoadError does the same.
		System.gc();
	}

	public static void onLoadError() {
		System.gc();
	}
}
