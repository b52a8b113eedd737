package com.privozo.data;

/**
 * 图片句柄: 平台图片 (ImageData_Gdx) 的抽象.
 */
public abstract class Bitmap {

	/** 绘制缩放百分比, 100 为原大小 */
	public int scalePercent = 100;

	/** 缓存编号 */
	public int id;

	public abstract int getWidth();

	public abstract int getHeight();

	/**
	 * 平台图片对象 (libGDX 的 Sprite); null 表示尚未载入.
	 */
	public abstract Object getImage();

	/**
	 * 释放纹理和像素数据.
	 */
	public abstract void recycle();

	public void setId(int id) {
		this.id = id;
	}
}
