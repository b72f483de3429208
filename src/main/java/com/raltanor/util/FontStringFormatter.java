/*
 * Replaces : ? ; = with full-width forms and < > with 《 》, returning a new string; src must not be
 * null.
 */
package com.raltanor.util;

/**
 * 字体转化
 * 将 :，;，?，<，>，= 替换为对应的全角字符
 */
public class FontStringFormatter {

	public static String replace(String src) {

		String retString = src.replace(":", "：");
			   retString = retString.replace("?", "？");
			   retString = retString.replace("<", "《");
			   retString = retString.replace(">", "》");
			   retString = retString.replace("=", "＝");
			   retString = retString.replace(";", "；");
		return retString;
	}
}
