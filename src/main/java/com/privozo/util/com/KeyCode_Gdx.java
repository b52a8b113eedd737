package com.privozo.util.com;

import com.privozo.util.KeyMapper;

/**
 * libGDX 键码映射: 数字键/星号/井号按 KeyMapper.keyCodeTable 取序号, 方向键和确认键 (以及 GameMenu 发出的虚拟键) 转为游戏键号.
 */
public final class KeyCode_Gdx implements KeyCodeMapper {

	public KeyCode_Gdx() {
	}

	/**
	 * 键码表: NUM_0..NUM_9 (7..16), STAR (17), POUND (18)
	 */
	@Override
	public void init() {
		KeyMapper.keyCodeTable = new byte[] { 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };
	}

	/**
	 * 上 13, 下 17, 左 12, 右 15, 确认 18; 其它 -111
	 */
	@Override
	public byte mapSoftKey(int keyCode) {
		if (keyCode == 19 || keyCode == KeyMapper.keyUp) {
			return 13;
		} else if (keyCode == 20 || keyCode == KeyMapper.keyDown) {
			return 17;
		} else if (keyCode == 21 || keyCode == KeyMapper.keyLeft) {
			return 12;
		} else if (keyCode == 22 || keyCode == KeyMapper.keyRight) {
			return 15;
		} else if (keyCode == 23 || keyCode == 66 || keyCode == KeyMapper.keyFire) {
			return 18;
		}
		return -111;
	}
}
