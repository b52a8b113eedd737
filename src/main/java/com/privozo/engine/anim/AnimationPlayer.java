/*
 * Plays a frame-based sprite animation described by an AnimData. The animation is drawn through
 * SpriteDraw and stepped by update. update counts ticks against each frame's duration, scaled by
 * GameManager.sizeMode, then enters the next frame of the current direction's sequence and moves
 * the position in statShorts slots 3 and 4 by that frame's step amounts. The render methods pass
 * this position to drawFrame, which draws the current frame's parts, with overlays chosen from a
 * per-variant table. attach or setDirection must run before update or render, because only
 * setFrame (called from setDirection) sets frameIndex, and only setDirection and reset set
 * frameCount. State is shared with the Actor base through stateBytes: slot 0 is a start delay,
 * slot 7 the flip mode, slot 9 a step counter, slot 11 the direction, and flag 12 a loop direction
 * switch.
 */
package com.privozo.engine.anim;

import com.privozo.data.Bitmap;
import com.privozo.data.GameDataLoader;
import com.privozo.data.Unit;
import com.privozo.engine.Actor;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.com.GameCore;
import com.privozo.ui.Widget;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

/**
 * Actor that keeps a cursor into frameData2's sequence, frame and op tables, and hands finish and
 * per-step events to the attached unit or game owner.
 */
public final class AnimationPlayer extends Actor {
   /**
    * Index of the current frame's op range; opRanges[frameIndex * 2] and opRanges[frameIndex * 2 +
    * 1] are read by drawFrame as the start and exclusive end of its ops.
    */
   private int frameIndex;
   /**
    * Count of update calls already spent on the current frame; setFrame puts it back to 0.
    */
   public int tick;
   /**
    * Position within the current direction's sequence, 0 to frameCount - 1; update sets it to -1
    * just before stepping, so looping restarts at 0.
    */
   public short frame;
   /**
    * Frames in the current direction's sequence, taken as an inclusive range of seqTable; for
    * example, entries 4 and 9 give 6 frames.
    */
   private short frameCount;
   /**
    * Set to -1 only when attach receives the value -1; update then loops the sequence instead of
    * calling onFinish. A later attach with another value does not clear it.
    */
   private short endFlag;
   public int lastPhase = -9999;
   /**
    * update sets this to the current sequence index plus one (index 6 gives 7); setDirection and
    * looping put it back to 0.
    */
   public int repeatCount = 0;
   private int[] bounds = new int[4];
   private final byte modeNone = 0;
   private final byte modeTwo = 2;
   private final byte modeFour = 4;
   private final byte modeOne = 1;
   private final byte modeThree = 3;
   private final byte modeFive = 5;
   private final byte modeSeven = 7;
   private final byte modeNine = 9;
   private final byte modeEleven = 11;
   private final byte modeThirteen = 13;
   private final byte modeFifteen = 15;
   /**
    * Source tables for sequences, frames, ops and part regions. Only drawFrame checks it for null;
    * attach, setDirection, reset, update and the extent getters read it directly, so they need
    * non-null data.
    */
   public AnimData frameData2;

   /**
    * With null data, active is left as the Actor base set it and nothing is drawn, but the methods
    * that step the animation cannot be used.
    */
   public AnimationPlayer(AnimData data) {
      this.frameData2 = data;
      if (data != null) {
         this.active = true;
      }

   }

