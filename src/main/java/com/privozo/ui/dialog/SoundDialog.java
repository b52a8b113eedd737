package com.privozo.ui.dialog;

/**
 * Sound prompt at start: yes clears the mute flags and opens the menu (30006), no sets them and
 * opens the menu (30007).
 */
public final class SoundDialog extends ExitDialog {

  @Override
  public final void onShow() {
    this.text = "是否开启声音?";
    this.leftCommand = 30006;
    this.rightCommand = 30007;
    layout();
  }
}
