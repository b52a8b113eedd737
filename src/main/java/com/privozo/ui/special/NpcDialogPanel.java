/*
 * A centered dialog for one unit that moves through three views held in state: a row of three
 * buttons, a list of the unit's task records, and the details of one record with accept and close.
 * Each paint lays out the current view and writes control positions into hitAreas, which onTap and
 * onPointerPress then hit-test, so input only lines up once that view has been painted. Presses
 * add a short TargetEffect to the screen as feedback and taps carry out the actions, except in the
 * list view, where the press itself selects a record. Views change size through setPanelSize, and
 * the panel ends by setting finished.
 */
package com.privozo.ui.special;

import com.privozo.data.GameDataLoader;
import com.privozo.data.TaskRecord;
import com.privozo.data.TaskTemplate;
import com.privozo.data.Unit;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.ui.Widget;
import com.privozo.ui.text.PagedText;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

import java.lang.reflect.Array;

public final class NpcDialogPanel extends Widget {
   /**
    * Row size written by paint in the list view and read by onPointerPress; it stays zero until
    * that view is painted.
    */
   private short cellWidth;
   private short cellHeight;
   // 1: button row, 2: task list, 5: task details
   private short state = 1;
   private final short typeOne = 1;
   private final short typeTwo = 2;
   private final short typeThree = 3;
   private final short typeFour = 4;
   private final short typeFive = 5;
   /**
    * Starting size for the button row; onShow copies panelWidth and panelHeight into the widget
    * size.
    */
   private short panelWidth = 414;
   private short panelHeight = 120;
   private final byte maxRows = 5;
   /**
    * Added to the row index to pick a label or entry; this private field is never changed, so row
    * i maps to entry i.
    */
   private byte scrollOffset = 0;
   private byte firstListSize = 0;
   private byte secondListSize = 0;
   private byte selectedIndex = 0;
   private Unit npcData = null;
   /**
    * Rows of {x, y} in the button and list views and of {x, y, w, h} in the details view; paint
    * fills them in and the input handlers read them.
    */
   private short[][] hitAreas = null;
   private TaskRecord[] entries = null;
   private String[] labels = null;
   private String selectedText = null;
   private PagedText textPanel = null;

   public NpcDialogPanel(Unit npc) {
      this.npcData = npc;
   }

   /**
    * Also reruns onShow, which recenters the panel and replaces hitAreas with a fresh 3x2 array,
    * so a caller that needs another shape must reallocate it afterwards.
    */
   private void setPanelSize(int newWidth, int newHeight) {
      this.panelWidth = (short)newWidth;
      this.panelHeight = (short)newHeight;
      this.onShow();
   }

   private void drawFrame(int x, int y) {
      int[] xRec = new int[]{x, x, x, x, x};
      int[] yRec = new int[]{y, y, this.height + y - 20, y + 40, this.height + y - 40};
      int[] wRec = new int[]{this.width, this.width, this.width, this.width, this.width};
      int[] hRec = new int[]{this.height - 1, 40, 20, 20, 20};
      int[] color = new int[]{-1, 16711680, 16711680, 15131807, 15131807};
      int[] frameSize = new int[]{this.width, this.height};
      SpriteDraw.startPainter();
   }

   @Override
   public final void paint(Graphics g) {
      this.paintAt(g, originX, originY);
   }

