/*
 * Full-screen panel with three tabs, for upgrades, items and a level view. One table of rectangles
 * drives both drawing and hit-testing, and onShow builds it from the screen size and
 * GameCore.cacheEnabled, which picks between a larger and a smaller fixed layout. onShow must run
 * before any painting or touch handling, because it creates hitAreas, marks slots locked from save
 * flags, and then calls refreshLabels and initButtons. onPointerPress changes selectedTab and
 * selectedSlot and calls refreshLabels to rebuild the matching PagedText. onTap turns a hit on the
 * confirm or close row into a command for the screen's commandHandler, while paintAt reads the
 * same selection and save data on every frame.
 */
package com.privozo.ui.upgrade;

import com.privozo.data.GameDataLoader;
import com.privozo.data.TerrainData;
import com.privozo.data.UnitData;
import com.privozo.engine.Actor;
import com.privozo.engine.SpriteActor;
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

import java.lang.reflect.Array;
import java.util.Vector;

public final class UpgradePanel extends Widget {
    // Rows 0-2: tabs, 3-6: slots, 8: confirm button, 9: close button; column 4 is -1 for a locked slot
    public int[][] hitAreas = null;
    /**
     * Only onPointerPress sets this, from tab rows 0 to 2, so it stays in the range 0 to 2 and
     * picks which branch paintAt, onTap and refreshLabels take.
     */
    public int selectedTab = 0;
    /**
     * Set from slot rows 3 to 6 minus 3, so it stays in the range 0 to 3, and code adds 3 to it to
     * index hitAreas. Choosing a tab resets it to 0.
     */
    public int selectedSlot = 0;
    public PagedText upgradeText = null;
    public PagedText itemText = null;
    public PagedText levelText = null;
    /**
     * onShow fills five entries, and refreshLabels replaces the entry at the selected slot while
     * tab 1 is open.
     */
    public Vector unitEntries = null;
    /**
     * Tile ids drawn in slot rows 3 to 6 on tab 0, one per slot, so the array needs four entries.
     */
    public short[] upgradeIcons = new short[]{(short)64, (short)66, (short)65, (short)67};
    /**
     * Tile ids drawn in the same four slots on tab 1.
     */
    public short[] itemIcons = new short[]{(short)54, (short)56, (short)55, (short)57};
    /**
     * When true, close sends command 1034. When false, onTap marks the panel finished and stops
     * GameCore.gameHandler directly.
     */
    public boolean confirmExit = true;
    /**
     * Created by initButtons and drawn only on tab 2, where paintAt dereferences it without a null
     * check.
     */
    public Actor primaryActor = null;
    public Actor secondaryActor = null;
    public boolean painted = false;
    /**
     * When false, tab 2 cannot be selected and is covered by a filled rectangle, and the close
     * button uses tile 175 for both its drawing and its TargetEffect.
     */
    public boolean levelTabEnabled = false;

    public UpgradePanel(boolean levelTabEnabled) {
        super();
        this.type = 50;
        this.levelTabEnabled = levelTabEnabled;
    }

    /**
     * Loads the two sprites for the unit code that primaryUnitCodes gives for saveData.shorts[28].
     * refreshLabels calls this again on tab 2, so the sprites follow any change to that save
     * value.
     */
    private void initButtons() {
        short unitCode = MyGame.primaryUnitCodes[GameScreen.saveData.shorts[28]];
        this.primaryActor = new SpriteActor((TerrainData)GameDataLoader.getMotion(unitCode));
        this.primaryActor.attach(null, (short)-1);
        // The second sprite uses the motion at the unit code plus 100; for example, code 23 loads
        // motion 123.
        this.secondaryActor = new SpriteActor((TerrainData)GameDataLoader.getMotion(unitCode + 100));
        this.secondaryActor.attach(null, (short)-1);
    }

    @Override
    public final void paint(Graphics g) {
        // onPointerPress ignores touches until this is set.
        this.painted = true;
        this.paintAt(g, this.originX, this.originY);
    }

