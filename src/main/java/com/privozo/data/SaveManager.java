/*
 * Serializes the whole game state into save slots and rebuilds a running game from them. saveSlot
 * writes a fixed sequence of length-prefixed sections (map id, global data, task queue, layers,
 * map records, events, plot ids, units, then cached units of other levels), and loadGame reads
 * that sequence back in the same order. packPackedData/readPackedData and packUnit/readUnit are
 * the matching pairs for the nested records. The readers share one cursor, the static readOffset,
 * which each reader sets past what it consumed and the caller then copies back. Slot labels live
 * in slotInfo and are persisted as one text record.
 */
package com.privozo.data;

import com.privozo.engine.Actor;
import com.privozo.engine.SpriteActor;
import com.privozo.engine.anim.AnimData;
import com.privozo.engine.anim.AnimationPlayer;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.com.GameCore;
import com.privozo.util.ByteUtil;
import com.privozo.util.ResourceManager;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public final class SaveManager {
  /**
   * One row per slot: [0] is the saved map id as text, or null for an empty slot; [1] is the time
   * label that saveSlot writes.
   */
  public static String[][] slotInfo = new String[5][2];
  public static byte[] signature = new byte[] {7, 7, 7, 8};
  // Offset just past the last record read by readPackedData or readUnit.
  public static int readOffset = 0;
  public static int counter = 0;

  /**
   * Joins every slot into one string of the form "mapId/label|", so two filled slots and three
   * empty ones give five pipe-terminated entries. An empty slot writes a placeholder text and "1"
   * in place of its two fields.
   */
  private static void saveSlotIndex() {
    if (slotInfo == null) {
      return;
    } else {
      StringBuffer result = new StringBuffer();

      for (int i = 0; i < slotInfo.length; ++i) {
        if (slotInfo[i][0] != null) {
          result.append(slotInfo[i][0]);
        } else {
          result.append("无记录");
        }

        result.append("/");
        if (slotInfo[i][0] != null) {
          result.append(slotInfo[i][1]);
        } else {
          result.append("1");
        }

        result.append("|");
      }

      ResourceManager.saveText("kg_" + GameCore.fileTag, result.toString());
    }
  }

  /**
   * Writes the current game to the given slot, either through GameCore.dataStore or as a byte
   * record named from fileTag and the slot number. The order of the sections below is the file
   * format; loadGame reads them back in exactly this order, so any change must be made on both
   * sides.
   */
  public static void saveSlot(int slot) {
    // When a dataStore is present and does not report the slot as another record, it does the
    // whole save and no byte record or slot label is written here.
    if (GameCore.dataStore != null && !GameCore.dataStore.isOtherRecord(slot)) {
      GameCore.dataStore.save();
    } else {
      // Every section goes into this Vector as a separate byte array and is joined only at the
      // end, so a count can be added before the items it counts.
      Vector blocks = new Vector();
      blocks.addElement(ByteUtil.packShort(GameScreen.currentLevel.currentMapId));
      blocks.addElement(packPackedData(GameScreen.saveData));
      int i;
      if (GameDataLoader.queue != null && GameDataLoader.queue.size() > 0) {
        blocks.addElement(ByteUtil.packShort(GameDataLoader.queue.size()));
        for (i = 0; i < GameDataLoader.queue.size(); ++i) {
          blocks.addElement(packPackedData(((TaskRecord) GameDataLoader.queue.elementAt(i)).state));
        }
      } else {
        blocks.addElement(ByteUtil.packShort(0));
      }

      // The layer section is written only when both the group array and its first group exist;
      // otherwise a count of 0 stands in.
      if (GameDataLoader.vectorGroups != null
          && (GameDataLoader.vectorGroups == null || GameDataLoader.vectorGroups[0] != null)) {
        blocks.addElement(ByteUtil.packShort(GameDataLoader.vectorGroups[0].size()));

        for (i = 0; i < GameDataLoader.vectorGroups[0].size(); ++i) {
          blocks.addElement(
              packPackedData(((Layer) GameDataLoader.vectorGroups[0].elementAt(i)).data));
        }
      } else {
        blocks.addElement(ByteUtil.packShort(0));
      }

      if (GameDataLoader.pendingList == null) {
        blocks.addElement(ByteUtil.packShort(0));
      } else {
        blocks.addElement(ByteUtil.packShort(GameDataLoader.pendingList.size()));

        for (i = 0; i < GameDataLoader.pendingList.size(); ++i) {
          blocks.addElement(
              packPackedData(((MapRecord) GameDataLoader.pendingList.elementAt(i)).data));
        }
      }

      if (GameScreen.pendingEvents == null) {
        blocks.addElement(ByteUtil.packShort(0));
      } else {
        blocks.addElement(ByteUtil.packShort(GameScreen.pendingEvents.size()));

        // Each event is written as its length followed by that many shorts, so an event {4, 9}
        // becomes the three shorts 2, 4, 9.
        for (i = 0; i < GameScreen.pendingEvents.size(); ++i) {
          short[] event = (short[]) GameScreen.pendingEvents.elementAt(i);
          blocks.addElement(ByteUtil.packShort(event.length));

          for (int j = 0; j < event.length; ++j) {
            blocks.addElement(ByteUtil.packShort(event[j]));
          }
        }
      }

      // Both rows of plotTaskIds are read without a null check, so when the array is set, both
      // rows must be set too. When it is null, two zero lengths keep the reader aligned.
      if (GameDataLoader.plotTaskIds != null) {
        blocks.addElement(ByteUtil.packShort(GameDataLoader.plotTaskIds[0].length));

        for (i = 0; i < GameDataLoader.plotTaskIds[0].length; ++i) {
          blocks.addElement(ByteUtil.packShort(GameDataLoader.plotTaskIds[0][i]));
        }

        blocks.addElement(ByteUtil.packShort(GameDataLoader.plotTaskIds[1].length));

        for (i = 0; i < GameDataLoader.plotTaskIds[1].length; ++i) {
          blocks.addElement(ByteUtil.packShort(GameDataLoader.plotTaskIds[1][i]));
        }
      } else {
        blocks.addElement(ByteUtil.packShort(0));
        blocks.addElement(ByteUtil.packShort(0));
      }

      // Counts the units that the second loop writes: every unit whose group byte is not 2, plus
      // group-2 units whose link attribute is not -1. The two loops must keep the same test, or
      // loadGame reads the wrong number of units.
      int unitCount = 0;
      for (i = 0; i < GameScreen.currentLevel.objects.size(); ++i) {
        Unit unit = (Unit) GameScreen.currentLevel.objects.elementAt(i);
        if (ByteUtil.getByte(unit.flags, Unit.FLAG_GROUP) != 2) {
          ++unitCount;
        } else if (ByteUtil.getByte(unit.flags, Unit.FLAG_GROUP) == 2
            && ByteUtil.getValue(unit.attrs, (int) Unit.ATTR_LINK) != -1) {
          ++unitCount;
        }
      }

      blocks.addElement(ByteUtil.packShort(unitCount));
      byte[] saveBytes = null;
      for (i = 0; i < blocks.size(); ++i) {
        saveBytes = concatBytes(saveBytes, (byte[]) blocks.elementAt(i));
      }

      for (i = 0; i < GameScreen.currentLevel.objects.size(); ++i) {
        Unit unit = (Unit) GameScreen.currentLevel.objects.elementAt(i);
        System.out.println(
            "保存人物ID-"
                + unit.getId()
                + "   "
                + (int) ByteUtil.getValue(unit.attrs, (int) Unit.ATTR_LEVEL)
                + "  "
                + ByteUtil.getValue(unit.stats, Unit.STAT_HP)
                + "  "
                + (int) ByteUtil.getByte(unit.flags, Unit.FLAG_STATE));
        if (ByteUtil.getByte(unit.flags, Unit.FLAG_GROUP) != 2) {
          blocks.addElement(packUnit(unit));
        } else if (ByteUtil.getByte(unit.flags, Unit.FLAG_GROUP) == 2
            && ByteUtil.getValue(unit.attrs, (int) Unit.ATTR_LINK) != -1) {
          blocks.addElement(packUnit(unit));
        }
      }

      // A null or empty cache is written as a single count of 0, which the reader takes as no
      // cached levels.
      if (GameScreen.levelCache == null || GameScreen.levelCache.size() == 0) {
        blocks.addElement(ByteUtil.packShort(0));
      } else {
        int cachedCount = 0;

        // Counts the non-null per-level lists. Each list is written as its unit count, then its
        // level index, then its units; the current level's list is left out, its units are written
        // above.
        for (i = 0; i < GameScreen.levelCache.size(); ++i) {
          if ((Vector) GameScreen.levelCache.elementAt(i) != null) {
            ++cachedCount;
          }
        }

        // The current level is skipped by the loop below, so when its entry is non-null the count
        // is reduced by one. For example, non-null entries at 0, 2 and the current map 3 give a
        // count of 2.
        if (GameScreen.levelCache.elementAt(GameScreen.currentLevel.currentMapId) != null) {
          blocks.addElement(ByteUtil.packShort(cachedCount - 1));
        } else {
          blocks.addElement(ByteUtil.packShort(cachedCount));
        }

        for (i = 0; i < GameScreen.levelCache.size(); ++i) {
          Vector cached = (Vector) GameScreen.levelCache.elementAt(i);
          if (cached != null && i != GameScreen.currentLevel.currentMapId) {
            blocks.addElement(ByteUtil.packShort(cached.size()));
            blocks.addElement(ByteUtil.packShort(i));

            for (int j = 0; j < cached.size(); ++j) {
              Unit unit = (Unit) cached.elementAt(j);
              System.out.println("保存其他地图的ID- " + unit.getId());
              blocks.addElement(packUnit(unit));
            }
          }
        }
      }

      saveBytes = null;

      for (i = 0; i < blocks.size(); ++i) {
        saveBytes = concatBytes(saveBytes, (byte[]) blocks.elementAt(i));
      }

      // The same flag is checked in loadSlot, so it must have the same value at load time as when
      // the slot was written.
      if (ResourceManager.useCompression) {
        saveBytes = ResourceManager.compress(saveBytes);
      }

      ResourceManager.saveData("kg" + GameCore.fileTag + "x" + slot, saveBytes);
      // Records the map id after the data is stored, so a failed write does not update the label.
      slotInfo[slot][0] = "" + GameScreen.currentLevel.currentMapId;
      String[] info = slotInfo[slot];
      Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
      // Calendar fields 11 and 12 are the hour of day and the minute, each padded to two digits,
      // so 9:05 becomes "09:05".
      String time =
          "" + (calendar.get(11) < 10 ? "0" + calendar.get(11) : Integer.valueOf(calendar.get(11)))
              + ":"
              + (calendar.get(12) < 10 ? "0" + calendar.get(12) : Integer.valueOf(calendar.get(12)));
      String year = String.valueOf(calendar.get(1));
      String month = String.valueOf(calendar.get(2) + 1);
      String day = String.valueOf(calendar.get(5));
      // MONTH (field 2) counts from 0, hence the +1: field value 2 becomes "03". Field 5 is the
      // day of month, padded the same way.
      month = calendar.get(2) + 1 < 10 ? "0" + (calendar.get(2) + 1) : month;
      day = calendar.get(5) < 10 ? "0" + calendar.get(5) : day;
      info[1] = time + "  " + year + "/" + month + "/" + day;
      // Persists the refreshed labels of all slots together, not just this one.
      saveSlotIndex();
    }
  }

  /**
   * Builds a new screen and restores every section that saveSlot wrote, in the same order, then
   * loads the saved level with the restored units. saveData must be the uncompressed record.
   */
  private static GameScreen loadGame(byte[] saveData) {
    GameScreen screen = null;
    // When currentIndex is 1, a screen class named by string is created and linked to the
    // manager's current screen; if creation returns null, a plain GameScreen is used instead.
    if (GameCore.currentIndex == 1) {
      screen = (GameScreen) GameCore.createInstance("com.iptv.IptvGame");
      if (screen != null) {
        screen.screen = GameManager.getInstance().currentScreen;
      } else {
        screen = new GameScreen();
      }
    } else {
      screen = new GameScreen();
    }
    // These calls run before any section is read, so every loaded value is assigned after them.
    screen.onInit();
    GameScreen.resetState();
    GameScreen.notifyLogic();
    // pos is the read cursor. Fixed-width values advance it by hand (2 per short, 4 per int),
    // while nested records advance it by copying readOffset after each read.
    int pos = 0;
    short levelId = ByteUtil.readShort(saveData, pos);
    pos += 2;
    GameScreen.saveData = readPackedData(saveData, pos);
    pos = readOffset;
    short queueSize = ByteUtil.readShort(saveData, pos);
    pos += 2;
    GameDataLoader.queue = new Vector();

    int i;
    for (i = 0; i < queueSize; ++i) {
      TaskRecord record = new TaskRecord();
      record.state = readPackedData(saveData, pos);
      record.loadState();
      pos = readOffset;
      GameDataLoader.queue.addElement(record);
    }

    // Rebuilt with one group, the only group that saveSlot writes.
    GameDataLoader.vectorGroups = new Vector[1];
    GameDataLoader.vectorGroups[0] = new Vector();
    short layerCount = ByteUtil.readShort(saveData, pos);
    pos += 2;

    for (i = 0; i < layerCount; ++i) {
      Layer layer = new Layer();
      layer.data = readPackedData(saveData, pos);
      layer.load();
      pos = readOffset;
      GameDataLoader.vectorGroups[0].addElement(layer);
    }

    GameDataLoader.pendingList = new Vector();
    short mapCount = ByteUtil.readShort(saveData, pos);
    pos += 2;

    for (i = 0; i < mapCount; ++i) {
      MapRecord map = new MapRecord();
      map.data = readPackedData(saveData, pos);
      map.load();
      pos = readOffset;
      GameDataLoader.pendingList.addElement(map);
    }

    short eventCount = ByteUtil.readShort(saveData, pos);
    pos += 2;
    GameScreen.pendingEvents = new Vector();

    for (i = 0; i < eventCount; ++i) {
      short eventLength = ByteUtil.readShort(saveData, pos);
      short[] event = new short[eventLength];
      pos += 2;
      for (int j = 0; j < eventLength; ++j) {
        event[j] = ByteUtil.readShort(saveData, pos);
        pos += 2;
      }

      GameScreen.pendingEvents.addElement(event);
    }

    // Each row is read as a length and then that many shorts; a saved length of 0 gives an empty
    // row, not null.
    GameDataLoader.plotTaskIds = new short[2][];
    short firstLength = ByteUtil.readShort(saveData, pos);
    GameDataLoader.plotTaskIds[0] = new short[firstLength];
    pos += 2;

    for (int j = 0; j < firstLength; ++j) {
      GameDataLoader.plotTaskIds[0][j] = ByteUtil.readShort(saveData, pos);
      pos += 2;
    }

    short secondLength = ByteUtil.readShort(saveData, pos);
    GameDataLoader.plotTaskIds[1] = new short[secondLength];
    pos += 2;

    for (int j = 0; j < secondLength; ++j) {
      GameDataLoader.plotTaskIds[1][j] = ByteUtil.readShort(saveData, pos);
      pos += 2;
    }

    short unitCount = ByteUtil.readShort(saveData, pos);
    Vector units = new Vector();
    pos += 2;

    for (i = 0; i < unitCount; ++i) {
      Unit unit = readUnit(saveData, pos);
      pos = readOffset;
      // A unit of kind 0 whose side byte is zero or negative becomes the current object. If
      // several units match, the last one read wins.
      if (ByteUtil.getByte(unit.flags, Unit.FLAG_KIND) == 0
          && ByteUtil.getByte(unit.flags, Unit.FLAG_SIDE) <= 0) {
        GameScreen.currentObject = unit;
      }

      units.addElement(unit);
    }

    short cacheCount = ByteUtil.readShort(saveData, pos);
    pos += 2;

    for (i = 0; i < cacheCount; ++i) {
      short cachedUnitCount = ByteUtil.readShort(saveData, pos);
      pos += 2;
      short levelIndex = ByteUtil.readShort(saveData, pos);
      pos += 2;
      Vector cached = new Vector();

      for (int j = 0; j < cachedUnitCount; ++j) {
        Unit unit = readUnit(saveData, pos);
        pos = readOffset;
        cached.addElement(unit);
      }

      // The cache is created with 100 null entries the first time a cached level is met, so a
      // saved level index must be below its size, or setElementAt throws.
      if (GameScreen.levelCache == null) {
        GameScreen.levelCache = new Vector();

        for (int j = 0; j < 100; ++j) {
          GameScreen.levelCache.addElement(null);
        }
      }

      GameScreen.levelCache.setElementAt(cached, levelIndex);
    }

    // This runs only after the units are read, because it adds each task record to a list of
    // GameScreen.currentObject, which must not be null when the queue is non-empty. Header byte 3
    // chooses the list: 0, 1 and 3 go to effects, bullets and followers; any other value stays
    // only in the queue.
    for (i = 0; i < GameDataLoader.queue.size(); ++i) {
      TaskRecord record = (TaskRecord) GameDataLoader.queue.elementAt(i);
      switch (ByteUtil.getByte(record.header, 3)) {
        case 0:
          GameScreen.currentObject.effects.addElement(record);
          break;
        case 1:
          GameScreen.currentObject.bullets.addElement(record);
          break;
        case 3:
          GameScreen.currentObject.followers.addElement(record);
          break;
        default:
          break;
      }
    }

    // The units are handed to the level loader rather than placed here; the map id read first
    // chooses the level.
    GameScreen.loadLevelWithObjects(levelId, units);
    return screen;
  }

  /**
   * Stores each int as four bytes in array order, so three values give a 12-byte record. For an
   * empty array the data stays null.
   */
  public static void writeIntArray(int[] values, String fileName) {
    byte[] data = null;

    for (int i = 0; i < values.length; ++i) {
      data = ByteUtil.appendBytes(data, ByteUtil.packInt(values[i]));
    }

    ResourceManager.saveData(fileName, data);
  }

  /**
   * Returns null when the record cannot be read.
   */
  public static int[] readIntFile(String fileName) {
    byte[] data = ResourceManager.readAllBytes(fileName);
    if (data != null) {
      // Any trailing bytes beyond a multiple of four are dropped: 10 bytes give 2 ints.
      int[] values = new int[data.length / 4];

      for (int i = 0; i < values.length; ++i) {
        values[i] = ByteUtil.readInt(data, i * 4);
      }

      return values;
    } else {
      return null;
    }
  }

  /**
   * Lays the record out as eight sections: raw bytes, shorts, ints, longs and strings, each after
   * a short count, then the byte, short and int row tables. A null field is written as count 0.
   */
  public static byte[] packPackedData(UnitData packedData) {
    Vector blocks = new Vector();

    int i;
    // readPackedData gives back an empty array for a count of 0, so a null bytes field comes back
    // empty, not null; the same holds for shorts, ints, longs and strings.
    if (packedData.bytes != null) {
      blocks.addElement(ByteUtil.packShort(packedData.bytes.length));
      blocks.addElement(packedData.bytes);
    } else {
      blocks.addElement(ByteUtil.packShort(0));
    }

    if (packedData.shorts != null) {
      blocks.addElement(ByteUtil.packShort(packedData.shorts.length));

      for (i = 0; i < packedData.shorts.length; ++i) {
        blocks.addElement(ByteUtil.packShort(packedData.shorts[i]));
      }
    } else {
      blocks.addElement(ByteUtil.packShort(0));
    }

    if (packedData.ints != null) {
      blocks.addElement(ByteUtil.packShort(packedData.ints.length));

      for (i = 0; i < packedData.ints.length; ++i) {
        blocks.addElement(ByteUtil.packInt(packedData.ints[i]));
      }
    } else {
      blocks.addElement(ByteUtil.packShort(0));
    }

    if (packedData.longs != null) {
      blocks.addElement(ByteUtil.packShort(packedData.longs.length));

      for (i = 0; i < packedData.longs.length; ++i) {
        blocks.addElement(ByteUtil.packLong(packedData.longs[i]));
      }
    } else {
      blocks.addElement(ByteUtil.packShort(0));
    }

    if (packedData.strings != null) {
      blocks.addElement(ByteUtil.packShort(packedData.strings.length));

      for (i = 0; i < packedData.strings.length; ++i) {
        byte[] stringBytes = ByteUtil.packString(packedData.strings[i]);
        // A string with no packed bytes is written as length 0 and is read back as a null entry.
        if (stringBytes == null) {
          blocks.addElement(ByteUtil.packShort(0));
        } else {
          blocks.addElement(ByteUtil.packShort(stringBytes.length));
          blocks.addElement(stringBytes);
        }
      }
    } else {
      blocks.addElement(ByteUtil.packShort(0));
    }

    // Each row table writes its own count. A count of 0 is read back as a null table, not as an
    // empty one.
    if (packedData.byteRows != null) {
      blocks.addElement(packByteArrays(packedData.byteRows));
    } else {
      blocks.addElement(ByteUtil.packShort(0));
    }

    if (packedData.shortRows != null) {
      blocks.addElement(packShortArrays(packedData.shortRows));
    } else {
      blocks.addElement(ByteUtil.packShort(0));
    }

    if (packedData.intRows != null) {
      blocks.addElement(packIntArrays(packedData.intRows));
    } else {
      blocks.addElement(ByteUtil.packShort(0));
    }

    byte[] result = null;

    for (i = 0; i < blocks.size(); ++i) {
      result = concatBytes(result, (byte[]) blocks.elementAt(i));
    }

    return result;
  }

  /**
   * Writes the row count, then each row as a short length and its raw bytes; a null row is written
   * as length 0. An empty outer array yields only a count of 0.
   */
  private static byte[] packByteArrays(byte[][] data) {
    byte[] result = null;

    for (int i = 0; i < data.length; ++i) {
      if (data[i] == null) {
        result = concatBytes(result, ByteUtil.packShort(0));
      } else {
        result = concatBytes(concatBytes(result, ByteUtil.packShort(data[i].length)), data[i]);
      }
    }

    // result is null only when there were no rows, because every row adds at least its length
    // prefix.
    return result == null
        ? ByteUtil.packShort(0)
        : concatBytes(ByteUtil.packShort(data.length), result);
  }

  /**
   * Same layout as packByteArrays, but each row's prefix is its size in bytes and each value is
   * four bytes.
   */
  private static byte[] packIntArrays(int[][] data) {
    byte[] result = null;

    for (int i = 0; i < data.length; ++i) {
      if (data[i] == null) {
        result = concatBytes(result, ByteUtil.packShort(0));
      } else {
        // A row of 3 ints gets the prefix 12, which readPackedData divides by 4 to size the row
        // again.
        result = concatBytes(result, ByteUtil.packShort(data[i].length * 4));

        for (int j = 0; j < data[i].length; ++j) {
          result = concatBytes(result, ByteUtil.packInt(data[i][j]));
        }
      }
    }

    return result == null
        ? ByteUtil.packShort(0)
        : concatBytes(ByteUtil.packShort(data.length), result);
  }

  /**
   * Same layout as packIntArrays, with a byte length of twice the row length and two bytes per
   * value: a row of 5 shorts gets the prefix 10.
   */
  private static byte[] packShortArrays(short[][] data) {
    byte[] result = null;

    for (int i = 0; i < data.length; ++i) {
      if (data[i] == null) {
        result = concatBytes(result, ByteUtil.packShort(0));
      } else {
        result = concatBytes(result, ByteUtil.packShort(data[i].length * 2));

        for (int j = 0; j < data[i].length; ++j) {
          result = concatBytes(result, ByteUtil.packShort(data[i][j]));
        }
      }
    }

    return result == null
        ? ByteUtil.packShort(0)
        : concatBytes(ByteUtil.packShort(data.length), result);
  }

  /**
   * Reads one unit as packUnit wrote it, starting at pos, and leaves readOffset just past the
   * unit. Each list of the unit is replaced by a fresh Vector, so only saved entries remain.
   */
  public static Unit readUnit(byte[] saveData, int pos) {
    Unit unit = new Unit();
    unit.data = readPackedData(saveData, pos);
    unit.restoreState();
    pos = readOffset;
    // initSprite resets these values, so keep them across the call.
    byte state = ByteUtil.getByte(unit.flags, Unit.FLAG_STATE);
    short slot = ByteUtil.getValue(unit.attrs, (int) Unit.ATTR_SLOT);
    unit.initSprite();
    ByteUtil.setValue(unit.flags, Unit.FLAG_STATE, state);
    ByteUtil.setValue(unit.attrs, Unit.ATTR_SLOT, slot);
    // The current action is read right after initSprite, which is what leaves currentAction in
    // place for this assignment.
    unit.currentAction.frameData = readPackedData(saveData, pos);
    unit.currentAction.loadState();
    pos = readOffset;
    short buffCount = ByteUtil.readShort(saveData, pos);
    pos += 2;
    unit.buffList = new Vector();

    for (int i = 0; i < buffCount; ++i) {
      ActionCallback buff = new ActionCallback();
      buff.data = readPackedData(saveData, pos);
      buff.load();
      pos = readOffset;
      // Each buff is followed by the count of its targets and then each target's actor data.
      short targetCount = ByteUtil.readShort(saveData, pos);
      pos += 2;

      for (int j = 0; j < targetCount; ++j) {
        // A plain Actor decodes the data first only to get the type value at statShorts[5]. The
        // actor made from that type then loads the same data itself.
        Actor temp = new Actor();
        temp.frameData = readPackedData(saveData, pos);
        UnitData spriteData = temp.frameData;
        temp.loadState();
        Actor target = Actor.create(ByteUtil.getValue(temp.statShorts, 5));
        target.frameData = spriteData;
        target.loadState();
        // shorts[0] of the actor's own data is passed along with the unit to attach.
        target.attach(unit, ByteUtil.getValue(target.frameData.shorts, 0));
        // Byte 12 of the target's state is set to 1 after loading, so it does not keep the saved
        // value.
        ByteUtil.setValue(target.stateBytes, 12, (byte) 1);
        // The cursor is taken from readOffset only after loadState and attach, so those calls must
        // leave readOffset unchanged.
        pos = readOffset;
        if (buff.targets == null) {
          buff.targets = new Vector();
        }

        buff.targets.addElement(target);
      }

      unit.buffList.addElement(buff);
    }

    buffCount = ByteUtil.readShort(saveData, pos);
    unit.skillList = new Vector();
    pos += 2;

    for (int i = 0; i < buffCount; ++i) {
      Skill skill = new Skill();
      skill.stateBuffer = readPackedData(saveData, pos);
      skill.loadState();
      pos = readOffset;
      unit.skillList.addElement(skill);
    }

    buffCount = ByteUtil.readShort(saveData, pos);
    pos += 2;
    unit.effectSprites = new Vector();

    for (int i = 0; i < buffCount; ++i) {
      Actor temp = new Actor();
      temp.frameData = readPackedData(saveData, pos);
      UnitData effectData = temp.frameData;
      temp.loadState();
      // The motion index selects the actor class: when the first value of row 0 of that motion is
      // -1, the motion is terrain data drawn by a SpriteActor; otherwise it is animation data
      // played by an AnimationPlayer.
      short motionIndex = ByteUtil.getValue(temp.statShorts, 5);
      Actor effectActor;
      if (GameDataLoader.getRow(motionIndex, 0)[0] == -1) {
        effectActor = new SpriteActor((TerrainData) GameDataLoader.getMotion(motionIndex));
      } else {
        effectActor = new AnimationPlayer((AnimData) GameDataLoader.getMotion(motionIndex));
      }

      effectActor.frameData = effectData;
      effectActor.loadState();
      effectActor.attach(unit, ByteUtil.getValue(effectActor.frameData.shorts, 0));
      pos = readOffset;
      unit.effectSprites.addElement(effectActor);
    }

    buffCount = ByteUtil.readShort(saveData, pos);
    pos += 2;
    unit.projectiles = new Vector();

    for (int i = 0; i < buffCount; ++i) {
      Projectile projectile = new Projectile();
      projectile.data = readPackedData(saveData, pos);
      projectile.load();
      pos = readOffset;
      // prepare runs before the actor data is assigned, because the projectile's actor is used
      // right after it.
      projectile.prepare();
      projectile.actor.frameData = readPackedData(saveData, pos);
      projectile.actor.loadState();
      pos = readOffset;
      unit.projectiles.addElement(projectile);
    }

    buffCount = ByteUtil.readShort(saveData, pos);
    unit.waitList = new Vector();
    pos += 2;

    int actionCount;
    short actionLength;
    int[] actionData;
    for (int i = 0; i < buffCount; ++i) {
      // waitList and actionQueue share one layout: each entry is a short length and then that many
      // ints.
      actionLength = ByteUtil.readShort(saveData, pos);
      actionData = new int[actionLength];
      pos += 2;

      for (int j = 0; j < actionLength; ++j) {
        actionData[j] = ByteUtil.readInt(saveData, pos);
        pos += 4;
      }

      unit.waitList.addElement(actionData);
    }

    actionCount = ByteUtil.readShort(saveData, pos);
    unit.actionQueue = new Vector();
    pos += 2;

    for (int i = 0; i < actionCount; ++i) {
      actionLength = ByteUtil.readShort(saveData, pos);
      actionData = new int[actionLength];
      pos += 2;

      for (int j = 0; j < actionLength; ++j) {
        actionData[j] = ByteUtil.readInt(saveData, pos);
        pos += 4;
      }

      unit.actionQueue.addElement(actionData);
    }

    // Each reward is a pair of ints with no length prefix; packUnit writes exactly elements 0 and
    // 1 of each.
    int rewardCount = ByteUtil.readShort(saveData, pos);
    unit.rewards = new Vector();
    pos += 2;

    for (int i = 0; i < rewardCount; ++i) {
      actionData = new int[2];
      actionData[0] = ByteUtil.readInt(saveData, pos);
      pos += 4;
      actionData[1] = ByteUtil.readInt(saveData, pos);
      pos += 4;
      unit.rewards.addElement(actionData);
    }

    buffCount = ByteUtil.readShort(saveData, pos);
    pos += 2;
    unit.route = new Vector();

    // Each route step is two bytes read relative to pos, and pos moves only after the loop: 3
    // steps read pos to pos+5, then pos advances by 6.
    for (int i = 0; i < buffCount; ++i) {
      unit.route.addElement(new byte[] {saveData[i * 2 + pos], saveData[i * 2 + pos + 1]});
    }

    pos += buffCount * 2;
    // The three base arrays end the record and are always present, since packUnit writes them
    // without a null check.
    int attrLength = ByteUtil.readShort(saveData, pos);
    pos += 2;
    unit.baseFlags = new byte[attrLength];
    // baseFlags is copied as raw bytes of the stored length.
    System.arraycopy(saveData, pos, unit.baseFlags, 0, attrLength);
    pos += attrLength;
    buffCount = ByteUtil.readShort(saveData, pos);
    unit.baseAttrs = new short[buffCount];
    pos += 2;

    for (int i = 0; i < buffCount; ++i) {
      unit.baseAttrs[i] = ByteUtil.readShort(saveData, pos);
      pos += 2;
    }

    buffCount = ByteUtil.readShort(saveData, pos);
    unit.baseStats = new int[buffCount];
    pos += 2;

    for (int i = 0; i < buffCount; ++i) {
      unit.baseStats[i] = ByteUtil.readInt(saveData, pos);
      pos += 4;
    }

    // Publishes the end of the unit for the caller, the same way readPackedData does.
    readOffset = pos;
    return unit;
  }

  /**
   * Reads a record written by packPackedData at pos and stores the position after it in
   * readOffset. The first five fields are always non-null arrays, possibly empty; the row tables
   * are null when their count is 0, and rows with length 0 stay null.
   */
  public static UnitData readPackedData(byte[] saveData, int pos) {
    UnitData data = new UnitData();

    int length = ByteUtil.readShort(saveData, pos);
    pos += 2;
    // A zero length gives an empty array rather than null, so callers can use data.bytes.length
    // without a check.
    if (length > 0) {
      data.bytes = new byte[length];
      System.arraycopy(saveData, pos, data.bytes, 0, length);
      pos += length;
    } else {
      data.bytes = new byte[length];
    }

    int shortCount = ByteUtil.readShort(saveData, pos);
    pos += 2;
    data.shorts = new short[shortCount];

    int type;
    for (type = 0; type < shortCount; ++type) {
      data.shorts[type] = ByteUtil.readShort(saveData, pos);
      pos += 2;
    }

    shortCount = ByteUtil.readShort(saveData, pos);
    data.ints = new int[shortCount];
    pos += 2;

    for (type = 0; type < shortCount; ++type) {
      data.ints[type] = ByteUtil.readInt(saveData, pos);
      pos += 4;
    }

    shortCount = ByteUtil.readShort(saveData, pos);
    pos += 2;
    data.longs = new long[shortCount];

    for (type = 0; type < shortCount; ++type) {
      data.longs[type] = ByteUtil.readLong(saveData, pos);
      pos += 8;
    }

    shortCount = ByteUtil.readShort(saveData, pos);
    pos += 2;
    data.strings = new String[shortCount];

    for (type = 0; type < shortCount; ++type) {
      int strLength = ByteUtil.readShort(saveData, pos);
      pos += 2;
      // A string with length 0 leaves its entry null and consumes no bytes.
      if (strLength > 0) {
        data.strings[type] = ByteUtil.readString(saveData, pos, strLength);
        pos += strLength;
      }
    }

    shortCount = ByteUtil.readShort(saveData, pos);
    pos += 2;
    // A zero count leaves byteRows null, matching packByteArrays writing a single 0 for an empty
    // or absent table.
    if (shortCount != 0) {
      data.byteRows = new byte[shortCount][];

      for (type = 0; type < shortCount; ++type) {
        int arrLength = ByteUtil.readShort(saveData, pos);
        pos += 2;
        if (arrLength > 0) {
          data.byteRows[type] = new byte[arrLength];
          System.arraycopy(saveData, pos, data.byteRows[type], 0, arrLength);
          pos += arrLength;
        }
      }
    }

    shortCount = ByteUtil.readShort(saveData, pos);
    pos += 2;
    if (shortCount != 0) {
      data.shortRows = new short[shortCount][];

      for (type = 0; type < shortCount; ++type) {
        // The stored length is in bytes, so the prefix 10 makes a row of 5 shorts.
        length = ByteUtil.readShort(saveData, pos);
        pos += 2;
        if (length > 0) {
          data.shortRows[type] = new short[length / 2];

          for (int i = 0; i < length / 2; ++i) {
            data.shortRows[type][i] = ByteUtil.readShort(saveData, pos);
            pos += 2;
          }
        }
      }
    }

    shortCount = ByteUtil.readShort(saveData, pos);
    pos += 2;
    if (shortCount != 0) {
      data.intRows = new int[shortCount][];

      for (type = 0; type < shortCount; ++type) {
        length = ByteUtil.readShort(saveData, pos);
        pos += 2;
        if (length > 0) {
          data.intRows[type] = new int[length / 4];

          for (int i = 0; i < length / 4; ++i) {
            data.intRows[type][i] = ByteUtil.readInt(saveData, pos);
            pos += 4;
          }
        }
      }
    }

    readOffset = pos;
    return data;
  }

  /**
   * Writes a unit in the exact order readUnit reads it. Every list may be null and is then written
   * as count 0. baseFlags, baseAttrs and baseStats have their length read without a null check,
   * so they must be set.
   */
  public static byte[] packUnit(Unit unit) {
    Vector blocks = new Vector();
    // The unit's own data comes first and its current action's data second, matching the order in
    // which readUnit restores them.
    blocks.addElement(packPackedData(unit.data));
    blocks.addElement(packPackedData(unit.currentAction.frameData));
    int i;
    if (unit.buffList == null) {
      blocks.addElement(ByteUtil.packShort(0));
    } else {
      blocks.addElement(ByteUtil.packShort(unit.buffList.size()));

      for (i = 0; i < unit.buffList.size(); ++i) {
        ActionCallback buff = (ActionCallback) unit.buffList.elementAt(i);
        blocks.addElement(packPackedData(buff.data));
        int targetCount;
        // A buff with no targets still writes a count of 0, which readUnit needs to find the next
        // buff.
        if (buff.targets != null) {
          blocks.addElement(ByteUtil.packShort(buff.targets.size()));
          targetCount = buff.targets.size();
        } else {
          blocks.addElement(ByteUtil.packShort(0));
          targetCount = 0;
        }

        for (int j = 0; j < targetCount; ++j) {
          blocks.addElement(
              packPackedData(((Actor) buff.targets.elementAt(j)).frameData));
        }
      }
    }

    int j;
    if (unit.skillList == null) {
      blocks.addElement(ByteUtil.packShort(0));
    } else {
      i = unit.skillList.size();
      blocks.addElement(ByteUtil.packShort(i));

      for (j = 0; j < unit.skillList.size(); ++j) {
        blocks.addElement(packPackedData(((Skill) unit.skillList.elementAt(j)).stateBuffer));
      }
    }

    if (unit.effectSprites == null) {
      blocks.addElement(ByteUtil.packShort(0));
    } else {
      i = unit.effectSprites.size();
      blocks.addElement(ByteUtil.packShort(i));

      for (j = 0; j < unit.effectSprites.size(); ++j) {
        blocks.addElement(packPackedData(((Actor) unit.effectSprites.elementAt(j)).frameData));
      }
    }

    if (unit.projectiles == null) {
      blocks.addElement(ByteUtil.packShort(0));
    } else {
      // Only Projectiles are saved; the Units each has already struck are not.
      i = 0;
      for (j = 0; j < unit.projectiles.size(); ++j) {
        if (unit.projectiles.elementAt(j) instanceof Projectile) {
          ++i;
        }
      }
      // This count comes from the loop above, so it matches the number of pairs the next loop
      // writes even when other objects are in the list.
      blocks.addElement(ByteUtil.packShort(i));

      for (j = 0; j < unit.projectiles.size(); ++j) {
        if (!(unit.projectiles.elementAt(j) instanceof Projectile)) {
          continue;
        }
        Projectile projectile = (Projectile) unit.projectiles.elementAt(j);
        blocks.addElement(packPackedData(projectile.data));
        blocks.addElement(packPackedData(projectile.actor.frameData));
      }
    }

    if (unit.waitList == null) {
      blocks.addElement(ByteUtil.packShort(0));
    } else {
      i = unit.waitList.size();
      blocks.addElement(ByteUtil.packShort(i));

      for (j = 0; j < unit.waitList.size(); ++j) {
        int[] data = (int[]) unit.waitList.elementAt(j);
        blocks.addElement(ByteUtil.packShort(data.length));

        for (int k = 0; k < data.length; ++k) {
          blocks.addElement(ByteUtil.packInt(data[k]));
        }
      }
    }

    if (unit.actionQueue == null) {
      blocks.addElement(ByteUtil.packShort(0));
    } else {
      i = unit.actionQueue.size();
      blocks.addElement(ByteUtil.packShort(i));

      for (j = 0; j < unit.actionQueue.size(); ++j) {
        int[] data = (int[]) unit.actionQueue.elementAt(j);
        blocks.addElement(ByteUtil.packShort(data.length));

        for (int k = 0; k < data.length; ++k) {
          blocks.addElement(ByteUtil.packInt(data[k]));
        }
      }
    }

    if (unit.rewards == null) {
      blocks.addElement(ByteUtil.packShort(0));
    } else {
      i = unit.rewards.size();
      blocks.addElement(ByteUtil.packShort(i));

      for (j = 0; j < unit.rewards.size(); ++j) {
        int[] rewards = (int[]) unit.rewards.elementAt(j);
        blocks.addElement(ByteUtil.packInt(rewards[0]));
        blocks.addElement(ByteUtil.packInt(rewards[1]));
      }
    }

    // A route is written as its step count, then two bytes per step, using only the first two
    // bytes of each step array. With no steps, only the count is written.
    if (unit.route == null) {
      blocks.addElement(ByteUtil.packShort(0));
    } else {
      i = unit.route.size();
      blocks.addElement(ByteUtil.packShort(i));
      if (unit.route.size() > 0) {
        byte[] routeData = new byte[unit.route.size() * 2];

        for (j = 0; j < unit.route.size(); ++j) {
          byte[] step = (byte[]) unit.route.elementAt(j);
          routeData[j * 2] = step[0];
          routeData[j * 2 + 1] = step[1];
        }

        blocks.addElement(routeData);
      }
    }

    // baseFlags is written as a length and raw bytes, which readUnit copies back unchanged.
    blocks.addElement(ByteUtil.packShort(unit.baseFlags.length));
    blocks.addElement(unit.baseFlags);
    blocks.addElement(ByteUtil.packShort(unit.baseAttrs.length));

    for (i = 0; i < unit.baseAttrs.length; ++i) {
      blocks.addElement(ByteUtil.packShort(unit.baseAttrs[i]));
    }

    blocks.addElement(ByteUtil.packShort(unit.baseStats.length));

    for (i = 0; i < unit.baseStats.length; ++i) {
      blocks.addElement(ByteUtil.packInt(unit.baseStats[i]));
    }

    byte[] blockData = null;
    for (i = 0; i < blocks.size(); ++i) {
      blockData = concatBytes(blockData, (byte[]) blocks.elementAt(i));
    }

    return blockData;
  }

  /**
   * Returns second itself when first is null, so the first join of a loop costs no copy; otherwise
   * returns a new array holding first, then second, as in 2 bytes plus 3 bytes giving 5. second
   * must not be null.
   */
  public static byte[] concatBytes(byte[] first, byte[] second) {
    if (first != null) {
      int firstLength = first.length;
      byte[] combined = new byte[firstLength + second.length];
      if (first != null) {
        System.arraycopy(first, 0, combined, 0, firstLength);
      }

      System.arraycopy(second, 0, combined, firstLength, second.length);
      second = combined;
    }
    return second;
  }

  /**
   * Loads the given slot, through GameCore.dataStore under the same condition as saveSlot,
   * otherwise from the byte record that saveSlot wrote. Returns null when no record exists for the
   * slot.
   */
  public static GameScreen loadSlot(int slot) {
    GameScreen screen;
    if (GameCore.dataStore != null && !GameCore.dataStore.isOtherRecord(slot)) {
      screen = GameCore.dataStore.load();
    } else {
      byte[] rawData = ResourceManager.readAllBytes("kg" + GameCore.fileTag + "x" + slot);
      if (rawData == null) {
        screen = null;
      } else {
        // Decompression is chosen by the current flag, not by anything stored in the record, so
        // the flag must match the one used when the slot was saved.
        if (ResourceManager.useCompression) {
          rawData = ResourceManager.decompress(rawData);
        }

        screen = loadGame(rawData);
      }
    }

    return screen;
  }
}
