/*
 * Paints a framed panel in the given rectangle: fills the interior inset 12 pixels on every side,
 * tiles edge sprites 47, 45, 46 and 48 along the top, bottom, left and right, then draws corner
 * tiles 43, 41, 42 and 44 clockwise from top-left.
 */
package com.privozo.util;

import com.privozo.data.GameDataLoader;
import com.privozo.game.GameManager;

public class JDraw_Two extends Painter {
    @Override
    public final void paint(Graphics g, int x, int y, int width, int height) {
        SpriteDraw.fillClippedRect(g, x + 12, y + 12, width - 24, height - 24, 16777215);
        // edges
        short[] sprite = GameDataLoader.getUiShort(47);
        // Every strip's thickness is sprite 47's height, vertical strips included, and each strip
        // starts 12 pixels in from its ends.
        SpriteDraw.drawTiledSprite(g, 47, x + 12, y, width - 24, sprite[3], GameManager.screenWidth, GameManager.screenHeight);
        SpriteDraw.drawTiledSprite(g, 45, x + 12, y + height - sprite[3], width - 24, sprite[3], GameManager.screenWidth, GameManager.screenHeight);
        SpriteDraw.drawTiledSprite(g, 46, x, y + 12, sprite[3], height - 24, GameManager.screenWidth, GameManager.screenHeight);
        SpriteDraw.drawTiledSprite(g, 48, x + width - sprite[3], y + 12, sprite[3], height - 24, GameManager.screenWidth, GameManager.screenHeight);
        // corners
        sprite = GameDataLoader.getUiShort(43);
        // The right and bottom corners are placed using sprite 43's width and height.
        SpriteDraw.drawTile(g, 43, x, y);
        SpriteDraw.drawTile(g, 41, x + width - sprite[2], y);
        SpriteDraw.drawTile(g, 42, x + width - sprite[2], y + height - sprite[3]);
        SpriteDraw.drawTile(g, 44, x, y + height - sprite[3]);
    }
}
