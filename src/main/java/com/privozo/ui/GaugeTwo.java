/*
 * Draws a loading screen: a fill with colour 0, frame tile 109 centred horizontally, a progress
 * bar from ResourceManager.getProgress, and two animated sprites that move with the progress.
 * onShow builds the sprites once and resets the counters on each call. paintContent uses both
 * sprites, so onShow must run before the first paint.
 */
package com.privozo.ui;

import com.privozo.data.GameDataLoader;
import com.privozo.data.TerrainData;
import com.privozo.engine.Actor;
import com.privozo.engine.SpriteActor;
import com.privozo.game.GameManager;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameCore;
import com.privozo.util.Graphics;
import com.privozo.util.ResourceManager;
import com.privozo.util.SpriteDraw;

public class GaugeTwo extends GaugeBase {
    /**
     * Counts onShow calls.
     */
    int initCount = 0;
    public int progress = 0;
    public Actor thumb;
    public Actor track = null;
    public int frameCount = 0;

    @Override
    public final void onShow() {
        if (this.thumb == null) {
            this.thumb = new SpriteActor((TerrainData) GameDataLoader.getMotion(235));
            this.thumb.attach(null, (short) -1);
            this.track = new SpriteActor((TerrainData) GameDataLoader.getMotion(236));
            this.track.attach(null, (short) -1);
        }
        this.frameCount = 0;
        this.progress = 0;
        this.initCount++;
    }

    @Override
    public final void paintContent(Graphics g) {
        this.frameCount++;
        SpriteDraw.fillClippedRect(g, 0, 0, GameManager.widthCopy, GameManager.heightCopy, 0);
        short[] cfg = GameDataLoader.getUiShort(109);
        // cfg[2] and cfg[3] centre the tile horizontally and place it three quarters down the
        // leftover height; e.g. width 480 with cfg[2] 400 gives x 40.
        int x = (GameManager.widthCopy - cfg[2]) / 2;
        int y = ((GameManager.heightCopy - cfg[3]) * 3) / 4;
        SpriteDraw.drawTile(g, 109, x, y);
        this.progress = ResourceManager.getProgress();
        // cacheEnabled picks one of two fixed layouts, 390 or 165 pixels wide; sprite x moves by
        // progress * width / 101, so progress 100 on the 390 layout moves 386.
        if (GameCore.cacheEnabled) {
            MyGame.drawProgressBar(g, x + 40, y + 12, 390, this.progress, 110);
            this.track.renderAt(g, (x + 44) + ((this.progress * 390) / 101), y - 5, (byte) 0);
            this.thumb.renderAt(g, ((x + 44) + ((this.progress * 390) / 101)) - 38, y + 48, (byte) 0);
        } else {
            MyGame.drawProgressBar(g, x + 25, y + 8, 165, this.progress, 110);
            this.track.renderAt(g, (x + 32) + ((this.progress * 165) / 101), y - 4, (byte) 0);
            this.thumb.renderAt(g, ((x + 29) + ((this.progress * 165) / 101)) - 26, y + 32, (byte) 0);
        }
        // The sprites advance one frame on every fourth paint.
        if (this.frameCount % 4 == 0) {
            this.thumb.update();
            this.track.update();
        }
    }
}
