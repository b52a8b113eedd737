/*
 * Draws a full-screen interstitial with two modes chosen by ByteUtil.isModal(). Outside modal mode
 * it shows a blinking title2 on a 30-pixel band and finishes on any key listed in keys after its
 * first entry. In modal mode it animates the sprites built by setup, or only the boss sprite, and
 * accepts keys or touches that match a hit box. setup must run before a modal paint, because
 * sprites and bossSprite are created there.
 */
package com.privozo.ui.special;

import com.privozo.data.GameDataLoader;
import com.privozo.data.TerrainData;
import com.privozo.engine.Actor;
import com.privozo.engine.SpriteActor;
import com.privozo.game.GameManager;
import com.privozo.game.com.GameCore;
import com.privozo.ui.Widget;
import com.privozo.util.ByteUtil;
import com.privozo.util.FontManager;
import com.privozo.util.Graphics;
import com.privozo.util.KeyMapper;
import com.privozo.util.SpriteDraw;

public final class ProgressScene extends Widget {
  /**
   * spawnPoints rows hold a motion id, x and y. hitBoxes rows hold x, y, width, height and a
   * mapped key code.
   */
  public int[][] spawnPoints = null;
  public int[][] hitBoxes = null;
  public Actor[] sprites = null;
  public Actor bossSprite = null;
  public String title2 = null;
  public short[] keys = null;

  @Override
  public final void paint(Graphics g) {
    // Capped at 3. onPointerPress ignores touches until three paints have passed.
    if (this.count < 3) this.count++;

    if (!ByteUtil.isModal()) {
      if (GameCore.paused) {
        // The band is filled when paused and drawn with colour 8 otherwise, centred on heightCopy
        // / 2.
        SpriteDraw.fillClippedRect(g, 0, GameManager.heightCopy / 2 - 15, GameManager.widthCopy, 30, 0);
      } else {
        SpriteDraw.drawColoredRect(g, 0, GameManager.heightCopy / 2 - 15, GameManager.widthCopy, 30, 8);
      }

      SpriteDraw.resetClipToScreen(g);

      // The title blinks: it is drawn for 9 of every 10 values of holdCounter.
      if (GameManager.holdCounter % 10 < 9) {
        SpriteDraw.drawStringColor(g, this.title2, (GameManager.widthCopy - FontManager.stringWidth(this.title2)) / 2, GameManager.heightCopy / 2 - ByteUtil.fontHeight / 2, 0xFFFFFF);
      }
    } else {
      if (this.spawnPoints != null) {
        for (int i = 0; i < this.spawnPoints.length; i++) {
          this.sprites[i].renderAt(g, this.spawnPoints[i][1], this.spawnPoints[i][2], (byte) 0);
          // The boss sprite is drawn 50 pixels below each spawn point.
          this.bossSprite.renderAt(g, this.spawnPoints[i][1], this.spawnPoints[i][2] + 50, (byte) 0);

          // Sprites advance one step on every third value of holdCounter.
          if (GameManager.holdCounter % 3 == 0) {
            this.sprites[i].update();
            // The boss sprite is shared: it steps once, after the last spawn point.
            if (i == this.spawnPoints.length - 1) this.bossSprite.update();
          }
        }
      } else {
        // With no spawn points the boss is drawn alone: near the centre when caching is on, and
        // offset by +130 in x and -129 in y otherwise.
        if (GameCore.cacheEnabled) {
          this.bossSprite.renderAt(g, GameManager.widthCopy / 2, GameManager.heightCopy / 2 + this.bossSprite.getOffsetX() - 80, (byte) 0);
        } else {
          this.bossSprite.renderAt(g, GameManager.widthCopy / 2 + 130, GameManager.heightCopy / 2 + this.bossSprite.getOffsetX() - 129, (byte) 0);
        }

        if (GameManager.holdCounter % 3 == 0) {
          this.bossSprite.update();
        }
      }
    }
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
  public final boolean onPointerDrag(int x, int y) {
    return false;
  }
    
  @Override
  public final boolean onPointerPress(int x, int y) {
    if (this.count < 3) return false;

    if (this.hitBoxes == null) {
      return false;
    } else {
      // Both loops test a 2x2 box at the touch point. Outside profiles 1 and 5, a hit also prints
      // to standard output.
      if (ByteUtil.profile != 1 && ByteUtil.profile != 5) {
        for (int i = 0; i < this.hitBoxes.length; i++) {
          if (ByteUtil.hitTest(this.hitBoxes[i][0], this.hitBoxes[i][1], this.hitBoxes[i][2], this.hitBoxes[i][3], x, y, 2, 2)) {
            System.out.println("true");
            return true;
          }
        }
      } else {
        for (int i = 0; i < this.hitBoxes.length; i++) {
          if (ByteUtil.hitTest(this.hitBoxes[i][0], this.hitBoxes[i][1], this.hitBoxes[i][2], this.hitBoxes[i][3], x, y, 2, 2)) {
            return true;
          }
        }
      }

      return false;
    }
  }

  @Override
  public final boolean onPress(int key, int rawKey) {
    boolean handled = true;
    byte mapped = KeyMapper.mapKeyCode(rawKey);

    if (!ByteUtil.isModal()) {
      byte keyCode = KeyMapper.toKeyIndex(rawKey);

      // Starts at 1, so keys[0] never finishes the scene.
      for (int i = 1; i < this.keys.length; i++) {
        if (keyCode == this.keys[i]) {
          this.finished = true;
          return handled;
        }
      }
    } else {
      for (int i = 0; i < this.hitBoxes.length; i++) {
        // A matching key is consumed, but the scene stays open.
        if (mapped == this.hitBoxes[i][4]) {
          return handled;
        }
      }
    }

    return false;
  }

  public final void setup(int[][] info, int[][] pos) {
    this.spawnPoints = info;
    this.hitBoxes = pos;
    SpriteActor s;

    if (info != null) {
      this.sprites = new Actor[info.length];

      for (int i = 0; i < this.spawnPoints.length; i++) {
        s = new SpriteActor((TerrainData) GameDataLoader.getMotion(info[i][0]));
        // Each spawn sprite gets this widget's type in stat short 5 and state byte 4 set to 1, and
        // is attached with id -1.
        ByteUtil.setShort(s.statShorts, 5, this.type);
        ByteUtil.setByte(s.stateBytes, 4, (byte) 1);
        s.attach(this, (short) -1);
        this.sprites[i] = s;
      }
    }

    // The boss always uses motion 264 and is created even when info is null.
    s = new SpriteActor((TerrainData) GameDataLoader.getMotion(264));
    this.bossSprite = s;
    this.bossSprite.attach(this, (short) -1);
  }
}
