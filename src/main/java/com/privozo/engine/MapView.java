/*
 * Loads a tile map from a binary resource, keeps its tiles, collision flags and up to six floors
 * of placed sprites, and draws it each frame around a camera that follows a focus unit. Loading
 * goes through enterMap or changeMap and then loadMap, which parses the file and can create units
 * from floor 0. Depending on renderMode, the whole map is prerendered into one image or the tiles
 * are drawn every frame. render positions the camera and draws background floors with parallax,
 * then effects, then a depth-sorted mix of floor-3 sprites and units, then floor 1 on top. Camera,
 * scroll, drag and shake state are static, so every instance shares them.
 */
package com.privozo.engine;

import com.privozo.data.Bitmap;
import com.privozo.data.GameDataLoader;
import com.privozo.data.Unit;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.com.GameCore;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.ResourceManager;
import com.privozo.util.SpriteDraw;

import java.util.Vector;

public final class MapView {
  // three bytes per cell: tile id, tile frame, collision flag
  public byte[] tileData = null;
  /**
   * Grid size in cells; tileData is row-major, so cell (col, row) starts at byte (row * mapCols +
   * col) * 3.
   */
  public short mapCols;
  public short mapRows;
  /**
   * Static, so loading any map changes the tile size seen by every instance and by the static draw
   * helpers.
   */
  public static short tileWidth;
  public static short tileHeight;
  /**
   * Indexed by floor 0..5; each floor is an array of {spriteId, x, y} rows where x is the left
   * edge and y the bottom line. Floor 0 seeds units, floor 1 draws above units, floors 2, 4 and 5
   * are background, and floor 3 is depth-sorted with units.
   */
  public short[][][] objectLayers = null;
  public static int focusId = 0;
  public Unit focusObject = null;
  /**
   * View origin, recomputed by render from the focus; getCameraX and getCameraY add scrollX/Y and
   * moveDeltaX/Y on top of it.
   */
  public static int viewX = 0;
  public static int viewY = 0;
  public static int scrollX = 0;
  public static int scrollY = 0;
  /**
   * Pending drag set by setDrag; moveCamera folds it into scrollX/Y and then clears it.
   */
  public static int moveDeltaX = 0;
  public static int moveDeltaY = 0;
  public Vector objects = new Vector();
  public Vector spawnList = new Vector();
  public Vector animatedObjects = new Vector();
  /**
   * Values 2 and 3 blit the prerendered mapImage. Mode 3 also bakes floors 5, 4 and 2 into that
   * image instead of drawing them with parallax. Any other value draws the tiles every frame.
   */
  public static byte renderMode = 2;
  public int currentMapId = -1;
  public int pixelWidth = 0;
  public int pixelHeight = 0;
  /**
   * Set by requestRender; renderPending clears it after it rebuilds mapImage.
   */
  public static boolean pendingRender = false;
  public Bitmap mapImage = null;
  public int[] layerTypes = null;
  public short spawnX = 0;
  public short spawnY = 0;
  /**
   * Counts down once per render. While it is above zero, viewY is offset by
   * shakeOffsets[shakeFrame - 1], so it must stay within 0..6 for this six-entry table.
   */
  public static byte shakeFrame = 0;
  public static byte[] shakeOffsets = new byte[] { -8, 0, -5, 0, -3, 0 };
  public static byte fadePhase = 0;
  /**
   * Number of frames left for the full-screen overlay; render draws the overlay and decrements
   * this count.
   */
  public static byte flashFrames = 0;
  public static boolean reverseMode = false;
  public Vector topEffects = new Vector();
  public Vector bottomEffects = new Vector();
  /**
   * Each table is {lo1, hi1, lo2, hi2, lo3} for loadObjects. Ids in [lo1, hi1) and ids of lo3 or
   * more become units built from item data, and ids in [lo2, hi2) become static animated objects.
   * All upper bounds are exclusive.
   */
  public static int[] idRangesVariant04 = new int[] { 1000, 1500, 1500, 1510, 5000 };
  public static int[] idRangesDefault = new int[] { 5000, 5099, 5100, 5199, 5200 };
  public static int[] idRangesVariant07 = new int[] { 5000, 5199, 1500, 1510, 5200 };
  /**
   * When false, floor 3 is baked into mapImage instead of being depth-sorted with units at render
   * time.
   */
  public static boolean objectsEnabled = true;

  /**
   * Starts with a placeholder focus at (0, 0), so render can place the camera before setFocus
   * supplies a real unit.
   */
  public MapView() {
    if (this.focusObject == null) {
      this.focusObject = new Unit();
      this.focusObject.setPosX(0);
      this.focusObject.setPosY(0);
    }
  }

