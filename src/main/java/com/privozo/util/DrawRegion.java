package com.privozo.util;

/**
 * 区域绘制接口 (J2ME 平台实现 JDrawRegion_J2me; 其它平台为 null).
 */
public interface DrawRegion {
}
