package com.privozo.util;

import static org.junit.Assert.assertArrayEquals;

import com.privozo.data.UnitData;

import org.junit.Test;

/**
 * Object arrays as the data files pack them (ResourceManager.parseObjectArray).
 */
public class ResourceManagerTest {

	@Test
	public void eachRecordKeepsOnlyItsOwnStrings() {
		// type 5, one field a record, two records; each field: length, value type 0 (strings), then
		// the strings, each with its 2-byte length
		byte[] data = { 5, 1, 2, 0, 6, 0, 0, 0, 2, 'a', 'b', 0, 6, 0, 0, 0, 2, 'c', 'd' };
		UnitData[] records = (UnitData[]) ResourceManager.parseObjectArray(data);
		assertArrayEquals(new String[] { "ab" }, records[0].strings);
		assertArrayEquals(new String[] { "cd" }, records[1].strings);
	}
}
