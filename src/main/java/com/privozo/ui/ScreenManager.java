/*
 * Keeps the widget stacks for one game screen and drives their painting and input each frame. With
 * pooling on, new widgets wait in incoming; paint promotes each one whose slideIn returns true,
 * sending selected ones to overlayList and the rest through pushWidget. Widgets removed while
 * animating wait in retired until paintSlideIn finishes, and only then get onResume. Input goes to
 * the top overlay first, then to the top main widget, and CommandHandler turns soft keys into
 * command ids. popupCount limits pending popups (kind 1) to one.
 */
package com.privozo.ui;

import com.privozo.data.DataUtil;
import com.privozo.data.GameDataLoader;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.com.GameCore;
import com.privozo.ui.frame.MenuItem;
import com.privozo.ui.special.TargetEffect;
import com.privozo.ui.upgrade.ScrollMenu;
import com.privozo.util.Graphics;
import com.privozo.util.KeyMapper;

import java.util.Vector;

/**
 * 屏幕管理器
 * 
 */
public final class ScreenManager {
	/**
	 * When true, new widgets enter through incoming and removed animating widgets pass through
	 * retired; when false they are pushed or resumed at once.
	 */
	public static boolean pooling = true;

	public static int pendingIndex = -1;

	public static boolean enabled = true;

	/**
	 * 场景
	 */
	public StageView stage = null;

	/**
	 * Main widget stack; the last element is the top and receives key presses.
	 */
	private Vector mainList = new Vector();

	/**
	 * Widgets drawn over mainList. While it is non-empty they get input first, and pushWidget adds
	 * to it instead of mainList.
	 */
	private Vector overlayList = new Vector();

	/**
	 * Widgets removed while animating. paint keeps drawing each one until paintSlideIn returns
	 * true, then drops it and calls onResume.
	 */
	private Vector retired = new Vector();

	/**
	 * Widgets waiting for slideIn to finish before joining a stack; key presses and pointer events
	 * are consumed while any wait.
	 */
	private Vector incoming = new Vector();

	/**
	 * When non-empty, onKeyUp uses its last element as the soft-key target.
	 */
	private Vector focusList = new Vector();

	/**
	 * Counts popups; addIncoming ignores new ones while it is non-zero, and removing a kind-1
	 * widget decrements it.
	 */
	private byte popupCount = 0;

	public CommandHandler commandHandler = null;

	/**
	 * 游戏上下文
	 */
	public GameBase game = null;

	/**
	 * 游戏效果
	 */
	public Vector effects = new Vector();

	/**
	 * Starts at _off, with a negative start read as 0, and widgets paint only when that start is
	 * within the last 10 elements. Example: with 15 widgets and a start of 3, 3 > 5 is false, so
	 * nothing paints but finished widgets are still detached. After a detach, j steps back so the
	 * widget that shifted into the slot is not skipped.
	 */
	private void paintFrom(Graphics g, int _off, Vector _vec) {
		int threshold = _off;
		if (threshold < 0)
			threshold = 0;
		for (int j = threshold; j < _vec.size(); ++j) {
			Widget result = (Widget) _vec.elementAt(j);

			if (threshold > _vec.size() - 10) {
				result.paint(g);
				// The widget at the last mainList index passes its soft keys to the stage when
				// they differ.
				if ((j == this.mainList.size() - 1)
						&& ((result.leftSoftKey != this.stage.leftSoftKey) || (result.rightSoftKey != this.stage.rightSoftKey))) {
					this.stage.setSoftKeys(result.leftSoftKey, result.rightSoftKey);
				}
			}

			if (!result.finished)
				continue;
			detach(result);
			--j;
		}
	}

	/**
	 * 移除顶层UI
	 * 
	 * @param _list
	 */
	private void removeTop(Vector _list) {
		// Pops the last widget under the list's lock; an empty list ends at once through the
		// labelled break. With pooling on, an animating widget is parked in retired so paint can
		// finish its animation before onResume; otherwise onResume runs now.
		scan: synchronized (_list) {
			if (_list.size() <= 0)
				break scan;
			Widget curr = (Widget) _list.elementAt(_list.size() - 1);
			_list.removeElementAt(_list.size() - 1);
			if (curr.kind == 1)
				this.popupCount = ((byte) (this.popupCount - 1));
			if ((ScreenManager.pooling) && (curr.animating))
				this.retired.addElement(curr);
			else
				curr.onResume();
		}
	}

