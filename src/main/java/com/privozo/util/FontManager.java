/*
 * Provides one shared font whose implementation class is picked by GameCore.platformName on the
 * first getInstance call; the static width and height helpers forward to that implementation and
 * give 0 while none is attached.
 */
package com.privozo.util;

import com.privozo.game.com.GameCore;

/**
 * 字体管理器类 负责管理游戏中使用的字体，包括字体的加载、创建和测量等功能。 提供了获取字符宽度、字符串宽度等操作方法，以及单例模式的访问方式。
 */
public final class FontManager {

	public static FontManager instance = null;

	public com.privozo.util.com.FontBase impl = null;

	// 重力感应控制方向 (左右倾斜发送方向键)
	public static boolean tiltControl = false;

	public static int stringWidth(String text) {
		return instance.impl == null ? 0 : instance.impl.stringWidth(text);
	}
	/**
	 * 返回字体的高度
	 */
	public static int getHeight() {
		return instance.impl == null ? 0 : instance.impl.getLineHeight();
	}

	/**
	 * 取得字符为ch描述的字符宽度, 此方法必须在调用getInstance()方法后使用.
	 * @param ch 字符变量
	 * @return 返回字符为ch描述的字符宽度.
	 */
	public static int charWidth(char ch) {
		return instance.impl == null ? 0 : instance.impl.charWidth(ch);
	}

	/**
	 * 得到FontManager单例, 首次调用时按平台创建字体实现
	 */
	public static FontManager getInstance() {
		if (instance == null) {
			Object obj = GameCore.createInstance("com.privozo.util.com.JFont_"
					+ GameCore.platformName);
			// The implementation builds the FontManager through load() and is then attached as its
			// impl; if creation fails, instance stays null and the static helpers must not be
			// called.
			if (obj != null && obj instanceof com.privozo.util.com.FontBase) {
				com.privozo.util.com.FontBase fb = (com.privozo.util.com.FontBase) obj;
				instance = fb.load();
				instance.impl = fb;
			}
		}

		return instance;
	}
}