    @Override
    public final void paintAt(Graphics g, int x, int y) {
        // Panel background tile, drawn at the top-left corner before everything else.
        SpriteDraw.drawTile(g, 178, x, y);
        // Covers the disabled level tab with a rectangle 4 px larger on each side. With
        // cacheEnabled, tab 2 sits at 634,15 with a size of 277x65, so the fill covers 630,11 with
        // a size of 285x73.
        if (!this.levelTabEnabled) {
            SpriteDraw.fillClippedRect(g, x + this.hitAreas[2][0] - 4, y + this.hitAreas[2][1] - 4, 8 + this.hitAreas[2][2], 8 + this.hitAreas[2][3], 4204317);
        }

        // Covers tab 1 under the same condition that makes onPointerPress refuse to select it.
        if (GameCore.stateFlag == 3 && GameScreen.saveData.bytes[2] == 1) {
            SpriteDraw.fillClippedRect(g, x + this.hitAreas[1][0] - 4, y + this.hitAreas[1][1] - 4, 8 + this.hitAreas[1][2], 8 + this.hitAreas[1][3], 4204317);
        }

        int i;
        short[] size;
        // Only the selected tab gets the highlight tile 184 and its label tile 180 + i. Unselected
        // tabs show only what the background tile 178 draws.
        for(i = 0; i < 3; ++i) {
            if (i == this.selectedTab) {
                SpriteDraw.drawTile(g, 184, x + this.hitAreas[i][0], y + this.hitAreas[i][1]);
                // size[2] and size[3] serve as the tile's width and height throughout this method.
                // For example, tab 1 with cacheEnabled has x 337 and width 277, so a label 100 px
                // wide is drawn at 337 + 88 = 425.
                size = GameDataLoader.getUiShort(180 + i);
                if (GameCore.cacheEnabled) {
                    SpriteDraw.drawTile(g, 180 + i, x + this.hitAreas[i][0] + (this.hitAreas[i][2] - size[2]) / 2, y + this.hitAreas[i][1] + 14);
                } else {
                    SpriteDraw.drawTile(g, 180 + i, x + this.hitAreas[i][0] + (this.hitAreas[i][2] - size[2]) / 2, y + this.hitAreas[i][1] + 9);
                }
            }
        }

        // Tab 0: four slot icons, a selection frame, and for an unlocked selection a large picture
        // plus the upgrade text.
        if (this.selectedTab == 0) {
            for(i = 0; i < 4; ++i) {
                // An unlocked slot shows frame tile 185 and its icon, both centred in the slot
                // rectangle. A locked slot shows only tile 179.
                if (this.hitAreas[i + 3][4] != -1) {
                    size = GameDataLoader.getUiShort(185);
                    SpriteDraw.drawTile(g, 185, x + this.hitAreas[i + 3][0] + (this.hitAreas[i + 3][2] - size[2]) / 2, y + this.hitAreas[i + 3][1] + (this.hitAreas[i + 3][3] - size[3]) / 2);
                    size = GameDataLoader.getUiShort(this.upgradeIcons[i]);
                    SpriteDraw.drawTile(g, this.upgradeIcons[i], x + this.hitAreas[i + 3][0] + (this.hitAreas[i + 3][2] - size[2]) / 2, y + this.hitAreas[i + 3][1] + (this.hitAreas[i + 3][3] - size[3]) / 2);
                } else {
                    size = GameDataLoader.getUiShort(179);
                    SpriteDraw.drawTile(g, 179, x + this.hitAreas[i + 3][0] + (this.hitAreas[i + 3][2] - size[2]) / 2, y + this.hitAreas[i + 3][1] + (this.hitAreas[i + 3][3] - size[3]) / 2);
                }
            }

            // The selection frame is drawn even when the selected slot is locked.
            size = GameDataLoader.getUiShort(183);
            SpriteDraw.drawTile(g, 183, x + this.hitAreas[this.selectedSlot + 3][0] + (this.hitAreas[this.selectedSlot + 3][2] - size[2]) / 2, y + this.hitAreas[this.selectedSlot + 3][1] + (this.hitAreas[this.selectedSlot + 3][3] - size[3]) / 2);
            // The picture 168 + selectedSlot is anchored to the bottom-right corner, with larger
            // insets for slot 3. For example, with cacheEnabled a 200 px wide tile for slot 0
            // starts at width + x - 250.
            if (this.hitAreas[this.selectedSlot + 3][4] != -1) {
                size = GameDataLoader.getUiShort(168 + this.selectedSlot);
                if (GameCore.cacheEnabled) {
                    if (this.selectedSlot == 3) {
                        SpriteDraw.drawTile(g, 168 + this.selectedSlot, this.width + x - size[2] - 70, this.height + y - size[3] - 115);
                    } else {
                        SpriteDraw.drawTile(g, 168 + this.selectedSlot, this.width + x - size[2] - 50, this.height + y - size[3] - 100);
                    }
                } else {
                    if (this.selectedSlot == 3) {
                        SpriteDraw.drawTile(g, 168 + this.selectedSlot, this.width + x - size[2] - 40, this.height + y - size[3] - 75);
                    } else {
                        SpriteDraw.drawTile(g, 168 + this.selectedSlot, this.width + x - size[2] - 20, this.height + y - size[3] - 60);
                    }
                }

                if (this.upgradeText != null) {
                    this.upgradeText.drawAt(g, (short)x, (short)y);
                }
            }
        } else if (this.selectedTab == 1) {
            // Tab 1 follows the tab 0 layout with itemIcons, but it has no large picture.
            for(i = 0; i < 4; ++i) {
                if (this.hitAreas[i + 3][4] != -1) {
                    size = GameDataLoader.getUiShort(185);
                    SpriteDraw.drawTile(g, 185, x + this.hitAreas[i + 3][0] + (this.hitAreas[i + 3][2] - size[2]) / 2, y + this.hitAreas[i + 3][1] + (this.hitAreas[i + 3][3] - size[3]) / 2);
                    size = GameDataLoader.getUiShort(this.itemIcons[i]);
                    SpriteDraw.drawTile(g, this.itemIcons[i], x + this.hitAreas[i + 3][0] + (this.hitAreas[i + 3][2] - size[2]) / 2, y + this.hitAreas[i + 3][1] + (this.hitAreas[i + 3][3] - size[3]) / 2);
                } else {
                    size = GameDataLoader.getUiShort(179);
                    SpriteDraw.drawTile(g, 179, x + this.hitAreas[i + 3][0] + (this.hitAreas[i + 3][2] - size[2]) / 2, y + this.hitAreas[i + 3][1] + (this.hitAreas[i + 3][3] - size[3]) / 2);
                }
            }

            size = GameDataLoader.getUiShort(183);
            SpriteDraw.drawTile(g, 183, x + this.hitAreas[this.selectedSlot + 3][0] + (this.hitAreas[this.selectedSlot + 3][2] - size[2]) / 2, y + this.hitAreas[this.selectedSlot + 3][1] + (this.hitAreas[this.selectedSlot + 3][3] - size[3]) / 2);
            if (this.hitAreas[this.selectedSlot + 3][4] != -1 && this.itemText != null) {
                this.itemText.drawAt(g, (short)x, (short)y);
            }
        } else if (this.selectedTab == 2) {
            // The size of tile 126 centres every variant below, so all level icons are placed as
            // if they shared that tile's size.
            size = GameDataLoader.getUiShort(126);
            // Shifts the level icon 6 px up in the larger layout and 6 px down in the smaller one.
            byte yOffset = -6;
            if (!GameCore.cacheEnabled) {
                yOffset = 6;
            }

            // A cost of -1 selects tile 134. Otherwise each value of shorts[28] owns two tiles,
            // and the second one is used when ints[4] covers the cost. For example, shorts[28] = 2
            // gives 130 when ints[4] is too low and 131 when it is enough.
            if (MyGame.getNextLevelCost() == -1) {
                SpriteDraw.drawTile(g, 134, x + this.hitAreas[3][0] + (this.hitAreas[3][2] - size[2]) / 2, y + yOffset + this.hitAreas[3][1] + (this.hitAreas[3][3] - size[3]) / 2);
            } else if (GameScreen.saveData.ints[4] >= MyGame.getNextLevelCost()) {
                SpriteDraw.drawTile(g, 126 + GameScreen.saveData.shorts[28] * 2 + 1, x + this.hitAreas[3][0] + (this.hitAreas[3][2] - size[2]) / 2, y + yOffset + this.hitAreas[3][1] + (this.hitAreas[3][3] - size[3]) / 2);
            } else {
                SpriteDraw.drawTile(g, 126 + GameScreen.saveData.shorts[28] * 2, x + this.hitAreas[3][0] + (this.hitAreas[3][2] - size[2]) / 2, y + yOffset + this.hitAreas[3][1] + (this.hitAreas[3][3] - size[3]) / 2);
            }

            // Placement offsets for the four sprite draws below. Only unit codes 14 and 23 to 26
            // change them, so any other code keeps every offset at 0 and the default spacing.
            int spacing = 20;
            int frontOffsetX = 0;
            int frontOffsetY = 0;
            int backMirrorOffsetX = 0;
            int backOffsetX = 0;
            int frontSpread = 0;
            int frontMirrorShift = 0;
            int actorMargin = 60;
            int frontY = 260;
            int backY = 420;
            // This is the same lookup initButtons uses, so the offsets match the sprites that were
            // loaded.
            short unitCode = MyGame.primaryUnitCodes[GameScreen.saveData.shorts[28]];
            if (GameCore.cacheEnabled) {
                if (unitCode == 14) {
                    frontOffsetX = 7;
                    frontOffsetY = -7;
                    backMirrorOffsetX = -3;
                    backOffsetX = 3;
                } else if (unitCode == 23) {
                    frontOffsetX = 7;
                    frontOffsetY = -2;
                    backMirrorOffsetX = -2;
                    backOffsetX = 4;
                } else if (unitCode == 24) {
                    frontOffsetX = 8;
                    frontOffsetY = -11;
                    backMirrorOffsetX = -1;
                    backOffsetX = 2;
                } else if (unitCode == 25) {
                    frontOffsetX = 7;
                    frontOffsetY = -12;
                    backMirrorOffsetX = 1;
                    backOffsetX = 2;
                    frontSpread = 2;
                    frontMirrorShift = 1;
                } else if (unitCode == 26) {
                    frontOffsetX = 8;
                    frontOffsetY = -17;
                    backMirrorOffsetX = -2;
                    backOffsetX = 3;
                    frontSpread = 1;
                }

                if (unitCode == 24) {
                    spacing = 24;
                } else if (unitCode == 25) {
                    spacing = 26;
                } else if (unitCode == 26) {
                    spacing = 20;
                }
            } else {
                // The smaller layout moves both rows up and uses a 10 px margin.
                actorMargin = 10;
                frontY = 170;
                backY = 250;
                // The spacing of -2 holds only for codes other than 24 to 26, because the checks
                // below replace it for those three.
                spacing = -2;
                if (unitCode == 14) {
                    frontOffsetX = 10;
                    frontOffsetY = -7;
                    backMirrorOffsetX = 14;
                    backOffsetX = 7;
                    frontSpread = 6;
                } else if (unitCode == 23) {
                    frontOffsetX = 10;
                    frontOffsetY = -2;
                    backMirrorOffsetX = 18;
                    backOffsetX = 4;
                    frontSpread = 6;
                } else if (unitCode == 24) {
                    frontOffsetX = 26;
                    frontOffsetY = -11;
                    backMirrorOffsetX = 42;
                    backOffsetX = 8;
                    frontSpread = 18;
                } else if (unitCode == 25) {
                    backY = 280;
                    frontOffsetX = 27;
                    frontOffsetY = -12;
                    backMirrorOffsetX = 48;
                    backOffsetX = 7;
                    frontSpread = 20;
                    frontMirrorShift = 1;
                } else if (unitCode == 26) {
                    backY = 280;
                    frontOffsetX = 6;
                    frontOffsetY = -17;
                    backMirrorOffsetX = 24;
                    backOffsetX = -10;
                    frontSpread = 18;
                }

                if (unitCode == 24) {
                    spacing = 24;
                } else if (unitCode == 25) {
                    spacing = 26;
                } else if (unitCode == 26) {
                    spacing = 20;
                }
            }

            // The primary sprite is drawn twice on the front row, once with flag 1 and once with
            // flag 0. Its height is used for horizontal offsets. For example, with cacheEnabled
            // and code 14, the first draw lands at x + width - 2*height - 20 + 7, and the second
            // at x + width - height - 60 + 7.
            this.primaryActor.renderAt(g, frontMirrorShift + x + this.width - this.primaryActor.getHeight() * 2 - spacing + frontOffsetX + frontSpread, y + frontY + frontOffsetY, (byte)1);
            this.primaryActor.renderAt(g, x + this.width - this.primaryActor.getHeight() - actorMargin - frontSpread + frontOffsetX, y + frontY + frontOffsetY, (byte)0);
            // The secondary sprite uses the same pattern on the back row at backY, with its own
            // per-code x offsets and no spread.
            this.secondaryActor.renderAt(g, x + this.width - this.secondaryActor.getHeight() * 2 - spacing + backMirrorOffsetX, y + backY, (byte)1);
            this.secondaryActor.renderAt(g, x + this.width - this.secondaryActor.getHeight() - actorMargin + backOffsetX, y + backY, (byte)0);
            if (this.levelText != null) {
                this.levelText.drawAt(g, (short)x, (short)y);
            }
        }

        // Draws saveData.ints[4], the value tab 2 compares against the next level cost, in the
        // bottom-left corner. The position differs between the two layouts.
        if (GameCore.cacheEnabled) {
            SpriteDraw.drawSpriteNumber(g, GameScreen.saveData.ints[4], 6, x + 70, this.height + y - 54);
        } else {
            SpriteDraw.drawSpriteNumber(g, GameScreen.saveData.ints[4], 6, x + 47, this.height + y - 36);
        }

        // The tile for the close button depends on levelTabEnabled, and it is placed at the row 9
        // rectangle that onShow sized from tile 175.
        if (this.levelTabEnabled) {
            GameDataLoader.getUiShort(188);
            SpriteDraw.drawTile(g, 188, x + this.hitAreas[9][0], y + this.hitAreas[9][1]);
        } else {
            GameDataLoader.getUiShort(175);
            SpriteDraw.drawTile(g, 175, x + this.hitAreas[9][0], y + this.hitAreas[9][1]);
        }

        GameDataLoader.getUiShort(174);
        // The confirm button is drawn at row 8 in every tab, and onTap decides which command it
        // sends.
        SpriteDraw.drawTile(g, 174, x + this.hitAreas[8][0], y + this.hitAreas[8][1]);
        // The extra button appears only in state 4; onPointerPress checks touches on it separately from
        // hitAreas.
        if (GameCore.stateFlag == 4) {
            GameDataLoader.getUiShort(196);
            SpriteDraw.drawTile(g, 195, x + 150, y + 390);
        }

    }

