/*
 * Static drawing helpers over a Graphics target: sprites described by short rows from
 * GameDataLoader tables, tiled fills, numbers drawn from digit strips, outlined text and clip
 * handling. Sprite rows hold source x and y at entries 0 and 1, width and height at 2 and 3, an
 * image id at 4, a transform at 5 and an opacity at 6. The sprite and tiling methods set a clip
 * through clipRect, which trims the rectangle to the screen, then draw the image at an offset so
 * only the wanted region shows inside it; the clip is left set afterwards. Several methods read
 * shared static state: the installed painter, the ignoreSpriteOffset flag, and GameCore flags that
 * choose between tables 10 and 13 or between fill styles.
 */
package com.privozo.util;

import com.privozo.data.Bitmap;
import com.privozo.data.GameDataLoader;
import com.privozo.data.UnitData;
import com.privozo.game.GameManager;
import com.privozo.game.com.GameCore;
import com.privozo.ui.special.FrameAnimation;

public final class SpriteDraw {
    public static int[] shadowColors = new int[4];
    public static int[] highlightColors = new int[4];
    /**
     * Frame painter used by paintFrame; while null, paintFrame draws nothing.
     */
    public static Painter painter = null;
    public static DrawRegion drawRegion = null;
    /**
     * When set, drawSpriteMode draws alternate images at the packed entry's origin, or 0,0,
     * without the row's own source offset.
     */
    public static boolean ignoreSpriteOffset = false;

    /**
     * Counts decimal digits by raising a power of ten until it exceeds value: for 345 the limit
     * goes 10, 100, 1000 and 3 is returned. Any value below 10, including zero and negatives,
     * gives 1.
     */
    public static int digitCount(int value) {
        int limit = 1;
        int count = 1;

        while (true) {
            limit *= 10;
            if (value < limit) {
                return count;
            }

            ++count;
        }
    }

    public static void init() {
    }

    public static void setViewportToScreen(Graphics g) {
        g.setArea(GameManager.screenWidth, GameManager.screenHeight);
    }

    public static void setColor(Graphics g, int color) {
        g.setColor(color);
    }

    public static void setClipSize(Graphics g, int width, int height) {
        g.setClip(0, 0, width, height);
    }

    /**
     * Looks up the row for index in table 10 or 13, chosen by GameCore.cacheEnabled, takes its
     * image id from entry 4 and draws it with the row's own offset and opacity; nothing is drawn
     * when the table is missing.
     */
    public static void drawTile(Graphics g, int index, int x, int y) {
        UnitData[] tables;
        if (GameCore.cacheEnabled) {
            tables = GameDataLoader.getTable(10);
        } else {
            tables = GameDataLoader.getTable(13);
        }

        if (tables != null) {
            drawSpriteNoFlip(g, index, tables[0].shortRows[index][4], x, y, 0);
        }

    }

    public static void paintFrame(Graphics g, int x, int y, int width, int height) {
        if (painter != null) {
            painter.paint(g, x, y, width, height);
        }

    }

    /**
     * clipRect only sets the clip, cut to the screen; the fill is the next line. The clip
     * stays set after this returns.
     */
    public static void fillClippedRect(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        clipRect(g, x, y, width, height);
        g.fillRect(x, y, width, height);
    }

    /**
     * With GameCore.soundEnabled off this is a plain fill in color; with it on and testMode off it
     * becomes drawColoredRect style 3, which then tiles spare image 3; with both on it is a
     * gradient from color to endColor.
     */
    public static void drawRectMode(Graphics g, int x, int y, int width, int height, int color, int endColor) {
        if (!GameCore.soundEnabled) {
            fillClippedRect(g, x, y, width, height, color);
        } else if (!GameCore.testMode) {
            drawColoredRect(g, x, y, width, height, 3);
        } else {
            g.fillGradientRect(x, y, width, height, color, endColor);
        }

    }

