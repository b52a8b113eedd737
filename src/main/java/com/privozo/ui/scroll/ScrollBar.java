package com.privozo.ui.scroll;

/**
 * 滚动条: PagedText 用它标记文本可滚动.
 */
public class ScrollBar {

	public ScrollBar() {
	}
}