   /**
    * Walks the ops of the current frame, four values per op, and reads each part's source
    * rectangle from the region table. It combines the op's flip with the actor's flip state and,
    * when effectEnabled is set, takes a rotation and an effect image from the variant's layer row.
    * It then shifts the draw point by the effect's anchor, clips to the part rectangle within
    * clipWidth by clipHeight, and draws with a transform chosen from rotation and flip. Ops whose
    * layer has no entry, or whose effect image cannot be resolved or loaded, draw nothing.
    */
   private void drawFrame(Graphics g, Unit unit, int x, int y, int clipWidth, int clipHeight) {
      if (this.frameData2 != null) {
         // For example, frameIndex 3 reads opRanges[6] as the first op position and opRanges[7] as
         // the end; an empty range (start equal to end) draws nothing.
         int op = this.frameData2.opRanges[this.frameIndex << 1];
         short opEnd = this.frameData2.opRanges[(this.frameIndex << 1) + 1];
         // The full screen size is captured once so that the clip can be restored after each op.
         short screenWidth = GameManager.screenWidth;
         short screenHeight = GameManager.screenHeight;

         while(op < opEnd) {
            // each op: part index, x offset, y offset, flags
            short partIndex;
            short offsetX;
            short offsetY;
            byte flags;
            // Either table holds the same four fields per op; byteOps is used whenever it exists,
            // and its signed bytes limit offsets to -128..127.
            if (this.frameData2.byteOps == null) {
               partIndex = this.frameData2.shortOps[op++];
               offsetX = this.frameData2.shortOps[op++];
               offsetY = this.frameData2.shortOps[op++];
               flags = (byte)this.frameData2.shortOps[op++];
            } else {
               partIndex = this.frameData2.byteOps[op++];
               offsetX = this.frameData2.byteOps[op++];
               offsetY = this.frameData2.byteOps[op++];
               flags = this.frameData2.byteOps[op++];
            }

            // Bit 0 set marks the op as not drawn. Its four values are still consumed and the clip
            // reset below still runs.
            if ((flags & 1) == 0) {
               // Bits 3 to 7 give a layer of 0..31 and bits 1 and 2 give a flip of 0..3. For
               // example, flags 26 give layer 24 >> 3 = 3 and flip 2 >> 1 = 1.
               byte layer = (byte)((flags & 248) >> 3);
               byte flip = (byte)((byte)(flags & 7) >> 1);
               // The region table holds four entries per part: source x, source y, width and
               // height.
               int regionPos = partIndex * 4;
               int srcX;
               int srcY;
               int height;
               int width;
               // Byte regions are read unsigned (0..255) so that large sheet coordinates fit;
               // short regions are used as stored.
               if (this.frameData2.shortRegion == null) {
                  srcX = this.frameData2.byteRegion[regionPos] & 255;
                  srcY = this.frameData2.byteRegion[regionPos + 1] & 255;
                  width = this.frameData2.byteRegion[regionPos + 2] & 255;
                  height = this.frameData2.byteRegion[regionPos + 3] & 255;
               } else {
                  srcX = this.frameData2.shortRegion[regionPos];
                  srcY = this.frameData2.shortRegion[regionPos + 1];
                  width = this.frameData2.shortRegion[regionPos + 2];
                  height = this.frameData2.shortRegion[regionPos + 3];
               }

               // getFlipState returns 0 or 1. Equal flips cancel to 0; if one side is 0 the other
               // is kept; otherwise the op's flip stands. For example, op flip 1 with state 1
               // gives 0, op flip 0 with state 1 gives 1, and op flip 2 with state 1 stays 2.
               byte flipState = this.getFlipState();
               if (flip == flipState) {
                  flip = 0;
               } else if (flip == 0 || flipState == 0) {
                  flip = (byte)(flip + flipState);
               }

               int drawX;
               int drawY;
               // A mirrored part is reflected about the origin so that its right edge sits at
               // -offsetX; for example, offsetX 10 with width 16 gives drawX -26.
               if (flipState == 1) {
                  drawX = -offsetX - width;
                  drawY = offsetY;
               } else if (flipState == 2) {
                  drawY = -offsetY - height;
                  drawX = offsetX;
               } else {
                  drawY = offsetY;
                  drawX = offsetX;
               }

               if (this.frameData2.effectEnabled) {
                  int rotation = 0;
                  // Row 0 for the variant holds one code per layer; -1 means the layer draws
                  // nothing.
                  short[] row = GameDataLoader.getRow(this.frameData2.variant, 0);
                  if (row[layer] != -1) {
                     // the ten-thousands digit holds the rotation, the rest the effect code
                     int code = 65535 & row[layer];
                     // The mask turns a signed short into 0..65535, so the rotation digit can be
                     // at most 6. For example, code 30250 gives rotation 3 and effect 250. A code
                     // of exactly 10000 keeps rotation 0. For variants 500..999, 4 becomes 0, 5
                     // becomes 2 and 6 becomes 3.
                     if (code > 10000) {
                        rotation = (byte)(code / 10000);
                        if (this.frameData2.variant < 1000 && this.frameData2.variant >= 500) {
                           if (rotation == 4) {
                              rotation = 0;
                           }

                           if (rotation > 4) {
                              rotation = (byte)(rotation - 3);
                           }
                        }
                     }

                     short effect = (short)(code % 10000);
                     if (effect != -1) {
                        int imageId;
                        int anchor;
                        // Each recognised effect takes an overlay attribute from the unit, adds a
                        // fixed base, and picks an anchor. Without a unit, or with the attribute
                        // out of range, imageId is -1 and the op is not drawn. Unrecognised
                        // effects get imageId 0, meaning the effect's own image.
                        if (effect == 1100) {
                           if (unit != null && ByteUtil.getShort(unit.attrs, Unit.OVERLAY_MAIN) >= 0) {
                              imageId = ByteUtil.getShort(unit.attrs, Unit.OVERLAY_MAIN) + 300;
                              anchor = 1;
                           } else {
                              imageId = -1;
                              anchor = 1;
                           }
                        } else if (effect == 1110) {
                           // OVERLAY_SPLIT values 0..39 are drawn through effect 1110, and values
                           // above 39 through effect 7000.
                           if (unit != null && ByteUtil.getShort(unit.attrs, Unit.OVERLAY_SPLIT) >= 0 && ByteUtil.getShort(unit.attrs, Unit.OVERLAY_SPLIT) < 40) {
                              imageId = ByteUtil.getShort(unit.attrs, Unit.OVERLAY_SPLIT) + 300;
                              anchor = 1;
                           } else {
                              imageId = -1;
                              anchor = 1;
                           }
                        } else if (effect == 1200) {
                           if (unit != null && ByteUtil.getShort(unit.attrs, Unit.OVERLAY_MAIN) >= 0) {
                              imageId = ByteUtil.getShort(unit.attrs, Unit.OVERLAY_MAIN) + 350;
                              anchor = 1;
                           } else {
                              imageId = -1;
                              anchor = 1;
                           }
                        } else if (effect == 1300) {
                           if (unit != null && ByteUtil.getShort(unit.attrs, Unit.OVERLAY_MAIN) >= 0) {
                              imageId = ByteUtil.getShort(unit.attrs, Unit.OVERLAY_MAIN) + 400;
                              anchor = 3;
                           } else {
                              imageId = -1;
                              anchor = 3;
                           }
                        } else if (effect == 1400) {
                           if (unit != null && ByteUtil.getShort(unit.attrs, Unit.OVERLAY_MAIN) >= 0) {
                              // Overlay values above 20 use anchor 4, and the rest use anchor 2.
                              anchor = ByteUtil.getShort(unit.attrs, Unit.OVERLAY_MAIN) > 20 ? 4 : 2;
                              imageId = ByteUtil.getShort(unit.attrs, Unit.OVERLAY_MAIN) + 450;
                           } else {
                              imageId = -1;
                              anchor = 0;
                           }
                        } else if (effect == 5000) {
                           if (unit != null && ByteUtil.getShort(unit.attrs, Unit.OVERLAY_CORNER) >= 0) {
                              imageId = ByteUtil.getShort(unit.attrs, Unit.OVERLAY_CORNER) + 500;
                              anchor = 5;
                           } else {
                              imageId = -1;
                              anchor = 5;
                           }
                        } else if (effect == 6000) {
                           if (unit != null && ByteUtil.getShort(unit.attrs, Unit.OVERLAY_SIDE) >= 0) {
                              imageId = ByteUtil.getShort(unit.attrs, Unit.OVERLAY_SIDE) + 550;
                              anchor = 6;
                           } else {
                              imageId = -1;
                              anchor = 6;
                           }
                        } else if (effect == 7000) {
                           if (unit != null && ByteUtil.getShort(unit.attrs, Unit.OVERLAY_SPLIT) > 39) {
                              imageId = ByteUtil.getShort(unit.attrs, Unit.OVERLAY_SPLIT) + 600;
                              anchor = 7;
                           } else {
                              imageId = -1;
                              anchor = 7;
                           }
                        } else if (effect == 8000) {
                           if (unit != null && ByteUtil.getShort(unit.attrs, Unit.OVERLAY_TOP) >= 0) {
                              imageId = ByteUtil.getShort(unit.attrs, Unit.OVERLAY_TOP) + 650;
                              anchor = 8;
                           } else {
                              imageId = -1;
                              anchor = 8;
                           }
                        } else if (effect == 9000) {
                           imageId = -1;
                           anchor = 9;
                        } else {
                           imageId = 0;
                           anchor = 0;
                        }

                        // Computed ids start at 300, so 0 can only come from the default branch.
                        // For example, effect 250 loads image 850, while effect 1200 with
                        // OVERLAY_MAIN 5 loads 5 + 350 + 600 = 955.
                        if (imageId != -1) {
                           Bitmap image;
                           if (imageId == 0) {
                              image = GameDataLoader.loadImage(effect + 600, g);
                           } else {
                              imageId += 600;
                              image = GameDataLoader.loadImage(imageId, g);
                           }

                           // A failed load, or a Bitmap with no image behind it, skips the op.
                           if (image != null && image.getImage() != null) {
                              // The draw point starts at the part's placement plus the position
                              // passed in; anchors then shift it relative to the part rectangle.
                              int px = drawX + x;
                              int py = drawY + y;
                              // Anchor 0, used by the default effects, keeps the part's rectangle
                              // and position unchanged.
                              if (anchor > 0) {
                                 // In quarter turns (rotation 1 and 3), the image's width lines up
                                 // with the part's height. That is why the offsets mix the two,
                                 // and why width and height end up as the image's height and
                                 // width.
                                 if (rotation == 1) {
                                    if (anchor == 1) {
                                       if (flip != 1) {
                                          if (flip == 2) {
                                             px = height - image.getHeight() + px;
                                             py = width - image.getWidth() + py;
                                          } else {
                                             px = width - image.getHeight() + px;
                                          }
                                       }
                                    } else if (anchor != 2) {
                                       if (anchor == 3) {
                                          py = (height - image.getWidth()) / 2 + py;
                                       } else if (anchor != 4) {
                                          if (anchor == 5) {
                                             // Anchor 5 lines the image up with the far corner,
                                             // then pulls it back by however much the image
                                             // exceeds 15 wide or 20 high.
                                             px = height - image.getHeight() + px;
                                             py += width - image.getWidth();
                                             if (image.getWidth() > 15) {
                                                px = image.getWidth() - 15 + px;
                                             }

                                             if (image.getHeight() > 20) {
                                                py -= image.getHeight() - 20;
                                             }
                                          } else if (anchor == 6) {
                                             ++px;
                                             py = (width - image.getWidth()) / 2 - 1 + py;
                                          } else {
                                             px += (width - image.getWidth()) / 2;
                                             py = (height - image.getHeight()) / 2 + py;
                                          }
                                       }
                                    }

                                    height = image.getWidth();
                                    width = image.getHeight();
                                 } else if (rotation == 2) {
                                    // For a half turn, only anchor 1 replaces the part size with
                                    // the image size; the other anchors keep the part rectangle
                                    // for the clip.
                                    if (anchor == 1) {
                                       if (flip == 1) {
                                          py += height - image.getHeight();
                                       } else if (flip == 2) {
                                          px += width - image.getWidth();
                                       } else {
                                          px += width - image.getWidth();
                                          py += height - image.getHeight();
                                       }

                                       width = image.getWidth();
                                       height = image.getHeight();
                                    } else if (anchor != 2 && anchor != 3 && anchor != 4) {
                                       if (anchor == 5) {
                                          px += height - image.getWidth();
                                          py = width - image.getHeight() + py;
                                          if (image.getWidth() > 15) {
                                             px = image.getWidth() - 15 + px;
                                          }

                                          if (image.getHeight() > 20) {
                                             py -= image.getHeight() - 20;
                                          }
                                       } else if (anchor == 6) {
                                          ++px;
                                          py += (width - image.getHeight()) / 2 - 1;
                                       } else {
                                          px += (width - image.getWidth()) / 2;
                                          py += (height - image.getHeight()) / 2;
                                       }
                                    }
                                 } else if (rotation == 3) {
                                    if (anchor == 1) {
                                       if (flip == 1) {
                                          px += width - image.getHeight();
                                          py += height - image.getWidth();
                                       } else if (flip != 2) {
                                          py += height - image.getWidth();
                                       }
                                    } else if (anchor != 2) {
                                       if (anchor == 3) {
                                          py += (height - image.getWidth()) / 2;
                                       } else if (anchor != 4) {
                                          if (anchor == 5) {
                                             px = width - image.getWidth() + px;
                                             py += height - image.getHeight();
                                             if (image.getWidth() > 15) {
                                                px -= image.getWidth() - 15;
                                             }

                                             if (image.getHeight() > 20) {
                                                py -= image.getHeight() - 20;
                                             }
                                          } else if (anchor == 6) {
                                             ++px;
                                             py += (height - image.getHeight()) / 2 - 1;
                                          } else {
                                             px += (width - image.getWidth()) / 2;
                                             py += (height - image.getHeight()) / 2;
                                          }
                                       }
                                    }

                                    height = image.getWidth();
                                    width = image.getHeight();
                                 } else {
                                    // Unturned placement; rotation values other than 1 to 3 also
                                    // land here. For example, with anchor 3 a 16-wide part and a
                                    // 10-wide image shift px by 3. With anchor 5 and flip 0, width
                                    // 16 and image width 24 give -8 then +4, a net -4.
                                    if (anchor == 1) {
                                       if (flip == 1) {
                                          px += width - image.getWidth();
                                       } else if (flip == 2) {
                                          py += height - image.getHeight();
                                       }
                                    } else if (anchor == 2) {
                                       if (flip == 1) {
                                          px -= 8;
                                          py = height - image.getHeight() + py + 3;
                                       } else {
                                          px += width - image.getWidth() + 8;
                                          py = height - image.getHeight() + py + 3;
                                       }
                                    } else if (anchor == 3) {
                                       px += (width - image.getWidth()) / 2;
                                    } else if (anchor == 4) {
                                       if (flip == 1) {
                                          px = width - image.getWidth() + px - 5;
                                       } else {
                                          px += 5;
                                       }
                                    } else if (anchor == 5) {
                                       if (flip == 1) {
                                          if (image.getWidth() > 20) {
                                             px -= image.getWidth() - 20;
                                          }
                                       } else {
                                          px += width - image.getWidth();
                                          if (image.getWidth() > 20) {
                                             px += image.getWidth() - 20;
                                          }
                                       }

                                       py += height - image.getHeight();
                                       if (image.getHeight() > 30) {
                                          py += image.getHeight() - 30;
                                       }
                                    } else if (anchor == 6) {
                                       if (flip == 1) {
                                          ++px;
                                          py += (height - image.getHeight()) / 2 - 1;
                                       } else {
                                          px += width - image.getWidth() - 1;
                                          py += (height - image.getHeight()) / 2 - 1;
                                       }
                                    } else if (anchor == 7) {
                                       if (flip == 1) {
                                          px += width - image.getWidth();
                                       }
                                    } else if (anchor == 8) {
                                       if (flip == 1) {
                                          px += (width - image.getWidth()) / 2;
                                       } else {
                                          px += (width - image.getWidth()) / 2;
                                       }
                                    } else {
                                       px += (width - image.getWidth()) / 2;
                                       py += (height - image.getHeight()) / 2;
                                    }

                                    // After any anchor, an unturned overlay is clipped and drawn
                                    // at the image's own size.
                                    width = image.getWidth();
                                    height = image.getHeight();
                                 }
                              }

                              // For every rotation, the clip is first set to the final rectangle
                              // within clipWidth by clipHeight, so only the part's area shows. The
                              // transform code passed to SpriteDraw is then chosen from flip and
                              // flipState.
                              if (rotation == 0) {
                                 SpriteDraw.clipRectInRegion(g, px, py, width, height, 0, 0, clipWidth, clipHeight, true);
                                 if (flip == 0) {
                                    SpriteDraw.drawImageRegion(g, image, px, py, srcX, srcY, width, height);
                                 } else if (flip == 1) {
                                    SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, width, height, (byte)2);
                                 } else if (flip >= 2) {
                                    if (flipState == 1) {
                                       if (GameCore.gameState == 1) {
                                          SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, width, height, (byte)3);
                                       } else {
                                          SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, width, height, (byte)3);
                                       }
                                    } else {
                                       SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, width, height, (byte)1);
                                    }
                                 }
                              } else if (rotation == 1) {
                                 // Only with no anchor and gameState 0, the source rectangle is
                                 // moved into quarter-turned image coordinates. For example, image
                                 // height 64 with srcX 8, width 16 and srcY 4 gives srcX 4 and
                                 // srcY 40. Width and height are passed swapped.
                                 if (anchor <= 0 && GameCore.gameState == 0) {
                                    int rotatedY = image.getHeight() - srcX - width;
                                    srcX = srcY;
                                    srcY = rotatedY;
                                 }

                                 SpriteDraw.clipRectInRegion(g, px, py, width, height, 0, 0, clipWidth, clipHeight, true);
                                 if (flip == 0) {
                                    SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, height, width, (byte)5);
                                 } else if (flip != 1) {
                                    if (flip >= 2) {
                                       if (flipState == 1) {
                                          if (GameCore.gameState == 1) {
                                             SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, height, width, (byte)6);
                                          } else {
                                             SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, height, width, (byte)6);
                                          }
                                       } else {
                                          SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, height, width, (byte)7);
                                       }
                                    }
                                 } else {
                                    SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, height, width, (byte)4);
                                 }
                              } else if (rotation == 2) {
                                 // A half turn mirrors the source rectangle on both axes; for
                                 // example, image width 64 with srcX 8 and width 16 gives srcX 40.
                                 if (anchor <= 0 && GameCore.gameState == 0) {
                                    srcX = image.getWidth() - srcX - width;
                                    srcY = image.getHeight() - srcY - height;
                                 }

                                 SpriteDraw.clipRectInRegion(g, px, py, width, height, 0, 0, clipWidth, clipHeight, true);
                                 if (flip == 0) {
                                    SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, width, height, (byte)3);
                                 } else if (flip == 1) {
                                    SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, width, height, (byte)1);
                                 } else if (flip >= 2) {
                                    if (flipState == 1) {
                                       if (GameCore.gameState == 1) {
                                          // The whole image is drawn, shifted so that the source
                                          // rectangle's corner lands at px, py. The clip set just
                                          // above limits what shows to the part rectangle.
                                          SpriteDraw.drawImage(g, image, px - (image.getWidth() - width - srcX), py - (image.getHeight() - height - srcY));
                                       } else {
                                          SpriteDraw.drawImage(g, image, px - srcX, py - srcY);
                                       }
                                    } else {
                                       SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, width, height, (byte)2);
                                    }
                                 }
                              } else if (rotation == 3) {
                                 // For the other quarter turn the source is moved the opposite
                                 // way: srcX becomes image width - srcY - height, and srcY takes
                                 // the old srcX.
                                 if (anchor <= 0 && GameCore.gameState == 0) {
                                    int rotatedX = image.getWidth() - srcY - height;
                                    srcY = srcX;
                                    srcX = rotatedX;
                                 }

                                 SpriteDraw.clipRectInRegion(g, px, py, width, height, 0, 0, clipWidth, clipHeight, true);
                                 if (flip == 0) {
                                    SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, height, width, (byte)6);
                                 } else if (flip == 1) {
                                    SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, height, width, (byte)7);
                                 } else if (flip >= 2) {
                                    if (flipState == 1) {
                                       if (GameCore.gameState == 1) {
                                          SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, height, width, (byte)5);
                                       } else {
                                          SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, height, width, (byte)5);
                                       }
                                    } else {
                                       SpriteDraw.drawImageFlip(g, image, px, py, srcX, srcY, height, width, (byte)4);
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }

            // The clip is reset to the full screen after every op, including skipped ones, so one
            // op's clip never carries over to the next.
            SpriteDraw.setClipSize(g, screenWidth, screenHeight);
         }

      }
   }

   /**
    * The frame table holds four entries per sequence index: op-range index, duration, x step and y
    * step. The index is the direction's sequence start (the low byte of seqTable[direction * 2])
    * plus frame. For example, start 4 and frame 2 give index 6 and entry 24. If that entry lies
    * past the table, frameIndex keeps its old value, but frame and tick are still set.
    */
   private void setFrame(short frame) {
      this.frame = frame;
      this.tick = 0;
      int seqIndex = (this.frameData2.seqTable[this.getDirection() << 1] & 255) + frame;
      if (this.frameData2.byteOps == null) {
         if ((seqIndex << 2) < this.frameData2.frameTableA.length - 1) {
            this.frameIndex = this.frameData2.frameTableA[seqIndex << 2];
         }
      } else if ((seqIndex << 2) < this.frameData2.frameTableB.length - 1) {
         this.frameIndex = this.frameData2.frameTableB[seqIndex << 2] & 255;
      }

   }

   /**
    * Row 1 for the variant holds in slot 0 the flip mode that counts as unflipped. The result is 0
    * when there is no row or the actor's flip mode matches it, and 1 otherwise.
    */
   private byte getFlipState() {
      short[] row = GameDataLoader.getRow(this.frameData2.variant, 1);
      return row == null || this.getFlipMode() == row[0] ? (byte)0 : (byte)1;
   }

   @Override
   public final void setFlipMode(byte mode) {
      // The flip mode is kept in stateBytes slot 7.
      ByteUtil.setByte(this.stateBytes, 7, mode);
   }

   /**
    * Draws at the position that update moves, read from statShorts slots 3 and 4.
    */
   @Override
   public final void render(Graphics g) {
      this.renderAt(g, ByteUtil.getShort(this.statShorts, 3), ByteUtil.getShort(this.statShorts, 4), this.getFlipMode());
   }

   @Override
   public final void renderAt(Graphics g, int x, int y, byte flipMode) {
      // The flipMode argument is ignored and no unit is passed, so unit-driven effects resolve to -1
      // and are not drawn here.
      this.drawFrame(g, null, x, y, GameManager.screenWidth, GameManager.screenHeight);
   }

   /**
    * This is the only entry that passes a unit, so effects keyed to the unit's overlay attributes
    * can resolve an image here.
    */
   @Override
   public final void renderWithTarget(Graphics g, int x, int y, byte flipMode, Unit unit) {
      this.drawFrame(g, unit, x, y, GameManager.screenWidth, GameManager.screenHeight);
   }

   /**
    * The owner's type decides which link is set; other types set none, but the value is still
    * stored in statShorts slot 0. The animation always restarts at direction 0, frame 0.
    */
   @Override
   public final void attach(Object owner, short value) {
      if (owner instanceof Unit) {
         this.target = (Unit)owner;
      } else if (owner instanceof GameBase) {
         this.owner = (GameBase)owner;
      } else if (owner instanceof Widget) {
         this.ui = (Widget)owner;
      }

      ByteUtil.setShort(this.statShorts, 0, value);
      if (value == -1) {
         this.endFlag = -1;
      }

      this.setDirection((byte)0);
   }

   /**
    * Clears repeatCount and stateBytes slots 9 and 10, takes frameCount from the sequence bounds
    * for the direction just stored, and restarts at frame 0 with tick 0.
    */
   @Override
   public final void setDirection(byte direction) {
      this.repeatCount = 0;
      ByteUtil.setByte(this.stateBytes, 11, direction);
      ByteUtil.setByte(this.stateBytes, 9, (byte)0);
      ByteUtil.setByte(this.stateBytes, 10, (byte)0);
      int seqPos = this.getDirection() << 1;
      this.frameCount = (short)(this.frameData2.seqTable[seqPos + 1] - this.frameData2.seqTable[seqPos] + 1);
      this.setFrame((short)0);
   }

   /**
    * Unlike setDirection, this keeps frame, tick and the step counters. A current frame at or past
    * the new frameCount - 1 is then treated as the last frame on the next advance.
    */
   @Override
   public final void reset(byte direction) {
      ByteUtil.setByte(this.stateBytes, 11, direction);
      int seqPos = this.getDirection() << 1;
      this.frameCount = (short)(this.frameData2.seqTable[seqPos + 1] - this.frameData2.seqTable[seqPos] + 1);
   }

   /**
    * Clears the step counter in slot 9, then notifies the target unit and the owner, so both are
    * told when both are attached.
    */
   @Override
   public final void onFinish() {
      ByteUtil.setByte(this.stateBytes, 9, (byte)0);
      if (this.target != null) {
         this.target.onAction(this);
      }

      if (this.owner != null) {
         System.out.println("Frame");
         this.owner.onSpriteEvent(this);
      }

   }

   /**
    * The first two entries of the data's extents are exposed as height and x offset.
    */
   @Override
   public final short getHeight() {
      return this.frameData2.extents[0];
   }

   @Override
   public final short getOffsetX() {
      return this.frameData2.extents[1];
   }

   /**
    * While stateBytes slot 0 is positive, each call only counts it down; for example, 3 gives
    * three idle calls. After that, each call notifies the target with step slot 9, increments the
    * step, and either adds one to tick or advances to the next frame.
    */
   @Override
   public final void update() {
      int delay = ByteUtil.getByte(this.stateBytes, 0);
      if (delay > 0) {
         --delay;
         ByteUtil.setByte(this.stateBytes, 0, (byte)delay);
      } else {
         if (this.target != null) {
            this.target.onSkillFrame(ByteUtil.getByte(this.stateBytes, 9), this);
            // The step is read again so that handleSkillHit sees any change onSkillFrame made to slot
            // 9.
            this.target.handleSkillHit(ByteUtil.getByte(this.stateBytes, 9), this);
         }

         int seqIndex = (this.frameData2.seqTable[this.getDirection() << 1] & 255) + this.frame;
         // The index is narrowed to a byte before the increment, so indices above 127 wrap.
         this.repeatCount = (byte)seqIndex;
         ++this.repeatCount;
         ByteUtil.setByte(this.stateBytes, 9, (byte)(ByteUtil.getByte(this.stateBytes, 9) + 1));
         if (this.frameData2.frameTableA != null) {
            // A frame lasts (duration - 1) * sizeMode + 1 calls. For example, duration 3 with
            // sizeMode 2 increments tick from 0 to 4 over four calls and advances on the fifth.
            if (this.tick < (this.frameData2.frameTableA[(seqIndex << 2) + 1] - 1) * GameManager.sizeMode) {
               ++this.tick;
               return;
            }
         } else if (this.tick < ((this.frameData2.frameTableB[(seqIndex << 2) + 1] & 255) - 1) * GameManager.sizeMode) {
            ++this.tick;
            return;
         }

         // At the last frame a non-looping player calls onFinish and stays on that frame. A
         // looping one restarts at frame 0 (the step below goes from -1 to 0), and if flag 12 is
         // set it first switches to direction 1.
         if (this.frame >= this.frameCount - 1) {
            // Because tick is not reset here, a finished non-looping player calls the target hooks
            // and onFinish again on every later update.
            if (this.endFlag != -1) {
               this.onFinish();
               return;
            }

            if (ByteUtil.hasFlag(this.stateBytes, 12)) {
               this.setDirection((byte)1);
            }

            this.frame = -1;
            this.repeatCount = 0;
         }

         // setFrame puts tick back to 0 and looks up the new frame's op range; the steps read
         // below come from the same frame's entry.
         this.setFrame((short)(this.frame + 1));
         short seqStart = this.frameData2.seqTable[this.getDirection() << 1];
         int nextIndex = this.frame + seqStart;
         int stepX;
         int stepY;
         if (this.frameData2.frameTableA != null) {
            // The steps are read unsigned, 0..255.
            stepX = this.frameData2.frameTableA[(nextIndex << 2) + 2] & 255;
            stepY = this.frameData2.frameTableA[(nextIndex << 2) + 3] & 255;
         } else {
            stepX = this.frameData2.frameTableB[(nextIndex << 2) + 2] & 255;
            stepY = this.frameData2.frameTableB[(nextIndex << 2) + 3] & 255;
         }

         // Steps are negated on X when getFlipState is 1 and on Y when it is 2. The position wraps
         // as a short; for example, x step 3 with state 1 moves posX from 100 to 97.
         int moveX = this.getFlipState() == 1 ? -stepX : stepX;
         int moveY = this.getFlipState() == 2 ? -stepY : stepY;
         short posX = ByteUtil.getShort(this.statShorts, 3);
         short posY = ByteUtil.getShort(this.statShorts, 4);
         ByteUtil.setShort(this.statShorts, 3, (short)(moveX + posX));
         ByteUtil.setShort(this.statShorts, 4, (short)(moveY + posY));
      }
   }
}