  // insertion sort by the y coordinate, units and layer sprites mixed
  private static Vector sortByY(Vector target) {
    // Stable and in place: an element only moves past entries with a strictly greater y, so
    // equal-y entries keep their order, which puts floor-3 sprites before units as render adds
    // them. Units compare by centre y and sprite rows by index 2. The same vector is returned.
    for (int index = 1; index < target.size(); ++index) {
      int prev = index - 1;
      Object current = target.elementAt(index);
      int currentY = current instanceof Unit ? ((Unit) current).getCenterY() : ((short[]) current)[2];
      int prevY;
      if (target.elementAt(prev) instanceof Unit) {
        prevY = ((Unit) target.elementAt(prev)).getCenterY();
      } else {
        prevY = ((short[]) target.elementAt(prev))[2];
      }

      // Shifts larger predecessors one slot right until a smaller-or-equal y or the front (prev ==
      // -1) is reached; prev + 1 is then the insertion slot.
      while (currentY < prevY) {
        target.setElementAt(target.elementAt(prev), prev + 1);
        --prev;
        if (prev == -1) {
          break;
        }

        if (target.elementAt(prev) instanceof Unit) {
          prevY = ((Unit) target.elementAt(prev)).getCenterY();
        } else {
          prevY = ((short[]) target.elementAt(prev))[2];
        }
      }

      ++prev;
      target.setElementAt(current, prev);
    }

    return target;
  }

  /**
   * Clears the view, the scroll and the shake but leaves moveDeltaX/Y as they are; resetView
   * zeroes the drag and sets a new origin instead.
   */
  public static void resetOffsets() {
    focusId = 0;
    viewX = 0;
    viewY = 0;
    scrollX = 0;
    scrollY = 0;
    shakeFrame = 0;
  }

  /**
   * In absolute mode, -10000 keeps that axis unchanged. For example, moveScroll(50, -10000, false)
   * sets scrollX to 50 and leaves scrollY alone.
   */
  public static void moveScroll(int x, int y, boolean relative) {
    if (relative) {
      scrollX += x;
      scrollY += y;
    } else {
      if (x != -10000) {
        scrollX = x;
      }

      if (y != -10000) {
        scrollY = y;
      }
    }

  }

  /**
   * Header layout as read: tile width and height are unsigned bytes at 7 and 8, column and row
   * counts are shorts at 9 and 11, the layer count is at 13, and that many ints follow from 14.
   * With 2 layer ints the tile block starts at 22, and a 10 x 5 map takes 150 bytes, so any object
   * section begins at 172. A null read goes to ByteUtil.onLoadError and leaves the current map as
   * it was.
   */
  private void loadMap(int mapId, boolean withObjects) {
    byte[] data = ResourceManager.readBytes("/map/" + mapId + ".map");
    if (data != null) {
      this.currentMapId = mapId;
      tileWidth = (short)(data[7] & 255);
      tileHeight = (short)(data[8] & 255);
      this.mapCols = ByteUtil.readShort(data, 9);
      this.mapRows = ByteUtil.readShort(data, 11);
      this.pixelWidth = this.mapCols * tileWidth;
      this.pixelHeight = this.mapRows * tileHeight;
      int layerCount = data[13];
      int offset = 14;
      int[] layers = new int[layerCount];

      for (int i = 0; i < layerCount; ++i) {
        layers[i] = ByteUtil.readInt(data, offset);
        offset += 4;
      }

      // The first of these ints is later used as the fill colour behind the tiles.
      this.layerTypes = layers;
      int tileBytes = this.mapCols * this.mapRows * 3;
      this.tileData = new byte[tileBytes];
      System.arraycopy(data, offset, this.tileData, 0, tileBytes);
      offset += this.tileData.length;
      // Trailing bytes form the object section. It starts with a count of header ints, and
      // header[0] is the number of floor groups. Each group is a count and a floor index, followed
      // by count triples of shorts. Without this section every floor stays null.
      if (offset < data.length) {
        byte headerCount = data[offset];
        ++offset;
        int[] header = new int[headerCount];

        for (int i = 0; i < headerCount; ++i) {
          header[i] = ByteUtil.readInt(data, offset);
          offset += 4;
        }

        this.objectLayers = new short[6][][];

        for (int group = 0; group < header[0]; ++group) {
          short count = ByteUtil.readShort(data, offset);
          short floor = ByteUtil.readShort(data, offset + 2);
          System.out.println("floor = " + floor);
          // The floor value indexes the array directly, so the file must keep it within 0..5.
          this.objectLayers[floor] = new short[count][3];
          offset += 4;

          for (int i = 0; i < count; ++i) {
            short spriteId = ByteUtil.readShort(data, offset);
            offset += 2;
            this.objectLayers[floor][i][0] = spriteId;
            short x = ByteUtil.readShort(data, offset);
            offset += 2;
            this.objectLayers[floor][i][1] = x;
            short y = ByteUtil.readShort(data, offset);
            offset += 2;
            this.objectLayers[floor][i][2] = y;
          }
        }
      } else {
        this.objectLayers = new short[6][][];
      }

      // The cache and the render come after objectLayers is filled, because renderPending may bake
      // floors into mapImage.
      MapCache.load(this.tileData, this.mapCols, this.mapRows);
      this.requestRender();
      // Scans collision flags row by row. Each cell flagged 2 moves spawnX/Y to that cell's
      // top-left pixel, so the last such cell in row-major order wins.
      for (int row = 0; row < this.mapRows; ++row) {
        System.out.println();

        for (int col = 0; col < this.mapCols; ++col) {
          int cell = this.mapCols * row + col;
          System.out.print(this.tileData[cell * 3 + 2]);
          System.out.print("");
          if (this.tileData[cell * 3 + 2] == 2) {
            this.spawnX = (short)(tileWidth * col);
            this.spawnY = (short)(tileHeight * row);
          }
        }
      }

      System.out.println();

      // Game logic is notified after the tiles are in place but before the floor-0 units are
      // created.
      if (GameScreen.gameLogic != null) {
        GameScreen.gameLogic.onRefresh();
      }

      if (withObjects) {
        this.loadObjects(withObjects);
      }

    } else {
      ByteUtil.onLoadError();
    }
  }

