/*
 * A centred modal panel whose type code picks its background tile, its size and its slot rows.
 * Rows come from GameDataLoader.filterRows, in onShow for types 10, 11, 13, 17, 18, 20, 21, 22,
 * 24, 28 and 35, and in setupWithText for the others. Each row is an array of shorts that holds a
 * slot's image, position, size and command. paint clears the screen, then draws the background,
 * the slots and up to two text labels at the centred origin. Upgrade levels come from
 * saveData.shorts, and save byte 2 decides how many upgrade slots are locked by setting their
 * image to -1. A first pointer press on a slot either runs the slot's command at once or starts a
 * TargetEffect flying toward the slot's icon.
 */
package com.privozo.ui.upgrade;

import com.privozo.data.GameDataLoader;
import com.privozo.data.UnitData;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameCore;
import com.privozo.ui.Widget;
import com.privozo.ui.special.TargetEffect;
import com.privozo.ui.text.PagedText;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

import java.util.Vector;

public final class UpgradeScreen extends Widget
{
	public short[] iconData = null;
	public short[] backgroundData = null;
	public boolean locked = false;
	public PagedText infoText = null;
	public PagedText countText = null;
	public Vector items3 = new Vector();
	/**
	 * Slot rows for the current type. The columns read here are: 0 (-1 hides an upgrade icon in
	 * types 11, 24 and 28), 1 the kind, 2 the image id (-1 means locked), 3 and 4 the position
	 * relative to the origin, 5 and 6 the cell size, 7 the command id, 8 the selection value (-1
	 * for none) and 9 (1 excludes the slot from hits and, in types 11 and 28, from painting).
	 */
	public short[][] slots = null;
	public Vector extras = null;
	/**
	 * Holds five UnitData entries, one per upgrade slot 0..4, filled by loadItemDescriptions and
	 * refreshed one at a time by updateDescriptionText.
	 */
	public Vector descriptions = null;

	public int extraCount = 0;
	/**
	 * Counts the pointer press and drag events since the last release or pause; only the event
	 * that makes this 1 acts.
	 */
	public int pressCount = 0;
	/**
	 * Row index of the slot last pressed, read by updateDescriptionText to see whether that slot
	 * is locked.
	 */
	public int selectedSlot = 0;

	public UpgradeScreen(int kind)
	{
		// The int kind is narrowed to short, so only values within the short range keep their
		// meaning.
		this.type = (short) kind;
	}

	private PagedText buildSlotText(String text, int kind, PagedText label)
	{
		// Linear search for the first row whose column 1 equals kind. Kind -1 is used for the info
		// or count label and -2 for the second label in type 24.
		int index = 0;
		while (true) {
			if (index >= this.slots.length) {
				// no slot of this kind
				index = -1;
				break;
			}
			if (this.slots[index][1] == kind) {
				break;
			}
			index++;
		}
		// When no row matches, the label passed in is returned as it was, so an existing label
		// survives and a missing one stays null.
		if (index != -1) {
			label = new PagedText();
			// A null text becomes a single space so setText always gets a string. The label wraps
			// to the slot's width and height.
			label.setText(text == null ? " " : text, this.slots[index][5], this.slots[index][6]);
			label.setBounds(new short[] {
					this.slots[index][3], this.slots[index][4],
					this.slots[index][5], this.slots[index][6]});
			// Columns 0 and 1 stay 0, so the clip spans the whole screen from its top-left corner.
			short[] clip = new short[4];
			clip[2] = (short) GameManager.widthCopy;
			clip[3] = (short) GameManager.heightCopy;
			label.setClip(clip);
		}
		return label;
	}

	/**
	 * Save byte 2 equal to n keeps the first n-1 of the four slots from start open and locks the
	 * rest. For example, 3 with start 1 locks slots 3 and 4. Any value outside 1..4 locks none.
	 */
	private void lockFourSlots(int start)
	{
		if (GameScreen.saveData.bytes[2] == 1) {
			this.slots[start][2] = -1;
			this.slots[start + 1][2] = -1;
			this.slots[start + 2][2] = -1;
			this.slots[start + 3][2] = -1;
		} else if (GameScreen.saveData.bytes[2] == 2) {
			this.slots[start + 1][2] = -1;
			this.slots[start + 2][2] = -1;
			this.slots[start + 3][2] = -1;
		} else if (GameScreen.saveData.bytes[2] == 3) {
			this.slots[start + 2][2] = -1;
			this.slots[start + 3][2] = -1;
		} else if (GameScreen.saveData.bytes[2] == 4) {
			this.slots[start + 3][2] = -1;
		}
	}

