/*
 * Shared static slots: the unit hook, which Unit skips while it is null, and the quick slots.
 */
package com.privozo.data;

import com.privozo.data.com.ActionHandler;

/**
 * 单位行为钩子的实现(Figure_two)和快捷栏
 */
public class Figures {
	public static ActionHandler figureImpl = null;
	public static byte[] quickSlots = null;
}
