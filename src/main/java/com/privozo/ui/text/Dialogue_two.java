/*
 * Shows a centred message box whose size comes from UI rect 91 and whose hotspots come from row
 * table 19. setText centres the box, loads the rows and places a bubble text in the first row
 * whose column 1 is -1. render draws the box either in place or, when ScreenManager.pooling is
 * set, sliding down from above while opening and back up after finishing. onPointer hit-tests the
 * icon rows; the first hit starts hideTimer, spawns a TargetEffect on the HUD and plays a sound,
 * and when the timer runs out render sets finished.
 */
package com.privozo.ui.text;

import com.privozo.data.GameDataLoader;
import com.privozo.game.GameManager;
import com.privozo.ui.ScreenManager;
import com.privozo.ui.special.TargetEffect;
import com.privozo.ui.widget.TextInput;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

// 消息框控件 - 界面元素
public class Dialogue_two extends TextInput
{
    public int originX;         // 消息框起始X坐标
    public int originY;         // 消息框起始Y坐标
    public int width;           // 消息框宽度
    public int height;          // 消息框高度
    /**
     * Row columns used: 1 is -1 for the text row, 2 is an icon tile or -1, 3 and 4 are the offset
     * from the box origin, 5 and 6 are the size, and 9 equal to 1 makes a row untappable.
     */
    public short[][] hotspots = null; // 按钮热区数组
    public PagedText bubble = null; // 当前显示的气泡文本
    /**
     * Starts at -1 so the first opening call brings it to 0, the fully hidden position.
     */
    public int frame = -1;       // 动画帧计数
    public ScreenManager screen = null; // 屏幕管理器引用
    public boolean triggered = false;   // 按钮触发标志
    public boolean finished = false;    // 对话框完成标志
    public int hideTimer = 0;           // 隐藏计时器

    /**
     * Everything is drawn relative to baseX/baseY, so the slide animation moves the whole box just
     * by changing baseY.
     */
    private void drawLayout(Graphics gc, int baseX, int baseY) {
        // 绘制对话框背景
        SpriteDraw.drawTile(gc, 91, baseX, baseY);

        // 绘制按钮图标
        if (hotspots != null) {
            for (int i = 0; i < hotspots.length; i++) {
                if (hotspots[i][2] != -1) {
                    GameDataLoader.getUiShort(hotspots[i][2]);
                    SpriteDraw.drawTile(gc, hotspots[i][2], hotspots[i][3] + baseX, hotspots[i][4] + baseY);
                }
            }
        }

        // 绘制气泡文本
        if (bubble != null) {
            bubble.drawAt(gc, (short) baseX, (short) baseY);
        }
    }

    @Override
    public final void render(Graphics gc) {
        if (!ScreenManager.pooling) {
            // 绘制静态对话框
            drawLayout(gc, originX, originY);

            // 处理隐藏计时器
            if (hideTimer > 0) {
                // Counts down from 4 (static) or 20 (animated) as set by onPointer; reaching zero
                // sets finished, which in animated mode starts the closing slide.
                hideTimer--;
                if (hideTimer == 0) {
                    finished = true;
                }
            }
        } else {
            // 对话框动画处理
            if (finished) {
                // 关闭动画 - 帧数减
                if (frame > 0) {
                    frame--;
                }
                // Steps are height / 14, and height must be at least 14 here or the division
                // throws. For example, height 140 and originY 50 give 10 steps; frame 5 puts the
                // top at -140 + 190 * 5 / 10 = -45, frame 10 at 50 and frame 0 at -140.
                drawLayout(gc, originX, -height + (originY + height) * frame / (height / 14));
            }
            else {
                // 打开动画 - 帧数加
                if (frame < height / 14) {
                    frame++;
                    drawLayout(gc, originX, -height + (originY + height) * frame / (height / 14));
                } else {
                    drawLayout(gc, originX, originY);
                }
            }

            // 处理隐藏计时器
            if (hideTimer > 0) {
                hideTimer--;
                if (hideTimer == 0) {
                    finished = true;
                }
            }
        }
    }

    @Override
    public final void setText(String str) {
        // 获取对话框尺寸
        short[] dialogSize = GameDataLoader.getUiShort(91);

        // 计算居中位置
        originX = (GameManager.widthCopy - dialogSize[2]) / 2;
        originY = (GameManager.heightCopy - dialogSize[3]) / 2;
        width = dialogSize[2];
        height = dialogSize[3];

        // 获取按钮配置数据
        hotspots = GameDataLoader.filterRows(19);

        // 查找有效按钮
        int validButtonIndex = -1;
        for (int i = 0; i < hotspots.length; i++) {
            if (hotspots[i][1] == -1) {
                validButtonIndex = i;
                break;
            }
        }

        // 创建气泡文本
        PagedText newBubble = bubble;
        // If no row is marked -1, the previous bubble is kept, which is null on the first call.
        if (validButtonIndex != -1) {
            newBubble = new PagedText();
            newBubble.setText(str == null ? " " : str, hotspots[validButtonIndex][5], hotspots[validButtonIndex][6]);
            newBubble.setBounds(new short[]{hotspots[validButtonIndex][3], hotspots[validButtonIndex][4], hotspots[validButtonIndex][5], hotspots[validButtonIndex][6]});
            newBubble.setClip(new short[]{0, 0, GameManager.screenWidth, GameManager.screenHeight});
        }
        bubble = newBubble;

        // 获取屏幕管理器引用
        screen = GameManager.getInstance().currentScreen.hud;
    }

    @Override
    public final boolean onPointer(int x, int y) {
        // In animated mode, taps are ignored until frame reaches 10, and the method returns true
        // only once finished and slid fully out to frame 0. In static mode it returns true as soon
        // as finished is set.
        if (ScreenManager.pooling) {
            if (this.frame < 10) {
                return this.finished && this.frame == 0;
            }
        } else if (this.finished) {
            return true;
        }

        // 坐标缩放处理
        if (!GameManager.enabled) {
            if (GameManager.scaleX != 1) {
                // Scale is in thousandths, so scaleX 1500 turns x 200 into 300.
                x = ((GameManager.scaleX * x) / 1000);
            }
            if (GameManager.scaleY != 1) {
                y = ((GameManager.scaleY * y) / 1000);
            }
        }

        // 按钮点击检测
        for (int i = 0; i < this.hotspots.length; i++) {
            if (this.hotspots[i].length >= 10 && this.hotspots[i][9] != 1) {
                // Tests a 2x2 probe at the tap against the row rectangle. Only rows with an icon
                // and at least 10 columns count, and only before the first trigger.
                if (ByteUtil.inRect(x, y, 2, 2, this.originX + this.hotspots[i][3], this.originY + this.hotspots[i][4], this.hotspots[i][5], this.hotspots[i][6]) && this.hotspots[i][2] != -1 && !this.triggered) {
                    this.triggered = true;

                    // 设置隐藏计时器
                    if (ScreenManager.pooling) {
                        this.hideTimer = 20;
                    } else {
                        this.hideTimer = 4;
                    }

                    // 创建点击效果
                    TargetEffect effect = new TargetEffect(x, y, this.originX + this.hotspots[i][3], this.originY + this.hotspots[i][4], this.hotspots[i][2], null);
                    this.screen.addEffect(effect);

                    // 播放音效
                    GameManager.getInstance().currentScreen.playSound(109);
                }
            }
        }
        return false;
    }
}
