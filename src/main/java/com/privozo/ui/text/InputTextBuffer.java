/*
 * Holds a static input buffer, starting null, and hides the libGDX on-screen keyboard.
 */
package com.privozo.ui.text;

import com.badlogic.gdx.Gdx;

// Input text.
public final class InputTextBuffer extends TextBuffer {
    public static StringBuffer inputBuffer;

	public static void hideKeyboard() {
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

	static {
		inputBuffer = null; 
	}
}