    /**
     * Repeats one UI sprite across the area column by column, cropping the last column and row to
     * what is left of the area and to the clip bounds.
     */
    public static void drawTiledSprite(Graphics g, int spriteId, int x, int y, int width, int height, int clipWidth, int clipHeight) {
        if (g != null) {
            short[] sprite = GameDataLoader.getUiShort(spriteId);
            short tileWidth = sprite[2];
            short tileHeight = sprite[3];
            // Transforms 5 and 6 draw the tile with width and height exchanged, so the step sizes
            // are swapped; the draw call below passes them swapped back as the source size.
            if (sprite[5] == 5 || sprite[5] == 6) {
                tileWidth = sprite[3];
                tileHeight = sprite[2];
            }

            // Example: width 50 with tile width 16 gives 3 full columns plus one partial, so 4
            // columns. Tile width and height must be nonzero since they divide.
            int cols = width / tileWidth;
            int rows = height / tileHeight;
            int extraCol = width % tileWidth > 0 ? 1 : 0;
            int extraRow = height % tileHeight > 0 ? 1 : 0;

            for (int col = 0; col < cols + extraCol; ++col) {
                for (int row = 0; row < rows + extraRow; ++row) {
                    int cellWidth;
                    // In that example the last column, col 3, has 64 >= 50, so the cell is 50 - 48
                    // = 2 wide; if the tile would reach clipWidth, the cell is cut to end at
                    // clipWidth instead.
                    if ((col + 1) * tileWidth >= width) {
                        cellWidth = width - tileWidth * col;
                        if ((col + 1) * tileWidth + x >= clipWidth + 0) {
                            cellWidth = clipWidth + 0 - x - tileWidth * col;
                        }
                    } else {
                        cellWidth = tileWidth;
                    }

                    // No cell is wider than the area itself.
                    if (cellWidth >= width) {
                        cellWidth = width;
                    }

                    int cellHeight;
                    if ((row + 1) * tileHeight >= height) {
                        cellHeight = height - tileHeight * row;
                        if ((row + 1) * tileHeight + y >= clipHeight + 0) {
                            cellHeight = clipHeight + 0 - y - tileHeight * row;
                        }
                    } else {
                        cellHeight = tileHeight;
                    }

                    if (cellHeight >= height) {
                        cellHeight = height;
                    }

                    // An empty cell ends the whole method, so no later rows or columns are drawn.
                    if (cellWidth <= 0 || cellHeight <= 0) {
                        return;
                    }

                    // Each cell gets its own clip and the full tile is drawn at the cell origin,
                    // so the clip crops partial tiles.
                    clipRect(g, tileWidth * col + x, tileHeight * row + y, cellWidth, cellHeight);
                    Bitmap image = GameDataLoader.loadImage(sprite[4], g);
                    if (sprite[5] != 5 && sprite[5] != 6) {
                        drawImageFlip(g, image, x + tileWidth * col, y + tileHeight * row, sprite[0], sprite[1], cellWidth, cellHeight, (byte) sprite[5], 255);
                    } else {
                        drawImageFlip(g, image, x + tileWidth * col, y + tileHeight * row, sprite[0], sprite[1], cellHeight, cellWidth, (byte) sprite[5], 255);
                    }
                }
            }
        }

    }

