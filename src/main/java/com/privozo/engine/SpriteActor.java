/*
 * Plays a multi-part sprite from a TerrainData template, keeping its progress in Actor's shared
 * state arrays. Each update call applies a queued direction and waits out a delay. It then
 * advances the frame counters and, at the end of each cycle, counts down a repeat count and
 * notifies the attached Unit. drawLayers turns the current direction and frame slot into a layout
 * and draws each of its parts through drawPart, which finds the atlas image, applies scaling and
 * flipping, and picks a transform. attach decides which receiver onFinish notifies when the
 * repeats run out.
 */
package com.privozo.engine;

import com.privozo.data.Bitmap;
import com.privozo.data.GameDataLoader;
import com.privozo.data.TerrainData;
import com.privozo.data.Unit;
import com.privozo.data.com.Tickable;
import com.privozo.game.GameBase;
import com.privozo.game.com.GameCore;
import com.privozo.ui.Widget;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

public final class SpriteActor extends Actor {
    /**
     * While this is non-null, drawPart draws nothing.
     */
    public static Renderer sharedDrawer = null;
    public TerrainData template = null;
    /**
     * This holds a direction queued by setDirection, or -1 when none is queued. update applies it
     * at the start of its next call, and reset discards it.
     */
    public byte pendingState = -1;

    public SpriteActor(TerrainData animData) {
        // Only a non-null template marks the actor active. The size getters and drawLayers return
        // early without one.
        this.template = animData;
        if (animData != null) {
            this.active = true;
        }
    }

    private void drawLayers(Graphics g, int baseX, int baseY, byte flipMode, int alpha) {
        // Nothing is drawn without a template or while byte 4 is 0. A direction or frame slot past
        // the template's tables is skipped instead of throwing.
        if (this.template != null && ByteUtil.getByte(this.stateBytes, 4) != 0) {
            byte direction = getDirection();
            byte frameSlot = ByteUtil.getByte(this.stateBytes, 10);
            if (direction <= this.template.scales.length - 1 && frameSlot * 2 <= this.template.scales[direction].length - 1) {
                // Even entries of scales[direction] hold layout indexes and odd entries hold each
                // slot's duration, so slot 1 uses entries 2 and 3.
                short layoutIndex = this.template.scales[direction][frameSlot * 2];
                short[] layout = this.template.layouts[layoutIndex];
                // A layout has 8 leading shorts, then 4 per part: grid index, x offset, y offset
                // and part type. A length of 20 gives 3 parts at offsets 8, 12 and 16.
                int partCount = (layout.length - 8) / 4;
                short[] scaleWH = this.template.headerValues;
                for (int i = 0; i < partCount; i++) {
                    int off = i * 4 + 8;
                    short[] rect = this.template.grid[layout[off]];
                    short scaleFactor = ByteUtil.getShort(this.statShorts, 6);
                    // The flip mode picks the transform table, and mode 1 also moves the base left
                    // by getHeight. A mode other than 0, 1 or 2 draws no parts.
                    if (flipMode == 0) {
                        drawPart(g, baseX, baseY, layout[off + 3], rect, directionTableB, flipMode, layout[off + 1], layout[off + 2], scaleWH, alpha, scaleFactor);
                    } else if (flipMode == 1) {
                        drawPart(g, baseX - getHeight(), baseY, layout[off + 3], rect, directionTableA, flipMode, layout[off + 1], layout[off + 2], scaleWH, alpha, scaleFactor);
                    } else if (flipMode == 2) {
                        drawPart(g, baseX, baseY, layout[off + 3], rect, directionTableC, flipMode, layout[off + 1], layout[off + 2], scaleWH, alpha, scaleFactor);
                    }
                }
            }
        }
    }

