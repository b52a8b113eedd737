/*
 * Fixed-point sine and cosine of whole degrees, scaled by 16384 and rounded; for example sin(90)
 * is 16384 and sin(30) is 8192.
 */
package com.privozo.util;

/**
 * 定点三角函数: 角度制输入, 结果乘以 2^14.
 */
public final class Trig {

	private Trig() {
	}

	public static int sin(int deg) {
		return (int) Math.round(Math.sin(Math.toRadians(deg)) * 16384);
	}

	public static int cos(int deg) {
		return (int) Math.round(Math.cos(Math.toRadians(deg)) * 16384);
	}
}
