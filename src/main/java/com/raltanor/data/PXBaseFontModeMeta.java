/*
 * Bean pairing a family name string with a byte array, both stored as given.
 */
package com.raltanor.data;

public class PXBaseFontModeMeta {

	/**
	 * 群代码
	 */
	private String mmFamilyName;
	
	/**
	 * 字模数据
	 */
	private byte[] mmData;

	public String getMmFamilyName() {
		return mmFamilyName;
	}

	public void setMmFamilyName(String mmFamilyName) {
		this.mmFamilyName = mmFamilyName;
	}

	public byte[] getMmData() {
		return mmData;
	}

	public void setMmData(byte[] mmData) {
		this.mmData = mmData;
	}
}
