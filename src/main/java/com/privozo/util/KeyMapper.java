/*
 * Turns raw platform key codes into the game's key numbers. init loads a KeyCodeMapper chosen by
 * GameCore.platformName; mapKeyCode asks it first, or uses a fixed table when
 * GameCore.currentIndex is 1, and falls back to soft-key matching, whereas toKeyIndex searches
 * keyCodeTable.
 */
package com.privozo.util;

import com.privozo.game.com.GameCore;

/**
 * 按键映射的类 用于游戏操作时对各个按键功能的实现定义。 包含了方向键、功能键和软键的定义，以及相应的键码映射逻辑。 提供了键值的初始化、按键取值以及键码映射的方法。
 */
public final class KeyMapper {

	// 向上按键
	public static short keyUp = -9994;
	// 向下按键
	public static short keyDown = -9998;
	// 向左按键
	public static short keyLeft = -9997;
	// 向右按键
	public static short keyRight = -9996;
	// 执行功能按键
	public static short keyFire = -9995;

	// 左软建
	public static short keyLeftSoft = 1000;
	// 右软建
	public static short keyRightSoft = 1001;

	public static boolean enabled = true;
	// 是否可用

	public static final byte[] noBytes = null;
	public static byte[] keyCodeTable = null;
	public static com.privozo.util.com.KeyCodeMapper keyCodeMapper = null;

	public static int lastKey = 0;

	/**
	 * Gives 0 for a left soft key and -9999 otherwise; which codes count depends on sdkType, with
	 * 1000 accepted in both cases.
	 */
	private static short matchLeftSoft(int keyCode) {
		if (GameCore.sdkType > 19) {
			return ((keyCode == -21) || (keyCode == 21)
					|| (keyCode == 1000) ? (short) 0
					: (short) -9999);
		} else {
			return ((keyCode == -6) || (keyCode == 1000) ? (short) 0
					: (short) -9999);
		}
	}

	private static short matchRightSoft(int keyCode) {
		if (GameCore.sdkType > 19) {
			return ((keyCode == -22) || (keyCode == 22)
					|| (keyCode == 1001) ? (short) 0
					: (short) -9999);
		} else {
			return ((keyCode == -7) || (keyCode == 1001) ? (short) 0
					: (short) -9999);
		}
	}

	public static byte mapSoftKey(int keyCode) {
		short sL = matchLeftSoft(keyCode);
		if (sL != -9999) {
			return 0;
		}

		short sR = matchRightSoft(keyCode);
		if (sR != -9999) {
			return 1;
		}

		return -1;
	}

	/**
	 * 按平台加载键码映射并初始化
	 */
	public static void init() {
		Object obj = GameCore.createInstance("com.privozo.util.com.KeyCode_"
				+ GameCore.platformName);
		if (obj != null) {
			keyCodeMapper = (com.privozo.util.com.KeyCodeMapper) obj;
			keyCodeMapper.init();
		}
	}

	/**
	 * 将键码转换为按键编号
	 * @param keyCode 键码
	 * @return 键码表中的位置, 不在表中时为0到9的键码本身, 否则为-111
	 */
	public static byte toKeyIndex(int keyCode) {
		byte i = 0;

		// Only with sdkType 2, currentIndex 0 and the J2me platform, fixed pairs of codes map
		// straight to indices 0 to 11, e.g. 82 or 114 gives 1; any other code falls through to the
		// table search.
		if (GameCore.sdkType == 2 && GameCore.currentIndex == 0
				&& GameCore.platformName.equals("J2me")) {
			if (keyCode == 82 || keyCode == 114)
				i = 1;
			else if (keyCode == 84 || keyCode == 116)
				i = 2;
			else if (keyCode == 89 || keyCode == 121)
				i = 3;
			else if (keyCode == 70 || keyCode == 102)
				i = 4;
			else if (keyCode == 71 || keyCode == 103)
				i = 5;
			else if (keyCode == 72 || keyCode == 104)
				i = 6;
			else if (keyCode == 86 || keyCode == 118)
				i = 7;
			else if (keyCode == 66 || keyCode == 98)
				i = 8;
			else if (keyCode == 78 || keyCode == 110)
				i = 9;
			else if (keyCode == 77 || keyCode == 109)
				i = 0;
			else if (keyCode == 85 || keyCode == 117)
				i = 10;
			else if (keyCode == 74 || keyCode == 106)
				i = 11;
			else {
				for (i = 0; i < keyCodeTable.length; ++i) {
					if (keyCode == keyCodeTable[i]) {
						return i;
					}
				}

				if (!(keyCode >= 0 && keyCode <= 9)) {
					i = -111;
				} else {
					i = (byte) keyCode;
				}
			}
			return i;
		} else {
			// keyCodeTable must be loaded first; the first matching position is returned, and an
			// unlisted code keeps its own value only from 0 to 9, e.g. 7 gives 7 and 42 gives
			// -111.
			for (i = 0; i < keyCodeTable.length; ++i) {
				if (keyCode == keyCodeTable[i]) {
					return i;
				}
			}

			if (!(keyCode >= 0 && keyCode <= 9)) {
				i = -111;
			} else {
				i = (byte) keyCode;
			}

			return i;
		}
	}

	/* 对按键进行映射 */
	public static byte mapKeyCode(int keyCode) {
		byte rtn = -111;
		byte t = -111;

		// With currentIndex 1, codes -1 to -5 map to 13, 17, 12, 15 and 18 and keyCodeMapper is
		// not consulted.
		if (GameCore.currentIndex == 1) {
			if (keyCode == -1) {
				t = 13;
			} else if (keyCode == -2) {
				t = 17;
			} else if (keyCode == -3) {
				t = 12;
			} else if (keyCode == -4) {
				t = 15;
			} else if (keyCode == -5) {
				t = 18;
			}

		} else if (keyCodeMapper != null) {
			t = keyCodeMapper.mapSoftKey(keyCode);
		}

		// -111 means no mapping yet, so soft keys are tried: left gives 33, right 34, anything
		// else stays -111.
		if (t != -111) {
			rtn = (byte) t;
		} else {
			if (matchLeftSoft(keyCode) == 0) {// 左软键
				rtn = 33;
			} else if (matchRightSoft(keyCode) == 0) {// 右软键
				rtn = 34;
			}
		}

		return rtn;
	}
}