   @Override
   public final void paintAt(Graphics g, int x, int y) {
      short[] wh;
      int[] xRec;
      int[] yRec;
      int[] wRec;
      int[] hRec;
      int[] color;
      int[] frameSize;
      switch (this.state) {
         case 1:
            xRec = new int[]{x, x, x, x};
            yRec = new int[]{y, y, y + 20, this.height + y - 20};
            wRec = new int[]{this.width, this.width, this.width, this.width};
            hRec = new int[]{this.height - 1, 20, 20, 20};
            color = new int[]{-1, 16711680, 15131807, 15131807};
            frameSize = new int[]{this.width, this.height};
            SpriteDraw.startPainter();
            wh = GameDataLoader.getUiShort(59);
            int tempx = x + 20;
            // Buttons sit 10 pixels above the bottom edge; indices 2 and 3 of a getUiShort array
            // serve as width and height.
            int tempy = this.height + y - wh[3] - 10;
            this.hitAreas[0][0] = (short)tempx;
            this.hitAreas[0][1] = (short)tempy;
            SpriteDraw.drawTile(g, 59, (short)tempx, (short)tempy);
            short[] wh1 = GameDataLoader.getUiShort(22);
            // Each icon is centered in its button by half the size difference and raised 2 pixels.
            SpriteDraw.drawTile(g, 22, (short)(tempx + (wh[2] - wh1[2] >> 1)), (short)(tempy + (wh[3] - wh1[3] >> 1)) - 2);
            // The gap that spreads three buttons between 20-pixel margins: with the default width
            // 414 and a button 100 wide, (414 - 40 - 300) >> 1 = 37 places them at x+20, x+157 and
            // x+294, the last ending 20 short of the right edge.
            int blank = this.width - 40 - wh[2] * 3 >> 1;
            tempx = tempx + blank + wh[2];
            this.hitAreas[1][0] = (short)tempx;
            this.hitAreas[1][1] = (short)tempy;
            SpriteDraw.drawTile(g, 59, (short)tempx, (short)tempy);
            short[] word = GameDataLoader.getUiShort(47);
            SpriteDraw.drawTile(g, 47, (short)(tempx + (wh[2] - word[2] >> 1)), (short)(tempy + (wh[3] - word[3] >> 1)) - 2);
            tempx = tempx + blank + wh[2];
            this.hitAreas[2][0] = (short)tempx;
            this.hitAreas[2][1] = (short)tempy;
            SpriteDraw.drawTile(g, 59, (short)tempx, (short)tempy);
            word = GameDataLoader.getUiShort(43);
            SpriteDraw.drawTile(g, 43, (short)(tempx + (wh[2] - word[2] >> 1)), (short)(tempy + (wh[3] - word[3] >> 1)) - 2);
            break;
         case 2:
            this.drawFrame(x, y);
            wh = GameDataLoader.getUiShort(17);
            int x1 = x + (this.width - wh[2] >> 1);
            int y1 = y + 10;
            SpriteDraw.drawTile(g, 17, (short)x1, (short)y1);
            short rowX = (short)(x + 20);
            short rowY = (short)(y1 + wh[3] + 25);
            if (this.labels != null) {
               short[] word2 = GameDataLoader.getUiShort(89);
               // Stored here so that onPointerPress can test rows once this view has been painted.
               this.cellWidth = (short)(this.width - 40);
               this.cellHeight = 42;
               int color1 = 15131807;

               // Rows drawn stay below both 5 and the label count, which keeps them within
               // hitAreas, sized min(total,5) in onTap.
               for(int i = 0; i < 5 && i < this.labels.length; ++i) {
                  this.hitAreas[i][0] = rowX;
                  this.hitAreas[i][1] = rowY;
                  int w = this.width - 40;
                  int h = 42;
                  short[] corner = GameDataLoader.getUiShort(61);
                  // Two overlapping fills, one inset sideways by the corner width and one inset
                  // vertically by the corner height, cover the row except its corners, where tiles
                  // 61 to 64 are drawn.
                  SpriteDraw.fillClippedRect(g, rowX + corner[2], rowY, w - (corner[2] << 1), h, color1);
                  SpriteDraw.fillClippedRect(g, rowX, rowY + corner[3], w, h - (corner[3] << 1), color1);
                  SpriteDraw.drawTile(g, 61, rowX, rowY);
                  SpriteDraw.drawTile(g, 62, rowX + w - corner[2], rowY);
                  SpriteDraw.drawTile(g, 63, rowX, rowY + h - corner[3]);
                  SpriteDraw.drawTile(g, 64, rowX + w - corner[2], rowY + h - corner[3]);
                  g.setClip(x, y, this.width, this.height);
                  // The label is centered vertically in the 42-pixel row and starts 50 pixels in,
                  // past the icon.
                  SpriteDraw.drawStringColor(g, this.labels[this.scrollOffset + i], rowX + 50, (42 - ByteUtil.fontHeight >> 1) + rowY, 1048384);
                  // Rows before firstListSize get tile 89 and the rest tile 90, which marks the
                  // list each entry came from.
                  if (i < this.firstListSize) {
                     SpriteDraw.drawTile(g, 89, rowX + 5, (42 - word2[3] >> 1) + rowY);
                  } else {
                     SpriteDraw.drawTile(g, 90, rowX + 5, (42 - word2[3] >> 1) + rowY);
                  }

                  rowY += 50;
               }
               SpriteDraw.resetClipToScreen(g);
            }
            break;
         case 3:
         case 4:
         default:
            break;
         case 5:
            this.drawFrame(x, y);
            wh = GameDataLoader.getUiShort(95);
            SpriteDraw.drawTile(g, 95, (short)(x + (this.width - wh[2] >> 1)), (short)(y + 10));
            this.textPanel.drawAt(g, (short)x, (short)y);
            short[] acceptSize = GameDataLoader.getUiShort(93);
            int bx = x + 10;
            int by = y + this.height - 50;
            this.hitAreas[0][0] = (short)bx;
            this.hitAreas[0][1] = (short)by;
            this.hitAreas[0][2] = acceptSize[2];
            this.hitAreas[0][3] = acceptSize[3];
            SpriteDraw.drawTile(g, 93, (short)bx, (short)by);
            short[] closeSize = GameDataLoader.getUiShort(8);
            bx = x + this.width - 10 - closeSize[2];
            by = y + this.height - 50;
            SpriteDraw.drawTile(g, 8, (short)bx, (short)by);
            short[] closeIcon = GameDataLoader.getUiShort(33);
            // Centers the close icon in its background; hitAreas[1] takes the icon's position
            // together with the background's width and height.
            bx += closeSize[2] - closeIcon[2] >> 1;
            by += closeSize[3] - closeIcon[3] >> 1;
            this.hitAreas[1][0] = (short)bx;
            this.hitAreas[1][1] = (short)by;
            this.hitAreas[1][2] = closeSize[2];
            this.hitAreas[1][3] = closeSize[3];
            SpriteDraw.drawTile(g, 33, (short)bx, (short)by + 2);
      }

   }

