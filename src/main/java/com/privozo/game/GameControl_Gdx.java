package com.privozo.game;

import com.badlogic.gdx.Gdx;
import com.privozo.data.DataManager;
import com.privozo.data.Figures;
import com.privozo.data.com.Figure;
import com.privozo.data.com.GameRecords;
import com.privozo.engine.Calculate;
import com.privozo.engine.MapEngine;
import com.privozo.engine.SpriteX;
import com.privozo.engine.SpriteXFloat;
import com.privozo.game.com.GameControl;
import com.privozo.game.com.GameSdk;
import com.privozo.sdk.Purchase;
import com.privozo.ui.Gauge;
import com.privozo.ui.special.Overlay;
import com.privozo.ui.special.VirtualKeyboard;
import com.privozo.ui.text.TextFont;
import com.privozo.util.DrawManager;
import com.privozo.util.FileManager;
import com.privozo.util.Font;
import com.privozo.util.GameConfig;
import com.privozo.util.JDraw;
import com.privozo.util.RecordLoader;
import com.privozo.util.SoundManager;
import com.privozo.util.com.JFile;
import com.privozo.util.com.SendSMS;

/**
 * Gdx platform root. onCreate fills each platform slot that is still null by creating a class from
 * its name, so implementations set earlier are kept.
 */
public class GameControl_Gdx extends GameControl
{
  public static GameApp  screen       = null;

  public static AndroidBridge androidBridge = null;
  public static EventQueue      eventQueue      = new EventQueue(); 

  /**
   * The bridge is kept only if the created object is an AndroidBridge. Otherwise androidBridge
   * stays null, and the dialog, URL and memory paths below are skipped.
   */
  public static void bindAndroid(Object yActivity)
  {
    Object xObject = createInstance("com.privozo.android.MyAndroid");
    if (xObject instanceof AndroidBridge) {
      androidBridge = (AndroidBridge)xObject;
      androidBridge.attachActivity(yActivity);
    }
  }
  public static void initSystemInfo() {
    GameConfig.font = Font.create();
    // Character width is measured from one CJK glyph. Font height is narrowed to a byte.
    GameConfig.charWidth = Font.stringWidth("会");
    GameConfig.fontHeight = (byte)Font.height();
  }


  public TextFont textFont      = new TextFont();
  public int                    tickCount       = 0;

  /**
   * The class name uses whatever platformName holds at construction time. onCreate retries with
   * "Gdx" if this left fileImpl null.
   */
  public GameControl_Gdx()
  {
    if (FileManager.fileImpl == null) {
      Object xObject = createInstance("com.privozo.util.com.JFile_" + platformName);
      if (xObject != null)
        FileManager.fileImpl = (JFile)xObject;
    }
  }

