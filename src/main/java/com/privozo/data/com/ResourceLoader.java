package com.privozo.data.com;

/**
 * 关卡数据的加载者(GameDataLoader.loadCoreData按类名创建)
 */
public abstract class ResourceLoader {
	/** 加载关卡表和关卡图片索引 */
	public abstract void loadStages();
}