  /**
   * Builds the whole map once into mapImage and clears pendingRender. The image is created when
   * none exists yet or when its size differs from the map's.
   */
  private static void renderPending(MapView map) {
    if (pendingRender) {
      if (map.mapImage == null || map.mapImage.getWidth() != map.pixelWidth || map.mapImage.getHeight() != map.pixelHeight) {
        map.mapImage = ResourceManager.createImage(map.pixelWidth, map.pixelHeight);
      }

      Graphics graphics = ResourceManager.getGraphics(map.mapImage);
      // Fills the whole image with the first layer int, so cells that drawTiles skips (tile id 2)
      // show that colour.
      graphics.setColor(map.layerTypes[0]);
      SpriteDraw.setViewport(graphics, map.pixelWidth, map.pixelHeight);
      SpriteDraw.fillRect(graphics, 0, 0, map.pixelWidth, map.pixelHeight);
      // fullMap draws every cell at its absolute pixel position, whatever the screen shows.
      map.drawTiles(graphics, 0, 0, true);
      if (renderMode == 3) {
        map.drawLayerObjects(graphics, 5, 0, 0, true);
        map.drawLayerObjects(graphics, 4, 0, 0, true);
        map.drawLayerObjects(graphics, 2, 0, 0, true);
      }

      // With objects disabled, floor 3 is baked here, because render then skips depth-sorting it.
      if (!objectsEnabled) {
        System.out.println("=================beSort==================");
        map.drawLayerObjects(graphics, 3, 0, 0, true);
      }

      ResourceManager.releaseGraphics(graphics);
      pendingRender = false;
    }

  }

  /**
   * Draws each {spriteId, x, y} row of one floor; a missing or out-of-range floor draws nothing.
   * render passes scaled offsets here to get parallax.
   */
  private void drawLayerObjects(Graphics graphics, int layer, int offsetX, int offsetY, boolean prerender) {
    if (this.objectLayers != null && layer < this.objectLayers.length && this.objectLayers[layer] != null) {
      for (int i = 0; i < this.objectLayers[layer].length; ++i) {
        drawSprite(graphics, this.objectLayers[layer][i][0], offsetX, offsetY, prerender, this.objectLayers[layer][i][1], this.objectLayers[layer][i][2]);
      }

    }
  }

  private static void drawSprite(Graphics graphics, int spriteId, int offsetX, int offsetY, boolean prerender, int x, int baseY) {
    // Sprite ids map to image slots and a flip value. Ids 1000..1099 and plain ids add 2000. Ids
    // 2001..3000 use id + 1000 with flip 2, and ids above 3000 use the id itself with flip 1. For
    // example, 2500 and 3500 both load slot 3500, flipped differently.
    byte flip = 0;
    int imageId = spriteId + 2000;
    if (spriteId >= 1000 && spriteId < 1100) {
      imageId = spriteId + 2000;
    } else if (spriteId > 2000 && spriteId <= 3000) {
      flip = 2;
      imageId = spriteId + 2000 - 1000;
    } else if (spriteId > 3000) {
      flip = 1;
      imageId = spriteId + 2000 - 2000;
    }

    // An index entry describes a region of a shared sheet: entry[0] + 2000 is the sheet slot, and
    // entries 1..4 are the source x, y, width and height. The sprite is drawn with its bottom at
    // baseY.
    if (GameDataLoader.spriteIndex != null && GameDataLoader.spriteIndex[imageId] != null) {
      short[] entry = GameDataLoader.spriteIndex[imageId];
      short drawX = (short)x;
      short drawY = (short)(baseY - entry[4]);
      Bitmap image = GameDataLoader.loadCompressedImage(entry[0] + 2000, graphics);
      // Prerendering draws without a visibility check; screen drawing also skips sprites that miss
      // the screen rectangle.
      if (prerender) {
        SpriteDraw.clipRect(graphics, drawX - offsetX, drawY - offsetY, entry[3], entry[4], false);
        SpriteDraw.drawImageFlip(graphics, image, drawX - offsetX, drawY - offsetY, entry[1], entry[2], entry[3], entry[4], flip, 255);
      } else {
        SpriteDraw.clipRect(graphics, drawX - offsetX, drawY - offsetY, entry[3], entry[4], true);
        if (ByteUtil.intersects(drawX - offsetX, drawY - offsetY, entry[3], entry[4], 0, 0, GameManager.screenWidth, GameManager.screenHeight)) {
          SpriteDraw.drawImageFlip(graphics, image, drawX - offsetX, drawY - offsetY, entry[1], entry[2], entry[3], entry[4], flip, 255);
        }
      }
    } else {
      // Without an index entry the sprite is a whole standalone image, drawn bottom-aligned at
      // baseY; if the load fails, nothing is drawn.
      Bitmap image = GameDataLoader.loadImage(imageId, graphics);
      if (image != null && image.getImage() != null) {
        short drawX = (short)x;
        short drawY = (short)(baseY - image.getHeight());
        if (prerender) {
          SpriteDraw.clipRect(graphics, drawX - offsetX, drawY - offsetY, image.getWidth(), image.getHeight(), false);
          SpriteDraw.drawImageFlip(graphics, image, drawX - offsetX, drawY - offsetY, 0, 0, image.getWidth(), image.getHeight(), flip, 255);
        } else {
          SpriteDraw.clipRect(graphics, drawX - offsetX, drawY - offsetY, image.getWidth(), image.getHeight(), true);
          if (ByteUtil.intersects(drawX - offsetX, drawY - offsetY, image.getWidth(), image.getHeight(), 0, 0, GameManager.screenWidth, GameManager.screenHeight)) {
            SpriteDraw.drawImageFlip(graphics, image, drawX - offsetX, drawY - offsetY, 0, 0, image.getWidth(), image.getHeight(), flip, 255);
          }
        }
      }

    }
  }

