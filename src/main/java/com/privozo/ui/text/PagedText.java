package com.privozo.ui.text;

import com.privozo.data.Bitmap;
import com.privozo.data.GameDataLoader;
import com.privozo.game.GameManager;
import com.privozo.game.com.GameCore;
import com.privozo.ui.scroll.ScrollBar;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

import java.util.Vector;

public final class PagedText {

    public short mode;
    public boolean atLastLine;
    public short[] bounds;
    public short[] clipRect;
    public short spareShort;
    public int textColor;
    public int resumeColor;
    public int spareInt;
    
    public Vector lines;
    public short[] lineWidths; 
    public short[] lineOffsets;
    public short[][] markers;
    public short[][] spareMarkers;
    public short[][] markerPositions;

    public short bounceCount;
    public byte colorIndex;
    public int pendingSpace;
    
    public boolean ready;
    public int contentWidth;

    public int revealedChars;
    public int totalChars;
    public short firstLine;
    public short endLine;
    public short originX;
    public short originY;
    public int scrollOffset;
    public int dragDelta;

    // Inline markup control characters
    public static char colorTag;
    public static char imageTag;
    public static char iconTag;
    public static char breakTag;

	
	// Palette selected by color tags
	public static int[] colors;

    static {
        PagedText.colorTag = '\u0001';
        PagedText.imageTag = '\u0002';
        PagedText.iconTag = '\u0003';
        PagedText.breakTag = '\u0004';

		int[] colorTable = new int[6];
		colorTable[1] = 0xFFFFFF;
		colorTable[2] = 0xFFCC00;
		colorTable[3] = 0xFF00;
		colorTable[4] = 0xFD9D;
		colorTable[5] = 0xFF0000;		

		colors = colorTable;
	}

    public PagedText() {
        mode = 0;
        atLastLine = false;
        bounds = null;
        clipRect = null;
        textColor = 0;
        resumeColor = 0;
        contentWidth = 0;        
        lines = null;
        lineWidths = null;
        lineOffsets = null;
        markers = null;
        spareMarkers = null;
        markerPositions = null;       
        fixedLayout = 0;
        bounceCount = 0;
        colorIndex = 0;
        pendingSpace = -1;
        ready = false;
        revealedChars = -1;
        totalChars = 0;
        firstLine = 0;     
        originX = 0;
        originY = 0;    
        scrollOffset = 0;
        dragDelta = 0;
        dragStartY = -100;
        lastTouchY = -100;
        scrollBar = null;
        pageIndex = 0;
    }

    private int applyColor(final Graphics g, int color, final boolean autoReset) {
        boolean flag = false;
        if (autoReset) {
            if (this.mode % 1000 <= 0 || this.mode >= 5000) {
                g.setColor(color);
                flag = true;
            }
            else {
                if (this.mode != 2) {
                    color = PagedText.colors[colorIndex % PagedText.colors.length];
                }
            }
        }
        if (!flag) {
            g.setColor(color);
        }
        return color;
    }    

    private void drawSegment(Graphics g, short lineIdx, short drawX, short drawY, final int start, int end, final int color, String text) {
        if (this.mode == 7000) {
            if (start >= text.length()) {
                return;
            }
            if (end > text.length()) {
                end = text.length();
            }
        }
        else {
            text = (String) this.lines.elementAt(lineIdx);
        }
        if (this.mode == 2) {
            SpriteDraw.drawOutlinedString(g, text.substring(start, end), drawX, drawY, color, 2);
        }
        else {
            if (this.mode == 1) {
                SpriteDraw.drawOutlinedString(g, text.substring(start, end), drawX, drawY, color, 1);
            }
            else {
                SpriteDraw.drawString(g, text.substring(start, end), drawX, drawY);
            }
        }
    }

