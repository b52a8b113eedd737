package com.privozo.game;

import com.privozo.data.DataManager;
import com.privozo.data.Figures;
import com.privozo.engine.EngineState;
import com.privozo.game.com.GameControl;
import com.privozo.ui.Hud;
import com.privozo.ui.text.TextStyle;

public class MyThread extends GameThread
{
  @Override
  public final void prepare()
  {
    // Sound switches before data group 3 is released.
    GameManager.getInstance().currentScreen.pauseSound();
    GameManager.getInstance().currentScreen.playOtherSound(1);

    DataManager.release(3);

    short num = 0;
    GameScreen lObject = new GameScreen();
    lObject.resetState();
    // The new screen is made current before common data loads.
    GameManager.getInstance().setScreen(lObject);
    GameScreen.notifyLogic();
    loadCommonData();

    // Level number comes from column 0 of table 141, in the row indexed by progress[2].
    num = DataManager.getTable(141).rows[GameScreen.saveData.progress[2]][0];
    System.out.println("地图 -" + num);
    lObject.loadLevel(num);
  }

  @Override
  public final void loadAssets()
  {
    GameManager.getInstance().currentScreen.pauseSound();
    GameManager.getInstance().currentScreen.playOtherSound(1);
    DataManager.release(3);

    loadCommonData();
  }

  /**
   * Loads texts 200–266 and 0–131. Images 601–611 load in both modes; HD also loads extra images
   * and animations.
   */
  private static void loadCommonData()
  {
    for (int cou = 0; cou < 67; cou++)
    {
      DataManager.loadText(200 + cou);
    }
    for (int cou = 0; cou < 132; cou++)
    {
      DataManager.loadText(cou);
    }

    if (GameControl.hdMode)
    {
      for (short i = 1; i < 12; i = (short)(i + 1)) {
        DataManager.loadImage(600 + i, null);
      }

      DataManager.loadAnimation(1684, null);
      DataManager.loadImage(2006, null);
      DataManager.loadImage(2007, null);
      DataManager.loadImage(2008, null);
      DataManager.loadImage(2001, null);
      DataManager.loadImage(2002, null);
      DataManager.loadImage(2003, null);
      DataManager.loadImage(2004, null);
      DataManager.loadImage(2005, null);
      DataManager.loadImage(2000, null);
      DataManager.loadImage(10, null);
      DataManager.loadImage(11, null);
      DataManager.loadImage(12, null);
      DataManager.loadAnimation(1, null);
      DataManager.loadAnimation(2, null);
      DataManager.loadAnimation(19, null);
    } else {
      DataManager.loadAnimation(1, null);
      DataManager.loadAnimation(2, null);
      DataManager.loadImage(2001, null);
      DataManager.loadImage(2000, null);

      for (short i = 1; i < 12; i = (short)(i + 1))
        DataManager.loadImage(600 + i, null);
    }
  }

  @Override
  public final void unloadAssets()
  {
    System.out.println("openGame 1");
    // frameCount holds available memory in MB from getStatus, or -1.
    GameManager.frameCount = GameControl.currentRoot.getStatus();
    if (!GameControl.hdMode) {
      // Non-HD runs at 40 fps, or 20 on "And".
      GameManager.frameRate = 40;
      if (GameControl.platformName.equals("And")) {
        GameManager.frameRate = 20;
      }
    }
    // On "And" in non-HD with known memory under 150 MB, HUD high quality is also turned off.
    if ((GameManager.frameCount < 150) && (GameManager.frameCount != -1) && (!GameControl.hdMode))
    {
      if (GameControl.platformName.equals("And")) {
        GameManager.frameRate = 20;
        Hud.highQuality = false;
      }
    }

    System.out.println("openGame 2");

    Figures.quickSlots = new byte[] { 7, 8, 9 };
    // Packed 0xRRGGBB values, e.g. 16777215 is 0xFFFFFF and 65280 is 0x00FF00.
    TextStyle.colors = new int[] { 0, 16777215, 16763904, 65280, 64925, 9961218, 3866602, 5902847, 1638244 };

    GameControl.gauge.resourceId = 1101;
    GameControl.gauge.state = 0;

    DataManager.loadImage(100, null);
    DataManager.loadImage(4000, null);
    if (GameControl.gameMode == 2) {
      DataManager.loadImage(4010, null);
    }
    DataManager.loadAnimation(700, null);

    GameScreen.useThread = false;

    System.out.println("openGame 3");

    EngineState.reverseIteration = true;
    // values[0] == 0 opens a Unit screen, initialised before it becomes current. Any other value
    // opens the splash screen.
    if (DataManager.configPrimary[GameControl.gameMode].values[0] == 0)
    {
      Unit l = new Unit();
      l.onInit();
      GameManager.getInstance().setScreen(l);
    } else {
      SplashScreen lObject = new SplashScreen();
      GameManager.getInstance().setScreen(lObject);
    }

    DataManager.loadAnimation(1, null);
    DataManager.loadAnimation(3, null);
    DataManager.loadAnimation(2, null);

    System.out.println("openGame 4");
  }
}
