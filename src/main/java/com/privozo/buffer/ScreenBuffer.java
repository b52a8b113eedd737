package com.privozo.buffer;

import java.util.Vector;

/**
 * Attribute edits waiting to be applied: entries holds UnitData, values the matching String[3][] rows
 * (bytes, shorts, ints as decimal strings). GameScreen.onTick copies them in.
 */
public final class ScreenBuffer {
	public Vector entries = new Vector();
	public Vector values = new Vector();
}
