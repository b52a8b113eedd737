/*
 * Widget that optionally draws a bordered box, shows a PagedText bubble and can hide itself after
 * a frame countdown. paint handles the countdown and the style, then draws the bubble. Key presses
 * scroll the bubble, while pointer press, drag and release inside the bubble pass their y to its
 * touch handlers. Every input handler returns true, so this widget always consumes input.
 */
package com.privozo.ui.text;

import com.privozo.game.GameManager;
import com.privozo.ui.Widget;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

/**
 * delay below zero disables auto-hide; otherwise it counts paints down and the widget hides at
 * zero.
 */
public final class TextBoxWidget extends Widget { public byte style; public PagedText bubble; public short delay; public short left; public short top; public short width2; public short height2; public TextBoxWidget() { }
    @Override
    public final void paint(Graphics g) {
        if (this.visible) {
            // 延时结束后隐藏
            if (this.delay >= 0) {
                // For example, delay 3 gives three drawn frames (3, 2 and 1 are decremented), and
                // the fourth paint hides the widget.
                if (this.delay <= 0) {
                    this.visible = false;
                    return;
                }
                --this.delay;
            }

            if ( this.style == 0 ) {
                int posX = this.left;
                int posY = this.top;
                int alpha = this.width2;
                int boxWidth = this.height2;
                int color = GameManager.frameTick;
                SpriteDraw.startPainter();
            } else if (this.style == 1) {
                // The offset rectangle is drawn first so the second covers it, leaving a 2 px
                // shadow on the right and bottom.
                SpriteDraw.drawBorderedRect(g, this.left + 2, this.top + 2, this.width2, this.height2, 2236962);
                SpriteDraw.drawBorderedRect(g, this.left, this.top, this.width2, this.height2, 16777215);
            } else if (this.style != 2 && this.style != 3 && this.style != 5 && this.style != 4) {
                byte otherStyle = this.style;
            }

            if (this.bubble != null) {
                this.bubble.draw(g);
            }
        }
    }

    @Override
    public final boolean onPress(int x, int y) {
        if (this.bubble != null) {
            this.bubble.scrollByKey(x);
        }

        return true;
    }

    @Override
    public final boolean onPointerPress(int x, int y) {
        // The bubble gets the touch only when the superclass does not handle the press.
        if (!super.onPointerPress(x, y) && this.bubble != null && this.bubble.hitTest(x, y)) {
            this.bubble.touchDown(y);
        }

        return true;
    }

    @Override
    public final int getState() {
        return -1;
    }

    @Override
    public final boolean onRelease(int x, int y) {
        if (this.bubble != null && this.bubble.hitTest(x, y)) {
            this.bubble.touchUp(y);
        }

        return true;
    }

    @Override
    public final Object getValue() {
        return null;
    }

    @Override
    public final boolean onPointerDrag(int x, int y) {
        if (this.bubble != null && this.bubble.hitTest(x, y)) {
            this.bubble.touchMove(y);
        }

        return true;
    }
}
