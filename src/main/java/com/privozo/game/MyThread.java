/*
 * GameThread hooks for startup and level loading. openGame sets frame rate and pooling from cache
 * mode, platform and free memory, loads startup images, and opens the menu or splash screen.
 * prepare builds a GameScreen and loads a level, while loadAssets reloads shared data without
 * changing screen. Both pause current sound, play sound 1, release image 3 and call
 * loadCommonData.
 */
package com.privozo.game;

import com.privozo.data.GameDataLoader;
import com.privozo.data.Figures;
import com.privozo.engine.BattleLogic;
import com.privozo.game.com.GameCore;
import com.privozo.ui.ScreenManager;
import com.privozo.ui.text.PagedText;

public class MyThread extends GameThread
{
  @Override
  public final void prepare()
  {
    GameManager.getInstance().currentScreen.pauseSound();
    GameManager.getInstance().currentScreen.playOtherSound(1);

    GameDataLoader.releaseImage(3);

    short num = 0;
    GameScreen lObject = new GameScreen();
    // The new screen is reset before it becomes current, and common data is loaded before the
    // level.
    lObject.resetState();
    GameManager.getInstance().setScreen(lObject);
    GameScreen.notifyLogic();
    loadCommonData();

    // The level number is column 0 of table 141 in the row chosen by saved byte 2; for example,
    // bytes[2] = 3 reads shortRows[3][0].
    num = GameDataLoader.getFirstEntry(141).shortRows[GameScreen.saveData.bytes[2]][0];
    System.out.println("地图 -" + num);
    lObject.loadLevel(num);
  }

  @Override
  public final void loadAssets()
  {
    GameManager.getInstance().currentScreen.pauseSound();
    GameManager.getInstance().currentScreen.playOtherSound(1);
    GameDataLoader.releaseImage(3);

    loadCommonData();
  }

  private static void loadCommonData()
  {
    // Motions 200 to 266 and then 0 to 131 are loaded in both cache modes.
    for (int cou = 0; cou < 67; cou++)
    {
      GameDataLoader.getMotion(200 + cou);
    }
    for (int cou = 0; cou < 132; cou++)
    {
      GameDataLoader.getMotion(cou);
    }

    if (GameCore.cacheEnabled)
    {
      // Images 601 to 611 are loaded in both branches; cache mode adds the larger image set.
      for (short i = 1; i < 12; i = (short)(i + 1)) {
        GameDataLoader.loadImage(600 + i, null);
      }

      GameDataLoader.loadCompressedImage(1684, null);
      GameDataLoader.loadImage(2006, null);
      GameDataLoader.loadImage(2007, null);
      GameDataLoader.loadImage(2008, null);
      GameDataLoader.loadImage(2001, null);
      GameDataLoader.loadImage(2002, null);
      GameDataLoader.loadImage(2003, null);
      GameDataLoader.loadImage(2004, null);
      GameDataLoader.loadImage(2005, null);
      GameDataLoader.loadImage(2000, null);
      GameDataLoader.loadImage(10, null);
      GameDataLoader.loadImage(11, null);
      GameDataLoader.loadImage(12, null);
      GameDataLoader.loadCompressedImage(1, null);
      GameDataLoader.loadCompressedImage(2, null);
      GameDataLoader.loadCompressedImage(19, null);
    } else {
      GameDataLoader.loadCompressedImage(1, null);
      GameDataLoader.loadCompressedImage(2, null);
      GameDataLoader.loadImage(2001, null);
      GameDataLoader.loadImage(2000, null);

      for (short i = 1; i < 12; i = (short)(i + 1))
        GameDataLoader.loadImage(600 + i, null);
    }
  }

  @Override
  public final void openGame()
  {
    System.out.println("openGame 1");
    GameManager.availableMemoryMb = GameCore.currentRoot.getAvailableMemoryMb();
    // Without cache the rate is 40, or 20 on "And"; with cache the rate keeps its current value.
    if (!GameCore.cacheEnabled) {
      GameManager.frameRate = 40;
      if (GameCore.platformName.equals("And")) {
        GameManager.frameRate = 20;
      }
    }
    // A known reading under 150 MB without cache on "And" also turns pooling off. For example, 120
    // MB gives frameRate 20 and pooling false, while -1 skips this branch.
    if ((GameManager.availableMemoryMb < 150) && (GameManager.availableMemoryMb != -1) && (!GameCore.cacheEnabled))
    {
      if (GameCore.platformName.equals("And")) {
        GameManager.frameRate = 20;
        ScreenManager.pooling = false;
      }
    }

    System.out.println("openGame 2");

    Figures.quickSlots = new byte[] { 7, 8, 9 };
    PagedText.colors = new int[] { 0, 16777215, 16763904, 65280, 64925, 9961218, 3866602, 5902847, 1638244 };

    GameCore.screenView.index = 1101;
    GameCore.screenView.tickCount = 0;

    GameDataLoader.loadImage(100, null);
    GameDataLoader.loadImage(4000, null);
    // Image 4010 is loaded only when stateFlag is 2.
    if (GameCore.stateFlag == 2) {
      GameDataLoader.loadImage(4010, null);
    }
    GameDataLoader.loadCompressedImage(700, null);

    GameScreen.useThread = false;

    System.out.println("openGame 3");

    BattleLogic.reverseIteration = true;
    // bytes[0] == 0 opens the menu screen, initialised before it becomes current. Any other value
    // opens the splash screen.
    if (GameDataLoader.configPrimary[GameCore.stateFlag].bytes[0] == 0)
    {
      GameMenu l = new GameMenu();
      l.onInit();
      GameManager.getInstance().setScreen(l);
    } else {
      SplashScreen lObject = new SplashScreen();
      GameManager.getInstance().setScreen(lObject);
    }

    GameDataLoader.loadCompressedImage(1, null);
    GameDataLoader.loadCompressedImage(3, null);
    GameDataLoader.loadCompressedImage(2, null);

    System.out.println("openGame 4");
  }
}