  /**
   * Columns and rows run from offset / tile size to (screen + offset) / tile size + 1, capped at
   * the grid in screen mode. For example, 16 px tiles, offset 40 and a 240 px screen give columns
   * 2..17. In fullMap mode the end is one past the grid; the index check skips cells beyond
   * tileData, and the region clip keeps draws inside the map image.
   */
  private void drawTiles(Graphics graphics, int offsetX, int offsetY, boolean fullMap) {
    int startCol = offsetX / tileWidth;
    int startRow = offsetY / tileHeight;
    if (startCol < 0) {
      startCol = 0;
    }

    int endRow = (GameManager.screenHeight + offsetY) / tileHeight + 1;
    if (fullMap) {
      endRow = this.pixelHeight / tileHeight + 1;
    } else if (endRow > this.mapRows) {
      endRow = this.mapRows;
    }

    int endCol = (GameManager.screenWidth + offsetX) / tileWidth + 1;
    if (fullMap) {
      endCol = this.pixelWidth / tileWidth + 1;
    } else if (endCol > this.mapCols) {
      endCol = this.mapCols;
    }

    for (int row = startRow < 0 ? 0 : startRow; row < endRow; ++row) {
      for (int col = startCol; col < endCol; ++col) {
        int cell = this.mapCols * row + col;
        if (cell * 3 <= this.tileData.length - 1) {
          int tile = this.tileData[cell * 3];
          // Tile id 2 is never drawn, so the background fill shows through.
          if (tile != 2) {
            if (GameDataLoader.spriteIndex != null && GameDataLoader.spriteIndex[tile + 2000] != null) {
              short[] entry = GameDataLoader.spriteIndex[tile + 2000];
              int frame;
              // The frame byte is unsigned and 1-based: 0xFF reads as -1 and gives frame 254,
              // while 6 gives frame 5.
              if (this.tileData[cell * 3 + 1] < 0) {
                frame = 256 + this.tileData[cell * 3 + 1] - 1;
              } else {
                frame = this.tileData[cell * 3 + 1] - 1;
              }

              // Frames run left to right across a sheet entry[3] pixels wide. With a 64 px entry
              // and 16 px tiles there are 4 frames per row, so frame 5 sits at row 1, column 1:
              // srcX 16 and srcY one tile height down, both offset by the entry's own origin.
              int frameRow = frame / (entry[3] / tileWidth);
              int srcX = frame % (entry[3] / tileWidth) * tileWidth;
              int srcY = frameRow * tileHeight;
              int drawX = col * tileWidth;
              int drawY = row * tileHeight;
              Bitmap image = GameDataLoader.loadCompressedImage(entry[0] + 2000, graphics);
              if (!fullMap) {
                SpriteDraw.clipRect(graphics, drawX - offsetX, drawY - offsetY, tileWidth, tileHeight, true);
                if (ByteUtil.intersects(drawX - offsetX, drawY - offsetY, tileWidth, tileHeight, 0, 0, GameManager.screenWidth, GameManager.screenHeight)) {
                  SpriteDraw.drawImageFlip(graphics, image, drawX - offsetX, drawY - offsetY, entry[1] + srcX, entry[2] + srcY, tileWidth, tileHeight, (byte)0, 255);
                }
              } else {
                SpriteDraw.clipRectInRegion(graphics, drawX - offsetX, drawY - offsetY, tileWidth, tileHeight, 0, 0, this.pixelWidth, this.pixelHeight, false);
                SpriteDraw.drawImageFlip(graphics, image, drawX - offsetX, drawY - offsetY, entry[1] + srcX, entry[2] + srcY, tileWidth, tileHeight, (byte)0, 255);
              }
            } else {
              // Fallback: the tile id plus 2000 names a standalone image, which serves as its own
              // frame sheet from its top-left corner.
              tile += 2000;
              Bitmap image = GameDataLoader.loadImage(tile, graphics);
              if (image != null && image.getImage() != null) {
                int frame;
                if (this.tileData[cell * 3 + 1] < 0) {
                  frame = 256 + this.tileData[cell * 3 + 1] - 1;
                } else {
                  frame = this.tileData[cell * 3 + 1] - 1;
                }

                int frameRow = frame / (image.getWidth() / tileWidth);
                int srcX = frame % (image.getWidth() / tileWidth) * tileWidth;
                int srcY = frameRow * tileHeight;
                int drawX = tileWidth * col - offsetX;
                int drawY = tileHeight * row - offsetY;
                if (fullMap) {
                  SpriteDraw.clipRectInRegion(graphics, drawX, drawY, tileWidth, tileHeight, 0, 0, this.pixelWidth, this.pixelHeight, false);
                } else {
                  SpriteDraw.clipRect(graphics, drawX, drawY, tileWidth, tileHeight);
                }

                SpriteDraw.drawImageFlip(graphics, image, drawX, drawY, srcX, srcY, tileWidth, tileHeight, (byte)0, 255);
              }
            }
          }
        }
      }
    }

  }

