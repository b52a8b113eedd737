/*
 * Steps through a list of frame numbers, drawing one frame per call, where each number selects a
 * pair of values in frameSizes. Test mode draws that pair with drawRectMode; otherwise, with sound
 * on, the frame's image from GameDataLoader.spareImages is tiled over the logical screen, and with
 * sound off only the background is filled. loadFrames must fill those images before such drawing,
 * and start, startLoop or startReverse must set currentFrames before any draw call.
 */
package com.privozo.ui.special;

import com.privozo.data.Bitmap;
import com.privozo.data.GameDataLoader;
import com.privozo.game.GameManager;
import com.privozo.game.com.GameCore;
import com.privozo.util.Graphics;
import com.privozo.util.ResourceManager;
import com.privozo.util.SpriteDraw;

public final class FrameAnimation {
   /**
    * Entries in both frame lists index pairs in frameSizes, so each must stay below 13, the number
    * of pairs.
    */
   public byte[] forwardFrames = new byte[]{0, 1, 1, 1, 1, 3, 4, 5, 5, 6};
   public byte[] reverseFrames = new byte[]{12, 11, 6, 10, 9, 8, 7, 5, 5, 4, 3, 2, 1, 0};
   // value pairs, one pair per frame
   public static int[] frameSizes = new int[]{0, 20, 0, 40, 0, 60, 0, 80, 0, 100, 0, 120, 0, 240, 0, 160, 0, 180, 0, 200, 0, 220, 0, 245, 0, 254};
   public byte frameIndex = 0;
   public int callbackId = 0;
   private byte mode = 0;
   public Object callbackData = null;
   public byte[] currentFrames = null;
   public boolean looping = false;
   public boolean finished = false;

   /**
    * Creates image i from values 2i and 2i+1, 13 images in all; skipped in test mode or with sound
    * off, the modes where drawing never reads spareImages.
    */
   public static void loadFrames() {
      if (GameCore.soundEnabled && !GameCore.testMode) {
         GameDataLoader.spareImages = new Bitmap[frameSizes.length / 2];

         for(int i = 0; i < GameDataLoader.spareImages.length; ++i) {
            GameDataLoader.spareImages[i] = ResourceManager.createColorImage(frameSizes[i * 2], frameSizes[i * 2 + 1]);
         }

         return;
      }
   }

   /**
    * Frame f passes frameSizes[2f] and frameSizes[2f+1]; frame 5 gives 0 and 120.
    */
   private void drawSprite(Graphics g) {
      SpriteDraw.drawRectMode(g, 0, 0, GameManager.logicalWidth, GameManager.logicalHeight, frameSizes[this.currentFrames[this.frameIndex] * 2], frameSizes[this.currentFrames[this.frameIndex] * 2 + 1]);
   }

   private void drawCurrent(Graphics g) {
      if (!GameCore.soundEnabled) {
         switch (GameCore.currentIndex) {
            case 1:
               SpriteDraw.setViewport(g, GameManager.logicalWidth, GameManager.logicalHeight);
               SpriteDraw.clipRect(g, 0, 0, GameManager.logicalWidth, GameManager.logicalHeight, false);
               SpriteDraw.fillBackgroundRect(g, GameManager.logicalWidth, GameManager.logicalHeight);
               break;
            default:
               SpriteDraw.clipRect(g, 0, 0, GameManager.logicalWidth, GameManager.logicalHeight, false);
               SpriteDraw.fillBackgroundRect(g, GameManager.logicalWidth, GameManager.logicalHeight);
         }

      } else {
         SpriteDraw.drawTiledImage(g, GameDataLoader.spareImages[this.currentFrames[this.frameIndex]], 0, 0, GameManager.logicalWidth, GameManager.logicalHeight, GameManager.logicalWidth, GameManager.logicalHeight);
      }
   }

   public final void start(int id, byte newMode, Object data) {
      this.callbackId = id;
      this.mode = newMode;
      if (newMode == 1) {
         this.currentFrames = this.forwardFrames;
      } else {
         this.currentFrames = this.reverseFrames;
      }

      this.callbackData = data;
      // A looping animation keeps its position when restarted instead of rewinding.
      if (!this.looping) {
         this.frameIndex = 0;
      }

   }

   public final void drawAndAdvance(Graphics g) {
      if (this.frameIndex < this.currentFrames.length) {
         if (GameCore.testMode) {
            this.drawSprite(g);
         } else {
            this.drawCurrent(g);
         }

         ++this.frameIndex;
         // With sound off, after three frames the index jumps to the last slot, which the next
         // check then treats as the end.
         if (!GameCore.soundEnabled && this.frameIndex == 3) {
            this.frameIndex = (byte)(this.currentFrames.length - 1);
         }

         // The end triggers one slot early: for forwardFrames (10 entries) the callback runs after
         // the draw at index 8, and one more call still draws index 9.
         if (this.frameIndex == this.currentFrames.length - 1) {
            if (this.looping) {
               this.finished = true;
               // Looping then holds on the second-to-last frame, redrawing it on every call.
               this.frameIndex = (byte)(this.currentFrames.length - 2);
            } else {
               this.mode = 0;
               GameCore.dispatchCommand(this.callbackId, this.callbackData);
            }
         }
      }

   }

   public final void startLoop() {
      this.finished = false;
      this.mode = 1;
      this.currentFrames = this.forwardFrames;
      this.frameIndex = 0;
      this.looping = true;
   }

   /**
    * Steps like drawAndAdvance, but ends at the full length and dispatches nothing; with sound off
    * the jump after three frames goes straight to that end.
    */
   public final void drawOnce(Graphics g) {
      if (this.frameIndex < this.currentFrames.length) {
         if (GameCore.testMode) {
            this.drawSprite(g);
         } else {
            this.drawCurrent(g);
         }

         ++this.frameIndex;
         if (!GameCore.soundEnabled && this.frameIndex == 3) {
            this.frameIndex = (byte)this.currentFrames.length;
         }

         if (this.frameIndex == this.currentFrames.length) {
            if (this.looping) {
               this.finished = true;
               this.frameIndex = (byte)(this.currentFrames.length - 2);
            } else {
               this.mode = 0;
            }
         }
      }

   }

   /**
    * Sets finished up front, unlike startLoop, which clears it.
    */
   public final void startReverse() {
      this.finished = true;
      this.mode = 2;
      this.currentFrames = this.reverseFrames;
      this.frameIndex = 0;
      this.looping = false;
   }

   public final byte getMode() {
      return this.mode;
   }
}
