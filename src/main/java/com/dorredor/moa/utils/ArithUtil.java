/*
 * Adds, subtracts and divides doubles by passing their decimal text to ASMD.
 */
package com.dorredor.moa.utils;

/**
 * double 的精确加、减、除，由 ASMD 的 BigDecimal 运算完成。
 */
public class ArithUtil {

	public static double add(double v1, double v2) {
		// Double.toString gives the shortest decimal form, so 0.1 is passed as "0.1" and not its
		// binary expansion.
		return ASMD.add(Double.toString(v1), Double.toString(v2));
	}

	public static double sub(double v1, double v2) {
		return ASMD.sub(Double.toString(v1), Double.toString(v2));
	}

	/**
	 * 除法，结果按 scale 位小数四舍五入
	 */
	public static double div(double v1, double v2, int scale) {
		return Double.parseDouble(ASMD.div(Double.toString(v1), Double.toString(v2), scale));
	}
}