  public final void onCreate()
  {
    currentRoot = this;

    // Must be set before the createInstance calls below, which append it to class names.
    platformName = "Gdx";
    soundEnabled = true;

    System.out.println("解析 1");

    if (GameControl.soundManager == null) {
      Object xObject = createInstance("com.privozo.util.com.SoundManager_" + platformName);
      if (xObject != null)
        GameControl.soundManager = (SoundManager)xObject;
    }
    if (FileManager.fileImpl == null) {
      Object xObject = createInstance("com.privozo.util.com.JFile_" + platformName);
      if (xObject != null)
        FileManager.fileImpl = (JFile)xObject;
    }
    if (FileManager.recordImpl == null) {
      Object xObject = createInstance("com.iptv.IptvRecords");
      if (xObject != null)
        FileManager.recordImpl = (JFile)xObject;
      // Runs whenever recordImpl was null, even if IptvRecords could not be created.
      RecordLoader.load();
    }
    if (GameControl.sdk == null) {
      Object xObject = createInstance("com.privozo.game.com.Sdk_game");
      if (xObject != null)
        GameControl.sdk = (GameSdk)xObject;
    }
    if (DrawManager.drawImpl == null) {
      Object xObject = createInstance("com.privozo.util.JDraw_Two");
      if (xObject != null)
        DrawManager.drawImpl = (JDraw)xObject;
    }

    if (GameManager.popup == null) {
      Object xObject = createInstance("com.privozo.ui.special.VirtualKeyBoard_two");
      if (xObject != null)
        GameManager.popup = (VirtualKeyboard)xObject;
    }
    if (Figures.figureImpl == null) {
      Object xObject = createInstance("com.privozo.data.Figure_two");
      if (xObject != null)
        Figures.figureImpl = (Figure)xObject;
    }
    if (GameControl.calculator == null) {
      Object xObject = createInstance("com.privozo.engine.Calculate_two");
      if (xObject != null)
        GameControl.calculator = (Calculate)xObject;
    }
    if (SpriteX.floatImpl == null) {
      Object xObject = createInstance("com.privozo.engine.SpriteX_Float_Gdx");
      if (xObject != null)
        SpriteX.floatImpl = (SpriteXFloat)xObject;
    }
    if (GameControl.records == null) {
      Object xObject = createInstance("com.privozo.data.GameRecords_two");
      if (xObject != null)
        GameControl.records = (GameRecords)xObject;
    }
    if (GameControl.buy == null) {
      Object xObject = createInstance("com.privozo.sdk.Buy");
      if (xObject != null)
        GameControl.buy = (Purchase)xObject;
    }
    if (GameControl.gauge == null) {
      Object xObject = createInstance("com.privozo.ui.GaugeTwo");
      if (xObject != null)
        GameControl.gauge = (Gauge)xObject;
    }

    if (GameControl.mapEngine == null) {
      Object xObject = createInstance("com.privozo.engine.MapEngine_two");
      if (xObject != null)
        GameControl.mapEngine = (MapEngine)xObject;
    }

    if (GameControl.sms == null) {
      Object xObject = createInstance("com.privozo.util.com.SendSMS_" + platformName);
      if (xObject != null) {
        GameControl.sms = (SendSMS)xObject;
        // init is called only on a freshly created sender.
        GameControl.sms.init();
      }
    }

    // Only channel 0 keeps settings in the file gameId + "xjh". A missing file gives a fresh
    // 5-byte buffer before loadSettings.
    if (GameControl.channel == 0) {
      byte[] xData = FileManager.readBytes(GameControl.gameId + "xjh");
      if (xData == null)
        GameControl.settingsData = new byte[5];
      else {
        GameControl.settingsData = xData;
      }
      GameControl.loadSettings();
    }

    Overlay.reset();
    GameControl.suspended = false;

    DataManager.initialize();
    // Assumes GaugeTwo was created; a null gauge fails here.
    GameControl.gauge.init();

    // Replaces any previous GameManager. State 9 is entered after an exit, or when no screen is
    // current.
    GameManager.instance = new GameManager();
    System.out.println("游戏退出1  " + GameControl.exited + "  " + GameManager.getInstance());
    if (GameManager.getInstance() != null) {
      System.out.println("游戏退出2  " + GameManager.getInstance().currentScreen);
    }

    if (!GameControl.exited)
    {
      if ((GameManager.getInstance() == null) || (GameManager.getInstance().currentScreen == null)) {
        GameManager.getInstance(); GameManager.stateMachine.setState((byte)9, null);
      }
    }
    else {
      GameManager.getInstance(); GameManager.stateMachine.setState((byte)9, null);
    }

    System.out.println("解析 2");

    // Data and sound are initialised only after the start state is chosen.
    DataManager.load();
    if (GameControl.soundManager != null) {
      GameControl.soundManager.init();
    }
    GameManager.start();
    // Font metrics are set up only when buyFlag is false.
    if (!GameControl.buyFlag)
      initSystemInfo();  
  }

