/*
 * Defines the drawing surface the game paints through. Platform subclasses supply the abstract
 * primitives: viewport, clip, tint, filled rectangles, whole, sub-region, alpha and styled bitmap
 * draws, text, and origin and view size queries. The final methods keep the short call names and
 * forward their arguments in the same order to those primitives. fillGradientRect is built only on
 * the six-argument fillRect, so every subclass gets gradients without extra code.
 */
package com.privozo.util;

import com.privozo.data.Bitmap;

/**
 * 绘图接口: 平台画布 (SpriteCanvas) 的抽象; 旧的调用名转给对应的抽象方法.
 */
public abstract class Graphics {

	public abstract int getScale();

	public abstract void setScale(short scale);

	public abstract void setTint(int rgb);

	public abstract void setViewport(int w, int h);

	public abstract void setClip(int x, int y, int w, int h);

	public abstract void fillRect(int x, int y, int w, int h, int color, int opacity);

	public abstract void fillTintedRect(int x, int y, int w, int h);

	public abstract void drawClipped(Bitmap bmp, int x, int y);

	public abstract void drawClippedRegion(Bitmap bmp, int destX, int destY, int px, int py, int w, int h);

	public abstract void drawClippedAlpha(Bitmap bmp, int x, int y, int px, int py, int w, int h, int alpha);

	public abstract void drawImage(Bitmap bmp, int x, int y, int w, int h, int style, int px, int py);

	public abstract void drawImageAlpha(Bitmap bmp, int x, int y, int w, int h, int style, int px, int py, int alpha);

	public abstract void drawText(String text, int x, int y);

	public abstract int getOriginX();

	public abstract int getOriginY();

	public abstract int getViewWidth();

	public abstract int getViewHeight();

	public final void setArea(int w, int h) {
		setViewport(w, h);
	}

	public final void setColor(int rgb) {
		setTint(rgb);
	}

	public final void fillRect(int x, int y, int w, int h) {
		fillTintedRect(x, y, w, h);
	}

	public final void drawImage(Bitmap bmp, int x, int y) {
		drawClipped(bmp, x, y);
	}

	public final void drawRegion(Bitmap bmp, int x, int y, int px, int py, int w, int h) {
		drawClippedRegion(bmp, x, y, px, py, w, h);
	}

	public final void drawRegionAlpha(Bitmap bmp, int x, int y, int px, int py, int w, int h, int alpha) {
		drawClippedAlpha(bmp, x, y, px, py, w, h, alpha);
	}

	public final void drawTransformed(Bitmap bmp, int px, int py, int w, int h, int style, int x, int y) {
		drawImage(bmp, px, py, w, h, style, x, y);
	}

	public final void drawTransformedAlpha(Bitmap bmp, int px, int py, int w, int h, int style, int x, int y, int alpha) {
		drawImageAlpha(bmp, px, py, w, h, style, x, y, alpha);
	}

	public final void drawString(String text, int x, int y) {
		drawText(text, x, y);
	}

	/**
	 * 竖直渐变矩形: 自上而下由startColor过渡到endColor, 每行1像素.
	 */
	public final void fillGradientRect(int x, int y, int w, int h, int startColor, int endColor) {
		// Draws one full-width row per i from 0 to h-1; when h is zero or negative the loop never
		// runs, so the divisions below never divide by zero.
		for (int i = 0; i < h; i++) {
			// Each channel moves linearly with integer division, so the last row stops one step
			// short of endColor. Example: a red channel going from 0 to 255 with h = 4 gives rows
			// of 0, 63, 127 and 191.
			int r = ((startColor >> 16) & 0xFF) + (((endColor >> 16) & 0xFF) - ((startColor >> 16) & 0xFF)) * i / h;
			int gr = ((startColor >> 8) & 0xFF) + (((endColor >> 8) & 0xFF) - ((startColor >> 8) & 0xFF)) * i / h;
			int b = (startColor & 0xFF) + ((endColor & 0xFF) - (startColor & 0xFF)) * i / h;
			// Only the low 24 bits of the two colours are used, and every row is drawn at the
			// fixed opacity 255.
			fillRect(x, y + i, w, 1, (r << 16) | (gr << 8) | b, 255);
		}
	}
}
