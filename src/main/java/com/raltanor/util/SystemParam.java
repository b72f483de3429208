/*
 * Holds the font family and spRtx settings, both starting at 1; FontLibRead opens gbsimsun16 for
 * family 1.
 */
package com.raltanor.util;

/**
 * 系统参数
 *
 */
public class SystemParam {

	/**
	 * =====> 1:   黑体
	 */
	private int spFontFamily			= 1;//字体类型
	private int spRtx					= 1;
	
	public int getSpFontFamily() {
		return spFontFamily;
	}
	public void setSpFontFamily(int spFontFamily) {
		this.spFontFamily = spFontFamily;
	}
	public int getSpRtx() {
		return spRtx;
	}
	public void setSpRtx(int spRtx) {
		this.spRtx = spRtx;
	}
}