    /**
     * rect holds an id index, source x, source y, width and height. The part type indexes
     * flipTable to choose one of the drawing cases below.
     */
    private void drawPart(Graphics g, int posX, int posY, short partType, short[] rect, byte[] flipTable, byte flipMode, int ox, int oy, short[] scaleWH, int alpha, int scale) {
        int atlasIdx;
        int srcX;
        int srcY;
        int dstX;
        int dstY;
        if (sharedDrawer == null) {
            // The atlas image number is the template's id for this rect plus the template's
            // offset.
            atlasIdx = this.template.ids[rect[0]] + this.template.offset;
            srcX = rect[1];
            srcY = rect[2];
            Bitmap image;
            // Without a spriteIndex entry, the image loads directly. With one, the entry names a
            // compressed image (again plus the template offset) and adds its second and third
            // values to the source position.
            if (GameDataLoader.spriteIndex == null) {
                image = GameDataLoader.loadImage(atlasIdx, g);
            } else if (GameDataLoader.spriteIndex[atlasIdx] == null) {
                image = GameDataLoader.loadImage(atlasIdx, g);
            } else {
                image = GameDataLoader.loadCompressedImage(GameDataLoader.spriteIndex[atlasIdx][0] + this.template.offset, g);
                srcX += GameDataLoader.spriteIndex[atlasIdx][1];
                srcY += GameDataLoader.spriteIndex[atlasIdx][2];
            }
            if (image != null && image.getImage() != null) {
                // Offsets scale with integer division: scale 150 and ox 7 give 1050 / 100 = 10.
                // Mode 1 mirrors x around scaleWH[2], and mode 2 mirrors y and also subtracts
                // scaleWH[3].
                if (scale != 100) {
                    if (flipMode == 1) {
                        dstX = scaleWH[2] + (posX - scale * ox / 100);
                    } else {
                        dstX = posX + ((scale * ox) / 100);
                    }
                    if (flipMode == 2) {
                        dstY = (posY - ((scale * oy) / 100)) - scaleWH[3];
                    } else {
                        dstY = posY + ((scale * oy) / 100);
                    }
                } else {
                    if (flipMode == 1) {
                        dstX = scaleWH[2] + (posX - ox);
                    } else {
                        dstX = posX + ox;
                    }
                    if (flipMode == 2) {
                        dstY = (posY - oy) - scaleWH[3];
                    } else {
                        dstY = posY + oy;
                    }
                }
                image.scalePercent = (short) scale;
                // Transform 0 draws unrotated with opacity. Every other case moves the anchor back
                // by the scaled extent so the transformed part covers the same box, and passes
                // drawImageClipped a transform code that depends on whether GameCore.gameState is
                // 1.
                if (flipTable[partType] == 0) {
                    SpriteDraw.clipRect(g, dstX, dstY, rect[3], rect[4]);
                    SpriteDraw.drawImageOpacity(g, image, dstX, dstY, srcX, srcY, rect[3], rect[4], alpha);
                } else if (flipTable[partType] == 1) {
                    // For example, a width of 20 moves drawX 20 left at scale 100 and 30 left at
                    // scale 150.
                    int drawX = scale != 100 ? dstX - ((rect[3] * scale) / 100) : dstX - rect[3];
                    SpriteDraw.clipRect(g, drawX, dstY, rect[3], rect[4]);
                    if (GameCore.gameState == 1) {
                        SpriteDraw.drawImageClipped(g, image, drawX, dstY, srcX, srcY, rect[3], rect[4], (byte) 1, alpha);
                    } else {
                        SpriteDraw.drawImageClipped(g, image, drawX, dstY, srcX, srcY, rect[3], rect[4], (byte) 2, alpha);
                    }
                } else if (flipTable[partType] == 2 || flipTable[partType] == 7) {
                    int drawY = scale != 100 ? dstY - ((rect[4] * scale) / 100) : dstY - rect[4];
                    SpriteDraw.clipRect(g, dstX, drawY, rect[3], rect[4]);
                    if (GameCore.gameState == 1) {
                        SpriteDraw.drawImageClipped(g, image, dstX, drawY, srcX, srcY, rect[3], rect[4], (byte) 2, alpha);
                    } else if (scale != 100) {
                        SpriteDraw.drawImageClipped(g, image, dstX, drawY, srcX, srcY, rect[3], rect[4], (byte) 1, alpha);
                    } else {
                        SpriteDraw.drawImageClipped(g, image, dstX, drawY, srcX, srcY, rect[3], rect[4], (byte) 1, alpha);
                    }
                } else if (flipTable[partType] == 3) {
                    // This is a rotated case, so the x shift uses the height and the clip swaps
                    // width and height.
                    int drawX = scale != 100 ? dstX - ((rect[4] * scale) / 100) : dstX - rect[4];
                    SpriteDraw.clipRect(g, drawX, dstY, rect[4], rect[3]);
                    if (GameCore.gameState == 1) {
                        SpriteDraw.drawImageClipped(g, image, drawX, dstY, srcX, srcY, rect[3], rect[4], (byte) 3, alpha);
                    } else {
                        SpriteDraw.drawImageClipped(g, image, drawX, dstY, srcX, srcY, rect[3], rect[4], (byte) 5, alpha);
                    }
                } else if (flipTable[partType] == 4) {
                    // This case moves the anchor back on both axes by the unrotated width and
                    // height.
                    int drawX = scale != 100 ? dstX - ((rect[3] * scale) / 100) : dstX - rect[3];
                    int drawY = scale != 100 ? dstY - ((rect[4] * scale) / 100) : dstY - rect[4];
                    SpriteDraw.clipRect(g, drawX, drawY, rect[3], rect[4]);
                    if (GameCore.gameState == 1) {
                        SpriteDraw.drawImageClipped(g, image, drawX, drawY, srcX, srcY, rect[3], rect[4], (byte) 4, alpha);
                    } else {
                        SpriteDraw.drawImageClipped(g, image, drawX, drawY, srcX, srcY, rect[3], rect[4], (byte) 3, alpha);
                    }
                } else if (flipTable[partType] == 5) {
                    // Here y moves back by the width, and the clip swaps width and height.
                    int drawY = scale != 100 ? dstY - ((rect[3] * scale) / 100) : dstY - rect[3];
                    SpriteDraw.clipRect(g, dstX, drawY, rect[4], rect[3]);
                    if (GameCore.gameState == 1) {
                        SpriteDraw.drawImageClipped(g, image, dstX, drawY, srcX, srcY, rect[3], rect[4], (byte) 5, alpha);
                    } else {
                        SpriteDraw.drawImageClipped(g, image, dstX, drawY, srcX, srcY, rect[3], rect[4], (byte) 6, alpha);
                    }
                } else if (flipTable[partType] == 6) {
                    int drawX;
                    int drawY;
                    if (scale != 100) {
                        // x moves back by the height and y by the width, matching the swapped
                        // clip.
                        drawX = dstX - ((rect[4] * scale) / 100);
                        drawY = dstY - ((rect[3] * scale) / 100);
                    } else {
                        drawX = dstX - rect[4];
                        drawY = dstY - rect[3];
                    }
                    SpriteDraw.clipRect(g, drawX, drawY, rect[4], rect[3]);
                    if (GameCore.gameState == 1) {
                        SpriteDraw.drawImageClipped(g, image, drawX, drawY, srcX, srcY, rect[3], rect[4], (byte) 6, alpha);
                    } else {
                        SpriteDraw.drawImageClipped(g, image, drawX, drawY, srcX, srcY, rect[3], rect[4], (byte) 7, alpha);
                    }
                } else if (flipTable[partType] == 8) {
                    // This is rotated with no anchor shift, so only the clip swaps width and
                    // height.
                    SpriteDraw.clipRect(g, dstX, dstY, rect[4], rect[3]);
                    if (GameCore.gameState == 1) {
                        SpriteDraw.drawImageClipped(g, image, dstX, dstY, srcX, srcY, rect[3], rect[4], (byte) 8, alpha);
                    } else {
                        SpriteDraw.drawImageClipped(g, image, dstX, dstY, srcX, srcY, rect[3], rect[4], (byte) 4, alpha);
                    }
                }
            }
        }
    }

