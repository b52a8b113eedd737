/*
 * Plays a banner effect, motion 238, for a value passed to showScore. When buyFlag is set, it also
 * draws that value as a number beside a label while the effect runs. showScore resets and starts
 * the effect, paint draws it and sets drawn, and only after that does update advance the effect
 * and the count. Once bit 4 of the effect is clear, the banner sets finished and
 * GameCore.networkBusy.
 */
package com.privozo.ui.upgrade;

import com.privozo.data.GameDataLoader;
import com.privozo.engine.Actor;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.com.GameCore;
import com.privozo.ui.Widget;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

// 数字
public final class ScoreBanner extends Widget {
	/**
	 * Value to show; one higher than the value passed in when buyFlag is set.
	 */
	public int score = 0;
	public Actor effect = null;
	/**
	 * False until the first paint after showScore, so the effect does not advance before it has
	 * been drawn once.
	 */
	public boolean drawn = false;

	public ScoreBanner() {
		this.finished = false;
		this.effect = Actor.create(238);
	}

	@Override
	public final void tick() {
		GameBase current = GameManager.getInstance().currentScreen;
		if (current instanceof GameScreen) {
			GameScreen gameScreen = (GameScreen)current;
			gameScreen.gameLogic.isBusy();
		}

	}

	public final void showScore(int value) {
		this.score = value;
		if (GameCore.buyFlag) {
			++this.score;
		}

		this.count = 0;
		ByteUtil.setBit(this.effect.stateBytes, 4, true);
		this.effect.attach(this, (short)1);
		if (!GameCore.buyFlag) {
			// Without buyFlag the value sets the effect's direction instead of being drawn as
			// digits.
			this.effect.setDirection((byte)value);
		}

		this.drawn = false;
	}

	@Override
	public final void paint(Graphics g) {
		this.effect.renderAt(g, GameManager.widthCopy / 2, (GameManager.heightCopy + this.effect.getOffsetX()) / 2, (byte) 0);
		if (GameCore.buyFlag) {
			short[] labelProps = GameDataLoader.getUiShort(191);
			short[] digitProps = GameDataLoader.getUiShort(192);
			// count only advances in update, so the number shows for counts 3 through 12, ten
			// frames.
			if (this.count > 2 && this.count < 13) {
				int paintX;
				if (this.score < 10) {
					// Centres label plus number, counting each digit as a tenth of sprite 192's
					// width: on a 480-wide screen with an 80-wide label and a 200-wide digit
					// sprite, 7 starts at (480 - 80 - 20) / 2 = 190.
					paintX = (GameManager.widthCopy - labelProps[2] - digitProps[2] / 10) / 2;
					SpriteDraw.drawTile(g, 191, paintX, (GameManager.heightCopy - labelProps[3]) / 2);
					SpriteDraw.drawSpriteNumber(g, this.score, 192, paintX + labelProps[2],
							(GameManager.heightCopy - labelProps[3]) / 2 + (labelProps[3] - digitProps[3]) / 2);
				} else if (this.score < 100) {
					paintX = (GameManager.widthCopy - labelProps[2] - digitProps[2] / 5) / 2;
					SpriteDraw.drawTile(g, 191, paintX, (GameManager.heightCopy - labelProps[3]) / 2);
					SpriteDraw.drawSpriteNumber(g, this.score, 192, paintX + labelProps[2],
							(GameManager.heightCopy - labelProps[3]) / 2 + (labelProps[3] - digitProps[3]) / 2);
				} else {
					paintX = (GameManager.widthCopy - labelProps[2] - digitProps[2] * 3 / 10) / 2;
					SpriteDraw.drawTile(g, 191, paintX, (GameManager.heightCopy - labelProps[3]) / 2);
					SpriteDraw.drawSpriteNumber(g, this.score, 192, paintX + labelProps[2],
							(GameManager.heightCopy - labelProps[3]) / 2 + (labelProps[3] - digitProps[3]) / 2);
				}
			}
		}

		// Checked after drawing, so the last frame still paints before finished is set.
		if (!ByteUtil.getBit(this.effect.stateBytes, 4)) {
			this.finished = true;
			GameCore.networkBusy = true;
		}

		this.drawn = true;
	}

	@Override
	public final void paintAt(Graphics g, int x, int y) {
		// Ignores the given position; the banner always centres on the screen.
		this.paint(g);
	}

	@Override
	public final void update() {
		// The effect and count stop while more than one widget is on the screen, pausing the
		// banner under the other widgets.
		if (this.screen.count() <= 1 && this.drawn && this.effect != null) {
			this.effect.update();
			++this.count;
		}

	}

	@Override
	public final int getState() {
		return 0;
	}

	@Override
	public final Object getValue() {
		return null;
	}
}
