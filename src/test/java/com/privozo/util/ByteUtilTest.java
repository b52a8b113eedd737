/*
 * Checks that ByteUtil writes numbers big-endian and that its read methods return every value
 * written. It covers shorts, ints, longs and strings, records built by appending blocks, and short
 * arrays that grow and shrink.
 */
package com.privozo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Big-endian packing and reading as the save files use them: what pack* writes, read* gives back.
 */
public class ByteUtilTest {

	@Test
	public void numbersPackBigEndianAndReadBack() {
		assertArrayEquals(new byte[] { 0x12, 0x34 }, ByteUtil.packShort(0x1234));
		// Includes the sign boundaries and values whose high byte is 0xFF, so readShort must
		// sign-extend rather than return an unsigned value.
		for (short v : new short[] { 0, 1, -1, 255, 256, Short.MAX_VALUE, Short.MIN_VALUE, -300 }) {
			assertEquals(v, ByteUtil.readShort(ByteUtil.packShort(v), 0));
		}

		assertArrayEquals(new byte[] { 0x12, 0x34, 0x56, 0x78 }, ByteUtil.packInt(0x12345678));
		for (int v : new int[] { 0, -1, 128, 65536, Integer.MAX_VALUE, Integer.MIN_VALUE, -123456789 }) {
			assertEquals(v, ByteUtil.readInt(ByteUtil.packInt(v), 0));
			// intToBytes must produce the same layout as packInt, since readInt decodes both.
			assertEquals(v, ByteUtil.readInt(ByteUtil.intToBytes(v), 0));
		}

		// 4294967296 is 2^32, so only the upper four bytes are non-zero, which catches a readLong
		// that drops the high half.
		for (long v : new long[] { 0L, -1L, 0x0102030405060708L, Long.MIN_VALUE, Long.MAX_VALUE, 4294967296L }) {
			byte[] b = ByteUtil.packLong(v);
			assertEquals(8, b.length);
			assertEquals(v, ByteUtil.readLong(b, 0));
		}
	}

	@Test
	public void stringsPackAndReadBackWithTheirLength() {
		// Mixes non-ASCII and ASCII characters; the length passed to readString is the packed byte
		// count, not the character count.
		byte[] b = ByteUtil.packString("第1关 Level");
		assertEquals("第1关 Level", ByteUtil.readString(b, 0, b.length));
		assertEquals("第1关 Level", ByteUtil.decodeString(b));
		assertNull(ByteUtil.packString(null));
	}

	@Test
	public void appendedRecordsReadBackInOrderAtTheirOffsets() {
		// The way SaveManager and GameCore build a record: blocks appended one after another.
		byte[] data = null;
		// appendBytes and append accept a null start and begin a new array.
		data = ByteUtil.appendBytes(data, ByteUtil.packShort(-2));
		data = ByteUtil.append(data, ByteUtil.packInt(70000));
		data = ByteUtil.append(data, ByteUtil.packLong(-5L));
		byte[] text = ByteUtil.packString("abc");
		data = ByteUtil.append(data, ByteUtil.packShort(text.length));
		data = ByteUtil.append(data, text);
		// packString adds no length prefix, so "abc" takes 3 bytes. Offsets are: short at 0, int
		// at 2, long at 6, length at 14, text at 16, for 19 bytes in all.
		assertEquals(2 + 4 + 8 + 2 + 3, data.length);
		assertEquals(-2, ByteUtil.readShort(data, 0));
		assertEquals(70000, ByteUtil.readInt(data, 2));
		assertEquals(-5L, ByteUtil.readLong(data, 6));
		assertEquals(3, ByteUtil.readShort(data, 14));
		assertEquals("abc", ByteUtil.readString(data, 16, 3));
	}

	@Test
	public void shortListsGrowAndShrink() {
		short[] list = ByteUtil.append((short[]) null, (short) 5);
		list = ByteUtil.appendShort(list, (short) 6);
		list = ByteUtil.append(list, (short) 7);
		assertArrayEquals(new short[] { 5, 6, 7 }, list);
		// The next line still sees {5, 6, 7}, so removeAt returns a new array and leaves list
		// unchanged. In removeRange(list, 0, 2) the end is exclusive, which drops 5 and 6.
		assertArrayEquals(new short[] { 5, 7 }, ByteUtil.removeAt(list, 1));
		assertArrayEquals(new short[] { 7 }, ByteUtil.removeRange(list, 0, 2));
	}
}
