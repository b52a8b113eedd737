/*
 * Base screen class that subclasses extend by overriding its empty hooks for init, tick, paint,
 * pointer, key, sprite, show, resume and dispose. The final methods render and release wrap
 * onPaint and onDispose with work on the screen's own ScreenManager HUD. Static helpers check the
 * mute flags in ByteUtil and GameCore.soundEnabled before calling the shared sound manager, and
 * showMessage drives one TextScroller shared by every screen.
 */
package com.privozo.game;

import com.privozo.engine.Actor;
import com.privozo.game.com.GameCore;
import com.privozo.ui.ScreenManager;
import com.privozo.ui.text.TextScroller;
import com.privozo.util.FontManager;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.SoundManager;
import java.lang.reflect.Array;
import java.util.Vector;

public class GameBase
{
  public short                          mode         = 0;
  public short                          stage;
  public Vector                 items        = new Vector();
  public boolean                        ready        = false;
  /**
   * render and release both check for null, so a screen whose hud is null skips HUD painting and
   * clearing.
   */
  public ScreenManager                  hud          = new ScreenManager();
  public short                          spareCounter = 0;
  public short                          spareShort   = 0;
  public static TextScroller messageBox = null;
  /**
   * Set to the current time on each showMessage call.
   */
  public static long                    lastTickMillis = 0L;

  public void onInit()
  {
  }

  public void onTick()
  {
  }

  public void onPaint(Graphics g)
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

  protected void onPointerEvent(int mouseX, int mouseY)
  {
  }

  protected void onKey(int keyCode)
  {
  }

  protected void onKeyUp(int keyCode)
  {
  }

  public void onSpriteEvent(Actor actor)
  {
  }

  /**
   * Screen content is drawn first and the HUD after it, so HUD widgets appear on top.
   */
  public final void render(Graphics g)
  {
    onPaint(g);
    paintHud(g);
  }

  public void onShow()
  {
  }

  public void onResume()
  {
  }

  public void onDispose()
  {
  }

  public final void release()
  {
    // The subclass dispose hook runs before the HUD widgets are cleared.
    onDispose();
    if (this.hud != null)
      this.hud.clearAllWidgets();
  }

  public static void pauseSound()
  {
    GameCore.soundManager.pause();
  }

  // Ids below 100 are blocked by musicMuted, ids from 100 up by soundMuted or when sound is disabled
  public static void playSound(int soundId)
  {
    if ((ByteUtil.musicMuted) && (soundId < 100))
      return;
    if ((ByteUtil.soundMuted) && (soundId > 99))
      return;
    if ((soundId > 99) && (GameCore.soundEnabled != true))
      return;
    GameCore.soundManager.play(soundId);
  }

  /**
   * Uses the same gates as playSound but passes the id to playOther.
   */
  public static void playOtherSound(int soundId)
  {
    if ((ByteUtil.musicMuted) && (soundId < 100))
      return;
    if ((ByteUtil.soundMuted) && (soundId > 99))
      return;
    if ((soundId > 99) && (GameCore.soundEnabled != true))
      return;
    GameCore.soundManager.playOther(soundId);
  }

  public static void resetMusic()
  {
    if (!ByteUtil.musicMuted) {
      SoundManager.resetMusic();
    }

  }

  public static void stopSound()
  {
    GameCore.soundManager.stop();
  }

  public static void reserved()
  {
  }

  public void paintHud(Graphics g)
  {
    if (this.hud != null)
      this.hud.paint(g);
  }

  public static void restartMenuMusic()
  {
    // Does nothing while music is muted; otherwise calls stop with argument 2.
    if (ByteUtil.musicMuted) return;
    GameCore.soundManager.stop(2);
  }

  public static void showMessage(String message)
  {
    lastTickMillis = System.currentTimeMillis();
    // The box is built on first use; later calls keep its area and timer and only replace the
    // text.
    if (messageBox == null) {
      messageBox = new TextScroller();
      // With frameRate 40 the timer is 3000 / 40 = 75; integer division drops any remainder.
      messageBox.timer = (3000 / GameManager.frameRate);
      // The first setArea argument is 121 when currentIndex is 1 and 30 otherwise; the last is one
      // font line plus 2.
      if (GameCore.currentIndex == 1)
        messageBox.setArea(121, GameManager.screenWidth, ByteUtil.fontHeight + 2);
      else messageBox.setArea(30, GameManager.screenWidth, ByteUtil.fontHeight + 2);
    }
    messageBox.text = message;

    if (messageBox.mode == 2)
    {
      // In mode 2 each character gets an x,y pair, with x past the right screen edge by the width
      // of the text before it. For example, screenWidth 480 gives 480 for character 0 and 480 plus
      // the first character's width for character 1. Glyphs are not rebuilt in other modes.
      messageBox.glyphs = ((short[][])Array.newInstance(Short.TYPE, new int[] { message.length(), 2 }));
      for (int i = 0; i < messageBox.glyphs.length; i++) {
        messageBox.glyphs[i][0] = (short)(GameManager.screenWidth + FontManager.stringWidth(message.substring(0, i)));
        messageBox.glyphs[i][1] = 0;
      }
    }
  }
}
