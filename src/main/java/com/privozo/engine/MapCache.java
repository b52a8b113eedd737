package com.privozo.engine;

/**
 * Cell data of the current map (three bytes per cell: tile, frame, collision), kept for path-finding.
 */
public final class MapCache {
	public static byte[] tiles = null;
	public static int cols = 0;
	public static int rows = 0;

	/**
	 * Keeps the cell data of the map just loaded.
	 */
	public static void load(byte[] tiles, int cols, int rows) {
		MapCache.tiles = tiles;
		MapCache.cols = cols;
		MapCache.rows = rows;
	}
}
