/*
 * A libGDX image: setPixmap records the size, the first getImage call builds the texture and
 * sprite from the pixmap, and recycle releases both, handing the texture's dispose to the GL
 * thread.
 */
package com.privozo.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * libGDX 图片: Pixmap -> Texture -> Sprite, 纹理在 GL 线程上第一次取图时创建 (见 JFile_Gdx.pendingImages).
 */
public final class ImageData_Gdx extends Bitmap {

	/** 旋转偏移用原始尺寸 (true) 或缩放后尺寸 (false) */
	public static boolean useOriginalSize = true;

	public int originalWidth;
	public int originalHeight;
	public int scaledWidth;
	public int scaledHeight;

	public Pixmap pixmap = null;
	public Texture texture = null;
	public Sprite sprite = null;

	public ImageData_Gdx() {
	}

	/**
	 * 不小于n的最小的2的幂, 作为字形纹理的边长
	 */
	public static int textureSizeFor(int n) {
		// Doubles from 1: n = 100 gives 128, n = 128 stays 128, and any n of 1 or less gives 1.
		int size = 1;
		while (size < n) {
			size <<= 1;
		}
		return size;
	}

	public void setPixmap(Pixmap pixmap) {
		this.pixmap = pixmap;
		this.originalWidth = pixmap.getWidth();
		this.originalHeight = pixmap.getHeight();
		this.scaledWidth = this.originalWidth;
		this.scaledHeight = this.originalHeight;
	}

	@Override
	public int getWidth() {
		return this.originalWidth;
	}

	@Override
	public int getHeight() {
		return this.originalHeight;
	}

	@Override
	public Object getImage() {
		// Built lazily, so the texture is created on whichever thread calls getImage; without a
		// pixmap the result stays null.
		if (this.sprite == null && this.pixmap != null) {
			this.texture = new Texture(this.pixmap);
			this.sprite = new Sprite(this.texture);
		}
		return this.sprite;
	}

	@Override
	public void recycle() {
		if (this.texture != null) {
			// 载入线程也会释放图片, 纹理只能在 GL 线程上销毁
			Gdx.app.postRunnable(this.texture::dispose);
			this.texture = null;
		}
		if (this.pixmap != null) {
			// The pixmap can be freed at once; only the texture's dispose is deferred.
			this.pixmap.dispose();
			this.pixmap = null;
		}
		this.sprite = null;
	}
}
