/*
 * Shared constants: string keys for the rtx, font family and font database settings, font family
 * codes 1 to 3, and Wi-Fi codes in which 0 means no error.
 */
package com.raltanor.util;

public class SystemConst {
	
	/**
	 * 系统配置键
	 */
	public final static String SC_CONF_RTX			= "SYSTEM_RTX";	
	public final static String SC_CONF_FONTFAMILY	= "SYSTEM_FONT_FAMILAY";
	public final static String SC_CONF_FONTDATABASE	= "SYSTEM_FONTDATABASE";
	
	/**
	 * 字体类型
	 */
	public final static int SC_FONTFAMILY_HEITI		= 1;
	public final static int SC_FONTFAMILY_SONGTI	= 2;
	public final static int SC_FONTFAMILY_CRB		= 3;
	
	/**
	 * WIFI 错误码
	 */
	public final static int SC_WIFI_NOERR			= 0x0000;
	public final static int SC_WIFI_NOTREADY		= 0x0001;
	public final static int SC_WIFI_ERRSSID			= 0x0002;
	
	public final static int SC_WIFI_NOTAUTO			= 100;
}
