/*
 * Shows a centred text panel that waits for the player to press a given key a set number of times,
 * moving the attached unit on mapped presses. onShow sizes and centres the panel in one of two
 * layouts chosen by GameCore.currentIndex, and paint relies on those bounds. Each matching press
 * decrements remaining and clears bit 4 of the newest actor in GameScreen.effectList. Any other
 * key, or a key release with presses left, sets that bit again, and the panel finishes when
 * remaining reaches zero.
 */
package com.privozo.ui.special;

import com.privozo.data.GameDataLoader;
import com.privozo.data.Unit;
import com.privozo.engine.Actor;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.com.GameCore;
import com.privozo.ui.Widget;
import com.privozo.util.ByteUtil;
import com.privozo.util.FontManager;
import com.privozo.util.Graphics;
import com.privozo.util.KeyMapper;
import com.privozo.util.SpriteDraw;

public final class MessagePanel extends Widget {
  private int counter = 0;
  private String text = null;
  public int mode = 0;
  public Unit unit = null;
  /**
   * Both default to -1, so no press is counted until remaining is set above zero.
   */
  public int keyCode = -1;
  public int remaining = -1;

  private static void setFlag(boolean val) {
    // An empty effect list makes this a no-op.
    if (GameScreen.effectList.size() > 0) {
      ByteUtil.setBit(((Actor) GameScreen.effectList.elementAt(GameScreen.effectList.size() - 1)).stateBytes, 4, val);
    }
  }

  public final void setCounter(int value) {
    this.counter = value;
  }

  @Override
  public final void paint(Graphics g) {
    if (GameCore.currentIndex == 1) {
      SpriteDraw.fillClippedRect(g, this.originX, this.originY, this.width, this.height, 0);
      SpriteDraw.drawStringColor(g, this.text, (GameManager.screenWidth - FontManager.stringWidth(this.text)) / 2, this.originY + 5, 0xFFFFFF);
    } else if (this.text != null && (this.text == null || !this.text.equals("\"-1\""))) {
      switch (this.mode) {
        case 1:
          // In mode 1, counter drops by one per paint while the tile shows, and the panel finishes
          // on the first paint after it reaches zero.
          if (this.counter > 0) {
            this.counter--;
            SpriteDraw.drawTile(g, 80, this.originX, this.originY);
          } else {
            this.finished = true;
          }
          break;
        case 2:
          SpriteDraw.drawTile(g, 80, this.originX, this.originY);
          break;
      }

      // Centres by a fixed-width estimate: width 200, charWidth 12 and 5 characters give an x 70
      // pixels past originX.
      int x = this.originX + (this.width - ByteUtil.charWidth * this.text.length() >> 1);
      SpriteDraw.drawOutlinedString(g, this.text, x, this.originY + ByteUtil.fontHeight, -1, 0);
    }
  }

  public final void setText(String value) {
    this.text = value;
  }

  @Override
  public final int getState() {
    return 0;
  }

  @Override
  public final boolean onRelease(int x, int y) {
    return false;
  }

  @Override
  public final Object getValue() {
    return null;
  }

  @Override
  public final boolean onPress(int key, int rawKey) {
    if (key == this.keyCode) {
      if (this.remaining > 0) {
        if (this.unit != null) this.unit.tryMove(key);

        setFlag(false);
        this.remaining--;

        if (this.remaining == 0) {
          this.finished = true;
        }
      }
    } else if (rawKey == this.keyCode || KeyMapper.toKeyIndex(rawKey) == this.keyCode) {
      if (this.remaining > 0) {
        GameBase.reserved();
        this.remaining--;

        setFlag(false);

        if (this.remaining == 0) {
          this.finished = true;
        }
      }
    } else {
      setFlag(true);
    }
    // Returns false in every case, whether or not the press counted.
    return false;
  }

  @Override
  public final void onKeyRelease() {
    if (this.unit != null) {
      this.unit.stopCurrent();

      if (this.remaining > 0) {
        setFlag(true);
      }
    }
  }

  @Override
  public final void onShow() {
    this.animating = false;

    if (GameCore.currentIndex == 1) {
      this.width = GameManager.screenWidth;
      // With a 320-pixel-high screen and fontHeight 16, the bar is 26 high at originY 147.
      this.height = ByteUtil.fontHeight + 10;
      this.originX = GameManager.screenWidth - this.width >> 1;
      this.originY = GameManager.screenHeight - this.height >> 1;
    } else {
      short[] data = GameDataLoader.getUiShort(80);
      this.width = data[2];
      this.height = data[3];
      this.originX = GameManager.screenWidth - data[2] >> 1;
      this.originY = GameManager.screenHeight - data[3] >> 1;
    }
  }

  public final int getCounter() {
    return this.counter;
  }

  @Override
  public final boolean onPointerPress(int x, int y) {
    return false;
  }
}