	/**
	 * Same rule over three slots: 1 locks all three, 2 keeps one open, 3 keeps two, and any other
	 * value locks none.
	 */
	private void lockThreeSlots(int start)
	{
		if (GameScreen.saveData.bytes[2] == 1) {
			this.slots[start][2] = -1;
			this.slots[start + 1][2] = -1;
			this.slots[start + 2][2] = -1;
		} else if (GameScreen.saveData.bytes[2] == 2) {
			this.slots[start + 1][2] = -1;
			this.slots[start + 2][2] = -1;
		} else if (GameScreen.saveData.bytes[2] == 3) {
			this.slots[start + 2][2] = -1;
		}
	}

	private void loadLayout(String text)
	{
		// Columns 2 and 3 of the UI entry give the panel's width and height. Entry 85 is the
		// default for the types not listed below.
		short[] size = GameDataLoader.getUiShort(85);
		if (this.type == 29) {
			size = GameDataLoader.getUiShort(88);
		} else if (this.type == 14) {
			size = GameDataLoader.getUiShort(81);
		} else if (this.type == 25) {
			size = GameDataLoader.getUiShort(91);
		} else if (this.type == 15) {
			size = GameDataLoader.getUiShort(80);
		}
		// The panel is centred: on a 640-wide screen, a 400-wide panel gets originX 120.
		this.originX = (GameManager.widthCopy - size[2]) / 2;
		this.originY = (GameManager.heightCopy - size[3]) / 2;
		this.width = size[2];
		this.height = size[3];
		// Type 30 shows the same rows as type 27.
		if (this.type == 30) {
			this.slots = GameDataLoader.filterRows(27);
		} else {
			this.slots = GameDataLoader.filterRows(this.type);
		}
		// Type 15 gets no info label here.
		if (this.type != 15) {
			this.infoText = buildSlotText(text, -1, this.infoText);
		}
	}

	/**
	 * Column 7 of the row is the command id sent to the screen's handler.
	 */
	private void openSlotAction(int i)
	{
		this.screen.commandHandler.handleCommand(this.slots[i][7], this);
	}

	/**
	 * All five lookups use codeForIndex(0), with levels from shorts 10 to 14 in slot order.
	 * updateDescriptionText later replaces an entry, using the code for that slot.
	 */
	private void loadItemDescriptions()
	{
		this.descriptions = new Vector();
		this.descriptions.addElement(GameDataLoader.findEntryById(
				MyGame.codeForIndex(0), GameScreen.saveData.shorts[10]));
		this.descriptions.addElement(GameDataLoader.findEntryById(
				MyGame.codeForIndex(0), GameScreen.saveData.shorts[11]));
		this.descriptions.addElement(GameDataLoader.findEntryById(
				MyGame.codeForIndex(0), GameScreen.saveData.shorts[12]));
		this.descriptions.addElement(GameDataLoader.findEntryById(
				MyGame.codeForIndex(0), GameScreen.saveData.shorts[13]));
		this.descriptions.addElement(GameDataLoader.findEntryById(
				MyGame.codeForIndex(0), GameScreen.saveData.shorts[14]));
	}

	@Override
	public final void tick()
	{
	}

	@Override
	public final void paint(Graphics graphics)
	{
		// ticks stops at 10, so onPointerPress's press gate opens after ten paints and stays open.
		if (this.count < 10) {
			this.count++;
		}
		// Fills the whole screen with colour 5 before the panel is drawn at its centred origin.
		SpriteDraw.drawColoredRect(graphics, 0, 0, GameManager.widthCopy, GameManager.heightCopy, 5);
		paintAt(graphics, this.originX, this.originY);
	}

