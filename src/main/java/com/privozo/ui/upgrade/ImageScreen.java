package com.privozo.ui.upgrade;

import com.privozo.data.GameDataLoader;
import com.privozo.game.GameManager;
import com.privozo.ui.Widget;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

/**
 * Full-screen intro picture shown before a new game (commands 115/117). A tap or the fire key
 * closes it and sends 116, which starts the game.
 */
public final class ImageScreen extends Widget
{
	/** UI entry of the picture. */
	public static int IMAGE_TILE = 194;

	public ImageScreen()
	{
	}

	private void finish()
	{
		if (!this.finished) {
			this.finished = true;
			this.screen.commandHandler.handleCommand(116, this);
		}
	}

	@Override
	public final void onShow()
	{
		this.animating = false;
		short[] size = GameDataLoader.getUiShort(IMAGE_TILE);
		this.width = size[2];
		this.height = size[3];
		this.originX = (GameManager.widthCopy - this.width) / 2;
		this.originY = (GameManager.heightCopy - this.height) / 2;
	}

	@Override
	public final void paint(Graphics graphics)
	{
		// ticks stops at 10, so a tap closes the picture only after ten paints.
		if (this.count < 10) {
			this.count++;
		}
		SpriteDraw.fillClippedRect(graphics, 0, 0, GameManager.widthCopy, GameManager.heightCopy, 0);
		paintAt(graphics, this.originX, this.originY);
	}

	@Override
	public final void paintAt(Graphics graphics, int offsetX, int offsetY)
	{
		SpriteDraw.drawTile(graphics, IMAGE_TILE, offsetX, offsetY);
	}

	@Override
	public final boolean onPress(int key, int rawKey)
	{
		if (key == 18) {
			finish();
		}
		return true;
	}

	@Override
	public final boolean onPointerPress(int x, int y)
	{
		if (this.count >= 10) {
			finish();
		}
		return true;
	}

	@Override
	public final int getState()
	{
		return 0;
	}

	@Override
	public final Object getValue()
	{
		return null;
	}
}
