/*
 * Checks whether a string is a date in a given SimpleDateFormat pattern by parsing it strictly;
 * any parse failure, or a null string, gives false.
 */
package com.cyrotec.app.util;

import java.text.SimpleDateFormat;

/**
 * 判断日期是否符合指定格式
 * 
 */
public class JudgeDate {

	/**
	 * 使用SimpleDateFormat函数实现简单日期格式验证
	 * 
	 * @param str
	 *            待验证的日期字符串
	 * @param formatString
	 *            指定的日期格式字符串
	 * @return 是则返回true, 否则返回false
	 */
	public static boolean isDate(String str, String formatString) {
		if (isNull(str))
			return false;
		boolean convertSuccess = true;
		// An invalid pattern makes this constructor throw IllegalArgumentException outside the
		// try, so the caller gets the exception instead of false.
		SimpleDateFormat sdf = new SimpleDateFormat(formatString);
		try {
			// 设置lenient为false.
			// 否则SimpleDateFormat会比较宽松地验证日期，比如2007-02-29会被接受，并转换成2007-03-01
			sdf.setLenient(false);
			sdf.format(sdf.parse(str));
		} catch (Exception e) {
			// 解析失败，说明格式不对
			convertSuccess = false;
		}
		return convertSuccess;
	}

	public static boolean isNull(String str) {
		return (str == null);
	}
}