	@Override
	public final void paintAt(Graphics graphics, int offsetX, int offsetY)
	{
		int idx = 0;
		// Picks the background tile for the type. Types with no match here draw no background.
		if (this.type == 10) {
			SpriteDraw.drawTile(graphics, 29, offsetX, offsetY);
		} else if (this.type == 20) {
			SpriteDraw.drawTile(graphics, 193, offsetX, offsetY);
		} else if (this.type == 11) {
			SpriteDraw.drawTile(graphics, 50, offsetX, offsetY);
		} else if (this.type == 28) {
			SpriteDraw.drawTile(graphics, 43, offsetX, offsetY);
		} else if (this.type == 24) {
			SpriteDraw.drawTile(graphics, 53, offsetX, offsetY);
		} else if (this.type == 13 || this.type == 22 || this.type == 17 || this.type == 18 || this.type == 21) {
			SpriteDraw.drawTile(graphics, 78, offsetX, offsetY);
		} else if (this.type == 14) {
			SpriteDraw.drawTile(graphics, 81, offsetX, offsetY);
		} else if (this.type == 15) {
			SpriteDraw.drawTile(graphics, 80, offsetX, offsetY);
		} else if (this.type == 25) {
			SpriteDraw.drawTile(graphics, 91, offsetX, offsetY);
		} else if (this.type == 16 || this.type == 27 || this.type == 26 || this.type == 30 || this.type == 32 || this.type == 33 || this.type == 31) {
			SpriteDraw.drawTile(graphics, 85, offsetX, offsetY);
		} else if (this.type == 29) {
			SpriteDraw.drawTile(graphics, 88, offsetX, offsetY);
		} else if (this.type == 19) {
			SpriteDraw.drawTile(graphics, 91, offsetX, offsetY);
		} else if (this.type == 34) {
			SpriteDraw.drawTile(graphics, 135, offsetX, offsetY);
		} else if (this.type == 35) {
			SpriteDraw.drawTile(graphics, 189, offsetX, offsetY);
		}
		// Upgrade grids: a row is drawn only when its image is not -1 and column 9 is not 1.
		if (this.type == 11 || this.type == 28) {
			for (int slot = 0; slot < this.slots.length; slot++) {
				if (this.slots[slot][2] != -1 && this.slots[slot][9] != 1) {
					// The first five rows (four for type 28) are upgrade icons with level badges;
					// later rows are plain decorations.
					int visibleSlots = 5;
					if (this.type == 28) {
						visibleSlots = 4;
					}
					if (slot < visibleSlots) {
						if (this.slots[slot][0] == -1) {
							continue;
						}
						// The highlight tile 44 is centred under the slot whose index equals
						// selection.
						if (this.selection == slot) {
							short[] size = GameDataLoader.getUiShort(44);
							// Centres the image in the cell: x 10, cell width 60 and image width
							// 40 give drawX = offsetX + 20.
							int drawX = this.slots[slot][3] + offsetX + (this.slots[slot][5] - size[2]) / 2;
							int drawY = this.slots[slot][4] + offsetY;
							SpriteDraw.drawTile(graphics, 44, drawX, drawY + ((this.slots[slot][6]) - size[3]) / 2);
						}
						short[] size = GameDataLoader.getUiShort(this.slots[slot][2]);
						short imageId = this.slots[slot][2];
						int drawX = this.slots[slot][3] + offsetX + (this.slots[slot][5] - size[2]) / 2;
						int drawY = this.slots[slot][4] + offsetY;
						SpriteDraw.drawTile(graphics, imageId, drawX, drawY + ((this.slots[slot][6]) - size[3]) / 2);
						short[] size1 = GameDataLoader.getUiShort(69);
						// Stored levels start at 0 and are shown plus one. Type 11 slot 2 reads
						// shorts[12], and type 28 slot 2 reads shorts[18].
						int level;
						if (this.type == 11) {
							level = GameScreen.saveData.shorts[slot + 10] + 1;
						} else {
							level = GameScreen.saveData.shorts[slot + 16] + 1;
						}
						// Badge tile 69 sits just below the cell's bottom-left corner, and the
						// number in digit sprite 70 follows it to the right by the badge's width.
						SpriteDraw.drawTile(graphics, 69, this.slots[slot][3] + offsetX, this.slots[slot][4] + offsetY + this.slots[slot][6]);
						int baseX = this.slots[slot][3] + offsetX;
						SpriteDraw.drawSpriteNumber(graphics, level, 70, size1[2] + baseX, this.slots[slot][4] + offsetY + this.slots[slot][6]);
					} else {
						// Decoration rows are drawn at their top-left position without centring.
						GameDataLoader.getUiShort(this.slots[slot][2]);
						SpriteDraw.drawTile(graphics, this.slots[slot][2], this.slots[slot][3] + offsetX, this.slots[slot][4] + offsetY);
					}
				}
			}
		} else if (this.type == 13 || this.type == 22 || this.type == 17 || this.type == 18 || this.type == 21) {
			// Rows 0 and 1 are drawn or hidden by the two ByteUtil flags without checking their
			// image id, so these rows must hold a valid image. Rows from 2 on skip locked ones.
			if (!ByteUtil.slot0Hidden) {
				SpriteDraw.drawTile(graphics, this.slots[0][2], this.slots[0][3] + offsetX, this.slots[0][4] + offsetY);
			}
			if (!ByteUtil.slot1Hidden) {
				SpriteDraw.drawTile(graphics, this.slots[1][2], this.slots[1][3] + offsetX, this.slots[1][4] + offsetY);
			}
			for (int slot = 2; slot < this.slots.length; slot++) {
				if (this.slots[slot][2] != -1) {
					GameDataLoader.getUiShort(this.slots[slot][2]);
					SpriteDraw.drawTile(graphics, this.slots[slot][2], this.slots[slot][3] + offsetX, this.slots[slot][4] + offsetY);
				}
			}
		} else if (this.type == 24) {
			for (int slot = 0; slot < this.slots.length; slot++) {
				if (this.slots[slot][2] != -1) {
					// Kind 2 rows are plain decorations; other rows with column 0 not -1 are
					// upgrade icons.
					if (this.slots[slot][1] == 2) {
						GameDataLoader.getUiShort(this.slots[slot][2]);
						SpriteDraw.drawTile(graphics, this.slots[slot][2], this.slots[slot][3] + offsetX, this.slots[slot][4] + offsetY);
					} else if (this.slots[slot][0] != -1) {
						if (this.selection == this.slots[slot][8]) {
							short[] size = GameDataLoader.getUiShort(44);
							int drawX = this.slots[slot][3] + offsetX + (this.slots[slot][5] - size[2]) / 2;
							int drawY = this.slots[slot][4] + offsetY;
							SpriteDraw.drawTile(graphics, 44, drawX, drawY + ((this.slots[slot][6]) - size[3]) / 2);
						}
						short[] size = GameDataLoader.getUiShort(this.slots[slot][2]);
						short imageId = this.slots[slot][2];
						int drawX = this.slots[slot][3] + offsetX + (this.slots[slot][5] - size[2]) / 2;
						int drawY = this.slots[slot][4] + offsetY;
						SpriteDraw.drawTile(graphics, imageId, drawX, drawY + ((this.slots[slot][6]) - size[3]) / 2);
						short[] size1 = GameDataLoader.getUiShort(69);
						int level;
						// Kind 3 rows read shorts[slot + 4]: row 7 reads shorts[11]. Other rows
						// read shorts[slot + 16].
						if (this.slots[slot][1] == 3) {
							level = GameScreen.saveData.shorts[slot + 10 - 6] + 1;
						} else {
							level = GameScreen.saveData.shorts[slot + 16] + 1;
						}
						// Unlike types 11 and 28, the badge here sits inside the cell, raised by
						// its own height from the cell's bottom edge.
						SpriteDraw.drawTile(graphics, 69, this.slots[slot][3] + offsetX, this.slots[slot][4] + offsetY + this.slots[slot][6] - size1[3]);
						SpriteDraw.drawSpriteNumber(graphics, level, 70, this.slots[slot][3] + offsetX + size1[2], this.slots[slot][4] + offsetY + this.slots[slot][6] - size1[3]);
					}
				}
			}
		} else if (this.slots != null) {
			for (; idx < this.slots.length; idx++) {
				if (this.slots[idx][2] != -1) {
					// Kind -101 rows draw saveData.ints[4] as a number, using column 2 as the
					// digit sprite instead of an image.
					if (this.slots[idx][1] == -101) {
						SpriteDraw.drawSpriteNumber(graphics, GameScreen.saveData.ints[4], this.slots[idx][2], this.slots[idx][3] + offsetX, this.slots[idx][4] + offsetY);
					} else {
						short[] size = GameDataLoader.getUiShort(this.slots[idx][2]);
						short imageId = this.slots[idx][2];
						int drawX = this.slots[idx][3] + offsetX + (this.slots[idx][5] - size[2]) / 2;
						int drawY = this.slots[idx][4] + offsetY;
						SpriteDraw.drawTile(graphics, imageId, drawX, drawY + ((this.slots[idx][6]) - size[3]) / 2);
					}
				}
			}
		}
		if (this.infoText != null) {
			this.infoText.drawAt(graphics, (short) offsetX, (short) offsetY);
		}
		if (this.countText != null) {
			this.countText.drawAt(graphics, (short) offsetX, (short) offsetY);
		}
	}

