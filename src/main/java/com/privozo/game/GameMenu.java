/*
 * Runs a menu screen from three sprite actors: a banner (motion 400), an item list (401) and, for
 * tap input, a selector (403). onInit reads two config rows into item command ids and per-item
 * frame values, places the sprites, and builds tap hit boxes from the list layout. Keys move
 * selectedIndex with wrap-around and send the selected item's id through hud.commandHandler. A tap
 * first plays the selector, and the item runs only when onSpriteEvent hears back from that sprite.
 * onTick advances the sprites and fires a one-time warning command when a score entry is zero.
 */
package com.privozo.game;

import com.privozo.data.GameDataLoader;
import com.privozo.data.TerrainData;
import com.privozo.engine.Actor;
import com.privozo.engine.SpriteActor;
import com.privozo.game.com.GameCore;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.KeyMapper;
import com.privozo.util.SpriteDraw;

public final class GameMenu extends GameBase {
    public SpriteActor bannerSprite = null;
    public SpriteActor listSprite = null;
    public SpriteActor selectorSprite = null;
    public byte selectedIndex = 0;
    /**
     * Frame or direction value for each item; it is used instead of the plain index only when it
     * holds more than one entry.
     */
    public short[] valueCodes = null;
    /**
     * Command id for each item, passed to hud.commandHandler when the item is chosen.
     */
    public short[] itemIds = null;
    public int baseY = 0;
    public MenuListener listener = null;
    /**
     * One {x, y, width, height} per list entry in screen coordinates; it stays null when the list
     * layout does not allow taps.
     */
    public int[][] hitBoxes = null;
    public short lastSelection = 0;
    /**
     * Index of a tapped item waiting for the selector sprite to report; -1 when none is waiting.
     */
    public short pendingSelection = -1;
    /**
     * Set when the list descriptor has two scales; banner and list then take their extra reset
     * steps in onSpriteEvent.
     */
    public boolean hasSubmenu = false;
    /**
     * Makes onInit read hit boxes from the last layout group instead of the first.
     */
    public static boolean useLastFrame = false;
    public int centerX;
    public boolean paused = false;
    public boolean endWarningShown = false;
    public int counter = 0;

    /**
     * Mode 1 makes GameManager.onKeyDown send raw key codes to the current screen's hud.onKeyDown
     * instead of the normal key path.
     */
    public static void startLoader() {
        GameCore.specialView.start(1, (byte) 1, null);
    }

    public static void releaseSprites() {
        // Frees the banner and list motions loaded by onInit; GameThread calls this before it
        // loads a game.
        GameDataLoader.releaseMotion(400);
        GameDataLoader.releaseMotion(401);
    }

