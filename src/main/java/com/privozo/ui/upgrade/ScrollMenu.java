/*
 * Full-screen vertical menu. onShow splits the screen height evenly among the MenuItems in items2
 * and gives each one its owner, position, base and clip. paintAt draws every item in four passes.
 * The up and down keys move selectedIndex2 to the nearest selectable item and swap the states of
 * the old and new items.
 */
package com.privozo.ui.upgrade;

import com.privozo.data.UnitData;
import com.privozo.game.GameManager;
import com.privozo.ui.Widget;
import com.privozo.ui.frame.MenuItem;
import com.privozo.util.Graphics;

import java.util.Vector;

/**
 * Menu built by ScreenManager.buildMenu from a row of alt table 0: items2 holds one MenuItem per
 * item id, stacked over the screen; selectedIndex2 is the selected one.
 */
public final class ScrollMenu extends Widget
{
	public Vector items2 = null;
	public short[] config = null;
	public short selectedIndex2 = 0;

	/**
	 * The item holds the given arrays without copying them; its size and position are set later by
	 * onShow.
	 */
	public static MenuItem createItem(short[] itemConfig, UnitData[] frames)
	{
		MenuItem item = new MenuItem();
		item.configData = itemConfig;
		item.frames = frames;
		return item;
	}

	/**
	 * Item ids start two slots after the header values: config[15] + 17.
	 */
	public final MenuItem findItem(short id)
	{
		int first = this.config[15] + 17;
		// The loop stops when either the items or the config entries run out, so a short config
		// returns null instead of throwing.
		for (int i = 0; i < this.items2.size() && first + i < this.config.length; i++) {
			if (this.config[first + i] == id) {
				return (MenuItem) this.items2.elementAt(i);
			}
		}
		return null;
	}

	public final MenuItem getSelectedItem()
	{
		// An empty items2 or an out-of-range selectedIndex2 throws here, and getValue comes
		// through this call.
		return (MenuItem) this.items2.elementAt(this.selectedIndex2);
	}

	@Override
	public final void onShow()
	{
		this.originX = 0;
		this.originY = 0;
		this.width = GameManager.screenWidth;
		this.height = GameManager.screenHeight;
		// Creating the list on first show lets a menu with no items paint nothing instead of
		// failing.
		if (this.items2 == null) {
			this.items2 = new Vector();
		}
		int count = this.items2.size();
		for (int i = 0; i < count; i++) {
			MenuItem item = (MenuItem) this.items2.elementAt(i);
			item.owner = this;
			item.width = this.width;
			// Integer division splits the height: a 540-high screen with 4 items gives 135 each,
			// and with 7 items gives 77 each, leaving 1 pixel at the bottom. With no items the
			// loop is skipped, so there is no division by zero.
			item.height = this.height / count;
			item.originX = this.originX;
			item.originY = this.originY + i * item.height;
			item.baseX = item.originX;
			item.baseY = item.originY;
			item.clipX = item.originX;
			item.clipY = item.originY;
			item.clipWidth = item.width;
			item.clipHeight = item.height;
		}
	}

	@Override
	public final void paint(Graphics g)
	{
		paintAt(g, 0, 0);
	}

	@Override
	public final void paintAt(Graphics g, int offsetX, int offsetY)
	{
		for (int i = 0; i < this.items2.size(); i++) {
			MenuItem item = (MenuItem) this.items2.elementAt(i);
			int x = item.originX + offsetX;
			int y = item.originY + offsetY;
			// Animation layer 0 goes between the back and the front, and layer 1 goes on top;
			// changing this order changes what covers what.
			item.drawBack(g, x, y, item.width, item.height);
			item.drawAnimation(g, x, y, item.width, item.height, item.activeIndex, 0);
			item.drawFront(g, x, y, item.width, item.height, item.activeIndex);
			item.drawAnimation(g, x, y, item.width, item.height, item.activeIndex, 1);
		}
	}

	/**
	 * Up (13) and down (17) move the selection to the previous or next selectable item
	 * (configData[7] == 1).
	 */
	@Override
	public final boolean onPress(int key, int rawKey)
	{
		// Other keys leave the selection unchanged, but the method still returns true for them.
		int step = key == 13 ? -1 : (key == 17 ? 1 : 0);
		if (step != 0) {
			// The scan moves outward from the neighbour and stops at the list edge without
			// wrapping, so the selection stays put if nothing selectable lies that way. Example:
			// with item 1 selected, items 2 and 3 not selectable and item 4 selectable, down picks
			// 4.
			for (int i = this.selectedIndex2 + step; i >= 0 && i < this.items2.size(); i += step) {
				MenuItem item = (MenuItem) this.items2.elementAt(i);
				if (item.configData[7] == 1) {
					getSelectedItem().state = 0;
					item.state = 1;
					this.selectedIndex2 = (short) i;
					break;
				}
			}
		}
		return true;
	}

	@Override
	public final int getState()
	{
		return this.selectedIndex2;
	}

	@Override
	public final Object getValue()
	{
		return getSelectedItem();
	}
}