    private void drawLine(final Graphics g, final short lineIdx, final short drawX, final short drawY, final String text) {
        this.fillClipped(g, drawX, drawY, this.bounds[2], this.lineWidths[lineIdx]);
        int markerIdx = -1;
        
        int curX = 0;
        if (this.markers != null) {
            for (short i = 0; i < this.markers.length; ++i) {
                if (lineIdx == this.markers[i][0]) {
                    markerIdx = i;
                    break;
                }
            }
        }
        if (markerIdx != -1) {
            final short firstEnd = this.markers[markerIdx][1];
            final int firstColor = this.textColor;
            final int firstSpace = this.pendingSpace;
            this.drawSegment(g, lineIdx, drawX, drawY, 0, firstEnd, firstColor, text);
            final int len = this.markers[markerIdx].length / 2;
            curX = this.markerPositions[markerIdx][2];
            for (int j = 0; j < len; ++j) {
                final int code = this.markers[markerIdx][j * 2 + 2] & 0xFFFF;
                if (code >= 20000 && code < 29000) {
                    this.pendingSpace = -1;
                    curX = this.markerPositions[markerIdx][j * 2 + 2];
                    this.fillClipped(g, (short)(drawX + curX), drawY, (short)16, (short)16);
                    if (code <= 28000) {
                        final int imageId = code - 20000;
                        if (imageId < 50) {
                            final Bitmap image = GameDataLoader.loadImage(0 + imageId, g);
                            this.fillClipped(g, (short)(drawX + curX), (short)((this.lineWidths[lineIdx] - image.getHeight()) / 2 + drawY), (short)image.getWidth(), (short)image.getHeight());
                            SpriteDraw.drawImage(g, image, (short)(drawX + curX), (short)((this.lineWidths[lineIdx] - image.getHeight()) / 2 + drawY));
                        }
                        else {
                            this.fillClipped(g, (short)(drawX + curX), drawY, (short)20, (short)16);
                        }
                    }
                    this.fillClipped(g, (short)(this.bounds[0] + this.originX), (short)(this.bounds[1] + this.originY), this.bounds[2], this.bounds[3]);
                    curX += 20;
                }
                else if (code < 20000) {
                    this.pendingSpace = -1;
                    curX = this.markerPositions[markerIdx][j * 2 + 2];
                    this.textColor = PagedText.colors[code - 10000];
                    g.setColor(this.textColor);
                    if (code - 10000 == 0) {
                        this.textColor = this.applyColor(g, PagedText.colors[this.markers[markerIdx][j * 2 + 2] - 10000], true);
                    }
                    else {
                        this.textColor = this.applyColor(g, PagedText.colors[this.markers[markerIdx][j * 2 + 2] - 10000], false);
                    }
                }
                else {
                    if (code >= 29000) {
                        this.pendingSpace = code - 29000;
                    }
                }
                if (j == len - 1) {
                    break;
                }
                final short segStart = this.markers[markerIdx][j * 2 + 1];
                final short segEnd = this.markers[markerIdx][(j + 1) * 2 + 1];
                final int segColor = this.textColor;
                final int segSpace = this.pendingSpace;
                this.drawSegment(g, lineIdx, (short)(drawX + curX), drawY, segStart, segEnd, segColor, text);
            }
            if (this.markers[markerIdx][(len - 1) * 2 + 1] < text.length()) {
                final short tailStart = this.markers[markerIdx][(len - 1) * 2 + 1];
                final int length = text.length();
                final int tailColor = this.textColor;
                final int tailSpace = this.pendingSpace;
                this.drawSegment(g, lineIdx, (short)(curX + drawX), drawY, tailStart, length, tailColor, text);
            }
        }
        else if (this.mode == 7002 || this.mode == 7003) {
            if (this.mode == 7002) {
                // Centered horizontally within the bounds
                final short centerX = (short)(this.bounds[2] / 2 + drawX - ByteUtil.font.stringWidth(text) / 2);

                final int length = text.length();
                final int color = this.textColor;
                final int space = this.pendingSpace;
                this.drawSegment(g, lineIdx, centerX, drawY, 0, length, color, text);
            }
            else {
                // Centered horizontally within the bounds
                final short centerX = (short)(this.bounds[2] / 2 + drawX - ByteUtil.font.stringWidth(text) / 2);

                final int length = text.length();
                final int color = this.textColor;
                final int space = this.pendingSpace;
                this.drawSegment(g, lineIdx, centerX, drawY, 0, length, color, text);
            }
        }
        else {
            final int length = text.length();
            final int color = this.textColor;
            final int space = this.pendingSpace;
            this.drawSegment(g, lineIdx, drawX, drawY, 0, length, color, text);
        }
    }

