/*
 * Runs a prize wheel: eight slots ride a circular track of 24 positions around the screen centre.
 * Pressing the centre button spins them through a fixed schedule, and they stop with one slot on
 * the target marker. begin must run first: it places the slots, precomputes the track and builds
 * the stage schedule from the level. paint both draws the wheel and drives the spin through phases
 * 3, 1 and 2, update plays the stop effect, and tick shows the result widget for the level.
 * Tapping a slot opens a description widget for it.
 */
package com.privozo.ui.upgrade;

import com.privozo.data.GameDataLoader;
import com.privozo.data.TerrainData;
import com.privozo.data.com.Tickable;
import com.privozo.engine.Actor;
import com.privozo.engine.SpriteActor;
import com.privozo.game.GameManager;
import com.privozo.ui.Widget;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;
import com.privozo.util.Trig;

public final class RouletteScreen extends Widget implements Tickable {
	// Slot positions: [x, y, ring index]
	private int[][] slots = new int[8][3];

	// Precomputed orbit path: [x, y]
	private int[][] ring = null;

	private int centerX = 0;
	private int centerY = 0;
	/**
	 * Half the orbit radius: positions use radius * 2, so slots sit 112 pixels from the centre.
	 */
	private int radius = 56;


	public short speed = 2;

	/**
	 * Degrees per ring entry; with 15 the ring has 360 / 15 = 24 entries, and one slot spacing
	 * equals 3 entries.
	 */
	public int angleStep = 15;
	// Spin stages: [steps left, delay per step, delay counter]
	public int[][] stages = null;
	// 0 idle, 1 spinning, 2 stopped, 3 button pressed, 4 result shown
	public int phase = 0;
	/**
	 * Sprite per slot; -1 leaves a slot blank. Odd slots share sprite 15 and carry the 100, 500,
	 * 1000 and 2000 labels in drawSlot.
	 */
	public short[] slotSprites = null;

	public int targetX;
	public int targetY;
	public int level;
	/**
	 * Slot last tapped; drawSlot draws its highlight while hoverFrames counts down, one frame per
	 * draw.
	 */
	public int hoverSlot;
	public int hoverFrames;
	/**
	 * Paints left showing the pressed centre button after a pointer start.
	 */
	public byte pressFrames;
	public Actor effect;

	//--------------------------------------------------------------------------
	public RouletteScreen() {
		this.effect = null;
		this.hoverSlot = -1;
		this.hoverFrames = 0;
		this.level = 0;
		this.pressFrames = 0;
		this.targetY = 0;
		this.phase = 0;
		this.slotSprites = null;
		this.stages = null;
		this.angleStep = 15;
		this.speed = 2;
		this.radius = 56;
		this.centerX = 0;
		this.centerY = 0;
		this.ring = null;
		this.slots = new int[8][3];
		this.type = 100;
	}

	private void drawSlot(Graphics g, int cx, int cy, int slot) {
		if (this.slotSprites[slot] == -1)
			return;
		int selW;
		// The highlight is drawn before the slot sprite, so it sits behind it, and each draw uses
		// up one of hoverFrames.
		if (this.hoverSlot == slot && this.hoverFrames > 0) {
			short[] s = GameDataLoader.getUiShort(100);
			SpriteDraw.drawTile(g, 100, cx - s[2] / 2, cy - s[3] / 2);
			this.hoverFrames--;
		}
		short[] props = GameDataLoader.getUiShort(this.slotSprites[slot]);
		// selW becomes the sprite's left edge and cy its top, so each label goes just below the
		// sprite.
		SpriteDraw.drawTile(g, this.slotSprites[slot], selW = cx - props[2] / 2, cy -= props[3] / 2);
		if (slot == 1 || slot == 3 || slot == 5 || slot == 7) {
			if (slot == 1) {
				selW -= 6;
				SpriteDraw.drawSpriteNumber(g, 100, 87,
						selW, cy + props[3]);
			} else if (slot == 3) {
				selW -= 6;
				SpriteDraw.drawSpriteNumber(g, 500, 87,
						selW, cy + props[3]);
			} else if (slot == 5) {
				// The four-digit labels shift 12 pixels left instead of 6, to allow for the extra
				// digit.
				selW -= 12;
				SpriteDraw.drawSpriteNumber(g, 1000, 87,
						selW, cy + props[3]);
			} else if (slot == 7) {
				selW -= 12;
				SpriteDraw.drawSpriteNumber(g, 2000, 87,
						selW, cy + props[3]);
			}
		}
	}

