/*
 * Platform contract for reading packaged resources and streams, creating bitmaps, drawing onto a
 * bitmap between getGraphics and releaseGraphics, saving and reading named records, and reporting
 * load readiness and percent progress.
 */
package com.privozo.util.com;

import java.io.DataInputStream;

import com.privozo.data.Bitmap;
import com.privozo.util.Graphics;

/**
 * 平台文件/图片接口 (旧名 JFile): 资源读取, 图片创建, 存档记录.
 */
public interface ResourceImpl {

	void release();

	void saveData(String name, byte[] data);

	Bitmap loadResource(String path, Graphics g);

	Graphics getGraphics(Bitmap image);

	Bitmap createColorImage(int rgb, int alpha);

	Bitmap createImage(byte[] png);

	Bitmap createImage(int w, int h);

	Bitmap createImage(String name);

	DataInputStream openStream(String path);

	byte[] readBytes(String path);

	byte[] readAllBytes(String name);

	boolean isReady();

	void releaseGraphics(Graphics g);

	int getProgress();
}