    @Override
    public final void onShow() {
        // The panel always covers the whole screen from 0,0, so hit rectangles are relative to the
        // screen origin.
        this.originX = 0;
        this.originY = 0;
        this.width = GameManager.widthCopy;
        this.height = GameManager.heightCopy;
        int[] dims = new int[]{10, 5};
        // Creates a zero-filled int[10][5]. Row 7 is never assigned, and column 4 starts at 0,
        // meaning unlocked, until the locking code below writes -1.
        this.hitAreas = (int[][])Array.newInstance(Integer.TYPE, dims);
        short[] size = GameDataLoader.getUiShort(147);

        int i;
        // Three tabs in one row. With cacheEnabled they start at x 40, 337 and 634 with width 277,
        // which leaves 20 px gaps. The smaller layout uses 23, 171 and 319 with width 140.
        for(i = 0; i < 3; ++i) {
            if (GameCore.cacheEnabled) {
                this.hitAreas[i][0] = 40 + i * 297;
                this.hitAreas[i][1] = 15;
                this.hitAreas[i][2] = 277;
                this.hitAreas[i][3] = 65;
            } else {
                this.hitAreas[i][0] = 23 + i * 148;
                this.hitAreas[i][1] = 10;
                this.hitAreas[i][2] = 140;
                this.hitAreas[i][3] = 44;
            }
        }

        // Four square slots in a column. With cacheEnabled their y values are 108, 200, 292 and
        // 384; with the smaller layout they are 68, 115, 162 and 209.
        for(i = 0; i < 4; ++i) {
            if (GameCore.cacheEnabled) {
                this.hitAreas[3 + i][0] = 46;
                this.hitAreas[3 + i][1] = 108 + i * 92;
                this.hitAreas[3 + i][2] = 61;
                this.hitAreas[3 + i][3] = 61;
            } else {
                this.hitAreas[3 + i][0] = 32;
                this.hitAreas[3 + i][1] = 68 + i * 47;
                this.hitAreas[3 + i][2] = 45;
                this.hitAreas[3 + i][3] = 45;
            }
        }

        // Confirm is centred horizontally, 8 px above the bottom. For example, a width of 960 and
        // a tile 200 px wide give x = 380.
        size = GameDataLoader.getUiShort(174);
        this.hitAreas[8][0] = (this.width - size[2]) / 2;
        this.hitAreas[8][1] = this.height - size[3] - 8;
        this.hitAreas[8][2] = size[2];
        this.hitAreas[8][3] = size[3];
        size = GameDataLoader.getUiShort(175);
        // Close is right-aligned 20 px in from the edge, on the same baseline as confirm.
        this.hitAreas[9][0] = this.width - size[2] - 20;
        this.hitAreas[9][1] = this.height - size[3] - 8;
        this.hitAreas[9][2] = size[2];
        this.hitAreas[9][3] = size[3];
        // All five entries are looked up with codeForIndex(0), using ids from shorts[10] to
        // shorts[14]. Tab 1 later replaces the selected one with its own code.
        this.unitEntries = new Vector();
        this.unitEntries.addElement(GameDataLoader.findEntryById(MyGame.codeForIndex(0), GameScreen.saveData.shorts[10]));
        this.unitEntries.addElement(GameDataLoader.findEntryById(MyGame.codeForIndex(0), GameScreen.saveData.shorts[11]));
        this.unitEntries.addElement(GameDataLoader.findEntryById(MyGame.codeForIndex(0), GameScreen.saveData.shorts[12]));
        this.unitEntries.addElement(GameDataLoader.findEntryById(MyGame.codeForIndex(0), GameScreen.saveData.shorts[13]));
        this.unitEntries.addElement(GameDataLoader.findEntryById(MyGame.codeForIndex(0), GameScreen.saveData.shorts[14]));
        // Locks slots from the bottom up according to flags[2]; slot 0 (row 3) is never locked. In
        // state 3 the same flag value leaves one slot fewer open: flags[2] == 2 keeps only slot 0
        // open there, but slots 0 and 1 in any other state. The locks hold for the slots of tabs 0
        // and 1 whichever tab is open when onShow runs, and only the new array built above clears
        // them.
        if (GameCore.stateFlag == 3) {
            if (GameScreen.saveData.bytes[2] == 1 || GameScreen.saveData.bytes[2] == 2) {
                this.hitAreas[4][4] = -1;
                this.hitAreas[5][4] = -1;
                this.hitAreas[6][4] = -1;
            } else if (GameScreen.saveData.bytes[2] == 3) {
                this.hitAreas[5][4] = -1;
                this.hitAreas[6][4] = -1;
            } else if (GameScreen.saveData.bytes[2] == 4) {
                this.hitAreas[6][4] = -1;
            }
        } else {
            if (GameScreen.saveData.bytes[2] == 1) {
                this.hitAreas[4][4] = -1;
                this.hitAreas[5][4] = -1;
                this.hitAreas[6][4] = -1;
            } else if (GameScreen.saveData.bytes[2] == 2) {
                this.hitAreas[5][4] = -1;
                this.hitAreas[6][4] = -1;
            } else if (GameScreen.saveData.bytes[2] == 3) {
                this.hitAreas[6][4] = -1;
            }
        }

        // refreshLabels must come after the table is built, because it reads the lock column and
        // the width and height set above.
        this.refreshLabels();
        this.initButtons();
    }