    /**
     * Draws the row at index using image imageId, which may name an entry in
     * GameDataLoader.spriteIndex; such an entry gives a compressed image id at entry 0, the source
     * origin inside it at entries 1 and 2, and a size at entries 3 and 4.
     */
    private static void drawSprite(Graphics g, int index, int imageId, int x, int y, boolean ignoreOffset, int alpha) {
        UnitData[] tables;
        if (GameCore.cacheEnabled) {
            tables = GameDataLoader.getTable(10);
        } else {
            tables = GameDataLoader.getTable(13);
        }

        if (tables != null) {
            short[] sprite = tables[0].shortRows[index];
            Bitmap image;
            if (GameDataLoader.spriteIndex != null && GameDataLoader.spriteIndex[imageId] != null) {
                image = GameDataLoader.loadCompressedImage(GameDataLoader.spriteIndex[imageId][0], g);
            } else {
                image = GameDataLoader.loadImage(imageId, g);
            }

            if (image != null) {
                // An alpha of 0 keeps the row's own opacity from entry 6.
                int opacity = sprite[6];
                if (alpha != 0) {
                    opacity = alpha;
                }

                if (GameDataLoader.spriteIndex != null && GameDataLoader.spriteIndex[imageId] != null) {
                    // a size of -1 is taken from the packed image entry
                    if (sprite[2] == -1) {
                        // The value is written into the table's row array itself, so later draws
                        // of this index find the size already set.
                        sprite[2] = GameDataLoader.spriteIndex[imageId][3];
                    }

                    if (sprite[3] == -1) {
                        sprite[3] = GameDataLoader.spriteIndex[imageId][4];
                    }
                }

                // Transforms 4 through 7 exchange the clip's width and height, while the source
                // size passed below stays in row order.
                if (sprite[5] != 5 && sprite[5] != 6 && sprite[5] != 7 && sprite[5] != 4) {
                    clipRect(g, x, y, sprite[2], sprite[3]);
                } else {
                    clipRect(g, x, y, sprite[3], sprite[2]);
                }

                // With a packed entry the row's offset is added to the entry's origin;
                // ignoreOffset drops the row's offset and keeps only the entry's origin, or 0,0
                // when there is no entry.
                if (GameDataLoader.spriteIndex != null && GameDataLoader.spriteIndex[imageId] != null) {
                    if (ignoreOffset) {
                        drawImageFlip(g, image, x, y, GameDataLoader.spriteIndex[imageId][1], GameDataLoader.spriteIndex[imageId][2], sprite[2], sprite[3], (byte) sprite[5], opacity);
                    } else {
                        drawImageFlip(g, image, x, y, GameDataLoader.spriteIndex[imageId][1] + sprite[0], GameDataLoader.spriteIndex[imageId][2] + sprite[1], sprite[2], sprite[3], (byte) sprite[5], opacity);
                    }
                } else if (ignoreOffset) {
                    drawImageFlip(g, image, x, y, 0, 0, sprite[2], sprite[3], (byte) sprite[5], opacity);
                } else {
                    drawImageFlip(g, image, x, y, sprite[0], sprite[1], sprite[2], sprite[3], (byte) sprite[5], opacity);
                }
            }
        }

    }

    // Draws the decimal digits of value from a strip of ten glyphs described at table[offset].
    private static void drawNumber(Graphics g, int value, Bitmap image, int x, int y, int height, int clipWidth, int clipHeight, short[] table, int alpha, int offset) {
        if (g != null && image != null) {
            // The strip holds ten equal glyphs, so each is a tenth of its width; digitY centers
            // the strip height within height. offset is 0 for a sprite row and 1 for a packed
            // entry, whose entry 0 is the image id.
            int digitWidth = table[offset + 2] / 10;
            int digitY = y + (height - table[offset + 3]) / 2;
            int digits = digitCount(value);
            int divisor = 1;

            // divisor becomes the place value of the leading digit, for example 100 for a
            // three-digit value.
            for (int i = 0; i < digits - 1; ++i) {
                divisor *= 10;
            }

            // Example 305: digit 3 and rest 5; then divisor 10 gives digit 0 and rest 5; then
            // divisor 1 gives 5; after the last digit the divisor-below-10 branch only yields 0.
            int digit = value / divisor;
            int rest = value % divisor;

            for (int i = 0; i < digits; ++i) {
                int digitX;
                // Glyphs step by their width minus one pixel; when the Graphics scale is not 100
                // the step uses the scaled width, so width 12 at scale 150 steps by 17, while the
                // clip still uses the unscaled width.
                if (g.getScale() != 100) {
                    digitX = digitWidth * g.getScale() / 100;
                    digitX = (digitX - 1) * i + (x + 0);
                } else {
                    digitX = (digitWidth - 1) * i + (x + 0);
                }

                clipRectInRegion(g, digitX, digitY, digitWidth, height, 0, 0, clipWidth, clipHeight);
                // The source x picks the glyph by moving digit glyph widths along the strip.
                g.drawRegionAlpha(image, digitX, digitY, table[offset + 0] + digit * digitWidth, table[offset + 1], digitWidth, table[offset + 3], alpha);
                if (divisor < 10) {
                    digit = rest / 1;
                    rest %= 1;
                } else {
                    divisor /= 10;
                    digit = rest / divisor;
                    rest %= divisor;
                }
            }
        }

    }

    public static void drawImage(Graphics g, Bitmap image, int x, int y) {
        g.drawImage(image, x, y);
    }