    @Override
    public final void setFlipMode(byte mode) {
        // This is stored in byte 7, which render passes as the flip mode.
        ByteUtil.setByte(this.stateBytes, 7, mode);
    }

    @Override
    public final void setPosition(int x, int y) {
        ByteUtil.setShort(this.statShorts, 3, (short) x);
        ByteUtil.setShort(this.statShorts, 4, (short) y);
    }

    @Override
    public final void render(Graphics g) {
        // Draws at the stored position and flip mode with full opacity.
        renderAt(g, ByteUtil.getShort(this.statShorts, 3), ByteUtil.getShort(this.statShorts, 4), getFlipMode());
    }

    @Override
    public final void renderAt(Graphics graphics, int posX, int posY, byte flipMode) {
        drawLayers(graphics, posX, posY, flipMode, 255);
    }

    @Override
    public final void renderWithTarget(Graphics graphics, int posX, int posY, byte flipMode, Unit target) {
        // A target's ALPHA of 0 is drawn fully opaque with 255, as is a missing target.
        if (target != null) {
            if (ByteUtil.getShort(target.attrs, Unit.ALPHA) != 0) {
                drawLayers(graphics, posX, posY, flipMode, ByteUtil.getShort(target.attrs, Unit.ALPHA));
                return;
            }
            drawLayers(graphics, posX, posY, flipMode, 255);
            return;
        }
        drawLayers(graphics, posX, posY, flipMode, 255);
    }