    @Override
    public final boolean onTap(int x, int y) {
        // Treats the touch as a 2x2 box and scans the rows in order. The first rectangle it
        // overlaps decides the action, and the method returns true in every case.
        int index = 0;

        while(true) {
            if (index >= this.hitAreas.length) {
                return true;
            }

            if (ByteUtil.intersects(x, y, 2, 2, this.originX + this.hitAreas[index][0], this.originY + this.hitAreas[index][1], this.hitAreas[index][2], this.hitAreas[index][3])) {
                // Confirm sends 1020 on tab 0 and 1011 on tab 1, and 1036 on any other tab.
                if (index == 8) {
                    if (this.selectedTab == 0) {
                        this.screen.commandHandler.handleCommand(1020, this);
                    } else if (this.selectedTab == 1) {
                        this.screen.commandHandler.handleCommand(1011, this);
                    } else {
                        this.screen.commandHandler.handleCommand(1036, this);
                    }
                } else if (index == 9) {
                    if (this.confirmExit) {
                        this.screen.commandHandler.handleCommand(1034, this);
                    } else {
                        // Without a close confirmation, the panel marks itself finished and stops
                        // the game handler when one is set.
                        this.finished = true;
                        if (GameCore.gameHandler != null) {
                            GameCore.gameHandler.onStop();
                        }
                    }
                }
                break;
            }

            ++index;
        }

        return true;
    }