   @Override
   public final void onShow() {
      // Centers the panel, e.g. the default 414 wide on a 480-wide screen gives originX (480 -
      // 414) >> 1 = 33, then resets hitAreas to the three {x, y} rows of the button layout
      // whatever the current view.
      this.width = this.panelWidth;
      this.height = this.panelHeight;
      this.originX = GameManager.screenWidth - this.panelWidth >> 1;
      this.originY = GameManager.screenHeight - this.panelHeight >> 1;
      int[] dims = new int[]{3, 2};
      this.hitAreas = (short[][])Array.newInstance(Short.TYPE, dims);
   }

   @Override
   public final int getState() {
      return 0;
   }

   @Override
   public final boolean onTap(int x, int y) {
      short[] wh = GameDataLoader.getUiShort(59);
      switch (this.state) {
         case 1:
            if (ByteUtil.hitTest(x, y, this.hitAreas[0][0], this.hitAreas[0][1], wh[2], wh[3])) {
               // Grows the panel to 500x400 for the list; this recenters it and resets hitAreas,
               // which is sized again just below.
               this.setPanelSize(500, 400);
               if (this.npcData != null) {
                  this.firstListSize = (byte)this.npcData.effects.size();
                  System.out.println("NpcId=" + this.npcData.getId());
                  this.secondListSize = (byte)this.npcData.items.size();
                  System.out.println("" + this.npcData.bullets.size());
                  // hitAreas gets one row per visible entry, at most 5, matching what paint draws:
                  // 3 effects and 4 items make total 7, giving 5 rows while labels and entries
                  // hold all 7.
                  int total = this.firstListSize + this.secondListSize;
                  if (total > 5) {
                     int[] dims = new int[]{5, 2};
                     this.hitAreas = (short[][])Array.newInstance(Short.TYPE, dims);
                  } else {
                     int[] dims = new int[]{total, 2};
                     this.hitAreas = (short[][])Array.newInstance(Short.TYPE, dims);
                  }

                  this.labels = new String[total];
                  this.entries = new TaskRecord[total];

                  int i;
                  for(i = 0; i < this.npcData.effects.size(); ++i) {
                     this.entries[i] = (TaskRecord)this.npcData.effects.elementAt(i);
                     // The template index is values[3] of the record.
                     TaskTemplate task = TaskTemplate.byIndex(ByteUtil.getShort(this.entries[i].values, 3));
                     // Each label is the name text of the record's task template.
                     this.labels[i] = ByteUtil.readString(task.texts, TaskTemplate.nameIndex);
                  }

                  System.out.println("size==" + this.npcData.effects.size());

                  // the second list follows the first one
                  for(i = 0; i < this.npcData.items.size(); ++i) {
                     int index = this.firstListSize + i;
                     this.entries[index] = (TaskRecord)this.npcData.items.elementAt(i);
                     TaskTemplate task = TaskTemplate.byIndex(ByteUtil.getShort(this.entries[index].values, 3));
                     this.labels[index] = ByteUtil.readString(task.texts, TaskTemplate.nameIndex);
                  }
               }

               // The list view opens even when npcData is null; labels then stay null and paint
               // draws no rows.
               this.state = 2;
            } else if (ByteUtil.hitTest(x, y, this.hitAreas[1][0], this.hitAreas[1][1], wh[2], wh[3])) {
               System.out.println(" 随便聊聊");
            } else if (ByteUtil.hitTest(x, y, this.hitAreas[2][0], this.hitAreas[2][1], wh[2], wh[3])) {
               this.finished = true;
            }
            break;
         case 2:
         case 3:
         case 4:
         default:
            break;
         case 5:
            if (ByteUtil.hitTest(x, y, this.hitAreas[0][0], this.hitAreas[0][1], this.hitAreas[0][2], this.hitAreas[0][3])) {
               // Adds the selected entry to GameScreen.currentObject before the panel sets
               // finished.
               TaskRecord.acceptTask(GameScreen.currentObject, this.entries[this.selectedIndex]);
               this.finished = true;
            } else if (ByteUtil.hitTest(x, y, this.hitAreas[1][0], this.hitAreas[1][1], this.hitAreas[1][2], this.hitAreas[1][3])) {
               this.finished = true;
            }
      }

      // Every tap is reported as handled, hit or miss.
      return true;
   }