    /**
     * Tiles a whole image over the area like drawTiledSprite, but cells whose top-left lies past
     * clipWidth or clipHeight are skipped, and an image at least as wide or tall as the area is
     * cut to the area's size. An empty cell still ends the whole method. image must be non-null
     * with a nonzero width and height.
     */
    public static void drawTiledImage(Graphics g, Bitmap image, int x, int y, int width, int height, int clipWidth, int clipHeight) {
        if (g != null) {
            image.getWidth();
            image.getHeight();
            int cols = width / image.getWidth();
            int rows = height / image.getHeight();
            int extraCol = width % image.getWidth() > 0 ? 1 : 0;
            int extraRow = height % image.getHeight() > 0 ? 1 : 0;

            for (int col = 0; col < cols + extraCol; ++col) {
                for (int row = 0; row < rows + extraRow; ++row) {
                    if (image.getWidth() * col + x <= clipWidth + 0 && image.getHeight() * row + y <= clipHeight + 0) {
                        int cellWidth;
                        if (image.getWidth() * (col + 1) >= width) {
                            cellWidth = width - image.getWidth() * col;
                            if (image.getWidth() * (col + 1) + x >= clipWidth + 0) {
                                cellWidth = clipWidth + 0 - x - image.getWidth() * col;
                            }
                        } else {
                            cellWidth = image.getWidth();
                        }

                        if (image.getWidth() >= width) {
                            cellWidth = width;
                        }

                        int cellHeight;
                        if (image.getHeight() * (row + 1) >= height) {
                            cellHeight = height - image.getHeight() * row;
                            if (image.getHeight() * (row + 1) + y >= clipHeight + 0) {
                                cellHeight = clipHeight + 0 - y - image.getHeight() * row;
                            }
                        } else {
                            cellHeight = image.getHeight();
                        }

                        if (image.getHeight() >= height) {
                            cellHeight = height;
                        }

                        if (cellWidth <= 0 || cellHeight <= 0) {
                            return;
                        }

                        clipRect(g, image.getWidth() * col + x, image.getHeight() * row + y, cellWidth, cellHeight);
                        drawImageRegion(g, image, x + image.getWidth() * col, y + image.getHeight() * row, 0, 0, cellWidth, cellHeight);
                    }
                }
            }
        }

    }

    public static void drawImageFlip(Graphics g, Bitmap image, int x, int y, int srcX, int srcY, int width, int height, byte transform) {
        drawImageFlip(g, image, x, y, srcX, srcY, width, height, transform, 255);
    }

    /**
     * Images with a width or height of exactly 1 are skipped. Only transform 0 uses alpha; any
     * other transform goes through drawTransformed without it.
     */
    public static void drawImageFlip(Graphics g, Bitmap image, int x, int y, int srcX, int srcY, int width, int height, byte transform, int alpha) {
        if (image != null && image.getWidth() != 1 && image.getHeight() != 1) {
            if (transform == 0) {
                g.drawRegionAlpha(image, x, y, srcX, srcY, width, height, alpha);
            } else {
                g.drawTransformed(image, srcX, srcY, width, height, transform, x, y);
            }
        }

    }

    public static void drawImageOpacity(Graphics g, Bitmap image, int x, int y, int srcX, int srcY, int width, int height, int alpha) {
        // Full alpha 255 takes the plain region draw; any other value goes through the alpha draw.
        if (alpha == 255) {
            g.drawRegion(image, x, y, srcX, srcY, width, height);
        } else {
            g.drawRegionAlpha(image, x, y, srcX, srcY, width, height, alpha);
        }

    }

    public static void drawString(Graphics g, String text, int x, int y) {
        if (text != null) {
            g.drawString(text, x, y);
        }

    }

    public static void drawStringColor(Graphics g, String text, int x, int y, int color) {
        // The color is set even when text is null.
        g.setColor(color);
        if (text != null) {
            g.drawString(text, x, y);
        }

    }

    /**
     * Draws the outline copies in color 0 first and the text in color on top: outline 1 adds one
     * copy offset by 1,1, outline 2 adds copies at all eight neighbouring pixels, and other values
     * draw the text alone.
     */
    public static void drawOutlinedString(Graphics g, String text, int x, int y, int color, int outline) {
        g.setColor(0);
        if (text != null) {
            if (outline == 1) {
                g.drawString(text, x + 1, y + 1);
            } else if (outline == 2) {
                g.drawString(text, x - 1, y - 1);
                g.drawString(text, x + 1, y + 1);
                g.drawString(text, x + 1, y - 1);
                g.drawString(text, x - 1, y + 1);
                g.drawString(text, x - 1, y);
                g.drawString(text, x + 1, y);
                g.drawString(text, x, y - 1);
                g.drawString(text, x, y + 1);
            }

            g.setColor(color);
            g.drawString(text, x, y);
        }

    }

