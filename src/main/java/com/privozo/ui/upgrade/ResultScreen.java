/*
 * Shows an end-of-round panel whose five rows of numbers count up to their targets, with two
 * command buttons below them. Each entry in rows holds a target, the value shown so far and a done
 * flag. paintAt raises one row per frame by 3 until it reaches its target, and a pointer press
 * snaps the running row instead of acting on buttons. onShow sizes and centres the panel from
 * sprite 88 and lays out the buttons. onTap dispatches them as commands 1024 and 1027, and
 * onPointerPress plays a TargetEffect on them.
 */
package com.privozo.ui.upgrade;

import com.privozo.data.GameDataLoader;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.com.GameCore;
import com.privozo.ui.Widget;
import com.privozo.ui.special.TargetEffect;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

// 结算
public final class ResultScreen extends Widget {
	/**
	 * Per row: [0] target, [1] value drawn so far, [2] 1 once the row has finished counting.
	 */
	public int[][] rows = new int[5][3];
	/**
	 * paint sets this to 1, and paintAt draws the rows only in phase 1, so calling paintAt before
	 * any paint shows the buttons alone.
	 */
	public byte phase = 0;

	// 按钮
	public short[][] buttons = null;

	public ResultScreen() {
	}

	@Override
	public final void paint(Graphics g) {
		this.phase = 1;
		// Dims the whole screen with colour 8 before drawing the panel at its centred origin.
		SpriteDraw.drawColoredRect(g, 0, 0, GameManager.widthCopy, GameManager.heightCopy, 8);
		this.paintAt(g, this.originX, this.originY);
	}

	@Override
	public final void paintAt(Graphics g, int x, int y) {
		SpriteDraw.drawTile(g, 88, x, y);
		int valueX = 303;
		int valueY = 110;
		int rowHeight = 61;
		int digitWidth = 20;
		// Smaller layout when the cache is off: the value column, the first row's y, the row pitch
		// and the digit width all shrink.
		if (!GameCore.cacheEnabled) {
			valueX = 190;
			valueY = 70;
			rowHeight = 40;
			digitWidth = 14;
		}

		if (this.phase == 1) {
			for (int row = 0; row < this.rows.length; ++row) {
				if (!GameCore.cacheEnabled) {
					// With buyFlag the value column moves right, to 246 or 386.
					if (GameCore.buyFlag) {
						valueX = 246;
					}
				} else if (GameCore.buyFlag) {
					valueX = 386;
				}

				// The first row still below its target advances by 3, clamped to the target, and
				// the loop breaks, so later rows are not drawn this frame; a target of 10 shows 3,
				// 6, 9, then 10 over four frames.
				if (this.rows[row][0] > this.rows[row][1]) {
					this.rows[row][1] = Math.min(this.rows[row][1] + 3, this.rows[row][0]);
					SpriteDraw.drawSpriteNumber(g, this.rows[row][1], 6, x + valueX, y + valueY + rowHeight * row);
					// Row 2 gets suffix tile 190 right after its digits: with the large layout a
					// value of 150 puts it 3 × 20 = 60 pixels past the value column.
					if (row == 2) {
						SpriteDraw.drawTile(g, 190,
								digitWidth * SpriteDraw.digitCount(this.rows[row][1]) + (valueX + x),
								rowHeight * row + (valueY + y));
					}

					if (this.rows[row][0] <= this.rows[row][1]) {
						this.rows[row][1] = this.rows[row][0];
						this.rows[row][2] = 1;
					}
					break;
				}

				// Finished rows are redrawn every frame at their final value.
				if (this.rows[row][0] == this.rows[row][1]) {
					SpriteDraw.drawSpriteNumber(g, this.rows[row][1], 6, x + valueX, y + valueY + rowHeight * row);
					if (row == 2) {
						SpriteDraw.drawTile(g, 190,
								x + valueX + SpriteDraw.digitCount(this.rows[row][1]) * digitWidth,
								y + valueY + rowHeight * row);
					}

					this.rows[row][2] = 1;
				} else if (this.rows[row][2] != 0) {
					SpriteDraw.drawSpriteNumber(g, this.rows[row][0], 6, x + valueX,
							y + valueY + rowHeight * row);
				}
			}
		}

		// Buttons are drawn from their sprite id in column 2, at their offset from the panel
		// origin.
		for(int idx = 0; idx < this.buttons.length; ++idx) {
			GameDataLoader.getUiShort(this.buttons[idx][2]);
			SpriteDraw.drawTile(g, this.buttons[idx][2], this.buttons[idx][3] + x, this.buttons[idx][4] + y);
		}
	}

