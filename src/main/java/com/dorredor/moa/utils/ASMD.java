package com.dorredor.moa.utils;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * 说明： 类 加（add）减（sub）乘（mul）除（div）四则运算操作
 *
 */
public class ASMD {
	/**
	 * 加法
	 * 
	 * @param v1
	 *            被加数
	 * @param v2
	 *            加数
	 * @param bit
	 *            转换后的位数
	 * @return 两个参数的和
	 */
	public static String add(String v1, String v2, int bit) {
		if (v1 != null && v2 != null && !"".equals(v1) && !"".equals(v2)) {
			// Each input is rounded to 5 decimals first, then the result is rounded to bit places.
			// So add("1.000004","2.000004",5) gives "3.00000", not "3.00001". Null or empty input
			// returns null, and non-numeric text throws NumberFormatException.
			BigDecimal b1 = new BigDecimal(v1).setScale(5, BigDecimal.ROUND_HALF_UP);
			BigDecimal b2 = new BigDecimal(v2).setScale(5, BigDecimal.ROUND_HALF_UP);
			return b1.add(b2).setScale(bit, BigDecimal.ROUND_HALF_UP).toString();
		} else {
			return null;
		}
	}

	/**
	 * 加法
	 * 
	 * @param v1
	 *            被加数
	 * @param v2
	 *            加数
	 * @return 两个参数的和
	 */
	public static double add(String v1, String v2) {
		// There is no null or empty check here, so null or "" throws instead of returning null.
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		return b1.add(b2).doubleValue();
	}

	/**
	 * 减法
	 * 
	 * @param v1
	 *            被减数
	 * @param v2
	 *            减数
	 * @param bit
	 *            转换后的位数
	 * @return 两个参数的差
	 */
	public static String sub(String v1, String v2, int bit) {
		if (v1 != null && v2 != null && !"".equals(v1) && !"".equals(v2)) {
			BigDecimal b1 = new BigDecimal(v1).setScale(5, BigDecimal.ROUND_HALF_UP);
			BigDecimal b2 = new BigDecimal(v2).setScale(5, BigDecimal.ROUND_HALF_UP);
			return b1.subtract(b2).setScale(bit, BigDecimal.ROUND_HALF_UP).toString();
		} else {
			return null;
		}
	}

	/**
	 * 减法
	 * 
	 * @param v1
	 *            被减数
	 * @param v2
	 *            减数
	 * @return 两个参数的差
	 */
	public static double sub(String v1, String v2) {
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		return b1.subtract(b2).doubleValue();
	}

	/**
	 * 乘法
	 * 
	 * @param v1
	 *            被乘数
	 * @param v2
	 *            乘数
	 * @param bit
	 *            转换后的位数
	 * @return 两个参数的积
	 */
	public static String mul(String v1, String v2, int bit) {
		if (v1 != null && v2 != null && !"".equals(v1) && !"".equals(v2)) {
			BigDecimal b1 = new BigDecimal(v1).setScale(5, BigDecimal.ROUND_HALF_UP);
			BigDecimal b2 = new BigDecimal(v2).setScale(5, BigDecimal.ROUND_HALF_UP);
			return b1.multiply(b2).setScale(bit, BigDecimal.ROUND_HALF_UP).toString();
		} else {
			return null;
		}
	}

	/**
	 * 乘法
	 * 
	 * @param v1
	 *            被乘数
	 * @param v2
	 *            乘数
	 * @return 两个参数的积
	 */
	public static double mul(String v1, String v2) {
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * 除法 当除不尽的时候,按bit进行四舍五入
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @param bit
	 *            保留位数
	 * @return 两个参数的商
	 */
	public static String div(String v1, String v2, int bit) {
		if (v1 != null && v2 != null && !"".equals(v1) && !"".equals(v2)) {
			BigDecimal b1 = new BigDecimal(v1).setScale(5, BigDecimal.ROUND_HALF_UP);
			BigDecimal b2 = new BigDecimal(v2).setScale(5, BigDecimal.ROUND_HALF_UP);
			// A divisor that is zero after rounding to 5 decimals throws ArithmeticException.
			return b1.divide(b2, bit, BigDecimal.ROUND_HALF_UP).toString();
		} else {
			return null;
		}
	}

	/**
	 * 除法
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @return 两个参数的商
	 */
	public static double div(String v1, String v2) {
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		// Rounded to 34 digits (more than a double holds), so "1" / "3" gives 0.3333333333333333
		// instead of the ArithmeticException of a quotient that does not terminate.
		return b1.divide(b2, MathContext.DECIMAL128).doubleValue();
	}

	/**
	 * 四舍五入 返回值
	 * 
	 * @param v
	 *            要进行四舍五入的数字
	 * @param bit
	 *            保留的位数
	 * @return 四舍五入后的结果
	 */
	public static String round(String v, int bit) {
		if (v != null) {
			// Rounding twice can differ from rounding once: "2.3449996" becomes 2.34500 and then
			// "2.35" at bit 2.
			BigDecimal b = new BigDecimal(v).setScale(5, BigDecimal.ROUND_HALF_UP);
			BigDecimal one = new BigDecimal("1");
			// Dividing by one at scale bit gives the same value as setScale(bit, HALF_UP).
			v = b.divide(one, bit, BigDecimal.ROUND_HALF_UP).toString();
		}
		return v;
	}

	/**
	 * 格式化返回值
	 * 
	 * @param v
	 *            转换的值
	 * @param bit
	 *            保留的位数
	 * @return 返回值
	 */
	public static String format(String v, int bit) {
		if (v != null) {
			// Unlike round, there is no 5-decimal step here, so "2.3449996" at bit 2 gives "2.34".
			BigDecimal b = new BigDecimal(v).setScale(bit, BigDecimal.ROUND_HALF_UP);
			v = b.toString();
		}
		return v;
	}

	/**
	 * 返回绝对值
	 * 
	 * @param v
	 *            进行取绝对值的值
	 * @param bit
	 *            保留的位数
	 * @return 进行取绝对值后的值
	 */
	public static String abs(String v, int bit) {
		if (v != null) {
			BigDecimal b = new BigDecimal(v).setScale(bit, BigDecimal.ROUND_HALF_UP);
			v = b.abs().toString();
		}
		return v;
	}
}
