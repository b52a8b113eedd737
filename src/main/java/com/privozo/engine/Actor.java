/*
 * Holds an actor's drawing and timing state in four small primitive arrays indexed by fixed slot
 * numbers, with overridable hooks that do nothing here. The same arrays are also reachable through
 * a UnitData, so loadState can swap in another actor's saved state. create reads a motion table to
 * pick the concrete subclass, and SpriteActor supplies the real rendering and frame stepping.
 */
package com.privozo.engine;

import com.privozo.data.GameDataLoader;
import com.privozo.data.TerrainData;
import com.privozo.data.Unit;
import com.privozo.data.UnitData;
import com.privozo.data.com.Tickable;
import com.privozo.engine.anim.AnimData;
import com.privozo.engine.anim.AnimationPlayer;
import com.privozo.game.GameBase;
import com.privozo.ui.Widget;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;

public class Actor {
    /**
     * These are transform lookup tables indexed by a part type in SpriteActor.drawPart. B maps
     * each type to itself for flip mode 0, A is used for flip mode 1 and C for flip mode 2.
     */
    public static final byte[] directionTableA = {1, 0, 4, 8, 7, 6, 5, 4, 3};
    public static final byte[] directionTableB = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    public static final byte[] directionTableC = {7, 4, 0, 3, 4, 5, 6, 7, 8};
    public static byte stateSize = 15;
    public static byte statsSize = 9;
    public static byte counterSize = 1;
    public static byte flagSize = 1;
    public boolean active = false;
    /**
     * After construction or loadState, these four arrays and frameData's arrays are the same
     * objects, so a write through either view is seen by the other.
     */
    public byte[] stateBytes;
    public short[] statShorts;
    public int[] counters;
    public long[] flags;
    public short[] shortBuffer = null;
    public Unit target = null;
    public GameBase owner = null;
    public Widget ui = null;
    public Tickable listener = null;
    public Object userData = null;
    public UnitData frameData;

    /**
     * This rebinds the fields to frameData's arrays. Assign frameData first, because this replaces
     * the arrays rather than copying values.
     */
    public final void loadState() {
        this.stateBytes = this.frameData.bytes;
        this.counters = this.frameData.ints;
        this.statShorts = this.frameData.shorts;
        this.flags = this.frameData.longs;
    }

    public Actor() {
        this.stateBytes = new byte[stateSize];
        this.statShorts = new short[statsSize];
        this.counters = new int[counterSize];
        this.flags = new long[flagSize];
        this.frameData = new UnitData();
        this.frameData.bytes = this.stateBytes;
        this.frameData.ints = this.counters;
        this.frameData.shorts = this.statShorts;
        this.frameData.longs = this.flags;
        // Byte 4 must be nonzero for SpriteActor.drawLayers to draw anything, and
        // SpriteActor.onFinish clears it.
        ByteUtil.setByte(this.stateBytes, 4, (byte) 1);
        // Short 6 is the draw scale in percent, and 100 takes drawPart's unscaled path.
        ByteUtil.setShort(this.statShorts, 6, (short) 100);
    }

    public void attach(Object owner, short value) {
    }

    public void setFlipMode(byte mode) {
    }

    /**
     * Shorts 3 and 4 hold the position that getX, getY and SpriteActor.render read. Values are
     * cast to short, so coordinates beyond its range wrap.
     */
    public void setPosition(int x, int y) {
        ByteUtil.setShort(this.statShorts, 3, (short) x);
        ByteUtil.setShort(this.statShorts, 4, (short) y);
    }

    public void render(Graphics g) {
    }

    public void renderAt(Graphics graphics, int x, int y, byte flipMode) {
    }

    public void renderWithTarget(Graphics graphics, int x, int y, byte flipMode, Unit unit) {
    }

    public void setDirection(byte direction) {
    }

    public void reset(byte direction) {
    }

    public final short getSpeed() {
        return ByteUtil.getShort(this.statShorts, 1);
    }

    public final short getX() {
        return ByteUtil.getShort(this.statShorts, 3);
    }

    public final short getY() {
        return ByteUtil.getShort(this.statShorts, 4);
    }

    /**
     * SpriteActor returns its current frame slot here instead.
     */
    public int getPriority() {
        return 0;
    }

    public void turnTo(byte direction) {
    }

    public final byte getDirection() {
        return ByteUtil.getByte(this.stateBytes, 11);
    }

    public final short getActorId() {
        return ByteUtil.getShort(this.statShorts, 5);
    }

    public final byte getFlipMode() {
        return ByteUtil.getByte(this.stateBytes, 7);
    }

    public void onFinish() {
    }

    public void update() {
    }

    public short getWidth() {
        return 0;
    }

    public short getHeight() {
        return 0;
    }

    public short getOffsetX() {
        return 0;
    }

    public static Actor create(int actorId) {
        // A -1 first entry selects a SpriteActor, and anything else an AnimationPlayer. Either way
        // the id goes into short 5, which getActorId returns.
        if (GameDataLoader.getFirstEntry(0).shortRows[actorId][0] == -1) {
            SpriteActor sprite = new SpriteActor((TerrainData) GameDataLoader.getMotion(actorId));
            ByteUtil.setShort(sprite.statShorts, 5, (short) actorId);
            return sprite;
        }
        AnimationPlayer anim = new AnimationPlayer((AnimData) GameDataLoader.getMotion(actorId));
        ByteUtil.setShort(anim.statShorts, 5, (short) actorId);
        return anim;
    }

    public static boolean isBusy() {
        return false;
    }
}
