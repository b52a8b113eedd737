package com.privozo.util.com;

/**
 * 平台键码映射接口: init 填写 KeyMapper.keyCodeTable, mapSoftKey 把平台键码转成游戏键号 (无对应时 -111).
 */
public interface KeyCodeMapper {

	void init();

	byte mapSoftKey(int keyCode);
}
