/*
 * Saves and restores one game record. save packs the current map id, the shared save data, the
 * current unit and, in state 3, two plot task id lists into one byte array, compresses it and
 * stores it under a name built from GameCore.fileTag. load reads that name back, decompresses it
 * and hands the bytes to parseRecord, which rebuilds the static GameScreen and GameDataLoader
 * state in the order the bytes were written, so the layout in save and parseRecord must change
 * together.
 */
package com.privozo.data;

import java.lang.reflect.Array;
import java.util.Vector;

public class GameRecords_two extends com.privozo.data.com.DataStore
{
    /**
     * Holds the table-141 row index taken from byte 2 of the save data on the last load that went
     * through that table. It stays -1 until such a load, and a load that reuses the saved map id
     * leaves it unchanged.
     */
    public static int lastLevel;
    
    static {
        GameRecords_two.lastLevel = -1;
    }
    
    // 存档格式：关卡号、存档数据、当前单位，状态3时再附带两组short数组
    private static com.privozo.game.GameScreen parseRecord(final byte[] record) {
        // The returned screen is a new object, but the loaded values go into GameScreen's static
        // fields. State is reset before any of them are written, so nothing from the previous game
        // is kept.
        final com.privozo.game.GameScreen gameScreen = new com.privozo.game.GameScreen();
        com.privozo.game.GameScreen.resetState();
        com.privozo.game.GameScreen.notifyLogic();
        final short savedLevelId = com.privozo.util.ByteUtil.readShort(record, 0);
        com.privozo.game.GameScreen.saveData = SaveManager.readPackedData(record, 2);
        System.out.println("读取关卡=" + (int) com.privozo.game.GameScreen.saveData.bytes[2]);
        // The unit starts at SaveManager.readOffset, so the packed-data read above must leave that
        // shared offset just past its own bytes.
        final Unit currentObject = SaveManager.readUnit(record, SaveManager.readOffset);
        // initSprite may overwrite the saved flag byte, so its stored value is captured first and
        // written back right after.
        final byte savedFlagValue = com.privozo.util.ByteUtil.getByte(currentObject.flags, Unit.savedFlag);
        currentObject.initSprite();
        // 初始化后恢复存档中的标记值
        com.privozo.util.ByteUtil.setByte(currentObject.flags, Unit.savedFlag, savedFlagValue);
        com.privozo.game.GameScreen.currentObject = currentObject;
        // Each list is a short count followed by that many 2-byte shorts. For a first count of 3
        // the entries sit at off+2..off+7 and the second count at off+8. The flag is checked at
        // load time, so it must match the state in force when the record was saved.
        if (com.privozo.game.com.GameCore.stateFlag == 3) {
            final int off = SaveManager.readOffset;
            final short firstCount = com.privozo.util.ByteUtil.readShort(record, off);
            (GameDataLoader.plotTaskIds = (short[][])Array.newInstance(Short.TYPE, 2, 1))[0] = new short[firstCount];
            int pos = off + 2;
            for (int i = 0; i < firstCount; ++i) {
                GameDataLoader.plotTaskIds[0][i] = com.privozo.util.ByteUtil.readShort(record, pos);
                pos += 2;
            }
            final short secondCount = com.privozo.util.ByteUtil.readShort(record, pos);
            GameDataLoader.plotTaskIds[1] = new short[secondCount];
            int pos2 = pos + 2;
            for (int j = 0; j < secondCount; ++j) {
                GameDataLoader.plotTaskIds[1][j] = com.privozo.util.ByteUtil.readShort(record, pos2);
                pos2 += 2;
            }
        }
        // Byte 0 of the save data chooses the level: 2 reloads the saved map id, and any other
        // value loads column 0 of row bytes[2] in table 141. Either way the byte is cleared to 0
        // afterwards.
        if (com.privozo.game.GameScreen.saveData.bytes[0] == 2) {
            com.privozo.game.GameScreen.loadLevel(savedLevelId);
            com.privozo.game.GameScreen.saveData.bytes[0] = 0;
        }
        else {
            final short[][] rows = GameDataLoader.getFirstEntry(141).shortRows;
            GameRecords_two.lastLevel = com.privozo.game.GameScreen.saveData.bytes[2];
            com.privozo.game.GameScreen.loadLevel(rows[com.privozo.game.GameScreen.saveData.bytes[2]][0]);
            com.privozo.game.GameScreen.saveData.bytes[0] = 0;
        }
        return gameScreen;
    }
    
    @Override
    public final void save() {
        final Vector vector = new Vector();
        vector.addElement(com.privozo.util.ByteUtil.packShort(com.privozo.game.GameScreen.currentLevel.currentMapId));
        vector.addElement(SaveManager.packPackedData(com.privozo.game.GameScreen.saveData));
        vector.addElement(SaveManager.packUnit(com.privozo.game.GameScreen.currentObject));
        if (com.privozo.game.com.GameCore.stateFlag == 3 && GameDataLoader.plotTaskIds != null) {
            vector.addElement(com.privozo.util.ByteUtil.packShort(GameDataLoader.plotTaskIds[0].length));
            for (int i = 0; i < GameDataLoader.plotTaskIds[0].length; ++i) {
                vector.addElement(com.privozo.util.ByteUtil.packShort(GameDataLoader.plotTaskIds[0][i]));
            }
            vector.addElement(com.privozo.util.ByteUtil.packShort(GameDataLoader.plotTaskIds[1].length));
            for (int j = 0; j < GameDataLoader.plotTaskIds[1].length; ++j) {
                vector.addElement(com.privozo.util.ByteUtil.packShort(GameDataLoader.plotTaskIds[1][j]));
            }
        }
        // Starts null and grows by concatenation, piece by piece in the order the pieces were
        // added.
        byte[] record = null;
        for (int k = 0; k < vector.size(); ++k) {
            record = SaveManager.concatBytes(record, (byte[])vector.elementAt(k));
        }
        final byte[] compress = com.privozo.util.ResourceManager.compress(record);
        System.out.println("保存关卡=" + (int) com.privozo.game.GameScreen.saveData.bytes[2]);
        com.privozo.util.ResourceManager.saveData("kg" + com.privozo.game.com.GameCore.fileTag + "x11", compress);
    }
    
    // 11为本存档的编号
    @Override
    public final boolean isOtherRecord(int recordId) {
        return recordId != 11;
    }
    
    @Override
    public final com.privozo.game.GameScreen load() {
        final byte[] all = com.privozo.util.ResourceManager.readAllBytes("kg" + com.privozo.game.com.GameCore.fileTag + "x11");
        if (all == null) {
            return null;
        }
        return parseRecord(com.privozo.util.ResourceManager.decompress(all));
    }
}
