/*
 * Null-tolerant string helpers for blank checks, replacement and turning tag bytes into text.
 */
package com.valranix.ems.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null或空串（含只有空白）为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 把str中所有的from替换为to，返回替换后的字符串 */
	public static String str_replace(String str, String from, String to) {
		// An empty from would make String.replace insert to between every character, e.g. "ab"
		// becomes "xaxbx", so it returns str unchanged instead.
		if (str == null || from == null || from.length() == 0)
			return str;
		return str.replace(from, to);
	}

	/**
	 * 标签块数据转为文本：块里存的是ASCII文字，后面用0（空白标签为0xFF）补满，取到第一个补位字节为止
	 */
	public static String dealbytes(byte[] data) {
		if (data == null)
			return null;
		int len = 0;
		// Stops at the first 0 or 0xFF byte. Example: bytes 'A','B',0,'C' give "AB". The kept
		// bytes are decoded as UTF-8 and trimmed.
		while (len < data.length && data[len] != 0 && data[len] != (byte) 0xFF)
			len++;
		return new String(data, 0, len, java.nio.charset.Charset.forName("UTF-8")).trim();
	}
}
