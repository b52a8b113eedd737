package com.privozo.util.com;

import com.privozo.util.FontManager;

/**
 * 平台字体接口: 字符宽度, 字符串宽度, 行高, 以及加载后生成 FontManager.
 */
public interface FontBase {

	int charWidth(char ch);

	int stringWidth(String text);

	FontManager load();

	int getLineHeight();
}