    /**
     * Handles touch feedback. Tabs and slots are selected here, but confirm and close only play a
     * sound and add a TargetEffect; their commands are sent from onTap. Touches are ignored until
     * paint has run once. Only the first matching hit area counts, and a match on row 7 just ends
     * the search.
     */
    @Override
    public final boolean onPointerPress(int x, int y) {
        if (this.painted) {
            int index = 0;

            while(true) {
                if (index >= this.hitAreas.length) {
                    break;
                }

                if (ByteUtil.intersects(x, y, 2, 2, this.originX + this.hitAreas[index][0], this.originY + this.hitAreas[index][1], this.hitAreas[index][2], this.hitAreas[index][3])) {
                    short iconId;
                    TargetEffect effect;
                    if (index < 3) {
                        // Tab 2 is refused while levelTabEnabled is false, and tab 1 is refused in
                        // state 3 when flags[2] is 1. These are the same tabs that paintAt covers.
                        if (!this.levelTabEnabled && index == 2 || GameCore.stateFlag == 3 && GameScreen.saveData.bytes[2] == 1 && index == 1) {
                            break;
                        }

                        this.selectedTab = index;
                        GameManager.getInstance().currentScreen.playSound(109);
                        // Switching tabs returns to the first slot, so the new tab's text is built
                        // for slot 0.
                        this.selectedSlot = 0;
                        this.refreshLabels();
                    } else if (index > 2 && index < 7) {
                        this.selectedSlot = index - 3;
                        GameManager.getInstance().currentScreen.playSound(109);
                        this.refreshLabels();
                    } else if (index == 8) {
                        GameManager.getInstance().currentScreen.playSound(109);
                        iconId = 174;
                        // The effect is built from the touch point, the button's top-left corner
                        // on screen and the button's tile id.
                        effect = new TargetEffect(x, y, this.originX + this.hitAreas[index][0], this.originY + this.hitAreas[index][1], iconId, this);
                        this.screen.addEffect(effect);
                    } else if (index == 9) {
                        GameManager.getInstance().currentScreen.playSound(109);
                        // The close effect uses tile 282 when the level tab is enabled, and tile
                        // 175 otherwise.
                        if (this.levelTabEnabled) {
                            iconId = 282;
                            effect = new TargetEffect(x, y, this.originX + this.hitAreas[index][0], this.originY + this.hitAreas[index][1], iconId, this);
                            this.screen.addEffect(effect);
                        } else {
                            iconId = 175;
                            effect = new TargetEffect(x, y, this.originX + this.hitAreas[index][0], this.originY + this.hitAreas[index][1], iconId, this);
                            this.screen.addEffect(effect);
                        }
                    }
                    break;
                }

                ++index;
            }

            // This fixed rectangle matches the tile paintAt draws at x + 150, y + 390 only when
            // both offsets are 0. It does not follow originX or originY.
            if (GameCore.stateFlag == 4 && ByteUtil.intersects(150, 390, 151, 54, x, y, 2, 2)) {
                GameManager.getInstance().currentScreen.playSound(109);
                this.screen.commandHandler.handleCommand(1045, this);
            }
        }

        return true;
    }