    public static boolean clipRectInRegion(Graphics g, int x, int y, int width, int height, int regionX, int regionY, int regionWidth, int regionHeight) {
        return clipRectInRegion(g, x, y, width, height, regionX, regionY, regionWidth, regionHeight, true);
    }

    /**
     * Trims the rectangle against the region per axis, then clips through clipRect. Example: x 5,
     * width 20 against regionX 10 gives width 15 starting at 10; x 100, width 30 against a region
     * at 10 that is 100 wide gives width 10 starting at 100. The left or top overhang is checked
     * first, so one side per axis is trimmed.
     */
    public static boolean clipRectInRegion(Graphics g, int x, int y, int width, int height, int regionX, int regionY, int regionWidth, int regionHeight, boolean clampToScreen) {
        // regionX and regionY end up holding the origin of the clipped rectangle
        if (x < regionX) {
            width -= regionX - x;
        } else if (x + width > regionX + regionWidth) {
            width = regionX + regionWidth - x;
            regionX = x;
        } else {
            regionX = x;
        }

        if (y < regionY) {
            height -= regionY - y;
        } else if (y + height > regionY + regionHeight) {
            height = regionY + regionHeight - y;
            regionY = y;
        } else {
            regionY = y;
        }

        return clipRect(g, regionX, regionY, width, height, clampToScreen);
    }

    /**
     * Moves a negative origin to 0 and shrinks the size by the overhang, so x -4 with width 10
     * becomes x 0 with width 6; with clampToScreen the right and bottom edges are cut at the
     * screen size.
     */
    public static boolean clipRect(Graphics g, int x, int y, int width, int height, boolean clampToScreen) {
        if (x < 0) {
            width += x;
            x = 0;
        }

        if (y < 0) {
            height += y;
            y = 0;
        }

        if (clampToScreen) {
            if (x + width > GameManager.screenWidth) {
                width = GameManager.screenWidth - x;
            }

            if (y + height > GameManager.screenHeight) {
                height = GameManager.screenHeight - y;
            }
        }

        // A negative width or height sets an empty clip and returns false; a zero size still
        // counts as visible. With a null g only the result is computed.
        boolean visible;
        if (width >= 0 && height >= 0) {
            if (g != null) {
                g.setClip(x, y, width, height);
            }

            visible = true;
        } else {
            if (g != null) {
                g.setClip(0, 0, 0, 0);
            }

            visible = false;
        }

        return visible;
    }

    public static void startPainter() {
    }

    public static void clearToWhite(Graphics g) {
        g.setColor(0);
        g.setColor(16777215);
    }

    public static void setViewport(Graphics g, int width, int height) {
        g.setArea(width, height);
    }

    /**
     * style indexes a pair of colors in FrameAnimation.frameSizes and an image in
     * GameDataLoader.spareImages, so both must hold that style. testMode draws the gradient,
     * otherwise soundEnabled tiles the image within the screen, otherwise the area is filled with
     * color 0.
     */
    public static void drawColoredRect(Graphics g, int x, int y, int width, int height, int style) {
        int startColor = FrameAnimation.frameSizes[style * 2];
        int endColor = FrameAnimation.frameSizes[style * 2 + 1];
        if (GameCore.testMode) {
            g.fillGradientRect(x, y, width, height, startColor, endColor);
        } else if (GameCore.soundEnabled) {
            drawTiledImage(g, GameDataLoader.spareImages[style], x, y, width, height, GameManager.screenWidth, GameManager.screenHeight);
        } else {
            fillClippedRect(g, x, y, width, height, 0);
        }

    }

