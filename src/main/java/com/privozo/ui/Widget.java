package com.privozo.ui;

import com.privozo.game.com.GameCore;
import com.privozo.util.Graphics;

import java.util.Vector;

public abstract class Widget {
    public static byte FADE_STEPS = 10;
    public static byte SLIDE_STEPS = 25;
    public boolean animating = true;
    public byte align = 0;
    private int curX = -2000;
    private int curY = -2000;
    public short leftCommand = 0;
    public short maxCount = 3;
    public short leftSoftKey = -1;
    private short slideState = 0;
    private short slideSteps = 0;
    public int originY;
    private int stepDelta = 0;
    public int originX;
    public int width;
    public int height;
    public short tag;
    public boolean visible = true;
    public boolean focused = false;
    public boolean pressed = false;
    public short rightSoftKey = -1;
    public ScreenManager screen = null;
    public short type = 0;
    public boolean selected = false;
    public short offset = 0;
    public short limit = 0;
    public byte mode = 0;
    public Vector items = null;
    public String text = null;
    public Vector lines = null;
    public short lineCount = 0;
    public byte style = 0;
    public short position = 0;
    public short count = 0;
    /** Close flag: set true to have ScreenManager detach the widget after its next paint. */
    public boolean finished = false;
    /** Right soft-key command, paired with leftCommand; 0 closes the top widget. */
    public short rightCommand = 0;
    /** 1 for a popup added through ScreenManager.addIncoming. */
    public byte kind = 0;
    /** Painting of the main list starts at the topmost dirty widget. */
    public boolean dirty = false;
    /** The selected entry. */
    public short selection = 0;

    public void tick() {
    }

    public final void setScreen(ScreenManager screen) {
        this.screen = screen;
    }

    public abstract void paint(Graphics graphics);

    public void paintAt(Graphics g, int x, int y) {
    }

    public boolean onPress(int key, int rawKey) {
        return true;
    }

    public void onShow() {
    }

    public boolean onTap(int mx, int my) {
        return true;
    }

    /** Moves the widget upwards and draws it; returns true once it has left the screen. */
    public final boolean paintSlideIn(Graphics g) {
        boolean done = true;
        // With no step (height 0, or never slid in) it could never leave the screen: done at once.
        if (this.stepDelta == 0) {
            return done;
        }
        if (this.slideState == 1) {
            this.slideState = 2;
        }
        if (this.slideState == 2) {
            this.curY -= this.stepDelta;
            if (this.curY + this.height < 0) {
                return done;
            }
        }
        paintAt(g, this.curX, this.curY);
        return false;
    }

    public void update() {
    }

    public final void paintCurrent(Graphics g) {
        paintAt(g, this.curX, this.curY);
    }

    public boolean onPointerPress(int p, int y) {
        if (this.count < this.maxCount || this.slideSteps != 0) {
            return true;
        }
        return false;
    }

    public abstract int getState();

    public boolean onRelease(int mx, int my) {
        if (this.count < this.maxCount) {
        }
        return true;
    }

    public abstract Object getValue();

    public boolean onPointerDrag(int mx, int my) {
        if (this.count < 3) {
        }
        return true;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onKeyRelease() {
    }

    /** Advances the slide-in from above the screen; returns true when it has finished. */
    public final boolean slideIn() {
        boolean done = true;
        if (this.animating) {
            if (this.slideState == 0) {
                this.slideState = 1;
                this.curX = this.originX;
                this.curY = -this.height;
                if (GameCore.testMode) {
                    this.slideSteps = (short) Math.max(1, (this.height + this.originY) / SLIDE_STEPS);
                } else {
                    this.slideSteps = 5;
                }
                this.stepDelta = (this.height + this.originY) / this.slideSteps;
            } else if (this.slideState == 1) {
                this.curY += this.stepDelta;
                this.slideSteps = (short) (this.slideSteps - 1);
                if (this.slideSteps == 0) {
                    return done;
                }
            }
            done = false;
        }
        return done;
    }
}
