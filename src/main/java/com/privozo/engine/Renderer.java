package com.privozo.engine;

import com.privozo.util.Graphics;

/**
 * Map engine slot (GameCore.renderer, SpriteActor.sharedDrawer): draws a map's tiles for a camera.
 */
public abstract class Renderer {
	/**
	 * Draws the tiles of map for the camera at (camX, camY), in place of MapView's own tile pass.
	 */
	public abstract void drawMap(MapView map, Graphics g, int camX, int camY);
}