    /**
     * Chooses the digit strip: a packed entry for the sprite's image id supplies its compressed
     * image and its entries 1 to 4 as origin and size; otherwise the sprite row's own entries 0 to
     * 3 do.
     */
    private static void drawSpriteNumber(Graphics g, int value, int spriteId, int x, int y, int height, int clipWidth, int clipHeight, int alpha) {
        short[] sprite = GameDataLoader.getUiShort(spriteId);
        if (GameDataLoader.spriteIndex != null && GameDataLoader.spriteIndex[sprite[4]] != null) {
            drawNumber(g, value, GameDataLoader.loadCompressedImage(GameDataLoader.spriteIndex[sprite[4]][0], g), x, y, height, clipWidth, clipHeight, GameDataLoader.spriteIndex[sprite[4]], alpha, 1);
        } else {
            drawNumber(g, value, GameDataLoader.loadImage(sprite[4], g), x, y, height, clipWidth, clipHeight, sprite, alpha, 0);
        }

    }

    public static void drawImageRegion(Graphics g, Bitmap image, int x, int y, int srcX, int srcY, int width, int height) {
        g.drawRegion(image, x, y, srcX, srcY, width, height);
    }

    /**
     * Draws only in game state 0, skipping images with a side of exactly 1; alpha 255 takes the
     * plain transformed draw and other values the alpha variant.
     */
    public static void drawImageClipped(Graphics g, Bitmap image, int x, int y, int srcX, int srcY, int width, int height, byte transform, int alpha) {
        if (GameCore.gameState == 0) {
            if (image != null && image.getWidth() != 1 && image.getHeight() != 1) {
                // negative source offsets shrink the drawn area instead
                if (srcY < 0) {
                    // Example: srcY -3 with height 20 becomes srcY 0 and height 17; the
                    // destination y is not moved.
                    height -= ByteUtil.abs(srcY);
                    srcY = 0;
                }

                if (srcX < 0) {
                    width -= ByteUtil.abs(srcX);
                    srcX = 0;
                }

                if (alpha == 255) {
                    g.drawTransformed(image, srcX, srcY, width, height, transform, x, y);
                } else {
                    g.drawTransformedAlpha(image, srcX, srcY, width, height, transform, x, y, alpha);
                }
            }
        } else if (image != null && image.getWidth() != 1 && image.getHeight() != 1) {
            if (drawRegion == null) {
                drawRegion = (DrawRegion) GameCore.createInstance("com.privozo.util.com.JDrawRegion_J2me");
            }
        }

    }

    // The digit image is a strip of the glyphs 0-9; each glyph is shown by offsetting the strip inside a clip.
    public static void drawDigits(Graphics g, String digits, int x, int y, int regionX, int regionY) {
        short[] sprite = GameDataLoader.getUiShort(14);
        Bitmap image = GameDataLoader.loadImage(sprite[4], g);
        if (g != null && image != null) {
            // A glyph width is derived only when the strip is wider than tall; otherwise it stays
            // 0.
            int digitWidth = 0;
            if (image.getWidth() > image.getHeight()) {
                digitWidth = image.getWidth() / 10;
            }

            // Glyph cells are 14 pixels high, and the strip is centred vertically in that height.
            int digitY = y + (14 - image.getHeight()) / 2;
            boolean horizontal;
            // A strip taller than 50 pixels is read as a vertical stack of 14-pixel glyphs.
            if (image.getHeight() > 50) {
                horizontal = false;
            } else {
                horizontal = true;
            }

            int length = digits.length();

            for (int i = 0; i < length; ++i) {
                // Each cell steps by the glyph width minus one and is clipped to at most 110 by 14
                // pixels inside the region at regionX, regionY.
                int drawX = (digitWidth - 1) * i + (x + 0);
                clipRectInRegion(g, drawX, digitY, digitWidth, 14, regionX, regionY, 110, 14);
                if (horizontal) {
                    // Subtracting the code of '0' gives the digit, so '7' moves the strip 7 glyph
                    // widths left and glyph 7 lands in the clip.
                    drawX -= (digits.charAt(i) - 48) * digitWidth;
                }

                int drawY = digitY;
                if (!horizontal) {
                    drawY = digitY - (digits.charAt(i) - 48) * 14;
                }

                // A failing draw is reported, and the remaining characters are still drawn.
                try {
                    g.drawImage(image, drawX, drawY);
                } catch (Exception e) {
                    System.out.println("!");
                }
            }
        }

    }

    public static boolean clipRect(Graphics g, int x, int y, int width, int height) {
        return clipRect(g, x, y, width, height, true);
    }

    public static void endPainter() {
    }