  /**
   * Makes two passes over the sorted list. The first draws status overlays for units flagged
   * SHOW_STATUS. The second draws sprites and units in list order, so later entries (larger y)
   * cover earlier ones and the overlays. Units of TYPE 11 are left out of both passes.
   */
  private static void drawObjectList(Graphics graphics, Vector list, int camX, int camY) {
    if (list.size() != 0) {
      for (int i = 0; i < list.size(); ++i) {
        Object element = list.elementAt(i);
        if (element instanceof Unit) {
          Unit unit = (Unit)element;
          if (ByteUtil.getByte(unit.flags, Unit.TYPE) != 11 && ByteUtil.getFlag(unit.flags, Unit.SHOW_STATUS)) {
            // onExit runs on each such unit right before its status is drawn, once per frame.
            unit.getCenterX();
            unit.getCenterY();
            unit.onExit();
            unit.drawStatus(graphics, unit.getCenterX() - camX, unit.getCenterY() - camY);
          }
        }
      }

      for (int i = 0; i < list.size(); ++i) {
        Object element = list.elementAt(i);
        if (element instanceof short[]) {
          short[] sprite = (short[])element;
          drawSprite(graphics, sprite[0], camX, camY, false, sprite[1], sprite[2]);
        } else if (element instanceof Unit) {
          Unit unit = (Unit)element;
          if (ByteUtil.getByte(unit.flags, Unit.TYPE) != 11) {
            unit.render(graphics, unit.getCenterX() - camX, unit.getCenterY() - camY);
          }
        }
      }

    }
  }

  /**
   * Turns floor-0 rows into units, using the id table that GameCore.fileTag selects. With the
   * default table, 5000..5098 become TYPE 2, FACTION 0 units with no target. 5100..5198 become
   * TYPE 11 objects that also join animatedObjects. 5200 and up become TYPE 3, FACTION 3 units
   * when item data is found. 5099, 5199 and ids below 5000 are skipped. When create is false, only
   * the TYPE 11 objects are added, to the existing lists.
   */
  private void loadObjects(boolean create) {
    if (this.objectLayers[0] != null) {
      if (create) {
        this.objects = new Vector();
        this.animatedObjects = new Vector();
      }

      int[] ranges = idRangesDefault;
      if (GameCore.fileTag.equals("04")) {
        ranges = idRangesVariant04;
      } else if (GameCore.fileTag.equals("07")) {
        ranges = idRangesVariant07;
      }

      for (int i = 0; i < this.objectLayers[0].length; ++i) {
        short typeId = this.objectLayers[0][i][0];
        Unit unit = new Unit();
        System.out.println("\u602a\u7269\u6570\u636eID-- " + typeId + "     " + this.objectLayers[0][i][1] + "   " + this.objectLayers[0][i][2]);
        Unit created;
        if (typeId >= ranges[0] && typeId < ranges[1]) {
          if (!create) {
            continue;
          }

          created = GameDataLoader.applyItem(unit, GameDataLoader.findByType(typeId));
          ByteUtil.setByte(created.flags, Unit.TYPE, (byte)2);
          ByteUtil.setByte(created.flags, Unit.FACTION, (byte)0);
          ByteUtil.setShort(created.attrs, Unit.TARGET_ID, (short)-1);
        } else {
          if (typeId >= ranges[2] && typeId < ranges[3]) {
            ByteUtil.setByte(unit.flags, Unit.TYPE, (byte)11);
            ByteUtil.setShort(unit.attrs, Unit.STATE, (short)0);
            positionObject(unit, this.objectLayers[0][i][1], this.objectLayers[0][i][2]);
            ByteUtil.setInt(unit.stats, Unit.ID, typeId);
            ByteUtil.setShort(unit.attrs, Unit.MAP_ID, (short)this.currentMapId);
            this.objects.addElement(unit);
            this.animatedObjects.addElement(unit);
            continue;
          }

          if (typeId < ranges[4] || !create) {
            continue;
          }

          created = GameDataLoader.applyItem(unit, GameDataLoader.findByType(typeId));
          if (created == null) {
            continue;
          }

          ByteUtil.setByte(created.flags, Unit.FACTION, (byte)3);
          ByteUtil.setByte(created.flags, Unit.TYPE, (byte)3);
        }

        positionObject(created, this.objectLayers[0][i][1], this.objectLayers[0][i][2]);
        // Created units get the id typeId * 1000 + row index, so type 5003 at row 7 becomes
        // 5003007 and several units of one type stay distinct. TYPE 11 objects keep the bare
        // typeId.
        ByteUtil.setInt(created.stats, Unit.ID, typeId * 1000 + i);
        ByteUtil.setShort(created.attrs, Unit.MAP_ID, (short)this.currentMapId);
        this.objects.addElement(created);
      }
    }
  }

