/*
 * Implements the Graphics drawing calls on a libGDX SpriteBatch. Callers use top-left, y-down
 * coordinates, and every draw converts them to the batch's y-up space by subtracting from anchorY.
 * Image draws take the Sprite held by each Bitmap, set its region, clip it against the view
 * rectangle (drawClipped first clips against the clip rectangle as well), then scale it by the
 * bitmap's scalePercent or the canvas scale. Filled rectangles tint one shared static white
 * texture, so createWhiteTexture must run before fillRect or fillTintedRect, and setBatch and
 * setAnchor before any draw. Sprites are shared mutable state: each draw overwrites their region,
 * flip, rotation, bounds and color.
 */
package com.privozo.util.com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.privozo.data.Bitmap;
import com.privozo.data.ImageData_Gdx;
import com.privozo.game.com.GameCore;
import com.privozo.util.FontManager;
import com.privozo.util.Graphics;

public final class SpriteCanvas extends Graphics {
	public SpriteBatch spriteBatch;
	/**
	 * Clip rectangle, read only by drawClipped; drawText also passes clipWidth to the font.
	 */
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	/**
	 * View rectangle that drawClippedRegion, drawClippedAlpha and fillTintedRect clip against;
	 * setViewport always resets the origin to 0,0.
	 */
	public int originX;
	public int originY;
	public int viewWidth;
	public int viewHeight;
	/**
	 * Packed 0xRRGGBB for fillTintedRect; drawText reinterprets the same bits as a packed batch
	 * color.
	 */
	public int tint = 0;
	public int anchorX = 0;
	/**
	 * anchorY is the batch y of screen row 0, so a draw of height h at screen y lands at anchorY -
	 * y - h.
	 */
	public int anchorY = 0;
	/**
	 * Percent, where 100 means unscaled.
	 */
	public short scale = 100;
	public Matrix4 transform = new Matrix4();
	public Matrix3 uvTransform = new Matrix3();
	/**
	 * Static, so one white texture serves every canvas instance.
	 */
	public static ImageData_Gdx whiteRegion = null;
	public Pixmap whitePixmap = null;

	// Draws a region of the image flipped/rotated according to the style code r.
	private void drawTransformed(final Bitmap bmp, final int x, final int y, int w, int h, final int r, float x2, float y2, final int alpha) {
		final ImageData_Gdx img =  (ImageData_Gdx) bmp;
		final Sprite rz = (Sprite) bmp.getImage();
		setLinearFilter();
		rz.setRegion(x, y, w, h);
		rz.setColor(1.0f, 1.0f, 1.0f, alpha / 256.0f);
		// Integer scaling applied in two steps, each truncating: w 30 at scalePercent 150 gives
		// 45, then at canvas scale 50 gives 22.
		if(bmp.scalePercent != 100){
			w = (w * bmp.scalePercent) / 100;
			h = (h * bmp.scalePercent) / 100;
		}
		if(this.scale != 100){
			w = (w * this.scale) / 100;
			h = (h * this.scale) / 100;
		}
		// Each style code sets a rotation and optional mirror. The offsets that follow use the
		// whole image size (original or scaled, chosen by useOriginalSize), not the region size,
		// to move the rotated result back into place.
		if (r == 5) {
			// setRegion has just reset the texture coordinates, so each flip here mirrors the
			// fresh region at most once.
			rz.flip(false, false);
			rz.setRotation(-90.0f);
			if (ImageData_Gdx.useOriginalSize) {
				x2 -= (img.originalWidth - img.originalHeight) / 2;
				y2 += img.originalWidth - h + (img.originalHeight - img.originalWidth) / 2;
			}
			else {
				x2 -= (img.scaledWidth - img.scaledHeight) / 2;
				y2 += img.scaledWidth - h + (img.scaledHeight - img.scaledWidth) / 2;
			}
		}
		else if (r == 3) {
			rz.flip(false, false);
			rz.setRotation(-180.0f);
			if (ImageData_Gdx.useOriginalSize) {
				// For 180 degrees with originalWidth 40 and w 30, x2 moves left by 10 and y2 down
				// by originalHeight - h.
				x2 -= img.originalWidth - w;
				y2 += img.originalHeight - h;
			}
			else {
				x2 -= img.scaledWidth - w;
				y2 += img.scaledHeight - h;
			}
		}
		else if (r == 6) {
			rz.flip(false, false);
			rz.setRotation(-270.0f);
			if (ImageData_Gdx.useOriginalSize) {
				// The halved width/height difference is integer division before it is added to the
				// float coordinate.
				x2 -= (img.originalWidth - img.originalHeight) / 2 + (img.originalHeight - h);
				y2 -= (img.originalWidth - img.originalHeight) / 2 + h - w;
			}
			else {
				x2 -= (img.scaledWidth - img.scaledHeight) / 2 + (img.scaledHeight - h);
				y2 -= (img.scaledWidth - img.scaledHeight) / 2 + h - w;
			}
		}
		else if (r == 7) {
			rz.flip(true, false);
			rz.setRotation(-90.0f);
			if (ImageData_Gdx.useOriginalSize) {
				x2 -= (img.originalWidth - img.originalHeight) / 2;
				y2 += (img.originalWidth - img.originalHeight) / 2 + img.originalHeight - h;
			}
			else {
				x2 -= (img.scaledWidth - img.scaledHeight) / 2;
				y2 += (img.scaledWidth - img.scaledHeight) / 2 + img.scaledHeight - h;
			}
		}
		else if (r == 1) {
			rz.flip(false, true);
			rz.setRotation(0.0f);
		}
		else if (r == 4) {
			rz.flip(true, false);
			rz.setRotation(-270.0f);
			if (ImageData_Gdx.useOriginalSize) {
				x2 -= (img.originalWidth - img.originalHeight) / 2 + img.originalHeight - h;
				y2 -= (img.originalWidth - img.originalHeight) / 2 + h - w;
			}
			else {
				x2 -= (img.scaledWidth - img.scaledHeight) / 2 + img.scaledHeight - h;
				y2 -= (img.scaledWidth - img.scaledHeight) / 2 + h - w;
			}
		}
		else if (r == 2) {
			rz.flip(true, false);
			rz.setRotation(0.0f);
		}
		else if (r == 1) {
			rz.flip(false, true);
			rz.setRotation(0.0f);
		}
		// Screen y grows downwards, the batch's y grows upwards from anchorY.
		rz.setBounds(x2, this.anchorY - h - y2, w, h);
		rz.draw(this.spriteBatch);
		// As in drawClippedAlpha: later draws of the same Sprite through drawClippedRegion stay opaque.
		rz.setColor(1.0f, 1.0f, 1.0f, 1.0f);
	}

