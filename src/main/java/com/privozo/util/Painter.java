/*
 * Frame painter base; SpriteDraw.paintFrame forwards its rectangle to the installed subclass.
 */
package com.privozo.util;

public abstract class Painter {
    public abstract void paint(Graphics g, int x, int y, int width, int height);
}
