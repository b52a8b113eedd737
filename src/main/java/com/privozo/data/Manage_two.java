/*
 * Loads stage tables and frame data. Each chunk of /game.fat is parsed into
 * GameDataLoader.dataTables from slot 140 on, then a fixed sequence of loadBinFrames calls runs;
 * the sequence is longer when GameCore.cacheEnabled is set. getLastStageId reads back the table
 * placed in slot 140.
 */
package com.privozo.data;

import java.util.Vector;

public class Manage_two extends com.privozo.data.com.ResourceLoader
{
    @Override
    public final void loadStages() {
        final Vector loadChunkList = com.privozo.util.ResourceManager.loadChunkList("/game.fat");
        // A missing list leaves the tables untouched, but the frame loads still run. A list of 3
        // chunks fills slots 140, 141 and 142.
        if (loadChunkList != null) {
            // 从140号开始存放关卡表
            for (int i = 0; i < loadChunkList.size(); ++i) {
                GameDataLoader.dataTables[i + 140] = com.privozo.util.ResourceManager.parseCellArray((byte[])loadChunkList.elementAt(i));
            }
        }
        if (com.privozo.game.com.GameCore.cacheEnabled) {
            GameDataLoader.loadBinFrames(0, 4000);
            for (int i = 1; i < 12; ++i) {
                GameDataLoader.loadBinFrames(i, 600);
            }
            GameDataLoader.loadBinFrames(100, 600);
            for (int j = 0; j < 9; ++j) {
                GameDataLoader.loadBinFrames(j, 2000);
            }
            GameDataLoader.loadBinFrames(10, 0);
            GameDataLoader.loadBinFrames(11, 0);
            GameDataLoader.loadBinFrames(12, 0);
        }
        else {
            GameDataLoader.loadBinFrames(0, 4000);
            GameDataLoader.loadBinFrames(10, 0);
            GameDataLoader.loadBinFrames(11, 0);
            GameDataLoader.loadBinFrames(100, 600);
            for (int k = 0; k < 2; ++k) {
                GameDataLoader.loadBinFrames(k, 2000);
            }
            for (int l = 1; l < 12; ++l) {
                GameDataLoader.loadBinFrames(l, 600);
            }
        }
        // Runs after either sequence, so in this case id 10 is loaded a second time, with 4000.
        if (com.privozo.game.com.GameCore.stateFlag == 2 && !com.privozo.game.com.GameCore.cacheEnabled) {
            GameDataLoader.loadBinFrames(10, 4000);
        }
    }
    
    public static int getLastStageId() {
        // Uses column 0 of the last row of table 140. An empty table makes the index -1 and
        // throws.
        final short[][] rows = GameDataLoader.getFirstEntry(140).shortRows;
        return rows[rows.length - 1][0];
    }
}