	/**
	 * Lays out the types that onShow leaves alone and creates their info label with the given
	 * text.
	 */
	public final void setupWithText(String text)
	{
		// The type 14 branch sizes the panel from entry 81, loads type 14's rows and builds no
		// info label.
		if (this.type == 14) {
			int id = 80;
			if (this.type == 14) {
				id = 81;
			} else if (this.type == 15) {
				id = 80;
			}
			short[] size = GameDataLoader.getUiShort(id);
			this.width = size[2];
			this.height = size[3];
			this.originX = (GameManager.widthCopy - this.width) / 2;
			this.originY = (GameManager.heightCopy - this.height) / 2;
			this.slots = GameDataLoader.filterRows(this.type);
			if (this.type == 15) {
				this.infoText = buildSlotText(null, -1, this.infoText);
			}
		} else if (this.type == 15) {
			loadLayout(text);
		} else if (this.type == 16 || this.type == 27 || this.type == 29 || this.type == 25 || this.type == 26 || this.type == 30 || this.type == 32 || this.type == 33 || this.type == 31) {
			loadLayout(text);
		} else if (this.type == 19 || this.type == 34) {
			short[] size = GameDataLoader.getUiShort(91);
			if (this.type == 34) {
				size = GameDataLoader.getUiShort(135);
			}
			this.originX = (GameManager.widthCopy - size[2]) / 2;
			this.originY = (GameManager.heightCopy - size[3]) / 2;
			this.width = size[2];
			this.height = size[3];
			this.slots = GameDataLoader.filterRows(this.type);
			this.infoText = buildSlotText(text, -1, this.infoText);
		}
	}

