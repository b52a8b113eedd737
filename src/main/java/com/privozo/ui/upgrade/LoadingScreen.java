/*
 * Shows two motion effects, a title centred on screen and a footer near the bottom, and closes
 * when the user swipes left. onShow builds both effects from motion ids 242 and 243. paint draws
 * them and steps their animation every third frame. The pointer handlers track a drag from its
 * first x and set finished. Layout offsets change with GameCore.cacheEnabled.
 */
package com.privozo.ui.upgrade;

import com.privozo.data.GameDataLoader;
import com.privozo.data.TerrainData;
import com.privozo.engine.Actor;
import com.privozo.engine.SpriteActor;
import com.privozo.engine.anim.AnimData;
import com.privozo.engine.anim.AnimationPlayer;
import com.privozo.game.GameManager;
import com.privozo.game.com.GameCore;
import com.privozo.ui.Widget;
import com.privozo.util.Graphics;

public final class LoadingScreen extends Widget {
	Actor titleEffect;
	Actor footerEffect;
	/**
	 * The x where the current drag started, or -1 when no drag is in progress; the first
	 * onPointerDrag sets it and onPointerPress clears it.
	 */
	public int dragX;

	public LoadingScreen() {
		this.dragX = -1;
		this.finished = false;
	}

	private static Actor createEffect(int loadId) {
		Actor effect;
		// Row loadId of the first entry's shortRows picks the actor type: -1 in column 0 means a
		// static sprite over TerrainData, anything else a frame animation over AnimData, so the
		// cast must match what getMotion returns for that id.
		if (GameDataLoader.getFirstEntry(0).shortRows[loadId][0] == -1) {
			effect = new SpriteActor(
					(TerrainData)GameDataLoader.getMotion(loadId));
		} else {
			effect = new AnimationPlayer(
					(AnimData)GameDataLoader.getMotion(loadId));
		}
		effect.attach(GameManager.getInstance().currentScreen, (short)-1);
		return effect;
	}

	@Override
	public final void paint(Graphics g) {
		if (this.titleEffect != null) {
			if (GameCore.cacheEnabled) {
				// The title is centred horizontally; its y adds half of the effect's getOffsetX to
				// mid-height, and the smaller layout lifts it another 25 pixels.
				this.titleEffect.renderAt(g, GameManager.widthCopy / 2,
						GameManager.heightCopy / 2 + this.titleEffect.getOffsetX() / 2, (byte)0);
			} else {
				this.titleEffect.renderAt(g, GameManager.widthCopy / 2,
						GameManager.heightCopy / 2 + this.titleEffect.getOffsetX() / 2 - 25, (byte)0);
			}
		}
		if (this.footerEffect != null) {
			if (GameCore.cacheEnabled) {
				this.footerEffect.renderAt(g, GameManager.widthCopy / 2,
						GameManager.heightCopy - 100, (byte)0);
			} else {
				this.footerEffect.renderAt(g, GameManager.widthCopy / 2,
						GameManager.heightCopy - 63, (byte)0);
			}
		}
		// Drawing happens on every paint, but the effects advance only when holdCounter is a
		// multiple of 3, so they animate at a third of the paint rate.
		if (GameManager.holdCounter % 3 != 0) return;
		if (this.titleEffect != null) {
			this.titleEffect.update();
		}
		if (this.footerEffect != null) {
			this.footerEffect.update();
		}
	}

	@Override
	public final boolean onPress(int key, int rawKey) {
		if (this.count < 3) {
		}
		return true;
	}

	@Override
	public final void onShow() {
		this.originY = 0;
		this.height = 1;
		// Each show builds fresh effects, replacing any from an earlier show.
		this.titleEffect = LoadingScreen.createEffect(242);
		this.footerEffect = LoadingScreen.createEffect(243);
	}

	@Override
	public final void update() {
	}

	@Override
	public final boolean onPointerPress(int lx, int ly) {
		// Clearing dragX makes the next drag start a fresh swipe.
		if (this.dragX != -1) {
			this.dragX = -1;
		}
		return true;
	}

	@Override
	public final int getState() {
		return 0;
	}

	@Override
	public final Object getValue() {
		return null;
	}

	@Override
	public final boolean onPointerDrag(int gx, int gy) {
		if (this.dragX == -1) {
			this.dragX = gx;
		}
		// A swipe of more than 100 pixels to the left closes the screen
		if (this.dragX - gx > 100) {
			this.finished = true;
		}
		return true;
	}
}