   @Override
   public final Object getValue() {
      return null;
   }

   @Override
   public final boolean onRelease(int x, int y) {
      return true;
   }

   @Override
   public final boolean onPointerPress(int x, int y) {
      short[] wh = GameDataLoader.getUiShort(59);
      TargetEffect te;
      switch (this.state) {
         case 1:
            if (ByteUtil.hitTest(x, y, this.hitAreas[0][0], this.hitAreas[0][1], wh[2], wh[3])) {
               // Feedback draws sprite 60 over the pressed button and is added only when the
               // screen has no effect running, so repeated presses don't stack effects.
               if (!this.screen.hasEffects()) {
                  te = new TargetEffect(x, y, this.hitAreas[0][0], this.hitAreas[0][1], 60, this);
                  this.screen.addEffect(te);
               }
            } else if (ByteUtil.hitTest(x, y, this.hitAreas[1][0], this.hitAreas[1][1], wh[2], wh[3])) {
               if (!this.screen.hasEffects()) {
                  te = new TargetEffect(x, y, this.hitAreas[1][0], this.hitAreas[1][1], 60, this);
                  this.screen.addEffect(te);
               }
            } else if (ByteUtil.hitTest(x, y, this.hitAreas[2][0], this.hitAreas[2][1], wh[2], wh[3]) && !this.screen.hasEffects()) {
               te = new TargetEffect(x, y, this.hitAreas[2][0], this.hitAreas[2][1], 60, this);
               this.screen.addEffect(te);
            }
            break;
         case 2:
            // In the list view the press itself is the action; onTap does nothing in this state.
            for(int i = 0; i < this.hitAreas.length; ++i) {
               // Only the left half of each row (cellWidth >> 1) responds to a press.
               if (ByteUtil.hitTest(x, y, this.hitAreas[i][0], this.hitAreas[i][1], this.cellWidth >> 1, this.cellHeight)) {
                  this.selectedIndex = (byte)(this.scrollOffset + i);
                  // Entries from the first list open the details view; entries from the second
                  // list run TaskRecord.playEvent and close the panel.
                  if (this.firstListSize > 0 && this.selectedIndex < this.firstListSize) {
                     // Resizes first, because setPanelSize resets hitAreas to 3x2; the 2x4 array
                     // made next replaces it with {x, y, w, h} boxes for the two buttons.
                     this.setPanelSize(300, 300);
                     int[] dims = new int[]{2, 4};
                     this.hitAreas = (short[][])Array.newInstance(Short.TYPE, dims);
                     // The details text is the template's description, looked up through values[3]
                     // as in onTap.
                     this.selectedText = ByteUtil.readString(TaskTemplate.byIndex(ByteUtil.getShort(this.entries[this.selectedIndex].values, 3)).texts, TaskTemplate.descIndex);
                     this.textPanel = new PagedText();
                     this.textPanel.setText(this.selectedText, this.width - 50, this.height >> 1);
                     // Text wraps at width - 50, 250 here, inside bounds that leave 15 pixels at
                     // each side, 60 above for the title and 60 below for the buttons: a 270x180
                     // area on this 300x300 panel.
                     this.textPanel.setBounds(new short[]{15, 60, (short)(this.width - 30), (short)(this.height - 120)});
                     this.state = 5;
                     // Leaves the row loop at once, since hitAreas now holds the details layout.
                     break;
                  }

                  TaskRecord.playEvent(this.entries[this.selectedIndex]);
                  this.finished = true;
                  break;
               }
            }
            break;
         case 3:
         case 4:
         default:
            break;
         case 5:
            int w;
            if (ByteUtil.hitTest(x, y, this.hitAreas[0][0], this.hitAreas[0][1], this.hitAreas[0][2], this.hitAreas[0][3])) {
               if (!this.screen.hasEffects()) {
                  // Accept feedback draws sprite 94 at the accept button's corner.
                  te = new TargetEffect(x, y, this.hitAreas[0][0], this.hitAreas[0][1], 94, this);
                  this.screen.addEffect(te);
               }
            } else if (ByteUtil.hitTest(x, y, this.hitAreas[1][0], this.hitAreas[1][1], this.hitAreas[1][2], this.hitAreas[1][3]) && !this.screen.hasEffects()) {
               // The close feedback, sprite 9, is drawn 15 pixels left of and 3 above the stored
               // icon position.
               w = this.hitAreas[1][0] - 15;
               int h = this.hitAreas[1][1] - 3;
               te = new TargetEffect(x, y, w, h, 9, this);
               this.screen.addEffect(te);
            }
            break;
      }

      return true;
   }
}