    // Clips the area to the text bounds, the clip rectangle and the screen
    private boolean fillClipped(final Graphics g, short drawX, short drawY, short width, short height) {
        boolean ret = false;
        if (drawY < this.bounds[1] + this.originY) {
            height -= (short)(this.bounds[1] + this.originY - drawY);
            drawY = (short)(this.bounds[1] + this.originY);
        }
        final short boundsHeight = this.bounds[3];
        if (drawY <= this.bounds[1] + this.originY + boundsHeight) {
            if (drawY + height > this.bounds[1] + this.originY + boundsHeight) {
                height = (short)(boundsHeight + (this.bounds[1] + this.originY) - drawY);
            }
            if (drawY < this.clipRect[1]) {
                height -= (short)(this.clipRect[1] - drawY);
                drawY = this.clipRect[1];
            }
            if (drawY <= this.clipRect[1] + this.clipRect[3]) {
                int clipHeight;
                if (drawY + height > this.clipRect[1] + this.clipRect[3]) {
                    clipHeight = (short)(this.clipRect[1] + this.clipRect[3] - drawY);
                }
                else {
                    clipHeight = height;
                }
                int clipWidth;
                if (drawX < 0) {
                    clipWidth = width + drawX;
                    drawX = 0;
                }
                else {
                    clipWidth = width;
                }
                if (drawY < 0) {
                    clipHeight += drawY;
                    drawY = 0;
                }
                if (drawX + clipWidth > GameManager.screenWidth) {
                    clipWidth = GameManager.screenWidth - drawX;
                }
                if (drawY + clipHeight > GameManager.screenHeight) {
                    clipHeight = GameManager.screenHeight - drawY;
                }
                if (clipWidth < 0 || clipHeight < 0) {
                    g.setClip(0, 0, 0, 0);
                }
                else {
                    g.setClip(drawX, drawY, clipWidth, clipHeight);
                }
                ret = true;
            }
        }
        return ret;
    }

    // Appends a (position, value) pair to the row of the given line, creating the row if needed
    private static short[][] addMarker(final short lineIdx, final short pos, final short value, short[][] container) {
        if (container != null) {
            short aMarkerIdx = -1;
            for (short i = 0; i < container.length; ++i) {
                if (lineIdx == container[i][0]) {
                    aMarkerIdx = i;
                    break;
                }
            }
            if (aMarkerIdx != -1) {
                final short[] row = new short[container[aMarkerIdx].length + 2];
                System.arraycopy(container[aMarkerIdx], 0, row, 0, container[aMarkerIdx].length);
                row[container[aMarkerIdx].length] = pos;
                row[container[aMarkerIdx].length + 1] = value;
                container[aMarkerIdx] = row;
            }
            else {
                final short[][] markers2 = new short[container.length + 1][];
                System.arraycopy(container, 0, markers2, 0, container.length);
                markers2[container.length] = new short[] { lineIdx, pos, value };
                container = markers2;
            }
        }
        else {
            container = new short[][] { { lineIdx, pos, value } };
        }
        return container;
    }

    private int clampScroll(final int offset) {
        int n = this.scrollOffset + offset;
        if (n >= 0) {
            n = 0;
        }
        if (this.lineOffsets[this.lineOffsets.length - 1] + this.lineWidths[this.lineWidths.length - 1] + n <= this.bounds[3]) {
            n = this.bounds[3] - (this.lineOffsets[this.lineOffsets.length - 1] + this.lineWidths[this.lineWidths.length - 1]);
        }
        return n;
    }

    public final void scrollByKey(final int direction) {
        if (this.scrollBar != null) {
            switch (direction) {
                case 13: {
                    if (this.scrollOffset < 0) {
                        this.scrollOffset += ByteUtil.fontHeight;
                        if (this.scrollOffset > 0) {
                            this.scrollOffset = 0;
                        }
                        break;
                    }
                    break;
                }
                case 17: {
                    this.scrollOffset -= ByteUtil.fontHeight;
                    if (this.lineOffsets[this.lineOffsets.length - 1] + this.lineWidths[this.lineWidths.length - 1] + this.scrollOffset <= this.bounds[3]) {
                        this.scrollOffset = this.bounds[3] - (this.lineOffsets[this.lineOffsets.length - 1] + this.lineWidths[this.lineWidths.length - 1]);
                        break;
                    }
                    break;
                }
            }
        }
    }