	/**
	 * Maps a slot or level to a sprite: even numbers give 104 + i / 2 (0 gives 104, 6 gives 107),
	 * odd ones share 108.
	 */
	private static short spriteFor(int i) {
		if (i % 2 == 0) {
			return (short) (i / 2 + 104);
		}
		return 108;
	}

	// ------ Widget lifecycle ------

	public final void begin(int level) {
		// The stop effect is built once and reused; clearing bit 4 keeps it idle until the wheel
		// stops.
		if (this.effect == null) {
			this.effect = new SpriteActor(
					(TerrainData)GameDataLoader.getMotion(219));
			this.effect.attach(this, (short)1);
		}
		ByteUtil.setBit(this.effect.stateBytes, 4, false);
		this.level = level;
		originX = 0;
		originY = 0;
		width = GameManager.widthCopy;
		height = GameManager.heightCopy;
		System.out.println(new StringBuilder(String.valueOf(width)).append("   ").append(height).toString());
		centerX = originX + width / 2;
		centerY = originY + height / 2;
		for (int i = 0; i < slots.length; i++) {
			// The >> 14 undoes Trig's fixed-point scale, turning the product back into a pixel
			// offset.
			slots[i][0] = centerX + (radius * 2 * Trig.cos(i * 45) >> 14);
			slots[i][1] = centerY + (radius * 2 * Trig.sin(i * 45) >> 14);
			// Slot i starts at ring entry 3i, matching its angle of i × 45 degrees.
			slots[i][2] = i * 3;
		}
		ring = new int[360 / angleStep][2];
		for (int j = 0; j < ring.length; j++) {
			ring[j][0] = centerX + (radius * 2 * Trig.cos(angleStep * j) >> 14);
			ring[j][1] = centerY + (radius * 2 * Trig.sin(angleStep * j) >> 14);
		}
		slotSprites = new short[8];
		slotSprites[0] = 96;
		slotSprites[1] = 15;
		slotSprites[2] = 97;
		slotSprites[3] = 15;
		slotSprites[4] = 98;
		slotSprites[5] = 15;
		slotSprites[6] = 99;
		slotSprites[7] = 15;
		// Stages run in order, each as [steps, delay between steps, current delay], so the wheel
		// starts slowly, runs fastest in stage 2 and slows down again.
		stages = new int[6][];
		stages[0] = new int[]{4, 2, 0};
		stages[1] = new int[]{12, 1, 1};
		// The fixed steps across all stages total 78 - 3 × level, and the random extras are whole
		// turns of 24, so the wheel ends shifted 6 - 3 × level entries; each level moves the
		// winner by one slot.
		stages[2] = new int[]{30 - level * 3 + 8, 0, 0};
		stages[3] = new int[]{ByteUtil.random(2) * 24 + 20, 1, 1};
		stages[4] = new int[]{3, 2, 2};
		stages[5] = new int[]{1, 3, 3};
		int[] arrstage = stages[2];
		arrstage[0] = arrstage[0] + (ByteUtil.random(4) + 4) * 24;
		// selection must be at most 5, or index selection*3+6 runs past the 24-entry ring. The slot that
		// stops here is level + selection (mod 8).
		this.targetX = ring[this.selection * 3 + 6][0];
		this.targetY = ring[this.selection * 3 + 6][1];
	}