	private void removeWidget(Vector _vec, Widget _skip) {
		// Works like removeTop but for a given widget; a widget absent from the list leaves
		// popupCount and retired untouched.
		scan: synchronized (_vec) {
			if (_vec.size() <= 0)
				break scan;
			if (!_vec.removeElement(_skip))
				break scan;
			if (_skip.kind == 1)
				this.popupCount = ((byte) (this.popupCount - 1));
			if ((ScreenManager.pooling) && (_skip.animating))
				this.retired.addElement(_skip);
			else
				_skip.onResume();
		}
	}

	/**
	 * A true result means the event was consumed. Incoming widgets consume every pointer event.
	 * With overlays open, a miss on them is consumed; a hit pops the top overlay and the event
	 * then goes to mainList as well.
	 */
	private boolean dispatchPointer(int _x, int _y, int _type) {
		if (incoming.size() > 0) {
			return true;
		}
		if (overlayList.size() > 0) {
			if (!hitTest(this.overlayList, _x, _y, _type)) {
				return true;
			}
			// remove the widget if clicked
			removeTop(this.overlayList);
		}
		if (!hitTest(this.mainList, _x, _y, _type))
			return false;
		return true;
	}

	/**
	 * When GameManager.enabled is false, coordinates are scaled in thousandths, so a scaleX of
	 * 1500 maps x=200 to 300. Type 0 asks onPointerPress, 1 asks onRelease and 2 asks onPointerDrag, each
	 * on the top widget.
	 */
	private static boolean hitTest(Vector _vec, int _a, int _b, int _c) {
		int _x = _a;
		int _y = _b;
		if (!GameManager.enabled) {
			// A factor of exactly 1 means no scaling, so the value 1 is never read as one
			// thousandth.
			if (GameManager.scaleX != 1)
				_x = GameManager.scaleX * _a / 1000;
			if (GameManager.scaleY != 1)
				_y = GameManager.scaleY * _b / 1000;
		}
		if (_vec.size() > 0) {
			for (int j = _vec.size() - 1; j >= 0; --j) {
				Widget result = (Widget) _vec.elementAt(_vec.size() - 1);

				if ((_c != 0) || (!result.onPointerPress(_x, _y)))
					continue;
				return true;
			}

			for (int j = _vec.size() - 1; j >= 0; --j) {
				Widget result = (Widget) _vec.elementAt(_vec.size() - 1);

				if ((_c != 1) || (!result.onRelease(_x, _y)))
					continue;
				return true;
			}

			for (int j = _vec.size() - 1; j >= 0; --j) {
				Widget result = (Widget) _vec.elementAt(_vec.size() - 1);

				if ((_c != 2) || (!result.onPointerDrag(_x, _y)))
					continue;
				return true;
			}
		}

		return false;
	}

	private void addOverlay(Widget ui) {
		ui.setScreen(this);
		synchronized (this.overlayList) {
			this.overlayList.addElement(ui);
		}
	}

	private void pushWidget(Widget _ui) {
		// With no overlay open, every mainList widget gets onPause and the new widget becomes the
		// top; otherwise it joins overlayList and nothing is paused. GameCore.onFinish runs only
		// on the mainList path.
		_ui.setScreen(this);
		if (this.overlayList.size() <= 0) {
			synchronized (this.mainList) {
				for (int j = this.mainList.size() - 1; j >= 0; --j) {
					Widget result = (Widget) this.mainList.elementAt(j);
					result.onPause();
				}
				this.mainList.addElement(_ui);
			}
			GameCore.onFinish();
		} else {
			synchronized (this.overlayList) {
				this.overlayList.addElement(_ui);
			}
		}
	}

