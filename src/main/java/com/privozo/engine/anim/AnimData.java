package com.privozo.engine.anim;

/**
 * 一个动画文件(AnimReader读取)的数据, 由AnimationPlayer播放.
 * 有byteOps时帧表用frameTableB, 否则用shortOps/frameTableA; 有shortRegion时用它, 否则用byteRegion.
 */
public class AnimData {
	/** 动画编号和文件编号(GameDataLoader写入) */
	public short id;
	public short fileId;
	/** 动画表(0/1)中的行号 */
	public int variant;
	/** 是否按动画表0的行画出各层的图片 */
	public boolean effectEnabled;
	/** 每方向一对: 起始帧, 结束帧(含) */
	public short[] seqTable;
	/** 每帧4项: 帧组下标, 时长, x步长, y步长 */
	public short[] frameTableA;
	public byte[] frameTableB;
	/** 每个帧组一对: ops中的起点, 终点(不含) */
	public short[] opRanges;
	/** 每个部件4项: 区域下标, x偏移, y偏移, 标志 */
	public short[] shortOps;
	public byte[] byteOps;
	/** 每个区域4项: x, y, 宽, 高 */
	public short[] shortRegion;
	public byte[] byteRegion;
	/** [0] 高度, [1] x偏移 */
	public short[] extents;
}
