/*
 * Starts the libGDX build and handles its platform events. onCreate fills static service slots on
 * GameCore, ResourceManager, SpriteDraw, GameManager, Figures and SpriteActor by creating classes
 * by name, each only while its slot is still null. It then loads saves and UI data, builds a new
 * GameManager, picks the start state, loads core data and starts sound. onCommand routes keys, and
 * the flag that onPause sets is consumed by the next back or menu key. The optional Android bridge
 * set by bindAndroid supplies dialogs, URL opening and memory figures.
 */
package com.privozo.game;

import com.badlogic.gdx.Gdx;
import com.privozo.data.GameDataLoader;
import com.privozo.data.Figures;
import com.privozo.data.com.ActionHandler;
import com.privozo.data.com.DataStore;
import com.privozo.engine.Calculator;
import com.privozo.engine.Renderer;
import com.privozo.engine.SpriteActor;
import com.privozo.game.com.GameCore;
import com.privozo.game.com.GameSettings;
import com.privozo.sdk.PaymentBase;
import com.privozo.ui.GaugeBase;
import com.privozo.ui.special.FrameAnimation;
import com.privozo.ui.special.UpdatableState;
import com.privozo.ui.text.InputTextBuffer;
import com.privozo.util.SpriteDraw;
import com.privozo.util.ResourceManager;
import com.privozo.util.FontManager;
import com.privozo.util.ByteUtil;
import com.privozo.util.Painter;
import com.privozo.util.KeyMapper;
import com.privozo.util.SoundManager;
import com.privozo.util.com.ResourceImpl;
import com.privozo.util.com.SendSMS;

public class GameControl_Gdx extends GameCore
{
  /**
   * TAB in onCommand calls pause or resume on this depending on GameApp.running.
   */
  public static GameApp  screen       = null;

  public static GamePlatform androidBridge = null;
  public static EventQueue      eventQueue      = new EventQueue(); 

  /**
   * The bridge is kept only if the created object is a GamePlatform. Otherwise androidBridge
   * stays null, and the dialog, URL and memory paths below are skipped.
   */
  public static void bindAndroid(Object yActivity)
  {
    Object xObject = createInstance("com.privozo.android.MyAndroid");
    if (xObject instanceof GamePlatform) {
      androidBridge = (GamePlatform)xObject;
      androidBridge.attachActivity(yActivity);
    }
  }
  /**
   * charWidth is measured from one CJK glyph, and fontHeight is cast to byte, so heights above 127
   * would wrap. onCreate calls this last, and only when buyFlag is false.
   */
  public static void initSystemInfo() {
    ByteUtil.font = FontManager.getInstance();
    ByteUtil.charWidth = FontManager.stringWidth("会");
    ByteUtil.fontHeight = (byte)FontManager.getHeight();
  }


  public InputTextBuffer textFont      = new InputTextBuffer();
  public int                    tickCount       = 0;

  /**
   * The class name uses whatever platformName holds at construction time. onCreate retries with
   * "Gdx" if this left ResourceManager.impl null.
   */
  public GameControl_Gdx()
  {
    if (ResourceManager.impl == null) {
      Object xObject = createInstance("com.privozo.util.com.JFile_" + platformName);
      if (xObject != null)
        ResourceManager.impl = (ResourceImpl)xObject;
    }
  }

