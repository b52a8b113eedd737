/*
 * Interprets short arrays as drawing commands: commands[0] is the opcode, and for shapes
 * commands[1] to [4] give x, y, width and height, each passed through ByteUtil.scale with
 * totalWidth or totalHeight, with x and y then shifted by the offsets. executeDrawCommand draws
 * shapes, actors and color changes; drawWithPayload draws opcode 5 text from the string payload
 * and hands other opcodes except 7 to executeDrawCommand.
 */
package com.privozo.render;

import com.privozo.data.GameDataLoader;
import com.privozo.engine.Actor;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

public final class CommandRenderer {
   
    public static void executeDrawCommand(Graphics graphics, short[] commands, int offsetX, int offsetY, int totalWidth, int totalHeight) {
        // Opcode 5 and unknown opcodes draw nothing here; text needs drawWithPayload.
        switch (commands[0]) {
            case 5:
            default:
                return;
            case 0:
                ByteUtil.scale(commands[1], totalWidth);
                ByteUtil.scale(commands[2], totalHeight);
                ByteUtil.scale(commands[3], totalWidth);
                ByteUtil.scale(commands[4], totalHeight);
                SpriteDraw.init();
                return;
            case 7:
                // For opcode 7, commands[3] indexes GameDataLoader.entities and commands[4] is the
                // direction, set only when it differs; an empty slot draws nothing.
                Actor actor = GameDataLoader.entities[commands[3]];
                if (actor != null) {
                    if (actor.getDirection() != commands[4]) {
                        actor.setDirection((byte) commands[4]);
                    }
                    // The actor is drawn at the scaled, offset point with a final argument of 0.
                    actor.renderAt(graphics, ByteUtil.scale(commands[1], totalWidth) + offsetX, ByteUtil.scale(commands[2], totalHeight) + offsetY, (byte) 0);
                    return;
                }
                return;
            case 3:
                SpriteDraw.drawRectBorder(graphics, ByteUtil.scale(commands[1], totalWidth) + offsetX, ByteUtil.scale(commands[2], totalHeight) + offsetY, ByteUtil.scale(commands[3], totalWidth), ByteUtil.scale(commands[4], totalHeight));
                return;
            case 1:
                SpriteDraw.clipOutlineRect(graphics, ByteUtil.scale(commands[1], totalWidth) + offsetX, ByteUtil.scale(commands[2], totalHeight) + offsetY, ByteUtil.scale(commands[3], totalWidth), ByteUtil.scale(commands[4], totalHeight));
                return;
            case 2:
                SpriteDraw.fillRect(graphics, ByteUtil.scale(commands[1], totalWidth) + offsetX, ByteUtil.scale(commands[2], totalHeight) + offsetY, ByteUtil.scale(commands[3], totalWidth), ByteUtil.scale(commands[4], totalHeight));
                return;
            case 6:
                // The clip region is the whole target area: the offsets and totals as given, not
                // scaled.
                SpriteDraw.clipRectInRegion(graphics, ByteUtil.scale(commands[1], totalWidth) + offsetX, ByteUtil.scale(commands[2], totalHeight) + offsetY, ByteUtil.scale(commands[3], totalWidth), ByteUtil.scale(commands[4], totalHeight), offsetX, offsetY, totalWidth, totalHeight);
                return;
            case 9:
                // Opcode 9 takes the color from column 0 of row commands[1] in the int[][] held by
                // GameDataLoader.shortTables[0].
                SpriteDraw.setColor(graphics, ((int[][]) GameDataLoader.shortTables[0])[commands[1]][0]);
                return;
        }
    }

    public static void drawWithPayload(Graphics graphics, short[] commands, int offsetX, int offsetY, int totalWidth, int totalHeight, Object payload) {
        switch (commands[0]) {
            case 5:
                // Arrays of length five or less have no alignment slot and draw left-aligned.
                if (commands.length <= 5) {
                    SpriteDraw.drawString(graphics, (String) payload, ByteUtil.scale(commands[1], totalWidth) + offsetX, ByteUtil.scale(commands[2], totalHeight) + offsetY);
                    return;
                } else if (commands[5] == 0) {
                    SpriteDraw.drawString(graphics, (String) payload, ByteUtil.scale(commands[1], totalWidth) + offsetX, ByteUtil.scale(commands[2], totalHeight) + offsetY);
                    return;
                } else if (commands[5] == 1) {
                    if (commands[1] == 0) {
                        SpriteDraw.drawString(graphics, (String) payload, offsetX + ((totalWidth - ByteUtil.font.stringWidth((String) payload)) / 2), ByteUtil.scale(commands[2], totalHeight) + offsetY);
                        return;
                    }
                    SpriteDraw.drawString(graphics, (String) payload, ByteUtil.scale(commands[1], totalWidth) + offsetX + ((totalWidth - ByteUtil.scale(commands[1], totalWidth)) - ByteUtil.font.stringWidth((String) payload)) / 2, ByteUtil.scale(commands[2], totalHeight) + offsetY);
                    return;
                } else if (commands[5] == 2) {
                    if (commands[2] == 0) {
                        SpriteDraw.drawString(graphics, (String) payload, ByteUtil.scale(commands[1], totalWidth) + offsetX, ((totalHeight - ByteUtil.fontHeight) / 2) + offsetY);
                        return;
                    }
                    SpriteDraw.drawString(graphics, (String) payload, ByteUtil.scale(commands[1], totalWidth) + offsetX, ByteUtil.scale(commands[2], totalHeight) + offsetY + ((((totalHeight - ByteUtil.scale(commands[2], totalHeight)) - ByteUtil.fontHeight) / 2)));
                    return;
                } else if (commands[5] == 3) {
                    if (commands[1] == 0 && commands[2] == 0) {
                        SpriteDraw.drawString(graphics, (String) payload, offsetX + ((totalWidth - ByteUtil.font.stringWidth((String) payload)) / 2), ((totalHeight - ByteUtil.fontHeight) / 2) + offsetY);
                        return;
                    } else {
                        SpriteDraw.drawString(graphics, (String) payload, ByteUtil.scale(commands[1], totalWidth) + offsetX + ((totalWidth - ByteUtil.scale(commands[1], totalWidth)) - ByteUtil.font.stringWidth((String) payload)) / 2, ByteUtil.scale(commands[2], totalHeight) + offsetY + ((((totalHeight - ByteUtil.scale(commands[2], totalHeight) - ByteUtil.fontHeight) / 2))));
                        return;
                    }
                } else {
                    return;
                }
            // Opcode 7 draws nothing here; actors render only through executeDrawCommand.
            case 7:
                return;
            default:
                executeDrawCommand(graphics, commands, offsetX, offsetY, totalWidth, totalHeight);
                return;
        }
    }
}
