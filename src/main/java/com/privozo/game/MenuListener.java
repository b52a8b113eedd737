/*
 * Callbacks GameMenu invokes on show, selection change and item press.
 */
package com.privozo.game;

public abstract class MenuListener {
    public abstract void onShow();

    public abstract void onSelectionChanged();

    public abstract void onItemPressed();
}
