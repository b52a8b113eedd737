/*
 * Draws one battle overlay element chosen by kind, unless renderMode is 1. Kind 0 puts a tile and
 * damage digits above the owner unit. Kind 1 draws either magenta text centred on screen or a list
 * of tiles anchored near the right edge. Kind 2 pairs one or two icons with a sprite number. Kind
 * 3 draws a single tile. Every public field is set by callers before draw runs, and draw reads the
 * fields without changing them.
 */
package com.privozo.data;

import com.privozo.game.GameManager;
import com.privozo.util.FontManager;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

public final class BattleEffectView {

	/**
	 * Used three ways: as a 1-based row into offsets for kind 0, as a row multiplier for
	 * lineSpacing for kind 1, and as a 0-based row into animOffsets for kinds 2 and 3.
	 */
	public byte slot;
	public byte tier;
	public byte renderMode;
	public int damageValue;
	public short leftSprite;
	public short rightSprite;
	/**
	 * For kind 1 this holds flat triples of (tile, dx, dy). For mirrored kind 2 it holds three UI
	 * ids: two icons and the digit sprite set.
	 */
	public short[] layout;
	public String text;
	public byte kind;
	public Unit owner;
	/**
	 * Holds a [dx, dy] pair for each slot, read at slot - 1, so slot 0 would index out of range
	 * for kind 0.
	 */
	public short[][] offsets;
	public short lineSpacing;
	private int baseX;
	private int originY;
	/**
	 * When non-null, each row gives a vertical lift in [0] and an extra drawTileAt argument in
	 * [1].
	 */
	private int[][] animOffsets;
	boolean mirrored;

	public BattleEffectView() {
		slot = 0;
		tier = 0;
		renderMode = 0;
		damageValue = 0;
		leftSprite = 0;
		rightSprite = 0;
		layout = null;
		text = null;
		kind = 0;
		owner = null;
		offsets = null;
		// Each kind 1 row moves down by lineSpacing * slot, so slot 3 sits 6 px below slot 0 with
		// the default of 2.
		lineSpacing = 2;
		originY = 0;
		animOffsets = null;
		mirrored = false;
	}

	public final void draw(Graphics g) {
		int x = baseX;
		int y = originY;
		if (renderMode == 1) {
			return;
		}
		if (kind == 0) {
			// Zero or negative damage draws nothing, and so does damage of 100000000 or more.
			if (damageValue > 0) {
				SpriteDraw.clipRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
				if (damageValue < 100000000) {
					// Tile 20 is drawn 12 px left of the digits and 4 px lower, both measured from
					// the owner's height plus the slot offset.
					SpriteDraw.drawTile(g, 20, x + offsets[slot - 1][0] - 12, y - owner.getHeight() - offsets[slot - 1][1] + 4);
					SpriteDraw.drawDigits(g, String.valueOf(damageValue), x + offsets[slot - 1][0], y
							- owner.getHeight() - offsets[slot - 1][1], x + offsets[slot - 1][0], y
							- owner.getHeight() - offsets[slot - 1][1]);
				}
			}
			return;
		}
		if (kind == 1) {
			if (text != null) {
				SpriteDraw.resetClipToScreen(g);
				// The text is centred horizontally, starting 70 px above screen centre and then
				// moved down by lineSpacing * slot.
				SpriteDraw.drawStringColor(g, text, GameManager.screenWidth / 2 - FontManager.stringWidth(text) / 2, GameManager.screenHeight / 2
						- 70 + (lineSpacing * slot), 0xFF00FF);
			} else if (layout != null) {
				SpriteDraw.clipRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
				// Only whole triples are drawn, so a length of 7 gives 2 tiles and the last value
				// is ignored.
				for (int i = 0; i < layout.length / 3; i++) {
					SpriteDraw.drawTile(g, layout[i * 3], GameManager.screenWidth - 120 + layout[i * 3 + 1], GameManager.screenHeight
							/ 2 - 70 - layout[i * 3 + 2] + (lineSpacing * slot));
				}
			}
			return;
		}
		if (kind == 2) {
			if (mirrored) {
				int numberOffsetY;
				int iconOffsetY;
				short[] src;
				short[] atk;
				short[] def;
				// Element 2 of each UI record sets how far the next piece moves right, and element
				// 3 is used for vertical alignment.
				src = GameDataLoader.getUiShort(layout[0]);
				atk = GameDataLoader.getUiShort(layout[1]);
				def = GameDataLoader.getUiShort(layout[2]);
				// Whichever part has the smaller element 3 is moved down by half the difference.
				// For example, atk[3]=20 and def[3]=12 gives numberOffsetY=4 and iconOffsetY=0.
				if (atk[3] > def[3]) {
					numberOffsetY = (atk[3] - def[3]) / 2;
					iconOffsetY = 0;
				} else {
					iconOffsetY = (def[3] - atk[3]) / 2;
					numberOffsetY = 0;
				}
				if (animOffsets == null) {
					SpriteDraw.drawTile(g, layout[0], x, y + iconOffsetY);
					SpriteDraw.drawTile(g, layout[1], x + src[2], y + iconOffsetY);
					SpriteDraw.drawSpriteNumber(g, damageValue, layout[2], x + atk[2] + src[2], y + numberOffsetY);
				} else {
					// With animation, every piece rises by animOffsets[slot][0], and the first
					// icon rises a further 7 px.
					SpriteDraw.drawTileAt(g, layout[0], x, y + iconOffsetY - animOffsets[slot][0] - 7, animOffsets[slot][1]);
					SpriteDraw.drawTileAt(g, layout[1], x + src[2], y + iconOffsetY - animOffsets[slot][0], animOffsets[slot][1]);
					SpriteDraw.drawSpriteNumber(g, damageValue, layout[2], x + atk[2] + src[2], y + numberOffsetY
							- animOffsets[slot][0], animOffsets[slot][1]);
				}
			} else {
				int numberOffsetY;
				int iconOffsetY;
				// This branch has no layout and uses only leftSprite as the icon and rightSprite
				// as the digit sprite set.
				short[] src = GameDataLoader.getUiShort(leftSprite);
				short[] atk = GameDataLoader.getUiShort(rightSprite);
				if (src[3] > atk[3]) {
					numberOffsetY = (src[3] - atk[3]) / 2;
					iconOffsetY = 0;
				} else {
					iconOffsetY = (atk[3] - src[3]) / 2;
					numberOffsetY = 0;
				}
				if (animOffsets == null) {
					SpriteDraw.drawTile(g, leftSprite, x, y + iconOffsetY);
					SpriteDraw.drawSpriteNumber(g, damageValue, rightSprite, x + src[2], y + numberOffsetY);
				} else {
					SpriteDraw.drawTileAt(g, leftSprite, x, y + iconOffsetY - animOffsets[slot][0], animOffsets[slot][1]);
					SpriteDraw.drawSpriteNumber(g, damageValue, rightSprite, x + src[2], y + numberOffsetY
							- animOffsets[slot][0], animOffsets[slot][1]);
				}
			}
			return;
		}
		if (kind == 3) {
			if (animOffsets == null) {
				SpriteDraw.drawTile(g, leftSprite, x, y);
			} else {
				SpriteDraw.drawTileAt(g, leftSprite, x, y - animOffsets[slot][0], animOffsets[slot][1]);
			}
			return;
		}
	}
}
