/*
 * Implements the platform file and image contract on libGDX. Packaged resources are read as
 * internal files and records are saved as local files. Every new bitmap starts as a Pixmap and is
 * queued in pendingImages for the GL thread to turn into a texture. getGraphics and
 * releaseGraphics form a pair sharing static state: the first ends any drawing main or UI batch
 * and redirects drawing into a fresh framebuffer. The second adopts the framebuffer's texture as
 * the image and restarts the batch, so only one bitmap can be drawn onto at a time.
 */
package com.privozo.util.com;

import java.io.DataInputStream;
import java.util.Vector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.privozo.data.Bitmap;
import com.privozo.data.ImageData_Gdx;
import com.privozo.game.GameApp;
import com.privozo.util.Graphics;

/**
 * libGDX 文件实现: 资源经 Gdx.files.internal 读取 (去掉开头的 "/"), 存档记录经 Gdx.files.local 按名保存.
 */
public class JFile_Gdx implements ResourceImpl {

	/** "res": 资源随程序打包, 同步初始化 */
	public static String stage = "res";

	/**
	 * In the shown code the asset manager is only cleared and polled for readiness and progress.
	 */
	public static AssetManager assetManager = new AssetManager();

	/** 新建的图片, 由 GL 线程 (GameApp.drawPending) 取出并生成纹理 */
	public static Vector pendingImages = new Vector();

	/** getGraphics 正在绘制的图片及其帧缓冲 */
	private static ImageData_Gdx recordImage = null;
	private static FrameBuffer recordBuffer = null;
	private static SpriteBatch recordBatch = null;
	private static SpriteBatch outerBatch = null;

	public JFile_Gdx() {
	}

	public static FileHandle getFileHandle(String path) {
		// Internal paths are relative, so a leading slash from resource-style names is stripped.
		return Gdx.files.internal(path.startsWith("/") ? path.substring(1) : path);
	}

	private static Bitmap newImage(Pixmap pixmap) {
		ImageData_Gdx image = new ImageData_Gdx();
		image.setPixmap(pixmap);
		// The image is returned before it has a texture; it cannot be drawn as a texture until the
		// GL thread drains this queue.
		pendingImages.addElement(image);
		return image;
	}

	@Override
	public void release() {
		assetManager.clear();
	}

	@Override
	public void saveData(String name, byte[] data) {
		// A false append flag replaces any earlier record of the same name.
		Gdx.files.local(name).writeBytes(data, false);
	}

	@Override
	public byte[] readAllBytes(String name) {
		FileHandle file = Gdx.files.local(name);
		return file.exists() ? file.readBytes() : null;
	}

	@Override
	public byte[] readBytes(String path) {
		FileHandle file = getFileHandle(path);
		return file.exists() ? file.readBytes() : null;
	}

	@Override
	public DataInputStream openStream(String path) {
		FileHandle file = getFileHandle(path);
		return file.exists() ? new DataInputStream(file.read()) : null;
	}

	@Override
	public Bitmap loadResource(String path, Graphics g) {
		FileHandle file = getFileHandle(path);
		if (!file.exists()) {
			return null;
		}
		return newImage(new Pixmap(file));
	}

	@Override
	public Bitmap createImage(String name) {
		return loadResource(name, null);
	}

	@Override
	public Bitmap createImage(byte[] png) {
		return newImage(new Pixmap(png, 0, png.length));
	}

	/**
	 * 8x8 的纯色图, 颜色为 alpha<<24|rgb
	 */
	@Override
	public Bitmap createColorImage(int rgb, int alpha) {
		Pixmap pixmap = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
		// Pixmap colours are RGBA from high byte to low, so rgb moves up 8 bits and alpha fills
		// the low byte; rgb 0xFF0000 with alpha 128 becomes 0xFF000080.
		pixmap.setColor((rgb << 8) | (alpha & 0xFF));
		pixmap.fill();
		return newImage(pixmap);
	}

	@Override
	public Bitmap createImage(int w, int h) {
		return newImage(new Pixmap(w, h, Pixmap.Format.RGBA8888));
	}

	/**
	 * 返回画到图片上的 Graphics (帧缓冲); 画完后以 releaseGraphics 结束. 须在 GL 线程调用.
	 */
	@Override
	public Graphics getGraphics(Bitmap image) {
		recordImage = (ImageData_Gdx) image;
		int w = recordImage.getWidth();
		int h = recordImage.getHeight();
		// A batch that is mid-draw is ended so its pending sprites are flushed to the screen
		// before the framebuffer is bound; releaseGraphics begins it again.
		outerBatch = null;
		if (GameApp.mainBatch != null && GameApp.mainBatch.isDrawing()) {
			outerBatch = GameApp.mainBatch;
		} else if (GameApp.uiBatch != null && GameApp.uiBatch.isDrawing()) {
			outerBatch = GameApp.uiBatch;
		}
		if (outerBatch != null) {
			outerBatch.end();
		}
		// A new framebuffer per call; its colour texture becomes the image's texture in
		// releaseGraphics.
		recordBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, w, h, false);
		if (recordBatch == null) {
			recordBatch = new SpriteBatch();
		}
		// 纵向翻转投影, 使帧缓冲的纹理与 Pixmap 生成的纹理同向 (第0行在上)
		recordBatch.setProjectionMatrix(new Matrix4().setToOrtho2D(0, h, w, -h));
		recordBuffer.begin();
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		recordBatch.begin();
		SpriteCanvas canvas = new SpriteCanvas();
		canvas.setBatch(recordBatch);
		// The canvas is sized to the bitmap and clipped to its whole area.
		canvas.setAnchor(w, h);
		canvas.setViewport(w, h);
		canvas.setClip(0, 0, w, h);
		return canvas;
	}

	/**
	 * 结束 getGraphics 开始的绘制: 图片改用帧缓冲的纹理.
	 */
	@Override
	public void releaseGraphics(Graphics g) {
		// Returns without effect when no getGraphics is open, such as a second release.
		if (recordBuffer == null) {
			return;
		}
		recordBatch.end();
		recordBuffer.end();
		// The image's previous data is recycled before its texture and sprite are replaced by the
		// framebuffer's.
		recordImage.recycle();
		recordImage.texture = recordBuffer.getColorBufferTexture();
		recordImage.sprite = new Sprite(recordImage.texture);
		recordBuffer = null;
		recordImage = null;
		if (outerBatch != null) {
			outerBatch.begin();
			outerBatch = null;
		}
	}

	@Override
	public boolean isReady() {
		return assetManager.isFinished();
	}

	@Override
	public int getProgress() {
		// Scales the asset manager's 0 to 1 fraction to a whole percent, 0 to 100.
		return (int) (assetManager.getProgress() * 100);
	}
}
