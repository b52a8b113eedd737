/*
 * Describes one animated menu entry that draws itself from command tables referenced by
 * configData, taking per-frame data from frames and reading other entries through the owning
 * ScrollMenu. drawBack, drawFront and drawAnimation each fetch a table of short-array commands and
 * pass each command to drawEffect. drawEffect draws a text payload, draws a tile, clips to the
 * item's clip rectangle, or hands the command to CommandRenderer. drawAnimation draws only on the
 * configured layer, for the active frame, in state 1, and slides the item in over frameCount
 * paints before drawing it in place.
 */
package com.privozo.ui.frame;

import com.privozo.data.GameDataLoader;
import com.privozo.data.UnitData;
import com.privozo.render.CommandRenderer;
import com.privozo.ui.upgrade.ScrollMenu;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

public class MenuItem {
  public int originX;
  public int originY;
  public int width;
  public int height;
  public int baseX;
  public int baseY;
  public short activeIndex;
  public int clipX;
  public int clipY;
  public int clipWidth;
  public int clipHeight;
  /**
   * Indexes read here: 12 is the layer drawAnimation draws on, 13 the back table, 14 the front
   * table and 15 the effect table. A table id of zero or less skips drawing in drawBack and
   * drawEffects.
   */
  public short[] configData = null;
  public byte state = 0;
  public byte direction = 1;

  public UnitData[] frames = null;
  public short frameIndex = 0;
  public byte frameCounter = 0;
  public byte frameCount = 3;
  public short[] stepX = null;
  public short[] stepY = null;
  public ScrollMenu owner = null;

  public void onDraw(Graphics g) { }
  public void update() { }
  public byte getLayer(int x, int y) { return 0; }

  private UnitData getFrame(int i) {
    // Returns null rather than failing when there are no frames or the index is past the end.
    if (frames != null && i < frames.length) return frames[i];
    return null;
  }

  private void drawEffects(Graphics g, int x, int y, int seq, int arg) {
    if (configData[15] > 0) {
      short[][] fx = GameDataLoader.getShortTable(configData[15]);

      if (fx != null) {
        // Always passes frame 0, so type-5 sources 1 and 2 read from the first frame here, and
        // source 2 draws only when activeIndex is 0.
        for (int i = 0; i < fx.length; i++) this.drawEffect(g, fx[i], x, y, seq, arg, 0);
      }
    }
  }

  // cmd[0] is the command type; for type 5, cmd[3] selects where the drawn payload comes from
  private void drawEffect(Graphics g, short[] cmd, int x, int y, int ox, int oy,  int frame) {
    if (cmd[0] == 5) {
      if (cmd[3] == 0) {
        CommandRenderer.drawWithPayload(g, cmd, x, y, ox, oy, GameDataLoader.getString(cmd[4]));
      } else if (cmd[3] == 1) {
        UnitData frameEntry = getFrame(frame);

        if (frameEntry != null) {
          CommandRenderer.drawWithPayload(g, cmd, x, y, ox, oy, ByteUtil.payloadAt(frameEntry.strings, cmd[4]));
        }
      } else if (cmd[3] == 2) {
        if (activeIndex == frame) {
          UnitData frameEntry = getFrame(frame);

          if (frameEntry != null) {
            CommandRenderer.drawWithPayload(g, cmd, x, y, ox, oy, ByteUtil.payloadAt(frameEntry.strings, cmd[4]));
          }
        }
      } else if (cmd[3] == 3) {
        CommandRenderer.drawWithPayload(g, cmd, x, y, ox, oy, GameDataLoader.getString(cmd[4]));
      } else if (cmd[3] >= 10000 && cmd[3] < 11000) {
        MenuItem item = owner.findItem((short) (cmd[3] - 10000));
        UnitData frameEntry = item.getFrame(item.activeIndex);
        CommandRenderer.drawWithPayload(g, cmd, x, y, ox, oy, ByteUtil.payloadAt(frameEntry.strings, cmd[4]));
      } else if (cmd[3] == 11000) {
        MenuItem item = owner.getSelectedItem();
        UnitData frameEntry = item.getFrame(item.activeIndex);
        CommandRenderer.drawWithPayload(g, cmd, x, y, ox, oy, ByteUtil.payloadAt(frameEntry.strings, cmd[4]));
      }
    } else {
      if (cmd[0] == 8) {
        // With cmd[3] zero, a type-8 command falls through to the generic renderer. Value 1 draws
        // a tile whose index comes from the frame's shorts at cmd[4], and any other value draws
        // nothing.
        if (cmd[3] != 0) {
          if (cmd[3] == 1) {
            UnitData frameEntry = getFrame(frame);

            if (frameEntry != null) {
              SpriteDraw.drawTile(g, ByteUtil.valueAt(frameEntry.shorts, (int) cmd[4]), ByteUtil.scale(cmd[1], ox) + x, ByteUtil.scale(cmd[2], oy) + y);
            }
          }
          return;
        }
      } else if (cmd[0] == 6) {
        SpriteDraw.clipRectInRegion(g, x, y, ox, oy, this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        return;
      }

      CommandRenderer.executeDrawCommand(g, cmd, x, y, ox, oy);
    }
  }

  public final void drawAnimation(Graphics g, int x, int y, int ox, int oy, int frame, int layer) {
    if (!(configData[12] != layer || frame != this.activeIndex || state != 1)) {
      if (this.frameCounter == 0) {
        this.drawEffects(g, x, y, ox, oy);
      } else {
        // slide towards the base position while the counter runs down
        int x2 = this.baseX + (frameCount - this.frameCounter) * this.stepX[0] / 10;
        // With frameCount 3 and stepX[0] 30, the x offset is 0, 3 and 6 over the three sliding
        // paints. After that the counter is zero and the item draws at the passed position.
        int y2 = this.baseY + (frameCount - this.frameCounter) * this.stepX[1] / 10;
        this.drawEffects(g, x2 + this.stepY[0], y2 + this.stepY[1], ox, oy);
        this.frameCounter--;
      }
    }
  }

  public final void drawBack(Graphics g, int x, int y, int ox, int oy) {
    if (configData[13] > 0) {
      short[][] fx = GameDataLoader.getShortTable(configData[13]);

      if (fx != null) {
        for (int i = 0; i < fx.length; i++) this.drawEffect(g, fx[i], x, y, ox, oy, 0);
      }
    }
  }

  public final void drawFront(Graphics g, int x, int y, int ox, int oy, int frame) {
    // Unlike drawBack, no id check guards this lookup, and the passed frame reaches every command.
    short[][] fx = GameDataLoader.getShortTable(configData[14]);

    if (fx != null) {
      for (int i = 0; i < fx.length; i++) this.drawEffect(g, fx[i], x, y, ox, oy, frame);
    }
  }

  public boolean canInteract(int x, int y) {
    return true;
  }
}
