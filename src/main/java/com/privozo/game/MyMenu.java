/*
 * Menu sound hooks play id 1 on show and id 109 on selection change or press, both filtered by
 * playSound's mute checks.
 */
package com.privozo.game;

public class MyMenu extends MenuListener
{

  @Override
  public final void onShow()
  {
    GameBase.playSound(1);
  }

  @Override
  public final void onSelectionChanged()
  {
    GameBase.playSound(109);
  }

  @Override
  public final void onItemPressed()
  {
    GameBase.playSound(109);
  }
}