	@Override
	public final void paint(Graphics g) {
		SpriteDraw.drawColoredRect(g, 0, 0, GameManager.widthCopy, GameManager.heightCopy, 5);
		short[] props = GameDataLoader.getUiShort(52);
		SpriteDraw.drawTile(g, 52, this.centerX - props[2] / 2, this.centerY - props[3] / 2);
		props = GameDataLoader.getUiShort(101);
		// Phase 0 shows the centre button. Phase 3 shows it pressed for pressFrames paints, then
		// starts the spin. A key press enters phase 3 with pressFrames already 0, so the spin
		// starts on the next paint.
		if (this.phase == 0) {
			SpriteDraw.drawTile(g, 101, this.centerX - props[2] / 2, this.centerY - props[3] / 2);
		} else if (this.phase == 3) {
			if (this.pressFrames > 0) {
				--this.pressFrames;
				SpriteDraw.drawSpriteMode(g, 101, this.centerX - props[2] / 2, this.centerY - props[3] / 2, 2);
			}
			if (this.pressFrames == 0) {
				this.phase = 1;
			}
		}
		props = GameDataLoader.getUiShort(92);
		int target_x = this.targetX - GameDataLoader.getUiShort(92)[2] / 2;
		int target_y = this.targetY - GameDataLoader.getUiShort(92)[3] / 2;
		// Once stopped, the effect plays at the target marker in place of the marker tile.
		if (this.phase == 2) {
			this.effect.renderAt(g, this.targetX, this.targetY + GameDataLoader.getUiShort(92)[3] / 2, (byte) 0);
		} else {
			SpriteDraw.drawTile(g, 92, target_x, target_y);
		}
		for (int i = 0; i < slots.length; i++) {
			short[] sprite = GameDataLoader.getUiShort(51);
			SpriteDraw.drawTile(g, 51, slots[i][0] - sprite[2] / 2, slots[i][1] - sprite[3] / 2);
			drawSlot(g, slots[i][0], slots[i][1], i);
			// While spinning or stopped, the slot exactly on the target is drawn a second time
			// just off the centre.
			if (!((this.phase == 1 || this.phase == 2) && slots[i][0] == this.targetX && slots[i][1] == this.targetY)) continue;
			sprite = GameDataLoader.getUiShort(51);
			SpriteDraw.drawTile(g, 51, this.centerX - 4 - sprite[2] / 2, this.centerY - 4 - sprite[3] / 2);
			this.drawSlot(g, this.centerX - 4, this.centerY - 4, i);
		}
		// The spin is over when the last stage has no steps left; the effect's bit 4 is then set
		// so that it plays.
		if (this.phase == 1 && this.stages[this.stages.length - 1][0] == 0) {
			this.phase = 2;
			ByteUtil.setBit(this.effect.stateBytes, 4, true);
		}
		if (this.phase == 1) {
			// Only the first stage with steps left acts per paint. With its delay at 0 it uses a
			// step and moves every slot one entry forward, wrapping at 24; otherwise it counts its
			// delay down. A delay of 2 thus moves the wheel every third paint.
			for (int j = 0; j < stages.length; j++) {
				if (stages[j][0] == 0) continue;
				if (stages[j][2] == 0) {
					int[] arrn = stages[j];
					arrn[0] = arrn[0] - 1;
					stages[j][2] = stages[j][1];
					for (int k = 0; k < slots.length; ++k) {
						int[] arrn2 = slots[k];
						arrn2[2] = arrn2[2] + 1;
						if (slots[k][2] >= ring.length) {
							slots[k][2] = 0;
						}
						slots[k][0] = ring[slots[k][2]][0];
						slots[k][1] = ring[slots[k][2]][1];
					}
					break;
				}
				int[] arrn3 = stages[j];
				arrn3[2] = arrn3[2] - 1;
				break;
			}
		}
	}

	@Override
	public final boolean onPress(int key, int rawKey) {
		// Key code 18 starts the spin from idle, the same as tapping the centre button.
		if (key == 18 && this.phase == 0) {
			this.phase = 3;
		}
		return true;
	}

	@Override
	public final void update() {
		if (this.phase == 2) {
			this.effect.update();
		}
	}

	@Override
	public final boolean onPointerPress(int lx, int ly) {
		int i = 0;
		while (i < slots.length) {
			// The hit box is the slot's background sprite 51, centred on the slot.
			if (ByteUtil.intersects(lx, ly, 2, 2, slots[i][0] - GameDataLoader.getUiShort(51)[2] / 2,
					slots[i][1] - GameDataLoader.getUiShort(51)[3] / 2, GameDataLoader.getUiShort(51)[2], GameDataLoader.getUiShort(51)[3])) {
				this.hoverSlot = i;
				this.hoverFrames = 12;
				// Each slot tap opens a description widget with text string i + 28 and sprite
				// spriteFor(i), in any phase.
				UpgradeScreen up = new UpgradeScreen(31);
				up.setupWithText(GameDataLoader.getString(i + 28));
				up.slots[2][2] = RouletteScreen.spriteFor(i);
				this.screen.addWidget(up);
				break;
			}
			++i;
		}
		if (this.phase == 0) {
			short[] props = GameDataLoader.getUiShort(101);
			if (ByteUtil.intersects(lx, ly, 2, 2,
					this.centerX - props[2] / 2,
					this.centerY - props[3] / 2,
					props[2], props[3])) {
				this.phase = 3;
				this.pressFrames = 3;
			}
		}
		return true;
	}

	@Override
	public final int getState() {
		// Reports the level passed to begin.
		return this.level;
	}

	@Override
	public final Object getValue() {
		return null;
	}

	@Override
	public final void tick() {
		// Marks the result as shown and opens a widget for the level: type 32 for even levels and
		// 33 for odd ones, with text string level + 20.
		this.phase = 4;
		UpgradeScreen up = new UpgradeScreen(this.level % 2 == 0 ? 32 : 33);
		up.setupWithText(GameDataLoader.getString(this.level + 20));
		up.slots[2][2] = RouletteScreen.spriteFor(this.level);
		this.screen.addWidget(up);
	}
}