    @Override
    public final void attach(Object caller, short listenerId) {
        // Only the first matching kind is stored, and the other references keep their old values.
        // onFinish may therefore still reach an earlier receiver, since it prefers target, then
        // owner, ui and listener.
        if (caller instanceof Unit) {
            this.target = (Unit) caller;
        } else if (caller instanceof GameBase) {
            this.owner = (GameBase) caller;
        } else if (caller instanceof Widget) {
            this.ui = (Widget) caller;
        } else if (caller instanceof Tickable) {
            this.listener = (Tickable) caller;
        }
        // Short 0 doubles as update's repeat count: -1 repeats the cycle forever, and a positive n
        // calls onFinish when the nth cycle ends.
        ByteUtil.setShort(this.statShorts, 0, listenerId);
    }

    @Override
    public final void setDirection(byte direction) {
        this.pendingState = direction;
    }

    @Override
    public final void reset(byte direction) {
        // Unlike setDirection, this takes effect at once, restarting the frame counters and
        // dropping any queued direction.
        this.pendingState = -1;
        ByteUtil.setByte(this.stateBytes, 11, direction);
        ByteUtil.setByte(this.stateBytes, 8, (byte) 0);
        ByteUtil.setByte(this.stateBytes, 9, (byte) 0);
        ByteUtil.setByte(this.stateBytes, 10, (byte) 0);
    }

    @Override
    public final void turnTo(byte direction) {
        // This changes direction but keeps the counters, so the current slot is reused with the
        // new direction's table.
        ByteUtil.setByte(this.stateBytes, 11, direction);
    }

    @Override
    public final int getPriority() {
        // The current frame slot serves as the priority.
        return ByteUtil.getByte(this.stateBytes, 10);
    }

    @Override
    public final void onFinish() {
        // Clearing byte 4 stops drawLayers from drawing this actor. Then the first non-null
        // receiver gets the event.
        ByteUtil.setByte(this.stateBytes, 4, (byte) 0);
        if (this.target != null) {
            this.target.onAction(this);
        } else if (this.owner != null) {
            this.owner.onSpriteEvent(this);
        } else if (this.ui != null) {
            this.ui.tick();
        } else if (this.listener != null) {
            this.listener.tick();
        }
    }

    @Override
    public final short getWidth() {
        if (this.template != null) {
            return this.template.headerValues[0];
        }
        return 0;
    }

    @Override
    public final short getHeight() {
        if (this.template != null) {
            // The height and x offset return the magnitude of header values 2 and 3.
            return (short) ByteUtil.abs(this.template.headerValues[2]);
        }
        return 0;
    }