    public final void draw(final Graphics g) {
        if (this.ready) {
            if (this.mode == 7000) {
                this.firstLine = (short)(this.pageIndex * 2);
                if (this.firstLine >= this.lines.size()) {
                    return;
                }
                this.endLine = (short)(this.firstLine + 2);
                if (this.endLine > this.lines.size()) {
                    this.endLine = (short)(this.firstLine + 1);
                }
                if (this.resumeColor != -1) {
                    this.textColor = this.resumeColor;
                }
            }
            if (this.mode != 7000 && this.fixedLayout == 0) {
                if (this.bounceCount >= 0 && this.lineOffsets[this.lineOffsets.length - 1] + this.lineWidths[this.lineWidths.length - 1] + this.scrollOffset > this.bounds[3]) {
                    ++this.bounceCount;
                    if (this.bounceCount > 10) {
                        this.scrollOffset -= 2;
                    }
                }
                else if (this.bounceCount > 0) {
                    this.bounceCount = 0;
                }
                else {
                    --this.bounceCount;
                    if (this.bounceCount < -10 && this.scrollOffset < 0) {
                        this.scrollOffset += 6;
                        if (this.scrollOffset >= 0) {
                            this.scrollOffset = 0;
                            this.bounceCount = 0;
                        }
                    }
                }
            }
            this.textColor = this.applyColor(g, this.resumeColor, true);
            if ((this.mode == 7000 || this.mode == 7001) && this.revealedChars == -1) {
                this.totalChars = 0;
                for (int i = this.firstLine; i < this.endLine; ++i) {
                    final String str = (String)this.lines.elementAt(i);
                    this.totalChars += str.length();
                }
                this.atLastLine = false;
                this.revealedChars = 0;
                this.textColor = this.resumeColor;
            }

            this.pendingSpace = -1;
            int totalLength = 0;
            for (short i = this.firstLine; i < this.endLine; ++i) {
                if (this.mode != 7000 && this.mode != 7001) {
                    final short lineX = (short)(this.bounds[0] + this.originX);
                    final short lineY = (short)(this.bounds[1] + this.lineOffsets[i] + this.scrollOffset + this.originY);
					final Object element = this.lines.elementAt(i);
                    if (element != null) {
                        this.drawLine(g, i, lineX, lineY, (String)element);
                    }
                }
                else {
                    final String line = (String)this.lines.elementAt(i);
                    totalLength += line.length();
                    SpriteDraw.clipRect(g, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3], false);
                    if (this.revealedChars < totalLength && this.mode == 7000) {
                        // Typewriter effect: only the revealed part of this line is drawn
                        final int cutoff = this.revealedChars - totalLength + line.length();
                        if (cutoff > 0) {
                            this.drawLine(g, i, (short)(this.bounds[0] + this.originX), (short)(this.bounds[1] + this.lineOffsets[i] - this.lineOffsets[this.firstLine] + this.scrollOffset + this.originY), line.substring(0, cutoff));
                        }
                        break;
                    }
                    this.drawLine(g, i, (short)(this.bounds[0] + this.originX), (short)(this.bounds[1] + this.lineOffsets[i] - this.lineOffsets[this.firstLine] + this.scrollOffset + this.originY), line);
                    if (this.totalChars == this.revealedChars || this.mode == 7001) {
                        this.atLastLine = true;
                    }
                    else {
                        this.atLastLine = false;
                    }
                }
            }
            if (this.mode == 7000 || this.mode == 7001) {
                ++this.revealedChars;
                if (this.revealedChars > this.totalChars) {
                    this.revealedChars = this.totalChars;
                }
            }
            if (this.mode != 7000 && this.mode != 7001 && this.dragDelta != 0) {
                // Inertial scrolling after a drag, decaying each frame
                final int sign = this.dragDelta / ByteUtil.abs(this.dragDelta);
                final int step = GameManager.sizeMode * 2;
                int steps = ByteUtil.abs(this.dragDelta) / step;
                if (steps > 50) {
                    steps = 50;
                }
                this.scrollOffset = this.clampScroll(steps * sign / 5);
                this.dragDelta = ByteUtil.abs(this.dragDelta) * (step - 1) / step * sign;
            }
        }
    }

    public final void drawAt(final Graphics g, final short a, final short b) {
        this.originX = a;
        this.originY = b;
        this.draw(g);
    }

    public final void setText(final String srcText, int containerWidth, int containerHeight) {
        short token = 0;
        int currentLineWidth = 0;
        int glyphIndex = 0;
        int column = 0;
        StringBuffer lineBuffer = new StringBuffer();
        this.lines = new Vector();
        this.lineWidths = null;
        this.markers = null;
        this.markerPositions = null;
        if (this.bounds == null) {
            this.bounds = new short[4];
        }
        if (containerHeight == -1) {
            containerHeight = 400000;
            this.bounds[3] = -1;
        }
        this.scrollOffset = 0;
        this.bounceCount = 0;
        if (containerWidth < 0) {
            containerWidth &= 0xFFFF;
        }
        if (this.bounds[3] != -1) {
            this.bounds[3] = (short)containerHeight;
        }
        if (!GameCore.platformName.equals("J2me")) {
            this.fixedLayout = 1;
        }
        this.ready = false;
        int effectiveWidth = (containerWidth < 0) ? (containerWidth & 0xFFFF) : containerWidth;
        for (int i = 0; i < srcText.length(); ++i) {
            final char glyph = srcText.charAt(i);
            if (glyph != PagedText.colorTag && glyph != PagedText.breakTag) {
                if (glyph == PagedText.imageTag || glyph == PagedText.iconTag) {
                    short tagWidth = 20;
                    short tagHeight = 16;
                    if (srcText.charAt(i + 1) > '2') {
                        tagWidth = 15;
                        tagHeight = 15;
                    }
                    if (currentLineWidth + tagWidth > effectiveWidth) {
                        this.lines.addElement(lineBuffer.toString());
                        this.lineWidths = ByteUtil.appendShort(this.lineWidths, token);
                        if (i + 1 < srcText.length() && srcText.charAt(i + 1) == '\n') {
                            ++i;
                        }
                        lineBuffer = new StringBuffer();
                        column = 0;
                        ++glyphIndex;
                        token = 0;
                        currentLineWidth = 0;
                    }
                    short code;
                    if (glyph == PagedText.imageTag) {
                        code = (short)((short)(srcText.charAt(i + 1) << 8 | srcText.charAt(i + 2) & 0xFF) + 20000);
                    }
                    else {
                        code = (short)(srcText.charAt(i + 1) - 16 + 28000);
                    }
                    this.markers = addMarker((short)glyphIndex, (short)column, code, this.markers);
                    this.markerPositions = addMarker((short)glyphIndex, (short)column, (short)currentLineWidth, this.markerPositions);
                    currentLineWidth += tagWidth;
                    if (token < 16) {
                        token = 16;
                    }
                    else if (token < tagHeight) {
                        token = tagHeight;
                    }
                    ++i;
                    ++i;
                }
                else {
                    if (token < (short)ByteUtil.fontHeight) {
                        token = (short)ByteUtil.fontHeight;
                    }
                    int w = ByteUtil.font.charWidth(glyph);
                    // Fixed-width layout: full width for CJK ideographs, half width otherwise
                    if (GameDataLoader.loaded) {
                        if (glyph >= '\u4e00' && glyph <= '\ua000') {
                            w = ByteUtil.charWidth;
                        }
                        else {
                            w = ByteUtil.charWidth / 2;
                        }
                    }
                    if (currentLineWidth + w > effectiveWidth || glyph == '\n') {
                        this.lines.addElement(lineBuffer.toString());
                        this.lineWidths = ByteUtil.appendShort(this.lineWidths, token);
                        lineBuffer = new StringBuffer();
                        column = 0;
                        ++glyphIndex;
                        token = 0;
                        currentLineWidth = 0;
                    }
                    if (glyph != '\n') {
                        lineBuffer.append(glyph);
                        if (token < (short)ByteUtil.fontHeight) {
                            token = (short)ByteUtil.fontHeight;
                        }
                        ++column;
                        currentLineWidth += w;
                    }
                }
            }
            else {
                short code;
                if (glyph == PagedText.breakTag) {
                    code = (short)(srcText.charAt(i + 1) - 16 + 29000);
                }
                else {
                    code = (short)(srcText.charAt(i + 1) - 16 + 10000);
                }
                this.markers = addMarker((short)glyphIndex, (short)column, code, this.markers);
                this.markerPositions = addMarker((short)glyphIndex, (short)column, (short)currentLineWidth, this.markerPositions);
                ++i;
            }

        }
        this.contentWidth = currentLineWidth;
        if (lineBuffer.length() > 0 || this.lineWidths == null && this.markers == null) {
            this.lines.addElement(lineBuffer.toString());
            this.lineWidths = ByteUtil.appendShort(this.lineWidths, token);
        }
        else if (this.markers != null) {
            for (int j = this.markers.length - 1; j >= 0; --j) {
                if (this.lineWidths == null || this.markers[j][0] > this.lineWidths.length - 1) {
                    this.lines.addElement("");
                    this.lineWidths = ByteUtil.appendShort(this.lineWidths, token);
                }
            }
        }
        this.lineOffsets = new short[this.lineWidths.length];
        for (int i = 1; i < this.lineOffsets.length; ++i) {
            this.lineOffsets[i] = (short)(this.lineOffsets[i - 1] + this.lineWidths[i - 1]);
        }
        if (this.lineOffsets[this.lineOffsets.length - 1] + this.lineWidths[this.lineOffsets.length - 1] > this.bounds[3] && this.bounds[3] > 0) {
            this.scrollBar = new ScrollBar();
        }
        this.ready = true;
        this.bounds[2] = (short)containerWidth;
        if (this.bounds[3] == -1) {
            this.bounds[3] = (short)(this.lineOffsets[this.lineOffsets.length - 1] + this.lineWidths[this.lineWidths.length - 1]);
        }
        this.firstLine = 0;
        this.endLine = (short)this.lineOffsets.length;
        if (this.clipRect == null) {
            this.clipRect = new short[] { 0, 0, GameManager.screenWidth, GameManager.screenHeight };
        }
    }

    public final void setBounds(final short[] a) {
        this.bounds = a;
    }

    public byte fixedLayout = 0;

    public int dragStartY = -100;

    public int lastTouchY = -100;

    public ScrollBar scrollBar;

    public byte pageIndex;

    public final boolean isOnLastPage() {
        return this.mode == 7000 && (this.pageIndex + 1) * 2 >= this.lines.size();
    }

    public final boolean hitTest(final int a, final int b) {
        return ByteUtil.intersects(a, b, 2, 2, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
    }

    public final void touchDown(final int a) {
        if (this.scrollBar != null) {
            this.dragStartY = a;
            this.lastTouchY = a;
        }
    }

    public final void setClip(final short[] mA) {
        this.clipRect = mA;
    }

    public final boolean nextPage() {
        boolean flag = false;
        if (this.mode == 7000) {
            if (this.atLastLine) {
                ++this.pageIndex;
                if (this.pageIndex * 2 >= this.lines.size()) {
                    --this.pageIndex;
                    flag = true;
                }
                else {
                    this.revealedChars = -1;
                    this.resumeColor = this.textColor;
                }
            }
            else {
                this.revealedChars = this.totalChars;
            }
        }
        return flag;
    }

    public final void touchUp(final int a) {
        if (this.scrollBar != null) {
            this.dragDelta += a - this.dragStartY;
            this.dragStartY = -100;
            this.lastTouchY = -100;
        }
    }

    public final void touchMove(final int a) {
        if (this.scrollBar != null) {
            this.scrollOffset = this.clampScroll(a - this.lastTouchY);
            this.lastTouchY = a;
        }
    }
}
