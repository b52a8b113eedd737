/*
 * A full-screen panel base whose subclasses fill in onShow and paintContent. paintIfVisible clears
 * the screen and paints content only while the panel is visible, not loading and not blocked.
 */
package com.privozo.ui;

import com.privozo.game.GameManager;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

public class GaugeBase {
	private boolean visible = false;
	public boolean blocked = false;
	public boolean loading = false;
	public int tickCount = 0;
	public int index = 0;

	public void onShow() {
	}

	public void paintContent(Graphics g) {
	}

	public final void show() {
		// show marks the panel loading, so it stays unpainted until loading is cleared.
		this.loading = true;
		this.visible = true;
		onShow();
	}

	public final void paintIfVisible(Graphics g) {
		if ((this.visible) && (!this.loading) && (!this.blocked)) {
			SpriteDraw.fillClippedRect(g, 0, 0, GameManager.screenWidth,
					GameManager.screenHeight, 0);
			paintContent(g);
		}
	}

	public final void unblock() {
		// Unlike show, this leaves loading alone, so the panel paints on the next frame if loading
		// is already false.
		this.blocked = false;
		this.visible = true;
		onShow();
	}

	public final void hide() {
		this.tickCount = 0;
		this.loading = false;
		this.visible = false;
	}

	public final boolean isVisible() {
		return this.visible;
	}
}