    /**
     * Returns the selected slot, or -1 when that slot is locked. onPointerPress does not check the
     * lock, so a locked slot can still be selected.
     */
    @Override
    public final int getState() {
        return this.hitAreas[3 + this.selectedSlot][4] != -1 ? this.selectedSlot : -1;
    }

    /**
     * Release and drag are consumed with no effect, and both return true.
     */
    @Override
    public final boolean onRelease(int x, int y) {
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

    /**
     * Rebuilds the text for the selected tab and slot. It is called from onShow and after each tab
     * or slot selection, and it reads hitAreas, so the table must already exist.
     */
    public final void refreshLabels() {
        int stringId = 0;
        // All three texts are created together, so checking upgradeText alone tells whether they
        // exist yet.
        if (this.upgradeText == null) {
            this.upgradeText = new PagedText();
            this.itemText = new PagedText();
            this.levelText = new PagedText();
            if (GameCore.cacheEnabled) {
                // The sizes passed here become bounds[2] and bounds[3], which later setText calls
                // reuse. With a width of 960, the three texts are 500, 760 and 560 px wide.
                this.upgradeText.setText(" ", (short)(this.width - 460), (short)(this.height - 310));
                this.itemText.setText(" ", (short)(this.width - 200), (short)(this.height - 310));
                this.levelText.setText(" ", (short)(this.width - 400), (short)(this.height - 260));
                this.upgradeText.setBounds(new short[]{150, 120, (short)(this.width - 460), (short)(this.height - 220)});
                this.itemText.setBounds(new short[]{150, 120, (short)(this.width - 200), (short)(this.height - 220)});
                this.levelText.setBounds(new short[]{150, 120, (short)(this.width - 400), (short)(this.height - 220)});
            } else {
                // The smaller layout uses fixed sizes that do not depend on the screen size.
                this.upgradeText.setText(" ", (short)196, (short)183);
                this.itemText.setText(" ", (short)350, (short)183);
                this.levelText.setText(" ", (short)260, (short)183);
                this.upgradeText.setBounds(new short[]{98, 70, (short)196, (short)183});
                this.itemText.setBounds(new short[]{98, 70, (short)350, (short)183});
                this.levelText.setBounds(new short[]{98, 70, (short)260, (short)183});
            }

            // Each text is clipped to the full screen.
            this.upgradeText.setClip(new short[]{0, 0, (short)GameManager.widthCopy, (short)GameManager.heightCopy});
            this.itemText.setClip(new short[]{0, 0, (short)GameManager.widthCopy, (short)GameManager.heightCopy});
            this.levelText.setClip(new short[]{0, 0, (short)GameManager.widthCopy, (short)GameManager.heightCopy});
        }

        String text;
        if (this.selectedTab == 0) {
            // A locked slot gets a single space, so it shows no description.
            if (this.hitAreas[3 + this.selectedSlot][4] == -1) {
                text = " ";
            } else {
                // stringId holds the slot's current level from shorts[16 + slot], and the text
                // shows that level plus 1.
                stringId = GameScreen.saveData.shorts[16 + this.selectedSlot];
                int nameId = 48 + this.selectedSlot;
                StringBuffer buffer = new StringBuffer();
                int upgradeValue = MyGame.getNextUpgradeValue(this.selectedSlot);
                buffer.append(GameDataLoader.getString(nameId));
                buffer.append(GameDataLoader.getString(58));
                // Pads to two digits: a stored value of 4 prints "05", while 9 prints "10" with no
                // padding.
                if (stringId <= 8) {
                    buffer.append("0");
                }

                buffer.append(stringId + 1).append(GameDataLoader.getString(54)).append(upgradeValue).append(GameDataLoader.getString(52)).append(GameDataLoader.getString(60 + this.selectedSlot));
                text = buffer.toString();
            }

            this.upgradeText.setText(text, this.upgradeText.bounds[2], this.upgradeText.bounds[3]);
        } else if (this.selectedTab == 1) {
            if (this.hitAreas[3 + this.selectedSlot][4] == -1) {
                text = " ";
            } else {
                // The entry is looked up with this slot's own code, and the cached entry is
                // replaced before its strings[1] is shown.
                UnitData entry = GameDataLoader.findEntryById(MyGame.codeForIndex(this.selectedSlot), GameScreen.saveData.shorts[this.selectedSlot + 10]);
                this.unitEntries.setElementAt(entry, this.selectedSlot);
                text = ((UnitData)this.unitEntries.elementAt(this.selectedSlot)).strings[1];
            }

            this.itemText.setText(text, this.itemText.bounds[2], this.itemText.bounds[3]);
        } else {
            // shorts[28] values 0 to 4 map to strings 43, 44, 45, 46 and 53. Any other value
            // leaves stringId at 0.
            switch(GameScreen.saveData.shorts[28]) {
                case 0:
                    stringId = 43;
                    break;
                case 1:
                    stringId = 44;
                    break;
                case 2:
                    stringId = 45;
                    break;
                case 3:
                    stringId = 46;
                    break;
                case 4:
                    stringId = 53;
            }

            // Reloads the sprites so tab 2 shows those for the current shorts[28].
            this.initButtons();
            text = GameDataLoader.getString(stringId);
            this.levelText.setText(text, this.levelText.bounds[2], this.levelText.bounds[3]);
        }

    }
}
