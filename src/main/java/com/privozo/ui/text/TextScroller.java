/*
 * Draws a one-line text strip over a filled background, clipped to its area, with behaviour chosen
 * by mode. Mode 3 is a marquee that moves the text 2 px left per frame from scrollX and sets
 * finished once the text is fully off the left edge. The default mode (the constructor sets 1)
 * centres text that fits and decrements timer each frame. Wider text scrolls 2 px per frame from
 * 40 px in and, near its end, resets and sets timer to -1. draw does nothing while timer is
 * negative.
 */
package com.privozo.ui.text;

import com.privozo.util.ByteUtil;
import com.privozo.util.FontManager;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

public final class TextScroller {
    public int x; // 起始X坐标
    public int y; // 起始Y坐标
    public int width; // 宽度
    public int height; // 高度
    public String text = null; // 当前文本
    public byte mode = 0; // 显示模式
    public short charIndex = 0; // 当前字符索引
    public short[][] glyphs = null; // 字形数据
    public int scrollX; // 滚动X坐标
    public boolean finished = false; // 是否滚动结束
    public int timer = 0; // 计时器
    public int spacing = 0;
    private int scrollOffset = 0; // 滚动偏移量

    public TextScroller() {
        this.mode = 1;
    }

    // 设置文本区域
    public final void setArea( int posY, int scrollWidth, int scrollHeight) {
        this.x = 0;
        this.y = posY;
        this.width = scrollWidth;
        this.height = scrollHeight;
    }

    public final void draw(Graphics g) {
        // 检查计时器
        if (this.timer >= 0) {
            // 标记
            boolean isFinished = false;

            // 渲染背景
            SpriteDraw.drawColoredRect(g, this.x, this.y, this.width, this.height, 0);
            
            // The clip is set after the background fill so text scrolled past the edges is cut
            // off.
            SpriteDraw.clipRect(g, this.x, this.y, this.width, this.height);

            // 模式2
            if (this.mode == 2) {
                for (int i = 0; i < this.glyphs.length; i++) {
                    this.text.charAt(i);
                    SpriteDraw.clearToWhite(g);
                }
                ++this.charIndex;
            } else if (this.mode == 3) {
                // 模式3：滚动绘制
                SpriteDraw.drawOutlinedString(g, this.text, this.scrollX, this.y + this.height / 2 - ByteUtil.fontHeight / 2, 16777215, 2);
                this.scrollX -= 2;                
                FontManager fm = ByteUtil.font;
                if (this.scrollX + fm.stringWidth(this.text) < 0)
                    this.finished = true;
            } else {
                // 默认模式：文字过宽时滚动，否则居中
                FontManager fm = ByteUtil.font;
                int textWidth = fm.stringWidth(this.text);
                
                if (textWidth > this.width) {
                    this.scrollOffset -= 2;
                    SpriteDraw.drawOutlinedString(g, this.text, this.x + 40 + this.scrollOffset, this.y + 1, 16777215, 2);
                    
                    // 滚动到位后复位并停止计时
                    if (textWidth + this.scrollOffset < this.width / 4 * 3) {
                        this.scrollOffset = 0;
                        this.timer = -1;
                        isFinished = true;
                    } else {
                        isFinished = true;
                    }
                } else {
                    FontManager fm2 = ByteUtil.font;
                    SpriteDraw.drawOutlinedString(g, this.text, this.x + (this.width - fm2.stringWidth(this.text)) / 2, this.y + 1, 16777215, 2);
                }
            }            
            // Only centred text counts timer down, so timer 60 keeps it visible for 61 frames,
            // from 60 down to 0.
            if (!isFinished) {
                --this.timer;
            }
        }
    }

}
