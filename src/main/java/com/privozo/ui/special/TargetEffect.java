package com.privozo.ui.special;

import com.privozo.ui.Widget;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

/**
 * Short press feedback: draws one sprite over a button for four paints, then sets finished.
 */
public final class TargetEffect extends Widget {
   public int frameCount = 0;
   public Widget owner = null;
   public int x;
   public int y;
   public int touchX;
   public int touchY;
   public int id;

   /**
    * touchX,touchY take the touch point; x,y take the draw position. Callers pass them in that
    * order.
    */
   public TargetEffect(int touchX, int touchY, int x, int y, int id, Widget owner) {
      this.x = x;
      this.y = y;
      this.touchX = touchX;
      this.touchY = touchY;
      this.id = id;
      this.owner = owner;
   }

   @Override
   public final void paint(Graphics g) {
      if (this.frameCount != 4) {
         if (this.frameCount < 4) {
            SpriteDraw.drawSpriteMode(g, this.id, this.x, this.y, 1);
         }

         ++this.frameCount;
         // After the fourth draw, counting stops and later paints draw nothing.
         if (this.frameCount == 4) {
            this.finished = true;
         }
      }

   }

   @Override
   public final int getState() {
      return 0;
   }

   @Override
   public final Object getValue() {
      return null;
   }
}