    private void fireSelectionChanged() {
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    private void fireItemPressed() {
        if (listener != null) {
            listener.onItemPressed();
        }
    }

    private void playSelectedItem() {
        // Requires onInit to have filled itemIds; selectedIndex must be in range.
        hud.commandHandler.handleCommand(itemIds[selectedIndex], null);
    }

    @Override
    protected final void onKey(int keyCode) {
        // The hud gets the key first and can consume it.
        if (hud.onKeyDown(keyCode)) {
            return;
        }
        // A null list means onInit has not run yet, so no selection exists.
        if (listSprite == null) {
            return;
        }
        byte mappedKey = KeyMapper.mapKeyCode(keyCode);
        int newIndex = selectedIndex;
        boolean changed = false;

        switch (mappedKey) {
            case 15:
            case 17: {
                newIndex++;
                fireSelectionChanged();
                changed = true;
                break;
            }

            case 12:
            case 13: {
                newIndex--;
                fireSelectionChanged();
                changed = true;
                break;
            }

            // Fire runs the current item without changing the selection.
            case 18: {
                fireItemPressed();
                playSelectedItem();
                return;
            }
        }

        if (!changed) {
            return;
        }

        // wrap the selection around both ends of the list
        if (newIndex < 0) {
            // Example with 5 items: Up from 0 gives -1 and wraps to 4; Down from 4 gives 5 and
            // wraps to 0.
            newIndex = (byte) (itemIds.length - 1);
        } else if (newIndex > (byte) (itemIds.length - 1)) {
            newIndex = 0;
        }

        // When GameCore.finished is set, the list is reset to frame 0 and onSpriteEvent later
        // turns it to the selected item's direction.
        if (GameCore.finished) {
            selectedIndex = (byte) newIndex;
            listSprite.reset((byte) 0);
        } else {
            selectedIndex = (byte) newIndex;
            if (valueCodes == null || valueCodes.length <= 1) {
                listSprite.reset((byte) selectedIndex);
            } else {
                // Example: valueCodes {3, 5, 7} with selection 1 resets the list to frame 5.
                listSprite.reset((byte) valueCodes[selectedIndex]);
            }
        }
    }

    @Override
    public final void onSpriteEvent(Actor sprite) {
        if (sprite == listSprite) {
            ByteUtil.setByte(sprite.stateBytes, 4, (byte) 1);
            ByteUtil.setShort(sprite.statShorts, 0, (short) 1);
            if (GameCore.finished) {
                // Direction 0 is switched to the selected item's value; any other direction is
                // brought back to 0 only when a submenu exists.
                if (sprite.getDirection() == 0) {
                    if (valueCodes != null && valueCodes.length > 1) {
                        sprite.setDirection((byte) valueCodes[selectedIndex]);
                    } else {
                        sprite.setDirection((byte) selectedIndex);
                    }
                } else if (hasSubmenu) {
                    ByteUtil.setShort(sprite.statShorts, 0, (short) -1);
                    sprite.setDirection((byte) 0);
                }
            } else if (hasSubmenu) {
                ByteUtil.setShort(sprite.statShorts, 0, (short) -1);
                sprite.reset((byte) 0);
            }
        } else if (sprite == selectorSprite) {
            // Completes a tap begun in onPointerDown. selectedIndex changes only here, once the
            // selector sprite has reported.
            if (hitBoxes != null && pendingSelection != -1) {
                selectedIndex = (byte) pendingSelection;
                // Turns the list back on; onPointerDown set this byte to 0 while the tap was
                // pending.
                ByteUtil.setByte(listSprite.stateBytes, 4, (byte) 1);
                playSelectedItem();
                pendingSelection = -1;
            }
        } else if (sprite == bannerSprite && hasSubmenu) {
            // With a submenu, the banner is set back to frame 0 each time it reports.
            ByteUtil.setByte(sprite.stateBytes, 4, (byte) 1);
            ByteUtil.setShort(sprite.statShorts, 0, (short) -1);
            sprite.reset((byte) 0);
        }
    }

    @Override
    public final void onPaint(Graphics g) {
        // Clears the whole logical area with colour 0, then draws banner, list and selector in
        // that order, so the selector ends up on top.
        SpriteDraw.fillClippedRect(g, 0, 0, GameManager.logicalWidth, GameManager.logicalHeight, 0);
        if (bannerSprite != null) {
            bannerSprite.render(g);
        }
        if (listSprite != null) {
            listSprite.render(g);
        }
        if (selectorSprite != null) {
            selectorSprite.render(g);
        }
    }

    @Override
    public final void onInit() {
        // With currentIndex 0 the screen size is taken back from the logical size.
        if (GameCore.currentIndex == 0) {
            GameManager.screenWidth = GameManager.logicalWidth;
            GameManager.screenHeight = GameManager.logicalHeight;
        }

        GameManager.maxBarWidth = 100;
        GameManager.maxBarHeight = 100;
        // Requires GameManager.popup to be non-null.
        GameManager.popup.active = false;
        // The first element of each config row is skipped. Example: row {9, 101, 102, 103} gives
        // itemIds {101, 102, 103}. Tall screens read configPrimary, others configSecondary.
        short itemTable[] = GameDataLoader.configPrimary[GameCore.stateFlag].shortRows[1];
        if (!GameManager.isTall) {
            itemTable = GameDataLoader.configSecondary[GameCore.stateFlag].shortRows[1];
        }
        itemIds = new short[itemTable.length - 1];
        System.arraycopy(itemTable, 1, itemIds, 0, itemIds.length);
        short valueTable[] = GameDataLoader.configPrimary[GameCore.stateFlag].shortRows[0];
        if (!GameManager.isTall) {
            valueTable = GameDataLoader.configSecondary[GameCore.stateFlag].shortRows[0];
        }
        valueCodes = new short[valueTable.length - 1];
        System.arraycopy(valueTable, 1, valueCodes, 0, valueCodes.length);

        bannerSprite = new SpriteActor((TerrainData) GameDataLoader.getMotion(400));
        bannerSprite.attach(this, (short) -1);
        centerX = GameManager.logicalWidth / 2;
        // A banner taller than the screen is anchored at the bottom edge; otherwise it is centred.
        // Example: height 320 with offset 200 gives 320 - 60 = 260.
        if (bannerSprite.getOffsetX() > GameManager.screenHeight) {
            baseY = GameManager.screenHeight;
        } else {
            baseY = GameManager.screenHeight - (GameManager.screenHeight - (bannerSprite.getOffsetX())) / 2;
        }
        bannerSprite.setPosition(centerX, baseY);

        listSprite = new SpriteActor((TerrainData) GameDataLoader.getMotion(401));
        listSprite.setPosition(centerX, baseY);
        TerrainData listDescriptor = (TerrainData) GameDataLoader.animations[401];
        int i;
        if (listDescriptor.scales.length == 1 || listDescriptor.scales.length == 2) {
            int groupIndex = 0;
            if (useLastFrame) {
                groupIndex = listDescriptor.layouts.length - 1;
            }
            // Example: a layout 20 shorts long holds (20 - 8) / 4 = 3 entries.
            int entryCount = (listDescriptor.layouts[groupIndex].length - 8) / 4;
            hitBoxes = new int[entryCount][4];

            // each layout entry is 4 shorts after an 8-short header: rect index, x, y, unused
            for (i = 0; i < hitBoxes.length; i++) {
                int entryOffset = i * 4 + 8;
                hitBoxes[i][0] = listDescriptor.layouts[groupIndex][entryOffset + 1] + listSprite.getX();
                hitBoxes[i][1] = listDescriptor.layouts[groupIndex][entryOffset + 2] + listSprite.getY();
                short rectIndex = listDescriptor.layouts[groupIndex][entryOffset];
                // Width and height come from columns 3 and 4 of the grid row named by the entry.
                hitBoxes[i][2] = listDescriptor.grid[rectIndex][3];
                hitBoxes[i][3] = listDescriptor.grid[rectIndex][4];
            }

            if (listDescriptor.scales.length == 2) {
                hasSubmenu = true;

                // With two scales, banner and list attach with 1 and start at frame 1.
                listSprite.attach(this, (short) 1);
                bannerSprite.attach(this, (short) 1);
                listSprite.reset((byte) 1);
                bannerSprite.reset((byte) 1);
            } else {
                listSprite.attach(this, (short) -1);
            }
            selectorSprite = new SpriteActor((TerrainData) GameDataLoader.getMotion(403));
            // The selector starts with stateBytes[4] at 0; onPointerDown sets it to 1 when a tap
            // lands.
            ByteUtil.setByte(selectorSprite.stateBytes, 4, (byte) 0);
            selectorSprite.attach(this, (short) 1);
            selectorSprite.setPosition(listSprite.getX(), listSprite.getY());
        } else {
            // Descriptors that do not have one or two scales get no hit boxes and no selector, so
            // taps fall back to the edge test in onPointerDown.
            listSprite.attach(this, (short) 1);
        }
        hud.init(this, true);
        spareCounter = 99;
        spareShort = 99;
        stage = 19999;
        mode = 107;
        // mode depends on whether SplashScreen.showingLogo is set.
        if (SplashScreen.showingLogo) {
            mode = 30018;
        }
        // The listener is optional and is kept only when createInstance returns a MenuListener.
        Object menuObject = GameCore.createInstance("com.privozo.game.MyMenu");
        if (menuObject instanceof MenuListener) {
            listener = (MenuListener) menuObject;
        }

        if (GameCore.gameHandler != null) {
            GameCore.gameHandler.onMenuShown();
        }
        onShow();
        // The menu always draws without offsets and marks GameScreen as not running.
        GameManager.offsetX = 0;
        GameManager.offsetY = 0;
        GameScreen.running = false;
        return;
    }

    @Override
    protected final void onPointerDown(int x, int y) {
        if (hud.onPointerPress(x, y)) return;
        int i;
        if (hitBoxes != null) {
            for (i = 0; i < hitBoxes.length; i++) {
                System.out.println(hitBoxes[i][0] + "   " + hitBoxes[i][1] + "   " + hitBoxes[i][2] + "   " + hitBoxes[i][3]);
                // The tap counts as a 2x2 rectangle and the first box it meets wins. The selector
                // is reset to that item's frame and started, and the list is switched off until
                // the selector reports.
                if (ByteUtil.intersects(x, y, 2, 2, hitBoxes[i][0], hitBoxes[i][1], hitBoxes[i][2], hitBoxes[i][3])) {
                    fireItemPressed();
                    System.out.println("点中  " + i);
                    pendingSelection = (short) i;
                    if (valueCodes != null && valueCodes.length > 1) {
                        selectorSprite.reset((byte) valueCodes[i]);
                    } else {
                        selectorSprite.reset((byte) i);
                    }
                    ByteUtil.setByte(selectorSprite.stateBytes, 4, (byte) 1);
                    ByteUtil.setShort(selectorSprite.statShorts, 0, (short) 1);
                    ByteUtil.setByte(listSprite.stateBytes, 4, (byte) 0);
                    break;
                }
            }
        } else {
            // Fallback without hit boxes, using i as the list's right edge. Example: right edge
            // 100 and height 40 map x < 100 to Up, x > 140 to Down, and 100 to 140 to Fire. These
            // go straight to onKey, so they do not repeat.
            int listHeight = listSprite.getHeight();
            i = listSprite.getX() + listSprite.getWidth();
            if (x < i) {
                onKey(KeyMapper.keyUp);
            } else if (x > i + listHeight) {
                onKey(KeyMapper.keyDown);
            } else {
                onKey(KeyMapper.keyFire);
            }
        }
    }

    @Override
    protected final void onPointerEvent(int x, int y) {
        // Drags and releases only reach the hud; the menu itself ignores them.
        if (hud.onPointerDrag(x, y)) return;
    }

    @Override
    public final void onShow() {
        if (listener != null) {
            listener.onShow();
        }
    }

    @Override
    protected final void onPointerUp(int x, int y) {
        if (hud.onPointerRelease(x, y)) return;
    }

    @Override
    public final void onTick() {
        // Each sprite that exists is advanced once per tick; sprite callbacks then arrive in
        // onSpriteEvent.
        if (bannerSprite != null) {
            bannerSprite.update();
        }
        if (listSprite != null) {
            listSprite.update();
        }
        if (selectorSprite != null) {
            selectorSprite.update();
        }
        if (GameCore.scoreList != null) {
            for (int i = 0; i < GameCore.scoreList.length; i++) {
                // The first zero score entry sends command 30023; endWarningShown keeps it to once
                // for this menu instance.
                if (GameCore.scoreList[i] == 0 && !endWarningShown) {
                    hud.commandHandler.handleCommand(30023, null);
                    endWarningShown = true;
                }
            }
        }
    }

}