  /**
   * Camera x is the view origin from render, plus scroll, plus the pending drag; getCameraY
   * mirrors this for y.
   */
  public static int getCameraX() {
    return viewX + scrollX + moveDeltaX;
  }

  /**
   * Places the view at (x, y) and zeroes scroll and drag; render recomputes viewX/viewY from the
   * focus when the map exceeds the view.
   */
  public static void resetView(int x, int y) {
    moveDeltaY = 0;
    moveDeltaX = 0;
    scrollY = 0;
    scrollX = 0;
    viewX = x;
    viewY = y;
  }

  /**
   * A map x is the sprite's left edge, so the unit's x becomes that value plus half its width,
   * while y stays its base line. The resulting centre is stored as HOME_X/HOME_Y. Units other than
   * TYPE 11 pass through prepareState first, and the unit it returns is the one positioned.
   */
  private static void positionObject(Unit unit, int x, int y) {
    unit.resetState();
    if (ByteUtil.getByte(unit.flags, Unit.TYPE) != 11) {
      unit = GameDataLoader.prepareState(unit);
    }

    unit.setPosX(unit.getWidth() / 2 + x);
    unit.setPosY(y);
    ByteUtil.setInt(unit.stats, Unit.HOME_X, unit.getCenterX());
    ByteUtil.setInt(unit.stats, Unit.HOME_Y, unit.getCenterY());
  }

  public static int getCameraY() {
    return viewY + scrollY + moveDeltaY;
  }

  /**
   * On Gdx the rebuild waits for the next render call, which runs renderPending there; other
   * platforms rebuild mapImage at once. Modes other than 2 and 3 need no image.
   */
  private void requestRender() {
    if (renderMode == 2 || renderMode == 3) {
      pendingRender = true;
      if (!GameCore.platformName.equals("Gdx")) {
        renderPending(this);
      }
    }

  }

  /**
   * Returns 1 only for collision flag 1. There is no bounds check, so col and row must lie inside
   * the grid.
   */
  public final byte isSolidTile(int col, int row) {
    int cell = this.mapCols * row + col;
    return this.tileData[cell * 3 + 2] != 1 ? (byte)0 : (byte)1;
  }

  /**
   * Returns 1 when the pixel point is outside the map or on a cell with collision flag 1, and 0
   * otherwise; units with NO_CLIP always get 0. For example, with 16 px tiles and 10 columns, x 35
   * and y 20 give cell 2 + 1 * 10 = 12.
   */
  public final byte canMoveTo(Unit unit, int x, int y) {
    boolean blocked = false;
    byte result;
    if (!ByteUtil.getFlag(unit.flags, Unit.NO_CLIP)) {
      if (x < 0) {
        blocked = true;
      } else if (x >= this.pixelWidth) {
        blocked = true;
      } else if (y < 0) {
        blocked = true;
      } else if (y >= this.pixelHeight) {
        blocked = true;
      } else {
        int cell = x / tileWidth + y / tileHeight * this.mapCols;
        if (this.tileData[cell * 3 + 2] == 1) {
          blocked = true;
        }
      }

      result = (byte)(blocked ? 1 : 0);
    } else {
      result = 0;
    }

    return result;
  }

  /**
   * Reloads the tiles without creating objects, so the existing units stay as they are.
   */
  public final void changeMap(int mapId) {
    this.currentMapId = mapId;
    this.loadMap(mapId, false);
  }

  /**
   * A null unit clears the focus but keeps the old focusId. The scroll resets so the camera
   * returns to the focus.
   */
  public final void setFocus(Unit unit) {
    this.focusObject = unit;
    if (unit != null) {
      focusId = ByteUtil.getInt(unit.stats, Unit.ID);
    }

    scrollX = 0;
    scrollY = 0;
  }

  /**
   * Draws only the tiles for the given offset, with no objects or effects.
   */
  public final void draw(Graphics graphics, int offsetX, int offsetY) {
    this.drawTiles(graphics, offsetX, offsetY, false);
  }