	/**
	 * Changes the filter of whichever texture is currently bound to GL_TEXTURE_2D, and only while
	 * GameCore.autoSave is true.
	 */
	public static void setLinearFilter() {
		if (GameCore.autoSave) {
			Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_LINEAR);
			Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR);
		}
	}

	@Override
	public final int getScale() {
		return this.scale;
	}

	@Override
	public final void setTint(final int rgb) {
		this.tint = rgb;
	}

	@Override
	public final void setViewport(final int w, final int h) {
		this.originX = 0;
		this.originY = 0;
		this.viewWidth = w;
		this.viewHeight = h;
	}

	@Override
	public final void setClip(final int x, final int y, final int w, final int h) {
		this.clipX = x;
		this.clipY = y;
		this.clipWidth = w;
		this.clipHeight = h;
	}

	@Override
	public final void fillRect(final int x, final int y, final int w, final int h, final int color, final int opacity) {
		setLinearFilter();
		this.spriteBatch.getColor();
		final Sprite rz = (Sprite) whiteRegion.getImage();
		if (rz != null) {
			rz.setColor(((color & 0xFF0000) >> 16) / 256.0f, ((color & 0xFF00) >> 8) / 256.0f, (color & 0xFF) / 256.0f, opacity / 256.0f);
			// The tint stays on the shared white sprite until the next fill sets it again; this
			// path clips only to the view, not the clip rectangle.
			drawClippedRegion(whiteRegion, x, y, 0, 0, w, h);
		}
	}

	public final void setBatch(final SpriteBatch batch) {
		this.spriteBatch = batch;
	}

	@Override
	public final void drawClipped(final Bitmap bmp, int x, int y) {
		setLinearFilter();
		bmp.getImage();
		int scX;
		if (x <= this.clipX) {
			scX = this.clipX - x;
		}
		else {
			scX = 0;
		}
		int scY;
		if (y <= this.clipY) {
			scY = this.clipY - y;
		}
		else {
			scY = 0;
		}
		int sizeX;
		// Returns early when the bitmap lies wholly outside the clip rectangle on this axis.
		if (x < this.clipX) {
			if (bmp.getWidth() + x < this.clipX) {
				return;
			}
			if (bmp.getWidth() + x < this.clipX + this.clipWidth) {
				sizeX = bmp.getWidth() + x - this.clipX;
			}
			else {
				sizeX = this.clipWidth;
			}
		}
		else {
			if (x > this.clipX + this.clipWidth) {
				return;
			}
			if (bmp.getWidth() + x < this.clipX + this.clipWidth) {
				sizeX = bmp.getWidth();
			}
			else {
				sizeX = this.clipX + this.clipWidth - x;
			}
		}
		int sizeY;
		if (y < this.clipY) {
			if (bmp.getHeight() + y < this.clipY) {
				return;
			}
			if (bmp.getHeight() + y < this.clipY + this.clipHeight) {
				sizeY = bmp.getHeight() + y - this.clipY;
			}
			else {
				sizeY = this.clipHeight;
			}
		}
		else {
			if (y > this.clipY + this.clipHeight) {
				return;
			}
			if (bmp.getHeight() + y < this.clipY + this.clipHeight) {
				sizeY = bmp.getHeight();
			}
			else {
				sizeY = this.clipY + this.clipHeight - y;
			}
		}
		// The result is clipped again against the view inside drawClippedRegion.
		drawClippedRegion(bmp, x + scX, y + scY, scX, scY, sizeX, sizeY);
	}

	@Override
	public final void drawClippedRegion(final Bitmap bmp, final int destX, final int destY, int px, int py, int w, int h) {
		float x = destX;
		float y = destY;
		setLinearFilter();
		final ImageData_Gdx idata = (ImageData_Gdx) bmp;
		if (idata != null) {
			final Sprite rz = (Sprite) idata.getImage();
			if (rz != null) {
				if (w + x < this.originX) {
					return;
				}
				if (x < this.originX) {
					w -= this.originX - x;
					px += this.originX - x;
					x = this.originX;
				}
				if (x > this.originX + this.viewWidth) {
					return;
				}
				if (w + x > this.originX + this.viewWidth) {
					w -= w + x - this.originX - this.viewWidth;
				}
				if (h + y < originY) {
					return;
				}
				if (y < this.originY) {
					h -= this.originY - y;
					py += this.originY - y;
					y = this.originY;
				}
				if (y > this.originY + this.viewHeight) {
					return;
				}
				if (h + y > this.originY + this.viewHeight) {
					h -= h + y - this.originY - this.viewHeight;
				}
				final float scaleX = w;
				final float scaleY = h;
				rz.setRegion(px, py, w, h);
				rz.flip(false, false);
				rz.setRotation(0.0f);
				// The bitmap's scalePercent wins over the canvas scale; the two are not multiplied
				// here, unlike in drawTransformed.
				if (bmp.scalePercent != 100) {
					rz.setBounds(x, this.anchorY - y - bmp.scalePercent * scaleY / 100.0f, bmp.scalePercent * scaleX / 100.0f, bmp.scalePercent * scaleY / 100.0f);
				}
				else if (this.scale != 100) {
					rz.setBounds(x, this.anchorY - y - this.scale * scaleY / 100.0f, this.scale * scaleX / 100.0f, this.scale * scaleY / 100.0f);
				}
				else {
					rz.setBounds(x, this.anchorY - y - scaleY, scaleX, scaleY);
				}
				rz.draw(this.spriteBatch);
			}
		}
	}

	@Override
	public final void drawImage(final Bitmap bmp, final int x, final int y, final int w, final int h, final int style, final int px, final int py) {
		this.drawTransformed(bmp, x, y, w, h, style, px, py, 255);
	}

	@Override
	public final void drawImageAlpha(final Bitmap bmp, final int x, final int y, final int w, final int h, final int style, final int px, final int py, final int alpha) {
		this.drawTransformed(bmp, x, y, w, h, style, px, py, alpha);
	}

	@Override
	public final void drawText(final String text, final int x, final int y) {
		setLinearFilter();
		final Color old = this.spriteBatch.getColor();
		// Packed ABGR color; the mask keeps the value a valid float.
		this.spriteBatch.setPackedColor(Float.intBitsToFloat(this.tint & 0xFEFFFFFF));
		final JFont_Gdx font = (JFont_Gdx) FontManager.instance.impl;
		// x passes through unchanged; y is flipped against anchorY only, with no height
		// subtracted.
		font.drawText(this, text, x, this.anchorY - y, this.clipWidth);
		this.spriteBatch.setColor(old);
	}

	@Override
	public final void setScale(final short scale) {
		this.scale = scale;
	}

	@Override
	public final int getOriginX() {
		return this.originX;
	}

	/**
	 * anchorY is subtracted from by every draw.
	 */
	public final void setAnchor(final int x, final int y) {
		this.anchorX = x;
		this.anchorY = y;
	}

	@Override
	public final void fillTintedRect(int x, int y, int w, int h) {
		if (x + w < this.originX) {
			return;
		}
		if (x > this.originX + this.viewWidth) {
			return;
		}
		if (y + h < this.originY) {
			return;
		}
		if (y > this.originY + this.viewHeight) {
			return;
		}
		if (x < this.originX) {
			w -= this.originX - x;
			x = this.originX;
		}
		if (x + w > this.originX + this.viewWidth) {
			w = this.originX + this.viewWidth - x;
		}
		if (y < this.originY) {
			h -= this.originY - y;
			y = this.originY;
		}
		if (y + h > this.originY + this.viewHeight) {
			h = this.originY + this.viewHeight - y;
		}
		setLinearFilter();
		this.spriteBatch.getColor();
		final Sprite rz = (Sprite) whiteRegion.getImage();
		if (rz != null) {
			// 0xFFFFFF is special-cased to exact 1.0 channels, because dividing 255 by 256 would
			// give a slightly grey white.
			if (this.tint == 16777215) {
				rz.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1.0f);
			}
			else {
				rz.setColor(((this.tint & 0xFF0000) >> 16) / 256.0f, ((this.tint & 0xFF00) >> 8) / 256.0f, (this.tint & 0xFF) / 256.0f, 1.0f);
			}
			this.drawClippedRegion(whiteRegion, x, y, 0, 0, w, h);
		}
	}

	@Override
	public final void drawClippedAlpha(final Bitmap bmp, int x, int y, int px, int py, int w, int h, final int alpha) {
		setLinearFilter();
		final Sprite sprite = (Sprite) bmp.getImage();
		if (x + w < this.originX) {
			return;
		}
		if (x < this.originX) {
			w -= this.originX - x;
			px += this.originX - x;
			x = this.originX;
		}
		if (x > this.originX + this.viewWidth) {
			return;
		}
		if (x + w > this.originX + this.viewWidth) {
			w -= x + w - this.originX - this.viewWidth;
		}
		if (y + h < this.originY) {
			return;
		}
		if (y < this.originY) {
			h -= this.originY - y;
			py += this.originY - y;
			y = this.originY;
		}
		if (y > this.originY + this.viewHeight) {
			return;
		}
		if (y + h > this.originY + this.viewHeight) {
			h -= y + h - this.originY - this.viewHeight;
		}
		sprite.setRegion(px, py, w, h);
		sprite.flip(false, false);
		sprite.setRotation(0.0f);
		sprite.setColor(1.0f, 1.0f, 1.0f, alpha / 256.0f);
		if (bmp.scalePercent != 100) {
			sprite.setBounds(x, this.anchorY - y - bmp.scalePercent * h / 100, bmp.scalePercent * w / 100, bmp.scalePercent * h / 100);
		}
		else if (this.scale == 100) {
			sprite.setBounds(x, this.anchorY - y - h, w, h);
		}
		else {
			sprite.setBounds(x, this.anchorY - y - this.scale * h / 100, this.scale * w / 100, this.scale * h / 100);
		}
		sprite.draw(this.spriteBatch);
		// Resets the color so later drawClippedRegion calls on the same Sprite stay opaque.
		sprite.setColor(1.0f, 1.0f, 1.0f, 1.0f);
	}

	@Override
	public final int getOriginY() {
		return this.originY;
	}

	@Override
	public final int getViewWidth() {
		return this.viewWidth;
	}

	@Override
	public final int getViewHeight() {
		return this.viewHeight;
	}

	/**
	 * Builds the 2x2 opaque white texture once for all instances; whitePixmap is kept only on the
	 * instance that created it.
	 */
	public final void createWhiteTexture() {
		if (SpriteCanvas.whiteRegion == null) {
			this.whitePixmap = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
			this.whitePixmap.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, Color.WHITE.a);
			this.whitePixmap.fill();
			SpriteCanvas.whiteRegion = new ImageData_Gdx();
			SpriteCanvas.whiteRegion.setPixmap(this.whitePixmap);
		}
	}
}
