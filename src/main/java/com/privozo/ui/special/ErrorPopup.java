/*
 * Shows a blocking prompt that waits for a set number of presses of one key. It draws one of its
 * text components or a centred message banner, chosen by config[0] % 50. A wrong key, or a tap
 * outside the rectangle in config[4..7], starts a 20-paint countdown during which a wrong-input
 * notice is drawn over everything. When phase reaches config[3], the popup finishes and, if
 * config[15] is nonzero, queues an event for the game screen.
 */
package com.privozo.ui.special;

import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.ui.Widget;
import com.privozo.ui.text.DialogueQueue;
import com.privozo.ui.text.TextScroller;
import com.privozo.util.ByteUtil;
import com.privozo.util.FontManager;
import com.privozo.util.Graphics;
import com.privozo.util.KeyMapper;
import com.privozo.util.SpriteDraw;

public final class ErrorPopup extends Widget {
  public short[] config;
  public byte phase;
  public int timer;
  public DialogueQueue textA;
  public TextScroller textB;
  public TextScroller textC;
  public String message;

  private void resetTimer(boolean ok) {
    // Passing true leaves any running countdown alone.
    if (!ok) this.timer = 20;
  }

  @Override
  public final void paint(Graphics g) {
    int v = this.config[0] % 50;

    if (v == 0) {
      this.textB.draw(g);
    } else if (v == 1) {
      this.textA.draw(g);
    } else if (v == 2) {
      SpriteDraw.clipRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
        
      if (this.message != null) {
        SpriteDraw.drawColoredRect(g, 0, 50, GameManager.screenWidth, 50, 0);
        SpriteDraw.clipRect(g, 0, 50, GameManager.screenWidth, 50);
        // The y places text in the middle of the band: with fontHeight 16 it is 50 - 8 + 25 = 67,
        // inside the 50 to 100 band.
        SpriteDraw.drawOutlinedString(g, this.message, GameManager.screenWidth / 2 - FontManager.stringWidth(this.message) / 2, 50 - ByteUtil.fontHeight / 2 + 25, 0xFFFFFF, 2);
      }
    }

    if (this.timer > 0) {
      String errText = "你按错了,请重试.";
      int errWidth = FontManager.stringWidth(errText);
      SpriteDraw.endPainter();
      SpriteDraw.resetClipToScreen(g);
      SpriteDraw.drawOutlinedString(g, errText, GameManager.screenWidth / 2 - errWidth / 2, GameManager.screenHeight / 2 - ByteUtil.fontHeight / 2, 0xFFDA2C, 2);
      this.timer--;
    }

    if (this.textC != null) this.textC.draw(g);
  }

  @Override
  public final boolean onPress(int key, int rawKey) {
    boolean consumed = false;
    if (key == -1) key = KeyMapper.mapKeyCode(rawKey);

    // advance() is called only when textA is present and not on its final page. A false result
    // swallows the press, so the text must be paged through before key presses count.
    if (this.textA == null || this.textA.isFinalPage() || this.textA.advance()) {
      if (this.textC != null) {
        this.textC = null;
      }

      if (key == this.config[2]) {
        this.phase++;

        // With config[3] set to 3, the third correct press finishes the popup.
        if (this.phase >= this.config[3]) {
          if (this.config[15] != 0) {
            GameScreen.pendingEvents.addElement(new short[] { 1, 3, this.config[15], -1 });
          }
          this.finished = true;

          if (this.textA != null) {
            this.textA.advance();
          }
        }

        consumed = true;
      } else {
        this.resetTimer(false);
      }
    }
    return consumed;
  }

  @Override
  public final boolean onRelease(int x, int y) {
    boolean consumed = false;

    if (this.textA == null || this.textA.isFinalPage() || this.textA.advance()) {
      // A value of -999 in config[4] turns off the tap check. Otherwise a 2x2 box at the touch
      // point is tested against the rectangle config[4..7], and onRelease returns false either
      // way.
      if (this.config[4] != -999) {
        if (!ByteUtil.hitTest(x, y, 2, 2, this.config[4], this.config[5], this.config[6], this.config[7])) {
          this.resetTimer(false);
        }
      }
    }
    return consumed;
  }

  @Override
  public final int getState() {
    return -1;
  }

  @Override
  public final Object getValue() {
    return null;
  }
}