	private void detach(Widget ui) {
		// Tries all three lists, so the widget leaves whichever ones hold it.
		removeWidget(overlayList, ui);
		removeWidget(mainList, ui);
		removeWidget(focusList, ui);
		GameCore.onFinish();
	}

	/**
	 * 获取Widget数量
	 * @return
	 */
	public final int count() {
		// Includes widgets still sliding in or out, so it is 0 only when all four lists are empty;
		// focusList and effects are not counted.
		return this.mainList.size() + this.overlayList.size()
				+ this.incoming.size() + this.retired.size();
	}

	/**
	 * 查找指定类型的Widget
	 * 
	 * @param _type
	 * @return
	 */
	public final Widget findWidget(short _type) {
		// Searches overlays top-down, then mainList top-down, and returns the first widget of the
		// given type. No match, or any exception during the search, gives null.
		Widget result = null;
		try {
			if (this.mainList != null) {
				if (this.overlayList.size() > 0) {
					for (int j = this.overlayList.size() - 1; j >= 0; --j) {
						result = (Widget) this.overlayList.elementAt(j);
						if ((result != null) && (result.type == _type)) {
							return result;
						}
					}
				}
				if (this.mainList.size() > 0) {
					for (int j = this.mainList.size() - 1; j >= 0; --j) {
						result = (Widget) this.mainList.elementAt(j);
						if ((result != null) && (result.type == _type)) {
							return result;
						}
					}
				}
			}
			result = null;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * 初始化执行体
	 * 
	 * @param ctx
	 * @param _needMenu
	 */
	public final void init(GameBase ctx, boolean _needMenu) {
		// The handler subclass is created by name, DealMenu for menu screens and DealGame
		// otherwise, and is pointed back at this manager. If creation returns null, commandHandler
		// stays null. StageView is created last.
		this.game = ctx;
		if (_needMenu) {
			Object dm = GameCore
					.createInstance("com.privozo.ui.DealMenu");
			if (dm != null) {
				this.commandHandler = ((CommandHandler) dm);
				this.commandHandler.stage = this;
			}
		} else {
			Object dg = GameCore
					.createInstance("com.privozo.ui.DealGame");
			if (dg != null) {
				this.commandHandler = ((CommandHandler) dg);
				this.commandHandler.stage = this;
			}
		}
		this.stage = new StageView(this);
	}

	/**
	 * 单独添加窗口
	 * 
	 * @param _ui
	 */
	public final void push(Widget _ui) {
		// Goes straight to overlayList and skips incoming. The selected flag is what paint checks
		// to send incoming widgets to overlays.
		_ui.selected = true;
		_ui.setScreen(this);
		addOverlay(_ui);
	}

	/**
	 * 面板整体绘制
	 */
	public final void paint(Graphics g) {
		{
			// Incoming widgets are promoted only while retired is empty, so a new widget waits for
			// a closing one to finish sliding out.
			if (this.retired.size() == 0) {
				for (int j = 0; j < this.incoming.size(); ++j) {
					Widget result = (Widget) this.incoming.elementAt(j);
					if (result.slideIn()) {
						if (result.selected) {
							addOverlay(result);
						} else {
							pushWidget(result);
						}
						this.incoming.removeElementAt(j);
						--j;
					}
				}
			}

			if (this.mainList.size() > 0) {
				// Finds the highest dirty widget and paints from there up, so the widgets below it
				// are not drawn this frame. With no dirty widget j becomes -1, which paintFrom
				// reads as 0.
				int nearIndex = -1;
				Vector _vec = this.mainList;

				int j = _vec.size() - 1;
				while (true) {
					if (j < 0) {
						j = -1;
						break;
					}
					Widget result = (Widget) _vec.elementAt(j);
					if (result != null) {
						if (result.dirty) {
							break;
						}
					}
					--j;
				}

				nearIndex = j;
				paintFrom(g, nearIndex, this.mainList);
			}
			if (this.overlayList.size() > 0) {
				byte modalDetect = 0;
				paintFrom(g, modalDetect, this.overlayList);
			}

			// With both stacks empty, the stage soft keys follow the game's spareCounter and
			// spareShort.
			if ((this.mainList.size() == 0) && (this.overlayList.size() == 0)
					&& (this.stage != null)) {
				if ((this.stage.leftSoftKey != this.game.spareCounter)
						|| (this.stage.rightSoftKey != this.game.spareShort)) {
					this.stage.setSoftKeys(this.game.spareCounter, this.game.spareShort);
				}
			}
			if (this.stage != null) {
				this.stage.onFrame();
			}

			// Only the last effect is painted each frame. Once it reports finished, it is dropped
			// and its touch is replayed to its owner, or to GameManager when it has none.
			if (this.effects.size() > 0) {
				TargetEffect _fx = (TargetEffect) this.effects
						.elementAt(this.effects.size() - 1);
				_fx.paint(g);
				if (_fx.finished) {
					this.effects.removeElementAt(this.effects.size() - 1);
					if (_fx.owner != null) {
						_fx.owner.onTap(_fx.touchX, _fx.touchY);
					} else {
						GameManager.getInstance().onPointerDown(_fx.touchX,
								_fx.touchY);
					}
				}
			}

		}

		// Incoming widgets are drawn after the stacks, so they appear on top while sliding in.
		for (int j = 0; j < this.incoming.size(); ++j) {
			Widget result = (Widget) this.incoming.elementAt(j);
			result.paintCurrent(g);
		}

		for (int j = 0; j < this.retired.size(); ++j) {
			Widget result = (Widget) this.retired.elementAt(j);
			// If pooling has been switched off, retired widgets are dropped at once; either way
			// onResume runs when they leave.
			if (!(ScreenManager.pooling) || (result.paintSlideIn(g))) {
				this.retired.removeElementAt(j);
				result.onResume();
				--j;
				continue;
			}
		}
	}

	/**
	 * 按键事件
	 * 
	 * @param _key
	 * @return
	 */
	public final boolean onKeyRelease(int _key) {

		// A pending effect or incoming widget consumes the key release. Otherwise both the top
		// overlay and the top main widget get onKeyRelease, and false is returned.
		if (this.effects.size() > 0) {
			return true;
		} else {
			if (this.incoming.size() > 0) {
				return true;
			}
			if (this.overlayList.size() > 0) {
				Widget ui = (Widget) this.overlayList
						.elementAt(this.overlayList.size() - 1);
				KeyMapper.mapKeyCode(_key);
				ui.onKeyRelease();
			}
			if (this.mainList.size() > 0) {
				Widget ui = (Widget) this.mainList.elementAt(this.mainList
						.size() - 1);
				KeyMapper.mapKeyCode(_key);
				ui.onKeyRelease();
			}
			return false;
		}
	}

	public final boolean onPointerPress(int _x, int _y) {
		// Effects consume the press before the stage sees it; otherwise StageView.onPress runs,
		// then dispatch with type 0.
		if (this.effects.size() > 0) {
			return true;
		}

		if (this.stage != null) {
			this.stage.onPress();
		}

		return dispatchPointer(_x, _y, 0);
	}

	public final void onKeyUp(int _key) {
		// Keys that are not soft keys (-1) go as a press to the top main widget. Soft keys pass
		// through the stage's mapKey to handleKey, selected when the soft-key index is 0, with the
		// top of focusList as target or null when it is empty.
		byte terminate = KeyMapper.mapSoftKey(_key);
		if (terminate == -1) {
			if (this.mainList.size() > 0) {
				Widget ui = (Widget) this.mainList.elementAt(this.mainList
						.size() - 1);
				ui.onPress(KeyMapper.mapKeyCode(_key), _key);
			}
		} else {
			if (this.focusList.isEmpty()) {
				this.commandHandler.handleKey(this.stage.mapKey(terminate),
						terminate == 0 ? true : false, null);
			} else {
				if (this.focusList.size() > 0) {
					Widget localUI = (Widget) this.focusList
							.elementAt(this.focusList.size() - 1);
					this.commandHandler.handleKey(this.stage.mapKey(terminate),
							terminate == 0 ? true : false, localUI);
				} else {
					Widget bottom = (Widget) this.mainList
							.elementAt(this.mainList.size() - 1);
					this.commandHandler.handleKey(this.stage.mapKey(terminate),
							terminate == 0 ? true : false, bottom);
				}
			}
		}
	}

	public final boolean onKeyDown(int _key) {
		// Effects and incoming widgets consume the key. With an overlay open, if
		// GameCore.currentIndex is 1 and the key index is 0, the overlay is detached and the key
		// consumed. Otherwise the overlay's onPress decides: false keeps the overlay and consumes
		// the key, and true detaches it and lets the key go on.
		if (this.effects.size() > 0) {
			return true;
		} else {
			Widget ui = null;
			if (this.incoming.size() > 0) {
				return true;
			}
			if (this.overlayList.size() > 0) {
				ui = (Widget) this.overlayList
						.elementAt(this.overlayList.size() - 1);
				if ((GameCore.currentIndex == 1)
						&& (KeyMapper.toKeyIndex(_key) == 0)) {
					detach(ui);
					GameCore.onFinish();
					return true;
				}
				boolean _handled = ui.onPress(KeyMapper.mapKeyCode(_key), _key);
				GameCore.onFinish();
				if (!_handled) {
					return true;
				}
				detach(ui);
			}
			byte terminate = KeyMapper.mapSoftKey(_key);
			// Keys that are not soft keys follow the same index-0 detach rule on the top main
			// widget. With nothing in mainList, a key with a non-negative index calls
			// GameBase.reserved.
			if (terminate == -1) {
				if (this.mainList.size() > 0) {
					ui = (Widget) this.mainList.elementAt(this.mainList.size() - 1);
					if ((GameCore.currentIndex == 1)
							&& (KeyMapper.toKeyIndex(_key) == 0)) {
						detach(ui);
						return true;
					} else {
						boolean _handled = ui.onPress(KeyMapper.mapKeyCode(_key), _key);
						GameCore.onFinish();
						return _handled;
					}
				} else {
					if(KeyMapper.toKeyIndex(_key) >=0){
						GameBase.reserved();
					}
					return false;
				}
			} else {
				// Soft keys become commands. With an empty mainList the target is null and false
				// is returned; otherwise the target is the top overlay, or else the top main
				// widget, and true is returned.
				if (this.mainList.isEmpty()) {
					this.commandHandler.handleKey(this.stage.mapKey(terminate),
							terminate == 0 ? true : false, null);
					return false;
				} else {
					if (this.overlayList.size() > 0) {
						ui = (Widget) this.overlayList.elementAt(this.overlayList.size()- 1);
						this.commandHandler.handleKey(this.stage.mapKey(terminate),
								terminate == 0 ? true : false, ui);
					} else {
						ui = (Widget) this.mainList.elementAt(this.mainList.size() - 1);
						this.commandHandler.handleKey(this.stage.mapKey(terminate),
								terminate == 0 ? true : false, ui);
					}
				}
				return true;
			}
		}
	}

	public final boolean onPointerRelease(int _x, int _y) {
		// Unlike a press, release and drag are not blocked by effects; a release still notifies
		// the stage first.
		this.stage.onRelease();
		return dispatchPointer(_x, _y, 1);
	}

	public final boolean onPointerDrag(int _x, int _y) {
		return dispatchPointer(_x, _y, 2);
	}

	/**
	 * 添加效果
	 * 
	 * @param _effect
	 */
	public final void addEffect(Widget _effect) {
		// paint draws only the last effect, so a newer effect runs before older ones.
		synchronized (this.effects) {
			this.effects.addElement(_effect);
		}
	}

	public final boolean isIdle() {
		// Effects and focusList are not checked. handleKey uses this to choose between the game's
		// values and the focused widget's commands.
		return (this.incoming.size() <= 0) && (this.overlayList.size() <= 0) && (this.retired.size() <= 0) && (this.mainList.size() == 0);
	}

	public final void addIncoming(Widget _ui) {
		// While popupCount is non-zero the call is ignored. The widget is tagged kind 1 so its
		// removal decrements the count.
		if (this.popupCount != 0) {
			return;
		}
		_ui.setScreen(this);
		_ui.kind = 1;
		this.popupCount = ((byte) (this.popupCount + 1));
		if (ScreenManager.pooling)
			this.incoming.addElement(_ui);
		else
			pushWidget(_ui);
	}

	public final boolean hasEffects() {
		return this.effects.size() > 0;
	}

	public final ScrollMenu buildMenu(int _id) {
		// Reads table 0 at row _id - 1000, so id 1003 reads row 3. The short at itemOffset + 1 is
		// the item to preselect, and item ids run from itemOffset + 2 to the end. Example:
		// config[15] = 4 gives itemOffset 19, the preselect id at 20 and items from 21. A null row
		// still shows an empty menu.
		ScrollMenu result = new ScrollMenu();
		result.type = (short) _id;
		short[] config = GameDataLoader.getShortTableAlt(0)
				[(_id - 1000)];

		if (config != null) {
			if (result.items2 == null) {
				result.items2 = new Vector();
			}
			result.config = config;
			int itemOffset = config[15] + 15;
			int j = 0;
			short[][] itemTable = GameDataLoader
					.getShortTableAlt(1);
			short currentItem = config[(itemOffset + 1)];

			for (int localOffset = itemOffset + 2; localOffset < config.length; ++localOffset) {
				MenuItem actor = new MenuItem();
				actor.configData = itemTable[config[localOffset]];

				// Field 11 picks a sprite row in table 2 when below 10000; otherwise the item has
				// no sprites.
				int spriteIndex = actor.configData[11];
				short[][] spriteConfig = GameDataLoader
						.getShortTableAlt(2);
				MenuItem innerActor = null;

				if (spriteIndex < 10000)
					innerActor = ScrollMenu.createItem(
							actor.configData, DataUtil
									.toSprites(spriteConfig[spriteIndex]));
				else {
					innerActor = ScrollMenu.createItem(
							actor.configData, null);
				}
				// Only the first item with field 7 equal to 1 that matches the preselect id is
				// selected. Its index counts from the first item: localOffset 22 with itemOffset
				// 19 gives 1.
				if ((innerActor.configData[7] == 1)
						&& (currentItem == config[localOffset]) && (j == 0)) {
					innerActor.state = 1;
					result.selectedIndex2 = (short) (localOffset - itemOffset - 2);
					j = 1;
				} else {
					innerActor.state = 0;
				}

				result.items2.addElement(innerActor);
			}
		}
		result.onShow();
		addWidget(result);
		return result;
	}

	public final void clearAll() {
		// Pops only the top widget of each list; clearAllWidgets empties them.
		removeTop(this.overlayList);
		removeTop(this.mainList);
		removeTop(this.focusList);
		GameCore.onFinish();
	}

	/**
	 * 添加Widget
	 * @param ui
	 */
	public final void addWidget(Widget ui) {
		// Unlike addIncoming there is no popup tag or one-popup limit, and selected is left as is,
		// so paint sends the widget to overlays only if selected was set.
		ui.setScreen(this);
		if (ScreenManager.pooling)
			this.incoming.addElement(ui);
		else
			pushWidget(ui);
	}

	/**
	 * 更新顶层Widget
	 */
	public final void updateTop() {
		// Only the top main widget is updated, under the mainList lock.
		synchronized (this.mainList) {
			if (this.mainList.size() > 0) {
				Widget top = (Widget) this.mainList.elementAt(this.mainList.size() - 1);
				top.update();
			}
		}
	}

	public final void clearAllWidgets() {
		// Empties the three stacks without onResume, retired parking or popupCount changes;
		// incoming, retired and effects are left as they are.
		synchronized (this.overlayList) {
			if (this.overlayList.size() > 0) {
				this.overlayList.removeAllElements();
			}
		}
		synchronized (this.mainList) {
			if (this.mainList.size() > 0) {
				this.mainList.removeAllElements();
			}
		}
		synchronized (this.focusList) {
			if (this.focusList.size() > 0) {
				this.focusList.removeAllElements();
			}
		}
		GameCore.onFinish();
	}
}