	@Override
	public final void onShow() {
		short[] panelProps = GameDataLoader.getUiShort(88);
		this.originX = (GameManager.widthCopy - panelProps[2]) / 2;
		this.originY = (GameManager.heightCopy - panelProps[3]) / 2;
		this.width = panelProps[2];
		this.height = panelProps[3];
		// Each button: [2] sprite id, [3] x and [4] y relative to the panel origin, [5] width, [6]
		// height, [7] command passed to the command handler.
		this.buttons = new short[2][8];
		this.buttons[0][0] = 0;
		this.buttons[0][1] = 0;
		this.buttons[0][2] = 61;
		if (GameCore.cacheEnabled) {
			this.buttons[0][3] = 34;
			this.buttons[0][4] = 424;
			this.buttons[0][5] = 179;
			this.buttons[0][6] = 60;
		} else {
			this.buttons[0][3] = 18;
			this.buttons[0][4] = 277;
			this.buttons[0][5] = 117;
			this.buttons[0][6] = 39;
		}

		this.buttons[0][7] = 1024;
		this.buttons[1][0] = 0;
		this.buttons[1][1] = 0;
		this.buttons[1][2] = 187;
		if (GameCore.cacheEnabled) {
			// The right button mirrors the left one: a 600-wide panel gives 600 - 179 - 34 = 387,
			// leaving the same 34-pixel margin.
			this.buttons[1][3] = (short)(panelProps[2] - 179 - 34);
			this.buttons[1][4] = 424;
			this.buttons[1][5] = 179;
			this.buttons[1][6] = 60;
		} else {
			this.buttons[1][3] = 206;
			this.buttons[1][4] = 277;
			this.buttons[1][5] = 117;
			this.buttons[1][6] = 39;
		}

		this.buttons[1][7] = 1027;
	}

	@Override
	public final boolean onTap(int x, int y) {
		int idx = 0;
		while(idx < this.buttons.length) {
			// A 2×2 box at the tap is hit-tested against each button in screen space; only the
			// first hit sends its command, with this panel as the source.
			if (ByteUtil.intersects(x, y, 2, 2, this.originX + this.buttons[idx][3],
					this.originY + this.buttons[idx][4], this.buttons[idx][5], this.buttons[idx][6])) {
				System.out.println("aaaaaaaaaa");
				this.screen.commandHandler.handleCommand(this.buttons[idx][7], this);
				break;
			}
			++idx;
		}
		return true;
	}

	@Override
	public final boolean onPointerPress(int lx, int ly) {
		boolean animationDone = true;

		// First tap finishes a running count-up instead of pressing a button
		for(int idx = 0; idx < this.rows.length; ++idx) {
			// Only the first unfinished row is completed per press, so five running rows can take
			// up to five presses; buttons react only once no row is running.
			if (this.rows[idx][0] != this.rows[idx][1] && this.rows[idx][2] == 0) {
				animationDone = false;
				this.rows[idx][1] = this.rows[idx][0];
				this.rows[idx][2] = 1;
				break;
			}
		}

		if (animationDone) {
			for(int i = 0; i < this.buttons.length; ++i) {
				if (ByteUtil.intersects(lx, ly, 2, 2,
						this.originX + this.buttons[i][3],
						this.originY + this.buttons[i][4],
						this.buttons[i][5], this.buttons[i][6])) {
					// While the screen already shows an effect, further button presses are
					// ignored.
					if (!this.screen.hasEffects()) {
						GameBase.playSound(109);
						short[] sprite = GameDataLoader.getUiShort(this.buttons[i][2]);
						// Centres the button sprite within its hit box: a 179-wide box holding a
						// 159-wide sprite places it (179 - 159) / 2 = 10 pixels in.
						int x = this.originX + this.buttons[i][3] + (this.buttons[i][5] - sprite[2]) / 2;
						int y = this.originY + this.buttons[i][4] + (this.buttons[i][6] - sprite[3]) / 2;
						TargetEffect effect = new TargetEffect(lx, ly, x, y, this.buttons[i][2], this);
						this.screen.addEffect(effect);
					}
				}
			}

			return true;
		} else {
			return true;
		}
	}

	@Override
	public final int getState() {
		return 0;
	}

	@Override
	public final boolean onRelease(int gx, int gy) {
		return true;
	}

	@Override
	public final Object getValue() {
		return null;
	}

	@Override
	public final boolean onPointerDrag(int x, int y) {
		return true;
	}
}