	@Override
	public final boolean onPress(int key, int rawKey)
	{
		// Fire (18) does what the left soft key does: the command in leftCommand (0 closes).
		if (key == 18) {
			this.screen.commandHandler.handleCommand(this.leftCommand, this);
		}
		return true;
	}

	@Override
	public final void onShow()
	{
		// Each branch centres the panel from its background entry and loads its rows. Types 11, 24
		// and 28 also lock slots and build labels.
		if (this.type == 10) {
			short[] size = GameDataLoader.getUiShort(29);
			this.width = size[2];
			this.height = size[3];
			this.originX = (GameManager.widthCopy - this.width) / 2;
			this.originY = (GameManager.heightCopy - this.height) / 2;
			this.slots = GameDataLoader.filterRows(10);
		} else if (this.type == 11) {
			short[] size = GameDataLoader.getUiShort(50);
			this.originX = (GameManager.widthCopy - size[2]) / 2;
			this.originY = (GameManager.heightCopy - size[3]) / 2;
			this.width = size[2];
			this.height = size[3];
			this.slots = GameDataLoader.filterRows(this.type);
			// Starting at 1 leaves row 0 open in every case.
			lockFourSlots(1);
			loadItemDescriptions();
			this.infoText = buildSlotText(null, -1, this.infoText);
			// Needs descriptions and infoText set first, as the two lines above do.
			updateDescriptionText();
		} else if (this.type == 13 || this.type == 22 || this.type == 17 || this.type == 18 || this.type == 21) {
			short[] size = GameDataLoader.getUiShort(78);
			this.width = size[2];
			this.height = size[3];
			this.originX = (GameManager.widthCopy - this.width) / 2;
			this.originY = (GameManager.heightCopy - this.height) / 2;
			this.slots = GameDataLoader.filterRows(this.type);
		} else if (this.type == 28) {
			short[] size = GameDataLoader.getUiShort(50);
			this.originX = (GameManager.widthCopy - size[2]) / 2;
			this.originY = (GameManager.heightCopy - size[3]) / 2;
			this.width = size[2];
			this.height = size[3];
			this.slots = GameDataLoader.filterRows(this.type);
			lockThreeSlots(1);
			this.infoText = buildSlotText(null, -1, this.infoText);
			updateCountText();
		} else if (this.type == 24) {
			short[] size = GameDataLoader.getUiShort(53);
			this.originX = (GameManager.widthCopy - size[2]) / 2;
			this.originY = (GameManager.heightCopy - size[3]) / 2;
			this.width = size[2];
			this.height = size[3];
			this.slots = GameDataLoader.filterRows(this.type);
			loadItemDescriptions();
			// The lock run starts one row after the first kind 1 row. If there is no such row, it
			// starts at 0.
			int index = 0;
			while (true) {
				if (index >= this.slots.length) {
					index = 0;
					break;
				} else if (this.slots[index][1] == 1) {
					index++;
					break;
				} else {
					index++;
				}
			}
			lockThreeSlots(index);
			// The second lock run starts one row after the first kind 3 row.
			for (int index2 = 0; index2 < this.slots.length; index2++) {
				if (this.slots[index2][1] == 3) {
					index = index2 + 1;
					break;
				}
			}
			lockFourSlots(index);
			// The kind -1 row becomes the count label and the kind -2 row the description label,
			// and both must exist for the updates below.
			this.countText = buildSlotText(null, -1, this.countText);
			this.infoText = buildSlotText(null, -2, this.infoText);
			updateCountText();
			updateDescriptionText();
		} else if (this.type == 35) {
			short[] size = GameDataLoader.getUiShort(189);
			this.width = size[2];
			this.height = size[3];
			this.originX = (GameManager.widthCopy - this.width) / 2;
			this.originY = (GameManager.heightCopy - this.height) / 2;
			this.slots = GameDataLoader.filterRows(35);
		} else if (this.type == 20) {
			short[] size = GameDataLoader.getUiShort(193);
			this.width = size[2];
			this.height = size[3];
			this.originX = (GameManager.widthCopy - this.width) / 2;
			this.originY = (GameManager.heightCopy - this.height) / 2;
			this.slots = GameDataLoader.filterRows(20);
		}
	}