  /**
   * Codes match libGDX keys: 4/131 BACK/ESCAPE, 82 MENU, 24/25 volume, 61 TAB.
   */
  @Override
  public final void onCommand(int cmd) {if ((cmd == 4) || (cmd == 131)) {
    // The first back press after onStart only clears the pending pause and stops sound. The key is
    // consumed.
    if (GameManager.pendingPause) {
      GameManager.pendingPause = false;
      GameConfig.paused = false;
      (GameManager.getInstance().currentScreen).stopSound();
    }
    else {
      if (androidBridge != null) {
        // With a bridge but dialogs disabled, the key is swallowed entirely.
        if (!GameControl.dialogEnabled)
          return;
        if (updateNeeded) {
          // Dialog button ids: 30011 returns to the menu from a level, 30010 exits, 0 dismisses.
          // buyFlag selects the English text.
          if ((GameManager.getInstance().currentScreen instanceof GameScreen)) {
            if (buyFlag) {
              androidBridge.sendDataEvent("", 
                "If you quit now this level data will not be saved\uff08include the coins you purchased in this level\uff09, are you sure to quit?", 
                new String[] { "Sure", "Back" }, new short[] { 30011, 0 });
              return;
            }
            androidBridge.sendDataEvent("", "是否返回主菜单?", 
                  new String[] { "确定", "返回" }, new short[] { 30011, 0 });
            return;
          }
          if (buyFlag) {
            androidBridge.sendDataEvent("", "Exit game?", 
                  new String[] { "Sure", "Back" }, new short[] { 30010, 0 });
            return;
          }
          androidBridge.sendDataEvent("", "是否退出游戏?", 
                new String[] { "确定", "返回" }, 
                new short[] { 30010, 0 });
          return;
        }
      }
      // Without a bridge, or when updateNeeded is false, the HUD gets 30014 in a level and 30015
      // elsewhere.
      if ((GameManager.getInstance().currentScreen instanceof GameScreen)) {
        GameManager.getInstance().currentScreen.hud.commandHandler.handle(30014, null);
      }
      else GameManager.getInstance().currentScreen.hud.commandHandler.handle(30015, null);
    }

  }
  else if (cmd == 82) {
    if (GameManager.pendingPause) {
      GameManager.pendingPause = false;
      GameConfig.paused = false;
      (GameManager.getInstance().currentScreen).stopSound();
    }
    else {
      GameManager.getInstance().currentScreen.hud.commandHandler.handle(30017, null);
    }
  }
  else if (cmd == 24) {
    GameControl.soundManager.volumeUp();
  }
  else if (cmd == 25) {
    GameControl.soundManager.volumeDown();
  }
  else if (cmd == 61) {
    // Toggles pause; screen must already be set.
    if (GameApp.running)
    {
      screen.pause();
    }
    else screen.resume();

  }
  else
    GameManager.instance.onKeyDown(cmd); }

  @Override
  public final void onMessage(String url)
  {
    // Strings under 3 chars are ignored. Without a bridge nothing is opened.
    if (url.length() < 3) {
      return;
    }
    if (androidBridge != null)
    {
      androidBridge.openUrl(url);
    }
  }

  @Override
  public final int getStatus() {
    // Available memory in MB, or -1 when there is no bridge. unloadAssets treats -1 as unknown.
    return androidBridge != null ? androidBridge.getAvailableMemoryMb() : -1;
  }

  @Override
  public final void onStart() {
    // Pauses all sound and the SDK. The next back or menu key clears pendingPause instead of
    // acting.
    GameManager.pendingPause = true;
    soundManager.pauseAll();
    if (GameControl.sdk != null)
      GameControl.sdk.pause();
  }

  @Override
  public final void onStop() {
    if (sms != null) {
      sms.release();
    }
    GameControl.exited = true;
    soundManager.release();

    // Exits both the libGDX app and the JVM; nothing after this runs.
    Gdx.app.exit();
    System.exit(0);
  }
}