  /**
   * Returns false and fills with colour 0 when no map has been loaded, that is, when layerTypes is
   * null.
   */
  public final boolean render(Graphics graphics) {
    if (this.layerTypes != null) {
      if (GameCore.platformName.equals("Gdx")) {
        renderPending(this);
      }

      if (this.focusObject != null) {
        int focusX = this.focusObject.getCenterX();
        int focusY = this.focusObject.getCenterY();
        int viewWidth = GameManager.screenWidth;
        int viewHeight = GameManager.screenHeight;
        // The visible size is scaled by 100 / maxBar; for example, a 240 px screen with
        // maxBarWidth 80 gives 300.
        if (GameManager.maxBarWidth != 100) {
          viewWidth = viewWidth * 100 / GameManager.maxBarWidth;
        }

        if (GameManager.maxBarHeight != 100) {
          viewHeight = viewHeight * 100 / GameManager.maxBarHeight;
        }

        // Centres the focus but clamps at the edges. With an 800 px map and a 240 px view, focus x
        // 100 gives 0, 780 gives 560, and 400 gives 280. A map no wider than the view leaves viewX
        // unchanged. The vertical test uses >=, so an exactly screen-tall map is still clamped,
        // and it also adds the shake offset.
        if (this.pixelWidth > viewWidth) {
          if (focusX < viewWidth / 2) {
            viewX = 0;
          } else if (this.pixelWidth - focusX < viewWidth / 2) {
            viewX = this.pixelWidth - viewWidth;
          } else {
            viewX = focusX - viewWidth / 2;
          }
        }

        if (this.pixelHeight >= viewHeight) {
          if (focusY < viewHeight / 2) {
            viewY = 0;
          } else if (this.pixelHeight - focusY < viewHeight / 2) {
            viewY = this.pixelHeight - viewHeight;
          } else {
            viewY = focusY - viewHeight / 2;
          }

          if (shakeFrame > 0) {
            viewY += shakeOffsets[shakeFrame - 1];
          }
        }
      }

      int camX = getCameraX();
      int camY = getCameraY();
      SpriteDraw.fillClippedRect(graphics, 0, 0, this.pixelWidth, this.pixelHeight, this.layerTypes[0]);
      // Other modes draw the tiles live, or delegate to GameCore.renderer when one is set. Modes 2
      // and 3 copy only the screen-sized region of mapImage at the camera offset.
      if (renderMode != 2 && renderMode != 3) {
        if (GameCore.renderer != null) {
          GameCore.renderer.drawMap(this, graphics, camX, camY);
        } else {
          this.drawTiles(graphics, camX, camY, false);
        }
      } else {
        SpriteDraw.clipRect(graphics, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
        SpriteDraw.drawImageRegion(graphics, this.mapImage, 0, 0, camX, camY, GameManager.screenWidth, GameManager.screenHeight);
      }

      // background layers scroll at different speeds
      if (renderMode != 3) {
        // Floor 5 moves at a tenth and floor 4 at half the horizontal camera speed, while floor 2
        // moves with it. All three follow the camera fully vertically. Mode 3 skips them because
        // they are already baked.
        this.drawLayerObjects(graphics, 5, camX / 10, camY, false);
        this.drawLayerObjects(graphics, 4, camX / 2, camY, false);
        this.drawLayerObjects(graphics, 2, camX, camY, false);
      }

      // Static TYPE 11 objects draw their current action here, below the effects and the sorted
      // units.
      if (!this.animatedObjects.isEmpty()) {
        for (int i = 0; i < this.animatedObjects.size(); ++i) {
          Unit unit = (Unit)this.animatedObjects.elementAt(i);
          if (unit.currentAction != null) {
            unit.currentAction.renderAt(graphics, unit.getCenterX() - camX, unit.getCenterY() - camY, (byte)0);
          }
        }
      }

      // Effects draw every frame but advance only when holdCounter is a multiple of 3, so they
      // animate at a third of the frame rate. The top list draws before the bottom list.
      if (this.topEffects != null && this.topEffects.size() > 0) {
        for (int i = 0; i < this.topEffects.size(); ++i) {
          Actor effect = (Actor)this.topEffects.elementAt(i);
          effect.renderAt(graphics, effect.getX() - camX, effect.getY() - camY, (byte)0);
          if (GameManager.holdCounter % 3 == 0) {
            effect.update();
          }
        }
      }

      if (this.bottomEffects != null && this.bottomEffects.size() > 0) {
        for (int i = 0; i < this.bottomEffects.size(); ++i) {
          Actor effect = (Actor)this.bottomEffects.elementAt(i);
          effect.renderAt(graphics, effect.getX() - camX, effect.getY() - camY, (byte)0);
          if (GameManager.holdCounter % 3 == 0) {
            effect.update();
          }
        }
      }

      // Test mode draws a rectangle through drawRectMode; otherwise a coloured rectangle covers
      // the screen. Either way, one flash frame is used per render.
      if (flashFrames > 0) {
        if (GameCore.testMode) {
          SpriteDraw.drawRectMode(graphics, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 200);
        } else {
          SpriteDraw.drawColoredRect(graphics, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 9);
        }

        --flashFrames;
      }

      // collect the visible layer sprites and units for depth sorting
      Vector visible = new Vector();
      if (this.objectLayers != null && 3 < this.objectLayers.length && this.objectLayers[3] != null && objectsEnabled) {
        for (int i = 0; i < this.objectLayers[3].length; ++i) {
          int spriteId = this.objectLayers[3][i][0];
          Bitmap image;
          // Floor-3 sprites are culled by the size of the standalone image in the same slot that
          // drawSprite picks (2001..3000 map to id + 1000, above 3000 to the id itself). Sprites
          // whose image does not load are dropped.
          if (spriteId < 1000 || spriteId >= 1100) {
            if (spriteId > 2000 && spriteId <= 3000) {
              spriteId += 2000;
              image = GameDataLoader.loadImage(spriteId - 1000, graphics);
            } else if (spriteId > 3000) {
              spriteId += 2000;
              image = GameDataLoader.loadImage(spriteId - 2000, graphics);
            } else {
              spriteId += 2000;
              image = GameDataLoader.loadImage(spriteId, graphics);
            }
          } else {
            spriteId += 2000;
            image = GameDataLoader.loadImage(spriteId, graphics);
          }

          if (image != null && image.getImage() != null && ByteUtil.intersects(this.objectLayers[3][i][1] - camX, (short)(this.objectLayers[3][i][2] - image.getHeight()) - camY,
              image.getWidth(), image.getHeight(), 0, 0, GameManager.screenWidth, GameManager.screenHeight)) {
            visible.addElement(this.objectLayers[3][i]);
          }
        }
      }

      // Each unit is added at most once. When several tests match, the first one that matches
      // decides.
      for (int i = 0; i < this.objects.size(); ++i) {
        Unit unit = (Unit)this.objects.elementAt(i);
        // Units without an action are culled as a single point; those with one use a box centred
        // on x and rising from the base line. Off-screen units with projectiles in flight are
        // still kept.
        if (unit.currentAction == null) {
          if (ByteUtil.intersects(unit.getCenterX() - camX, unit.getCenterY() - camY, 1, 1, 0, 0, GameManager.screenWidth, GameManager.screenHeight)) {
            visible.addElement(unit);
          }
        } else if (ByteUtil.intersects(unit.getCenterX() - camX - unit.getWidth() / 2, unit.getCenterY() - camY - unit.getHeight(), unit.getWidth(), unit.getHeight(), 0, 0, GameManager.screenWidth, GameManager.screenHeight)) {
          visible.addElement(unit);
        } else if (unit.projectiles.size() > 0) {
          visible.addElement(unit);
        }
      }

      // Sorting by y lets nearer entries overlap farther ones. Floor 1 then covers everything, and
      // the shake counter advances once per rendered frame.
      drawObjectList(graphics, sortByY(visible), camX, camY);
      this.drawLayerObjects(graphics, 1, camX, camY, false);
      if (shakeFrame > 0) {
        --shakeFrame;
      }

      return true;
    } else {
      SpriteDraw.fillClippedRect(graphics, 0, 0, this.pixelWidth, this.pixelHeight, 0);
      return false;
    }
  }

  /**
   * Reads the collision flag under the unit's position; positions past the right or bottom edge
   * count as 1.
   */
  public final byte getTileUnder(Unit unit) {
    int x = unit.getPosX();
    int y = unit.getPosY();
    byte result;
    if (x / tileWidth < this.mapCols && y / tileHeight < this.mapRows) {
      result = this.tileData[(x / tileWidth + y / tileHeight * this.mapCols) * 3 + 2];
    } else {
      result = 1;
    }

    return result;
  }

  /**
   * When GameCore.currentIndex is 1 and the map changes, image slots 2000..3999, the range this
   * class loads map images into, are dropped so the new map's images load fresh. Normally,
   * re-entering the same map only repeats the resize; reverseMode reloads it every time. loadMap
   * then rebuilds objects and animatedObjects.
   */
  public final void enterMap(int mapId) {
    if (GameCore.currentIndex == 1 && this.currentMapId != mapId) {
      for (int i = 2000; i < 4000; ++i) {
        if (GameDataLoader.images[i] != null) {
          GameDataLoader.images[i].recycle();
        }

        GameDataLoader.images[i] = null;
      }
    }

    if (!reverseMode) {
      if (this.currentMapId != mapId) {
        this.currentMapId = mapId;
        if (!this.objects.isEmpty()) {
          this.objects.removeAllElements();
        }

        if (!this.animatedObjects.isEmpty()) {
          this.animatedObjects.removeAllElements();
        }

        this.loadMap(mapId, true);
      }
    } else {
      this.loadMap(mapId, true);
    }

    if (GameManager.getInstance().windowHandler != null) {
      GameManager.getInstance().windowHandler.onResize(this.pixelWidth, this.pixelHeight);
    }

  }

  /**
   * Clamps the drag so the camera stays inside the map. For example, with viewX 100, scrollX 0 and
   * dx -150, moveDeltaX becomes -100, putting the camera at 0. The far edge is clamped to the map
   * size minus the screen size.
   */
  public final void setDrag(int dx, int dy) {
    moveDeltaX = dx;
    moveDeltaY = dy;
    if (scrollX + dx + viewX < 0) {
      moveDeltaX = -scrollX - viewX;
    } else if (scrollX + viewX + dx + GameManager.screenWidth >= this.pixelWidth) {
      moveDeltaX = this.pixelWidth - viewX - scrollX - GameManager.screenWidth;
    }

    if (scrollY + dy + viewY < 0) {
      moveDeltaY = -scrollY - viewY;
    } else if (scrollY + viewY + dy + GameManager.screenHeight >= this.pixelHeight) {
      moveDeltaY = this.pixelHeight - viewY - scrollY - GameManager.screenHeight;
    }

  }

  /**
   * Folds the pending drag into scroll and clears it. Scroll alone is clamped to 0..map size minus
   * screen size, so an 800 px map with a 240 px screen keeps scrollX within 0..560.
   */
  public final void moveCamera() {
    scrollX += moveDeltaX;
    scrollY += moveDeltaY;
    if (scrollX < 0) {
      scrollX = 0;
    } else if (scrollX + GameManager.screenWidth >= this.pixelWidth) {
      scrollX = this.pixelWidth - GameManager.screenWidth;
    }

    if (scrollY < 0) {
      scrollY = 0;
    } else if (scrollY + GameManager.screenHeight >= this.pixelHeight) {
      scrollY = this.pixelHeight - GameManager.screenHeight;
    }

    moveDeltaX = 0;
    moveDeltaY = 0;
  }
}
