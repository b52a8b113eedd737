package com.privozo.game;

import com.privozo.engine.SpriteEvent;
import com.privozo.game.com.GameControl;
import com.privozo.ui.Hud;
import com.privozo.ui.text.MessageBox;
import com.privozo.util.Font;
import com.privozo.util.GameConfig;
import com.privozo.util.JGraphics;
import com.privozo.util.SoundManager;
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Base screen. Every hook is empty, so subclasses override only what they need.
 */
public class GameBase
{
  public short                          mode         = 0;
  public short                          stage;
  public Vector                 items        = new Vector();
  public boolean                        ready        = false;
  public Hud                            hud          = new Hud();
  public short                          spareCounter = 0;
  public short                          spareShort   = 0;
  public static MessageBox messageBox = null;
  public static long                    lastTickMillis = 0L;

  public void onInit()
  {
  }

  public void onTick()
  {
  }

  public void onPaint(JGraphics g)
  {
  }

  protected void onPointerDown(int mouseX, int mouseY)
  {
  }

  protected void onPointerUp(int mouseX, int mouseY)
  {
  }

  protected void onPointerDrag(int mouseX, int mouseY)
  {
  }

  protected void onPointerMoved(int mouseX, int mouseY) {
  }

  protected void onPointerEvent(int event, int mouseY)
  {
  }

  protected void onKey(int param)
  {
  }

  protected void onKeyUp(int param)
  {
  }

  public void onSpriteEvent(SpriteEvent a)
  {
  }

  /**
   * HUD is painted after the screen so it draws on top.
   */
  public final void render(JGraphics g)
  {
    onPaint(g);
    paintHud(g);
  }

  public void onHide()
  {
  }

  public void onResume()
  {
  }

  public void onDispose()
  {
  }

  /**
   * Subclass cleanup runs before the HUD is disposed.
   */
  public final void release()
  {
    onDispose();
    if (this.hud != null)
      this.hud.dispose();
  }

  public static void pauseSound()
  {
    GameControl.soundManager.pause();
  }

  // Ids below 100 are blocked by musicMuted, ids from 100 up by soundMuted or when sound is disabled
  public static void playSound(int soundId)
  {
    if ((GameConfig.musicMuted) && (soundId < 100))
      return;
    if ((GameConfig.soundMuted) && (soundId > 99))
      return;
    // Ids from 100 up also need soundEnabled.
    if ((soundId > 99) && (GameControl.soundEnabled != true))
      return;
    GameControl.soundManager.play(soundId);
  }

  /**
   * Same gating as playSound, but plays through playOther.
   */
  public static void playOtherSound(int soundId)
  {
    if ((GameConfig.musicMuted) && (soundId < 100))
      return;
    if ((GameConfig.soundMuted) && (soundId > 99))
      return;
    if ((soundId > 99) && (GameControl.soundEnabled != true))
      return;
    GameControl.soundManager.playOther(soundId);
  }

  public static void resetMusic()
  {
    if (!GameConfig.musicMuted) {
      SoundManager.resetMusic();
    }

  }

  public static void stopSound()
  {
    GameControl.soundManager.stop();
  }

  public static void reserved()
  {
  }

  public void paintHud(JGraphics g)
  {
    if (this.hud != null)
      this.hud.paint(g);
  }

  public static void playFallback()
  {
    // Does nothing while music is muted.
    if (GameConfig.musicMuted) return;
    GameControl.soundManager.stop(2);
  }

  public static void showMessage(String message)
  {
    // Records when the last message was shown.
    lastTickMillis = System.currentTimeMillis();
    // Timer and area are fixed when the box is first created; later calls only replace the text
    // and positions.
    if (messageBox == null) {
      messageBox = new MessageBox();
      // Timer counts frames with integer division: 40 fps gives 75, 20 fps gives 150.
      messageBox.timer = (3000 / GameManager.frameRate);
      if (GameControl.channel == 1)
        messageBox.setArea(121, GameManager.screenWidth, GameConfig.fontHeight + 2);
      else messageBox.setArea(30, GameManager.screenWidth, GameConfig.fontHeight + 2);
    }
    messageBox.text = message;

    // In mode 2 each character starts off the right edge, at screenWidth plus the width of the
    // text before it. An empty message gives an empty array.
    if (messageBox.mode == 2)
    {
      messageBox.positions = ((short[][])Array.newInstance(Short.TYPE, new int[] { message.length(), 2 }));
      for (int i = 0; i < messageBox.positions.length; i++) {
        messageBox.positions[i][0] = (short)(GameManager.screenWidth + Font.stringWidth(message.substring(0, i)));
        messageBox.positions[i][1] = 0;
      }
    }
  }
}
