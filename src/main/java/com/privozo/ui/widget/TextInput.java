/*
 * Declares the pointer, render and text-setting hooks that text input widgets implement.
 */
package com.privozo.ui.widget;

import com.privozo.util.Graphics;

public abstract class TextInput {
  public abstract boolean onPointer(int key, int code);
  public abstract void render(Graphics g);
  public abstract void setText(String s);
}