	@Override
	public final boolean onTap(int x, int y)
	{
		// When super.onPointerPress declines, the first slot with at least eight columns under the
		// point runs its column 7 command. The event is always consumed.
		if (!super.onPointerPress(x, y)) {
			for (int idx = 0; idx < this.slots.length; idx++) {
				if (this.slots[idx].length >= 8 && ByteUtil.rectsOverlap(x, y, 2, 2, this.originX + this.slots[idx][3], this.originY + this.slots[idx][4], this.slots[idx][5], this.slots[idx][6])) {
					openSlotAction(idx);
					return true;
				}
			}
			return true;
		}
		return true;
	}

	@Override
	public final boolean onPointerPress(int x, int y)
	{
		// Presses are ignored until paint has run ten times, and after that only the first event
		// since release acts.
		if (this.count >= 10) {
			this.pressCount++;
			if (this.pressCount == 1) {
				for (int idx = 0; idx < this.slots.length; idx++) {
					if (this.slots[idx].length >= 8 && this.slots[idx][9] != 1) {
						if (ByteUtil.rectsOverlap(x, y, 2, 2, this.originX + this.slots[idx][3], this.originY + this.slots[idx][4], this.slots[idx][5], this.slots[idx][6])) {
							// Locked slots, and any press while the screen has effects running,
							// are skipped, and the loop goes on to later rows.
							if (this.slots[idx][2] == -1 || this.screen.hasEffects()) {
								continue;
							}
							if (this.slots[idx][8] != -1) {
								this.selection = this.slots[idx][8];
							}
							this.selectedSlot = idx;
							short[] size = GameDataLoader.getUiShort(this.slots[idx][2]);
							// Commands 1026 and 1017 on the upgrade screens also play sound 118.
							if ((this.type == 11 || this.type == 28 || this.type == 24) && (this.slots[idx][7] == 1026 || this.slots[idx][7] == 1017)) {
								GameBase.playSound(118);
							}
							// When columns 4 and 7 of the slot image's UI entry are equal, the
							// command runs at once and the scan stops.
							if (size[4] == size[7]) {
								openSlotAction(idx);
								return true;
							} else {
								GameBase.playSound(109);
								// Otherwise a TargetEffect starts at the touch point and aims at
								// the icon's centred drawing position, the same spot paintAt uses.
								int left = this.originX + this.slots[idx][3];
								int centerX = (this.slots[idx][5] - size[2]) / 2 + left;
								int centerY = this.originY + this.slots[idx][4] + (this.slots[idx][6] - size[3]) / 2;
								short imageId = this.slots[idx][2];
								TargetEffect effect = new TargetEffect(x, y, centerX, centerY, imageId, this);
								this.screen.addEffect(effect);
							}
						}
					}
				}
				// This rectangle is in screen coordinates, not offset by originX or originY.
				if (GameCore.stateFlag == 4 && GameCore.cacheEnabled && this.type == 20) {
					if (ByteUtil.rectsOverlap(404, 473, 177, 56, x, y, 2, 2)) {
						this.screen.commandHandler.handleCommand(1044, this);
					}
				}
				return true;
			}
		}
		return true;
	}

