/*
 * Wraps a BitmapFont for measuring and drawing text. getBounds fills one shared GlyphLayout and
 * returns that same object, so its width is only valid until the next call. draw measures the
 * text, then skips it only when it lies entirely outside the stored clip rectangle.
 */
package com.privozo.util.com;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * libGDX BitmapFont 的包装 (英文字体 eng.fnt/eng.png): 量宽, 着色, 按裁剪区绘制.
 */
public final class GdxFontRenderer {

	public BitmapFont font;
	private final GlyphLayout layout = new GlyphLayout();
	private int clipX;
	private int clipY;
	private int clipWidth = Integer.MAX_VALUE;
	private int clipHeight = Integer.MAX_VALUE;

	public GdxFontRenderer(FileHandle fnt, FileHandle png) {
		this.font = new BitmapFont(fnt, png, false);
	}

	public float getLineHeight() {
		return this.font.getLineHeight();
	}

	/**
	 * 文本的排版结果, width 为宽度
	 */
	public GlyphLayout getBounds(String text) {
		// Overwrites the single reused layout; a caller holding an earlier result sees it change.
		this.layout.setText(this.font, text);
		return this.layout;
	}

	/**
	 * 裁剪区, y 自下而上
	 */
	public void setClipRect(int x, int y, int w, int h) {
		this.clipX = x;
		this.clipY = y;
		this.clipWidth = w;
		this.clipHeight = h;
	}

	public void setColor(float r, float g, float b) {
		this.font.setColor(r, g, b, 1f);
	}

	/**
	 * 在 (x, y) 绘制文本, y 为字形顶部; 整个落在裁剪区外的文本不画.
	 */
	public void draw(SpriteBatch batch, String text, int x, int y, int width) {
		// The text is taken to span from y - h up to y, since y marks the glyph tops.
		float w = getBounds(text).width;
		float h = this.font.getLineHeight();
		// Culling only: text partly inside the clip is drawn whole, and nothing is scissored.
		if (x + w < this.clipX || x > this.clipX + this.clipWidth || y < this.clipY || y - h > this.clipY + this.clipHeight) {
			return;
		}
		this.font.draw(batch, text, x, y);
	}
}