  public final void onCreate()
  {
    currentRoot = this;

    // This is set before any lookup below because several class names are built from it; for
    // example, "com.privozo.util.com.SoundManager_" + platformName becomes SoundManager_Gdx.
    platformName = "Gdx";
    soundEnabled = true;

    System.out.println("解析 1");

    // Each block below leaves its slot unchanged if the slot is already set or the class cannot be
    // created, so repeated onCreate calls keep earlier instances.
    if (GameCore.soundManager == null) {
      Object xObject = createInstance("com.privozo.util.com.SoundManager_" + platformName);
      if (xObject != null)
        GameCore.soundManager = (SoundManager)xObject;
    }
    // Retries for the case where the constructor ran with a different platformName.
    if (ResourceManager.impl == null) {
      Object xObject = createInstance("com.privozo.util.com.JFile_" + platformName);
      if (xObject != null)
        ResourceManager.impl = (ResourceImpl)xObject;
    }
    if (ResourceManager.altImpl == null) {
      Object xObject = createInstance("com.iptv.IptvRecords");
      if (xObject != null)
        ResourceManager.altImpl = (ResourceImpl)xObject;
      // Runs whenever altImpl was null, even if IptvRecords could not be created.
      KeyMapper.init();
    }
    if (GameCore.gameHandler == null) {
      Object xObject = createInstance("com.privozo.game.com.Sdk_game");
      if (xObject != null)
        GameCore.gameHandler = (GameSettings)xObject;
    }
    if (SpriteDraw.painter == null) {
      Object xObject = createInstance("com.privozo.util.JDraw_Two");
      if (xObject != null)
        SpriteDraw.painter = (Painter)xObject;
    }

    if (GameManager.popup == null) {
      Object xObject = createInstance("com.privozo.ui.special.VirtualKeyBoard_two");
      if (xObject != null)
        GameManager.popup = (UpdatableState)xObject;
    }
    if (Figures.figureImpl == null) {
      Object xObject = createInstance("com.privozo.data.Figure_two");
      if (xObject != null)
        Figures.figureImpl = (ActionHandler)xObject;
    }
    if (GameCore.engine == null) {
      Object xObject = createInstance("com.privozo.engine.Calculate_two");
      if (xObject != null)
        GameCore.engine = (Calculator)xObject;
    }
    if (SpriteActor.sharedDrawer == null) {
      Object xObject = createInstance("com.privozo.engine.SpriteX_Float_Gdx");
      if (xObject != null)
        SpriteActor.sharedDrawer = (Renderer)xObject;
    }
    if (GameCore.dataStore == null) {
      Object xObject = createInstance("com.privozo.data.GameRecords_two");
      if (xObject != null)
        GameCore.dataStore = (DataStore)xObject;
    }
    if (GameCore.sdkHelper == null) {
      Object xObject = createInstance("com.privozo.sdk.Buy");
      if (xObject != null)
        GameCore.sdkHelper = (PaymentBase)xObject;
    }
    if (GameCore.screenView == null) {
      Object xObject = createInstance("com.privozo.ui.GaugeTwo");
      if (xObject != null)
        GameCore.screenView = (GaugeBase)xObject;
    }

    if (GameCore.renderer == null) {
      Object xObject = createInstance("com.privozo.engine.MapEngine_two");
      if (xObject != null)
        GameCore.renderer = (Renderer)xObject;
    }

    if (GameCore.smsSender == null) {
      Object xObject = createInstance("com.privozo.util.com.SendSMS_" + platformName);
      if (xObject != null) {
        GameCore.smsSender = (SendSMS)xObject;
        // init runs only on the call that creates the sender.
        GameCore.smsSender.init();
      }
    }

    // Only index 0 keeps settings in the file fileTag + "xjh". A missing file gives a fresh
    // 5-byte buffer before loadScoreList.
    if (GameCore.currentIndex == 0) {
      byte[] xData = ResourceManager.readAllBytes(GameCore.fileTag + "xjh");
      if (xData == null)
        GameCore.saveBuffer = new byte[5];
      else {
        GameCore.saveBuffer = xData;
      }
      // Needs saveBuffer to be set by the lines just above.
      GameCore.loadScoreList();
    }

    FrameAnimation.loadFrames();
    GameCore.paused = false;

    GameDataLoader.loadUiData();
    // Requires screenView to have been created above; there is no null check here.
    GameCore.screenView.show();

    // A new GameManager replaces any earlier instance on every onCreate.
    GameManager.instance = new GameManager();
    System.out.println("游戏退出1  " + GameCore.exitRequested + "  " + GameManager.getInstance());
    if (GameManager.getInstance() != null) {
      System.out.println("游戏退出2  " + GameManager.getInstance().currentScreen);
    }

    // State 9 is set whenever an exit was requested; otherwise it is set only when there is no
    // manager or current screen. For example, exitRequested false with currentScreen null gives
    // setState(9).
    if (!GameCore.exitRequested)
    {
      if ((GameManager.getInstance() == null) || (GameManager.getInstance().currentScreen == null)) {
        // The getInstance result is discarded; thread is a static field of GameManager.
        GameManager.getInstance(); GameManager.thread.setState((byte)9, null);
      }
    }
    else {
      GameManager.getInstance(); GameManager.thread.setState((byte)9, null);
    }

    System.out.println("解析 2");

    GameDataLoader.loadCoreData();
    // Sound is started only after core data has loaded.
    if (GameCore.soundManager != null) {
      GameCore.soundManager.init();
    }
    GameManager.clearPopup();
    if (!GameCore.buyFlag)
      initSystemInfo();  
  }