	@Override
	public final int getState()
	{
		return this.selection;
	}

	@Override
	public final boolean onRelease(int x, int y)
	{
		// Reopens the press gate so the next press counts as the first.
		this.pressCount = 0;
		return true;
	}

	@Override
	public final Object getValue()
	{
		return null;
	}

	@Override
	public final boolean onPointerDrag(int x, int y)
	{
		// A drag inside the info label scrolls it, then still goes through normal press
		// handling.
		if (this.infoText != null && ByteUtil.rectsOverlap(this.originX + this.infoText.bounds[0], this.originY + this.infoText.bounds[1], this.infoText.bounds[2], this.infoText.bounds[3], x, y, 2, 2)) {
			this.infoText.touchMove(y);
		}
		return onPointerPress(x, y);
	}

	@Override
	public final void onPause()
	{
		this.pressCount = 0;
	}

	@Override
	public final void onResume()
	{
		// Type 34's background tile is 135, the entry released here.
		if (this.type == 34) {
			GameDataLoader.releaseImage(135);
		}
	}

	public final void updateCountText()
	{
		short[] levels = GameScreen.saveData.shorts;
		short slot = this.selection;
		// The string id is 48 + selection: selection 2 reads string 50. A count of -1 shows string 19
		// alone.
		int digitChar = this.selection + 48;
		StringBuffer buffer = new StringBuffer();
		// Passes the selection itself, not a slot index, to getNextUpgradeValue.
		int count = MyGame.getNextUpgradeValue(this.selection);
		if (count == -1) {
			buffer.append(GameDataLoader.getString(19));
		} else {
			buffer.append(GameDataLoader.getString(digitChar));
			buffer.append(count);
			buffer.append(GameDataLoader.getString(52));
		}
		PagedText label;
		String text;
		short[] bounds;
		// Type 28 has no count label, so its text goes to the info label. Other types need
		// countText built, which onShow does only for type 24.
		if (this.type == 28) {
			label = this.infoText;
			text = buffer.toString();
			bounds = this.infoText.bounds;
			bounds = this.infoText.bounds;
			label.setText(text, this.infoText.bounds[2], this.infoText.bounds[3]);
		} else {
			label = this.countText;
			text = buffer.toString();
			bounds = this.countText.bounds;
			bounds = this.countText.bounds;
			label.setText(text, this.countText.bounds[2], this.countText.bounds[3]);
		}
	}

	/**
	 * For screens other than type 11, selection is shifted down by 4 and clamped at 0: selection 6 gives
	 * slot 2 and reads levels[12]. The slot indexes descriptions, which holds five entries, so it
	 * must stay within 0..4.
	 */
	public final void updateDescriptionText()
	{
		int slot = this.selection;
		if (this.type != 11) {
			slot -= 4;
			if (slot < 0) {
				slot = 0;
			}
		}
		// The cost lookup's result is not used here.
		MyGame.getUpgradeCost(slot);
		UnitData unitData;
		// A locked selected slot blanks the text and resets leftSoftKey.
		if (this.slots[this.selectedSlot][2] == -1) {
			PagedText label = this.infoText;
			String text = " ";
			short[] bounds = this.infoText.bounds;
			bounds = this.infoText.bounds;
			label.setText(text, this.infoText.bounds[2], this.infoText.bounds[3]);
			this.leftSoftKey = 0;
		} else {
			// The entry for this slot is fetched again with the slot's own code and current level,
			// then cached. For type 11 with selection 3, this reads shorts[13], and the label
			// shows strings[1] of that entry.
			unitData = GameDataLoader.findEntryById(
					MyGame.codeForIndex(slot),
					GameScreen.saveData.shorts[slot + 10]);
			this.descriptions.setElementAt(unitData, slot);
			String text = ((UnitData) this.descriptions.elementAt(slot)).strings[1];
			PagedText label = this.infoText;
			String text1 = text;
			short[] bounds = this.infoText.bounds;
			bounds = this.infoText.bounds;
			label.setText(text1, this.infoText.bounds[2], this.infoText.bounds[3]);
		}
	}
}
