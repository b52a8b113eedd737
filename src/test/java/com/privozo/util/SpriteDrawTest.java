/*
 * Checks what CommandRenderer and SpriteDraw pass to a Graphics. The Graphics here reduces fills
 * to "fill", images to "image", and text to its string with the point it was drawn at. Each test
 * then compares that list.
 */
package com.privozo.util;

import static org.junit.Assert.assertEquals;

import com.privozo.data.Bitmap;
import com.privozo.game.com.GameCore;
import com.privozo.render.CommandRenderer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * What the drawing helpers hand to the canvas: a Graphics that only writes down its draw calls.
 */
public class SpriteDrawTest {
	/**
	 * JUnit 4 makes a new instance for each test, so this list starts empty every time.
	 */
	private final List<String> drawn = new ArrayList<>();
	/**
	 * Reports a zero-size view and ignores clip, scale and tint, so only the draw calls themselves
	 * are recorded.
	 */
	private final Graphics g = new Graphics() {
		public int getScale() { return 100; }
		public void setScale(short scale) { }
		public void setTint(int rgb) { }
		public void setViewport(int w, int h) { }
		public void setClip(int x, int y, int w, int h) { }
		public void fillRect(int x, int y, int w, int h, int color, int opacity) { drawn.add("fill"); }
		public void fillTintedRect(int x, int y, int w, int h) { drawn.add("fill"); }
		public void drawClipped(Bitmap bmp, int x, int y) { drawn.add("image"); }
		public void drawClippedRegion(Bitmap bmp, int destX, int destY, int px, int py, int w, int h) { drawn.add("image"); }
		public void drawClippedAlpha(Bitmap bmp, int x, int y, int px, int py, int w, int h, int alpha) { drawn.add("image"); }
		public void drawImage(Bitmap bmp, int x, int y, int w, int h, int style, int px, int py) { drawn.add("image"); }
		public void drawImageAlpha(Bitmap bmp, int x, int y, int w, int h, int style, int px, int py, int alpha) { drawn.add("image"); }
		public void drawText(String text, int x, int y) { drawn.add(text + " at " + x + "," + y); }
		public int getOriginX() { return 0; }
		public int getOriginY() { return 0; }
		public int getViewWidth() { return 0; }
		public int getViewHeight() { return 0; }
	};

	@Test
	public void textCommandWithoutAlignmentSlotDrawsLeftAligned() {
		// opcode 5 at 10%, 50% of a 200x100 region at 5,7; the fifth value is the string id
		CommandRenderer.drawWithPayload(g, new short[] { 5, 10, 50, 0, 3 }, 5, 7, 200, 100, "Play");
		// x is 5 + 10% of 200 = 25 and y is 7 + 50% of 100 = 57. The given text is drawn, not a
		// string looked up by id 3.
		assertEquals(List.of("Play at 25,57"), drawn);
	}

	@Test
	public void missingImageOutsideStateZeroDrawsNothing() {
		// gameState is static, so it is restored in finally even if the draw throws.
		byte state = GameCore.gameState;
		GameCore.gameState = 1;
		try {
			SpriteDraw.drawImageClipped(g, null, 0, 0, 0, 0, 10, 10, (byte) 1, 255);
		} finally {
			GameCore.gameState = state;
		}
		// The null bitmap in state 1 produces no draw call at all, not even a placeholder fill.
		assertEquals(List.of(), drawn);
	}
}