  /**
   * Codes match libGDX keys: 4/111 BACK/ESCAPE, 82 MENU, 24/25 volume, 61 TAB.
   */
  @Override
  public final void onCommand(int cmd) {if ((cmd == 4) || (cmd == 111)) {
    // The first back press after onPause only clears the pending pause and stops sound. The key is
    // consumed.
    if (GameManager.pendingPause) {
      GameManager.pendingPause = false;
      ByteUtil.paused = false;
      (GameManager.getInstance().currentScreen).stopSound();
    }
    else {
      // With a bridge, a false dialogEnabled swallows the key. When updateNeeded is set, a confirm
      // dialog is shown whose first button sends 30011 from a GameScreen and 30010 elsewhere, and
      // buyFlag selects the English text.
      if (androidBridge != null) {
        if (!GameCore.dialogEnabled)
          return;
        if (updateNeeded) {
          if ((GameManager.getInstance().currentScreen instanceof GameScreen)) {
            if (buyFlag) {
              androidBridge.showDialog("", 
                "If you quit now this level data will not be saved\uff08include the coins you purchased in this level\uff09, are you sure to quit?", 
                new String[] { "Sure", "Back" }, new short[] { 30011, 0 });
              return;
            }
            androidBridge.showDialog("", "是否返回主菜单?", 
                  new String[] { "确定", "返回" }, new short[] { 30011, 0 });
            return;
          }
          if (buyFlag) {
            androidBridge.showDialog("", "Exit game?", 
                  new String[] { "Sure", "Back" }, new short[] { 30010, 0 });
            return;
          }
          androidBridge.showDialog("", "是否退出游戏?", 
                new String[] { "确定", "返回" }, 
                new short[] { 30010, 0 });
          return;
        }
      }
      // Reached without a bridge or when updateNeeded is false; the current screen's HUD handler
      // gets 30014 on a GameScreen and 30015 on any other screen.
      if ((GameManager.getInstance().currentScreen instanceof GameScreen)) {
        GameManager.getInstance().currentScreen.hud.commandHandler.handleCommand(30014, null);
      }
      else GameManager.getInstance().currentScreen.hud.commandHandler.handleCommand(30015, null);
    }

  }
  else if (cmd == 82) {
    // The menu key follows the same pending-pause rule as back; otherwise it sends 30017 to the
    // HUD handler.
    if (GameManager.pendingPause) {
      GameManager.pendingPause = false;
      ByteUtil.paused = false;
      (GameManager.getInstance().currentScreen).stopSound();
    }
    else {
      GameManager.getInstance().currentScreen.hud.commandHandler.handleCommand(30017, null);
    }
  }
  else if (cmd == 24) {
    // Volume keys go straight to the sound manager and ignore the mute flags.
    GameCore.soundManager.volumeUp();
  }
  else if (cmd == 25) {
    GameCore.soundManager.volumeDown();
  }
  else if (cmd == 61) {
    // TAB pauses the app while it is running and resumes it otherwise; unmatched codes go to
    // GameManager.onKeyDown.
    if (GameApp.running)
    {
      screen.pause();
    }
    else screen.resume();

  }
  else
    GameManager.instance.onKeyDown(cmd); }

  @Override
  public final void openUrl(String url)
  {
    // URLs shorter than 3 characters are ignored, as is any URL when there is no bridge.
    if (url.length() < 3) {
      return;
    }
    if (androidBridge != null)
    {
      androidBridge.openUrl(url);
    }
  }

  @Override
  public final int getAvailableMemoryMb() {
    // Available memory in MB, or -1 when there is no bridge. openGame treats -1 as unknown.
    return androidBridge != null ? androidBridge.getAvailableMemoryMb() : -1;
  }

  @Override
  public final void onPause() {
    // The next back or menu key will then only clear this flag and stop sound instead of acting.
    GameManager.pendingPause = true;
    soundManager.pauseAll();
    if (GameCore.gameHandler != null)
      GameCore.gameHandler.pause();
  }

  @Override
  public final void quit() {
    // Shutdown order is: release the SMS sender, mark the exit, release sound, ask libGDX to exit,
    // then end the JVM at once with System.exit.
    if (smsSender != null) {
      smsSender.release();
    }
    GameCore.exitRequested = true;
    soundManager.release();

    Gdx.app.exit();
    System.exit(0);
  }
}
