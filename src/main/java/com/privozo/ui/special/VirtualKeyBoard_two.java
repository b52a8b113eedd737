/*
 * Defines a state hook whose init, isDone and update read the active flag, the current screen's
 * HUD idle state and the dialog stack, but change nothing. isDone returns false on every path, so
 * update always returns without acting.
 */
package com.privozo.ui.special;

import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;

public class VirtualKeyBoard_two extends UpdatableState {
  private int[][] dealTwo = null;
  private int iptvHandler = -1;
  private int index = 0;

  @Override
  public final void init() {
    if (!this.active || GameManager.getInstance().currentScreen == null) return;

    if (GameManager.getInstance().currentScreen.hud.isIdle()) {
      return;
    }
  }

  @Override
  public final boolean isDone() {
    if (!this.active || !GameManager.getInstance().currentScreen.hud.isIdle()) return false;

    if (GameScreen.dialogStack == null || GameScreen.dialogStack.size() <= 0) {
      return false;
    }
    return false;
  }

  @Override
  public final void update() {
    if (this.isDone()) {
      return;
    }
  }
}