    public static void resetClipToScreen(Graphics g) {
        g.setClip(0, 0, GameManager.screenWidth, GameManager.screenHeight);
    }

    public static void fillBackgroundRect(Graphics g, int width, int height) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
    }

    public static void clipOutlineRect(Graphics g, int x, int y, int width, int height) {
        // The extra pixel on width and height keeps one more column and row inside the clip.
        clipRect(g, x, y, width + 1, height + 1);
    }

    /**
     * Two overlapping fills leave the four corner pixels unpainted: for width 10 and height 6 the
     * first covers rows 1 to 4 across the full width and the second columns 1 to 8 down the full
     * height, giving notched corners.
     */
    public static void drawBorderedRect(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        clipRect(g, x, y, width, height);
        g.fillRect(x, y + 1, width, height - 2);
        g.fillRect(x + 1, y, width - 2, height);
    }

    public static void drawRectBorder(Graphics g, int x, int y, int width, int height) {
        // Same two fills as drawBorderedRect with the current color and clip; a width or height
        // below 2 draws nothing.
        if (height >= 0 && height - 2 >= 0 && width >= 0 && width - 2 >= 0) {
            g.fillRect(x, y + 1, width, height - 2);
            g.fillRect(x + 1, y, width - 2, height);
        }

    }

    public static void drawSpriteNumber(Graphics g, int value, int spriteId, int x, int y, int alpha) {
        // Uses the sprite row's height at entry 3 as the cell height and the whole screen as the
        // clip bound.
        drawSpriteNumber(g, value, spriteId, x, y, GameDataLoader.getUiShort(spriteId)[3], GameManager.screenWidth, GameManager.screenHeight, alpha);
    }

    public static void fillRect(Graphics g, int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public static void fillRect(Graphics g, int x, int y, int width, int height, int color, int opacity) {
        g.fillRect(x, y, width, height, color, opacity);
    }

    private static void drawSpriteNoFlip(Graphics g, int index, int imageId, int x, int y, int alpha) {
        drawSprite(g, index, imageId, x, y, false, alpha);
    }

    /**
     * States 1 and 2 pick an alternate from entries 7 and 8: a non-negative value is an image id
     * drawn with this sprite's row, and a negative one names another tile by its absolute value,
     * so -12 draws tile 12. Any other state draws the sprite itself as a tile.
     */
    public static void drawSpriteMode(Graphics g, int spriteId, int x, int y, int state) {
        short[] sprite = GameDataLoader.getUiShort(spriteId);
        if (sprite != null) {
            if (state == 1) {
                if (sprite[7] >= 0) {
                    if (!ignoreSpriteOffset) {
                        drawSpriteNoFlip(g, spriteId, sprite[7], x, y, 0);
                    } else {
                        drawSprite(g, spriteId, sprite[7], x, y, true, 0);
                    }
                } else {
                    drawTile(g, ByteUtil.abs(sprite[7]), x, y);
                }
            } else if (state == 2) {
                if (sprite[8] >= 0) {
                    if (!ignoreSpriteOffset) {
                        drawSpriteNoFlip(g, spriteId, sprite[8], x, y, 0);
                    } else {
                        drawSprite(g, spriteId, sprite[8], x, y, true, 0);
                    }
                } else {
                    drawTile(g, ByteUtil.abs(sprite[8]), x, y);
                }
            } else {
                drawTile(g, spriteId, x, y);
            }
        }

    }

    /**
     * Same lookup as drawTile, but alpha overrides the row's opacity unless it is 0.
     */
    public static void drawTileAt(Graphics g, int index, int x, int y, int alpha) {
        UnitData[] tables;
        if (GameCore.cacheEnabled) {
            tables = GameDataLoader.getTable(10);
        } else {
            tables = GameDataLoader.getTable(13);
        }

        if (tables != null) {
            drawSpriteNoFlip(g, index, tables[0].shortRows[index][4], x, y, alpha);
        }

    }

    public static void drawSpriteNumber(Graphics g, int value, int spriteId, int x, int y) {
        // Same as the overload with alpha, with alpha fixed at 255.
        drawSpriteNumber(g, value, spriteId, x, y, GameDataLoader.getUiShort(spriteId)[3], GameManager.screenWidth, GameManager.screenHeight, 255);
    }
}
