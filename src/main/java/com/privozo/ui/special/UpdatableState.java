/*
 * A state with a public active flag, driven through init, update and isDone.
 */
package com.privozo.ui.special;

public abstract class UpdatableState {
   public boolean active = false;

   public abstract void init();

   public abstract void update();

   public abstract boolean isDone();
}
