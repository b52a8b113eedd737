package com.privozo.ui.dialog;

import com.privozo.game.GameManager;
import com.privozo.game.com.GameCore;
import com.privozo.ui.Widget;
import com.privozo.util.ByteUtil;
import com.privozo.util.FontManager;
import com.privozo.util.Graphics;
import com.privozo.util.KeyMapper;
import com.privozo.util.SpriteDraw;

/**
 * Yes/no prompt: mode 0 asks GameCore.dialogText1 (back to the main menu, 30025), mode 1 asks
 * dialogText2 (exit the game, 30010). No closes the dialog.
 */
public class ExitDialog extends Widget {

  /**
   * Sends the answer: yes leftCommand, no rightCommand. The soft keys reach the same commands through
   * CommandHandler.
   */
  private void answer(boolean yes) {
    this.finished = true;
    this.screen.commandHandler.handleCommand(yes ? this.leftCommand : this.rightCommand, this);
  }

  @Override
  public void onShow() {
    this.text = this.mode == 0 ? GameCore.dialogText1 : GameCore.dialogText2;
    this.leftCommand = (short) (this.mode == 0 ? 30025 : 30010);
    // No sends rightCommand 0, which clears the top widget.
    this.rightCommand = 0;
    layout();
  }

  /** Sizes the panel to the text and centres it. */
  final void layout() {
    this.width = FontManager.stringWidth(this.text) + 40;
    this.height = ByteUtil.fontHeight * 3 + 20;
    this.originX = GameManager.screenWidth - this.width >> 1;
    this.originY = GameManager.screenHeight - this.height >> 1;
  }

  @Override
  public final void paint(Graphics g) {
    SpriteDraw.drawColoredRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 5);
    paintAt(g, this.originX, this.originY);
  }

  @Override
  public final void paintAt(Graphics g, int x, int y) {
    SpriteDraw.fillClippedRect(g, x, y, this.width, this.height, 0);
    SpriteDraw.drawOutlinedString(g, this.text, x + (this.width - FontManager.stringWidth(this.text)) / 2, y + 10, 0xFFFFFF, 2);
    // Yes sits in the left half of the bottom row, no in the right half.
    int by = y + this.height - ByteUtil.fontHeight - 10;
    SpriteDraw.drawOutlinedString(g, "是", x + this.width / 4 - FontManager.stringWidth("是") / 2, by, 0xFFDA2C, 2);
    SpriteDraw.drawOutlinedString(g, "否", x + this.width * 3 / 4 - FontManager.stringWidth("否") / 2, by, 0xFFDA2C, 2);
  }

  @Override
  public final boolean onPress(int key, int rawKey) {
    // -1 means the caller gave only the raw code, so map it here.
    if (key == -1) key = KeyMapper.mapKeyCode(rawKey);
    if (key == 18) {
      answer(true);
    }
    return true;
  }

  @Override
  public final boolean onPointerPress(int x, int y) {
    int by = this.originY + this.height - ByteUtil.fontHeight - 20;
    if (ByteUtil.rectsOverlap(x, y, 2, 2, this.originX, by, this.width / 2, ByteUtil.fontHeight + 20)) {
      answer(true);
    } else if (ByteUtil.rectsOverlap(x, y, 2, 2, this.originX + this.width / 2, by, this.width / 2, ByteUtil.fontHeight + 20)) {
      answer(false);
    }
    return true;
  }

  @Override
  public final int getState() {
    return this.mode;
  }

  @Override
  public final Object getValue() {
    return null;
  }
}
