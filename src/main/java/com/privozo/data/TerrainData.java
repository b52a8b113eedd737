/*
 * Parses a terrain block made of length-prefixed sections of shorts and keeps the values in
 * arrays. The sections come in a fixed order: image ids, five-value grid rows, variable-length
 * layouts, and pairs of scale values. The ids are offset and passed to GameDataLoader.loadImage
 * while parsing. load and loadCompact run the same parser with different image id offsets.
 */
package com.privozo.data;

import com.privozo.game.GameManager;
import com.privozo.util.ByteUtil;

public final class TerrainData {
    public short[] ids = null;
    public short[][] grid = null;
    public short[][] layouts = null;
    public short[][] scales = null;
    public short[] headerValues = null;
    public short offset = 0;

    /**
     * idx advances 2 bytes for every short read, and each section starts with its own count, so
     * each count must match what follows.
     */
    private void parse(byte[] data, short offset) {
        this.offset = offset;
        short s = ByteUtil.readShort(data, 0);
        int idx = 2;
        ids = new short[s];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ByteUtil.readShort(data, idx);
            idx += 2;
            // The image id is shifted by the offset: id 12 loads image 4012 through load or 612
            // through loadCompact.
            GameDataLoader.loadImage(ids[i] + offset, null);
        }
        short s2 = ByteUtil.readShort(data, idx);
        idx += 2;
        grid = new short[s2][5];
        for (int i2 = 0; i2 < s2; i2++) {
            for (int i3 = 0; i3 < 5; i3++) {
                this.grid[i2][i3] = ByteUtil.readShort(data, idx);
                idx += 2;
            }
        }
        short s3 = ByteUtil.readShort(data, idx);
        idx += 2;
        layouts = new short[s3][];
        for (int i4 = 0; i4 < s3; i4++) {
            short s4 = ByteUtil.readShort(data, idx);
            idx += 2;
            // Eight leading values, then s4 groups of four values each
            layouts[i4] = new short[(s4 * 4) + 8];
            for (int i5 = 0; i5 < 8; i5++) {
                layouts[i4][i5] = ByteUtil.readShort(data, idx);
                idx += 2;
            }
            for (int i6 = 0; i6 < s4; i6++) {
                for (int i7 = 0; i7 < 4; i7++) {
                    layouts[i4][(i6 * 4) + i7 + 8] = ByteUtil.readShort(data, idx);
                    idx += 2;
                }
            }
        }
        // Copied from the first four values of layouts[0], so the data needs at least one layout.
        headerValues = new short[4];
        headerValues[0] = layouts[0][0];
        headerValues[1] = layouts[0][1];
        headerValues[2] = layouts[0][2];
        headerValues[3] = layouts[0][3];
        short s5 = ByteUtil.readShort(data, idx);
        idx += 2;
        scales = new short[s5][];
        for (int i8 = 0; i8 < s5; i8++) {
            short s6 = ByteUtil.readShort(data, idx);
            idx += 2;
            scales[i8] = new short[s6 * 2];
            for (int i9 = 0; i9 < s6; i9++) {
                scales[i8][i9 * 2] = ByteUtil.readShort(data, idx);
                idx += 2;
                scales[i8][(i9 * 2) + 1] = ByteUtil.readShort(data, idx);
                // The second value of each pair is scaled by GameManager.sizeMode: 7 with sizeMode
                // 2 becomes 14, and the compound assignment narrows the result back to a short.
                scales[i8][(i9 * 2) + 1] *= GameManager.sizeMode;
                idx += 2;
            }
        }
    }

    public final void load(byte[] data) {
        parse(data, (short) 4000);
    }

    public final void loadCompact(byte[] data) {
        parse(data, (short) 600);
    }
}
