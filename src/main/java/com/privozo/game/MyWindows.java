/*
 * Picks the logical size from cache mode (960x540 or 480x320), records how far a smaller
 * non-Android window falls short of it, and caps the screen size to it.
 */
package com.privozo.game;

import com.privozo.game.com.GameCore;
import com.privozo.game.com.GameWindow;

public class MyWindows extends GameWindow
{

  @Override
  public final void initSize()
  {
    if (GameCore.cacheEnabled)
    {
      GameManager.logicalWidth = 960;
      GameManager.logicalHeight = 540;
    } else {
      GameManager.logicalWidth = 480;
      GameManager.logicalHeight = 320;
    }
  }

  @Override
  public final void onResize(int width, int height)
  {
    // Outside Android, remember how much smaller the window is than the logical size
    if (!GameCore.platformName.equals("And")) {
      // For example, width 400 against 480 gives offsetX 80, while a wider window leaves offsetX
      // as it was.
      if (width < GameManager.logicalWidth)
        GameManager.offsetX = (GameManager.logicalWidth - width);
      if (height < GameManager.logicalHeight)
        GameManager.offsetY = (GameManager.logicalHeight - height);
    }
  }

  @Override
  public final void clampScreen()
  {
    if (GameManager.screenWidth > GameManager.logicalWidth)
      GameManager.screenWidth = GameManager.logicalWidth;
    if (GameManager.screenHeight > GameManager.logicalHeight)
      GameManager.screenHeight = GameManager.logicalHeight;
  }
}
