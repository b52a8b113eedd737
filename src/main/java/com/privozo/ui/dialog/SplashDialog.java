/*
 * Logo widget. onShow takes its size from the UI entry LOGO_TILE and centres it on the screen.
 * paint fills the whole screen and then draws the tile at that origin. Any key press, pointer
 * press or release sets finished. getState and getValue carry nothing.
 */
package com.privozo.ui.dialog;

import com.privozo.data.GameDataLoader;
import com.privozo.game.GameManager;
import com.privozo.ui.Widget;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

/**
 * Logo shown over the splash (splash mode 4): a centred tile that closes on a tap or a key.
 */
public final class SplashDialog extends Widget {
  /** UI entry of the logo tile. */
  public static int LOGO_TILE = 197;

  @Override
  public final void onShow() {
    this.animating = false;
    short[] size = GameDataLoader.getUiShort(LOGO_TILE);
    // Entries 2 and 3 of the UI entry are used as the width and height.
    this.width = size[2];
    this.height = size[3];
    // The subtraction binds tighter than the shift, so this halves the leftover space. For
    // example, a 960-wide screen and a 400-wide tile give originX 280.
    this.originX = GameManager.screenWidth - this.width >> 1;
    this.originY = GameManager.screenHeight - this.height >> 1;
  }

  @Override
  public final void paint(Graphics g) {
    SpriteDraw.fillClippedRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0xFFFFFF);
    paintAt(g, this.originX, this.originY);
  }

  @Override
  public final void paintAt(Graphics g, int x, int y) {
    SpriteDraw.drawTile(g, LOGO_TILE, x, y);
  }

  @Override
  public final boolean onPress(int key, int rawKey) {
    this.finished = true;
    return true;
  }

  @Override
  public final boolean onPointerPress(int x, int y) {
    this.finished = true;
    return true;
  }

  @Override
  public final boolean onRelease(int x, int y) {
    this.finished = true;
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
}