    @Override
    public final short getOffsetX() {
        if (this.template != null) {
            return (short) ByteUtil.abs(this.template.headerValues[3]);
        }
        return 0;
    }

    @Override
    public final void update() {
        // A queued direction restarts all three counters: byte 8 counts advances within the slot,
        // byte 9 counts advances since the restart, and byte 10 is the slot.
        if (this.pendingState != -1) {
            ByteUtil.setByte(this.stateBytes, 8, (byte) 0);
            ByteUtil.setByte(this.stateBytes, 9, (byte) 0);
            ByteUtil.setByte(this.stateBytes, 10, (byte) 0);
            ByteUtil.setByte(this.stateBytes, 11, this.pendingState);
            this.pendingState = -1;
        }
        // A positive delay in byte 0 only counts down, so the frame stays put for that many calls.
        int delay = ByteUtil.getByte(this.stateBytes, 0);
        if (delay > 0) {
            ByteUtil.setByte(this.stateBytes, 0, (byte) (delay - 1));
        } else {
            if (this.target != null) {
                // The Unit target gets the running count from byte 9 before it is incremented.
                this.target.onSkillFrame(ByteUtil.getByte(this.stateBytes, 9), this);
                this.target.handleSkillHit(ByteUtil.getByte(this.stateBytes, 9), this);
            }
            ByteUtil.setByte(this.stateBytes, 8, (byte) (ByteUtil.getByte(this.stateBytes, 8) + 1));
            ByteUtil.setByte(this.stateBytes, 9, (byte) (ByteUtil.getByte(this.stateBytes, 9) + 1));
            // With scales[d] = {L0, 3, L1, 2}, slot 0 lasts 3 advances and slot 1 lasts 2. When
            // byte 10 reaches 2, which is 4 / 2, the cycle ends.
            if (((int) this.template.scales[getDirection()][(ByteUtil.getByte(this.stateBytes, 10) * 2) + 1]) <= ByteUtil.getByte(this.stateBytes, 8)) {
                ByteUtil.setByte(this.stateBytes, 10, (byte) (ByteUtil.getByte(this.stateBytes, 10) + 1));
                ByteUtil.setByte(this.stateBytes, 8, (byte) 0);
            }
            if (ByteUtil.getByte(this.stateBytes, 10) >= this.template.scales[getDirection()].length / 2) {
                short repeat = ByteUtil.getShort(this.statShorts, 0);
                // A repeat count of -1 never counts down. In that case byte 12, read as a boolean,
                // queues direction 1 for the next call.
                if (repeat != -1) {
                    int i = repeat - 1;
                    ByteUtil.setShort(this.statShorts, 0, (short) i);
                    if (((short) i) == 0) {
                        // Counting down from 3 calls onFinish at the end of the third cycle.
                        onFinish();
                    }
                } else if (ByteUtil.getBool(this.stateBytes, 12)) {
                    this.pendingState = 1;
                }
                if (this.target != null) {
                    // onActionEnd follows every completed cycle, including one that just ran
                    // onFinish.
                    this.target.onActionEnd(this);
                }
                // Bytes 8 and 10 restart for the next cycle, while byte 9 keeps counting. Being a
                // byte, it wraps from 127 to -128.
                ByteUtil.setByte(this.stateBytes, 8, (byte) 0);
                ByteUtil.setByte(this.stateBytes, 10, (byte) 0);
            }
            // Once byte 13 reaches 0, no reload happens, so byte 0 stays 0 and the frame advances
            // on every call.
            int interval = ByteUtil.getByte(this.stateBytes, 13);
            // delay is not positive here. With 0, this reloads the delay in byte 0 from byte 14
            // while byte 13 counts down.
            if (interval > 0) {
                ByteUtil.setByte(this.stateBytes, 13, (byte) (interval - 1));
                ByteUtil.setByte(this.stateBytes, delay, ByteUtil.getByte(this.stateBytes, 14));
            }
        }
    }
}
